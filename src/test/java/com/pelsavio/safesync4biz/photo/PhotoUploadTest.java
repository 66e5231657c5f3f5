/*
 * Fills the device with JPEGs in three folders, including the camera folder, then uploads from the
 * Upload photos screen. It checks the folder order and the selection counts. It also checks that
 * the two photos picked in Trip arrive in personal at half their 64 by 48 size. A fresh session is
 * built for each test and stopped after it.
 */
package com.pelsavio.safesync4biz.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync4biz.UserSession;
import com.pelsavio.safesync4biz.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Upload photos: PhotoActivity lists the device's folders with images, camera folder first; the
 * photos picked in one folder arrive in the current folder, at the default quality (half size).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	/**
	 * Encodes a black JPEG of the given size with ImageIO.
	 */
	static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	@Test
	public void photosPickedInAFolderAreUploadedAtHalfSize() throws Exception {
		user.device.put("Pictures/Albums/old.jpg", jpeg(64, 48));
		user.device.put("Pictures/Trip/beach.jpg", jpeg(64, 48));
		user.device.put("Pictures/Trip/hill.jpg", jpeg(64, 48));
		user.device.put("DCIM/Camera/IMG_0001.jpg", jpeg(64, 48));
		user.loggedIn();
		user.device.tap("floating_action_menu");
		user.device.tap("Upload photos");

		// Collects folder names in screen order from the lines prefixed "folder_name: ".
		List<String> folders = new ArrayList<>();
		for (String line : user.device.screen()) {
			if (line.startsWith("folder_name: ")) {
				folders.add(line.substring("folder_name: ".length()));
			}
		}
		// Camera comes first, ahead of Albums. Each folder is listed by its last path segment, and
		// Pictures and DCIM themselves are not listed.
		assertEquals(List.of("Camera", "Albums", "Trip"), folders);
		user.device.tap("Trip");
		assertTrue(user.device.shows("No photos selected"));
		user.device.menu("action_select_all");
		// Select all picks the two Trip photos and discard all clears them. After selecting again,
		// the positive button uploads them and returns to MainActivity.
		assertTrue(user.device.shows("2 photos selected"));
		user.device.menu("action_discard_all");
		assertTrue(user.device.shows("No photos selected"));
		user.device.menu("action_select_all");
		user.device.tap("btn_positive");

		assertTrue(user.device.top() instanceof MainActivity);
		for (String name : new String[] { "beach.jpg", "hill.jpg" }) {
			BufferedImage uploaded = ImageIO.read(new File(user.root, "personal/" + name));
			// Half size: 64 by 48 becomes 32 by 24.
			assertEquals(32, uploaded.getWidth());
			assertEquals(24, uploaded.getHeight());
		}
		// Only the two picked photos reach personal; old.jpg and IMG_0001.jpg do not.
		assertEquals(2, new File(user.root, "personal").list().length);
	}
}
