/*
 * Signs in from the login screen and lands on the permission screen. A refusal keeps that screen
 * on top. The main screen appears only after permission_retry and a granted answer.
 */
package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertTrue;

import com.pelsavio.safesync4biz.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The storage permission screen: refused, a retry is offered; granted, the app goes on. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
	private final UserSession user = new UserSession();

	@After
	public void tearDown() {
		user.stop();
	}

	@Test
	public void refusedPermissionOffersARetryAndGrantedGoesOn() {
		user.toLogin();
		user.signIn(UserSession.PASSWORD, true);
		assertTrue(user.device.top() instanceof PermissionActivity);
		// The pending request is answered with a refusal, so the app must not go on.
		user.device.permissions(false);
		assertTrue(user.device.top() instanceof PermissionActivity);
		user.device.tap("permission_retry");
		user.device.permissions(true);
		assertTrue(String.valueOf(user.device.screen()), user.device.top() instanceof MainActivity);
	}
}
