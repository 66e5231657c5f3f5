/*
 * Pairs a page's FragmentInfo with the drawable resource of its tab icon, both read by
 * MainPagerAdapter.
 */
package com.pelsavio.safesync4biz.ui;

import com.pelsavio.safesync4biz.model.FragmentInfo;

class PageInfo {
    final FragmentInfo info;
    final int iconRes;

    PageInfo(FragmentInfo info, int iconRes) {
        this.info = info;
        this.iconRes = iconRes;
    }
}
