/*
 * Stand-in for the cloud file server the app talks to (test and launcher use only; not the real server).
 *
 * Share links, kept in memory, one per file or folder, with an optional password and an expiry
 * (epoch seconds, 0 = none).
 * v1: POST {sharingURI} action=Create&entity=link[&password][&expires]&password_changed answers
 *     added[0].id (or updated[0].uri); GET /api/v1/{linkId} answers shareLinkUri and the page
 *     fields isPasswordProtected/expires; POST /api/v1/{linkId} action=Delete removes it.
 * v2: POST {node.uri} action=CreateLink|UpdateLink[&password]&expires answers shareLinkUri;
 *     action=DeleteLink; GET /api/v2/sharelink/{node.id} answers sharelinks{password, expires}.
 *     The policy rules apply: SHARELINK_DISALLOWED, PASSWORD_REQUIRED, EXPIRES_REQUIRED,
 *     OVER_EXPIRATION_LIMIT (POLICY_VIOLATED), and LOCKED_DOWN while share links are locked down.
 * The public link (shareLinkUri) is only a name: the stand-in does not serve it.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class Links {

	static final String PREFIX = ":links:";

	static final class Link {
		final String id;
		final String url;
		String rel;
		String password = "";
		long expires;

		Link(String id, String rel, String url) {
			this.id = id;
			this.rel = rel;
			this.url = url;
		}
	}

	private final StubServer server;
	private final Map<String, Link> byRel = new HashMap<String, Link>();
	private int next = 1;

	Links(StubServer server) {
		this.server = server;
	}

	synchronized Link find(String rel) {
		return byRel.get(rel);
	}

	private synchronized Link byId(String id) {
		for (Link link : byRel.values()) {
			if (link.id.equals(id)) {
				return link;
			}
		}
		return null;
	}

	private synchronized Link create(String rel) {
		Link link = new Link(PREFIX + next++, rel, server.baseUrl() + "/share/" + UUID.randomUUID().toString().replace("-", ""));
		byRel.put(rel, link);
		return link;
	}

	private synchronized void remove(Link link) {
		byRel.remove(link.rel);
	}

	/** Links of a renamed node and of what it holds follow it. */
	synchronized void moved(String from, String to) {
		for (Link link : new ArrayList<Link>(byRel.values())) {
			if (link.rel.equals(from) || link.rel.startsWith(from + "/")) {
				byRel.remove(link.rel);
				link.rel = to + link.rel.substring(from.length());
				byRel.put(link.rel, link);
			}
		}
	}

	/** Links of a deleted node and of what it held go away. */
	synchronized void deleted(String rel) {
		byRel.values().removeIf(link -> link.rel.equals(rel) || link.rel.startsWith(rel + "/"));
	}

	void createV1(HttpExchange ex, String rel, Map<String, String> form) throws IOException {
		if (!FileTree.canChange(rel) || !server.allowShareLink) {
			StubServer.reply(ex, 200, StubServer.error("PERMISSION_DENIED"));
			return;
		}
		if (server.lockdown) {
			StubServer.reply(ex, 200, StubServer.error("LOCKED_DOWN"));
			return;
		}
		Link link = find(rel);
		boolean added = link == null;
		if (added) {
			link = create(rel);
		}
		if (form.get("password") != null && (added || "true".equals(form.get("password_changed")))) {
			link.password = form.get("password");
		}
		if (form.get("expires") != null) {
			link.expires = seconds(form.get("expires"));
		}
		if (added) {
			StubServer.reply(ex, 200, StubServer.ok("Code", "OK", "added", Arrays.asList(Json.obj("id", link.id))));
		} else {
			StubServer.reply(ex, 200, StubServer.ok("Code", "OK", "updated", Arrays.asList(Json.obj("uri", "/" + link.id))));
		}
	}

	/** GET or POST (action=Delete) on /api/v1/{linkId}. */
	void v1(HttpExchange ex, String id) throws IOException {
		Link link = byId(id);
		if (ex.getRequestMethod().equals("POST")) {
			Map<String, String> form = StubServer.form(ex);
			if (!"Delete".equals(form.get("action"))) {
				StubServer.reply(ex, 200, StubServer.error("UNKNOWN_ACTION"));
			} else if (link == null) {
				StubServer.reply(ex, 200, StubServer.error("ENTITY_NOT_FOUND"));
			} else if (server.lockdown) {
				StubServer.reply(ex, 200, StubServer.error("LOCKED_DOWN"));
			} else {
				remove(link);
				StubServer.reply(ex, 200, StubServer.ok());
			}
			return;
		}
		if (link == null) {
			StubServer.notFound(ex);
			return;
		}
		Map<String, Object> page = Nodes.page(1, Nodes.uri(1, link.id), link.id, FileTree.name(link.rel), "public",
				null, false, false, new ArrayList<Object>(), 1, 1);
		page.put("isPasswordProtected", link.password.isEmpty() ? 0 : 1);
		page.put("expires", link.expires);
		page.put("shareLinkUri", link.url);
		StubServer.reply(ex, 200, page);
	}

	void setV2(HttpExchange ex, String rel, Map<String, String> form) throws IOException {
		Link link = find(rel);
		String password = form.get("password") != null ? form.get("password") : link != null ? link.password : "";
		long expires = form.get("expires") != null ? seconds(form.get("expires")) : link != null ? link.expires : 0;
		String violated = null;
		if (!server.allowShareLink || !FileTree.canChange(rel)) {
			violated = "SHARELINK_DISALLOWED";
		} else if (server.forcePassword && password.isEmpty()) {
			violated = "PASSWORD_REQUIRED";
		} else if (server.forceExpiration && expires == 0) {
			violated = "EXPIRES_REQUIRED";
		} else if (server.expirationLimit > 0 && expires > System.currentTimeMillis() / 1000 + server.expirationLimit * 86400L) {
			violated = "OVER_EXPIRATION_LIMIT";
		}
		if (server.lockdown) {
			StubServer.reply(ex, 200, StubServer.error("LOCKED_DOWN"));
		} else if (violated != null) {
			StubServer.reply(ex, 200, Json.obj("Status", "Error", "Code", "POLICY_VIOLATED", "Message", violated));
		} else {
			if (link == null) {
				link = create(rel);
			}
			link.password = password;
			link.expires = expires;
			StubServer.reply(ex, 200, StubServer.ok("shareLinkUri", link.url));
		}
	}

	void deleteV2(HttpExchange ex, String rel) throws IOException {
		Link link = find(rel);
		if (server.lockdown) {
			StubServer.reply(ex, 200, StubServer.error("LOCKED_DOWN"));
		} else if (link == null) {
			StubServer.reply(ex, 200, StubServer.error("ENTITY_NOT_FOUND"));
		} else {
			remove(link);
			StubServer.reply(ex, 200, StubServer.ok());
		}
	}

	/** GET /api/v2/sharelink/{node.id}. */
	void infoV2(HttpExchange ex, String id) throws IOException {
		String rel;
		try {
			rel = FileTree.decode(id);
		} catch (IllegalArgumentException e) {
			StubServer.notFound(ex);
			return;
		}
		Link link = find(rel);
		if (!server.tree.file(rel).exists()) {
			StubServer.notFound(ex);
		} else if (link == null) {
			StubServer.reply(ex, 200, StubServer.error("ENTITY_NOT_FOUND"));
		} else {
			StubServer.reply(ex, 200, StubServer.ok("sharelinks",
					Json.obj("password", !link.password.isEmpty(), "expires", link.expires)));
		}
	}

	/** Epoch seconds; an empty value means no expiry. */
	private static long seconds(String value) {
		try {
			return value.trim().isEmpty() ? 0 : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
