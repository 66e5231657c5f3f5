/*
 * Builds the share-link settings dialog from the HumyoNode stored in its arguments. The password
 * watcher, the expiry check box and the date picker are seeded from the node's current state and
 * from app preferences. onCreateDialog wires the views and the check-box listener. onStart, which
 * runs once the buttons exist, swaps in View click listeners that read this class's
 * package-private fields. Confirm, the cancel button, and cancel by back or outside touch each end
 * in a call to the target fragment's onActivityResult with the request code given to newInstance.
 */
package com.pelsavio.safesync4biz.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.model.PasswordMaskWatcher;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.widget.MaterialEditText;
import com.pelsavio.safesync4biz.widget.ShareLinkDatePicker;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Dialog for editing one HumyoNode's share link: password and expiry date. The choices go back as
 * RequestNode, RequestPasswordChange, RequestPassword and RequestExpireTime extras on
 * getActivity().getIntent().
 */
public final class ShareSettingDlgFragment extends android.support.v4.app.DialogFragment {
	/**
	 * These fields are filled in onCreateDialog and read later by onStart and by the listeners in
	 * this package, so none of those may run before onCreateDialog.
	 */
	HumyoNode shareNode = null;
	ShareLinkDatePicker expiryPicker = null;
	MaterialEditText passwordEdit = null;
	AppCompatCheckBox expiresCheckBox = null;
	PasswordMaskWatcher passwordWatcher = null;
	private AppPreferences settings = null;
	
	/**
	 * The node travels in the arguments bundle, so it is still there when the framework recreates
	 * the fragment. owner and confirmId become the target and request code that receive the
	 * result.
	 */
	static public ShareSettingDlgFragment newInstance(Fragment owner, int confirmId, HumyoNode shareNode) {
		FragmentUtils.removeFragment(owner.getFragmentManager(), "ShareSettingDlgFragment");
		
		Bundle args = new Bundle();
		args.putSerializable("RequestNode", (Serializable) shareNode);
		ShareSettingDlgFragment df = new ShareSettingDlgFragment();
		df.setTargetFragment(owner, confirmId);
		df.setArguments(args);
		
		return df;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		settings = AppPreferences.getInstance();
		shareNode = (HumyoNode) getArguments().getSerializable("RequestNode");
		// Stored expiry is in seconds, and zero or less means none. Converting to ms and stepping
		// back one day undoes the day ShareSettingConfirmListener adds: 1,000,086,400 s becomes
		// 1,000,000,000,000 ms.
		long nodeExpires = (shareNode.getExpires() > 0)? shareNode.getExpires()*1000L - DateUtils.DAY_IN_MILLIS: 0;
		boolean hasPassword = shareNode.isPasswordProtected(); 
		boolean hasExpire = (nodeExpires > 0);
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.share_setting, null);
		
		ImageView fileIcon = (ImageView) dialogView.findViewById(R.id.file_icon);
		TextView fileName = (TextView) dialogView.findViewById(R.id.file_name);
		passwordEdit = (MaterialEditText) dialogView.findViewById(R.id.share_password);
		expiresCheckBox = (AppCompatCheckBox) dialogView.findViewById(R.id.share_expires_cb);
		expiryPicker = (ShareLinkDatePicker) dialogView.findViewById(R.id.share_expires_dp);
		
		passwordWatcher = new PasswordMaskWatcher(getActivity(), hasPassword, passwordEdit);
		
		dialogView.setBackgroundColor(Color.WHITE);
        AppUtils.setFileTypeIcon(shareNode.getType(), fileIcon);
        fileName.setText(shareNode.getShortName());
		expiryPicker.setCalendarViewShown(false);
        
