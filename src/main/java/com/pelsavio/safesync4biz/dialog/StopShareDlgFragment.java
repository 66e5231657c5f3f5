package com.pelsavio.safesync4biz.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.r;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync.core.provider.CloudNode;
import com.pelsavio.safesync4biz.R;

import java.io.Serializable;

/**
 * Confirmation before a node's share link is stopped. On OK the node comes back as the RequestNode
 * extra.
 */
public final class StopShareDlgFragment extends android.support.v4.app.w {
	static public StopShareDlgFragment newInstance(Fragment owner, int confirmId, CloudNode shareNode) {
		DialogHelper.removeFragment(owner.p(), "StopShareDlgFragment");
		
		Bundle args = new Bundle();
		args.putSerializable("RequestNode", (Serializable) shareNode);
		StopShareDlgFragment df = new StopShareDlgFragment();
		df.a(owner, confirmId);
		df.g(args);
		
		return df;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog c(Bundle savedInstanceState) {
		// Read once here and kept by the confirm listener, which returns this same node.
		CloudNode shareNode = (CloudNode) i().getSerializable("RequestNode");
		b(true);
        return new r(m())
				.a(R.string.share_stop_dlg_title)
				.b(R.string.share_stop_dlg_msg)
		   		.a(a(R.string.share_stop_link), new StopShareConfirmListener(this, shareNode))
				.b(a(R.string.cancel), new StopShareCancelListener(this))
				.b();
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A touch outside the dialog cancels it, which reaches onCancel and reports
		// RESULT_CANCELED.
		if (a() != null) {
            a().setCanceledOnTouchOutside(true);
        }
        return super.a(inflater, container, savedInstanceState);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back and outside touches report the same result as the cancel button.
		j().a(k(), Activity.RESULT_CANCELED, m().getIntent());
	}
}
