package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The plug-in licence as the stand-in answers it, not activated: the login goes on without the
 * key server; encrypted files, in the file list or handed to the app by another app, are refused,
 * and so is an upload into an encrypted folder.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptionOffTest {
	private static final String REFUSED = "Encryption is not available, so this file cannot be opened.";
	private final UserSession user = new UserSession("stub.server.encrypted", "personal");

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void theLoginGoesOnWithoutEncryptionAndEncryptedFilesAndUploadsAreRefused() throws Exception {
		byte[] sealed = "SBOX sealed elsewhere".getBytes(StandardCharsets.UTF_8);
		user.put("report.txt.spt", sealed);
		user.loggedIn();
		assertTrue(ShadowLog.getLogsForTag("[SafeSyncEnt] LoginActivity").stream()
				.anyMatch(log -> log.msg.equals("canLoginSbox(false)")));
		assertFalse(CoreFacade.getInstance().getAccountProvider().isConnected());

		user.device.tap("report.txt");
		assertTrue(String.valueOf(user.device.screen()), user.device.shows(REFUSED));
		user.device.tap("Close");

		File onPhone = user.device.put("Download/report.txt.spt", sealed);
		user.device.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(onPhone)));
		assertTrue(user.device.top() instanceof StrongBoxActivity);
		assertTrue(user.device.shows(REFUSED));
		user.device.tap("Close");
		assertTrue(user.device.top() instanceof MainActivity);
		assertTrue(user.device.takeOutside().isEmpty());

		user.device.put("Documents/note.txt", "a note".getBytes(StandardCharsets.UTF_8));
		user.uploadFiles("Documents", "note.txt");
		assertTrue(user.device.shows("The file could not be encrypted."));
		assertFalse(new File(user.root, "personal/note.txt.spt").exists());
	}
}
