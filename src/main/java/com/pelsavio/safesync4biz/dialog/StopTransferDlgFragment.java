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

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.R;

/**
 * Asks before stopping transfers of one TransferType. The caller supplies the message text.
 */
public final class StopTransferDlgFragment extends android.support.v4.app.w {
	static public StopTransferDlgFragment newInstance(Fragment owner, int confirmId, TransferType transferType, String msg) {
		DialogHelper.removeFragment(owner.p(), "StopTransferDlgFragment");
		
		Bundle args = new Bundle();
		// TransferType is passed in and returned as RequestType, so the receiver knows which
		// transfers to stop.
		args.putSerializable("RequestType", transferType);
		args.putString("RequestMessage", msg);
		StopTransferDlgFragment df = new StopTransferDlgFragment();
		df.a(owner, confirmId);
		df.g(args);
		
		return df;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog c(Bundle savedInstanceState) {
		Bundle bundle = i();
		TransferType type = (TransferType) bundle.getSerializable("RequestType");
		String msg = bundle.getString("RequestMessage");
		b(true);
        // The message is shown exactly as the caller gave it.
        return new r(m()).a(a(R.string.ready_to_stop_title))
        		.b(msg)
				.a(a(R.string.ok), new StopTransferConfirmListener(this, type))
				.b(a(R.string.cancel), new StopTransferCancelListener(this))
				.b();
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
		// Cancel, back and outside touches all report RESULT_CANCELED without a type. Only OK adds
		// RequestType.
		j().a(k(), Activity.RESULT_CANCELED, m().getIntent());
	}
}
