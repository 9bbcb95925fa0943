/*
 * Handles a download-finished broadcast and, when its id matches the one saved in the "updater"
 * preferences, opens the downloaded file as an Android package so the system installer can take
 * over.
 */
package com.welvilia.android.badminton.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
	private static String TAG = "DownloadReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		long receiveDowloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		SharedPreferences sp = context.getSharedPreferences("updater", Context.MODE_PRIVATE);
		// -1 is returned when no id has been stored, and the check below never matches it.
		long downloadId = sp.getLong("dowloadId", -1);
		
		if (downloadId != -1 && downloadId == receiveDowloadId) {
			DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Intent install = new Intent(Intent.ACTION_VIEW);
			Uri downloadFileUri = dManager.getUriForDownloadedFile(downloadId);
			// A download that failed has no file to install.
			if (downloadFileUri == null)
				return;
			install.addCategory(Intent.CATEGORY_DEFAULT);
			install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
			// The directory is only printed; the install intent uses the URI from DownloadManager.
			File download = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			System.out.println(download);
			
			// Needed because a receiver's context is not an activity, so starting one requires a
			// new task.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(install);
		}

	}

}
