/*
 * Refuses a login with no password and then one with a wrong password, each leaving LoginActivity
 * on top. A correct login is then remembered across a relaunch. Each refusal shows differently: an
 * inline prompt for the empty field, and a toast for the wrong password.
 */
package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login: refusals, then the certificate warning, the main screen, and a remembered login on the next start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void emptyFieldAndWrongPasswordAreRefusedThenTheRememberedLoginStartsAtTheMainScreen() {
		user.toLogin();
		user.device.type("login_name", UserSession.ACCOUNT);
		user.device.tap("login_button");
		assertTrue(user.device.top() instanceof LoginActivity);
		assertTrue(String.valueOf(user.device.screen()), user.device.shows("Enter your password"));

		// The second argument asks to remember the login; the wrong password must still be
		// refused.
		user.signIn("wrong", true);
		assertTrue(user.device.top() instanceof LoginActivity);
		assertTrue(user.device.toasts().contains("The account or password is incorrect."));

		user.loggedIn();
		// The relaunch must go straight to the main screen, so the remembered login skips the
		// login screen.
		user.device.launch(null);
		assertTrue(user.device.top() instanceof MainActivity);
	}
}
