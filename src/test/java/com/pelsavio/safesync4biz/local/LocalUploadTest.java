package com.pelsavio.safesync4biz.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync4biz.UserSession;
import com.pelsavio.safesync4biz.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.device.Device;

/** Upload files, videos: picked in LocalActivity from the device's storage or its media store. */
@RunWith(RobolectricTestRunner.class)
public class LocalUploadTest {
	private final UserSession user = UserSession.shared();
	private final Device device = user.device;

	private byte[] onServer(String path) throws Exception {
		return Files.readAllBytes(new File(user.root, "personal/" + path).toPath());
	}

	@Test
	public void aFileBrowsedOnTheDeviceIsCheckedAndUploadedWithTheSameBytes() throws Exception {
		byte[] report = "quarterly report".getBytes(StandardCharsets.UTF_8);
		device.put("Documents/report.txt", report);
		user.loggedIn();
		user.uploadFiles("Documents", "report.txt");

		assertTrue(device.top() instanceof MainActivity);
		assertTrue(device.toasts().contains("Added to the transfer list."));
		assertArrayEquals(report, onServer("report.txt"));
	}

	@Test
	public void aFileWithAnInvalidNameIsRefusedWithItsDialog() throws Exception {
		device.put("Notes/bad:name.txt", new byte[] { 1 });
		user.loggedIn();
		device.tap("floating_action_menu");
		device.tap("Upload files");
		device.tap("Notes");
		device.tap("bad:name.txt");

		assertTrue(device.shows("The name contains characters that are not allowed."));
		device.tap("Close");
		assertFalse(device.find("btn_positive").isEnabled());
	}

	@Test
	public void videosComeFromTheMediaStoreAndAreUploaded() throws Exception {
		byte[] clip = "a short clip".getBytes(StandardCharsets.UTF_8);
		device.put("Movies/clip.mp4", clip);
		device.put("Music/song.mp3", new byte[] { 2 });
		user.loggedIn();
		device.tap("floating_action_menu");
		device.tap("Upload videos");
		assertTrue(device.shows("clip.mp4"));
		assertFalse(device.shows("song.mp3"));
		device.tap("clip.mp4");
		device.tap("OK");

		assertArrayEquals(clip, onServer("clip.mp4"));
	}
}
