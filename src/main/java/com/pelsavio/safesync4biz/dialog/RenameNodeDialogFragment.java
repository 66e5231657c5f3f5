package com.pelsavio.safesync4biz.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.w;
import android.support.v7.app.q;
import android.support.v7.app.r;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync.core.provider.StorageNode;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.widget.MaterialEditText;

import java.io.Serializable;

/**
 * Rename prompt whose Rename button validates the name before closing. The result carries both the
 * node and the new name.
 */
public final class RenameNodeDialogFragment extends w {
    StorageNode node = null;
    MaterialEditText nameField = null;

    public static RenameNodeDialogFragment newInstance(Fragment parent, int requestCode, StorageNode node) {
        DialogHelper.removeFragment(parent.p(), "RenameNodeDlgFragment");

        Bundle args = new Bundle();
        args.putSerializable("RequestNode", (Serializable) node);

        RenameNodeDialogFragment fragment = new RenameNodeDialogFragment();
        fragment.a(parent, requestCode);
        fragment.g(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog c(Bundle savedInstanceState) {
        node = (StorageNode) i().getSerializable("RequestNode");

        View view = m().getLayoutInflater().inflate(R.layout.create_folder, null);
        nameField = (MaterialEditText) view.findViewById(R.id.name);
        // Pre-fills the short name, while the confirm listener compares against a name derived
        // from getFullName().
        nameField.setText(node.getShortName());
        int titleResId = node.isContainer() ? R.string.rename_folder : R.string.rename_file;

        b(true);

        r builder = new r(m());
        builder.b(view);
        builder.a(titleResId);
        // These no-op listeners are replaced in d() by view listeners that decide when to dismiss.
        builder.a(a(R.string.rename), new RenameNodeRenameListener(this));
        builder.b(a(R.string.cancel), new RenameNodeCancelListener(this));
        return builder.b();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (a() != null) {
        	a().setCanceledOnTouchOutside(true);
        }
        return super.a(inflater, container, savedInstanceState);
    }

    // override this function to avoid auto dismiss when click the button
    @Override
    public void d() {
        super.d();

        // When d is null, no view listeners are attached and clicks run only the no-op listeners
        // from c().
        q d = (q) a();
        if (d != null) {
            View confirmButton = d.a(DialogInterface.BUTTON_POSITIVE);
            confirmButton.setOnClickListener(new RenameNodeConfirmListener(this, d));
            View cancelButton = d.a(DialogInterface.BUTTON_NEGATIVE);
            cancelButton.setOnClickListener(new RenameNodeDismissListener(this, d));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached by back press or an outside touch, not by the buttons, which report their
        // results themselves.
        j().a(k(), Activity.RESULT_CANCELED, m().getIntent());
    }
}
