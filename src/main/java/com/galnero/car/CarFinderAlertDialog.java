/*
 * Dialog that consumes back, menu and search key events, so those keys cannot dismiss it or act
 * while it is showing.
 */
package com.galnero.car;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public class CarFinderAlertDialog extends Dialog {

	public CarFinderAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) { 
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU
				|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
