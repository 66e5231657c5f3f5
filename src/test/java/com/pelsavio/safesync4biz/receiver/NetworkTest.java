/*
 * Queues two uploads directly through TransferManager while the device has no network, then
 * restores Wi-Fi and checks that both files arrive in the server's personal folder. The targets
 * are built from HumyoConstant.serverHostUrl plus the personal API path. A fresh session is built
 * for each test and stopped after it.
 */
package com.pelsavio.safesync4biz.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.UserSession;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.info.HumyoConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Losing the phone's network holds the transfer queues (AppReceiver); getting it back lets them go on. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void uploadsQueuedWithoutANetworkWaitForItsReturn() throws Exception {
		user.loggedIn();
		user.device.network("none");
		ArrayList<TransferFile> uploads = new ArrayList<>();
		for (String name : new String[] { "first.txt", "second.txt" }) {
			File local = user.device.put("Documents/" + name, name.getBytes(StandardCharsets.UTF_8));
			// Each upload targets the personal folder URL, passing "My Files" and false; both are
			// then added in one addTransfers call.
			uploads.add(TransferFile.getInstance(local, HumyoConstant.serverHostUrl + "/api/v2/personal/", "My Files", false));
		}
		TransferManager.getInstance().addTransfers(TransferType.Upload, uploads);
		// Gives the queue two seconds with no network before the check.
		user.device.waitFor(2000);
		// the queue ends the transfer under way and holds the rest
		assertFalse(new File(user.root, "personal/second.txt").exists());

		user.device.network("wifi");
		user.device.waitFor(2000);
		// Two seconds after Wi-Fi returns, both files are on the server.
		assertTrue(new File(user.root, "personal/first.txt").exists());
		assertTrue(new File(user.root, "personal/second.txt").exists());
	}
}
