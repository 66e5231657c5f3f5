/*
 * Captures the external storage root and public DCIM path once, at class initialisation.
 */
package com.pelsavio.safesync4biz.photo;

import android.os.Environment;

class StoragePaths {
    static final String externalRoot = Environment.getExternalStorageDirectory().getPath();
    static final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
}
