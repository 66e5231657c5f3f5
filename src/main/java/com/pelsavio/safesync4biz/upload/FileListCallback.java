/*
 * Receives the loaded list of upload items once a background load finishes.
 */
package com.pelsavio.safesync4biz.upload;

import java.util.ArrayList;

interface FileListCallback {
    void onFilesLoaded(ArrayList files);
}
