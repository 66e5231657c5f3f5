/*
 * Logs in, takes the next alarm scheduled with the AlarmManager shadow and checks that its intent
 * has the offline-timeout action. Firing it must lead to the login screen with the account
 * provider disconnected. A second broadcast with the same action, built from the package name and
 * sent only to this package, must leave the same activity on top.
 */
package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync4biz.ActivatedPlugin;
import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Behind the licence check: the offline-mode timeout (the alarm the key service sets goes off with
 * StrongBoxReceiver's action) logs out, and the main screen returns to the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTimeoutTest {
	private final UserSession user = new UserSession();
	private final ActivatedPlugin plugin = new ActivatedPlugin();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void theTimeoutLogsOutAndTheMainScreenReturnsToTheSplash() {
		user.loggedIn();
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		// This takes the earliest scheduled alarm; the action check fails if another alarm comes
		// first.
		ShadowAlarmManager.ScheduledAlarm timeout = alarms.peekNextScheduledAlarm();
		assertTrue(shadowOf(timeout.operation).getSavedIntent().getAction().endsWith(".SBOX_OFFLINE_TIMEOUT"));
		alarms.fireAlarm(timeout);
		// settle runs the broadcast and the screen change it starts before the top activity is
		// checked.
		user.device.settle();
		Activity login = user.device.top();
		assertTrue(String.valueOf(user.device.screen()), login instanceof LoginActivity);
		assertFalse(CoreFacade.getInstance().getAccountProvider().isConnected());

		// Logged out, a late alarm changes nothing.
		app.sendBroadcast(new Intent(app.getPackageName() + ".SBOX_OFFLINE_TIMEOUT").setPackage(app.getPackageName()));
		user.device.settle();
		// assertSame compares identity, so even a fresh LoginActivity instance would fail the
		// check.
		assertSame(login, user.device.top());
	}
}
