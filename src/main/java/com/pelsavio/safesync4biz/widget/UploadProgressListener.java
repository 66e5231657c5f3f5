/*
 * Callbacks at the start and end of an UploadProgressbarLayout's show and hide animations.
 */
package com.pelsavio.safesync4biz.widget;

public interface UploadProgressListener {
	
	void onShowStart(UploadProgressbarLayout progress);
	
	void onShowEnd(UploadProgressbarLayout progress);
	
	void onHideStart(UploadProgressbarLayout progress);
	
	void onHideEnd(UploadProgressbarLayout progress);

}
