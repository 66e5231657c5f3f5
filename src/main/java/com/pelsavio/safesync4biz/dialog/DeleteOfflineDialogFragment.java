package com.pelsavio.safesync4biz.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync.core.provider.OfflineFileRecord;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.info.AppConfig;

import java.io.Serializable;

public final class DeleteOfflineDialogFragment extends DialogFragment {
    // a DeleteOfflineDialogFragment with target DestinedFragment
    public static DeleteOfflineDialogFragment showDialog(Fragment destined, int requestCode, OfflineFileRecord requestInfo) {
        FragmentUtils.removeFragment(destined.p(), "DeleteOfflineDlgFragment");
        Bundle argument = new Bundle();
        argument.putSerializable("RequestInfo", (Serializable) requestInfo);
        
        DeleteOfflineDialogFragment dialog = new DeleteOfflineDialogFragment();
        dialog.setTargetFragment(destined, requestCode);
        dialog.g(argument);
        
        return dialog;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public Dialog c(Bundle savedInstanceState) {
        OfflineFileRecord requestInfo = (OfflineFileRecord) i().getSerializable("RequestInfo");

        String msg = a(R.string.remove_offline_dlg_msg);
        msg = AppConfig.withShortProductName(msg);
        b(true);

        return new AlertDialog.Builder(m())
                .a(R.string.remove_offline_dlg_title)
                .b(msg)
                .a(a(R.string.remove), new DeleteOfflineConfirmListener(this, requestInfo))
                .b(a(R.string.cancel), new DeleteOfflineCancelListener(this))
                .b();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (a() != null) {
            a().setCanceledOnTouchOutside(true);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        j().onActivityResult(k(), Activity.RESULT_CANCELED, m().getIntent());
    }
}
