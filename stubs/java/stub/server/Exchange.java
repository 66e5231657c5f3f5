/*
 * Stand-in for the cloud file server the app talks to (test and launcher use only; not the real server).
 *
 * The HTTP/1.1 layer of the stand-in: one request/response on a TLS connection, shaped as
 * com.sun.net.httpserver's HttpsExchange so that handlers written for HttpsServer run unchanged.
 * The JDK's own HttpsServer is not used because it rewrites response header names ("ETag" is sent
 * as "Etag", "Last-Modified" as "Last-modified", "Content-Length" as "Content-length"), while the
 * core looks these names up case-sensitively (HttpResponse, RemoteFileInfo). Here every response
 * header name goes out in the case the handler wrote it.
 */
package stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpPrincipal;
import com.sun.net.httpserver.HttpsExchange;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

final class Exchange extends HttpsExchange {

	static final DateTimeFormatter HTTP_DATE =
			DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

	private final SSLSocket socket;
	private final String method;
	private final URI uri;
	private final String protocol;
	private final Headers requestHeaders;
	private final CasedHeaders responseHeaders = new CasedHeaders();
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final OutputStream raw;
	private InputStream requestBody;
	private OutputStream responseBody = new Body();
	private OutputStream target;
	private int responseCode = -1;
	private boolean closeConnection;

	private Exchange(SSLSocket socket, String method, URI uri, String protocol, Headers requestHeaders,
			InputStream requestBody, OutputStream raw) {
		this.socket = socket;
		this.method = method;
		this.uri = uri;
		this.protocol = protocol;
		this.requestHeaders = requestHeaders;
		this.requestBody = requestBody;
		this.raw = raw;
	}

