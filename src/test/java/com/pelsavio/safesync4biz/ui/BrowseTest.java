/*
 * Checks folder listing, list and grid switching, sorting, refresh, paging, sub-folder navigation
 * and a folder vanishing on the server. The files are put into user.root before the screens are
 * opened. Every test shares one session, so files from earlier tests can still be listed. That is
 * why each check looks for its own names, mostly under a folder of its own. rows() reduces the
 * screen dump to row names, so the order assertions compare exactly what is shown.
 */
package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelsavio.safesync4biz.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Browsing on the main screen and in the sub-folder screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	/**
	 * The shared session has no tearDown here, so login and server files carry over between tests.
	 */
	private final UserSession user = UserSession.shared();

	/** The main screen's folder tab at the personal folder, freshly listed. */
	private void atMyFiles() {
		user.loggedIn();
		user.device.tap("tab_imageview#1");
		user.device.tap("My Files");
		// The pull forces a new listing, so files put just before are on screen.
		user.device.pull();
	}

	/** The row names on the screen, in their order. */
	private List<String> rows() {
		// Lines without the item_name prefix are skipped; with no rows the list is empty.
		List<String> names = new java.util.ArrayList<>();
		for (String line : user.device.screen()) {
			if (line.startsWith("item_name: ")) {
				names.add(line.substring("item_name: ".length()));
			}
		}
		return names;
	}

	@Test
	public void folderTabShowsThePersonalFolderAndTheTeamFolders() {
		user.put("tab-file.txt", new byte[] {1});
		// A folder under teamspaces is what the Team Folders tab is expected to list.
		new File(user.root, "teamspaces/Sales").mkdirs();
		atMyFiles();
		assertTrue(rows().contains("tab-file.txt"));
		user.device.tap("Team Folders");
		assertTrue(String.valueOf(user.device.screen()), rows().contains("Sales"));
	}

	@Test
	public void listAndGridSwitch() {
		user.loggedIn();
		RecyclerView list = (RecyclerView) user.device.find("recycler_view");
		// The list-mode span is recorded first: grid mode must have more columns, and switching
		// back must restore this exact count.
		int listSpan = ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
		user.device.menu("menu_switch");
		list = (RecyclerView) user.device.find("recycler_view");
		assertTrue(((GridLayoutManager) list.getLayoutManager()).getSpanCount() > listSpan);
		user.device.menu("menu_switch");
		list = (RecyclerView) user.device.find("recycler_view");
		assertEquals(listSpan, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
	}

	@Test
	public void sortByNameAndByTime() {
		// a-old has the earlier timestamp. Name order puts it first, while the first menu_sort
		// puts the newer b-new first, and a second menu_sort restores name order.
		user.put("sorted/a-old.txt", new byte[] {1}).setLastModified(1_000_000_000_000L);
		user.put("sorted/b-new.txt", new byte[] {1}).setLastModified(1_700_000_000_000L);
		atMyFiles();
		user.device.tap("sorted");
		assertEquals(List.of("a-old.txt", "b-new.txt"), rows());
		user.device.menu("menu_sort");
		assertEquals(List.of("b-new.txt", "a-old.txt"), rows());
		user.device.menu("menu_sort");
		assertEquals(List.of("a-old.txt", "b-new.txt"), rows());
	}

	@Test
	public void pullToRefreshShowsWhatChangedOnTheServer() {
		atMyFiles();
		assertFalse(rows().contains("arrived-later.txt"));
		user.put("arrived-later.txt", new byte[] {1});
		user.device.pull();
		assertTrue(rows().contains("arrived-later.txt"));
	}

	@Test
	public void aFolderOfMoreThanAHundredLoadsItsNextPageAtTheEnd() {
		for (int i = 1; i <= 150; i++) {
			// %03d zero-pads, e.g. 7 gives f007.txt, so name order matches number order and
			// f150.txt ends the listing.
			user.put(String.format("many/f%03d.txt", i), new byte[] {1});
		}
		atMyFiles();
		user.device.tap("many");
		user.device.scrollToEnd();
		// The first scroll reaches the end of the first hundred rows and should load the next
		// page; the second reaches its end.
		user.device.scrollToEnd();
		assertTrue(String.valueOf(rows()), rows().contains("f150.txt"));
	}

	@Test
	public void subFolderOpensAndThePathSpinnerGoesBackUpAndBackReturns() {
		user.put("outer/inner/deep.txt", new byte[] {1});
		user.put("outer/top.txt", new byte[] {1});
		atMyFiles();
		user.device.tap("outer");
		assertTrue(user.device.top() instanceof SubActivity);
		assertEquals(List.of("inner", "top.txt"), rows());
		user.device.tap("inner");
		assertEquals(List.of("deep.txt"), rows());
		// Index 1 of the path spinner leads back to outer here, so outer's two rows are listed
		// again.
		user.device.select("spinner_item_name", 1);
		assertEquals(List.of("inner", "top.txt"), rows());
		user.device.back();
		assertTrue(user.device.top() instanceof MainActivity);
	}

	@Test
	public void aFolderDeletedOnTheServerMeanwhileShowsFolderNotExist() {
		File gone = user.put("vanishing/x.txt", new byte[] {1});
		atMyFiles();
		user.device.tap("vanishing");
		// The file goes first because File.delete does not remove a folder that still has entries.
		gone.delete();
		gone.getParentFile().delete();
		user.device.pull();
		assertTrue(String.valueOf(user.device.screen()), user.device.shows("This folder no longer exists on the server."));
	}
}
