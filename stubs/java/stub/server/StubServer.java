/*
 * Stand-in for the cloud file server the app talks to (test and launcher use only; not the real server).
 *
 * An HTTPS server on localhost that answers the calls of the core library's providers
 * (WebApiProvider for API v1, HumyoProvider for API v2) from one account and a folder on disk.
 * Runs in-process (new StubServer(props).start()) or standalone (main prints "localhost:PORT").
 *
 * Settings: system properties, overridden by the Properties given to the constructor:
 *   stub.server.port                       0 (0 = a free port; start() returns the one taken)
 *   stub.server.account                    user@example.com
 *   stub.server.password                   secret
 *   stub.server.apiVersion                 2 (1 or 2: what GET /api/version answers)
 *   stub.server.root                       (empty = a new temporary folder) folder holding the files
 *   stub.server.encrypted                  (empty) comma-separated folders under the root marked encrypted,
 *                                          e.g. personal/Secret,teamspaces/Team/Vault
 *   stub.server.quota                      10737418240 (bytes)
 *   stub.server.uploadDelay                0 (ms each upload (PUT) waits for its answer, to watch it run)
 *   stub.server.policy.maxFileSize         0 (MB, 0 = no limit)
 *   stub.server.policy.blockFileType       (empty)
 *   stub.server.sharelink.allow            true
 *   stub.server.sharelink.forcePassword    false
 *   stub.server.sharelink.forceExpiration  false
 *   stub.server.sharelink.expirationLimit  -1 (days, -1 = no limit)
 *   stub.server.sharelink.lockdown         false
 *   stub.server.mobileVersion.uri          (empty = no newer app) path of a newer app's download page,
 *                                          e.g. /download/android, answered to the beta builds' check
 *   stub.server.download.rate              0 (bytes a second for each file sent, 0 = no limit)
 *
 * The key server's calls under /tmsb/ are answered by KeyServer. Other handlers are added with
 * addContext; they get the request before the session check, which they may do with authorized().
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

public final class StubServer {

	static final String PREFIX = "stub.server.";
	static final String COOKIE = "session";
	private static final Pattern API = Pattern.compile("/api/v([12])/(.*)");

	final String account;
	final String password;
	final int apiVersion;
	final long quota;
	final long uploadDelay;
	final int maxFileSize;
	final String blockFileType;
	final boolean allowShareLink;
	final boolean forcePassword;
	final boolean forceExpiration;
	final int expirationLimit;
	final boolean lockdown;
	final String mobileVersionUri;
	final long downloadRate;
	final FileTree tree;
	final Links links;
	final Nodes nodes;
	final FileApi files;

	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private final Map<String, HttpHandler> contexts = new ConcurrentHashMap<String, HttpHandler>();
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private int port;
	private SSLServerSocket serverSocket;
	private ExecutorService pool;
	private File tlsFolder;

	public StubServer(Properties overrides) throws IOException {
		Properties p = overrides == null ? new Properties() : overrides;
		port = Integer.parseInt(setting(p, "port", "0"));
		account = setting(p, "account", "user@example.com");
		password = setting(p, "password", "secret");
		apiVersion = Integer.parseInt(setting(p, "apiVersion", "2"));
		quota = Long.parseLong(setting(p, "quota", "10737418240"));
		uploadDelay = Long.parseLong(setting(p, "uploadDelay", "0"));
		maxFileSize = Integer.parseInt(setting(p, "policy.maxFileSize", "0"));
		blockFileType = setting(p, "policy.blockFileType", "");
		allowShareLink = Boolean.parseBoolean(setting(p, "sharelink.allow", "true"));
		forcePassword = Boolean.parseBoolean(setting(p, "sharelink.forcePassword", "false"));
		forceExpiration = Boolean.parseBoolean(setting(p, "sharelink.forceExpiration", "false"));
		expirationLimit = Integer.parseInt(setting(p, "sharelink.expirationLimit", "-1"));
		lockdown = Boolean.parseBoolean(setting(p, "sharelink.lockdown", "false"));
		mobileVersionUri = setting(p, "mobileVersion.uri", "");
		downloadRate = Long.parseLong(setting(p, "download.rate", "0"));
		String rootSetting = setting(p, "root", "");
		File root = rootSetting.isEmpty() ? Files.createTempDirectory("stub-server-root").toFile() : new File(rootSetting);
		List<String> encrypted = new ArrayList<String>();
		for (String folder : setting(p, "encrypted", "").split(",")) {
			String rel = folder.trim().replaceAll("^/+|/+$", "");
			if (!rel.isEmpty()) {
				encrypted.add(rel);
			}
		}
		tree = new FileTree(root.getAbsoluteFile(), encrypted);
		links = new Links(this);
		nodes = new Nodes(this);
		files = new FileApi(this);
		try {
			addContext(KeyServer.PREFIX, new KeyServer(this));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static String setting(Properties p, String name, String otherwise) {
		String value = p.getProperty(PREFIX + name);
		if (value == null) {
			value = System.getProperty(PREFIX + name);
		}
		return value == null ? otherwise : value.trim();
	}

	/** Starts listening on localhost with a new self-signed certificate; returns the port. */
	public synchronized int start() throws IOException {
		SSLContext tls = tlsContext();
		serverSocket = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(port, 50,
				InetAddress.getByName("localhost"));
		port = serverSocket.getLocalPort();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		SSLServerSocket listening = serverSocket;
		Thread accept = new Thread(() -> {
			while (!listening.isClosed()) {
				try {
					SSLSocket socket = (SSLSocket) listening.accept();
					sockets.add(socket);
					pool.execute(() -> {
						try {
							Exchange.serve(socket, this::dispatch);
						} finally {
							sockets.remove(socket);
						}
					});
				} catch (IOException | RejectedExecutionException e) {
					// closed by stop()
				}
			}
		}, "stub-server-accept");
		accept.setDaemon(true);
		accept.start();
		return port;
	}

	public synchronized void stop() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			// already closed
		}
		for (Socket socket : sockets) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
		if (pool != null) {
			pool.shutdownNow();
		}
		if (tlsFolder != null) {
			for (File f : tlsFolder.listFiles()) {
				f.delete();
			}
			tlsFolder.delete();
			tlsFolder = null;
		}
	}

	/** "localhost:PORT" */
	public String account() {
		return account;
	}

	public String password() {
		return password;
	}

	public String hostAndPort() {
		return "localhost:" + port;
	}

	/** The folder holding personal/ and teamspaces/. */
	public File root() {
		return tree.root;
	}

	/** Sends requests whose path starts with the prefix (e.g. "/tmsb/") to the handler. */
	public void addContext(String pathPrefix, HttpHandler handler) {
		contexts.put(pathPrefix, handler);
	}

	/** True when the request carries the session cookie of a login, or _auth=token. */
	public boolean authorized(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					String c = cookie.trim();
					if (c.startsWith(COOKIE + "=") && sessions.contains(c.substring(COOKIE.length() + 1))) {
						return true;
					}
				}
			}
		}
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		return sessions.contains(String.valueOf(query.get("_auth")))
				|| sessions.contains(String.valueOf(query.get("_auth_noredirect")));
	}

	/** True when the token is the session token of a login. */
	boolean isSession(String token) {
		return token != null && sessions.contains(token);
	}

	String baseUrl() {
		return "https://" + hostAndPort();
	}

	private void dispatch(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String prefix = null;
		for (String p : contexts.keySet()) {
			if (path.startsWith(p) && (prefix == null || p.length() > prefix.length())) {
				prefix = p;
			}
		}
		if (prefix != null) {
			contexts.get(prefix).handle(ex);
			return;
		}
		if (path.equals("/api/version")) {
			reply(ex, 200, Json.obj("Version", apiVersion == 1 ? "1.0" : "2.0"));
			return;
		}
		Matcher m = API.matcher(path);
		if (!m.matches()) {
			notFound(ex);
			return;
		}
		int version = Integer.parseInt(m.group(1));
		String rest = m.group(2);
		if (rest.equals("sessiontoken") || rest.equals("usersession")) {
			login(ex);
			return;
		}
		if (!authorized(ex)) {
			reply(ex, 401, error("UNAUTHORIZED"));
			return;
		}
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		if (rest.equals("me")) {
			reply(ex, 200, Json.obj("http_host", hostAndPort(), "email", account, "spaceUsage", tree.usage(),
					"spaceQuota", quota));
		} else if (rest.equals("me/policy")) {
			reply(ex, 200, policy(version));
		} else if (rest.equals("plugin_status")) {
			// The encryption plug-in's licence: always "not activated" (StrongboxStatusTask reads
			// license_status NonActivated as not enabled, whatever switches says).
			reply(ex, 200, Json.obj("type", "Trial", "license_status", "NonActivated", "switches", 0));
		} else if (rest.equals("mobilesettings")) {
			reply(ex, 200, Json.obj("auto_check", false, "sharelink_lockdown", lockdown));
		} else if (rest.equals("mobile_version")) {
			// an empty uri (the default): no newer app to offer
			reply(ex, 200, Json.obj("uri", mobileVersionUri));
		} else if (version == 2 && rest.startsWith("sharelink/")) {
			links.infoV2(ex, rest.substring("sharelink/".length()));
		} else if (rest.startsWith(Links.PREFIX)) {
			links.v1(ex, rest);
		} else if (rest.startsWith(":thumb/")) {
			files.thumb(ex, rest.substring(":thumb/".length()), query);
		} else if (rest.startsWith(":formats/")) {
			files.formats(ex, rest.substring(":formats/".length()));
		} else {
			files.handle(ex, version, rest, query);
		}
	}

	/**
	 * POST form loginName, password (REALM and SERVICE are not checked). The token goes into the
	 * session cookie and into the answer, under "sessiontoken" (read by v1) and "token" (v2).
	 */
	private void login(HttpExchange ex) throws IOException {
		if (!ex.getRequestMethod().equals("POST")) {
			reply(ex, 405, error("METHOD_NOT_ALLOWED"));
			return;
		}
		Map<String, String> form = form(ex);
		if (!account.equalsIgnoreCase(String.valueOf(form.get("loginName"))) || !password.equals(form.get("password"))) {
			reply(ex, 200, error("LOGIN_INVALID"));
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.add(token);
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; Secure; HttpOnly");
		reply(ex, 200, ok("sessiontoken", token, "token", token));
	}

	private Map<String, Object> policy(int version) {
		if (version == 1) {
			return Json.obj("block_file_type", blockFileType, "max_file_size", maxFileSize,
					"allow_sharelink", allowShareLink ? "allow_sign" : "disallow");
		}
		return Json.obj("block_file_type", blockFileType, "max_file_size", maxFileSize,
				"allow_sharelink", allowShareLink, "allow_sharelink_upload", allowShareLink,
				"sharelink_force_password", forcePassword, "sharelink_force_expiration", forceExpiration,
				"sharelink_expiration_limit", expirationLimit);
	}

	/** A self-signed certificate for CN=localhost, SAN dns:localhost, made with the JDK's keytool. */
	private SSLContext tlsContext() throws IOException {
		tlsFolder = Files.createTempDirectory("stub-server-tls").toFile();
		File store = new File(tlsFolder, "localhost.p12");
		String secret = UUID.randomUUID().toString();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", secret, "-keypass", secret)
				.redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed: " + output);
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, secret.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(keys, secret.toCharArray());
			// the JDK's own TLS, whatever providers the test environment puts first
			SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(kmf.getKeyManagers(), null, null);
			return tls;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	static Map<String, Object> ok(Object... more) {
		Map<String, Object> json = Json.obj("Status", "OK");
		json.putAll(Json.obj(more));
		return json;
	}

	static Map<String, Object> error(String code) {
		return Json.obj("Status", "Error", "Code", code);
	}

	static void notFound(HttpExchange ex) throws IOException {
		reply(ex, 404, error("NOT_FOUND"));
	}

	static void reply(HttpExchange ex, int code, Object json) throws IOException {
		byte[] body = Json.write(json).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.getResponseBody().close();
	}

	/** The request body as an application/x-www-form-urlencoded form. */
	static Map<String, String> form(HttpExchange ex) throws IOException {
		return query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					map.putIfAbsent(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
				} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
					// a malformed pair is left out
				}
			}
		}
		return map;
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(new Properties());
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println(server.hostAndPort());
		System.err.println("stub server: account " + server.account + ", API v" + server.apiVersion + ", root " + server.root());
		new CountDownLatch(1).await();
	}
}
