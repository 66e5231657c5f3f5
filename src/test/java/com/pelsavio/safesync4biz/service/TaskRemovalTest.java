/*
 * Removes the app's task and relaunches it twice. After the session's login, the app comes back on
 * MainActivity. After signing in again with false as the second argument to signIn, it comes back
 * on LoginActivity, the signed-out case. Each assert uses the screen dump as its failure message.
 */
package com.pelsavio.safesync4biz.service;

import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync4biz.UserSession;
import com.pelsavio.safesync4biz.ui.LoginActivity;
import com.pelsavio.safesync4biz.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app swiped away from the recent apps (AppService.onTaskRemoved): signed out unless remembered. */
@RunWith(RobolectricTestRunner.class)
public class TaskRemovalTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void removingTheTaskSignsOutOnlyWhenNotRemembered() {
		user.loggedIn();
		user.device.removeTask();
		user.device.launch(null);
		assertTrue(String.valueOf(user.device.screen()), user.device.top() instanceof MainActivity);

		user.device.menu("menu_setting");
		user.device.scrollTo("Sign out");
		user.device.tap("Sign out");
		// Signs in with UserSession.PASSWORD and false, the case in which removing the task signs
		// out.
		user.signIn(UserSession.PASSWORD, false);
		assertTrue(String.valueOf(user.device.screen()), user.device.top() instanceof MainActivity);
		user.device.removeTask();
		user.device.launch(null);
		assertTrue(String.valueOf(user.device.screen()), user.device.top() instanceof LoginActivity);
	}
}
