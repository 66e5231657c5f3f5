package com.pelsavio.safesync.core.util;

import java.io.File;

/**
 * Deletes a file, or a folder with everything in it, off the caller's thread.
 */
public class FileWorker extends Thread {
	private final File file;

	public FileWorker(File file) {
		this.file = file;
	}

	@Override
	public void run() {
		delete(file);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
