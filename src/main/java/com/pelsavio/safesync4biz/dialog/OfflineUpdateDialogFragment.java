package com.pelsavio.safesync4biz.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.w;
import android.support.v7.app.r;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync.core.provider.OfflineFileRecord;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;

import java.io.Serializable;

/**
 * Asks whether to download a newer copy of an offline file. Every outcome reports through j().a
 * with the record attached.
 */
public final class OfflineUpdateDialogFragment extends w {
    OfflineFileRecord requestInfo;

    /**
     * requestInfo must be non-null and Serializable at runtime. Otherwise the cast throws, or c()
     * fails when it dereferences it.
     */
    public static OfflineUpdateDialogFragment newInstance(Fragment parent, int requestCode, final OfflineFileRecord requestInfo) {
        DialogHelper.removeFragment(parent.p(), "OfflineUpdateDlgFragment");

        Bundle args = new Bundle();
        args.putSerializable("RequestInfo", (Serializable) requestInfo);

        OfflineUpdateDialogFragment fragment = new OfflineUpdateDialogFragment();
        fragment.a(parent, requestCode);
        fragment.g(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog c(Bundle savedInstanceState) {
        Bundle bundle = i();
        // Kept in a field so the button listeners and onCancel can read it at click time.
        requestInfo = (OfflineFileRecord) bundle.getSerializable("RequestInfo");

        b(true);

        String displayName = FileUtils.getBaseName(requestInfo.getLocalPath(), false);
        String message = a(R.string.offline_update_message, new Object[]{displayName});

        r builder = new r(m());
        builder.a(R.string.offline_update_title);
        builder.b(message);
        builder.a(a(R.string.download), new OfflineUpdateDownloadListener(this));
        builder.b(a(R.string.cancel), new OfflineUpdateCancelListener(this));

        return builder.b();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (a() != null) {
        	a().setCanceledOnTouchOutside(true);
        }
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling by touching outside sends the same RESULT_CANCELED and record as the Cancel
        // button.
        m().getIntent().putExtra("RequestInfo", (Serializable) requestInfo);
        j().a(k(), Activity.RESULT_CANCELED, m().getIntent());
    }
}