	/** Serves requests on one connection until the peer closes it or asks to. */
	static void serve(SSLSocket socket, HttpHandler handler) {
		try {
			socket.setSoTimeout(60 * 1000);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			while (true) {
				String line = readLine(in);
				if (line == null) {
					return;
				}
				if (line.isEmpty()) {
					continue;
				}
				String[] parts = line.split(" ");
				if (parts.length != 3) {
					return;
				}
				Headers headers = new Headers();
				for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
					int colon = h.indexOf(':');
					if (colon > 0) {
						headers.add(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
					}
				}
				URI uri;
				try {
					uri = new URI(parts[1]);
				} catch (URISyntaxException e) {
					out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
							.getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					return;
				}
				InputStream body;
				if ("chunked".equalsIgnoreCase(headers.getFirst("Transfer-Encoding"))) {
					body = new ChunkedIn(in);
				} else {
					String length = headers.getFirst("Content-Length");
					body = new FixedIn(in, length == null ? 0 : Long.parseLong(length.trim()));
				}
				if ("100-continue".equalsIgnoreCase(headers.getFirst("Expect"))) {
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
				// The method is upper-cased before handlers see it, unlike the JDK's own server,
				// whose getRequestMethod returns the method as the request line spells it;
				// handlers here can compare with "GET" or "HEAD" even when a client sends lower
				// case.
				Exchange ex = new Exchange(socket, parts[0].toUpperCase(Locale.ROOT), uri, parts[2], headers, body, out);
				ex.closeConnection = "close".equalsIgnoreCase(headers.getFirst("Connection"))
						|| "HTTP/1.0".equals(parts[2]);
				try {
					handler.handle(ex);
				} catch (Exception e) {
					if (!(e instanceof IOException)) {
						e.printStackTrace();
					}
					if (ex.responseCode < 0) {
						ex.sendResponseHeaders(500, -1);
					} else {
						ex.closeConnection = true;
					}
				}
				ex.close();
				if (ex.closeConnection) {
					return;
				}
				// the next request starts after this one's body
				body.transferTo(OutputStream.nullOutputStream());
			}
		} catch (IOException e) {
			// the peer went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (line.size() > 65536) {
				throw new IOException("line too long");
			}
			line.write(c);
		}
		if (c == -1 && line.size() == 0) {
			return null;
		}
		String s = line.toString(StandardCharsets.ISO_8859_1);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	@Override
	public void sendResponseHeaders(int code, long length) throws IOException {
		if (responseCode >= 0) {
			throw new IOException("response headers already sent");
		}
		responseCode = code;
		boolean noBody = method.equals("HEAD") || code == 204 || code == 304 || code < 200;
		if (!responseHeaders.containsKey("Date")) {
			responseHeaders.set("Date", HTTP_DATE.format(ZonedDateTime.now()));
		}
		if (noBody) {
			// a HEAD handler sets Content-Length itself when it wants one
			target = OutputStream.nullOutputStream();
		} else if (length > 0) {
			responseHeaders.set("Content-Length", String.valueOf(length));
			target = new FixedOut(raw, length);
		} else if (length == 0) {
			responseHeaders.set("Transfer-Encoding", "chunked");
			target = new ChunkedOut(raw);
		} else {
			responseHeaders.set("Content-Length", "0");
			target = OutputStream.nullOutputStream();
		}
		if (closeConnection) {
			responseHeaders.set("Connection", "close");
		}
		StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(reason(code)).append("\r\n");
		for (Map.Entry<String, List<String>> e : responseHeaders.entrySet()) {
			for (String v : e.getValue()) {
				sb.append(responseHeaders.nameOf(e.getKey())).append(": ").append(v).append("\r\n");
			}
		}
		sb.append("\r\n");
		raw.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	@Override
	public void close() {
		try {
			if (responseCode < 0) {
				sendResponseHeaders(500, -1);
			}
			target.close();
			raw.flush();
			// When fewer bytes were written than the Content-Length that was declared, this only
			// marks the connection to be closed after the response. The JDK's own exchange instead
			// throws an IOException from close.
			if (target instanceof FixedOut && ((FixedOut) target).left > 0) {
				closeConnection = true;
			}
		} catch (IOException e) {
			closeConnection = true;
		}
	}

	private static String reason(int code) {
		switch (code) {
		case 100: return "Continue";
		case 200: return "OK";
		case 201: return "Created";
		case 204: return "No Content";
		case 302: return "Found";
		case 304: return "Not Modified";
		case 400: return "Bad Request";
		case 401: return "Unauthorized";
		case 403: return "Forbidden";
		case 404: return "Not Found";
		case 405: return "Method Not Allowed";
		case 500: return "Internal Server Error";
		case 507: return "Insufficient Storage";
		default: return "Status";
		}
	}

	@Override
	public Headers getRequestHeaders() {
		return requestHeaders;
	}

	@Override
	public Headers getResponseHeaders() {
		return responseHeaders;
	}

	@Override
	public URI getRequestURI() {
		return uri;
	}

	@Override
	public String getRequestMethod() {
		return method;
	}

	/** There are no HttpContext objects here: extra handlers are added with StubServer.addContext. */
	@Override
	public HttpContext getHttpContext() {
		return null;
	}

	@Override
	public InputStream getRequestBody() {
		return requestBody;
	}

	@Override
	public OutputStream getResponseBody() {
		return responseBody;
	}

	@Override
	public InetSocketAddress getRemoteAddress() {
		return (InetSocketAddress) socket.getRemoteSocketAddress();
	}

	@Override
	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public InetSocketAddress getLocalAddress() {
		return (InetSocketAddress) socket.getLocalSocketAddress();
	}

	@Override
	public String getProtocol() {
		return protocol;
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	@Override
	public void setStreams(InputStream in, OutputStream out) {
		if (in != null) {
			requestBody = in;
		}
		if (out != null) {
			responseBody = out;
		}
	}

	@Override
	public HttpPrincipal getPrincipal() {
		return null;
	}

	@Override
	public SSLSession getSSLSession() {
		return socket.getSession();
	}

	/** Headers that remember the case each name was first written in. */
	static final class CasedHeaders extends Headers {
		private final Map<String, String> names = new HashMap<String, String>();

		private String remember(String name) {
			names.putIfAbsent(name.toLowerCase(Locale.ROOT), name);
			return name;
		}

		String nameOf(String key) {
			String name = names.get(key.toLowerCase(Locale.ROOT));
			return name == null ? key : name;
		}

		@Override
		public void add(String key, String value) {
			super.add(remember(key), value);
		}

		@Override
		public void set(String key, String value) {
			super.set(remember(key), value);
		}

		@Override
		public List<String> put(String key, List<String> value) {
			return super.put(remember(key), value);
		}
	}

	/** The response body as handed out before the headers are sent. */
	private final class Body extends OutputStream {
		private OutputStream out() throws IOException {
			if (target == null) {
				throw new IOException("response headers not sent");
			}
			return target;
		}

		@Override
		public void write(int b) throws IOException {
			out().write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out().write(b, off, len);
		}

		@Override
		public void flush() throws IOException {
			out().flush();
		}

		@Override
		public void close() throws IOException {
			out().close();
		}
	}

	private static final class FixedIn extends InputStream {
		private final InputStream in;
		private long left;

		FixedIn(InputStream in, long length) {
			this.in = in;
			this.left = length;
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (left <= 0) {
				return -1;
			}
			int n = in.read(b, off, (int) Math.min(len, left));
			if (n < 0) {
				throw new EOFException();
			}
			left -= n;
			return n;
		}
	}

	private static final class ChunkedIn extends InputStream {
		private final InputStream in;
		private long left;
		private boolean done;

		ChunkedIn(InputStream in) {
			this.in = in;
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (done) {
				return -1;
			}
			if (left == 0) {
				String line = readLine(in);
				if (line == null) {
					throw new EOFException();
				}
				int semi = line.indexOf(';');
				left = Long.parseLong((semi < 0 ? line : line.substring(0, semi)).trim(), 16);
				if (left == 0) {
					for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
						// trailers are ignored
					}
					done = true;
					return -1;
				}
			}
			int n = in.read(b, off, (int) Math.min(len, left));
			if (n < 0) {
				throw new EOFException();
			}
			left -= n;
			if (left == 0) {
				readLine(in);
			}
			return n;
		}
	}

	private static final class FixedOut extends OutputStream {
		private final OutputStream out;
		private long left;

		FixedOut(OutputStream out, long length) {
			this.out = out;
			this.left = length;
		}

		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (len > left) {
				throw new IOException("more bytes than the Content-Length");
			}
			out.write(b, off, len);
			left -= len;
		}

		@Override
		public void flush() throws IOException {
			out.flush();
		}

		@Override
		public void close() throws IOException {
			out.flush();
		}
	}

	private static final class ChunkedOut extends OutputStream {
		private final OutputStream out;
		private boolean closed;

		ChunkedOut(OutputStream out) {
			this.out = out;
		}

		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (len == 0) {
				return;
			}
			out.write((Integer.toHexString(len) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(b, off, len);
			out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
		}

		@Override
		public void flush() throws IOException {
			out.flush();
		}

		@Override
		public void close() throws IOException {
			if (!closed) {
				closed = true;
				out.write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			}
			out.flush();
		}
	}
}
