/*
 * Contract through which LocalFileAdapter forwards row taps and long presses to LocalFileFragment.
 */
package com.pelsavio.safesync4biz.local;

import android.view.View;

interface FileItemListener {
    void onItemClick(View view, int position, LocalFileItem item);

    boolean onItemLongClick(View view, int position, LocalFileItem item);
}
