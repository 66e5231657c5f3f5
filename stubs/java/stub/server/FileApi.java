/*
 * Stand-in for the cloud file server the app talks to (test and launcher use only; not the real server).
 *
 * The calls on files and folders: listing (pages of perPage, 100 by default, ordered by
 * fileName/fileModified/fileSize, Asc/Desc), search (?q=), HEAD/GET/PUT/DELETE of files with ETag,
 * Last-Modified and Content-Length, and the POST actions Create (folder, or v1 share link with
 * entity=link), Update (rename with name=, recycle with updateType=recycle), Delete, and the v2
 * CreateLink/UpdateLink/DeleteLink. Also thumbnails (:thumb/ID?size=N) and v1 stream formats
 * (:formats/ID).
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class FileApi {

	private final StubServer server;
	private final FileTree tree;

	FileApi(StubServer server) {
		this.server = server;
		this.tree = server.tree;
	}

	/** Old paths of renamed nodes and their new ones: a node keeps its id when it is renamed. */
	private final Map<String, String> renamed = new java.util.concurrent.ConcurrentHashMap<>();

	/** The path a renamed node (or what it holds) has now, for a path that no longer exists. */
	private String renamedTo(String rel) {
		for (int i = 0; i < 100 && !tree.file(rel).exists(); i++) {
			String found = null;
			for (Map.Entry<String, String> e : renamed.entrySet()) {
				if (rel.equals(e.getKey()) || rel.startsWith(e.getKey() + "/")) {
					found = e.getValue() + rel.substring(e.getKey().length());
				}
			}
			if (found == null) {
				break;
			}
			rel = found;
		}
		return rel;
	}

	/** A request on /api/vN/{rest}, where rest is a node id or one of the made-up listings. */
	void handle(HttpExchange ex, int version, String rest, Map<String, String> query) throws IOException {
		String method = ex.getRequestMethod();
		String trimmed = rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest;
		if (trimmed.equals(FileTree.NOBINROOT) || trimmed.equals(FileTree.TEAMROOT)) {
			made(ex, version, trimmed, query);
			return;
		}
		String rel;
		try {
			rel = FileTree.decode(rest);
		} catch (IllegalArgumentException e) {
			StubServer.notFound(ex);
			return;
		}
		rel = renamedTo(rel);
		File f = tree.file(rel);
		if (rel.isEmpty() || rel.equals(FileTree.RECYCLE) || rel.startsWith(FileTree.RECYCLE + "/")) {
			StubServer.notFound(ex);
		} else if (method.equals("GET") && f.isDirectory()) {
			if (query.containsKey("q")) {
				search(ex, version, rel, FileTree.id(rel, true), query.get("q"));
			} else {
				list(ex, version, rel, query);
			}
		} else if (method.equals("GET") || method.equals("HEAD")) {
			send(ex, f);
		} else if (method.equals("PUT")) {
			put(ex, version, rel, f);
		} else if (method.equals("DELETE")) {
			delete(ex, rel, f);
		} else if (method.equals("POST")) {
			post(ex, version, rel, f, StubServer.form(ex));
		} else {
			StubServer.reply(ex, 405, StubServer.error("METHOD_NOT_ALLOWED"));
		}
	}

	/** nobinroot (the personal folder and the team-space root) and :files:teamspaces (the spaces). */
	private void made(HttpExchange ex, int version, String which, Map<String, String> query) throws IOException {
		boolean root = which.equals(FileTree.NOBINROOT);
		String method = ex.getRequestMethod();
		if (method.equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", "0");
			ex.sendResponseHeaders(200, -1);
			return;
		}
		if (method.equals("POST")) {
			StubServer.reply(ex, 200, StubServer.error("PERMISSION_DENIED"));
			return;
		}
		if (!method.equals("GET")) {
			StubServer.reply(ex, 405, StubServer.error("METHOD_NOT_ALLOWED"));
			return;
		}
		if (query.containsKey("q")) {
			search(ex, version, root ? "" : FileTree.TEAMSPACES, which, query.get("q"));
			return;
		}
		List<Object> nodes = new ArrayList<Object>();
		if (root) {
			nodes.add(server.nodes.node(version, FileTree.PERSONAL, thumbSize(query)));
			nodes.add(server.nodes.teamRootNode(version));
		} else {
			for (File space : FileTree.children(tree.file(FileTree.TEAMSPACES), query.get("orderBy"), query.get("orderDirection"))) {
				if (space.isDirectory()) {
					nodes.add(server.nodes.node(version, FileTree.TEAMSPACES + "/" + space.getName(), thumbSize(query)));
				}
			}
		}
		pageOf(ex, version, which, which, root ? FileTree.NOBINROOT : FileTree.TEAMSPACES,
				root ? null : Nodes.uri(version, FileTree.NOBINROOT), false, false, nodes, query);
	}

	private void list(HttpExchange ex, int version, String rel, Map<String, String> query) throws IOException {
		List<Object> nodes = new ArrayList<Object>();
		for (File child : FileTree.children(tree.file(rel), query.get("orderBy"), query.get("orderDirection"))) {
			nodes.add(server.nodes.node(version, rel + "/" + child.getName(), thumbSize(query)));
		}
		pageOf(ex, version, rel, FileTree.id(rel, true), FileTree.name(rel), Nodes.parentUri(version, rel),
				tree.isEncrypted(rel, true), tree.canHoldNew(rel), nodes, query);
	}

	/** Answers one page of the nodes; page numbers start at 1 (0 is taken as 1). */
	private void pageOf(HttpExchange ex, int version, String rel, String id, String name, String parent,
			boolean encrypted, boolean writable, List<Object> all, Map<String, String> query) throws IOException {
		int perPage = Math.max(1, number(query.get("perPage"), 100));
		int pages = Math.max(1, (all.size() + perPage - 1) / perPage);
		int page = Math.max(1, number(query.get("page"), 1));
		int from = Math.min(all.size(), (page - 1) * perPage);
		List<Object> nodes = new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + perPage)));
		String icon = FileTree.isSpace(rel) ? "teamspace owner" : "folder";
		StubServer.reply(ex, 200, Nodes.page(version, ex.getRequestURI().getRawPath(), id, name, icon, parent,
				encrypted, writable, nodes, page, pages));
	}

	private void search(HttpExchange ex, int version, String rel, String id, String text) throws IOException {
		List<Object> nodes = new ArrayList<Object>();
		for (String found : tree.search(rel, text == null ? "" : text, 1000)) {
			nodes.add(server.nodes.node(version, found, "94"));
		}
		StubServer.reply(ex, 200, Nodes.page(version, ex.getRequestURI().getRawPath(), id, text, "folder",
				null, false, false, nodes, 1, 1));
	}

	/** HEAD or GET of a file (a folder answers HEAD with no body); If-None-Match gives 304. */
	private void send(HttpExchange ex, File f) throws IOException {
		if (!f.exists()) {
			StubServer.notFound(ex);
			return;
		}
		ex.getResponseHeaders().set("Last-Modified", Exchange.HTTP_DATE.format(new Date(f.lastModified()).toInstant()));
		if (f.isDirectory()) {
			ex.getResponseHeaders().set("Content-Length", "0");
			ex.sendResponseHeaders(200, -1);
			return;
		}
		String etag = FileTree.etag(f);
		ex.getResponseHeaders().set("ETag", etag);
		String type = URLConnection.guessContentTypeFromName(f.getName());
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
			ex.sendResponseHeaders(304, -1);
			return;
		}
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
			ex.sendResponseHeaders(200, -1);
			return;
		}
		ex.sendResponseHeaders(200, f.length() > 0 ? f.length() : -1);
		try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
			if (server.downloadRate <= 0) {
				in.transferTo(out);
				return;
			}
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0;) {
				out.write(chunk, 0, n);
				out.flush();
				sleep(n * 1000L / server.downloadRate);
			}
		}
	}

	private static void sleep(long millis) throws IOException {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
	}

	/**
	 * Writes the body to the file. The parent folder is made only with X-Humyo-Create-Dirs: 1. A
	 * body cut short leaves the file with an epoch modification time, which the core reads as a
	 * partial upload. 201 for a new file, 200 for a replaced one, 507 over the quota.
	 */
	private void put(HttpExchange ex, int version, String rel, File f) throws IOException {
		String parent = FileTree.parent(rel);
		if (!tree.canHoldNew(parent) || f.isDirectory()) {
			StubServer.reply(ex, 403, StubServer.error("PERMISSION_DENIED"));
			return;
		}
		File dir = f.getParentFile();
		if (!dir.isDirectory()) {
			if (!"1".equals(ex.getRequestHeaders().getFirst("X-Humyo-Create-Dirs")) || !dir.mkdirs()) {
				StubServer.notFound(ex);
				return;
			}
		}
		String length = ex.getRequestHeaders().getFirst("Content-Length");
		if (length != null && tree.usage() - (f.isFile() ? f.length() : 0) + Long.parseLong(length) > server.quota) {
			StubServer.reply(ex, 507, StubServer.error("QUOTA_EXCEEDED"));
			return;
		}
		boolean existed = f.exists();
		try (InputStream in = ex.getRequestBody(); OutputStream out = new FileOutputStream(f)) {
			in.transferTo(out);
		} catch (IOException e) {
			f.setLastModified(0);
			throw e;
		}
		sleep(server.uploadDelay);
		String id = FileTree.id(rel, false);
		StubServer.reply(ex, existed ? 200 : 201, StubServer.ok("id", id, "uri", Nodes.uri(version, id)));
	}

	/** HTTP DELETE of a file (the core sends it for partial uploads): 204. */
	private void delete(HttpExchange ex, String rel, File f) throws IOException {
		if (!f.isFile()) {
			if (f.exists()) {
				StubServer.reply(ex, 403, StubServer.error("PERMISSION_DENIED"));
			} else {
				StubServer.notFound(ex);
			}
			return;
		}
		if (!f.delete()) {
			StubServer.reply(ex, 403, StubServer.error("PERMISSION_DENIED"));
			return;
		}
		server.links.deleted(rel);
		ex.sendResponseHeaders(204, -1);
	}

	private void post(HttpExchange ex, int version, String rel, File f, Map<String, String> form) throws IOException {
		String action = String.valueOf(form.get("action"));
		if (!f.exists()) {
			StubServer.notFound(ex);
		} else if (action.equals("Create") && "link".equals(form.get("entity"))) {
			server.links.createV1(ex, rel, form);
		} else if (action.equals("Create")) {
			createFolder(ex, version, rel, f, form.get("name"));
		} else if (action.equals("Update") && "recycle".equals(form.get("updateType"))) {
			recycle(ex, rel);
		} else if (action.equals("Update") && form.get("name") != null) {
			rename(ex, version, rel, f, form.get("name"));
		} else if (action.equals("Delete")) {
			// a cancelled upload is removed this way
			if (!FileTree.canChange(rel) || !f.isFile() || !f.delete()) {
				StubServer.reply(ex, 200, StubServer.error("PERMISSION_DENIED"));
			} else {
				server.links.deleted(rel);
				StubServer.reply(ex, 200, StubServer.ok());
			}
		} else if (action.equals("CreateLink") || action.equals("UpdateLink")) {
			server.links.setV2(ex, rel, form);
		} else if (action.equals("DeleteLink")) {
			server.links.deleteV2(ex, rel);
		} else {
			StubServer.reply(ex, 200, StubServer.error("UNKNOWN_ACTION"));
		}
	}

	private void createFolder(HttpExchange ex, int version, String rel, File f, String name) throws IOException {
		if (!f.isDirectory() || !tree.canHoldNew(rel)) {
			StubServer.reply(ex, 200, StubServer.error("PERMISSION_DENIED"));
		} else if (!validName(name)) {
			StubServer.reply(ex, 200, StubServer.error("INVALID_NAME"));
		} else if (new File(f, name).exists()) {
			StubServer.reply(ex, 200, StubServer.error("NAME_TAKEN"));
		} else if (!new File(f, name).mkdir()) {
			StubServer.reply(ex, 200, StubServer.error("PERMISSION_DENIED"));
		} else {
			String id = FileTree.id(rel + "/" + name, true);
			StubServer.reply(ex, 200, StubServer.ok("id", id, "uri", Nodes.uri(version, id)));
		}
	}

	/**
	 * The core sends a file's new name without its extension (RenameNodeJob/RenameNodeTask add
	 * the old extension back locally), so a file keeps the extension after its last dot.
	 */
	private void rename(HttpExchange ex, int version, String rel, File f, String name) throws IOException {
		if (!FileTree.canChange(rel)) {
			StubServer.reply(ex, 200, StubServer.error("PERMISSION_DENIED"));
			return;
		}
		if (!validName(name)) {
			StubServer.reply(ex, 200, StubServer.error("INVALID_NAME"));
			return;
		}
		String ext = Nodes.extension(f.getName());
		String newName = f.isDirectory() || ext.isEmpty() ? name : name + f.getName().substring(f.getName().lastIndexOf('.'));
		File target = new File(f.getParentFile(), newName);
		String newRel = FileTree.parent(rel) + "/" + newName;
		if (target.exists()) {
			StubServer.reply(ex, 200, StubServer.error("NAME_TAKEN"));
		} else if (!f.renameTo(target)) {
			StubServer.reply(ex, 200, StubServer.error("PERMISSION_DENIED"));
		} else {
			server.links.moved(rel, newRel);
			renamed.put(rel, newRel);
			String id = FileTree.id(newRel, target.isDirectory());
			StubServer.reply(ex, 200, StubServer.ok("id", id, "uri", Nodes.uri(version, id)));
		}
	}

	private void recycle(HttpExchange ex, String rel) throws IOException {
		if (!FileTree.canChange(rel) || !tree.recycle(rel)) {
			StubServer.reply(ex, 200, StubServer.error("PERMISSION_DENIED"));
		} else {
			server.links.deleted(rel);
			StubServer.reply(ex, 200, StubServer.ok());
		}
	}

	/** GET /api/vN/:thumb/{id}?size=N: the image scaled to fit N x N, as JPEG. */
	void thumb(HttpExchange ex, String id, Map<String, String> query) throws IOException {
		File f;
		try {
			f = tree.file(FileTree.decode(id));
		} catch (IllegalArgumentException e) {
			StubServer.notFound(ex);
			return;
		}
		BufferedImage image = f.isFile() && Nodes.isImage(f.getName()) ? ImageIO.read(f) : null;
		if (image == null) {
			StubServer.notFound(ex);
			return;
		}
		int size = Math.max(1, number(query.get("size"), 94));
		double scale = Math.min(1.0, (double) size / Math.max(image.getWidth(), image.getHeight()));
		int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
		BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = small.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, Color.WHITE, null);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(small, "jpg", jpeg);
		ex.getResponseHeaders().set("Content-Type", "image/jpeg");
		ex.getResponseHeaders().set("ETag", FileTree.etag(f));
		ex.sendResponseHeaders(200, jpeg.size());
		try (OutputStream out = ex.getResponseBody()) {
			jpeg.writeTo(out);
		}
	}

	/** GET /api/v1/:formats/{id}: the one stream of an audio or video file (the file itself). */
	void formats(HttpExchange ex, String id) throws IOException {
		File f;
		try {
			f = tree.file(FileTree.decode(id));
		} catch (IllegalArgumentException e) {
			StubServer.notFound(ex);
			return;
		}
		String format = f.isFile() ? Nodes.format(f.getName()) : null;
		if (format == null) {
			StubServer.notFound(ex);
			return;
		}
		String dataUri = server.baseUrl() + Nodes.uri(1, id);
		StubServer.reply(ex, 200, Json.obj("node", Arrays.asList(Json.obj("format", format, "dataURI", dataUri))));
	}

	private static boolean validName(String name) {
		return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}

	private static String thumbSize(Map<String, String> query) {
		return query.get("thumbSize") != null ? query.get("thumbSize") : "94";
	}

	private static int number(String s, int otherwise) {
		try {
			return s == null ? otherwise : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
