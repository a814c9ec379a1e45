/*
 * Each start runs one download on its own thread, then opens the saved file with the package
 * installer and stops itself for that start.
 */
package com.fensanix.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the new version from the address in the extra "mDownloadUrl" (or, where set, the
 * setting "DownloadUrl" in "UserPreference") into tijingling/tijingling.apk and asks the installer
 * to open it.
 */
public class AppUpgradeService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The extra is only the fallback of getString, so a stored setting wins; with neither, url
		// is null, the URL constructor throws and the catch deletes the file.
		final String url = getSharedPreferences("UserPreference", MODE_PRIVATE).getString("DownloadUrl",
				intent.getStringExtra("mDownloadUrl"));
		new Thread() {
			@Override
			public void run() {
				File dir = new File(Environment.getExternalStorageDirectory(), "tijingling");
				dir.mkdirs();
				File apk = new File(dir, "tijingling.apk");
				try {
					InputStream in = new URL(url).openStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;)
						out.write(buffer, 0, n);
					out.close();
					in.close();
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// Needed because the installer is started from a service, which has no task of
					// its own.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					// Any failure removes the partial file and starts no installer.
					apk.delete();
				}
				// Stopping with this start's id leaves the service running if a later start has
				// arrived.
				stopSelf(startId);
			}
		}.start();
		// The download is not restarted if the process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
