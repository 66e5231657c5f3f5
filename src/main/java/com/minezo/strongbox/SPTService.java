package com.minezo.strongbox;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * SPTService keeps the logged-in Strongbox session in step with the key server while it runs. At start
 * and then every CHECK_INTERVAL it asks the key server for the status of the keys whose check time has
 * passed and stores it, and it sets an alarm at the login's offline timeout that broadcasts
 * "<package>.SBOX_OFFLINE_TIMEOUT" to the app's own receivers. Without login info it stops itself.
 */
public class SPTService extends Service {

	private static final String TAG = "SPTService";
	private static final String OFFLINE_TIMEOUT_ACTION_SUFFIX = ".SBOX_OFFLINE_TIMEOUT";
	private static final long CHECK_INTERVAL = AlarmManager.INTERVAL_HOUR;

	private HandlerThread thread;
	private Handler handler;

	// Runs on the service's own thread, because the key server calls must not run on the main thread.
	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			LoginStore store = new LoginStore(SPTService.this);
			long timeout = store.getTimeoutTimestamp();
			if (timeout == -1) {
				/* No login info */
				stopSelf();
				return;
			}
			checkKeys(store);
			setTimeoutAlarm(timeout);
			handler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		thread = new HandlerThread(TAG);
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(check);
		handler.post(check);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		thread.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Ask the key server for the status of each key due for a check. A key that could not be checked stays
	 * due and is asked for again at the next check.
	 */
	private void checkKeys(LoginStore store) {
		String serverUrl;
		try {
			serverUrl = store.getCurrentUser().getServerUrl();
		} catch (Exception e) {
			Log.d(TAG, "checkKeys: " + e);
			return;
		}
		ArrayList keys = store.getKeysDueForCheck();
		for (Object key : keys) {
			String keyId = (String) key;
			try {
				JSONObject results = CryptoKey.fetch("key_status", serverUrl + "key_status?key_id=" + CryptoKey.encode(keyId), new JSONObject());
				store.updateKeyStatus(keyId, CryptoKey.KeyStatus.valueOf(results.optString("status")));
			} catch (Exception e) {
				Log.d(TAG, "checkKeys: " + keyId + ": " + e);
			}
		}
	}

	/**
	 * Set the offline timeout alarm at timeout, replacing the one set before; a timeout of 0 (unreadable)
	 * clears it. An alarm time already passed fires at once.
	 */
	private void setTimeoutAlarm(long timeout) {
		Intent intent = new Intent(getPackageName() + OFFLINE_TIMEOUT_ACTION_SUFFIX);
		intent.setPackage(getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (timeout > 0) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, timeout, pendingIntent);
		} else {
			alarmManager.cancel(pendingIntent);
		}
	}
}
