package com.pelsavio.safesync4biz.listener;

import com.pelsavio.safesync4biz.callback2.TransferCallback;

/**
 * Fragments that follow transfer changes; the screens reach them as TransferCallback.
 */
public interface TransferStateListener extends TransferCallback {
}
