/*
 * Checks encryption in a session whose server is set up with "stub.server.encrypted" for the
 * personal folder. An upload lands only as name.spt, whose bytes do not contain the plaintext. A
 * .spt from the list opens as its plaintext, read back through ActivatedPlugin.viewed; a damaged
 * one shows the decrypt failure and hands nothing outside; a .spt saved offline also opens as
 * plaintext. plugin.encrypted builds the .spt bytes that user.put places on the server, and
 * device.pull runs after the puts and before the taps.
 */
package com.pelsavio.safesync4biz.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync4biz.ActivatedPlugin;
import com.pelsavio.safesync4biz.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Behind the licence check, in an encrypted folder: an upload is encrypted first (.spt on the
 * server); an encrypted file of the list opens decrypted in a viewer, or shows the failure when it
 * does not decrypt; its offline copy opens decrypted too.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedFilesTest {
	private static final byte[] PLAIN = "Salaries 2027, draft.".getBytes(StandardCharsets.UTF_8);
	private static final ActivatedPlugin plugin = new ActivatedPlugin();
	private final UserSession user = UserSession.shared("stub.server.encrypted", "personal");

	@Test
	public void anUploadIsEncryptedFirst() throws Exception {
		user.loggedIn();
		user.device.put("Documents/salaries.txt", PLAIN);
		user.uploadFiles("Documents", "salaries.txt");

		// The plain name must not exist on the server; only the .spt copy does.
		assertFalse(new File(user.root, "personal/salaries.txt").exists());
		File spt = new File(user.root, "personal/salaries.txt.spt");
		// ISO-8859-1 maps every byte to one char, so any ciphertext becomes a string that can be
		// searched for the plain word.
		assertFalse(new String(Files.readAllBytes(spt.toPath()), StandardCharsets.ISO_8859_1).contains("Salaries"));
		// Asks the account provider for a path for the .spt, passing true; the bytes at that path
		// must equal PLAIN, which shows the stored file decrypts back to the original.
		String plain = CoreFacade.getInstance().getAccountProvider().getRemoteUrl(spt.getPath(), true);
		assertArrayEquals(PLAIN, Files.readAllBytes(new File(plain).toPath()));
	}

	@Test
	public void anEncryptedFileOpensDecryptedOrShowsTheFailure() throws Exception {
		user.loggedIn();
		byte[] spt = plugin.encrypted(user, "merger.txt", PLAIN);
		user.put("merger.txt.spt", spt);
		// XORs one byte in the middle with 0x55 (for a 100-byte file, index 50) so that
		// broken.txt.spt fails to decrypt.
		spt[spt.length / 2] ^= 0x55;
		user.put("broken.txt.spt", spt);
		user.device.pull();

		// The list shows the name without .spt.
		user.device.tap("merger.txt");
		assertArrayEquals(PLAIN, ActivatedPlugin.viewed(user));

		user.device.tap("broken.txt");
		assertTrue(String.valueOf(user.device.screen()), user.device.shows("The file could not be decrypted."));
		// A failed decrypt opens no outside app.
		assertTrue(user.device.takeOutside().isEmpty());
	}

	@Test
	public void anOfflineEncryptedCopyOpensDecrypted() throws Exception {
		user.loggedIn();
		user.put("plan.txt.spt", plugin.encrypted(user, "plan.txt", PLAIN));
		user.device.pull();
		user.device.tapIn("item_menu", "plan.txt");
		user.device.tap("Save offline");
		user.device.swipe("viewpager", false);
		user.device.tap("plan.txt");
		assertArrayEquals(PLAIN, ActivatedPlugin.viewed(user));
	}
}
