/*
 * Builds a crash diagnostics zip off the UI thread and then, back on the UI thread, closes the
 * crash screen and offers the zip through a share intent. doInBackground delegates to createZip,
 * which asks the activity's logger to write a zip named by AppUtils.generateFileName together with
 * the stored file name. onPostExecute hands the result to onZipCreated.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.io.File;

class CrashZipTask extends AsyncTask<Void, Void, File>
{
	final CrashActivity activity;
	private final String fileName;

	CrashZipTask( CrashActivity activity, String fileName )
	{
		this.activity = activity;
		this.fileName = fileName;
	}
	
	@Override
	protected File doInBackground( Void... params )
	{
		return createZip( params );
	}

	@Override
	protected void onPostExecute( File result )
	{
		onZipCreated( result );
	}

	protected File createZip( Void... params )
	{
		File zipFile = activity.logger.createZipFile( AppUtils.generateFileName(), fileName );
		// If the task was cancelled while the zip was being written, the file path goes to
		// FileUtils.startFileTask and null is returned, so no mail is offered.
		if ( isCancelled() )
		{
			FileUtils.startFileTask( zipFile.getAbsolutePath() );
			zipFile = null;
		}
		return zipFile;
	}

	protected void onZipCreated( File zipFile )
	{
		// Progress is hidden and the activity finished in both outcomes, before the mail intent is
		// started.
		activity.hideProgress();
		activity.finish();

		if ( zipFile != null )
		{
			sendMail( zipFile );
		}
		else
		{
			SafeSyncLog.logError( "CrashActivity", "get zip file fail!" );
		}
	}

	private void sendMail( File zipFile )
	{
		// The subject comes from the crash subject string with the short product name applied; the
		// body is filled with the zip's name and its formatted size.
		String subject = AppConfig.withShortProductName( activity.getString( R.string.diagnosis_carsh_mail_subject ) );
		String message = activity.getString( R.string.diagnosis_mail_body, zipFile.getName(), AppUtils.formatFileSize( zipFile.length() ) );

		Intent intent = new Intent( Intent.ACTION_SEND );
		intent.setType( "text/plain" );
		intent.putExtra( Intent.EXTRA_SUBJECT, subject );
		intent.putExtra( Intent.EXTRA_TEXT, message );
		// The zip is attached as a file URI built from its path.
		intent.putExtra( Intent.EXTRA_STREAM, Uri.fromFile( zipFile ) );

		activity.startActivity( intent );
	}
}
