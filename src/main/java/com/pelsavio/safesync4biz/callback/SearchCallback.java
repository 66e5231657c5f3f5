package com.pelsavio.safesync4biz.callback;

/**
 * Implemented by the activity that hosts the search fragment: its action bar, title and back
 * handling.
 */
public interface SearchCallback extends SubPageView {
}
