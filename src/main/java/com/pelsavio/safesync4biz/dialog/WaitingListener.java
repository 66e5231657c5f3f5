/*
 * Implemented by the activity hosting CancelableWaitingDialogFragment; it decides outside-tap
 * cancelling and receives cancels.
 */
package com.pelsavio.safesync4biz.dialog;

public interface WaitingListener {
    boolean isCancelable();
    void onWaitingCancelled();
}
