/*
 * Shows the about layout and finishes on a click; since only about_return is given this listener,
 * onClick needs no check of which view was clicked.
 */
package com.galnero.car;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * About screen, opened from the settings; about_return returns.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);
		findViewById(R.id.about_return).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
