/*
 * Causes uncaught exceptions on a worker thread and drives the crash screen the app shows for
 * them. Cancel must close it without handing anything out. Send must hand out one SEND intent
 * whose stream is a zip file. The test opens that zip and reads the report entry as UTF-8.
 */
package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipFile;

/** A fault in the app opens the crash screen: close ends it; send mails the zipped report. */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	/** An exception nothing in the app catches, on one of its threads. */
	private void crash(String message) throws InterruptedException {
		// The exception leaves run() uncaught, so it goes to the thread's uncaught-exception
		// handling instead of to the test.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		worker.start();
		// Joining waits until the thread has died, so the fault is handled before settle lets the
		// device show the resulting screen.
		worker.join();
		user.device.settle();
		assertTrue(String.valueOf(user.device.screen()), user.device.top() instanceof CrashActivity);
		assertTrue(user.device.shows("SafeSync stopped unexpectedly. Send the crash log?"));
	}

	@Test
	public void theCrashScreenClosesOrMailsTheZippedReport() throws Exception {
		user.loggedIn();
		crash("first fault");
		user.device.tap("Cancel");
		assertFalse(user.device.top() instanceof CrashActivity);
		assertTrue(user.device.takeOutside().isEmpty());

		// After Cancel the app is relaunched, so the second fault starts from a running app.
		user.device.launch(null);
		crash("second fault");
		user.device.tap("Send log");
		assertFalse(user.device.top() instanceof CrashActivity);
		List<Intent> outside = user.device.takeOutside();
		assertEquals(1, outside.size());
		assertEquals(Intent.ACTION_SEND, outside.get(0).getAction());
		File zip = new File(((Uri) outside.get(0).getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		try (ZipFile entries = new ZipFile(zip)) {
			String report = new String(entries.getInputStream(entries.getEntry("app_carsh.log")).readAllBytes(),
					StandardCharsets.UTF_8);
			// Only the second fault is required in the report, as class name followed by its
			// message.
			assertTrue(report, report.contains("java.lang.IllegalStateException: second fault"));
		}
	}
}
