/*
 * Holds one ActivatedPlugin and logs in on the shared session. The first test checks that the
 * key-server client from CoreFacade is connected and ready. plugin.encrypted builds an .spt file
 * for the user, which is put in Download and opened by a VIEW intent. ActivatedPlugin.viewed
 * returns what reached the viewer. A copy with one changed byte must show the decryption failure,
 * and Close must return to the main screen without handing anything out.
 */
package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.SboxClient;
import com.pelsavio.safesync4biz.ActivatedPlugin;
import com.pelsavio.safesync4biz.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Behind the licence check: the key-server login after the app login, and an encrypted file that
 * another app hands to this one (StrongBoxActivity), decrypted for a viewer or refused when it does
 * not decrypt.
 */
@RunWith(RobolectricTestRunner.class)
public class StrongBoxTest {
	private static final byte[] PLAIN = "Board minutes, strictly confidential.\n".getBytes(StandardCharsets.UTF_8);
	/**
	 * Static, so it is created once when the class is initialised, before any test logs in.
	 */
	private static final ActivatedPlugin plugin = new ActivatedPlugin();
	private final UserSession user = UserSession.shared();

	@Test
	public void theKeyServerLoginFollowsTheAppLogin() {
		user.loggedIn();
		SboxClient sbox = CoreFacade.getInstance().getAccountProvider();
		assertTrue(sbox.isConnected());
		assertTrue(sbox.isReady());
	}

	@Test
	public void anEncryptedFileOpensDecryptedInAViewer() throws Exception {
		user.loggedIn();
		File onPhone = user.device.put("Download/minutes.txt.spt", plugin.encrypted(user, "minutes.txt", PLAIN));
		user.device.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(onPhone)));
		assertTrue(user.device.top() instanceof StrongBoxActivity);
		// The viewer must get exactly the original bytes back.
		assertArrayEquals(PLAIN, ActivatedPlugin.viewed(user));
	}

	@Test
	public void aFileThatDoesNotDecryptShowsTheFailure() throws Exception {
		user.loggedIn();
		byte[] spt = plugin.encrypted(user, "broken.txt", PLAIN);
		// XOR with 0x55 changes the middle byte, e.g. index 100 of a 200-byte file, so the file no
		// longer decrypts.
		spt[spt.length / 2] ^= 0x55;
		File onPhone = user.device.put("Download/broken.txt.spt", spt);
		user.device.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(onPhone)));
		assertTrue(user.device.shows("The file could not be decrypted."));
		user.device.tap("Close");
		assertTrue(user.device.top() instanceof MainActivity);
		// Nothing may reach another app after a failed decryption.
		assertTrue(user.device.takeOutside().isEmpty());
	}
}
