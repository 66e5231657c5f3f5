package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's first start from the launcher: the licence page, then the login; a second start skips the page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void launcherShowsTheEulaThenAfterAcceptTheLoginAndTheNextStartSkipsTheEula() {
		user.device.launch(null);
		assertTrue(user.device.top() instanceof EulaActivity);
		assertTrue(user.device.shows("TMSafeSync_Eula.htm"));
		user.device.tap("accept");
		assertTrue(user.device.top() instanceof LoginActivity);
		user.device.launch(null);
		assertTrue(user.device.top() instanceof LoginActivity);
	}
}
