/*
 * Handles the reply to a directory listing request for an OnlineBaseFragment. It acts only on the
 * reply whose request URI matches the fragment's currentTaskId. Success hands the result to
 * openNodeListing, a missing folder shows a dialog or reloads, and other codes go to
 * showCoreError.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.dispatch.StatusDispatcher;
import com.pelsavio.safesync.core.response.NamedPage;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.dialog.FolderNotExistDialogFragment;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class ListDirCallback extends StatusDispatcher
{
    final OnlineBaseFragment owner;

    ListDirCallback(OnlineBaseFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onStatus(String requestUri, int message, NamedPage result)
    {
        // Replies from earlier or other requests are ignored apart from clearing needsReload, so a
        // stale reply never replaces what is on screen.
        if ((owner.currentTaskId != null) && (requestUri.equals(owner.currentTaskId)))
        {
            if (result != null)
            {
                SafeSyncLog.logInfo("OnlineFragment",
                        String.format("(%s) ListDirCallback requestUri(%s), message(%d)", requestUri,
                                result.name, message));
            }

            // Cleared before any branch runs, so a second reply carrying the same URI is treated
            // as stale.
            owner.currentTaskId = null;

            // Success with a result shows the listing through openNodeListing.
            if ((message == 10051) && (result != null))
            {
                owner.openNodeListing(result.item, null);
            }
            else
            {
                if (owner.needsReload)
                {
                    owner.needsReload = false;
                }

                owner.setLoading(false);
                owner.resetView();

                // Code 11109 is the only failure with its own handling. If result.name equals the
                // URI of the folder on screen, the folder-not-exist dialog is shown. Otherwise a
                // toast is shown and the current folder's currentPage is listed again.
                if ((message == 11109) && (result != null))
                {
                    if (owner.currentNode.getUri().equals(result.name))
                    {
                        FolderNotExistDialogFragment df = FolderNotExistDialogFragment.newInstance(owner, 5);
                        FragmentUtils.showFragment(owner.fragmentManager, df,
                                "FolderNotExistDlgFragment");
                    }
                    else
                    {
                        AppUtils.showToastById(owner.getActivity(), R.string.err_dir_not_exist, 1);
                        OnlineBaseFragment.reloadFolderList(owner, owner.currentNode.getUri(), owner.currentPage, true);
                    }
                }
                else
                {
                    SafeSyncLog.logError("OnlineFragment", "ListDirCallback fail");
                    owner.showCoreError(message);
                }
            }
        }
        else
        {
            if (owner.needsReload)
            {
                owner.needsReload = false;
            }
        }
    }
}
