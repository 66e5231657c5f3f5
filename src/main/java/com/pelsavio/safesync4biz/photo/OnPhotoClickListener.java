/*
 * Receives the clicked view, its adapter position and the bound photo item.
 */
package com.pelsavio.safesync4biz.photo;

import android.view.View;

interface OnPhotoClickListener {
    void onItemClick(View view, int position, PhotoItem item);
}
