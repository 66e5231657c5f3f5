/*
 * Supplies the texts for download transfer notifications to TransferNotifier, which calls these
 * methods when it builds progress and result notifications; the texts come from the offline-file
 * strings.
 */
package com.pelsavio.safesync4biz.data;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.R;

class DownloadNotifier
extends TransferNotifier
{
  final TransferManager manager;
  
  protected DownloadNotifier(TransferManager manager, TransferType type, int id)
  {
    super(type, id);
    this.manager = manager;
  }
  
  @Override
  protected String getProgressTitle(int index, int total)
  {
    // index is zero-based, so the first of three files reads as 1 of 3.
    return this.context.getString(R.string.offline_file_progress_title, new Object[] { Integer.valueOf(index + 1), Integer.valueOf(total) });
  }
  
  @Override
  protected String getResultTitle(int success, int fail)
  {
      // Any failure wins: 4 successes and 1 failure still give the failure title. The title is
      // null when both counts are zero.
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
    // The count picks plural or singular: fail 2 selects the plural string filled with 2, fail 1
    // the singular one. Successes are reported only when nothing failed.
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
