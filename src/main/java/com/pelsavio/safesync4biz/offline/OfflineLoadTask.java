/*
 * Builds the offline screen's item list on a background thread. Each stored offline record becomes
 * a local item. Each waiting or running offline transfer becomes a download item, which replaces
 * the local item with the same destination path (compared without case) or else is appended.
 * Records whose local files are web images are also grouped by view type for the offline viewer.
 * After sorting, onPostExecute passes the groups to OfflineViewerData and the items and transfer
 * count to the listener, unless the task was cancelled.
 */
package com.pelsavio.safesync4biz.offline;

import android.os.AsyncTask;

import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.OfflineFileRecord;
import com.pelsavio.safesync.core.provider.OfflineProvider;
import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.provider.TransferProvider;
import com.pelsavio.safesync.core.filetype.FileExtensions;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.offlineviewer.OfflineViewerData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class OfflineLoadTask extends AsyncTask<Void, Void, Void> {

    private ArrayList<OfflineItem> items = null;
    private int transferCount = 0;
    /**
     * Records grouped by viewer type; resolveViewType only ever yields IMAGE, and records with no
     * type are left out of this map.
     */
    private final Map<OfflineViewerData.ViewType, ArrayList<OfflineFileRecord>> itemsByViewType = Collections.synchronizedMap(new HashMap<>());
    private OfflineLoadListener listener = null;

    private OfflineProvider offlineProvider = null;
    private TransferManager transferManager = null;

    OfflineLoadTask(OfflineLoadListener listener) {
        this.listener = listener;

        offlineProvider = CoreFacade.getInstance().getOfflineProvider();
        transferManager = TransferManager.getInstance();
        items = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // add LocalItem
        for (OfflineFileRecord record : offlineProvider.getOfflineFiles()) {
            items.add(new LocalItem(record));

            OfflineViewerData.ViewType viewType = resolveViewType(record);
            if (viewType != null) {
                if (!itemsByViewType.containsKey(viewType)) {
                    itemsByViewType.put(viewType, new ArrayList<>());
                }
                itemsByViewType.get(viewType).add(record);
            }
        }

        // add DownloadItem
        Map<String, Integer> localPathMap = indexByLocalPath(items);
        // Only Wait and Run transfers are shown and counted, so transferCount is the number of
        // active offline transfers.
        for (TransferFile file : transferManager.getTransferList(TransferProvider.TransferType.Offline)) {
            if (file.getStatus().equals(TransferProvider.TransferStatus.Wait) ||
                    file.getStatus().equals(TransferProvider.TransferStatus.Run)) {
                DownloadItem item = new DownloadItem(file);
                // Lowercased with the default locale to match the keys built by indexByLocalPath;
                // for example, a transfer to /Docs/A.jpg replaces the local item at /docs/a.jpg in
                // place.
                Integer position = localPathMap.get(file.getFullDestination().toLowerCase(Locale.getDefault()));
                if (position != null) {
                    // replace the local item with the same destination
                    items.set(position, item);

                } else {
                    items.add(item);
                }

                transferCount ++;
            }
        }

        // sort items
        Collections.sort(items);

        // Each group is sorted by path without case so that the viewer sees a stable order.
        for (OfflineViewerData.ViewType viewType : itemsByViewType.keySet()) {
            // sort view type by local path
            Collections.sort(itemsByViewType.get(viewType), new LocalPathComparator());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        notifyResult(aVoid);
    }

    protected void notifyResult(Void aVoid) {
        // A cancelled task delivers nothing: neither the viewer data nor the listener is updated.
        if (isCancelled()) {
            // the task has been cancelled
            return;
        }

        if (listener != null) {
            // The viewer data is loaded only when there is a listener, and always before the
            // listener sees the items.
            OfflineViewerData.loadViewData(itemsByViewType);
            listener.onLoaded(items, transferCount);
        }
    }

    /**
     * Maps each local item's lowercased absolute path to its index. It is called before any
     * download item is added, so the counted positions match the list indexes. If two items share
     * a path, the later index wins.
     */
    private Map<String, Integer> indexByLocalPath(ArrayList<OfflineItem> items) {
        Map<String, Integer> localPathMap = new HashMap<>();
        int position = 0;
        for (OfflineItem item : items) {
            if (item instanceof LocalItem) {
                LocalItem localItem = (LocalItem)item;
                localPathMap.put(localItem.getFile().getAbsolutePath().toLowerCase(Locale.getDefault()), position);
                position ++;
            }
        }

        return localPathMap;
    }

    private OfflineViewerData.ViewType resolveViewType(OfflineFileRecord record) {
        // Records flagged VRIUS_FILE and records whose local file is missing or is not a regular
        // file get no viewer type.
        if (record.getStatus().equals(OfflineProvider.OfflineStatus.VRIUS_FILE)) {
            return null;
        }

        File localFile = new File(record.getLocalPath());
        if (!localFile.exists() || !localFile.isFile()) {

            return null;
        }

        // The sbox suffix is stripped first so that the inner name's extension decides; for
        // example, photo.jpg with the suffix counts as jpg.
        String name = FileUtils.isSboxFile(localFile.getName()) ?
                FileUtils.stripSboxSuffix(localFile.getName()) : localFile.getName();
        String extension = FileUtils.getExtension(name);

        if (FileExtensions.webImageExtensions.contains(extension)) {

            return OfflineViewerData.ViewType.IMAGE;

        } else {

            return null;
        }
    }
}
