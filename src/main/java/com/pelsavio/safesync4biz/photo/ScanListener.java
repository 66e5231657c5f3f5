/*
 * Receives the folder list once a photo scan has completed.
 */
package com.pelsavio.safesync4biz.photo;

import java.util.ArrayList;

interface ScanListener {
	void onScanFinished(ArrayList result);
}
