/*
 * When the scan finishes, it replaces the activity's folder list with the result and removes the
 * waiting dialog by its tag. It then shows a new PhotoFolderFragment in photo_frame, recorded on
 * the back stack.
 */
package com.pelsavio.safesync4biz.photo;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;

import java.util.ArrayList;

class PhotoActivityScanListener implements ScanListener {
	final PhotoActivity activity;
	PhotoActivityScanListener(PhotoActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onScanFinished(ArrayList result) {
		activity.folders.clear();
		activity.folders.addAll(result);

		FragmentUtils.removeFragment(activity.fragmentManager, "ActivityWaitingDlgFragment");
		activity.fragmentManager.beginTransaction()
			.replace(R.id.photo_frame, new PhotoFolderFragment(), "PhotoFolderFragment")
			.addToBackStack((String) null)
			.commit();
	}
}
