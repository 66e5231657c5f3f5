package com.pelsavio.safesync4biz.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pelsavio.safesync4biz.ActivatedPlugin;
import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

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
		List<Intent> viewer = user.device.takeOutside();
		assertEquals(1, viewer.size());
		assertEquals("text/plain", viewer.get(0).getType());
		assertArrayEquals(PLAIN, Files.readAllBytes(new File(viewer.get(0).getData().getPath()).toPath()));
	}
}
