/*
 * Saves server files offline from the online list's item menu and reads the copies back from
 * HumyoConstant.storageDirectory. The tests cover a first save, shown in the offline tab, and a
 * second file of the same name from another folder, where the existing copy is replaced only after
 * OK. They also cover the refusals with no network and with no storage. All three tests use the
 * shared session and the same storage directory, and their file names differ.
 */
package com.pelsavio.safesync4biz.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync4biz.UserSession;
import com.pelsavio.safesync4biz.info.HumyoConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** "Save offline" from a file's item menu: the copy in the offline folder, the overwrite question, the refusals. */
@RunWith(RobolectricTestRunner.class)
public class SaveOfflineTest {
	private final UserSession user = UserSession.shared();

	/**
	 * Reads a copy from the offline folder as text; Files.readString decodes it as UTF-8.
	 */
	static String offlineCopy(String name) throws IOException {
		return Files.readString(new File(HumyoConstant.storageDirectory, name).toPath());
	}

	/**
	 * Scrolls the row into view, then picks Save offline from its item menu.
	 */
	private void saveOffline(String name) {
		user.device.scrollTo(name);
		user.device.tapIn("item_menu", name);
		user.device.tap("Save offline");
	}

	@Test
	public void savedFileIsDownloadedToTheOfflineFolderAndShownInTheOfflineTab() throws IOException {
		user.put("saved.txt", "saved".getBytes(StandardCharsets.UTF_8));
		user.loggedIn();
		saveOffline("saved.txt");
		// The save goes through the transfer list, and the copy is read right after the toast.
		assertTrue(user.device.toasts().contains("Added to the transfer list."));
		assertEquals("saved", offlineCopy("saved.txt"));
		user.device.swipe("viewpager", false);
		assertTrue(user.device.shows("saved.txt"));
	}

	@Test
	public void fileOfTheSameNameAlreadyOfflineIsReplacedOnlyWhenConfirmed() throws IOException {
		user.put("same.txt", "first".getBytes(StandardCharsets.UTF_8));
		user.put("other/same.txt", "second".getBytes(StandardCharsets.UTF_8));
		user.loggedIn();
		saveOffline("same.txt");
		// Opens the "other" folder so the second same.txt is saved from there.
		user.device.scrollTo("other");
		user.device.tap("other");
		saveOffline("same.txt");
		assertTrue(user.device.shows("File exists"));
		user.device.tap("Cancel");
		assertEquals("first", offlineCopy("same.txt"));
		saveOffline("same.txt");
		user.device.tap("OK");
		assertEquals("second", offlineCopy("same.txt"));
	}

	@Test
	public void withoutNetworkOrStorageNothingIsSaved() {
		user.put("refused.txt", "refused".getBytes(StandardCharsets.UTF_8));
		user.loggedIn();
		// With the network set to null, the save is refused by a toast.
		user.device.network(null);
		saveOffline("refused.txt");
		assertTrue(user.device.toasts().contains("This action is not available now."));
		user.device.network("WIFI");
		user.device.storage(false);
		saveOffline("refused.txt");
		assertTrue(user.device.toasts().contains("No storage is available."));
		user.device.storage(true);
		// Network and storage are both back on at this point; the file was never written to the
		// offline folder.
		assertFalse(new File(HumyoConstant.storageDirectory, "refused.txt").exists());
	}
}
