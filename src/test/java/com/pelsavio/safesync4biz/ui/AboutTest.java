package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About, from the settings: product name, build number, copyright and the third-party licence page. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void showsTheProductAndBuildAndOpensTheLicencePage() {
		user.loggedIn();
		user.device.menu("menu_setting");
		user.device.scrollTo("About");
		user.device.tap("About");
		assertTrue(user.device.top() instanceof AboutActivity);
		// Passing the screen dump as the message shows what was rendered if the product line is
		// missing.
		assertTrue(String.valueOf(user.device.screen()), user.device.shows("product_name: SafeSync"));
		assertTrue(user.device.shows("build_number: Build 1.0"));
		assertTrue(user.device.shows("Copyright (C) SafeSync."));

		user.device.tap("third_party_license");
		assertTrue(user.device.top() instanceof EulaActivity);
		assertTrue(user.device.shows("page: file:///android_asset/TMSafeSync_Eula.htm"));
		// Reached from About, the licence page must not offer Accept, though the page seen on
		// first start does.
		assertFalse(user.device.shows("Accept"));
		user.device.back();
		assertTrue(user.device.top() instanceof AboutActivity);
	}
}
