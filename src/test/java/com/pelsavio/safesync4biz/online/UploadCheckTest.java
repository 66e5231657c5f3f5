/*
 * Runs uploads against a server set to block the exe type and files over 11 MB. A mixed batch
 * shows a Cannot upload list naming the refused files and sends only the rest. A large file asks
 * before uploading on mobile data but not on Wi-Fi. Files are put on the device, uploaded with
 * user.uploadFiles, and checked in the server's personal folder.
 */
package com.pelsavio.safesync4biz.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stub.device.Device;

/**
 * Checks before upload, with a server that blocks .exe files and files over 11 MB: blocked files are
 * listed and not sent; a large file (10 MB or more) on mobile data asks first, on Wi-Fi it does not.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadCheckTest {
	/**
	 * One mebibyte, 1,048,576 bytes; the sizes below are multiples of it.
	 */
	private static final int MB = 1024 * 1024;
	private final UserSession user = new UserSession("stub.server.policy.blockFileType", "exe",
			"stub.server.policy.maxFileSize", "11");
	private final Device device = user.device;

	@After
	public void tearDown() {
		user.stop();
	}

	private File onServer(String name) {
		return new File(user.root, "personal/" + name);
	}

	/** The file on the server once the upload bar says it is done. */
	private File uploaded(String name) {
		// Polls up to 100 times at 200 ms each, at most 20 seconds, for the done message. It then
		// returns the server file, which may still be missing if the message never came.
		for (int i = 0; i < 100 && !device.shows("1 file uploaded"); i++) {
			device.waitFor(200);
		}
		return onServer(name);
	}

	@Test
	public void blockedAndOversizedFilesAreListedAndNotSentLargeFilesAskOnMobileData() throws Exception {
		// 10 MB plus one byte, 10,485,761 bytes, just above the large-file threshold; the fill
		// with 7 makes the content check more than a check for zeros.
		byte[] large = new byte[10 * MB + 1];
		Arrays.fill(large, (byte) 7);
		device.put("Documents/tool.exe", new byte[] { 'M', 'Z' });
		// 12 MB exceeds the 11 MB limit.
		device.put("Documents/huge.bin", new byte[12 * MB]);
		device.put("Documents/note.txt", new byte[] { 'n' });
		device.put("Documents/large.mp4", large);
		user.loggedIn();

		user.uploadFiles("Documents", "tool.exe", "huge.bin", "note.txt");
		assertTrue(device.shows("Cannot upload"));
		assertTrue(device.shows("Blocked file types: exe"));
		assertTrue(device.shows("Files larger than 11 MB"));
		assertTrue(device.shows("tool.exe") && device.shows("huge.bin"));
		device.tap("Close");
		assertTrue(onServer("note.txt").exists());
		// Only note.txt from the batch reaches the server.
		assertFalse(onServer("tool.exe").exists() || onServer("huge.bin").exists());

		device.network("mobile");
		user.uploadFiles("Documents", "large.mp4");
		assertTrue(device.shows("This file is large. Upload it anyway?"));
		device.tap("Cancel");
		assertFalse(onServer("large.mp4").exists());
		// After Cancel the upload is started again and confirmed with OK.
		user.uploadFiles("Documents", "large.mp4");
		device.tap("OK");
		assertArrayEquals(large, Files.readAllBytes(uploaded("large.mp4").toPath()));
		device.waitFor(3000);

		device.network("wifi");
		user.uploadFiles("Documents", "large.mp4");
		assertFalse(device.shows("This file is large. Upload it anyway?"));
		// large.mp4 already exists on the server, so the Wi-Fi upload arrives as large(1).mp4.
		assertTrue(uploaded("large(1).mp4").exists());
	}
}
