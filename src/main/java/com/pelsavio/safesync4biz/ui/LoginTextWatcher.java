/*
 * Recomputes LoginActivity's login button whenever the watched field's text changes; the two
 * earlier TextWatcher callbacks do nothing.
 */
package com.pelsavio.safesync4biz.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelsavio.safesync4biz.widget.MaterialEditText;

/**
 * Watches one login field; every change enables or disables the login button again.
 */
class LoginTextWatcher implements TextWatcher {
    final LoginActivity activity;
    final MaterialEditText editText;

    LoginTextWatcher(LoginActivity activity, MaterialEditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs once the Editable already holds the new text, so the button check reads the
        // final value.
        activity.updateLoginButton();
    }
}
