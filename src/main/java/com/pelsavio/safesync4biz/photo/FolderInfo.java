/*
 * Declares read access to a folder's name, id and path.
 */
package com.pelsavio.safesync4biz.photo;

interface FolderInfo {
    String getName();
    String getId();
    String getPath();
}
