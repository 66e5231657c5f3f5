package com.pelsavio.safesync4biz.ui;

import com.pelsavio.safesync4biz.widget.UploadProgressListener;
import com.pelsavio.safesync4biz.widget.UploadProgressbarLayout;

/**
 * Moves the floating menu of MainActivity with the upload bar, by the bar's height over the bar's
 * own animation time.
 */
class MainUploadProgressListener implements UploadProgressListener {
    final MainActivity activity;

    MainUploadProgressListener(MainActivity activity) {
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
