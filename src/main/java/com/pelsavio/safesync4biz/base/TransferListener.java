/*
 * Callback that receives the action and TransferInfo payload of each transfer broadcast.
 */
package com.pelsavio.safesync4biz.base;

import com.pelsavio.safesync4biz.model.TransferInfo;

public interface TransferListener {

    public void onTransfer(String action, TransferInfo notifyInfo);
}
