/*
 * Builds its own session whose server forces a share password and limits the expiry to seven days.
 * It then opens the share-link dialog and checks that both rules hold: the create button stays
 * disabled until a password is typed, and the expiry checkbox is ticked and locked with the date
 * picker capped. The session is stopped after the test.
 */
package com.pelsavio.safesync4biz.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;
import android.widget.CheckBox;
import android.widget.DatePicker;

import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stub.device.Device;

/** The server's share-link policy: a password is forced and the expiry must fall within seven days. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkPolicyTest {
	private final UserSession user = new UserSession("stub.server.sharelink.forcePassword", "true",
			"stub.server.sharelink.forceExpiration", "true", "stub.server.sharelink.expirationLimit", "7");
	private final Device device = user.device;

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void noLinkWithoutAPasswordAndTheExpiryIsForcedWithinTheLimit() {
		user.put("notes.txt", "n".getBytes());
		user.loggedIn();

		device.tapIn("item_menu", "notes.txt");
		device.tap("Share link");
		assertTrue(device.shows("[error: A password is required.]"));
		assertFalse(device.find("button1").isEnabled());
		CheckBox expires = (CheckBox) device.find("share_expires_cb");
		assertTrue(expires.isChecked());
		assertFalse(expires.isEnabled());
		// Calendar.set with six fields moves to midnight today but keeps the current milliseconds,
		// so both sides are compared in whole seconds below.
		Calendar today = Calendar.getInstance();
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
		DatePicker picker = (DatePicker) device.find("share_expires_dp");
		// A seven-day limit caps the picker at today plus six days, counting today as the first
		// day: from midnight on day D the maximum is midnight on day D+6.
		assertEquals(today.getTimeInMillis() / 1000 + 6 * DateUtils.DAY_IN_MILLIS / 1000, picker.getMaxDate() / 1000);

		device.type("share_password", "pw123");
		assertTrue(device.find("button1").isEnabled());
		device.tap("button1");
		// Once the link is created, exactly one intent is handed outside.
		assertEquals(1, device.takeOutside().size());
	}
}
