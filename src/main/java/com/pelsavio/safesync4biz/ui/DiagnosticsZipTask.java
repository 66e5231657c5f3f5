/*
 * Builds a diagnostics zip off the UI thread and offers it through a share intent once done.
 * doInBackground delegates to createZip, which asks the activity's logger for a zip named by
 * AppUtils.generateFileName. onPostExecute passes the result to onZipCreated, which hides progress
 * and either logs a failure or sends the mail.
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

class DiagnosticsZipTask extends AsyncTask<Void, File, File>
{
	final DiagnosticsActivity activity;

	DiagnosticsZipTask( DiagnosticsActivity activity )
	{
		this.activity = activity;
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
		File zipFile = activity.logger.createZipFile( AppUtils.generateFileName() );
		// A cancel during zipping passes the file path to FileUtils.startFileTask and returns
		// null, which onZipCreated treats as a failure.
		if ( isCancelled() )
		{
			FileUtils.startFileTask( zipFile.getAbsolutePath() );
			zipFile = null;
		}
		return zipFile;
	}

	protected void onZipCreated( File zipFile )
	{
		// Progress is hidden in both outcomes; unlike CrashZipTask, the activity is left open.
		activity.hideProgress();

		if ( zipFile == null )
		{
			SafeSyncLog.logError( "DiagnosticsActivity", "get zip file fail!" );
		}
		else
		{
			sendMail( zipFile );
		}
	}

	private void sendMail( File zipFile )
	{
		// The subject uses the diagnosis subject string with the short product name; the body gets
		// the zip's name and formatted size.
		String subject = AppConfig.withShortProductName( activity.getString( R.string.diagnosis_mail_subject ) );
		String message = activity.getString( R.string.diagnosis_mail_body, zipFile.getName(), AppUtils.formatFileSize( zipFile.length() ) );

		Intent intent = new Intent( Intent.ACTION_SEND );
		intent.setType( "text/plain" );
		intent.putExtra( Intent.EXTRA_SUBJECT, subject );
		intent.putExtra( Intent.EXTRA_TEXT, message );
		intent.putExtra( Intent.EXTRA_STREAM, Uri.fromFile( zipFile ) );

		activity.startActivity( intent );
	}
}
