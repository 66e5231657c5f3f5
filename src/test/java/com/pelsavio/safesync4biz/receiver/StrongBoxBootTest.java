/*
 * Reboots the device in a logged-in session and checks that the key service runs again. After
 * signing out from Settings and rebooting, it must not run. A fresh session and an ActivatedPlugin
 * are created for each test instance, and the session is stopped after the test.
 */
package com.pelsavio.safesync4biz.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync4biz.ActivatedPlugin;
import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Behind the licence check: on boot StrongBoxReceiver starts the key service again, unless logged out. */
@RunWith(RobolectricTestRunner.class)
public class StrongBoxBootTest {
	private final UserSession user = new UserSession();
	private final ActivatedPlugin plugin = new ActivatedPlugin();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void onBootTheReceiverStartsTheKeyService() {
		user.loggedIn();
		user.device.reboot();
		assertTrue(ActivatedPlugin.keyServiceRuns());

		// loggedIn is called again after the reboot, before the Settings menu is used.
		user.loggedIn();
		user.device.menu("Settings");
		user.device.scrollTo("Sign out");
		user.device.tap("Sign out");
		user.device.reboot();
		assertFalse(ActivatedPlugin.keyServiceRuns());
	}
}
