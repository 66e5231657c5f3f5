/*
 * These tests drive the app through the stub Device. Each test puts files under Queue on external
 * storage, logs the user in and uploads them, then checks the screen lines, the status bar
 * notifications and the files that arrive under the user's root folder.
 */
package com.pelsavio.safesync4biz.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync4biz.UserSession;
import com.pelsavio.safesync4biz.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

import stub.device.Device;

/**
 * The upload queue, with a server that answers each upload after 3 s: UploadActivity's waiting,
 * running and done rows, the main screen's bar, stopping the queue, and the failed list that the
 * transfer notification opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {
	private final UserSession user = UserSession.shared("stub.server.uploadDelay", "3000");
	private final Device device = user.device;

	/**
	 * The files hold their own names as UTF-8 bytes, so every upload is small.
	 */
	private void upload(String... names) throws Exception {
		for (String name : names) {
			device.put("Queue/" + name, name.getBytes(StandardCharsets.UTF_8));
		}
		user.loggedIn();
		user.uploadFiles("Queue", names);
	}

	/**
	 * Device.screen() gives "id: text" lines, so this counts rows such as "item_info: Waiting to
	 * upload".
	 */
	private int rowsSaying(String text) {
		int rows = 0;
		for (String line : device.screen()) {
			rows += line.startsWith("item_info: ") && line.endsWith(text) ? 1 : 0;
		}
		return rows;
	}

	@Test
	public void theQueueShowsWaitingRunningAndDoneFilesAndTheBarCountsThem() throws Exception {
		upload("q1.txt", "q2.txt", "q3.txt");
		assertTrue(device.shows("upload_message: Uploading file 1 of 3"));
		assertTrue(device.notifications().contains("Uploading file 1 of 3: 33%"));
		device.tap("upload_message");

		assertTrue(device.top() instanceof UploadActivity);
		assertEquals(2, rowsSaying("Waiting to upload"));
		// This polls at most 100 times 200 ms, which is 20 s of device time. Three uploads at 3 s
		// each need about 9 s.
		for (int i = 0; i < 100 && rowsSaying("Uploaded") < 3; i++) {
			device.waitFor(200);
		}
		assertEquals(3, rowsSaying("Uploaded"));
		device.back();
		// This waits one upload delay so that the main screen can drop its bar after the queue
		// empties.
		device.waitFor(3000);
		assertTrue(device.top() instanceof MainActivity);
		assertFalse(device.shows("upload_message"));
		assertTrue(new File(user.root, "personal/q3.txt").exists());
	}

	@Test
	public void stopAsksThenClearsTheQueue() throws Exception {
		upload("s1.txt", "s2.txt");
		device.tap("upload_message");
		device.menu("Stop all uploads");
		assertTrue(device.shows("Stop all uploads?"));
		device.tap("OK");

		assertTrue(device.shows("No uploads."));
		// This waits one server delay, so an upload cut off by the stop would have landed by now.
		device.waitFor(3000);
		assertFalse(new File(user.root, "personal/s1.txt").exists() || new File(user.root, "personal/s2.txt").exists());
		assertTrue(device.notifications().isEmpty());
	}

	@Test
	public void theNotificationOfAFailedUploadOpensTheFailedList() throws Exception {
		// Only this path answers 403 with no body (length -1), so this upload fails.
		user.server.addContext("/api/v2/personal/locked.txt", exchange -> {
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
		});
		upload("locked.txt");
		device.waitFor(1000);
		assertTrue(device.shows("Upload failed"));
		// The dialog is closed first, so the failed list is opened from the notification alone.
		device.tap("Close");

		device.tapNotification("Upload failed");
		assertTrue(device.top() instanceof UploadActivity);
		assertTrue(device.shows("1 file failed to upload"));
		assertTrue(device.shows("locked.txt"));
		device.tap("Close");
		assertTrue(device.notifications().isEmpty());
	}
}
