/*
 * Follows the floating menu's camera entries. The app asks for the camera permission, hands an
 * ACTION_IMAGE_CAPTURE or ACTION_VIDEO_CAPTURE intent to an outside app, and uploads what the
 * camera call returns into the server's personal folder. Both tests use UserSession.shared() and
 * there is no @After, so the session is not stopped here.
 */
package com.pelsavio.safesync4biz.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.MediaStore;

import com.pelsavio.safesync4biz.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/** Camera: "take photo" / "take video" hand the capture to the camera app and upload what it returns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraUploadTest {
	private final UserSession user = UserSession.shared();

	/**
	 * Fails unless exactly one file in the server's personal folder ends with the suffix, then
	 * returns it; the filter looks at names only.
	 */
	private File uploaded(String suffix) {
		File[] files = new File(user.root, "personal").listFiles((dir, name) -> name.endsWith(suffix));
		assertEquals(1, files.length);
		return files[0];
	}

	@Test
	public void aPhotoTakenWithTheCameraIsUploaded() throws Exception {
		user.loggedIn();
		user.device.tap("floating_action_menu");
		user.device.tap("Take a photo");
		// The permission request is on screen before anything is handed outside.
		assertTrue(user.device.shows("android.permission.CAMERA"));
		user.device.permissions(true);

		List<Intent> handed = user.device.takeOutside();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, handed.get(0).getAction());
		assertTrue(handed.get(0).hasExtra(MediaStore.EXTRA_OUTPUT));
		ByteArrayOutputStream shot = new ByteArrayOutputStream();
		// Encodes an 80 by 60 JPEG as the camera's result.
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		user.device.camera(shot.toByteArray());

		// The 80-pixel-wide capture arrives 40 wide, so photos are scaled to half width before
		// upload.
		assertEquals(40, ImageIO.read(uploaded(".jpg")).getWidth());
	}

	@Test
	public void aVideoIsRecordedOnlyWithTheCameraPermissionAndIsUploaded() throws Exception {
		user.loggedIn();
		user.device.tap("floating_action_menu");
		user.device.tap("Record a video");
		// With the permission denied no intent leaves the app; the second attempt grants it.
		user.device.permissions(false);
		assertTrue(user.device.takeOutside().isEmpty());

		user.device.tap("floating_action_menu");
		user.device.tap("Record a video");
		user.device.permissions(true);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, user.device.takeOutside().get(0).getAction());
		byte[] video = "recorded video".getBytes(StandardCharsets.UTF_8);
		user.device.camera(video);

		// The video bytes reach the server unchanged as an .mp4, unlike the photo, which is
		// rescaled.
		assertArrayEquals(video, Files.readAllBytes(uploaded(".mp4").toPath()));
	}
}
