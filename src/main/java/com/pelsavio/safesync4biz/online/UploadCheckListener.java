package com.pelsavio.safesync4biz.online;

import java.util.ArrayList;

/**
 * Receives the upload scan of TransferListLoader on the main thread. The first list holds every
 * file that may be uploaded, the second the ones among them of 10 MB or more; confirmLarge is set
 * when there are such files and the device is not on Wi-Fi, so the user is asked first.
 */
interface UploadCheckListener
{

    void onItemsLoaded(ArrayList uploadItems, ArrayList largeItems, ArrayList oversizedItems,
            ArrayList unsupportedItems, boolean confirmLarge);
}
