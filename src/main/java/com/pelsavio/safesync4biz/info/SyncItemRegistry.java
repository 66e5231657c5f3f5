package com.pelsavio.safesync4biz.info;

import com.pelsavio.safesync.core.provider.TransferFile;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds the files picked for upload between the picker screen and the upload scan.
 */
public final class SyncItemRegistry {

    private static final ArrayList<TransferFile> items = new ArrayList<TransferFile>();

    private SyncItemRegistry() {
    }

    public static synchronized void clear() {
        items.clear();
    }

    public static synchronized void addItem(TransferFile item) {
        items.add(item);
    }

    public static synchronized void addItems(Collection<TransferFile> newItems) {
        items.addAll(newItems);
    }

    public static synchronized int getCount() {
        return items.size();
    }

    /**
     * The registered files themselves, not a copy.
     */
    public static ArrayList<TransferFile> getItems() {
        return items;
    }
}
