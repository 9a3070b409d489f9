/*
 * A Robolectric test run as a launcher. It starts MemberServerHolder, launches the app through
 * AppDriver, then advances the main looper in 40 steps of 250 ms, ten seconds in all. After each
 * step, show records the showing dialog or, failing that, the current activity, but only when it
 * differs from the last one recorded. For each recorded screen it prints the visible texts and
 * writes a PNG of the decor view.
 */
package com.galnero.car;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the app as Android does, lets its timers run, and prints
 * each screen it shows with a PNG of it in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
	private final File mDir = new File("target/screens");
	private Object mShown;
	private int mCount;

	@Test
	public void start() throws Exception {
		MemberServerHolder.start();
		mDir.mkdirs();
		AppDriver driver = new AppDriver();
		driver.launch();
		show(driver.current());
		for (int i = 0; i < 40; i++) {
			driver.idle(250);
			show(driver.current());
		}
	}

	private void show(Activity activity) throws IOException {
		Dialog dialog = AppDriver.dialog();
		// A showing dialog is recorded in place of the activity below it.
		Object screen = dialog != null ? dialog : activity;
		// Compared by identity, so the same dialog or activity seen over several steps is saved
		// only once.
		if (screen == mShown) {
			return;
		}
		mShown = screen;
		View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		String name = activity.getClass().getSimpleName() + (dialog != null ? "-dialog" : "");
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("== Screen " + (++mCount) + ": " + name + texts);
		// A view not yet laid out has zero size, and createBitmap rejects zero; Math.max keeps the
		// bitmap at least 1×1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Files are numbered in the order screens were shown; screen 3, an AboutActivity with a
		// dialog on top, gives 03-AboutActivity-dialog.png.
		File file = new File(mDir, String.format("%02d-%s.png", mCount, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// Hidden subtrees, whether INVISIBLE or GONE, are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out of the printout.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n   | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
