/*
 * Supplies the upload wording for transfer notifications by overriding three hooks of
 * TransferNotifier. Each hook chooses a singular or plural string resource by count and formats it
 * through the inherited context field. Progress titles take a zero-based index and a total, and
 * result texts take success and failure counts, with any failure taking precedence.
 */
package com.pelsavio.safesync4biz.data;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.R;

class UploadMessages extends TransferNotifier {

	protected UploadMessages(TransferType type, int notifId) {
		super(type, notifId);
	}

    @Override
    protected String getProgressTitle(int nowIndex, int maxCount) {
        if (maxCount > 1) {
        	// nowIndex is zero-based, so the first of 3 files reads as 1 of 3.
        	return context.getString(R.string.upload_files_progress_title, nowIndex + 1, maxCount);
        } else {
        	return context.getString(R.string.upload_file_progress_title, nowIndex + 1);
        }
    }

    @Override
    protected String getResultTitle(int numSuccess, int numFail) {
    	// Stays null when both counts are zero, so the caller receives no title.
    	String title = null;
        if (numFail > 0) {
        	title = context.getString(R.string.upload_file_fail_title);
        } else if (numSuccess > 0) {
        	title = context.getString(R.string.upload_file_complete_title);
        }
        return title;
    }

    @Override
    protected String getResultContent(int numSuccess, int numFail) {
    	// A count of exactly 1 selects the singular resource; with 2 failures and 5 successes only
    	// the failure text is built, using 2.
    	String content = null;
        if (numFail > 0) {
            if (numFail > 1) {
            	content = context.getString(R.string.upload_files_fail_content, numFail);
            } else {
            	content = context.getString(R.string.upload_file_fail_content, numFail);
            }
        } else if (numSuccess > 0) {
            if (numSuccess > 1) {
            	content = context.getString(R.string.upload_files_complete_content, numSuccess);
            } else {
            	content = context.getString(R.string.upload_file_complete_content, numSuccess);
            }
        }
        return content;
    }
}
