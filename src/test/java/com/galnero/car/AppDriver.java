/*
 * Keeps a list of Robolectric activity controllers as the back stack. start pauses the current
 * top, builds and sets up the new activity, then removes finished ones. follow drains the main
 * looper and starts every activity the app asked for through the shadow application. dropFinished
 * destroys finishing activities and resumes the one they uncover. click, back, clickDialog and
 * idle each end in follow, so they return the screen that results.
 */
package com.galnero.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app the way Android does under Robolectric: each activity that the app starts is
 * created and resumed, the one below pauses, finished ones are destroyed.
 */
class AppDriver {
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The manifest's launcher activity, started as the launcher starts it. */
	Activity launch() {
		// Resolves through the manifest, so the run begins at the same screen the launcher would
		// open.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	Activity start(Intent intent) {
		try {
			// Only the component's class name is used; an intent with no component throws
			// NullPointerException here.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity top = current();
			// A top that is already finishing is not paused; dropFinished destroys it right after.
			if (top != null && !top.isFinishing()) {
				controllerOf(top).pause();
			}
			// setup() runs the activity through create, start, postCreate, resume and visible.
			mStack.add(Robolectric.buildActivity(cls, intent).setup());
			dropFinished();
			return current();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	Activity current() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T current(Class<T> cls) {
		// follow runs first so that pending starts and finishes are applied before the type check.
		follow();
		Activity top = current();
		if (!cls.isInstance(top)) {
			throw new AssertionError("expected " + cls.getSimpleName() + " but the screen is "
					+ (top == null ? "none" : top.getClass().getSimpleName()));
		}
		return (T) top;
	}

	/** Starts what the app asked to start and drops what it finished. */
	Activity follow() {
		// Running queued main-thread work first lets any startActivity posted from handlers reach
		// the started-activity queue.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		// Each started intent is taken from the queue once; activities started while the next one
		// is set up join the same loop.
		while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
			start(next);
			shadowOf(Looper.getMainLooper()).idle();
		}
		dropFinished();
		return current();
	}

	/** Lets the app's timers run for the given time. */
	Activity idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
		return follow();
	}

	/** Waits for work on other threads (the member server's answers) to come back to the UI. */
	Activity waitFor(BooleanSupplier done) {
		// The real-time limit is 20 seconds, polled every 20 ms, with follow between polls to
		// apply what other threads posted to the UI.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; the screen is " + current().getClass().getSimpleName());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			follow();
		}
		return current();
	}

	Activity waitForScreen(Class<? extends Activity> cls) {
		return waitFor(() -> cls.isInstance(current()));
	}

	Activity click(int id) {
		View v = current().findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + id + " on " + current().getClass().getSimpleName());
		}
		v.performClick();
		return follow();
	}

	Activity back() {
		current().onBackPressed();
		return follow();
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog that has been dismissed counts as none.
		return d != null && d.isShowing() ? d : null;
	}

	Activity clickDialog(int buttonId) {
		// A dialog must be showing; with none, dialog() returns null and this line throws.
		dialog().findViewById(buttonId).performClick();
		return follow();
	}

	private ActivityController<? extends Activity> controllerOf(Activity a) {
		for (ActivityController<? extends Activity> c : mStack) {
			if (c.get() == a) {
				return c;
			}
		}
		return null;
	}

	private void dropFinished() {
		boolean topGone = false;
		// Walks from the top down, so removing by index does not shift the entries still to be
		// visited.
		for (int i = mStack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = mStack.get(i);
			if (c.get().isFinishing()) {
				// Only removal of the top entry triggers a resume; a lower activity finishing
				// leaves the top as it is.
				topGone |= i == mStack.size() - 1;
				mStack.remove(i);
				// Activities that already destroyed themselves are only dropped from the list.
				if (!c.get().isDestroyed()) {
					c.pause().stop().destroy();
				}
			}
		}
		Activity top = current();
		if (topGone && top != null) {
			// With A below B and B finishing, B is destroyed and A is resumed.
			controllerOf(top).resume();
		}
	}
}
