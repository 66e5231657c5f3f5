/*
 * Calls UploadActivity.handleIntent with the activity's current intent; UploadActivity posts this
 * with a delay after adding its fragment.
 */
package com.pelsavio.safesync4biz.upload;

class HandleIntentRunnable implements Runnable {

    final UploadActivity activity;

    HandleIntentRunnable(UploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handleIntent(activity.getIntent());
    }
}
