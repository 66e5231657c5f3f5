package com.pelsavio.safesync4biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.minezo.strongbox.SPTService;
import com.pelsavio.safesync.core.dispatch.RestoreDispatcher;
import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.response.StringLabel;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Behind the plug-in licence check, which stays in force: the stand-in server answers "not
 * activated" and the core stores that answer (SboxType, SboxStatus, then UseEncrypt in
 * "SafeSyncCore"); after each such answer, before the app reads it, the test writes an activated
 * plug-in there. The app then makes the key-server login itself, as its code does when the plug-in
 * is on. A logout (SboxLogin cleared, then UseEncrypt) is left as it is.
 */
public final class ActivatedPlugin implements SharedPreferences.OnSharedPreferenceChangeListener {
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SafeSyncCore", 0);
	/** A status answer is being stored: its UseEncrypt comes last. */
	private boolean answering;

	/** Listens from now on. SharedPreferences holds its listeners weakly: the caller keeps this object. */
	public ActivatedPlugin() {
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		boolean answered = prefs.contains("SboxStatus") && !"Activated".equals(prefs.getString("SboxStatus", null));
		if ("SboxType".equals(key) || "SboxStatus".equals(key)) {
			if (answered) {
				activate();
				answering = true;
			}
		} else if ("UseEncrypt".equals(key)) {
			if (!prefs.getBoolean(key, false) && (answering || answered)) {
				activate();
			}
			answering = false;
		} else if ("SboxLogin".equals(key)) {
			answering = false;
		}
	}

	private void activate() {
		prefs.edit().putString("SboxType", "Standard").putString("SboxStatus", "Activated").putBoolean("UseEncrypt", true)
				.commit();
	}

	/** The bytes of a .spt file this account made of the plain bytes, as the app encrypts before an upload. */
	public byte[] encrypted(UserSession user, String name, byte[] plain) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		Files.write(file.toPath(), plain);
		String[] spt = new String[1];
		CoreFacade.getInstance().getAccountProvider().requestListing(file.getPath(), new Handler(Looper.getMainLooper()),
				new RestoreDispatcher() {
					@Override
					public void onRestore(String provider, int cmd, StringLabel label) {
						spt[0] = cmd == 10195 ? label.label : "";
					}
				});
		for (int i = 0; i < 100 && spt[0] == null; i++) {
			user.device.waitFor(100);
		}
		assertTrue(spt[0] != null && !spt[0].isEmpty());
		return Files.readAllBytes(new File(spt[0]).toPath());
	}

	/** The bytes of the one file the app handed to a viewer app since the last look. */
	public static byte[] viewed(UserSession user) throws Exception {
		List<Intent> viewer = user.device.takeOutside();
		assertEquals(1, viewer.size());
		assertEquals(Intent.ACTION_VIEW, viewer.get(0).getAction());
		return Files.readAllBytes(new File(viewer.get(0).getData().getPath()).toPath());
	}

	/** True while the key service (SPTService) runs on the device. */
	public static boolean keyServiceRuns() {
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		return manager.getRunningServices(Integer.MAX_VALUE).stream()
				.anyMatch(info -> info.service.getClassName().equals(SPTService.class.getName()));
	}
}
