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

import com.pelsavio.safesync.core.provider.StorageNode;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.info.AppConfig;

import java.io.Serializable;

/**
 * Warns that an online file is too large to open. OK returns the node under "RequestNode";
 * cancelling returns none.
 */
public final class OpenLargeDialogFragment extends w {

    public static OpenLargeDialogFragment newInstance(Fragment parent, int requestCode, final StorageNode node) {
        DialogHelper.removeFragment(parent.p(), "OpenLargeDlgFragment");

        Bundle args = new Bundle();
        args.putSerializable("RequestNode", (Serializable) node);

        OpenLargeDialogFragment fragment = new OpenLargeDialogFragment();
        fragment.a(parent, requestCode);
        fragment.g(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog c(Bundle savedInstanceState) {
        // Read only to hand to the OK listener; the fragment keeps no node field.
        StorageNode node = (StorageNode) i().getSerializable("RequestNode");

        b(true);

        r builder = new r(m());
        builder.a(AppConfig.withFullProductName(a(R.string.app_name)));
        builder.b(R.string.err_open_online_file_size_too_large);
        builder.a(a(R.string.ok), new OpenLargeOkListener(this, node));
        builder.b(a(R.string.cancel), new OpenLargeCancelListener(this));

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
        // A touch outside ends up here and reports RESULT_CANCELED, like the Cancel button.
        j().a(k(), Activity.RESULT_CANCELED, m().getIntent());
    }
}
