package com.pelsavio.safesync4biz.callback;

/**
 * Implemented by the activity that hosts the online list fragment, which reaches it as a
 * NavigationView.
 */
public interface OnlineFragmentHost extends NavigationView {
}
