/*
 * Text provider for offline-file notifications: TransferNotifier asks it for the progress title
 * and for the result title and body, all drawn from the offline-file strings.
 */
package com.pelsavio.safesync4biz.data;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.R;

class OfflineNotifier
extends TransferNotifier
{
  final TransferManager manager;
  
  protected OfflineNotifier(TransferManager manager, TransferType type, int id)
  {
    super(type, id);
    this.manager = manager;
  }
  
  @Override
  protected String getProgressTitle(int index, int total)
  {
    // Adds 1 to the zero-based index, so index 2 of total 5 shows as 3 of 5.
    return this.context.getString(R.string.offline_file_progress_title, new Object[] { Integer.valueOf(index + 1), Integer.valueOf(total) });
  }

  @Override
  protected String getResultTitle(int success, int fail)
  {
      // Failure takes precedence over success. With no successes and no failures the title is
      // null, but notifyResult cancels the notification in that case and never asks.
      if (fail > 0)
      {
          return this.context.getString(R.string.offline_file_fail_title);
      }
      else if (success > 0)
      {
          return this.context.getString(R.string.offline_file_complete_title);
      }
      else
      {
        return null;
      }
  }
  
  @Override
  protected String getResultContent(int success, int fail)
  {
    // Only one count appears in the text: failures if there are any, otherwise successes. A count
    // above 1 selects the plural string, e.g. success 3 gives the plural completion text with 3.
    if (fail > 0)
    {
      if (fail > 1) {
        return this.context.getString(R.string.offline_files_fail_content, new Object[] { Integer.valueOf(fail) });
      }
      return this.context.getString(R.string.offline_file_fail_content, new Object[] { Integer.valueOf(fail) });
    }
    if (success > 0)
    {
      if (success > 1) {
        return this.context.getString(R.string.offline_files_complete_content, new Object[] { Integer.valueOf(success) });
      }
      return this.context.getString(R.string.offline_file_complete_content, new Object[] { Integer.valueOf(success) });
    }
    return null;
  }
}
