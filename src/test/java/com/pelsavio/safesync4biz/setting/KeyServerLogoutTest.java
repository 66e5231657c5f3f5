package com.pelsavio.safesync4biz.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.minezo.strongbox.SPTService;
import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.SboxClient;
import com.pelsavio.safesync4biz.ActivatedPlugin;
import com.pelsavio.safesync4biz.UserSession;
import com.pelsavio.safesync4biz.ui.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Behind the licence check: the app's logout (Settings, Sign out) logs out of the key server too. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class KeyServerLogoutTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void theAppsLogoutLogsOutOfTheKeyServer() {
		new ActivatedPlugin().loggedIn(user);
		SboxClient keyServer = CoreFacade.getInstance().getAccountProvider();
		assertTrue(keyServer.isConnected());
		user.device.menu("Settings");
		user.device.tap("Sign out");
		assertTrue(user.device.top() instanceof LoginActivity);
		assertFalse(keyServer.isConnected());
		assertFalse(keyServer.isReady());
		assertEquals(SPTService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
