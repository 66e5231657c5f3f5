/*
 * Lets callers of loadItems run work once a reload has been applied.
 */
package com.pelsavio.safesync4biz.offline;

interface LoadCallback {
    void onComplete();
}
