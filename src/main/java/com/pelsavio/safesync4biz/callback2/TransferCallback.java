/*
 * Receives transfer updates by type with their info, general notifications carried in a Bundle,
 * and a signal once loading finishes.
 */
package com.pelsavio.safesync4biz.callback2;

import android.os.Bundle;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.model.TransferInfo;

public interface TransferCallback {

    void onTransferChanged(TransferType type, TransferInfo transferInfo);
    
    void onNotify(Bundle bundle);

    void onLoaded();

}
