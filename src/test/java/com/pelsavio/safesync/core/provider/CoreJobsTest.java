/*
 * Drives the core and its SyncProvider under Robolectric, against a server whose files live under
 * t.root. Each test builds a CoreTestSupport, writes files with put and logs in. It then calls a
 * provider method with t.handler and an anonymous dispatcher whose callback stores the command
 * code and payload in a Result, and t.await waits for it. The test checks that code and then the
 * files on disk or the nodes listed again. tearDown stops the fixture after each test.
 */
package com.pelsavio.safesync.core.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.pelsavio.safesync.core.dispatch.AbortDispatcher;
import com.pelsavio.safesync.core.dispatch.BookmarkDispatcher;
import com.pelsavio.safesync.core.dispatch.ContactDispatcher;
import com.pelsavio.safesync.core.dispatch.DeviceInfoDispatcher;
import com.pelsavio.safesync.core.dispatch.DispatchDispatcher;
import com.pelsavio.safesync.core.dispatch.HeartbeatDispatcher;
import com.pelsavio.safesync.core.dispatch.IdleDispatcher;
import com.pelsavio.safesync.core.dispatch.MessageDispatcher;
import com.pelsavio.safesync.core.dispatch.NoteDispatcher;
import com.pelsavio.safesync.core.dispatch.PhotoDispatcher;
import com.pelsavio.safesync.core.dispatch.PingDispatcher;
import com.pelsavio.safesync.core.dispatch.QueryDispatcher;
import com.pelsavio.safesync.core.dispatch.SyncInfoDispatcher;
import com.pelsavio.safesync.core.dispatch.TransferDispatcher;
import com.pelsavio.safesync.core.dispatch.WarningDispatcher;
import com.pelsavio.safesync.core.provider.CoreTestSupport.Result;
import com.pelsavio.safesync.core.response.AccountStorage;
import com.pelsavio.safesync.core.response.FileHolder;
import com.pelsavio.safesync.core.response.FolderEntry;
import com.pelsavio.safesync.core.response.IntHolder;
import com.pelsavio.safesync.core.response.ItemInfo;
import com.pelsavio.safesync.core.response.ProviderEntry;
import com.pelsavio.safesync.core.response.ServerSettings;
import com.pelsavio.safesync.core.response.StringRef;
import com.pelsavio.safesync.core.response.StringTag;
import com.pelsavio.safesync.core.response.ToggleSettings;
import com.pelsavio.safesync.core.response.UploadPolicy;
import com.pelsavio.safesync.core.response.UserEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/** The core's jobs, through CoreFacade and its providers as the app calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
	private CoreTestSupport t;

	@After
	public void tearDown() {
		// JUnit makes a new instance per test, so t is null here only when the test failed before
		// assigning it; otherwise the fixture is stopped even after a failed assertion.
		if (t != null) {
			t.stop();
		}
	}

	@Test
	public void serverInfoKeepsHostAndPortAndPicksTheApi() throws Exception {
		t = new CoreTestSupport();
		Result r = t.serverInfo();
		// The code and the ServerSettings come from one callback; the host must be kept as given,
		// and version 2 must select the v2 API path, compared with the v1 test at the end.
		assertEquals(10021, r.cmd);
		ServerSettings settings = (ServerSettings) r.value;
		assertEquals(t.host, settings.serverHostUrl);
		assertEquals(2f, settings.serverVersion, 0f);
		assertEquals("/api/v2/nobinroot", t.core.getApiVersion());
	}

	@Test
	public void loginAndWrongPasswordRefused() throws Exception {
		t = new CoreTestSupport();
		// A refused login on the same fixture does not block the correct password that follows,
		// and the two give different codes.
		assertEquals(10002, t.login("wrong").cmd);
		assertEquals(10001, t.login(CoreTestSupport.PASSWORD).cmd);
	}

	@Test
	public void userInfo() throws Exception {
		t = new CoreTestSupport();
		// One 1000-byte file, so a usage of exactly 1000 shows that usage counts the stored bytes;
		// the quota is only checked to be positive.
		t.put("a.txt", new byte[1000]);
		Result r = new Result();
		t.loggedIn().getUserInfo(t.handler, new QueryDispatcher() {
			@Override
			public void onQuery(String provider, int cmd, AccountStorage result) {
				r.set(cmd, result);
			}
		});
		assertEquals(10011, t.await(r).cmd);
		AccountStorage storage = (AccountStorage) r.value;
		assertEquals(CoreTestSupport.ACCOUNT, storage.email);
		assertEquals(1000, storage.spaceUsage);
		assertTrue(storage.spaceQuota > 0);
	}

	@Test
	public void listingComesInPagesOfAHundredInNameOrder() throws Exception {
		t = new CoreTestSupport();
		// %03d zero-pads, so name order is number order, f000 to f149.
		for (int i = 0; i < 150; i++) {
			t.put(String.format("big/f%03d.txt", i), new byte[] {1});
		}
		t.loggedIn();
		String uri = CoreTestSupport.node(t.personal(), "big").getUri();
		HumyoPage first = t.page(uri);
		// 150 entries at 100 a page give 2 pages, the first holding f000 to f099 and the second
		// the remaining 50, starting at f100.
		assertEquals(2, first.getTotalPages());
		assertEquals(100, first.getNodes().size());
		assertEquals("f000.txt", ((HumyoNode) first.getNodes().get(0)).getFullName());
		Result second = t.list(uri, 2);
		assertEquals(10051, second.cmd);
		HumyoPage page2 = (HumyoPage) second.value;
		assertEquals(50, page2.getNodes().size());
		assertEquals("f100.txt", ((HumyoNode) page2.getNodes().get(0)).getFullName());
		// Fetching page 2 must leave it in the provider's cache.
		assertTrue(t.core.getSyncProvider().isPageCached(uri, 2));
	}

	@Test
	public void listingOfAFolderDeletedMeanwhileIsNotFound() throws Exception {
		t = new CoreTestSupport();
		t.put("gone/a.txt", new byte[] {1});
		t.loggedIn();
		String uri = CoreTestSupport.node(t.personal(), "gone").getUri();
		// Deleted after the node's URI was read, file first because File.delete fails on a
		// non-empty directory, so the listing asks for a folder the server no longer has.
		new File(t.root, "personal/gone/a.txt").delete();
		new File(t.root, "personal/gone").delete();
		assertEquals(11109, t.list(uri, 1).cmd);
	}

	@Test
	public void searchByName() throws Exception {
		t = new CoreTestSupport();
		t.put("docs/report.pdf", new byte[] {1});
		t.put("notes.txt", new byte[] {1});
		SyncProvider sync = t.loggedIn();
		HumyoPage personal = t.personal();
		Result r = new Result();
		// The term matches report.pdf inside docs but not notes.txt, so the single hit shows that
		// the search reaches subfolders and filters by name.
		sync.searchName(personal.getID(), "report", t.handler, new ContactDispatcher() {
			@Override
			public void onContact(String provider, int cmd, FolderEntry entry) {
				r.set(cmd, entry);
			}
		});
		assertEquals(10161, t.await(r).cmd);
		ArrayList nodes = ((FolderEntry) r.value).folder.getNodes();
		assertEquals(1, nodes.size());
		assertEquals("report.pdf", ((HumyoNode) nodes.get(0)).getFullName());
	}

	/**
	 * Creates a folder under page and returns the code once the callback has fired; the ping
	 * callback carries no payload.
	 */
	private Result createFolder(HumyoPage page, String name) throws InterruptedException {
		Result r = new Result();
		t.core.getSyncProvider().createFolder(page, name, t.handler, new PingDispatcher() {
			@Override
			public void onPing(String provider, int cmd) {
				r.set(cmd, null);
			}
		});
		return t.await(r);
	}

	@Test
	public void createFolderAndNameTakenRefused() throws Exception {
		t = new CoreTestSupport();
		t.loggedIn();
		HumyoPage personal = t.personal();
		assertEquals(10081, createFolder(personal, "Projects").cmd);
		assertTrue(new File(t.root, "personal/Projects").isDirectory());
		// The same name a second time must give a different code, after the first call made a real
		// directory.
		assertEquals(11100, createFolder(personal, "Projects").cmd);
	}

	@Test
	public void renameAFile() throws Exception {
		t = new CoreTestSupport();
		t.put("old.txt", new byte[] {1});
		SyncProvider sync = t.loggedIn();
		Result r = new Result();
		// The app sends the name without its extension; the file keeps its own.
		sync.renameNode(CoreTestSupport.node(t.personal(), "old.txt"), "new", t.handler, new AbortDispatcher() {
			@Override
			public void onAbort(String provider, int cmd) {
				r.set(cmd, null);
			}
		});
		assertEquals(10085, t.await(r).cmd);
		// The rename must act on the server's file, not only on the listing.
		assertTrue(new File(t.root, "personal/new.txt").isFile());
		assertFalse(new File(t.root, "personal/old.txt").exists());
	}

	@Test
	public void deleteAFolder() throws Exception {
		t = new CoreTestSupport();
		t.put("trash/a.txt", new byte[] {1});
		SyncProvider sync = t.loggedIn();
		Result r = new Result();
		// The folder still holds a.txt, so the delete must remove a non-empty folder whole.
		sync.deleteNode(CoreTestSupport.node(t.personal(), "trash"), t.handler, new HeartbeatDispatcher() {
			@Override
			public void onHeartbeat(String provider, int cmd) {
				r.set(cmd, null);
			}
		});
		assertEquals(10083, t.await(r).cmd);
		assertFalse(new File(t.root, "personal/trash").exists());
	}

	private Result download(HumyoNode node) throws InterruptedException {
		Result r = new Result();
		// onDone and onFile leave the Result unset, so await returns only on the other four
		// callbacks; the finished download's ItemInfo arrives through onError.
		t.core.getSyncProvider().downloadFile(node, true, t.handler, new DispatchDispatcher() {
			@Override
			public void onDone(String provider, int cmd) {
			}

			@Override
			public void onError(String provider, int cmd, ItemInfo info) {
				r.set(cmd, info);
			}

			@Override
			public void onFile(String provider, int cmd, IntHolder holder) {
			}

			@Override
			public void onCancel(String provider, int cmd) {
				r.set(cmd, null);
			}

			@Override
			public void onRetry(String provider, int cmd) {
				r.set(cmd, null);
			}

			@Override
			public void onUnknown(String provider, int cmd) {
				r.set(cmd, null);
			}
		});
		return t.await(r);
	}

	@Test
	public void uploadThenDownloadGivesTheSameBytes() throws Exception {
		t = new CoreTestSupport();
		SyncProvider sync = t.loggedIn();
		// 300000 varied bytes, so a lost, repeated or reordered chunk changes the content; the
		// cast keeps the low eight bits, e.g. i = 9 gives 279 and stores 23.
		byte[] content = new byte[300000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 31);
		}
		File local = File.createTempFile("upload", ".bin");
		local.deleteOnExit();
		Files.write(local.toPath(), content);
		HumyoPage personal = t.personal();
		Result up = new Result();
		// The remote name has a space and differs from the temp file's name, so both must survive
		// the trip; the progress callbacks are ignored and the other three set the Result.
		sync.uploadFile(local.getPath(), personal.getUri(), "data file.bin", false, t.handler, new WarningDispatcher() {
			@Override
			public void onTick(String provider, int cmd) {
			}

			@Override
			public void onFileEvent(String provider, int cmd, IntHolder holder) {
			}

			@Override
			public void onWarn(String provider, int cmd) {
				up.set(cmd, null);
			}

			@Override
			public void onFail(String provider, int cmd) {
				up.set(cmd, null);
			}

			@Override
			public void onOther(String provider, int cmd) {
				up.set(cmd, null);
			}
		});
		assertEquals(10063, t.await(up).cmd);
		assertArrayEquals(content, Files.readAllBytes(new File(t.root, "personal/data file.bin").toPath()));

		Result down = download(CoreTestSupport.node(t.personal(), "data file.bin"));
		assertEquals(10073, down.cmd);
		ItemInfo info = (ItemInfo) down.value;
		// The ItemInfo's name is the path of the downloaded local copy, which is read back and
		// compared with the upload.
		assertArrayEquals(content, Files.readAllBytes(new File(info.info.getName()).toPath()));
	}

	@Test
	public void downloadOfAFileGoneFromTheServerFails() throws Exception {
		t = new CoreTestSupport();
		File file = t.put("vanish.txt", new byte[] {1, 2});
		t.loggedIn();
		HumyoNode node = CoreTestSupport.node(t.personal(), "vanish.txt");
		// put returns the server-side file; removing it after the node was listed makes the
		// download find it gone.
		file.delete();
		assertEquals(11108, download(node).cmd);
	}

	@Test
	public void thumbnailOfAnImage() throws Exception {
		t = new CoreTestSupport();
		// A 400 by 300 PNG, larger than the 94 px bound that the thumbnail must fit in both ways.
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		t.put("photo.png", png.toByteArray());
		SyncProvider sync = t.loggedIn();
		Result r = new Result();
		sync.getThumbnailFile(CoreTestSupport.node(t.personal(), "photo.png"), false, true, t.handler,
				new BookmarkDispatcher() {
					@Override
					public void onBookmark(String provider, int cmd, FileHolder holder) {
						r.set(cmd, holder);
					}
				});
		assertEquals(12021, t.await(r).cmd);
		BufferedImage thumb = ImageIO.read(((FileHolder) r.value).file);
		assertTrue(thumb.getWidth() <= 94 && thumb.getHeight() <= 94);
	}

	@Test
	public void shareLinkCreateInfoAndRemove() throws Exception {
		t = new CoreTestSupport();
		t.put("share.txt", new byte[] {1});
		SyncProvider sync = t.loggedIn();
		Result created = new Result();
		// A password and an expiry date are set, and the returned link must look like a URL.
		sync.shareLink(CoreTestSupport.node(t.personal(), "share.txt"), "pw123", "2099-12-31", true, t.handler,
				new PhotoDispatcher() {
					@Override
					public void onPhoto(String provider, int cmd, StringTag tag) {
						r(created, cmd, tag == null ? null : tag.tag);
					}
				});
		assertEquals(10101, t.await(created).cmd);
		assertTrue(((String) created.value).startsWith("http"));

		// Listed again so the node carries the server's current shared flag rather than the one
		// fetched before sharing.
		HumyoNode shared = CoreTestSupport.node(t.personal(), "share.txt");
		assertTrue(shared.isShared());
		Result info = new Result();
		sync.getShareLinkInfo(shared, t.handler, new MessageDispatcher() {
			@Override
			public void onMessage(String provider, int cmd, UserEntry entry) {
				r(info, cmd, entry == null ? null : entry.user);
			}
		});
		assertEquals(10091, t.await(info).cmd);
		// The info node must report the password given when the link was made.
		assertTrue(((HumyoNode) info.value).isPasswordProtected());

		Result removed = new Result();
		sync.unShareLink(shared, t.handler, new IdleDispatcher() {
			@Override
			public void onIdle(String provider, int cmd) {
				r(removed, cmd, null);
			}
		});
		assertEquals(10111, t.await(removed).cmd);
		// A fresh listing must show the link gone.
		assertFalse(CoreTestSupport.node(t.personal(), "share.txt").isShared());
	}

	private static void r(Result r, int cmd, Object value) {
		r.set(cmd, value);
	}

	@Test
	public void streamUrlOfAVideoServesIt() throws Exception {
		t = new CoreTestSupport();
		t.put("clip.mp4", new byte[] {5, 6, 7});
		SyncProvider sync = t.loggedIn();
		Result r = new Result();
		sync.composeStreamUrl(CoreTestSupport.node(t.personal(), "clip.mp4"), t.handler, new NoteDispatcher() {
			@Override
			public void onNote(String provider, int cmd, StringRef ref) {
				r.set(cmd, ref == null ? null : ref.ref);
			}
		});
		assertEquals(10121, t.await(r).cmd);
		// The stream URL must carry an _auth= part.
		assertTrue(((String) r.value).contains("_auth="));
	}

	@Test
	public void policyAndMobileSettings() throws Exception {
		// Extra arguments are server property name and value pairs; the policy must echo the
		// blocked type and the forced password, while sharelinks are allowed without setting
		// anything.
		t = new CoreTestSupport("stub.server.policy.blockFileType", "exe",
				"stub.server.sharelink.forcePassword", "true");
		SyncProvider sync = t.loggedIn();
		Result policy = new Result();
		sync.getPolicy(t.handler, new DeviceInfoDispatcher() {
			@Override
			public void onDeviceInfo(String provider, int cmd, UploadPolicy p) {
				policy.set(cmd, p);
			}
		}, true);
		assertEquals(10041, t.await(policy).cmd);
		UploadPolicy p = (UploadPolicy) policy.value;
		assertEquals("exe", p.blockedFileTypes);
		assertTrue(p.allowSharelink);
		assertTrue(p.sharelinkForcePassword);

		Result settings = new Result();
		sync.getMobileSettings(t.handler, new SyncInfoDispatcher() {
			@Override
			public void onSyncInfo(String provider, int cmd, ToggleSettings s) {
				settings.set(cmd, s);
			}
		}, true);
		assertEquals(10201, t.await(settings).cmd);
		// Only presence is checked for the mobile settings.
		assertNotNull(settings.value);
	}

	private Result checkOffline(OfflineFileRecord record) throws InterruptedException {
		Result r = new Result();
		// Each of the three callbacks records its code and entry, so await returns on whichever
		// comes first.
		t.core.getSyncProvider().checkOfflineFile(record, 0, 0, t.handler, new TransferDispatcher() {
			@Override
			public void onStart(String provider, int cmd, ProviderEntry item) {
				r.set(cmd, item);
			}

			@Override
			public void onPause(String provider, int cmd, ProviderEntry item) {
				r.set(cmd, item);
			}

			@Override
			public void onResume(String provider, int cmd, ProviderEntry item) {
				r.set(cmd, item);
			}
		}, true);
		return t.await(r);
	}

	@Test
	public void offlineCopyCheckedUnchangedThenChanged() throws Exception {
		t = new CoreTestSupport();
		File onServer = t.put("keep.txt", "first".getBytes());
		t.loggedIn();
		HumyoNode node = CoreTestSupport.node(t.personal(), "keep.txt");
		File folder = new File(t.root, "device");
		folder.mkdirs();
		ArrayList list = new ArrayList();
		list.add(TransferFile.getInstance(node, folder.getPath(), "keep.txt"));
		// The offline transfer runs in the background and the record appears later, so the loop
		// polls every 10 ms, up to 500 times, about 5 s.
		t.core.getTransferProvider().addTasks(TransferProvider.TransferType.Offline, list);
		OfflineProvider offline = t.core.getOfflineProvider();
		OfflineFileRecord record = null;
		for (int i = 0; i < 500 && record == null; i++) {
			Thread.sleep(10);
			record = offline.getByRemotePath(node.getUri());
		}
		assertNotNull(record);
		assertEquals("first", new String(Files.readAllBytes(new File(folder, "keep.txt").toPath())));

		// Checked while the server copy still matches, then again after the server file is
		// rewritten with longer content; the codes must differ, and the same record object must
		// now be OUT_OF_DATE.
		assertEquals(10213, checkOffline(record).cmd);
		Files.write(onServer.toPath(), "second version".getBytes());
		assertEquals(10211, checkOffline(record).cmd);
		assertEquals(OfflineProvider.OfflineStatus.OUT_OF_DATE, record.getStatus());
	}

	@Test
	public void apiV1ServerListsAndSharesThroughTheV1Provider() throws Exception {
		// apiVersion 1 must make the core pick the v1 path and still list and share, here without
		// a password or expiry.
		t = new CoreTestSupport("stub.server.apiVersion", "1");
		t.put("v1.txt", new byte[] {1});
		SyncProvider sync = t.loggedIn();
		assertEquals("/api/v1/nobinroot", t.core.getApiVersion());
		HumyoNode node = CoreTestSupport.node(t.personal(), "v1.txt");
		Result created = new Result();
		sync.shareLink(node, null, null, false, t.handler, new PhotoDispatcher() {
			@Override
			public void onPhoto(String provider, int cmd, StringTag tag) {
				r(created, cmd, tag == null ? null : tag.tag);
			}
		});
		assertEquals(10101, t.await(created).cmd);
		assertTrue(CoreTestSupport.node(t.personal(), "v1.txt").isShared());
	}
}
