/*
 * Lists the files that could not be uploaded, grouped into a blocked-by-type section and a
 * blocked-by-size section, and reports back to a target fragment. The caller sets the two lists
 * through setTypeBlockedFiles and setSizeBlockedFiles before the dialog is created, because
 * onCreateDialog reads them to build one SectionedAdapter holding a TypeBlockSectionAdapter and a
 * SizeBlockSectionAdapter. Both section adapters call back into createItemView to draw their rows.
 * Close sends RESULT_OK, while a back key or outside tap sends RESULT_CANCELED.
 */
package com.pelsavio.safesync4biz.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.widget.ItemAdapter;
import com.pelsavio.safesync4biz.widget.SectionedAdapter;

import java.util.ArrayList;

public final class UploadBlockDialogFragment extends DialogFragment {
    public static UploadBlockDialogFragment newInstance(Fragment target, int requestCode) {
        // Removal is by the tag "UploadBlockDlgFragment", so it only finds an earlier dialog if
        // the caller shows this one under that same tag.
        FragmentUtils.removeFragment(target.getFragmentManager(), "UploadBlockDlgFragment");

        UploadBlockDialogFragment fragment = new UploadBlockDialogFragment();
        fragment.setTargetFragment(target, requestCode);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.upload_block_dlg, null);

        SectionedAdapter adapter = new SectionedAdapter(getActivity());
        // The type section is added first, so it sits above the size section. A section whose list
        // is null or empty is left out, so with neither list set the list shows nothing.
        addTypeSection(inflater, adapter);
        addSizeSection(inflater, adapter);

        ListView list = (ListView) view.findViewById(R.id.upload_block_list);
        list.setAdapter(adapter);
        // Taps are forwarded to the adapter by list position, and it passes them on to the section
        // adapters.
        list.setOnItemClickListener(new BlockItemClickListener(this, adapter));

        setCancelable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(getString(R.string.err_can_not_upload_title));
        // Only a Close button is given, and closing this way reports RESULT_OK.
        builder.setPositiveButton(getString(R.string.close), new UploadBlockCloseListener(this));
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // onCreateDialog has already run by this point; getDialog() is null when the fragment is
        // not shown as a dialog.
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back key or outside tap reports RESULT_CANCELED, unlike the Close button.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }

    /**
     * The list is held by reference and read only when onCreateDialog builds the size section, so
     * it must be set before the dialog is shown.
     */
    public void setSizeBlockedFiles(ArrayList<TransferFile> sizeBlockedFiles) {
        this.sizeBlockedFiles = sizeBlockedFiles;
    }

    /**
     * The list is held by reference and read only when onCreateDialog builds the type section, so
     * it must be set before the dialog is shown.
     */
    public void setTypeBlockedFiles(ArrayList<TransferFile> typeBlockedFiles) {
        this.typeBlockedFiles = typeBlockedFiles;
    }

    @SuppressLint("InflateParams")
    View createItemView(LayoutInflater inflater, int position, TransferFile item,
            View convertView, ViewGroup parent, int selectedPosition) {
        // Shared row builder for both section adapters. Each passes its own selectedPosition, so
        // each section highlights at most one row.
        View view = inflater.inflate(R.layout.upload_block_item, null);
        view.setFocusable(false);

        ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
        ImageView encrypt = (ImageView) view.findViewById(R.id.item_encrypt);
        TextView name = (TextView) view.findViewById(R.id.item_name);
        TextView info = (TextView) view.findViewById(R.id.item_info);
        // The row shows a type icon, an encryption badge only for encrypted files, the file name
        // via FileUtils.stripSboxSuffix, and the size via AppUtils.formatFileSize.
        AppUtils.setFileTypeIcon(item.getType(), icon);
        encrypt.setVisibility(item.isEncrypt() ? View.VISIBLE : View.GONE);
        name.setText(FileUtils.stripSboxSuffix(item.getFullName()));
        info.setText(AppUtils.formatFileSize(item.getSize()));

        // The selected row gets focus so its name can scroll (marquee)
        if (position == selectedPosition) {
            name.setSelected(true);
            name.requestFocus();
        } else {
            name.setSelected(false);
            name.clearFocus();
        }
        return view;
    }

    private void addTypeSection(LayoutInflater inflater, SectionedAdapter adapter) {
        // With nothing to show, no type section or header is added.
        if (typeBlockedFiles == null || typeBlockedFiles.size() == 0)
            return;

        AppPreferences prefs = AppPreferences.getInstance();
        // The header fills the blocked-type preference into policy_block_type, and the same text
        // names the section in the adapter.
        String sectionName = getString(R.string.policy_block_type, prefs.getBlockType());
        ItemAdapter section =
                new TypeBlockSectionAdapter(this, getActivity(), sectionName, inflater, adapter);
        section.setData(typeBlockedFiles, null);

        int color = ContextCompat.getColor(getContext(), R.color.colorAccent);
        adapter.addSection(sectionName, color, section);
    }

    private void addSizeSection(LayoutInflater inflater, SectionedAdapter adapter) {
        if (sizeBlockedFiles == null || sizeBlockedFiles.size() == 0)
            return;

        AppPreferences prefs = AppPreferences.getInstance();
        // The header fills the blocked-size preference into policy_block_size, and the same text
        // names the section in the adapter.
        String sectionName = getString(R.string.policy_block_size, prefs.getBlockSize());
        ItemAdapter section =
                new SizeBlockSectionAdapter(this, getActivity(), sectionName, inflater, adapter);
        section.setData(sizeBlockedFiles, null);

        int color = ContextCompat.getColor(getContext(), R.color.colorAccent);
        adapter.addSection(sectionName, color, section);
    }

    /**
     * Both lists stay null until the caller sets them, and null is treated the same as empty.
     */
    private ArrayList<TransferFile> sizeBlockedFiles = null;
    private ArrayList<TransferFile> typeBlockedFiles = null;
}
