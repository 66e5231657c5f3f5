package com.pelsavio.safesync4biz.offline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.pelsavio.safesync4biz.UserSession;
import com.pelsavio.safesync4biz.info.HumyoConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A large file saved offline on mobile data: the question first, then its progress and the tab's badge until stopped. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {
	private final UserSession user = new UserSession("stub.server.download.rate", "500000");

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void largeFileOnMobileDataAsksFirstThenShowsProgressAndBadgeUntilStopped() {
		user.put("large.bin", new byte[10 * 1024 * 1024]);
		user.loggedIn();
		user.device.network("MOBILE");
		user.device.tapIn("item_menu", "large.bin");
		user.device.tap("Save offline");
		assertTrue(user.device.shows("This file is large. Download it anyway?"));
		user.device.tap("Cancel");
		assertFalse(user.device.shows("tab_notifyview"));
		user.device.tapIn("item_menu", "large.bin");
		user.device.tap("Save offline");
		user.device.tap("OK");
		user.device.swipe("viewpager", false);
		user.device.waitFor(1000);
		assertTrue(user.device.shows("tab_notifyview: 1"));
		assertTrue(((ProgressBar) user.device.find("item_progress")).getProgress() > 0);

		user.device.menu("menu_stop_download");
		assertTrue(user.device.shows("Stop all downloads?"));
		user.device.tap("OK");
		assertTrue(user.device.shows("No offline files."));
		assertFalse(user.device.shows("tab_notifyview"));
		assertFalse(new File(HumyoConstant.storageDirectory, "large.bin").exists());
	}
}
