/*
 * Logs in and checks that the account provider from CoreFacade is connected and that the key
 * service runs. It then signs out from Settings. After that, the same provider object must report
 * neither connected nor ready, and the key service must have stopped. A fresh session is built for
 * each test and stopped after it.
 */
package com.pelsavio.safesync4biz.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.SboxClient;
import com.pelsavio.safesync4biz.ActivatedPlugin;
import com.pelsavio.safesync4biz.UserSession;
import com.pelsavio.safesync4biz.ui.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Behind the licence check: the app's logout (Settings, Sign out) logs out of the key server too. */
@RunWith(RobolectricTestRunner.class)
public class KeyServerLogoutTest {
	private final UserSession user = new UserSession();
	private final ActivatedPlugin plugin = new ActivatedPlugin();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void theAppsLogoutLogsOutOfTheKeyServer() {
		user.loggedIn();
		// Holds the provider instance from before the sign-out so that the checks after it run on
		// the same object.
		SboxClient keyServer = CoreFacade.getInstance().getAccountProvider();
		assertTrue(keyServer.isConnected());
		assertTrue(ActivatedPlugin.keyServiceRuns());
		user.device.menu("Settings");
		user.device.scrollTo("Sign out");
		user.device.tap("Sign out");
		assertTrue(user.device.top() instanceof LoginActivity);
		assertFalse(keyServer.isConnected());
		assertFalse(keyServer.isReady());
		assertFalse(ActivatedPlugin.keyServiceRuns());
	}
}
