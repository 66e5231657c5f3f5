/*
 * Stand-in for the cloud file server the app talks to (test and launcher use only; not the real server).
 *
 * The JSON shapes of a listing: a page (HumyoPageImplV1/V2 read it) holding nodes
 * (HumyoNodeImplV1/V2 read them). Version 1 adds formatsURI, sharingURI, sharingData, overlays and,
 * for partial uploads, isPartial; version 2 adds isShared, bookmarked and video_stream/audio_stream,
 * and gives partial uploads modified 86400 (both hide such nodes). Uris are host-relative;
 * stream sources are absolute because the core uses them as they are.
 */
package stub.server;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Nodes {

	private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");
	private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "wma");
	private static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "mov", "3gp", "avi", "mkv", "webm", "wmv");

	private final StubServer server;

	Nodes(StubServer server) {
		this.server = server;
	}

	static String uri(int version, String id) {
		return "/api/v" + version + "/" + id;
	}

	/** The node of a file or folder under the root. */
	Map<String, Object> node(int version, String rel, String thumbSize) {
		File f = server.tree.file(rel);
		boolean folder = f.isDirectory();
		String id = FileTree.id(rel, folder);
		String uri = uri(version, id);
		boolean encrypted = server.tree.isEncrypted(rel, folder);
		Links.Link link = server.links.find(rel);
		Map<String, Object> node = Json.obj(
				"id", id,
				"uri", uri,
				"fullName", f.getName(),
				"container", folder ? 1 : 0,
				"modified", f.lastModified() / 1000,
				"size", folder ? 0 : f.length(),
				"owner", server.account,
				"icon", folder ? (FileTree.isSpace(rel) ? "teamspace owner" : "folder") : "file",
				"encrypted", encrypted ? "yes" : "no",
				"av_scan_status", "scanned",
				"parent", parentUri(version, rel),
				"displaySize", displaySize(folder ? 0 : f.length()),
				"displayModified", displayModified(f.lastModified()),
				"actions", actions(rel, folder));
		if (!folder && f.lastModified() < 1000) {
			// a partial upload (epoch modification time): v1 hides nodes with isPartial, v2 those
			// modified 86400
			node.put(version == 1 ? "isPartial" : "modified", version == 1 ? 1 : 86400);
		}
		String ext = extension(f.getName());
		if (!folder && IMAGES.contains(ext)) {
			node.put("thumb", uri(version, ":thumb/" + id) + "?size=" + thumbSize);
		}
		String format = folder ? null : format(f.getName());
		if (version == 1) {
			if (format != null) {
				node.put("formatsURI", uri(1, ":formats/" + id));
			}
			node.put("sharingURI", uri);
			List<Object> links = new ArrayList<Object>();
			if (link != null) {
				links.add(Json.obj("id", link.id, "icon", "public"));
			}
			node.put("sharingData", Json.write(Json.obj("node", links)));
			List<Object> overlays = new ArrayList<Object>();
			if (link != null) {
				overlays.add("shared");
			}
			if (encrypted) {
				overlays.add("sbox");
			}
			node.put("overlays", overlays);
		} else {
			node.put("isShared", link != null ? 1 : 0);
			node.put("bookmarked", false);
			if (format != null) {
				node.put(format.equals("MP4") ? "video_stream" : "audio_stream",
						Arrays.asList(Json.obj("source", server.baseUrl() + uri)));
			}
		}
		return node;
	}

	/** The team-space root as it is listed in nobinroot. */
	Map<String, Object> teamRootNode(int version) {
		File f = server.tree.file(FileTree.TEAMSPACES);
		Map<String, Object> node = Json.obj(
				"id", FileTree.TEAMROOT,
				"uri", uri(version, FileTree.TEAMROOT),
				"fullName", FileTree.TEAMSPACES,
				"container", 1,
				"modified", f.lastModified() / 1000,
				"size", 0,
				"owner", server.account,
				"icon", "teamspaces",
				"encrypted", "no",
				"av_scan_status", "scanned",
				"parent", uri(version, FileTree.NOBINROOT),
				"actions", new ArrayList<Object>());
		if (version == 2) {
			node.put("isShared", 0);
			node.put("bookmarked", false);
		}
		return node;
	}

	/** A page; uri echoes the path that was asked for, searchId is the page id. */
	static Map<String, Object> page(int version, String uri, String id, String name, String icon, String parent,
			boolean encrypted, boolean writable, List<Object> nodes, int page, int pages) {
		List<Object> actions = new ArrayList<Object>();
		if (writable) {
			actions.add(Json.obj("id", "newFolder"));
			actions.add(Json.obj("id", "newFile"));
		}
		Map<String, Object> json = Json.obj(
				"id", id,
				"uri", uri,
				"name", name,
				"icon", icon,
				"parent", parent,
				"searchId", id,
				"pages", pages,
				"page", page,
				"encrypted", encrypted ? "yes" : "no",
				"actions", actions,
				"node", nodes);
		if (version == 1) {
			json.put("isPasswordProtected", 0);
			json.put("expires", 0);
			json.put("overlays", encrypted ? Arrays.asList("sbox") : new ArrayList<Object>());
		}
		return json;
	}

	static String parentUri(int version, String rel) {
		String parent = FileTree.parent(rel);
		if (parent.isEmpty() || parent.equals(FileTree.TEAMSPACES)) {
			return uri(version, parent.isEmpty() ? FileTree.NOBINROOT : FileTree.TEAMROOT);
		}
		return uri(version, FileTree.id(parent, true));
	}

	private List<Object> actions(String rel, boolean folder) {
		List<Object> actions = new ArrayList<Object>();
		if (FileTree.canChange(rel)) {
			if (!folder) {
				actions.add(Json.obj("id", "download"));
			}
			actions.add(Json.obj("id", "erase"));
			actions.add(Json.obj("id", "rename"));
			if (server.allowShareLink) {
				actions.add(Json.obj("id", "link"));
			}
		}
		return actions;
	}

	static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	static boolean isImage(String name) {
		return IMAGES.contains(extension(name));
	}

	/** "MP3" for audio, "MP4" for video, null for anything else. */
	static String format(String name) {
		String ext = extension(name);
		return AUDIO.contains(ext) ? "MP3" : VIDEO.contains(ext) ? "MP4" : null;
	}

	private static String displaySize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		if (size < 1024 * 1024) {
			return (size / 1024) + " KB";
		}
		return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0));
	}

	private static String displayModified(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
	}
}
