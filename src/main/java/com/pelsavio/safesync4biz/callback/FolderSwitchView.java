/*
 * Contract for a screen that can enable or disable folder switching, report that state, and expose
 * its FolderSwitchLayout.
 */
package com.pelsavio.safesync4biz.callback;

import com.pelsavio.safesync4biz.widget.FolderSwitchLayout;

public interface FolderSwitchView {

    void setFolderSwitchEnabled(boolean enabled);

    boolean isFolderSwitchEnabled();

    FolderSwitchLayout getFolderSwitchLayout();

}
