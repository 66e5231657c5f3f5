/*
 * Sets the beta flags in AppConfig, logs in, and checks that no update is offered yet. It then
 * restarts the session with a mobile version path so the relaunched app shows the update dialog.
 * Download and the settings feedback entry must each hand exactly one intent to another app.
 * takeOutside drains the list, so the second check sees only the feedback intent.
 */
package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelsavio.safesync4biz.UserSession;
import com.pelsavio.safesync4biz.info.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A beta build: its upgrade check offers the server's download page; settings offer the feedback mail. */
@RunWith(RobolectricTestRunner.class)
public class BetaBuildTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void offersTheNewVersionsDownloadPageAndTheFeedbackMail() {
		// what a beta product file gives (AppConfig.loadProductFile has read the shipped one)
		AppConfig.betaBuild = true;
		// Both static values are set before loggedIn, so they are already in place when the first
		// screen is built.
		AppConfig.feedbackEmails = new String[] { "beta@example.com" };
		user.loggedIn();
		// no newer app yet
		assertTrue(user.device.shows("My Files"));
		assertFalse(user.device.shows("Update available"));

		// Only after this restart and the relaunch does the dialog appear; the configured path
		// comes back in the Download intent.
		user.restart("stub.server.mobileVersion.uri", "/download/android");
		user.device.launch(null);
		assertTrue(String.valueOf(user.device.screen()), user.device.shows("Update available"));
		user.device.tap("Download");
		List<Intent> outside = user.device.takeOutside();
		assertEquals(1, outside.size());
		assertEquals(Intent.ACTION_VIEW, outside.get(0).getAction());
		assertEquals("https://" + user.server.hostAndPort() + "/download/android", outside.get(0).getDataString());

		user.device.menu("menu_setting");
		user.device.scrollTo("Send feedback");
		user.device.tap("Send feedback");
		outside = user.device.takeOutside();
		assertEquals(1, outside.size());
		assertEquals(Intent.ACTION_SEND, outside.get(0).getAction());
		// The mail's recipients are exactly the configured array, in order.
		assertArrayEquals(new String[] { "beta@example.com" }, outside.get(0).getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback on SafeSync", outside.get(0).getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
