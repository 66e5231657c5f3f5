/*
 * Wraps one image file as a selectable grid entry: it holds a TransferFile built from the file and
 * a selection flag toggled by the photo grid. Sorting puts the newest modification time first, and
 * equality goes by a random per-instance id.
 */
package com.pelsavio.safesync4biz.photo;

import com.pelsavio.safesync.core.provider.TransferFile;

import java.io.File;
import java.util.UUID;

// photo file item
class PhotoItem implements FolderInfo, Comparable {

    private String id = null;
    private long lastModified = 0;

    private TransferFile mediaFile = null;
    private boolean selected = false;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return "image";
    }

    @Override
    public String getPath() {
        return mediaFile.getSourceUrl();
    }

    @Override
    public int compareTo(Object another) {
        return compareByDate((PhotoItem) another);
    }

    /**
     * Newest first: a later lastModified returns -1. Example: 2000 against 1000 gives -1, 1000
     * against 2000 gives 1, and equal times give 0.
     */
    public int compareByDate(PhotoItem another) {
        if (lastModified > another.lastModified) {
            return -1;
        } else if (lastModified < another.lastModified) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {

        boolean result = false;

        if((o != null) && (o instanceof PhotoItem)) {
            // Since each id is a random UUID, two PhotoItems for the same file never compare
            // equal.
            if(id.equalsIgnoreCase(((PhotoItem)o).id)) {
                result = true;
            }
        }

        return result;
    }

    PhotoItem(File file, String mimeType, String contentUri, boolean registerContent) {

        this.id = UUID.randomUUID().toString();
        // The timestamp is read once here; later changes to the file do not affect sorting.
        this.lastModified = file.lastModified();

        this.mediaFile = TransferFile.getInstance(file, mimeType, contentUri, registerContent);
        this.selected = false;
    }

    TransferFile getMediaFile() {
        return mediaFile;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    boolean isSelected() {
        return selected;
    }


}
