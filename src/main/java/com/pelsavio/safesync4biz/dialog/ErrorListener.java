/*
 * Implemented by the activity hosting ErrorDialogFragment; called when the error dialog closes.
 */
package com.pelsavio.safesync4biz.dialog;

public interface ErrorListener {
    void onDismissError();
}
