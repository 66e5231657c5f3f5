/*
 * Shows one folder's photos as a grid and lets the user toggle them for upload. The folder id and
 * name arrive as arguments, and the photos are the shared PhotoItem objects taken from PhotoCache.
 * Each tap, select-all or discard-all updates the items' selected flags and selectedCount;
 * updateSelectionUi then mirrors that count in the action bar subtitle and the upload button's
 * enabled state. Upload copies the selected media files into SyncItemRegistry and asks the host to
 * start. The column count comes from screen width and is rebuilt when orientation changes, and the
 * scroll listener hides or shows the action bar.
 */
package com.pelsavio.safesync4biz.photo;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.safesync.core.util.StorageUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.info.SyncItemRegistry;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.widget.AppActionBar;
import com.pelsavio.safesync4biz.widget.AppRecyclerView;
import com.pelsavio.safesync4biz.widget.HeaderSpacingDecoration;
import com.pelsavio.safesync4biz.widget.OverlayBorderImageView;
import com.pelsavio.safesync4biz.widget.SpacingDecoration;

import java.util.ArrayList;

public class PhotoFileFragment extends Fragment implements OnPhotoClickListener {

    private AppActionBar actionBar = null;
    /**
     * Set in onAttach; every callback and action bar use depends on the host having been attached
     * first.
     */
    PhotoFileCallback callback = null;

    /**
     * Holds the same PhotoItem references as the cached list, so selection flags set here are
     * visible through PhotoCache too.
     */
    private ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
    /**
     * Stays -1 until onCreate reads the current orientation, so the first configuration change is
     * always compared against a real value.
     */
    private int orientation = -1;

    private String folderName = null;
    private HeaderSpacingDecoration headerDecoration = null;
    private SpacingDecoration spacingDecoration = null;

    private AppRecyclerView recyclerView = null;
    private AppCompatButton positiveButton = null;
    private AppCompatButton negativeButton = null;

    /**
     * Gap on each side of a cell, written by computeSpanCount and read when the SpacingDecoration
     * is built.
     */
    private int spacing = 0;
    /**
     * Must always equal the number of items whose selected flag is true; each path that changes
     * flags adjusts it as well.
     */
    private int selectedCount = 0;

