/*
 * Callback told when a list position is selected or cleared.
 */
package com.pelsavio.safesync4biz.dialog;

public interface PositionCallback {
    void onPositionSelected(int position);
    void onPositionCleared(int position);
}
