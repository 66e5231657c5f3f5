package com.pelsavio.safesync4biz.ui;

import com.pelsavio.safesync4biz.callback2.MainViewListener;

/**
 * Runs the delayed floating menu choice of MainActivity on the page captured at click time.
 */
class MainMenuItemRunnable implements Runnable {
    final MainViewListener page;
    final int id;

    MainMenuItemRunnable(MainViewListener page, int id) {
        this.page = page;
        this.id = id;
    }

    @Override
    public void run() {
        page.onTabChanged(id);
    }
}
