/*
 * Shows a title-less alert dialog built from an inflated layout holding a message and up to three
 * buttons, with optional timed auto-dismissal. The layout is inflated in the constructor, so its
 * setters can be called before show. Each button click runs the caller's listener and then
 * dismisses the dialog. When a dismiss time is set, show() posts a delayed message whose handler
 * closes the dialog and clears the time, so the timer covers one showing.
 */
package tted.notitle.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.galnero.car.R;

public class NoTitleDialog extends AlertDialog {
	/**
	 * Bound to the Looper of the thread that constructs the dialog, which is where the dismiss
	 * message is handled.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_ID_DISMISS:
					if (isShowing()) {
						dismiss();
						// For example, setDismissTime(3000) then show() closes the dialog after
						// 3000 ms; this reset means a second show() stays open unless a new time
						// is set.
						setDismissTime(0);
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	private static final int MSG_ID_DISMISS = 1;
	public static final int BUTTON_ID_1 = 1;
	public static final int BUTTON_ID_2 = 2;
	public static final int BUTTON_ID_3 = 3;
	private NoTitleDialogView mDialogView;
	/**
	 * Milliseconds until auto-dismissal; 0 or less means none.
	 */
	private int mDismissTime = 0;

	public NoTitleDialog(Context context) {
		super(context);
		// The layout root must be a NoTitleDialogView or this cast throws; the view stays detached
		// until onCreate makes it the content.
		mDialogView = (NoTitleDialogView) LayoutInflater.from(context)
				.inflate(R.layout.tted_dialog_layout, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mDialogView);
	}

	// Back, menu and search keys are swallowed so the dialog can't be closed by them
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps the base Dialog's touch-outside cancel handling from
		// running.
		return true;
	}

	@Override
	public void setMessage(CharSequence message) {
		mDialogView.mMessage.setText(message);
	}

	public void setMessage(int messageId) {
		mDialogView.mMessage.setText(messageId);
	}

	public void setMsgTextSize(float size) {
		mDialogView.mMessage.setTextSize(size);
	}

	@Override
	public void setButton(CharSequence text, final OnClickListener listener) {
		// The listener always receives 0 as its which argument, here and in setButton2 and
		// setButton3, so that argument can't tell the buttons apart.
		mDialogView.mButtonYes.setText(text);
		mDialogView.mButtonYes.setVisibility(View.VISIBLE);
		mDialogView.mButtonYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(NoTitleDialog.this, 0);
				}
				dismiss();
			}
		});
		super.setButton(text, listener);
	}

	@Override
	public void setButton2(CharSequence text, final OnClickListener listener) {
		mDialogView.mButtonNo.setText(text);
		mDialogView.mButtonNo.setVisibility(View.VISIBLE);
		mDialogView.mButtonNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(NoTitleDialog.this, 0);
				}
				dismiss();
			}
		});
		super.setButton2(text, listener);
	}

	@Override
	public void setButton3(CharSequence text, final OnClickListener listener) {
		mDialogView.mButtonCancel.setText(text);
		mDialogView.mButtonCancel.setVisibility(View.VISIBLE);
		mDialogView.mButtonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(NoTitleDialog.this, 0);
				}
				dismiss();
			}
		});
		super.setButton3(text, listener);
	}

	/**
	 * GONE drops the button row from the layout while INVISIBLE keeps the hidden view's space; the
	 * dialog then closes only through the timer or a direct dismiss().
	 */
	public void setNoButton() {
		mDialogView.mButtonsPanel.setVisibility(View.GONE);
		mDialogView.mHiddenView.setVisibility(View.INVISIBLE);
	}

	public void setDismissTime(int millisecond) {
		mDismissTime = millisecond;
	}

	// Schedules automatic dismissal when a dismiss time was set, dropping one left from an earlier
	// showing that a button closed
	@Override
	public void show() {
		mHandler.removeMessages(MSG_ID_DISMISS);
		super.show();
		if (mDismissTime > 0) {
			mHandler.sendEmptyMessageDelayed(MSG_ID_DISMISS, mDismissTime);
		}
	}

	/**
	 * Shows the button with new text but keeps its click listener; ids other than the three
	 * constants change nothing.
	 */
	public void setButtonText(int btnId, String text) {
		switch (btnId) {
		case BUTTON_ID_1:
			mDialogView.mButtonYes.setVisibility(View.VISIBLE);
			mDialogView.mButtonYes.setText(text);
			break;
		case BUTTON_ID_2:
			mDialogView.mButtonNo.setVisibility(View.VISIBLE);
			mDialogView.mButtonNo.setText(text);
			break;
		case BUTTON_ID_3:
			mDialogView.mButtonCancel.setVisibility(View.VISIBLE);
			mDialogView.mButtonCancel.setText(text);
			break;
		}

	}

	public void setButtonText(int btnId, int textId) {
		switch (btnId) {
		case BUTTON_ID_1:
			mDialogView.mButtonYes.setVisibility(View.VISIBLE);
			mDialogView.mButtonYes.setText(textId);
			break;
		case BUTTON_ID_2:
			mDialogView.mButtonNo.setVisibility(View.VISIBLE);
			mDialogView.mButtonNo.setText(textId);
			break;
		case BUTTON_ID_3:
			mDialogView.mButtonCancel.setVisibility(View.VISIBLE);
			mDialogView.mButtonCancel.setText(textId);
			break;
		}
	}

	/**
	 * The View listener gets the clicked button and runs before dismissal; visibility is left
	 * unchanged and unknown ids are ignored.
	 */
	public void setButtonListener(int btnId, final View.OnClickListener listener) {
		switch (btnId) {
		case BUTTON_ID_1:
			mDialogView.mButtonYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(v);
					dismiss();
				}
			});
			break;
		case BUTTON_ID_2:
			mDialogView.mButtonNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(v);
					dismiss();
				}
			});
			break;
		case BUTTON_ID_3:
			mDialogView.mButtonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(v);
					dismiss();
				}
			});
			break;
		}

	}

}
