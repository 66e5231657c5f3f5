package com.pelsavio.safesync4biz.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.minezo.strongbox.SPTService;
import com.pelsavio.safesync4biz.ActivatedPlugin;
import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Behind the licence check: on boot StrongBoxReceiver starts the key service, unless logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StrongBoxBootTest {
	private final UserSession user = new UserSession();
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		user.stop();
	}

	/** The services the app asked to start since the last call, the last one returned. */
	private Intent lastStartedService() {
		Intent last = null;
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
			last = next;
		}
		return last;
	}

	@Test
	public void onBootTheReceiverStartsTheKeyService() {
		new ActivatedPlugin().loggedIn(user);
		lastStartedService();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		user.device.settle();
		assertEquals(SPTService.class.getName(), lastStartedService().getComponent().getClassName());

		user.device.menu("Settings");
		user.device.tap("Sign out");
		lastStartedService();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		user.device.settle();
		assertNull(lastStartedService());
	}
}
