package com.pelsavio.safesync4biz.offline;

/**
 * Local marks LocalItem, and Download marks DownloadItem.
 */
enum OfflineItem$Category {
	Local, Download
}
