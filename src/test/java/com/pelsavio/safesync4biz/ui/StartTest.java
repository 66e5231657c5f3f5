package com.pelsavio.safesync4biz.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.Device;

/** The app's start from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsTheEulaThenAfterAcceptTheLogin() {
		Device device = new Device();
		device.launch(null);
		assertTrue(device.top() instanceof EulaActivity);
		device.tap("accept");
		assertTrue(device.top() instanceof LoginActivity);
	}
}
