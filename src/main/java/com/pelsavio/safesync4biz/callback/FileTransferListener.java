package com.pelsavio.safesync4biz.callback;

import com.pelsavio.safesync.core.provider.TransferProvider;
import com.pelsavio.safesync4biz.model.TransferInfo;

/**
 * Fragments told of upload changes on the search screens.
 */
public interface FileTransferListener {

    void onTransferChanged(TransferProvider.TransferType type, TransferInfo info);
}
