package com.pelsavio.safesync4biz.ui;

/**
 * Posted by initTabs. By the time it runs the pager has created its pages, so the tab bar can map
 * them to their tabs (for the badges), and the launch intent is handled like a new one.
 */
class MainStartupRunnable implements Runnable {
    final MainActivity activity;

    MainStartupRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.tabBar.registerFragments(activity.fragmentManager);
        activity.handleIntent(activity.getIntent());
    }
}
