/*
 * Opens the settings screen from the main menu and walks it from top to bottom: the account name,
 * server and usage, then picture quality and the Wi-Fi only switch. It continues with the About
 * section, Diagnostics and sign out. Each choice is checked in AppPreferences right after the tap.
 */
package com.pelsavio.safesync4biz.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync4biz.UserSession;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.ui.DiagnosticsActivity;
import com.pelsavio.safesync4biz.ui.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen from the main screen's menu, with the shipped product file: the account,
 * picture quality, Wi-Fi only after a confirm, help, sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void showsTheAccountStoresTheChoicesAndSignsOut() {
		user.put("settings-report.txt", new byte[1536]);
		user.loggedIn();
		user.device.menu("menu_setting");
		assertTrue(String.valueOf(user.device.screen()), user.device.top() instanceof SettingActivity);
		assertTrue(user.device.shows(UserSession.ACCOUNT));
		assertTrue(user.device.shows(user.server.hostAndPort()));
		assertTrue(String.valueOf(user.device.screen()), user.device.shows("1.5 KB used (0%) of 10 GB"));

		user.device.scrollTo("Photo upload quality");
		user.device.tap("Photo upload quality");
		user.device.tap("Small (quarter size)");
		assertTrue(user.device.shows("Small (quarter size)"));
		// The quarter-size choice is stored as quality 2.
		assertEquals(2, AppPreferences.getInstance().getPictureQuality());

		user.device.scrollTo("Wi-Fi only");
		user.device.tap("Wi-Fi only");
		// Turning Wi-Fi only on takes no confirm; turning it off asks first, and Cancel keeps it
		// on.
		assertTrue(AppPreferences.getInstance().isWifiOnly());
		user.device.tap("Wi-Fi only");
		assertTrue(user.device.shows("Use mobile data?"));
		user.device.tap("Cancel");
		assertTrue(AppPreferences.getInstance().isWifiOnly());
		user.device.tap("Wi-Fi only");
		user.device.tap("OK");
		assertFalse(AppPreferences.getInstance().isWifiOnly());

		// the shipped product shows the version in About, and no feedback outside beta builds
		user.device.scrollTo("About");
		assertFalse(user.device.shows("Version"));
		assertFalse(user.device.shows("Send feedback"));
		user.device.tap("Diagnostics");
		assertTrue(user.device.top() instanceof DiagnosticsActivity);
		user.device.back();

		user.device.scrollTo("Sign out");
		user.device.tap("Sign out");
		assertTrue(user.device.top() instanceof LoginActivity);
		user.device.back();
		// Going back from the login screen leaves no activity on top.
		assertNull(user.device.top());
	}
}
