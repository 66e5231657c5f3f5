package com.pelsavio.safesync4biz.offline;

import static org.junit.Assert.assertArrayEquals;

import com.pelsavio.safesync4biz.ActivatedPlugin;
import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** Behind the licence check: the offline copy of an encrypted file opens decrypted in a viewer. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedOfflineTest {
	private static final byte[] PLAIN = "Offline, still confidential.".getBytes(StandardCharsets.UTF_8);
	private final UserSession user = new UserSession("stub.server.encrypted", "personal");
	private final ActivatedPlugin plugin = new ActivatedPlugin();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void anOfflineEncryptedCopyOpensDecrypted() throws Exception {
		plugin.loggedIn(user);
		user.put("plan.txt.spt", plugin.encrypted(user, "plan.txt", PLAIN));
		user.device.pull();
		user.device.tapIn("item_menu", "plan.txt");
		user.device.tap("Save offline");
		user.device.swipe("viewpager", false);
		user.device.tap("plan.txt");
		assertArrayEquals(PLAIN, ActivatedPlugin.viewed(user));
	}
}
