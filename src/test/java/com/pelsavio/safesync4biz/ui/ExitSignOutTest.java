package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without "Remember me", back on the main screen asks to sign out: the app closes, and its next start asks for the login. */
@RunWith(RobolectricTestRunner.class)
public class ExitSignOutTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void signOutFromTheExitDialogClosesTheAppAndTheNextStartShowsTheLogin() {
		user.toLogin();
		user.signIn(UserSession.PASSWORD, false);
		user.device.permissions(true);
		assertTrue(String.valueOf(user.device.screen()), user.device.top() instanceof MainActivity);
		user.device.back();
		user.device.tap("Sign out");
		assertNull(String.valueOf(user.device.screen()), user.device.top());

		user.device.launch(null);
		assertTrue(String.valueOf(user.device.screen()), user.device.top() instanceof LoginActivity);
	}
}
