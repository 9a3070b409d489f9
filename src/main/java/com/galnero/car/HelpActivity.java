package com.galnero.car;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Help text, opened from the sign-in screen and the main menu; help_back returns.
 */
public class HelpActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		findViewById(R.id.help_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
