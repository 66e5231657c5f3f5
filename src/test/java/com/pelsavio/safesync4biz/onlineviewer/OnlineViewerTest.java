/*
 * Opens the image viewer from the Pics folder and walks through it. The page counter counts only
 * the three PNGs, not notes.txt, and swipes move between them. Tapping the image hides and shows
 * the bars. Rename and delete from the viewer's menu change both the shown page and the server
 * folder. The test uses the shared session.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;

import stub.device.Device;

/** The image viewer from a sub-folder: its images page by page, the bars, and renaming and deleting in it. */
@RunWith(RobolectricTestRunner.class)
public class OnlineViewerTest {
	private final UserSession user = UserSession.shared();
	private final Device device = user.device;

	@Test
	public void swipesThroughTheFolderImagesTogglesTheBarsAndRenamesAndDeletesTheShownOne() {
		user.put("Pics/a.png", png(Color.RED));
		user.put("Pics/b.png", png(Color.GREEN));
		user.put("Pics/c.png", png(Color.BLUE));
		user.put("Pics/notes.txt", "x".getBytes());
		user.loggedIn();

		device.tap("Pics");
		device.tap("b.png");
		assertTrue(device.top() instanceof OnlineViewerActivity);
		// b.png is the second of three images; notes.txt is left out of the count.
		assertTrue(device.shows("2 / 3"));
		assertTrue(device.shows("viewer_name: b.png"));

		// Swiping with false moves to the next page, and with true to the previous one.
		device.swipe("viewer_pager", false);
		assertTrue(device.shows("3 / 3"));
		assertTrue(device.shows("viewer_name: c.png"));

		device.tap("viewer_thumbnail");
		// One tap hides the action bar and the name; a second tap shows them again.
		assertFalse(device.top().findViewById(R.id.app_actionbar).isShown());
		assertFalse(device.shows("viewer_name"));
		device.tap("viewer_thumbnail");
		assertTrue(device.top().findViewById(R.id.app_actionbar).isShown());

		device.menu("online_rename");
		device.type("name", "sea");
		device.tap("button1");
		// Renaming keeps the extension: "sea" becomes sea.png, replacing c.png.
		assertTrue(device.shows("viewer_name: sea.png"));
		assertTrue(new File(user.root, "personal/Pics/sea.png").exists());

		device.swipe("viewer_pager", true);
		device.menu("online_delete");
		device.tap("button1");
		// b.png was the middle page; after it is deleted two pages remain and the viewer shows
		// sea.png.
		assertTrue(device.shows("2 / 2"));
		assertTrue(device.shows("viewer_name: sea.png"));
		assertFalse(new File(user.root, "personal/Pics/b.png").exists());
		// a.png, sea.png and notes.txt remain.
		assertEquals(3, new File(user.root, "personal/Pics").list().length);

		// The renamed image keeps its id on the server, so it can be deleted too.
		device.menu("online_delete");
		device.tap("button1");
		assertTrue(device.shows("1 / 1"));
		assertFalse(new File(user.root, "personal/Pics/sea.png").exists());
	}

	/**
	 * Encodes a 40 by 30 PNG filled with one colour; PNG is lossless, so the quality value 100 has
	 * no effect.
	 */
	private static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
