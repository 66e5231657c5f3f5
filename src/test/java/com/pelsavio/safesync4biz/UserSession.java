package com.pelsavio.safesync4biz;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import com.pelsavio.safesync4biz.ui.EulaActivity;
import com.pelsavio.safesync4biz.ui.LoginActivity;
import com.pelsavio.safesync4biz.ui.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import stub.device.Device;
import stub.server.StubServer;

/** A user at the app on the device stand-in, with the stand-in server running. */
public class UserSession {
	public static final String ACCOUNT = "user@example.com";
	public static final String PASSWORD = "secret";

	public StubServer server;
	public final File root;
	public Device device = new Device();
	private static UserSession shared;

	/**
	 * One server for all the tests of a class (they run in one app process, whose login then stays
	 * valid), with a new device for each test. stop() is not to be called on it.
	 */
	public static UserSession shared(String... settings) {
		if (shared == null) {
			shared = new UserSession(settings);
		}
		shared.device = new Device();
		return shared;
	}

	public UserSession(String... settings) {
		try {
			root = Files.createTempDirectory("stub-server").toFile();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server = startServer(null, settings);
	}

	/** The stand-in server for the account, on its folder and the given port (null: its own choice), with the settings. */
	private StubServer startServer(String port, String... settings) {
		Properties props = new Properties();
		props.setProperty("stub.server.account", ACCOUNT);
		props.setProperty("stub.server.password", PASSWORD);
		props.setProperty("stub.server.root", root.getPath());
		if (port != null) {
			props.setProperty("stub.server.port", port);
		}
		for (int i = 0; i < settings.length; i += 2) {
			props.setProperty(settings[i], settings[i + 1]);
		}
		try {
			StubServer started = new StubServer(props);
			started.start();
			return started;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** From the launcher through the licence page to the login screen. */
	public Activity toLogin() {
		device.launch(null);
		if (device.top() instanceof EulaActivity) {
			device.tap("accept");
		}
		return device.top();
	}

	/** Fills the login form and signs in, continuing past the certificate warning. */
	public void signIn(String password, boolean remember) {
		device.type("login_name", ACCOUNT);
		device.type("login_password", password);
		device.type("login_server", server.hostAndPort());
		if (((CompoundButton) device.find("login_remember_me")).isChecked() != remember) {
			device.tap("login_remember_me");
		}
		device.tap("login_button");
		waitWhileLoading();
		if (device.shows("Continue")) {
			device.tap("Continue");
			waitWhileLoading();
		}
	}

	/** The server's answers may take longer than the device's settling (e.g. a new TLS handshake). */
	private void waitWhileLoading() {
		for (int i = 0; i < 20 && device.shows("Loading…"); i++) {
			device.waitFor(500);
		}
	}

	/**
	 * The whole way from the launcher to the main screen, storage permission granted (asked again
	 * when already logged in: each test's device starts without it).
	 */
	public MainActivity loggedIn() {
		if (toLogin() instanceof LoginActivity) {
			signIn(PASSWORD, true);
			// With the encryption plug-in on, the key-server login follows in the background for a
			// while (the key server makes the account's keys) before the login screen goes.
			for (int i = 0; i < 100 && device.top() instanceof LoginActivity; i++) {
				device.waitFor(200);
			}
		}
		if (device.shows("permission dialog")) {
			device.permissions(true);
		}
		assertTrue(String.valueOf(device.screen()), device.top() instanceof MainActivity);
		return (MainActivity) device.top();
	}

	/** Upload files through the floating menu: the given files of a folder on the device, checked. */
	public void uploadFiles(String folder, String... names) {
		device.tap("floating_action_menu");
		device.tap("Upload files");
		device.tap(folder);
		for (String name : names) {
			device.tap(name);
		}
		device.tap("OK");
	}

	/** A file in the account's personal folder on the server. */
	public File put(String path, byte[] content) {
		File file = new File(root, "personal/" + path);
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), content);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
	}

	/** The server goes down and comes back on its port and folder with other settings (e.g. updated). */
	public void restart(String... settings) {
		String port = server.hostAndPort().substring("localhost:".length());
		server.stop();
		server = startServer(port, settings);
	}

	public void stop() {
		server.stop();
		try (Stream<Path> files = Files.walk(root.toPath())) {
			files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
