/*
 * Puts two files in the device's Download folder and shares one before any login. That must open
 * the login screen with a sign-in prompt. After logging in, both are shared together. The test
 * then compares their bytes with what arrived under personal/Share in user.root.
 */
package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Files shared into the app (SEND, SEND_MULTIPLE) go to the "Share" folder; before login, sign in first. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void beforeLoginTheUserSignsInFirstThenSharedFilesAreUploadedToShare() throws Exception {
		byte[] a = "first shared".getBytes(StandardCharsets.UTF_8);
		byte[] b = "second shared".getBytes(StandardCharsets.UTF_8);
		user.device.put("Download/a.txt", a);
		user.device.put("Download/b.txt", b);
		user.device.share("Download/a.txt");
		// A fresh install may show the EULA first; accepting it leads on to the login.
		if (user.device.top() instanceof EulaActivity) {
			user.device.tap("accept");
		}
		assertTrue(user.device.top() instanceof LoginActivity);
		assertTrue(user.device.shows("Sign in to SafeSync first."));
		user.device.tap("OK");

		user.loggedIn();
		user.device.share("Download/a.txt", "Download/b.txt");
		assertTrue(user.device.shows("The files were uploaded to the \"Share\" folder."));
		// The progress text must be gone, so the upload has ended before the bytes are compared.
		assertFalse(user.device.shows("Uploading…"));
		assertArrayEquals(a, Files.readAllBytes(new File(user.root, "personal/Share/a.txt").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(user.root, "personal/Share/b.txt").toPath()));
	}
}
