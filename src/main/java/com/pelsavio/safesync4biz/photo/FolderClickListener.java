/*
 * Reports a tap on a folder row, with the row position and its item.
 */
package com.pelsavio.safesync4biz.photo;

import android.view.View;

interface FolderClickListener {
    void onFolderClick(View view, int position, FolderItem item);
}
