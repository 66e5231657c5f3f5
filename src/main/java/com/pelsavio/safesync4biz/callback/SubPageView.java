/*
 * Contract for a secondary page exposing its action bar, a title setter and back handling.
 */
package com.pelsavio.safesync4biz.callback;

import com.pelsavio.safesync4biz.widget.AppActionBar;

public interface SubPageView {

    AppActionBar getAppActionBar();

    void setTitle(String strTitle);

    void onBack();
}