    @Override
    public void onItemClick(View view, int position, PhotoItem data) {

        if(!StorageUtils.isExternalStorageMounted()){
            AppUtils.showToastById(getActivity(), R.string.no_sdcard, Toast.LENGTH_SHORT);
        } else {
            final OverlayBorderImageView imageView = (OverlayBorderImageView) view.findViewById(R.id.file_photo);
            // The toggle reads the cell's view state, not the item, and then sets both together,
            // adjusting the count by one.
            if (imageView.isSelected()) {
                imageView.setSelected(false);
                photos.get(position).setSelected(false);
                selectedCount--;
            } else {
                imageView.setSelected(true);
                photos.get(position).setSelected(true);
                selectedCount++;
            }
            // Redraws the cell so its selection border reflects the new state at once.
            imageView.invalidate();
            updateSelectionUi();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement PhotoFileCallback; any other host fails here with a
            // clearer message.
            callback = (PhotoFileCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFileCallback");
        }

        actionBar = callback.getAppActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        final Bundle args = getArguments();
        // Arguments must be set with both keys; the id picks the cached photo list.
        final String id = args.getString("Photo_Folder_id");
        folderName = args.getString("Photo_Folder_Name");

        // Opening a folder starts with an empty upload registry, so items queued earlier are
        // dropped.
        SyncItemRegistry.clear();
        setActionBarText(folderName, getString(R.string.nothing_photo_selected));

        orientation = getActivity().getResources().getConfiguration().orientation;
        // The cache must already hold a list under this id: a null result makes addAll throw
        // NullPointerException.
        photos.addAll(PhotoCache.getPhotos(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_file_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The recycler is set up before the buttons, and both before updateSelectionUi, which
        // needs positiveButton to exist.
        setupRecyclerView(view);
        setupButtons(view);

        updateSelectionUi();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        positiveButton = null;
        negativeButton = null;

        // Clears the item flags and resets selectedCount to match.
        clearSelections();
        // Keeps the count at zero to match the cleared flags, because the shared items outlive
        // this view.
        selectedCount = 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a real orientation change triggers a rebuild; other configuration changes keep the
        // current grid.
        if (newConfig.orientation != orientation) {

            orientation = newConfig.orientation;

            final GridLayoutManager manager = (GridLayoutManager)recyclerView.getLayoutManager();
            // The first visible position is saved before the new adapter resets scrolling, then
            // restored below.
            final int first = manager.findFirstVisibleItemPosition();

            // rebuild the layout
            rebuildLayout();

            // restore the previous position
            recyclerView.getLayoutManager().scrollToPosition(first);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_photo, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        int id = item.getItemId();

        switch (id) {

            case R.id.action_select_all:
                // Both menu actions go through setAllSelected, which recounts and refreshes the
                // grid.
                setAllSelected(true);
                handled = true;
                break;
            case R.id.action_discard_all:
                setAllSelected(false);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void clearSelections() {
        for (PhotoItem photo : photos) {
            photo.setSelected(false);
        }
    }

    /**
     * Rebuilds the count from scratch instead of adjusting it: it ends at photos.size() when
     * selecting and 0 when discarding.
     */
    private void setAllSelected(boolean selected) {

        selectedCount = 0;
        for (PhotoItem photo : photos) {
            if(selected) ++selectedCount;
            photo.setSelected(selected);
        }

        // Rebinds every cell, because the flags changed outside the per-cell click path.
        recyclerView.getAdapter().notifyDataSetChanged();
        updateSelectionUi();
    }

    /**
     * Called only after setupButtons has run, since it enables or disables positiveButton.
     */
    private void updateSelectionUi() {

        if (selectedCount == 0) {
            setActionBarText(folderName, getString(R.string.nothing_photo_selected));
            positiveButton.setEnabled(false);

        } else {
            if (selectedCount == 1) {
                // Exactly one selection uses the singular string; two or more use the plural one,
                // and zero shows the nothing-selected text.
                setActionBarText(folderName, getString(R.string.photo_selected, selectedCount));
            } else {
                setActionBarText(folderName, getString(R.string.photos_selected, selectedCount));
            }
            positiveButton.setEnabled(true);
        }
    }

    /**
     * Needs mounted external storage; otherwise it only shows a toast and nothing is queued.
     */
    final void uploadSelected() {

        if(!StorageUtils.isExternalStorageMounted()){
            AppUtils.showToastById(getActivity(), R.string.no_sdcard, Toast.LENGTH_SHORT);
        } else {
            for (PhotoItem photo : photos) {
                if (photo.isSelected()) {
                    // Each selected photo's media file is added to the shared registry that the
                    // host's upload reads.
                    SyncItemRegistry.addItem(photo.getMediaFile());
                }
            }

            // The host is asked to upload only if the registry holds at least one item, so an
            // empty selection does nothing.
            if (SyncItemRegistry.getCount() > 0) {
                callback.startUpload();

            }
        }
    }

    private void setActionBarText(String title, String subtitle) {

        actionBar.setTitle(title);
        actionBar.setSubtitle(subtitle);
    }

    /**
     * Counts how many cells of image size plus twice the side gap fit across the screen, starting
     * from one. It then splits the leftover width evenly into a gap on each side of each image.
     * Example: width 1080, image 200, gap 5 gives a cell of 210; totals 420, 630, 840 and 1050
     * raise the count to 5, and 1260 exceeds the width, so 5 columns with spacing (1080 - 1000) /
     * 10 = 8. Integer division drops any remainder. If one image is wider than the screen, the
     * count stays 1 and spacing comes out negative.
     */
    private int computeSpanCount() {

        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int width = metrics.widthPixels;
        final int imageSize = PhotoUtil.getFileImageSize();

        int count = 1;
        int space = PhotoUtil.getFileImageSpace() * 2;
        int view = imageSize + space;
        int size = view;
        while (size < width) {
            size += view;
            // A running total that exactly equals the width still counts as fitting.
            if (size > metrics.widthPixels) {
                break;
            } else {
                count++;
            }
        }

        // Stored in the field before the SpacingDecoration is created, so callers must run this
        // first.
        spacing = (width - (imageSize * count)) / (count * 2);
        return count;
    }

    private void setupRecyclerView(View view) {

        final int spanCount = computeSpanCount();
        final PhotoFileAdapter adapter = new PhotoFileAdapter(callback.getImageLoader(),
                                                              photos,
                                                              PhotoUtil.getFileImageSize(),
                                                              this);

        // The header decoration also gets the span count so it can offset the whole first row
        // below the action bar.
        headerDecoration = new HeaderSpacingDecoration(spanCount, actionBar);
        spacingDecoration = new SpacingDecoration(spanCount, spacing, false);

        recyclerView = (AppRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(headerDecoration);
        recyclerView.addItemDecoration(spacingDecoration);

        final GridLayoutManager layout = new GridLayoutManager(getActivity(), spanCount);
        layout.setSmoothScrollbarEnabled(true);

        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new PhotoFileScrollListener(this));
        // The adapter shares the photos list, so flag changes here show up when cells are rebound.
        recyclerView.setAdapter(AppUtils.<RecyclerView.Adapter<?>>identity(adapter));

        // set empty view
        final TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setText(getString(R.string.no_thumb));
        // The empty view shows the no-thumbnail text when the cached list has no photos.
        recyclerView.setEmptyView(emptyView);
    }

    private void setupButtons(View view) {

        positiveButton = (AppCompatButton)view.findViewById(R.id.btn_positive);
        positiveButton.setText(getString(R.string.photo_upload));
        positiveButton.setOnClickListener(new PositiveClickListener(this));

        negativeButton = (AppCompatButton)view.findViewById(R.id.btn_negative);
        negativeButton.setText(getString(R.string.cancel));
        negativeButton.setOnClickListener(new NegativeClickListener(this));
    }

    private void rebuildLayout() {

        // The old decorations are removed before new ones are added; otherwise their offsets would
        // stack on every rotation.
        recyclerView.removeItemDecoration(headerDecoration);
        recyclerView.removeItemDecoration(spacingDecoration);

        // Recomputes both the column count and the spacing field for the new width before the
        // decorations are rebuilt.
        final int spanCount = computeSpanCount();
        final PhotoFileAdapter adapter = new PhotoFileAdapter(callback.getImageLoader(),
                                                              photos,
                                                              PhotoUtil.getFileImageSize(),
                                                              this);

        headerDecoration = new HeaderSpacingDecoration(spanCount, actionBar);
        spacingDecoration = new SpacingDecoration(spanCount, spacing, false);

        recyclerView.addItemDecoration(headerDecoration);
        recyclerView.addItemDecoration(spacingDecoration);

        // The existing GridLayoutManager is reused with a new span count instead of being
        // replaced.
        final GridLayoutManager layout = (GridLayoutManager) recyclerView.getLayoutManager();
        layout.setSpanCount(spanCount);

        // A fresh adapter forces every cell to be laid out again at the new column count.
        recyclerView.setAdapter(AppUtils.<RecyclerView.Adapter<?>>identity(adapter));
    }

    /**
     * Hides the action bar only on a downward scroll larger than PhotoActivity.scrollThreshold
     * while the first attached child's top is at or above the list's top edge.
     */
    void hideActionBarOnScroll(int delta, int offset) {

        if (delta > PhotoActivity.scrollThreshold) {
            if ((delta > PhotoActivity.scrollThreshold)) {
                if (offset <= 0) {
                    actionBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the action bar when the first child's top is at or below the top edge, or when an
     * upward scroll exceeds the threshold; either condition is enough.
     */
    void showActionBarOnScroll(int delta, int offset) {

        if (offset >= 0) {
            actionBar.setVisibility(View.VISIBLE);
        }
        if (delta > PhotoActivity.scrollThreshold) {
            actionBar.setVisibility(View.VISIBLE);
        }
    }

}
