package com.pelsavio.safesync4biz.online;

import android.os.AsyncTask;

import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync4biz.data.NetworkHelper;
import com.pelsavio.safesync4biz.info.SyncItemRegistry;
import com.pelsavio.safesync4biz.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Sorts the files picked for upload (SyncItemRegistry) off the main thread into files that may be
 * uploaded, large ones among them, files over the policy size and files of a blocked type, then
 * hands the lists to the listener on the main thread.
 */
class TransferListLoader extends AsyncTask<Void, Void, Void>
{

    private final UploadCheckListener listener;
    /**
     * Taken from the registry when the loader is made; the registry is emptied then, so the same
     * files are not scanned twice.
     */
    private final ArrayList<TransferFile> sourceItems;
    private final ArrayList<TransferFile> normalItems = new ArrayList<TransferFile>();
    private final ArrayList<TransferFile> largeItems = new ArrayList<TransferFile>();
    private final ArrayList<TransferFile> oversizedItems = new ArrayList<TransferFile>();
    private final ArrayList<TransferFile> unsupportedItems = new ArrayList<TransferFile>();
    /**
     * Lower-cased destinations of normalItems, the keys under which uploads are queued.
     */
    private final ArrayList<String> uploadPaths = new ArrayList<String>();

    TransferListLoader(UploadCheckListener listener)
    {
        this.listener = listener;
        sourceItems = new ArrayList<TransferFile>(SyncItemRegistry.getItems());
        SyncItemRegistry.clear();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        for (TransferFile item : sourceItems)
        {
            if (isCancelled())
            {
                break;
            }
            // isFileTypeAllowed is true for a type in the blocked list.
            if (AppUtils.isFileTypeAllowed(item.getFullName()))
            {
                unsupportedItems.add(item);
            }
            else if (AppUtils.exceedsMaxFileSize(item.getSize()))
            {
                oversizedItems.add(item);
            }
            else
            {
                normalItems.add(item);
                uploadPaths.add(item.getFullDestination().toLowerCase(Locale.getDefault()));
                // 10485760 bytes is 10 MB, the limit for transfers off Wi-Fi without asking.
                if (item.getSize() >= 10485760L)
                {
                    largeItems.add(item);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        if (!isCancelled() && listener != null)
        {
            boolean confirmLarge = (largeItems.size() > 0) && (!NetworkHelper.getInstance().isWifi());
            listener.onItemsLoaded(normalItems, largeItems, oversizedItems, unsupportedItems, confirmLarge);
        }
    }

    ArrayList getUploadPaths()
    {
        return uploadPaths;
    }

    ArrayList getNormalItems()
    {
        return normalItems;
    }

    ArrayList getOversizedItems()
    {
        return oversizedItems;
    }

    ArrayList getUnsupportedItems()
    {
        return unsupportedItems;
    }
}
