/*
 * Callback taking a position and its fragment, used both for tab selection and for per-fragment
 * visits.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

interface PageSelectListener {
    void onPageSelected(int index, Fragment page);
}
