/*
 * Drives the picking screen. onCreate reads the upload URL, folder name, encryption flag and media
 * type from the arguments. onViewCreated builds the list and buttons, then fills fileItems either
 * by walking external storage folders or by querying one MediaStore collection. Tapping a file
 * toggles its entry in selectedFiles, which PositiveClickListener later reads. Tapping a folder
 * loads it and pushes the folder being left onto folderHistory, so goBack can return with the old
 * scroll position. LocalScrollListener calls hideActionBar and showActionBar while the list
 * scrolls.
 */
package com.pelsavio.safesync4biz.local;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.util.StorageUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.callback.ActionBarView;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.MessageDialogFragment;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.FileNameValidator;
import com.pelsavio.safesync4biz.widget.AppActionBar;
import com.pelsavio.safesync4biz.widget.AppRecyclerView;
import com.pelsavio.safesync4biz.widget.DividerDecoration;
import com.pelsavio.safesync4biz.widget.HeaderSpacingDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Lets the user pick local files for upload, either by browsing folders from external storage or from a
 * MediaStore query. Selections are kept by path across folder changes.
 */
public class LocalFileFragment extends Fragment implements FileItemListener {

    /**
     * Names are compared in lower case and are skipped wherever they appear in the folder tree.
     */
    private static final List EXCLUDED_NAMES = Arrays.asList("asec", "obb", "lost.dir");

    private ActionBarView callback = null;
    private AppActionBar actionBar = null;
    private AppRecyclerView recyclerView = null;
    private AppCompatButton positiveButton = null;
    private AppCompatButton negativeButton = null;
    /**
     * Handed to LocalFileAdapter in initRecyclerView and only ever cleared and refilled in place,
     * never reassigned.
     */
    private ArrayList fileItems = new ArrayList();

    private String uploadUrl = null;
    private String folderName = null;
    private boolean needEncrypt = false;
    private HumyoConstant.MediaType mediaType = null;

    /**
     * Folder now listed; it starts at the external storage root and is what gets pushed onto the
     * history when a subfolder is opened.
     */
    private File currentDir = null;
    /**
     * Holds FolderHistoryEntry objects; the top entry is the folder goBack returns to.
     */
    private final Stack folderHistory = new Stack<FolderHistoryEntry>();
    /**
     * Maps a file path to its TransferFile and is package-visible for PositiveClickListener. Only
     * files are put here, never folders.
     */
    final HashMap selectedFiles = new HashMap<String, TransferFile>();

    /**
     * Scroll step in pixels that must be exceeded before the bar changes; onCreate replaces it
     * with the scroll_low integer resource.
     */
    private int scrollThreshold = 10;

