package com.pelsavio.safesync4biz.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.pelsavio.safesync.core.exception.SboxException;
import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.SboxClient;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.dialog.CancelableWaitingDialogFragment;
import com.pelsavio.safesync4biz.dialog.ErrorDialogFragment;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.WaitingListener;
import com.pelsavio.safesync4biz.util.AppUtils;

import java.io.File;

/**
 * Opens an encrypted (sbox) file given as the intent data: the file is decrypted through the
 * account provider and the plain copy is shown by a viewer app. The screen has no layout of its
 * own and closes once the viewer returns or a failure is dismissed.
 */
public class StrongBoxActivity extends BaseActivity implements WaitingListener {

    private Handler handler = null;
    /**
     * The decrypted copy while a viewer shows it; it is cleaned up when the viewer returns.
     */
    private String openingPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();

        Uri data = getIntent().getData();
        SboxClient sboxProvider = CoreFacade.getInstance().getAccountProvider();
        if (data == null || data.getPath() == null) {
            finish();
        } else if (!sboxProvider.isBusy()) {
            // Without the encryption service nothing can be decrypted.
            showDecryptFailDialog(getString(R.string.sbox_decrypt_fail_title), getString(R.string.sbox_disable_msg));
        } else {
            showWaitingDialog();
            try {
                // The result arrives through StrongBoxDecryptCallback on handler.
                sboxProvider.requestMetadata(data.getPath(), false, handler, new StrongBoxDecryptCallback(this));
            } catch (SboxException e) {
                e.printStackTrace();
                FragmentUtils.removeFragment(fragmentManager, "ActivityWaitingDlgFragment");
                showDecryptFailDialog(getString(R.string.sbox_decrypt_fail_title), getString(R.string.sbox_decrypt_fail_msg));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            FileUtils.startFileTask(openingPath);
            openingPath = null;
            finish();
        }
    }

    final void openDecryptedFile(File file) {
        String mime = FileUtils.getMimeType(file.getName());
        // A null or "unknown" MIME type has no viewer, so a toast is shown instead.
        if (mime != null && !mime.equals("unknown")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mime);
            try {
                openingPath = file.getAbsolutePath();
                // The result comes back as request 1000 in onActivityResult.
                startActivityForResult(intent, 1000);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                openingPath = null;
            }
        }
        FileUtils.startFileTask(file.getAbsolutePath());
        AppUtils.showToastById(this, R.string.download_openfile_error, Toast.LENGTH_SHORT);
        finish();
    }

    final void showDecryptFailDialog(String title, String message) {
        Bundle argument = new Bundle();
        argument.putString("Title", title);
        argument.putString("Message", message);

        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(argument);
        FragmentUtils.showFragment(fragmentManager, fragment, "ActivityErrorDlgFragment");
    }

    private void showWaitingDialog() {
        CancelableWaitingDialogFragment fragment = new CancelableWaitingDialogFragment();
        FragmentUtils.showFragment(fragmentManager, fragment, "ActivityWaitingDlgFragment");
    }

    @Override
    public void onDismissError() {
        finish();
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void onWaitingCancelled() {
        finish();
    }

    @Override
    public int getLayoutResId() {
        return -1;
    }

    @Override
    public boolean isHomeEnabled() {
        return false;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    public boolean isTransitionEnabled() {
        return false;
    }

    @Override
    public boolean isPermissionCheckNeeded() {
        return true;
    }
}
