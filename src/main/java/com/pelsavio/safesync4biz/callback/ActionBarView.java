/*
 * Contract for a view that exposes its AppActionBar and accepts a title.
 */
package com.pelsavio.safesync4biz.callback;

import com.pelsavio.safesync4biz.widget.AppActionBar;

public interface ActionBarView {

    AppActionBar getAppActionBar();

    void setTitle(String title);

}
