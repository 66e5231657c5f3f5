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
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.info.AppConfig;

import java.io.Serializable;

/**
 * Warns that the file is too large. Only OK carries the record back; Cancel and an outside touch
 * do not.
 */
public final class OfflineUpdateLargeDialogFragment extends w {

    public static OfflineUpdateLargeDialogFragment newInstance(Fragment parent, int requestCode, final OfflineFileRecord requestInfo) {
        DialogHelper.removeFragment(parent.p(), "OfflineUpdateLargeDlgFragment");

        Bundle args = new Bundle();
        // This key must match the one read back in c().
        args.putSerializable("RequestInfo", (Serializable) requestInfo);

        OfflineUpdateLargeDialogFragment fragment = new OfflineUpdateLargeDialogFragment();
        fragment.a(parent, requestCode);
        fragment.g(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog c(Bundle savedInstanceState) {
        // Not stored on the fragment; the OK listener holds its own reference instead.
        final OfflineFileRecord requestInfo = (OfflineFileRecord) i().getSerializable("RequestInfo");

        b(true);

        r builder = new r(m());
        builder.a(AppConfig.withFullProductName(a(R.string.app_name)));
        builder.b(R.string.err_download_file_size_too_large);
        builder.a(a(R.string.ok), new OfflineUpdateLargeOkListener(this, requestInfo));
        builder.b(a(R.string.cancel), new OfflineUpdateLargeCancelListener(this));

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
        // Same result as the Cancel button: RESULT_CANCELED with no record added to the intent.
        j().a(k(), Activity.RESULT_CANCELED, m().getIntent());
    }
}
