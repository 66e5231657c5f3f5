/*
 * Lets a host hand out its AppActionBar to code that knows only this interface.
 */
package com.pelsavio.safesync4biz.callback;

import com.pelsavio.safesync4biz.widget.AppActionBar;

public interface ActionBarHolder {

    AppActionBar getAppActionBar();
}
