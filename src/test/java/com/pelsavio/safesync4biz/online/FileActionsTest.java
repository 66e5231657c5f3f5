/*
 * Exercises the item actions of the online list against the shared session: opening by type,
 * creating, renaming, deleting and sharing. Each test puts its own files on the server and logs
 * in. It then checks both the screen, through Device, and the server's personal folder under
 * user.root. itemMenu and listed scroll first so the row is on screen before it is tapped or
 * looked for.
 */
package com.pelsavio.safesync4biz.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.pelsavio.safesync4biz.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import stub.device.Device;

/** What a file or folder of the list does: open, new folder, rename, delete, share link. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {
	private final UserSession user = UserSession.shared();
	private final Device device = user.device;

	/**
	 * Returns the single intent handed outside, or fails with the whole list as the message so
	 * that extra intents are visible.
	 */
	private static Intent only(List<Intent> intents) {
		assertEquals(String.valueOf(intents), 1, intents.size());
		return intents.get(0);
	}

	/** Picks the item of the row's item menu. */
	private void itemMenu(String row, String item) {
		device.scrollTo(row);
		device.tapIn("item_menu", row);
		device.tap(item);
	}

	private boolean listed(String name) {
		device.scrollTo(name);
		return device.shows("item_name: " + name);
	}

	@Test
	public void aDocumentGoesToAViewerAppAudioByItsStreamAndALargeFileOnMobileDataAfterAsking() throws IOException {
		user.put("report.txt", "quarterly".getBytes());
		user.put("song.mp3", "ID3".getBytes());
		// 10 MB of zeros, large enough to trigger the mobile-data question below.
		user.put("big.bin", new byte[10 * 1024 * 1024]);
		user.loggedIn();

		device.scrollTo("report.txt");
		device.tap("report.txt");
		Intent view = only(device.takeOutside());
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		// The viewer gets a local file path whose content is the downloaded text.
		assertEquals("quarterly", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));
		assertFalse("the progress dialog closes", device.shows("Downloading"));

		device.scrollTo("song.mp3");
		device.tap("song.mp3");
		Intent stream = only(device.takeOutside());
		assertEquals("audio/*", stream.getType());
		// Audio is not downloaded first: the intent carries an https URL on the stub server.
		assertTrue(stream.getDataString(), stream.getDataString().startsWith("https://" + user.server.hostAndPort() + "/"));

		device.network("MOBILE");
		device.scrollTo("big.bin");
		device.tap("big.bin");
		// On mobile data a large file asks first. Cancel hands nothing outside, and a second tap
		// answered with OK downloads the file.
		assertTrue(device.shows("This file is large"));
		device.tap("Cancel");
		assertTrue(device.takeOutside().isEmpty());
		device.tap("big.bin");
		device.tap("OK");
		// Polls device.outside up to 60 times at 250 ms each, at most 15 seconds, because the 10
		// MB download is not done when the tap returns.
		for (int i = 0; i < 60 && device.outside.isEmpty(); i++) {
			device.waitFor(250);
		}
		// The whole file arrives: its length equals the 10,485,760 bytes put on the server.
		assertEquals(10 * 1024 * 1024, new File(only(device.takeOutside()).getData().getPath()).length());
	}

	@Test
	public void aNewFolderIsListedATakenNameAnEmptyOneAndABadOneAreRefused() {
		// Taken exists on the server as the folder holding a.txt.
		user.put("Taken/a.txt", "a".getBytes());
		user.loggedIn();

		create("Music");
		assertTrue(listed("Music"));
		assertTrue(new File(user.root, "personal/Music").isDirectory());

		create("Taken");
		// A name already used by a folder is refused with a single toast.
		assertEquals(Collections.singletonList("A folder with this name already exists."), device.toasts());

		// An empty name leaves no New folder dialog on screen. A name with a slash keeps the
		// dialog open with an error on the field until Cancel, and no folder "a" is made.
		create("");
		assertFalse(device.shows("New folder"));
		create("a/b");
		assertTrue(device.shows("[error: The name contains characters that are not allowed.]"));
		device.tap("Cancel");
		assertFalse(new File(user.root, "personal/a").exists());
	}

	/**
	 * Opens the new-folder dialog from the floating menu, types the name and taps Create.
	 */
	private void create(String name) {
		device.tap("floating_action_menu");
		device.tap("new_folder");
		device.type("name", name);
		device.tap("Create");
	}

	@Test
	public void aFileKeepsItsExtensionAFolderIsRenamedATakenNameIsRefusedAndBothAreDeleted() {
		user.put("Drafts/a.txt", "a".getBytes());
		user.put("notes.txt", "n".getBytes());
		user.put("old.txt", "o".getBytes());
		user.loggedIn();

		itemMenu("notes.txt", "Rename");
		// The rename field shows the name without its extension.
		assertTrue(device.shows("name: notes"));
		device.type("name", "old");
		device.tap("button1");
		// "old" becomes old.txt, which already exists, so the rename is refused and notes.txt
		// remains.
		assertEquals(Collections.singletonList("An item with this name already exists."), device.toasts());

		itemMenu("notes.txt", "Rename");
		device.type("name", "memo");
		device.tap("button1");
		// Typing "memo" yields memo.txt because the extension is kept.
		assertTrue(listed("memo.txt"));
		assertFalse(listed("notes.txt"));

		itemMenu("Drafts", "Rename");
		device.type("name", "Papers");
		device.tap("button1");
		assertTrue(listed("Papers"));

		itemMenu("old.txt", "Delete");
		// button1 is the dialog's positive button; the question names the file without its
		// extension.
		assertTrue(device.shows("Delete \"old\"?"));
		device.tap("button1");
		assertFalse(listed("old.txt"));
		itemMenu("Papers", "Delete");
		device.tap("button1");
		assertFalse(listed("Papers"));
		assertFalse(new File(user.root, "personal/old.txt").exists());
		assertFalse(new File(user.root, "personal/Papers").exists());
	}

	@Test
	public void theLinkIsMailedTheSharedItemShowsItsSettingsAndStopSharingRemovesIt() {
		user.put("link.txt", "l".getBytes());
		user.loggedIn();

		itemMenu("link.txt", "Share link");
		assertTrue(device.shows("file_name: link"));
		device.type("share_password", "pw123");
		device.tap("share_expires_cb");
		// A password and an expiry are set before the link is created. The link goes out as an
		// ACTION_SEND intent whose text holds a /share/ URL on the server.
		device.tap("button1");
		Intent mail = only(device.takeOutside());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("https://" + user.server.hostAndPort() + "/share/"));

		itemMenu("link.txt", "Share link");
		// When reopened, the dialog shows the stored share: a masked password, the expiry ticked
		// and its date picker visible.
		assertTrue(device.shows("share_password: ********"));
		assertTrue(((CheckBox) device.find("share_expires_cb")).isChecked());
		assertTrue(device.find("share_expires_dp").isShown());
		device.tap("Cancel");

		itemMenu("link.txt", "Stop sharing");
		device.tap("button1");
		assertEquals(Collections.singletonList("Sharing stopped."), device.toasts());
		// After sharing stops, the item menu no longer offers Stop sharing.
		device.tapIn("item_menu", "link.txt");
		assertFalse(device.shows("Stop sharing"));
	}
}
