/*
 * Shows a titled dialog with a progress bar and a percent label, which the caller drives through
 * updateProgress(). onCreateDialog() inflates the layout, keeps the bar and label in fields, and
 * sets the bar to a range of 0 to 100 starting at 0. Each updateProgress() call moves the bar and
 * rewrites the label. The dialog has no buttons; back press cancels it and reports RESULT_CANCELED
 * to the target fragment, while outside touches do not.
 */
package com.pelsavio.safesync4biz.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.util.AppUtils;

public final class ProgressDialogFragment extends DialogFragment {
    /**
     * Assigned in onCreateDialog(); updateProgress() writes to it.
     */
    private ProgressBar progressBar = null;
    /**
     * Holds the percent text, formatted by language in updateProgress().
     */
    private TextView percentView = null;

    public static ProgressDialogFragment newInstance(Fragment parent, int requestCode, final String title) {
        FragmentUtils.removeFragment(parent.getFragmentManager(), "ProgressDlgFragment");

        Bundle args = new Bundle();
        args.putString("Title", title);

        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setTargetFragment(parent, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("Title");

        // The view is inflated with a null parent because AlertDialog supplies its own container
        // through setView().
        View view = getActivity().getLayoutInflater().inflate(R.layout.progress_dialog, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        percentView = (TextView) view.findViewById(R.id.percent);
        // A max of 100 means updateProgress() takes a percent: 45 fills the bar 45 percent of the
        // way.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        // Cancelable, so back press reaches onCancel().
        setCancelable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(title);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
        	// Outside touches are ignored, so a stray tap does not end the progress dialog.
        	getDialog().setCanceledOnTouchOutside(false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back press is the only cancel path, and it is reported as RESULT_CANCELED to the target
        // fragment.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }

    /**
     * Call only after onCreateDialog() has run; before that, progressBar and percentView are null.
     */
    public void updateProgress(int progress) {
    	// Looked up on every call, so the label follows the current language code.
    	String locale = AppUtils.getLanguageCode();
    	progressBar.setProgress(progress);
    	// A code containing "tr" puts the sign first: 45 shows as "%45", otherwise as "45%". The
    	// check uses contains, not equals.
    	if (locale.contains("tr")) {
    		percentView.setText("%" + progress);
    	} else {
        	percentView.setText(progress + "%");
    	}
    }
}
