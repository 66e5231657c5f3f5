package com.pelsavio.safesync4biz.dialog;

/**
 * Must be implemented by the context that SslWarningDialogFragment receives in onAttach(Context).
 */
public interface SslWarningListener {
    void onSslContinue();
    void onSslCancel();
}
