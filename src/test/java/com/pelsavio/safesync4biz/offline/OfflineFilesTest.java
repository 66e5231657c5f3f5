package com.pelsavio.safesync4biz.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelsavio.safesync4biz.UserSession;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.offlineviewer.OfflineViewerActivity;
import com.pelsavio.safesync4biz.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/** The offline copies in the offline tab: open one, update one, remove one, and what needs the storage. */
@RunWith(RobolectricTestRunner.class)
public class OfflineFilesTest {
	private final UserSession user = UserSession.shared();

	private static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static File copy(String name) {
		return new File(HumyoConstant.storageDirectory, name);
	}

	/** Saves the files offline from the main screen and goes to the offline tab. */
	private void offline(String... names) {
		for (String name : names) {
			user.device.scrollTo(name);
			user.device.tapIn("item_menu", name);
			user.device.tap("Save offline");
		}
		user.device.swipe("viewpager", false);
	}

	private void savedThenChangedOnTheServer(String name) {
		user.put(name, "old".getBytes(StandardCharsets.UTF_8));
		user.loggedIn();
		offline(name);
		user.put(name, "newer".getBytes(StandardCharsets.UTF_8));
	}

	private void open(String name) {
		user.device.scrollTo(name);
		user.device.tap(name);
	}

	@Test
	public void imageOpensInTheOfflineViewerAndOtherFilesInAViewerApp() throws IOException {
		user.put("img1.png", png(0xff0000));
		user.put("img2.png", png(0x00ff00));
		user.put("doc.txt", "doc".getBytes(StandardCharsets.UTF_8));
		user.loggedIn();
		offline("img1.png", "img2.png", "doc.txt");
		open("img1.png");
		assertTrue(user.device.top() instanceof OfflineViewerActivity);
		assertTrue(user.device.shows("1 / 2") && user.device.shows("viewer_name: img1.png"));
		user.device.swipe("viewer_pager", false);
		assertTrue(user.device.shows("2 / 2") && user.device.shows("viewer_name: img2.png"));

		user.device.back();
		open("doc.txt");
		List<Intent> outside = user.device.takeOutside();
		assertEquals(Intent.ACTION_VIEW, outside.get(0).getAction());
		assertEquals(copy("doc.txt").getPath(), outside.get(0).getData().getPath());
	}

	@Test
	public void copyChangedOnTheServerAsksToUpdateBeforeOpening() throws IOException {
		savedThenChangedOnTheServer("changed.txt");
		open("changed.txt");
		assertTrue(user.device.shows("Update offline file"));
		user.device.tap("Download");
		assertEquals("newer", Files.readString(copy("changed.txt").toPath()));
		assertTrue(user.device.takeOutside().isEmpty());
	}

	@Test
	public void outOfDateCopyIsUpdatedFromItsItemMenu() throws IOException {
		savedThenChangedOnTheServer("stale.txt");
		// Back at the app later: it checks the offline copies against the server.
		user.device.back();
		user.device.launch(null);
		assertTrue(user.device.top() instanceof MainActivity);
		user.device.swipe("viewpager", false);
		user.device.scrollTo("stale.txt");
		user.device.tapIn("item_menu", "stale.txt");
		user.device.tap("Update");
		assertEquals("newer", Files.readString(copy("stale.txt").toPath()));
	}

	@Test
	public void copyIsRemovedFromItsItemMenuOrFromTheViewerAfterConfirming() throws IOException {
		user.put("gone.txt", "gone".getBytes(StandardCharsets.UTF_8));
		user.put("gone.png", png(0x0000ff));
		user.loggedIn();
		offline("gone.txt", "gone.png");
		user.device.scrollTo("gone.txt");
		user.device.tapIn("item_menu", "gone.txt");
		user.device.tap("Remove");
		assertTrue(user.device.shows("Remove offline file"));
		user.device.tap("Remove");
		user.device.scrollTo("gone.txt");
		assertFalse(user.device.shows("gone.txt"));
		assertFalse(copy("gone.txt").exists());

		open("gone.png");
		user.device.menu("offline_item_remove");
		user.device.tap("Remove");
		assertFalse(user.device.shows("viewer_name: gone.png"));
		assertFalse(copy("gone.png").exists());
	}

	@Test
	public void withoutStorageTheCopiesAreNeitherListedNorOpened() {
		user.put("kept.txt", "kept".getBytes(StandardCharsets.UTF_8));
		user.loggedIn();
		offline("kept.txt");
		user.device.storage(false);
		open("kept.txt");
		assertTrue(user.device.toasts().contains("No storage is available."));
		assertTrue(user.device.takeOutside().isEmpty());
		user.device.swipe("viewpager", true);
		user.device.swipe("viewpager", false);
		assertTrue(user.device.shows("No offline files."));
		user.device.storage(true);
	}
}
