package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ServerUpdateSignOutListener implements OnClickListener {
    final ServerUpdateDialogFragment owner;

    ServerUpdateSignOutListener(ServerUpdateDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Sign out is reported as RESULT_OK; this listener only forwards it to getTargetFragment().onActivityResult.
        owner.getTargetFragment().onActivityResult(owner.getTargetRequestCode(), Activity.RESULT_OK, owner.getActivity().getIntent());
    }
}
