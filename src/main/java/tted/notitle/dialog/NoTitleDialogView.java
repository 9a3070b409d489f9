/*
 * Acts as the root of the dialog layout, exposing its message, three buttons, button row and a
 * hidden view as public fields that NoTitleDialog sets directly.
 */
package tted.notitle.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.car.R;

public class NoTitleDialogView extends RelativeLayout {
	public TextView mMessage;
	public Button mButtonYes;
	public Button mButtonNo;
	public View mHiddenView;
	public Button mButtonCancel;
	public LinearLayout mButtonsPanel;

	public NoTitleDialogView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoTitleDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoTitleDialogView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		// These fields stay null until inflation finishes; each id must exist in the inflated
		// layout and match its cast, or the dialog's setters fail.
		mMessage = (TextView) findViewById(R.id.tted_dialog_message);
		mButtonYes = (Button) findViewById(R.id.tted_dialog_btn_yes);
		mButtonNo = (Button) findViewById(R.id.tted_dialog_btn_no);
		mButtonCancel = (Button) findViewById(R.id.tted_dialog_btn_cancel);
		mHiddenView = findViewById(R.id.tted_dialog_hidden);
		mButtonsPanel = (LinearLayout) findViewById(R.id.tted_dialog_buttons);
		super.onFinishInflate();
	}
}
