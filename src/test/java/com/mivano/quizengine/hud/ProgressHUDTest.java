/*
 * Shows ProgressHUD over a Robolectric activity and checks its message view and its response to
 * Back. The cancelable dialog is compared with one that is not cancelable. The listener only
 * records that a cancel was reported.
 */
package com.mivano.quizengine.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mivano.quizengine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressHUDTest {

	private Activity activity;
	/**
	 * JUnit makes a new test instance for each test method, so this flag starts false in both
	 * tests.
	 */
	private boolean cancelled;
	private final DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			cancelled = true;
		}
	};

	@Before
	public void setUp() {
		// setup takes the activity through create, start and resume, so it can host a shown
		// dialog.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void cancelableHudShowsTheMessageAndBackCancelsIt() {
		// The fourth argument decides whether Back cancels. The second test passes false there and
		// expects the dialog to stay.
		ProgressHUD hud = ProgressHUD.show(activity, "Getting friends", true, true, listener);

		assertTrue(hud.isShowing());
		TextView message = (TextView) hud.findViewById(R.id.message);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("Getting friends", message.getText().toString());

		hud.onBackPressed();
		// The cancel callback reaches the listener through the main looper, so the looper is idled
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(hud.isShowing());
		assertTrue(cancelled);
	}

	@Test
	public void hudThatIsNotCancelableStaysOnBackAndHidesAnEmptyMessage() {
		// An empty message hides the message view entirely instead of showing a blank line.
		ProgressHUD hud = ProgressHUD.show(activity, "", true, false, listener);

		assertEquals(View.GONE, hud.findViewById(R.id.message).getVisibility());

		hud.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(hud.isShowing());
		assertFalse(cancelled);
	}
}
