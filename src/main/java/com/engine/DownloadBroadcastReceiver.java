/*
 * Responds to a download-complete broadcast by looking up that download's local URI through
 * DownloadManager and opening it with the package installer. Any exception is caught and only
 * printed.
 */
package com.engine;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public class DownloadBroadcastReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			// The default of -1 is used when the extra is absent, and a query filtered by that id
			// returns no row, so nothing is launched.
			long id = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE); 
			DownloadManager.Query query=new DownloadManager.Query();
			query.setFilterById(id);
			Cursor cursor=downloadManager.query(query);
			if(cursor.moveToFirst()){
				Uri downloadUri=Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
				// Open the downloaded APK with the package installer
				Intent installIntent=new Intent(Intent.ACTION_VIEW);
				// Needed because the activity is started from a receiver's context rather than
				// from an activity.
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setDataAndType(downloadUri, "application/vnd.android.package-archive");
				context.startActivity(installIntent);
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
