/*
 * Describes one photo folder in the picker list: an id, the directory, a display name, a cover
 * image path and the photo count, all fixed at construction. Sorting puts folders whose parent is
 * the DCIM path first, then the rest, each group ordered by directory name. Equality goes by id
 * alone.
 */
package com.pelsavio.safesync4biz.photo;

import java.io.File;
import java.util.ArrayList;

// folder
class FolderItem implements FolderInfo, Comparable {

    private String id = null;
    private File directory = null;
    private String name = null;
    private String coverUrl = null;
    private int count = 0;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return "folder";
    }

    @Override
    public String getPath() {
        return coverUrl;
    }

    @Override
    public int compareTo(Object another) {
        return compareByDirectory((FolderItem) another);
    }

    /**
     * Directories directly under StoragePaths.dcimPath sort before all others, with
     * case-insensitive parent matching; within each group, names compare case-sensitively.
     * Example: DCIM/Camera against Download/x gives -1, and Camera against Screenshots (both in
     * DCIM) gives a negative name comparison.
     */
    public int compareByDirectory(FolderItem another) {

        if (this.directory.getParent().equalsIgnoreCase(StoragePaths.dcimPath)) {
            if (another.directory.getParent().equalsIgnoreCase(StoragePaths.dcimPath)) {
                return this.directory.getName().compareTo(another.directory.getName());
            } else {
                return -1;
            }
        } else if (another.directory.getParent().equalsIgnoreCase(StoragePaths.dcimPath)) {
            return 1;
        } else {
            return this.directory.getName().compareTo(another.directory.getName());
        }
    }

    @Override
    public boolean equals(Object o) {

        boolean result = false;

        if((o != null) && (o instanceof FolderItem)) {
            if(id.equalsIgnoreCase(((FolderItem) o).id)) {
                result = true;
            }
        }

        return result;
    }

    FolderItem(File folder, ArrayList photos) {

        // The id joins the path's hash code with the modification time, so the same directory gets
        // a new id once its timestamp changes.
        this.id = String.valueOf(folder.getPath().hashCode()) + String.valueOf(folder.lastModified());
        this.directory = folder;

        if (this.directory.getPath().equalsIgnoreCase(StoragePaths.externalRoot)) {
            this.name = "sdcard";
        } else {
            this.name = this.directory.getName();
        }

        // The list must be non-empty; the first photo's source URL becomes the cover, and get(0)
        // throws on an empty list.
        this.coverUrl = ((PhotoItem) photos.get(0)).getMediaFile().getSourceUrl();
        this.count = photos.size();
    }

    String getDisplayName() {
        return name;
    }

    int getCount() {
        return count;
    }

}
