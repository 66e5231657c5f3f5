/*
 * Runs name searches on the shared session, with its device held in a field. Each search goes
 * through search(). A folder hit must open SubSearchActivity and a file hit must hand one VIEW
 * intent out. A query with no hits must show the empty message and no rows. A search from a
 * sub-folder must still land on SearchActivity.
 */
package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelsavio.safesync4biz.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.device.Device;

/** Search by name from the main screen and from a sub-folder; a folder hit, a file hit, no hit. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private final UserSession user = UserSession.shared();
	private final Device device = user.device;

	@Test
	public void hitsAreListedAFolderHitOpensAFileHitOpensAndNoHitShowsTheEmptyMessage() {
		user.put("report.txt", "r".getBytes());
		user.put("Docs/reports/summary.txt", "s".getBytes());
		user.put("Docs/report2.txt", "r2".getBytes());
		user.loggedIn();

		search("report");
		assertTrue(device.top() instanceof SearchActivity);
		// "report" matches the folder Docs/reports, report.txt at the top and Docs/report2.txt, so
		// the hits span several levels.
		assertTrue(device.shows("item_name: reports"));
		assertTrue(device.shows("item_name: report.txt"));
		assertTrue(device.shows("item_name: report2.txt"));

		device.tap("reports");
		assertTrue(device.top() instanceof SubSearchActivity);
		assertTrue(device.shows("item_name: summary.txt"));
		device.back();
		assertTrue(device.top() instanceof SearchActivity);

		device.tap("report.txt");
		List<Intent> opened = device.takeOutside();
		assertEquals(1, opened.size());
		assertEquals(Intent.ACTION_VIEW, opened.get(0).getAction());

		search("nothing");
		assertTrue(device.shows("No matching files."));
		// Without a suffix this matches any row line, so no row at all may be on screen.
		assertFalse(device.shows("item_name"));

		device.back();
		assertTrue(device.top() instanceof MainActivity);
		device.tap("Docs");
		assertTrue(device.top() instanceof SubActivity);
		// Started inside Docs, the search still finds summary.txt one level deeper, in
		// Docs/reports.
		search("summary");
		assertTrue(device.top() instanceof SearchActivity);
		assertTrue(device.shows("item_name: summary.txt"));
	}

	/**
	 * The name must be typed before enter submits the query.
	 */
	private void search(String name) {
		device.tap("menu_search");
		device.type("search_src_text", name);
		device.enter("search_src_text");
	}
}
