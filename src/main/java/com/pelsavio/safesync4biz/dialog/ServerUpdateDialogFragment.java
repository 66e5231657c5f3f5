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

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.info.AppConfig;

/**
 * Single-button notice. Sign out reports RESULT_OK, and no button leads to RESULT_CANCELED.
 */
public final class ServerUpdateDialogFragment extends w {

    /**
     * Unlike the other dialogs, no argument bundle is built; c() reads no arguments.
     */
    public static ServerUpdateDialogFragment newInstance(Fragment parent, int requestCode) {
        DialogHelper.removeFragment(parent.p(), "ServerUpdateDlgFragment");

        ServerUpdateDialogFragment fragment = new ServerUpdateDialogFragment();
        fragment.a(parent, requestCode);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog c(Bundle savedInstanceState) {
        b(false); // prevent cancel

        String shortName = AppConfig.withShortProductName(a(R.string.server_update_msg));
        r builder = new r(m());
        builder.a(a(R.string.server_update_title));
        builder.b(shortName);
        builder.a(a(R.string.sign_out), new ServerUpdateSignOutListener(this));
        return builder.b();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (a() != null) {
        	// Outside touches do not close it either, leaving Sign out as the only button.
        	a().setCanceledOnTouchOutside(false);
        }
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Still reports RESULT_CANCELED if a cancel gets through despite the settings above.
        j().a(k(), Activity.RESULT_CANCELED, m().getIntent());
    }
}
