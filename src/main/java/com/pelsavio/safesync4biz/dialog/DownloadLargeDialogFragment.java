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

import com.pelsavio.safesync.core.provider.BaseNode;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.info.AppConfig;

import java.io.Serializable;

public final class DownloadLargeDialogFragment extends DialogFragment {
    // a DownloadLargeDialogFragment with target DestinedFragment
    public static DownloadLargeDialogFragment showDialog(Fragment destined, int requestCode, BaseNode requestNode) {
        FragmentUtils.removeFragment(destined.p(), "DownloadLargeDlgFragment");
        Bundle argument = new Bundle();
        argument.putSerializable("RequestNode", (Serializable) requestNode);
        
        DownloadLargeDialogFragment dialog = new DownloadLargeDialogFragment();
        dialog.setTargetFragment(destined, requestCode);
        dialog.g(argument);
        
        return dialog;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public Dialog c(Bundle savedInstanceState) {
        BaseNode requestNode = (BaseNode) i().getSerializable("RequestNode");

        b(true);
        return new AlertDialog.Builder(m())
                .a(AppConfig.withFullProductName(a(R.string.app_name)))
                .b(R.string.err_download_file_size_too_large)
                .a(a(R.string.ok), new SaveRequestListener(this, requestNode))
                .b(a(R.string.cancel), new HostHolder(this))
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
