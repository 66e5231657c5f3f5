/*
 * Feeds the transfer-result list. Each row shows a TransferFile's type icon, an encryption marker,
 * its name after FileUtils.stripSboxSuffix, and an error message. Rows are bound through
 * TransferResultViewHolder, kept in each recycled view's tag. The message depends on the owning
 * dialog's transferType, so that field must be set before the list binds. At most one row is
 * marked selected, chosen through setSelectedPosition.
 */
package com.pelsavio.safesync4biz.dialog;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.util.AppUtils;

import java.util.ArrayList;

class TransferResultAdapter extends BaseAdapter {
	
	final TransferResultDlgFragment dialog;
	private LayoutInflater inflater = null;
	/**
	 * Raw list whose elements are cast to TransferFile in getView, so every element must be a
	 * TransferFile.
	 */
	private ArrayList items = null;
	/**
	 * -1 means no row is selected.
	 */
	private int selectedPosition = -1;
	
	public TransferResultAdapter(TransferResultDlgFragment owner, LayoutInflater inflater, ArrayList items) {
		dialog = owner;
		this.inflater = inflater;
		this.items = items;
	}
	
	@Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id only holds while the list keeps its order.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
    	View resultView = convertView;
    	TransferResultViewHolder viewHolder;
    	
    	// Only a fresh view needs inflating and view lookups; a recycled one brings its holder in
    	// its tag.
    	if (resultView == null) {
    		resultView = inflater.inflate(R.layout.transfer_result_item, null);
    		
    		viewHolder = new TransferResultViewHolder(this);
    		viewHolder.icon = (ImageView) resultView.findViewById(R.id.item_icon);
    		viewHolder.encryptIcon = (ImageView) resultView.findViewById(R.id.item_encrypt);
    		viewHolder.nameView = (TextView) resultView.findViewById(R.id.item_name);
    		viewHolder.messageView = (TextView) resultView.findViewById(R.id.item_message);
    		resultView.setTag(viewHolder);
    	} else {
    		viewHolder = (TransferResultViewHolder) resultView.getTag();
    	}
    	
    	// Both branches are needed because a recycled view may still carry another row's selected
    	// and focused state.
    	if (position == selectedPosition) {
    		viewHolder.nameView.setSelected(true);
    		viewHolder.nameView.requestFocus();
    	} else {
    		viewHolder.nameView.setSelected(false);
    		viewHolder.nameView.clearFocus();
    	}
    	
		// Visibility is set on every bind, for the same reason of recycled views.
		viewHolder.encryptIcon.setVisibility((((TransferFile)items.get(position)).isEncrypt())? View.VISIBLE: View.GONE);
		
		String filename = FileUtils.stripSboxSuffix(((TransferFile)items.get(position)).getFullName());
		viewHolder.nameView.setText(filename);
		updateErrorMessage(viewHolder.messageView, (TransferFile)items.get(position));
		
		AppUtils.setFileTypeIcon(((TransferFile)items.get(position)).getType(), viewHolder.icon);
		
		return resultView;
	}
    
    /**
     * Toggle example: selecting 3 stores 3, selecting 3 again stores -1, then selecting 5 stores
     * 5. The list must be refreshed for the change to show.
     */
    public void setSelectedPosition(int position) {
    	if (selectedPosition == position) {
    		selectedPosition = -1; // selecting the same row again clears the selection
    	} else {
    		selectedPosition = position;
    	}
    }
    
    private void updateErrorMessage(TextView messageView, TransferFile transfer) {
    	String filename = FileUtils.stripSboxSuffix(transfer.getFullName());
		int errorCode = transfer.getErrorCode();
		String message = transfer.getErrorMessage();
		// Only the listed codes replace the transfer's own error message. Any other code, or a
		// type other than Upload and Offline, shows that message unchanged.
		if (dialog.transferType.equals(TransferType.Upload)) {
			switch(errorCode) {
			case 11108:
				message = dialog.getString(R.string.err_upload_file_not_found, filename);
				break;
			case 11086:
				message = AppConfig.withShortProductName(dialog.getString(R.string.cloud_insufficient_storage_msg));
				break;
			case 11085:
				// The destination folder is looked up only for this code, since its message names
				// both the file and the folder.
				String folder = transfer.getDestinedFolderName();
				message = dialog.getString(R.string.upload_forbidden_fail, filename, folder);
				break;
			case 10196:
				message = dialog.getString(R.string.sbox_encrypt_fail_msg);
				break;
			case 11110:
				message = dialog.getString(R.string.compress_failed_by_format);
				break;
			}
		} else if (dialog.transferType.equals(TransferType.Offline)) {
			switch(errorCode) {
			case 11108:
				message = dialog.getString(R.string.err_download_file_not_found, filename);
				break;
			case 11087:
				// This code keeps the transfer's own message, the same result as an unlisted code.
				message = transfer.getErrorMessage();
				break;
			case 11085:
				String folder = transfer.getDestinedFolderName();
				message = dialog.getString(R.string.download_forbidden_fail, filename, folder);
				break;
			}
		}
		messageView.setText(message);
    }
}
