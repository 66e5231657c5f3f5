package com.pelsavio.safesync4biz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.w;
import android.support.v7.app.r;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync4biz.R;

public final class SslWarningDialogFragment extends w {
	/**
	 * Null until a(Context) runs; the callbacks below dereference it without a check.
	 */
	SslWarningListener listener = null;

	@Override
    public void a(Context activity) {
        super.a(activity);
        try {
            listener = (SslWarningListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the context's name, so a host that does not implement
            // SslWarningListener fails at once.
            throw new ClassCastException(activity.toString() + " must implement SSLListener");
        }
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        b(true);

        r builder = new r(m());
        builder.a(a(R.string.ssl_warning_title));
        // The message resource is parsed as HTML, so it may carry markup.
        builder.b(Html.fromHtml(a(R.string.ssl_warning_msg)));
        builder.a(a(R.string.ssl_btn_continue), new SslWarningContinueListener(this));
        builder.b(a(R.string.ssl_btn_close), new SslWarningCancelListener(this));
        return builder.b();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (a() != null) {
            a().setCanceledOnTouchOutside(true);
        }
        return super.a(inflater, container, savedInstanceState);
    }

    /**
     * Note: when touch outside and want to close dialog, will trigger onCancel event
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Same callback as the Close button, so both ways out behave alike.
        listener.onSslCancel();
    }
}
