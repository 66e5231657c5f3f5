/*
 * Immutable pair of a folder and its first visible list position, pushed by LocalFileFragment so
 * that goBack can restore both.
 */
package com.pelsavio.safesync4biz.local;

import java.io.File;

class FolderHistoryEntry {

    private final File folder;
    private final int scrollPosition;

    FolderHistoryEntry(File folder, int scrollPosition) {
        this.folder = folder;
        this.scrollPosition = scrollPosition;
    }

    File getFolder() {
        return folder;
    }

    int getScrollPosition() {
        return scrollPosition;
    }
}
