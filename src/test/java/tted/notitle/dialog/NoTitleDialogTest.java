/*
 * Checks that a NoTitleDialog positive button given a null listener still dismisses the dialog
 * when clicked.
 */
package tted.notitle.dialog;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.galnero.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoTitleDialogTest {
	@Test
	public void buttonWithoutListenerDismisses() {
		// A plain Activity is enough to host the dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NoTitleDialog dialog = new NoTitleDialogBuilder(activity).setMessage(R.string.ok)
				.setPositiveButton(R.string.ok, null).create();
		dialog.show();
		dialog.findViewById(R.id.tted_dialog_btn_yes).performClick();
		assertFalse(dialog.isShowing());
	}
}
