/*
 * Builds the upload list off the main thread. doInBackground asks the TransferManager singleton
 * for the upload transfers, wraps each one whose status is not Fail in a TransferListItem, and
 * sorts the list. onPostExecute then hands the list to the listener on the UI thread. Each task
 * fills its own new list, so a cancelled task never delivers a partial result.
 */
package com.pelsavio.safesync4biz.upload;

import android.os.AsyncTask;

import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.provider.TransferProvider.TransferStatus;
import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.data.TransferManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LoadFilesTask extends AsyncTask<Void, Void, Void> {

    private FileListCallback listener = null;

    private TransferManager transferManager = null;

    private ArrayList files = null;

    LoadFilesTask(FileListCallback listener) {
        super();
        this.listener = listener;
        transferManager = TransferManager.getInstance();
        files = new ArrayList();
    }

    @Override
    protected Void doInBackground(Void... params) {
        List<TransferFile> fileList = transferManager.getTransferList(TransferType.Upload);
        for (TransferFile f : fileList) {
            if (!f.getStatus().equals(TransferStatus.Fail)) {
                TransferListItem item = new TransferListItem(f);
                files.add(item);
            }
        }

        // Sorting uses TransferListItem.compareTo, a case-insensitive compare of full names, so
        // "b.jpg" sorts after "A.png".
        Collections.sort(files);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // With a null listener the loaded list is simply dropped.
        if (listener != null) {
            listener.onFilesLoaded(files);
        }
    }
}
