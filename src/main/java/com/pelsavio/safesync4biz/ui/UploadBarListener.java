/*
 * Moves SubActivity's floating action menu along with the upload progress bar. When the bar starts
 * showing, the menu slides up by the bar's height over the bar's animation time. When the bar
 * starts hiding, the menu slides back down. The end events do nothing.
 */
package com.pelsavio.safesync4biz.ui;

import com.pelsavio.safesync4biz.widget.UploadProgressListener;
import com.pelsavio.safesync4biz.widget.UploadProgressbarLayout;

class UploadBarListener implements UploadProgressListener {
    final SubActivity activity;

    UploadBarListener(SubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowStart(UploadProgressbarLayout widget) {
        activity.actionMenu.slideUp(widget.getHeight(), widget.getAnimDuration());
    }

    @Override
    public void onShowEnd(UploadProgressbarLayout widget) {

    }

    @Override
    public void onHideStart(UploadProgressbarLayout widget) {
        activity.actionMenu.slideDown(widget.getHeight(), widget.getAnimDuration());
    }

    @Override
    public void onHideEnd(UploadProgressbarLayout widget) {

    }
}