    /**
     * Hides the bar only when a step toward later rows exceeds scrollThreshold while the first
     * row's top is at or above the list top. For example, with threshold 10, dy 15 and top -4 hide
     * it, but dy 8 does not.
     */
    void hideActionBar(int dy, int top) {
        if (dy > scrollThreshold) {
            if (dy > scrollThreshold && top <= 0) {
                actionBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the upward distance as a positive value. The bar shows once the first row's top is
     * at or below the list top, or when the step exceeds scrollThreshold; for example, dy 12 with
     * threshold 10 shows it even in mid-list.
     */
    void showActionBar(int dy, int top) {
        if (top >= 0) {
            actionBar.setVisibility(View.VISIBLE);
        }
        if (dy > scrollThreshold) {
            actionBar.setVisibility(View.VISIBLE);
        }
    }

    public void onItemClick(View view, int position, LocalFileItem item) {
        // Storage may have been unmounted after listing; in that case the picker closes instead of
        // acting on stale paths.
        if (!StorageUtils.isExternalStorageMounted()) {
            AppUtils.showToastById(getActivity(), R.string.no_sdcard, Toast.LENGTH_SHORT);
            getActivity().finish();
            return;
        }
        final String path = item.getSourceUrl();
        File file = new File(path);
        if (!file.exists())
            return;
        if (file.isDirectory()) {
            loadDirectory(file, -1, true);
        } else {
            // Files whose names FileNameValidator rejects cannot be selected; the validator's
            // message is shown in a MessageDialogFragment instead.
            String nameError = FileNameValidator.getNameError(getActivity(), file.getName());
            if (nameError != null) {
                MessageDialogFragment fragment = MessageDialogFragment.newInstance(this, 8, null, nameError);
                FragmentUtils.showFragment(getFragmentManager(), fragment, "MessageDlgFragment");
            } else {
                // Keeps three things in step: the map, the item flag that bindItem reads on
                // rebind, and the visible checkbox. OK stays enabled only while at least one file
                // is selected.
                synchronized (selectedFiles) {
                    AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.item_checkbox);
                    if (item.isSelected()) {
                        selectedFiles.remove(path);
                        item.setSelected(false);
                        checkBox.setChecked(false);
                    } else {
                        TransferFile fileInfo = item.getFileInfo();
                        selectedFiles.put(path, fileInfo);
                        item.setSelected(true);
                        checkBox.setChecked(true);
                    }
                    if (selectedFiles.isEmpty()) {
                        positiveButton.setEnabled(false);
                    } else {
                        positiveButton.setEnabled(true);
                    }
                }
            }
        }
    }

    public boolean onItemLongClick(View view, int position, LocalFileItem item) {
        return false;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The host must implement ActionBarView. Its action bar is fetched here because the
            // header decoration and the scroll handling use it.
            callback = (ActionBarView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement LocalCallback");
        }
        actionBar = callback.getAppActionBar();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        
        // Read under the same keys LocalActivity checks. NeedEncrypt is not checked there, and
        // getBoolean gives false if it is absent.
        uploadUrl = getArguments().getString("UploadDestinedUrl");
    	folderName = getArguments().getString("UploadDestinaFolderName");
    	needEncrypt = getArguments().getBoolean("NeedEncrypt");
    	mediaType = (HumyoConstant.MediaType) getArguments().getSerializable("SeletcType");
    	
    	currentDir = Environment.getExternalStorageDirectory();
        
        scrollThreshold = getActivity().getResources().getInteger(R.integer.scroll_low);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.local_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: loadByMediaType reaches refreshList and getFirstVisiblePosition, which
        // need the recyclerView that initRecyclerView sets.
        initRecyclerView(view);
        initButtons(view);
        loadByMediaType();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cached thumbnails are dropped whenever the fragment stops; bindItem requests them again
        // when rows are bound.
        LocalThumbnailLoader.getInstance().clearCache();
    }

    /**
     * Returns false when there is no history, which LocalActivity takes as the cue to finish. The
     * popped folder is loaded without recording history, so going back never pushes a new entry.
     */
    boolean goBack() {
        boolean performed = false;
        if (folderHistory.size() > 0) {
            FolderHistoryEntry entry = (FolderHistoryEntry) folderHistory.pop();
            loadDirectory(entry.getFolder(), entry.getScrollPosition(), false);
            performed = true;
        }
        return performed;
    }

    private int getFirstVisiblePosition() {
        // The cast holds because initRecyclerView installs a one-column GridLayoutManager.
        return ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private void scrollToPosition(final int position) {
        recyclerView.getLayoutManager().scrollToPosition(position);
    }

    private void refreshList() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Skips null entries, hidden or unreadable files and the excluded names; for example,
     * "LOST.DIR" lowercases to "lost.dir" and is skipped.
     */
    private boolean shouldSkipFile(File file) {
        boolean skip = true;
        if (file != null) {
            String fileName = file.getName();
            if (!file.isHidden() && file.canRead() && !EXCLUDED_NAMES.contains(fileName.toLowerCase(Locale.getDefault()))) {
                skip = false;
            }
        }
        return skip;
    }

    /**
     * scrollPosition -1 means start at the top, and recordHistory is true only for forward
     * navigation. A null or missing directory changes nothing.
     */
    private void loadDirectory(File directory, int scrollPosition, boolean recordHistory) {
        if (directory != null && directory.exists()) {
            actionBar.setVisibility(View.VISIBLE);
            if (recordHistory) {
                // Captures the folder being left and its first visible row before fileItems is
                // cleared.
                FolderHistoryEntry entry = new FolderHistoryEntry(currentDir, getFirstVisiblePosition());
                folderHistory.push(entry);
            }
            // listFiles returns null when the directory cannot be listed; the list is then shown
            // empty under that folder's name.
            if (directory.listFiles() == null) {
                currentDir = directory;
                callback.setTitle(directory.getName());
                fileItems.clear();
                refreshList();
            } else {
                fileItems.clear();
                for (File file : directory.listFiles()) {
                    if (shouldSkipFile(file))
                        continue;

                    boolean selected = false;
                    // Only files are looked up by path; folders always start unselected.
                    if (!file.isDirectory() && selectedFiles.containsKey(file.getPath())) {
                        selected = true;
                    }

                    // Id -1 marks items not taken from MediaStore, and LocalThumbnailLoader uses
                    // it to choose how to make video thumbnails.
                    LocalFileItem item = new LocalFileItem(-1, file, uploadUrl, folderName, needEncrypt);
                    item.setSelected(selected);
                    fileItems.add(item);
                }
                currentDir = directory;
                callback.setTitle(directory.getName());
                Collections.sort(fileItems);
                refreshList();
                if (scrollPosition != -1) {
                    scrollToPosition(scrollPosition);
                } else {
                    scrollToPosition(0);
                }
            }
        }
    }

    /**
     * Lists one MediaStore collection sorted by display name, where column 0 is the row id and
     * column 1 is the file path. A null cursor leaves fileItems untouched, and rows with a null id
     * are skipped.
     */
    private void loadMediaStore(final Uri uri) {
        ContentResolver contentResolver = getActivity().getContentResolver();
        Cursor cursor = contentResolver.query(uri, new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
                null, null, MediaStore.Images.Media.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            fileItems.clear();
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    File file = new File(cursor.getString(1));
                    LocalFileItem item = new LocalFileItem(cursor.getLong(0), file, uploadUrl, folderName, needEncrypt);
                    fileItems.add(item);
                }
            }
            refreshList();
            cursor.close();
        }
    }

    private void initRecyclerView(View view) {
        LocalFileAdapter adapter = new LocalFileAdapter(fileItems, this);
        HeaderSpacingDecoration decoration = new HeaderSpacingDecoration(1, actionBar);
        recyclerView = (AppRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(decoration);
        recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(getContext(), R.drawable.line_divider), false));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setText(getString(R.string.common_blank_msg));
        recyclerView.setEmptyView(emptyView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new LocalScrollListener(this));
        recyclerView.setAdapter(AppUtils.identity(adapter));
    }

