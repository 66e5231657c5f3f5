/*
 * One pager page that shows the image of a single offline file record passed in its arguments. The
 * host activity must implement OfflineView: onAttach stores it, onCreate takes the shared
 * ViewerImageLoader from it, and the load starts in onActivityCreated and again after an
 * orientation flip. The loader reports states back through onLoadStateChanged, which shows exactly
 * one of the progress bar, the image or a warning. Taps on these views call the host's
 * onNetworkChanged, and a confirmed delete from the remove menu deletes the record and calls the
 * host's refresh.
 */
package com.pelsavio.safesync4biz.offlineviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.OfflineFileRecord;
import com.pelsavio.safesync.core.provider.OfflineProvider;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseViewerLoader.ViewerLoaderState;
import com.pelsavio.safesync4biz.base.LoadStateListener;
import com.pelsavio.safesync4biz.callback.OfflineView;
import com.pelsavio.safesync4biz.dialog.DeleteOfflineDialogFragment;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.io.Serializable;

public class ViewerFragment extends Fragment 
                            implements View.OnClickListener, LoadStateListener {
    /**
     * The delete dialog reports its result with this request code, which onActivityResult matches.
     */
    private static final int REQUEST_DELETE_LOCAL_COPY = 13;

    private OfflineView callback = null;

    private int orientation = -1;

    private OfflineFileRecord viewerInfo = null;
    /**
     * The last state shown. It starts at INIT, so the first reported state always updates the
     * views.
     */
    private ViewerLoaderState state = ViewerLoaderState.INIT;
    private ProgressBar progressBar = null;
    private ImageView thumbnail = null;
    private View warningView = null;

    private FragmentManager fragmentManager = null;
    private OfflineProvider offlineProvider = null;

    private ViewerImageLoader imageLoader = null;

    static ViewerFragment newInstance(OfflineFileRecord info) {
        ViewerFragment fragment = new ViewerFragment();

        Bundle data = new Bundle();
        // Passing the record through the arguments lets the state adapter recreate the page later.
        // The cast requires the record to be Serializable at run time.
        data.putSerializable("VIEWER_INFO", (Serializable) info);
        fragment.setArguments(data);

        return fragment;
    }

    /**
     * The empty body skips the superclass, so this fragment does not store the hints the pager
     * sends.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // This must succeed before onCreate, because initServices reads the loader through
            // this callback.
            callback = (OfflineView)context;
        }
        catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OfflineViewerCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Without a record there is nothing to show, so the whole viewer is closed and the fields
        // stay unset.
        if(!(args != null && args.getSerializable("VIEWER_INFO") != null)) {
            SafeSyncLog.logError("OfflineViewerFragment", "args data is null!");
            getActivity().finish();
            return;
        }

        initServices();

        orientation = getActivity().getResources().getConfiguration().orientation;
        viewerInfo = (OfflineFileRecord) args.getSerializable("VIEWER_INFO");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadViewerImage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending load into this view and drops its drawable, so the destroyed view no
        // longer holds the image.
        if(thumbnail != null) {
            imageLoader.cancelLoad(thumbnail);
            thumbnail.setImageDrawable(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_DELETE_LOCAL_COPY:
                // The dialog is removed by its tag whatever the result. Only RESULT_OK deletes the
                // record and lets the host drop this page.
                FragmentUtils.removeFragment(fragmentManager, "DeleteOfflineDlgFragment");
                if(resultCode == Activity.RESULT_OK) {
                    offlineProvider.deleteRecord(viewerInfo);
                    callback.refresh();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only an orientation flip triggers a rebuild: the layout is inflated afresh in place, and
        // the image is loaded again into the new thumbnail view.
        if(newConfig.orientation != orientation) {
            orientation = newConfig.orientation;

            reloadView();

            loadViewerImage();
        }
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onClick(View v) {
        callback.onNetworkChanged();
    }

    public void onLoadStateChanged(ViewerLoaderState nState) {
        // Repeated reports of the same state are ignored, so the views change only when the state
        // does.
        if(nState.equals(this.state)) {
            return;
        }

        this.state = nState;
        // Every state other than LOADING and SUCC is logged as an error.
        if(this.state != ViewerLoaderState.LOADING && this.state != ViewerLoaderState.SUCC) {
            SafeSyncLog.logError("OfflineViewerFragment", String.format("setState mNode(%s), state(%s)", viewerInfo.getLocalPath(), this.state.name()));
        }
        // All three views are hidden first, so the switch below only has to show one.
        progressBar.setVisibility(View.GONE);
        thumbnail.setVisibility(View.GONE);
        warningView.setVisibility(View.GONE);

        switch(state) {
            case LOADING:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case SBOX_DISABLE:
                warningView.setVisibility(View.VISIBLE);
                setWarning(getString(R.string.sbox_decrypt_fail_viewer_title), getString(R.string.sbox_disable_msg));
                break;
            case SUCC:
                thumbnail.setVisibility(View.VISIBLE);
                break;
            case FILE_NOT_FOUND:
                warningView.setVisibility(View.VISIBLE);
                setWarning(getString(R.string.viewer_file_not_found_title), getString(R.string.viewer_file_not_found_message));
                break;
            // Any other state, including ones not listed here, shows the decode failure message.
            default:
                warningView.setVisibility(View.VISIBLE);
                setWarning(getString(R.string.viewer_file_decode_fail_title), getString(R.string.viewer_file_decode_fail_message));
        }
    }

    private void initServices() {
        fragmentManager = getFragmentManager();
        offlineProvider = CoreFacade.getInstance().getOfflineProvider();

        imageLoader = callback.getOfflineViewer();
    }

    private void bindViews(View view) {
        // The root, the image and the warning share this listener, so a tap anywhere on the page
        // reaches the host.
        view.setOnClickListener(this);
        progressBar = (ProgressBar)view.findViewById(R.id.viewer_progress);
        thumbnail = (ImageView)view.findViewById(R.id.viewer_thumbnail);
        thumbnail.setOnClickListener(this);
        warningView = view.findViewById(R.id.viewer_warning);
        warningView.setOnClickListener(this);
    }

    private void reloadView() {
        ViewGroup parent = (ViewGroup)getView();
        if(parent != null) {
            // The old children are removed first. Inflating with a parent attaches the new layout
            // to it and returns that parent, so bindViews finds the new children and rebinds the
            // root.
            parent.removeAllViewsInLayout();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.viewer_fragment, parent);
            bindViews(view);
        }
    }

    private void loadViewerImage() {
        // All pages share this loader, so any earlier load for this ImageView is cancelled before
        // the new one starts.
        imageLoader.cancelLoad(thumbnail);
        imageLoader.loadThumbnail(viewerInfo, thumbnail, this);
    }

    private void setWarning(String warning, String message) {
        TextView warningText = (TextView)warningView.findViewById(R.id.viewer_warning_title);
        warningText.setText(warning);
        TextView messageText = (TextView)warningView.findViewById(R.id.viewer_warning_message);
        messageText.setText(message);
    }

    void onMenuAction(int action) {
        // Only remove is handled; other action ids have no effect.
        switch(action) {
            case R.id.offline_item_remove:
                // The dialog is created with this fragment and the request code, so its result
                // comes back to onActivityResult.
                DeleteOfflineDialogFragment dialog = DeleteOfflineDialogFragment.showDialog(this, REQUEST_DELETE_LOCAL_COPY, viewerInfo);
                FragmentUtils.showFragment(fragmentManager, dialog, "DeleteOfflineDlgFragment");
                break;
            default:
                break;
        }
    }
}
