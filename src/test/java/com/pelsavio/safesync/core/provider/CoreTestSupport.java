package com.pelsavio.safesync.core.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.pelsavio.safesync.core.dispatch.CalendarDispatcher;
import com.pelsavio.safesync.core.dispatch.NotifyDispatcher;
import com.pelsavio.safesync.core.dispatch.StatusDispatcher;
import com.pelsavio.safesync.core.loginparam.EnterpriseLoginParam;
import com.pelsavio.safesync.core.response.NamedPage;
import com.pelsavio.safesync.core.response.ServerSettings;
import com.pelsavio.safesync4biz.UserSession;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stub.server.StubServer;

/** Starts the stand-in server and joins the core to it as the app does. */
class CoreTestSupport {
	static final String ACCOUNT = UserSession.ACCOUNT;
	static final String PASSWORD = UserSession.PASSWORD;

	/** The server and the phone (its storage there), as for the app's own tests. */
	private final UserSession session;
	final StubServer server;
	final File root;
	final String host;
	final Handler handler = new Handler(Looper.getMainLooper());
	final CoreFacade core = CoreFacade.getInstance();

	CoreTestSupport(String... settings) {
		session = new UserSession(settings);
		server = session.server;
		root = session.root;
		host = "https://" + server.hostAndPort();
		core.initialize(RuntimeEnvironment.getApplication());
		core.setCacheSize(100);
		// What the app does when the user continues past the warning for the self-signed certificate.
		core.logout(true);
	}

	/** The app's logout, then the server goes. */
	void stop() {
		core.clearData(true);
		session.stop();
	}

	/** One answer of an asynchronous core call. */
	static final class Result {
		volatile int cmd;
		volatile Object value;

		void set(int cmd, Object value) {
			this.value = value;
			this.cmd = cmd;
		}
	}

	/** Runs the main looper until the call has answered. */
	Result await(Result result) throws InterruptedException {
		for (int i = 0; i < 3000 && result.cmd == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no answer", result.cmd == 0 ? null : result);
		return result;
	}

	Result serverInfo() throws InterruptedException {
		Result r = new Result();
		core.getServerInfo(host, handler, new CalendarDispatcher() {
			@Override
			public void onCalendar(String provider, int cmd, ServerSettings settings) {
				r.set(cmd, settings);
			}
		}, true);
		return await(r);
	}

	Result login(String password) throws InterruptedException {
		assertEquals(10021, serverInfo().cmd);
		Result r = new Result();
		core.getSyncProvider().login(new EnterpriseLoginParam(host, ACCOUNT, password, true), handler,
				new NotifyDispatcher() {
					@Override
					public void onNotify(String provider, int cmd) {
						r.set(cmd, null);
					}
				});
		return await(r);
	}

	SyncProvider loggedIn() throws InterruptedException {
		assertEquals(10001, login(PASSWORD).cmd);
		return core.getSyncProvider();
	}

	Result list(String uri, int page) throws InterruptedException {
		Result r = new Result();
		core.getSyncProvider().listDir(uri, page, SyncProvider.SortType.Name, SyncProvider.SortDirection.Ascending,
				SyncProvider.ThumbSize.Size_94, true, handler, new StatusDispatcher() {
					@Override
					public void onStatus(String provider, int cmd, NamedPage item) {
						r.set(cmd, item == null ? null : item.item);
					}
				});
		return await(r);
	}

	HumyoPage page(String uri) throws InterruptedException {
		Result r = list(uri, 1);
		assertEquals(10051, r.cmd);
		return (HumyoPage) r.value;
	}

	/** The personal folder, as the root listing gives it. */
	HumyoPage personal() throws InterruptedException {
		return page(node(page(core.getApiVersion()), "personal").getUri());
	}

	static HumyoNode node(HumyoPage page, String name) {
		for (Object o : page.getNodes()) {
			HumyoNode node = (HumyoNode) o;
			if (node.getFullName().equals(name)) {
				return node;
			}
		}
		throw new AssertionError("no node " + name);
	}

	/** A file put on the server's disk, as another client's upload would. */
	File put(String path, byte[] content) {
		return session.put(path, content);
	}
}
