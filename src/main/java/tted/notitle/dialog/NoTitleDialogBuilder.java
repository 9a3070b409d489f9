/*
 * Maps the standard AlertDialog.Builder calls onto a single NoTitleDialog made in the constructor.
 * Each setter writes straight into that dialog and returns the builder for chaining, so create()
 * just hands back the same instance however often it is called. Positive, neutral and negative
 * buttons go to the yes, no and cancel buttons through setButton, setButton2 and setButton3. Title
 * and icon setters are accepted and ignored.
 */
package tted.notitle.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

public class NoTitleDialogBuilder extends AlertDialog.Builder {

	private final NoTitleDialog mDialog;
	private final Context mContext;

	public NoTitleDialogBuilder(Context context) {
		super(context);
		mContext = context;
		mDialog = new NoTitleDialog(context);
	}

	@Override
	public NoTitleDialog create() {
		// Every call returns the same dialog, so a second create() shows a dialog that already
		// holds all earlier settings.
		return mDialog;
	}

	@Override
	public NoTitleDialogBuilder setIcon(Drawable icon) {
		// Discarded, like both setTitle overloads, but still returns the builder so chained calls
		// keep working.
		return this;
	}

	@Override
	public NoTitleDialogBuilder setIcon(int iconId) {
		return this;
	}

	@Override
	public NoTitleDialogBuilder setMessage(CharSequence message) {
		mDialog.setMessage(message);
		return this;
	}

	@Override
	public NoTitleDialogBuilder setMessage(int messageId) {
		mDialog.setMessage(messageId);
		return this;
	}

	@Override
	public NoTitleDialogBuilder setNegativeButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		mDialog.setButton3(text, listener);
		return this;
	}

	@Override
	public NoTitleDialogBuilder setNegativeButton(int textId,
			DialogInterface.OnClickListener listener) {
		// The resource id is resolved to a string here because the dialog's button setters take
		// text.
		String text = mContext.getResources().getString(textId);
		mDialog.setButton3(text, listener);
		return this;
	}

	@Override
	public NoTitleDialogBuilder setNeutralButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		mDialog.setButton2(text, listener);
		return this;
	}

	@Override
	public NoTitleDialogBuilder setNeutralButton(int textId,
			DialogInterface.OnClickListener listener) {
		String text = mContext.getResources().getString(textId);
		mDialog.setButton2(text, listener);
		return this;
	}

	@Override
	public NoTitleDialogBuilder setPositiveButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		mDialog.setButton(text, listener);
		return this;
	}

	@Override
	public NoTitleDialogBuilder setPositiveButton(int textId,
			DialogInterface.OnClickListener listener) {
		String text = mContext.getResources().getString(textId);
		mDialog.setButton(text, listener);
		return this;
	}

	@Override
	public NoTitleDialogBuilder setTitle(CharSequence title) {
		return this;
	}

	@Override
	public NoTitleDialogBuilder setTitle(int titleId) {
		return this;
	}

	public NoTitleDialogBuilder setMsgTextSize(float size) {
		mDialog.setMsgTextSize(size);
		return this;
	}

	public NoTitleDialogBuilder setNoButton() {
		mDialog.setNoButton();
		return this;
	}

	public NoTitleDialogBuilder setDismissTime(int millisecond) {
		mDialog.setDismissTime(millisecond);
		return this;
	}
}
