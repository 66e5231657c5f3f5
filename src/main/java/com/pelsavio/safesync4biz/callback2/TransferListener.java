/*
 * Joins the upload and file transfer listener contracts into one interface and adds a per-type
 * change callback that carries the TransferInfo for that transfer.
 */
package com.pelsavio.safesync4biz.callback2;

import com.pelsavio.safesync.core.provider.TransferProvider;
import com.pelsavio.safesync4biz.callback.FileTransferListener;
import com.pelsavio.safesync4biz.callback.UploadTransferListener;
import com.pelsavio.safesync4biz.model.TransferInfo;

public abstract interface TransferListener extends UploadTransferListener, FileTransferListener
{
    public abstract void onTransferChanged(TransferProvider.TransferType type, TransferInfo info);
}