        Date now = new Date();
        GregorianCalendar lastday = new GregorianCalendar();
        lastday.setTime(now);
        // set() leaves the current milliseconds untouched, so the next line divides them away to
        // land exactly on today's local midnight.
        lastday.set(lastday.get(Calendar.YEAR), lastday.get(Calendar.MONTH), lastday.get(Calendar.DATE), 0, 0, 0);
        long today = lastday.getTimeInMillis()/1000*1000;
        if (settings.isShareLinkForceExpiration()) { // Force Expiration
        	int limitDays = settings.getShareLinkExpirationLimit();
        	// A limit of N days allows today plus N-1 more days: a limit of 7 puts maxDate six
        	// days after today's midnight. A limit of zero or less allows only today.
        	limitDays = (limitDays > 0)? limitDays-1: 0;
        	long maxDate = today + (limitDays*DateUtils.DAY_IN_MILLIS);
        	
        	// A node with no expiry, or with one outside today..maxDate, starts at the latest
        	// allowed date; otherwise the node's own date is kept.
        	if (!hasExpire
        			|| nodeExpires < today
        			|| nodeExpires > maxDate) {
        		lastday.setTimeInMillis(maxDate);
        	} else {
        		lastday.setTimeInMillis(nodeExpires);
        	}
    		expiryPicker.init(lastday.get(Calendar.YEAR), lastday.get(Calendar.MONTH), lastday.get(Calendar.DATE), null);
    		
    		expiryPicker.setMinDate(today);
    		expiryPicker.setMaxDate(maxDate);
    		expiryPicker.setVisibility(View.VISIBLE);
    		// The box is ticked and then locked, so an expiry is always sent under forced
    		// expiration.
    		expiresCheckBox.setChecked(true);
    		expiresCheckBox.setEnabled(false);
    	} else {
    		if (hasExpire) {
    			// A past expiry is not applied to the picker, and the min date below keeps earlier
    			// days out.
    			if (nodeExpires >= today) {
		    		lastday.setTimeInMillis(nodeExpires);
		    		expiryPicker.init(lastday.get(Calendar.YEAR), lastday.get(Calendar.MONTH), lastday.get(Calendar.DATE), null);
    			}
	    		expiryPicker.setMinDate(today);
	    		expiryPicker.setVisibility(View.VISIBLE);
    		} else {
	    		expiryPicker.setMinDate(today);
	    		// With no expiry the picker stays hidden until the box is ticked.
	    		expiryPicker.setVisibility(View.GONE);
	    	}
    		expiresCheckBox.setChecked(hasExpire);
    		expiresCheckBox.setEnabled(true);
    	}
		// Attached only after the initial setChecked calls, so those state changes never reach
		// ShareExpiresCheckListener.
		expiresCheckBox.setOnCheckedChangeListener(new ShareExpiresCheckListener(this));
		
		passwordEdit.addTextChangedListener(passwordWatcher);
		
		fileName.setSelected(true);
		fileName.requestFocus();
		
		setCancelable(true);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // AlertDialog only creates buttons that are declared here; their real click handling is
        // installed in onStart.
        builder.setView(dialogView)
        	   .setTitle(R.string.share_setting)
               .setPositiveButton(getString(R.string.share_link), new ShareSettingShareClickListener(this))
               .setNegativeButton(getString(R.string.cancel), new ShareSettingCancelListener(this));
        
        return builder.create();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null) {
		    // Touching outside the dialog then cancels it, which leads to onCancel.
		    getDialog().setCanceledOnTouchOutside(true);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onStart() {
	    // super.onStart() shows the dialog, and getButton returns the buttons only after that.
	    super.onStart();
        
	    // onStart runs on every start, so the listeners and the confirm button's enabled state are
	    // set again each time.
	    AlertDialog dialog = (AlertDialog) getDialog();
	    if(dialog != null) {
	        Button confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
	        passwordWatcher.setButton(confirmButton);
	        // When preferences require a password, confirm starts disabled while the field is
	        // empty; the watcher was handed the button just before this check.
	        if (settings.isShareLinkForcePassword() && passwordEdit.getText().length() == 0) {
	            confirmButton.setEnabled(false);
	        } else {
	            confirmButton.setEnabled(true);
	        }
	        // A View click listener overrides AlertDialog's own button handling, so the dialog no
	        // longer closes by itself on this button.
	        confirmButton.setOnClickListener(new ShareSettingConfirmListener(this, dialog));
	        
	        Button creButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			creButton.setOnClickListener(new ShareSettingDismissListener(this, dialog));
	    }
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// 0 is the value of Activity.RESULT_CANCELED. No extras are added, so the intent carries
		// whatever earlier results left on it.
		getTargetFragment().onActivityResult(getTargetRequestCode(), 0, getActivity().getIntent());
	}
}