    private void initButtons(View view) {

        positiveButton = (AppCompatButton) view.findViewById(R.id.btn_positive);
        positiveButton.setText(getString(R.string.ok));
        positiveButton.setOnClickListener(new PositiveClickListener(this));
        // Starts disabled; onItemClick enables it once a file is selected.
        positiveButton.setEnabled(false);

        negativeButton = (AppCompatButton) view.findViewById(R.id.btn_negative);
        negativeButton.setText(getString(R.string.cancel));
        negativeButton.setOnClickListener(new CancelClickListener(this));
    }

    private void loadByMediaType() {
        if (!StorageUtils.isExternalStorageMounted()) {
            AppUtils.showToastById(getActivity(), R.string.no_sdcard, Toast.LENGTH_SHORT);
            getActivity().finish();
            return;
        }
        // All browses folders from the storage root without a history entry. Images, Audios and
        // Videos each query their MediaStore collection and use the enum name as the title. Any
        // other value closes the picker.
        if (mediaType.equals(HumyoConstant.MediaType.All)) {
            callback.setTitle(currentDir.getName());
            loadDirectory(currentDir, -1, false);
        } else if (mediaType.equals(HumyoConstant.MediaType.Images)) {
            callback.setTitle(HumyoConstant.MediaType.Images.name());
            loadMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else if (mediaType.equals(HumyoConstant.MediaType.Audios)) {
            callback.setTitle(HumyoConstant.MediaType.Audios.name());
            loadMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        } else if (mediaType.equals(HumyoConstant.MediaType.Videos)) {
            callback.setTitle(HumyoConstant.MediaType.Videos.name());
            loadMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        } else {
            getActivity().finish();
        }
    }
}
