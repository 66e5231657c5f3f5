/*
 * Stand-in for the cloud file server the app talks to (test and launcher use only; not the real server).
 *
 * The account's files on disk and how API paths name them. Under the root folder:
 *   personal/          the account's personal folder
 *   teamspaces/NAME/   one folder per team space
 *   .recycle/          what "delete" (recycle) moved away
 * A node's id is its path under the root, each segment encoded as android.net.Uri.encode does,
 * with a trailing "/" for folders; its uri is "/api/v1/" or "/api/v2/" followed by the id. Two
 * listings are made up: "nobinroot" (the personal folder and the team-space root) and
 * ":files:teamspaces" (the team spaces).
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class FileTree {

	static final String PERSONAL = "personal";
	static final String TEAMSPACES = "teamspaces";
	static final String RECYCLE = ".recycle";
	static final String NOBINROOT = "nobinroot";
	static final String TEAMROOT = ":files:teamspaces";

	private static final String UNRESERVED = "_-!.~'()*";

	final File root;
	private final List<String> encrypted;

	FileTree(File root, List<String> encrypted) {
		this.root = root;
		this.encrypted = encrypted;
		new File(root, PERSONAL).mkdirs();
		new File(root, TEAMSPACES).mkdirs();
		for (String folder : encrypted) {
			new File(root, folder).mkdirs();
		}
	}

	/** The path under the root named by an encoded id (a trailing "/" is allowed). */
	static String decode(String id) {
		StringBuilder rel = new StringBuilder();
		for (String segment : id.split("/")) {
			if (segment.isEmpty()) {
				continue;
			}
			String name = percentDecode(segment);
			if (name.equals(".") || name.equals("..") || name.indexOf('/') >= 0 || name.indexOf('\0') >= 0) {
				throw new IllegalArgumentException("bad path segment: " + segment);
			}
			if (rel.length() > 0) {
				rel.append('/');
			}
			rel.append(name);
		}
		return rel.toString();
	}

	static String encode(String rel) {
		StringBuilder sb = new StringBuilder();
		for (String segment : rel.split("/")) {
			if (sb.length() > 0) {
				sb.append('/');
			}
			for (byte b : segment.getBytes(StandardCharsets.UTF_8)) {
				char c = (char) (b & 0xff);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || UNRESERVED.indexOf(c) >= 0) {
					sb.append(c);
				} else {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
		}
		return sb.toString();
	}

	/** Decodes %XX escapes only; a "+" stays a "+". */
	static String percentDecode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == '%' && i + 2 < bytes.length) {
				out.write(Integer.parseInt(new String(bytes, i + 1, 2, StandardCharsets.US_ASCII), 16));
				i += 2;
			} else {
				out.write(bytes[i]);
			}
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	static String id(String rel, boolean folder) {
		return encode(rel) + (folder ? "/" : "");
	}

	static String name(String rel) {
		return rel.substring(rel.lastIndexOf('/') + 1);
	}

	static String parent(String rel) {
		int slash = rel.lastIndexOf('/');
		return slash < 0 ? "" : rel.substring(0, slash);
	}

	private static String[] segments(String rel) {
		return rel.isEmpty() ? new String[0] : rel.split("/");
	}

	File file(String rel) {
		return rel.isEmpty() ? root : new File(root, rel);
	}

	/** True for the folders of the team spaces themselves. */
	static boolean isSpace(String rel) {
		String[] s = segments(rel);
		return s.length == 2 && s[0].equals(TEAMSPACES);
	}

	/** True where new files and folders may be made: in the personal folder or in a team space. */
	boolean canHoldNew(String rel) {
		String[] s = segments(rel);
		if (s.length >= 1 && s[0].equals(PERSONAL)) {
			return true;
		}
		return s.length >= 2 && s[0].equals(TEAMSPACES) && new File(root, TEAMSPACES + "/" + s[1]).isDirectory();
	}

	/** True for what may be renamed, deleted or shared: anything inside those folders. */
	static boolean canChange(String rel) {
		String[] s = segments(rel);
		return (s.length >= 2 && s[0].equals(PERSONAL)) || (s.length >= 3 && s[0].equals(TEAMSPACES));
	}

	/**
	 * Folders at or under a folder of the encrypted setting are encrypted, and so are the *.spt
	 * files in them (the core expects an encrypted file to carry the ".spt" suffix).
	 */
	boolean isEncrypted(String rel, boolean folder) {
		if (!folder && !rel.toLowerCase(Locale.ROOT).endsWith(".spt")) {
			return false;
		}
		for (String e : encrypted) {
			if (rel.equals(e) || rel.startsWith(e + "/")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The entries of a folder, folders first, each group ordered by orderBy (fileName,
	 * fileModified or fileSize) in orderDirection (Asc or Desc).
	 */
	static List<File> children(File dir, String orderBy, String orderDirection) {
		File[] files = dir.listFiles();
		List<File> list = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
		Comparator<File> key;
		if ("fileModified".equals(orderBy)) {
			key = Comparator.comparingLong(File::lastModified);
		} else if ("fileSize".equals(orderBy)) {
			key = Comparator.comparingLong(File::length);
		} else {
			key = Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER);
		}
		key = key.thenComparing(File::getName);
		if ("Desc".equalsIgnoreCase(orderDirection)) {
			key = key.reversed();
		}
		Collections.sort(list, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(key));
		return list;
	}

	/** Paths under rel whose name contains the text, ignoring case; the recycle folder is skipped. */
	List<String> search(String rel, String text, int max) {
		List<String> found = new ArrayList<String>();
		String needle = text.toLowerCase(Locale.ROOT);
		walk(rel, needle, found, max);
		return found;
	}

	private void walk(String rel, String needle, List<String> found, int max) {
		for (File f : children(file(rel), "fileName", "Asc")) {
			if (found.size() >= max) {
				return;
			}
			String childRel = rel.isEmpty() ? f.getName() : rel + "/" + f.getName();
			if (childRel.equals(RECYCLE)) {
				continue;
			}
			if (f.getName().toLowerCase(Locale.ROOT).contains(needle) && !isSpace(childRel) && !rel.isEmpty()) {
				found.add(childRel);
			}
			if (f.isDirectory()) {
				walk(childRel, needle, found, max);
			}
		}
	}

	/** Bytes held by the personal folder and the team spaces. */
	long usage() {
		return size(new File(root, PERSONAL)) + size(new File(root, TEAMSPACES));
	}

	private static long size(File f) {
		if (f.isFile()) {
			return f.length();
		}
		long sum = 0;
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				sum += size(c);
			}
		}
		return sum;
	}

	/** Changes whenever the content is written: size and modification time in microseconds. */
	static String etag(File f) throws IOException {
		FileTime t = Files.getLastModifiedTime(f.toPath());
		return "\"" + Long.toHexString(f.length()) + "-" + Long.toHexString(t.to(TimeUnit.MICROSECONDS)) + "\"";
	}

	/** Moves a file or folder into the recycle folder. */
	boolean recycle(String rel) {
		File bin = new File(root, RECYCLE);
		bin.mkdirs();
		return file(rel).renameTo(new File(bin, System.currentTimeMillis() + "-" + name(rel)));
	}
}
