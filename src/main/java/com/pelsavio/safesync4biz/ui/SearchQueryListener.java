/*
 * Starts a new search in SearchActivity on a non-empty submit by storing the query, resetting
 * prior search state, then starting the search.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v7.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final SearchActivity activity;

    SearchQueryListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        if (s != null && s.length() > 0) {
            activity.query = s;
            activity.resetSearch();
            activity.startSearch();
        }
        // True marks the submit as handled even for an empty query.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }
}
