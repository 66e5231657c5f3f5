/*
 * Starts TutorialActivity from the logged-in main screen with the same flags MainActivity would
 * use. It then swipes the pager forward twice, checking the page text and the highlighted dot each
 * time. Start must bring the main screen back. selectedDot reads the indicator's children and
 * reports which one has the selected drawable.
 */
package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tutorial: MainActivity asks for it only when AppPreferences.isFeatureEnabled() is false, which
 * it never is in this build; started as MainActivity would start it, it pages with its indicator
 * and finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	/** The indicator dot that is highlighted. */
	private int selectedDot() {
		ViewGroup dots = (ViewGroup) user.device.find("tutorial_indicator");
		// Stays -1 when no dot is highlighted; if several are, the last index wins.
		int selected = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Compares the resource id the background was created from, not the drawable object.
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.tutorial_indicator_selected) {
				selected = i;
			}
		}
		return selected;
	}

	@Test
	public void pagesWithTheIndicatorAndFinishes() {
		MainActivity main = user.loggedIn();
		assertTrue(user.device.top() instanceof MainActivity);

		Intent intent = new Intent(main, TutorialActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		main.startActivity(intent);
		// settle lets the activity start run before the top is checked.
		user.device.settle();
		assertTrue(user.device.top() instanceof TutorialActivity);
		assertTrue(user.device.shows("Browse your files and team folders."));
		assertEquals(0, selectedDot());
		// With false, each swipe moves one page forward, so the dot goes from 0 to 1 and then to
		// 2.
		user.device.swipe("tutorial_pager", false);
		assertEquals(1, selectedDot());
		assertTrue(user.device.shows("Save files offline to open them without a network."));
		user.device.swipe("tutorial_pager", false);
		assertEquals(2, selectedDot());
		// Start on the last page ends the tutorial and returns to the main screen.
		user.device.tap("Start");
		assertTrue(user.device.top() instanceof MainActivity);
	}
}
