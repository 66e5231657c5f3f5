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

import java.io.Serializable;

/**
 * Yes/no prompt after a failed image preview. Yes returns the node with RESULT_OK; No and an
 * outside touch report RESULT_CANCELED.
 */
public final class PreviewFailDialogFragment extends w {

    public static PreviewFailDialogFragment newInstance(Fragment parent, int requestCode, final StorageNode node) {
        DialogHelper.removeFragment(parent.p(), "PreviewFailDlgFragment");

        Bundle args = new Bundle();
        args.putSerializable("RequestNode", (Serializable) node);

        PreviewFailDialogFragment fragment = new PreviewFailDialogFragment();
        fragment.a(parent, requestCode);
        fragment.g(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog c(Bundle savedInstanceState) {
        // Passed only to the Yes listener; the No path does not use it.
        StorageNode node = (StorageNode) i().getSerializable("RequestNode");

        b(true);

        r builder = new r(m());
        builder.a(R.string.image_preview_fail_title);
        builder.b(R.string.image_preview_fail_msg);
        builder.a(a(R.string.yes), new PreviewFailYesListener(this, node));
        builder.b(a(R.string.no), new PreviewFailCancelListener(this));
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
        // Shares the RESULT_CANCELED outcome with PreviewFailCancelListener.
        j().a(k(), Activity.RESULT_CANCELED, m().getIntent());
    }
}
