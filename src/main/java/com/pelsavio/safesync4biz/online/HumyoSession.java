package com.pelsavio.safesync4biz.online;

/**
 * Told once a SyncJob chain has ended, or at once when the device is offline and the chain is
 * skipped.
 */
interface HumyoSession
{

    void onFinished();
}
