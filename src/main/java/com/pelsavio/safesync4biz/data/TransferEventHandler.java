/*
 * Bridges the core transfer dispatcher to TransferManager, which registers one instance with its
 * provider. Each onTransfer call wraps the event's item and view state in a TransferInfo tagged
 * with its type and index, then either ends the session or forwards the info.
 */
package com.pelsavio.safesync4biz.data;

import android.widget.Toast;

import com.pelsavio.safesync.core.response.ItemState;
import com.pelsavio.safesync.core.dispatch.TransferDispatcherBase;
import com.pelsavio.safesync.core.provider.TransferProvider;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.model.TransferInfo;
import com.pelsavio.safesync4biz.util.AppUtils;

class TransferEventHandler extends TransferDispatcherBase
{
    final TransferManager manager;
    
    TransferEventHandler(TransferManager manager)
    {
      this.manager = manager;
    }
    
    // Session errors show a message and restart the app; everything else updates the notifications.
    @Override
    public void onTransfer(int index, TransferProvider.TransferType type, ItemState state)
    {
      // Built before the switch but used only on the default path.
      TransferInfo info = new TransferInfo(type, index, state.item, state.selected, state.sortKey, state.sortOrder, state.viewMode);
        // Only these four codes get special handling; every other value goes to the default
        // branch.
        switch (state.item.getErrorCode())
        {
          case 10002:
              // In these cases no TransferInfo reaches the manager, so this event produces no
              // broadcast or notification update.
              AppUtils.showToastById(SafeSyncApplication.getAppContext(), R.string.invalid_account_or_password, Toast.LENGTH_SHORT);
              AppUtils.restartToSplash();
          break;
          case 10003:
              AppUtils.showToastById(SafeSyncApplication.getAppContext(), R.string.err_login_account_locked, Toast.LENGTH_SHORT);
              AppUtils.restartToSplash();
              break;
          case 10004:
              AppUtils.showToastById(SafeSyncApplication.getAppContext(), R.string.server_unavailable, Toast.LENGTH_SHORT);
              AppUtils.restartToSplash();
              break;
          case 11089:
              AppUtils.showToastById(SafeSyncApplication.getAppContext(), R.string.cookie_expired, Toast.LENGTH_SHORT);
              AppUtils.restartToSplash();
              break;
          default:
          this.manager.onTransferUpdate(info);
          break;
        }
    }
}
