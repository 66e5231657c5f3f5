package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server is updated to another version while the app is signed in: sign out is the only way on. */
@RunWith(RobolectricTestRunner.class)
public class ServerUpdateTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void theServerUpdateDialogSignsOutToTheLoginScreen() {
		user.loggedIn();
		user.restart("stub.server.apiVersion", "1");
		user.device.launch(null);
		assertTrue(String.valueOf(user.device.screen()), user.device.shows("Server updated"));
		user.device.back();
		assertTrue(user.device.shows("Server updated"));
		user.device.tap("Sign out");
		assertTrue(String.valueOf(user.device.screen()), user.device.top() instanceof LoginActivity);
		user.device.back();
		assertNull(user.device.top());
	}
}
