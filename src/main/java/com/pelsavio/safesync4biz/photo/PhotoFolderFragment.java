/*
 * Shows the photo folders as a one-column list under the action bar, with a divider between rows
 * and a cancel button. The host activity, cast in onAttach, supplies the folder list, the
 * thumbnail loader and the action bar. A row tap is checked against external storage, then the
 * host opens that folder by position. The scroll listener calls back into the two action bar
 * methods here to hide or show it.
 */
package com.pelsavio.safesync4biz.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.safesync.core.util.StorageUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.widget.AppActionBar;
import com.pelsavio.safesync4biz.widget.AppRecyclerView;
import com.pelsavio.safesync4biz.widget.DividerDecoration;
import com.pelsavio.safesync4biz.widget.HeaderSpacingDecoration;

public class PhotoFolderFragment extends Fragment implements FolderClickListener {

    private AppActionBar actionBar = null;
    /**
     * Set in onAttach and used by every later step, so the fragment works only once attached to a
     * PhotoFolderCallback host.
     */
    PhotoFolderCallback callback = null;

    @Override
    public void onFolderClick(View view, int position, FolderItem data) {

        // Without mounted external storage, only a toast appears and no folder opens.
        if(!StorageUtils.isExternalStorageMounted()){
            AppUtils.showToastById(getActivity(), R.string.no_sdcard, Toast.LENGTH_SHORT);
        } else {
            // The position is the adapter row index, which matches an index into the host's
            // getFolders list.
            callback.openFolder(position);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement PhotoFolderCallback; other hosts fail with this
            // message.
            callback = (PhotoFolderCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFolderCallback");
        }

        actionBar = callback.getAppActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_folder_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // A null subtitle clears any subtitle left by the photo grid.
        setActionBarText(getString(R.string.photo_gallery), null);
        setupRecyclerView(view);
        setupButtons(view);
    }

    private void setActionBarText(String title, String subtitle) {

        actionBar.setTitle(title);
        actionBar.setSubtitle(subtitle);
    }

    private void setupRecyclerView(View view) {

        // The adapter reads the host's folder list directly, so later changes to that list show
        // only after the adapter is notified.
        final PhotoFolderAdapter adapter = new PhotoFolderAdapter(
                getActivity(),
                callback.getImageLoader(),
                callback.getFolders(),
                this);

        // A span count of 1 matches the single-column layout below, so only the first row is
        // pushed under the action bar.
        final HeaderSpacingDecoration header = new HeaderSpacingDecoration(1, actionBar);
        final AppRecyclerView recyclerView = (AppRecyclerView) view.findViewById(R.id.recycler_view);

        recyclerView.addItemDecoration(header);
        final Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.line_divider);
        // Divider lines between rows come from the line_divider drawable.
        recyclerView.addItemDecoration(new DividerDecoration(drawable, false));

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new PhotoFolderScrollListener(this));
        recyclerView.setAdapter(AppUtils.<RecyclerView.Adapter<?>>identity(adapter));

        // set empty view
        final TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setText(getString(R.string.no_thumb));
        // The empty view shows when the host supplies no folders.
        recyclerView.setEmptyView(emptyView);
    }

    private void setupButtons(View view) {

        final AppCompatButton cancelButton = (AppCompatButton)view.findViewById(R.id.cancelBtn);
        // Cancel handling is delegated to the host through CancelClickListener.
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * Hides the action bar only when a downward scroll exceeds PhotoActivity.scrollThreshold and
     * the first attached row's top is at or above the list's top.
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
     * Shows the action bar when the first row's top is at or below the list's top, or when an
     * upward scroll passes the threshold.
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
