/*
 * A ProgressDialog whose indeterminate spinner is tinted with the app's accent colour. After the
 * normal creation, onCreate uses reflection to find ProgressDialog's private progress-bar field.
 * It then applies an SRC_IN colour filter to that bar's indeterminate drawable.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;

import com.pelsavio.safesync4biz.R;

import java.lang.reflect.Field;

public class TintedProgressDialog extends ProgressDialog {
    public TintedProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tint the spinner through ProgressDialog's private progress bar field
        try {
            // getSuperclass() is ProgressDialog only when this class itself is instantiated; for a
            // subclass, the search would look at this class's fields instead.
            Class superClass = getClass().getSuperclass();
            Field[] superFields = superClass.getDeclaredFields();
            for (Field superField : superFields) {
                if (superField.getName().equalsIgnoreCase("mProgress")) {
                    superField.setAccessible(true);
                    Object progressBar = superField.get(this);
                    ProgressBar tp = (ProgressBar) progressBar;
                    tp.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent),
                            PorterDuff.Mode.SRC_IN);
                    // Stops at the first matching field.
                    return;
                }
            }
        } catch (Exception e) {
            // Any reflection failure leaves the spinner untinted, and the dialog still shows.
            e.printStackTrace();
        }
    }
}
