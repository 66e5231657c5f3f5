package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.pelsavio.safesync4biz.UserSession;
import com.pelsavio.safesync4biz.log.LogService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

/**
 * Diagnostics from the hidden entry of the login screen (the logo tapped three times): refused
 * without free space, stop asks first, then the logs go zipped to a mail app; space running out
 * while logging stops it and offers the logs.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	private void tapLogo(int times) {
		for (int i = 0; i < times; i++) {
			user.device.tap("Navigate up");
		}
	}

	/** The mail handed to another app, with the names in its zip. */
	private List<String> mailedZip() throws IOException {
		List<Intent> outside = user.device.takeOutside();
		assertEquals(1, outside.size());
		Intent mail = outside.get(0);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		File zip = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		List<String> names = new ArrayList<>();
		try (ZipFile entries = new ZipFile(zip)) {
			entries.stream().forEach(entry -> names.add(entry.getName()));
		}
		Collections.sort(names);
		return names;
	}

	private int notifications() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	@Test
	public void logsAreCollectedUntilStoppedThenZippedAndMailed() throws IOException {
		user.toLogin();
		tapLogo(2);
		assertTrue(user.device.top() instanceof LoginActivity);
		tapLogo(1);
		// a fresh install first asks for storage, then comes back to the login screen
		user.device.permissions(true);
		tapLogo(3);
		assertTrue(String.valueOf(user.device.screen()), user.device.top() instanceof DiagnosticsActivity);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		user.device.tap("Start diagnostics");
		assertTrue(user.device.shows("Not enough space"));
		assertFalse(LogService.isServiceRunning());
		user.device.tap("OK");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		user.device.tap("Start diagnostics");
		assertTrue(LogService.isServiceRunning());
		assertEquals(1, notifications());
		user.device.tap("diagnosis_btn");
		user.device.tap("diagnosis_cancel_btn");
		assertTrue(LogService.isServiceRunning());
		assertTrue(user.device.shows("Stop diagnostics"));

		user.device.tap("diagnosis_btn");
		user.device.tap("diagnosis_stop_btn");
		assertFalse(LogService.isServiceRunning());
		assertEquals(0, notifications());
		assertTrue(user.device.shows("Start diagnostics"));
		assertEquals("[app_debug.log, device_info.log]", mailedZip().toString());

		// space running out while logging: the minute's check stops the service and offers the logs
		user.device.tap("Start diagnostics");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		user.device.settle();
		assertFalse(LogService.isServiceRunning());
		assertTrue(String.valueOf(user.device.screen()), user.device.shows("Storage almost full"));
		user.device.tap("Send");
		assertEquals("[app_debug.log, device_info.log]", mailedZip().toString());
	}
}
