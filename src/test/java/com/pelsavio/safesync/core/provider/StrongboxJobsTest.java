package com.pelsavio.safesync.core.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;


import com.pelsavio.safesync.core.dispatch.BackupDispatcher;
import com.pelsavio.safesync.core.dispatch.FinishDispatcher;
import com.pelsavio.safesync.core.dispatch.QueryDispatcher;
import com.pelsavio.safesync.core.dispatch.RestoreDispatcher;
import com.pelsavio.safesync.core.dispatch.SyncDispatcher;
import com.pelsavio.safesync.core.dispatch.SyncDoneDispatcher;
import com.pelsavio.safesync.core.exception.SboxException;
import com.pelsavio.safesync.core.loginparam.EnterpriseLoginParam;
import com.pelsavio.safesync.core.provider.CoreTestSupport.Result;
import com.pelsavio.safesync.core.response.AccountStorage;
import com.pelsavio.safesync.core.response.StringLabel;
import com.pelsavio.safesync.core.response.StringValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The encryption module's jobs through SboxClient as the app calls it, against the stand-in key
 * server. All of them in this one class: the native libraries load once per JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class StrongboxJobsTest {
	private static final byte[] PLAIN = "Quarterly figures, not for the file store's eyes.\n".repeat(300)
			.getBytes(StandardCharsets.UTF_8);

	private CoreTestSupport t;
	private SboxClient sbox;

	@After
	public void tearDown() {
		if (t != null) {
			t.stop();
		}
	}

	/**
	 * The app's login up to the plug-in status, which the stand-in answers "not activated"; then the
	 * test itself writes an activated plug-in where that answer is stored.
	 */
	private void behindTheLicenceCheck() throws Exception {
		t = new CoreTestSupport();
		SyncProvider sync = t.loggedIn();
		Result info = new Result();
		sync.getUserInfo(t.handler, new QueryDispatcher() {
			@Override
			public void onQuery(String provider, int cmd, AccountStorage result) {
				info.set(cmd, result);
			}
		});
		assertEquals(10011, t.await(info).cmd);
		Result status = new Result();
		sync.getSboxStatus(t.handler, new FinishDispatcher() {
			@Override
			public void onFinish(String provider, int cmd) {
				status.set(cmd, null);
			}
		}, true);
		assertEquals(10031, t.await(status).cmd);
		sbox = t.core.getAccountProvider();
		assertFalse(sbox.isLoggedIn());
		SyncPreferences prefs = SyncPreferences.getInstance();
		prefs.setStrongboxType("Standard");
		prefs.setStrongboxStatus("Activated");
		prefs.setUseEncrypt(true);
		assertTrue(sbox.isLoggedIn());
	}

	/** The key-server login, as the app starts it when the plug-in is on. */
	private int sboxLogin() throws Exception {
		Result r = new Result();
		sbox.startDownload(t.handler, new SyncDispatcher() {
			@Override
			public void onSync(String provider, int cmd) {
				r.set(cmd, null);
			}
		}, true);
		return t.await(r).cmd;
	}

	private void loggedInToTheKeyServer() throws Exception {
		behindTheLicenceCheck();
		assertEquals(10191, sboxLogin());
	}

	/** A plain file outside the cache folder, where decrypted files go. */
	private File plainFile() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.txt");
		Files.write(file.toPath(), PLAIN);
		return file;
	}

	private Result decrypt(String sptPath) throws Exception {
		Result r = new Result();
		sbox.requestMetadata(sptPath, true, t.handler, new BackupDispatcher() {
			@Override
			public void onBackup(String provider, int cmd, StringValue value) {
				r.set(cmd, value == null ? null : value.value);
			}
		});
		return t.await(r);
	}

	@Test
	public void keyServerLogin() throws Exception {
		behindTheLicenceCheck();
		assertFalse(sbox.isReady());
		assertEquals(10191, sboxLogin());
		assertTrue(sbox.isReady());
		assertTrue(sbox.isConnected());
	}

	@Test
	public void anotherPassphraseRefused() throws Exception {
		loggedInToTheKeyServer();
		// The password the app now holds is not the one the account's key was sealed with.
		SyncPreferences.getInstance().setLoginParam(new EnterpriseLoginParam(t.host, CoreTestSupport.ACCOUNT, "changed", true));
		assertEquals(10192, sboxLogin());
	}

	@Test
	public void encryptAFile() throws Exception {
		loggedInToTheKeyServer();
		Result r = new Result();
		sbox.requestListing(plainFile().getPath(), t.handler, new RestoreDispatcher() {
			@Override
			public void onRestore(String provider, int cmd, StringLabel label) {
				r.set(cmd, label == null ? null : label.label);
			}
		});
		assertEquals(10195, t.await(r).cmd);
		File spt = new File((String) r.value);
		assertEquals("report.txt.spt", spt.getName());
		byte[] sealed = Files.readAllBytes(spt.toPath());
		assertTrue(sealed.length > PLAIN.length);
		assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("Quarterly"));
	}

	@Test
	public void decryptGivesTheOriginalBytes() throws Exception {
		loggedInToTheKeyServer();
		String spt = ((SboxProviderImpl) sbox).encryptFile(plainFile().getPath());
		Result r = decrypt(spt);
		assertEquals(10197, r.cmd);
		assertArrayEquals(PLAIN, Files.readAllBytes(new File((String) r.value).toPath()));
		String again = sbox.getRemoteUrl(spt, false);
		assertNotEquals(r.value, again);
		assertArrayEquals(PLAIN, Files.readAllBytes(new File(again).toPath()));
	}

	@Test
	public void corruptedSptRefused() throws Exception {
		loggedInToTheKeyServer();
		String spt = ((SboxProviderImpl) sbox).encryptFile(plainFile().getPath());
		try (RandomAccessFile file = new RandomAccessFile(spt, "rw")) {
			long at = file.length() / 2;
			file.seek(at);
			int b = file.read();
			file.seek(at);
			file.write(b ^ 0x55);
		}
		assertEquals(10198, decrypt(spt).cmd);
		assertFalse(new File(CoreFacade.getInstance().getCacheFolder(), "report.txt").exists());
		assertThrows(SboxException.class, () -> sbox.getRemoteUrl(spt, true));
	}

	@Test
	public void logout() throws Exception {
		loggedInToTheKeyServer();
		Result r = new Result();
		sbox.startUpload(t.handler, new SyncDoneDispatcher() {
			@Override
			public void onSyncDone(String provider, int cmd) {
				r.set(cmd, null);
			}
		}, true);
		assertEquals(10193, t.await(r).cmd);
		assertFalse(sbox.isReady());
		assertFalse(sbox.isConnected());
		assertThrows(SboxException.class, () -> sbox.requestListing(plainFile().getPath(), t.handler, null));
	}
}
