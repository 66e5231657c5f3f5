/*
 * A single operation applied to one viewer page fragment at a time.
 */
package com.pelsavio.safesync4biz.onlineviewer;

interface FragmentAction {
    void apply(OnlineViewerFragment viewerFragment);
}
