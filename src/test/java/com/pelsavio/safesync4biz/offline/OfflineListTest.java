/*
 * Drives the offline tab through one session. With two files on the server and nothing saved
 * offline, the tab shows its empty message. After both files are saved offline from the online
 * tab, it lists them in one column, and after the menu switch in a grid. A fresh UserSession is
 * built for each test instance and stopped after each test.
 */
package com.pelsavio.safesync4biz.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The offline tab: its empty message, then the copies as a list and as a grid. */
@RunWith(RobolectricTestRunner.class)
public class OfflineListTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	/**
	 * Reads the span count of the recycler view's GridLayoutManager: a list has one column and a
	 * grid has more than one.
	 */
	private int columns() {
		return ((GridLayoutManager) ((RecyclerView) user.device.find("recycler_view")).getLayoutManager()).getSpanCount();
	}

	@Test
	public void emptyTabShowsItsMessageThenTheCopiesAsListAndGrid() {
		user.put("one.txt", "1".getBytes(StandardCharsets.UTF_8));
		user.put("two.txt", "22".getBytes(StandardCharsets.UTF_8));
		user.loggedIn();
		// Swiping with false moves to the offline tab, and with true back to the online list.
		user.device.swipe("viewpager", false);
		assertTrue(user.device.shows("empty_view: No offline files."));

		user.device.swipe("viewpager", true);
		for (String name : new String[] { "one.txt", "two.txt" }) {
			user.device.tapIn("item_menu", name);
			user.device.tap("Save offline");
		}
		user.device.swipe("viewpager", false);
		assertTrue(user.device.shows("one.txt") && user.device.shows("two.txt"));
		// "22" is two bytes, so this size text belongs to two.txt.
		assertTrue(user.device.shows("2 bytes, "));
		assertEquals(1, columns());

		user.device.menu("menu_switch");
		assertTrue(user.device.shows("one.txt") && user.device.shows("two.txt"));
		assertTrue(columns() > 1);
	}
}
