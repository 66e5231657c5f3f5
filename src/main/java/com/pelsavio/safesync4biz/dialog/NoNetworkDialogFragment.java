/*
 * Explains that the network is unavailable, choosing between two dialogs that share a title and
 * the host-supplied message. The host activity must implement OfflineUpdateListener, which answers
 * isAvailable and supplies the message. When isAvailable is true, the device is on mobile data and
 * the wifi-only preference is on, the user gets a Settings button and a Cancel button. Otherwise
 * the user gets a single OK button.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.data.NetworkHelper;

public final class NoNetworkDialogFragment extends DialogFragment {

    //===============================
    // Attributes
    //===============================
    OfflineUpdateListener listener = null;

    //===============================
    // Override Methods
    //===============================
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        
        try {
            listener = (OfflineUpdateListener) context;
            
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NoNetworkListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        setCancelable(true);
        
        // Short-circuit order means NetworkHelper and the preferences are consulted only when
        // isAvailable returns true. Example: available, on mobile and wifi-only on gives the
        // Settings dialog, while the same with wifi-only off gives the OK dialog.
        if (listener.isAvailable() && NetworkHelper.getInstance().isMobile() 
                && AppPreferences.getInstance().isWifiOnly()) {
            return createSettingsDialog();
            
        } else {
            return createOkDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    //===============================
    // private Methods
    //===============================
    private Dialog createSettingsDialog() {
        // Both variants show the same message from listener.getNoNetworkMessage() and differ only in their
        // buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.not_available_network_title))
                .setMessage(listener.getNoNetworkMessage())
                .setPositiveButton(getString(R.string.menu_settings), new OfflineUpdateHostDownloadListener(this))
                .setNegativeButton(getString(R.string.cancel), new NoNetworkCancelListener(this));
        
        return builder.create();
    }

    /**
     * Used for every case that the three-part test in onCreateDialog rejects.
     */
    private Dialog createOkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.not_available_network_title))
                .setMessage(listener.getNoNetworkMessage())
                .setPositiveButton(getString(R.string.ok), new OfflineUpdateHostOpenListener(this));
        
        return builder.create();
    }

}
