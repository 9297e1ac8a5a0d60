/*
 * Starts the package installer when MainActivity's download finishes. It handles only the
 * broadcast whose id matches MainActivity's downloadId. It then sets downloadState to 1, looks
 * that entry up in the activity's DownloadManager, and installs from the local file with its media
 * type. It reads and writes MainActivity's fields directly, so downloadId and downloadManager must
 * be set before the broadcast arrives.
 */
package com.renvitec.app.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/** When the APK that MainActivity queued has downloaded, opens the installer on it. */
class DownloadCompleteReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    DownloadCompleteReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the extra gives -1. Any id other than the activity's download is
        // ignored.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id != activity.downloadId) {
            return;
        }
        // The state is set before the lookup, so it becomes 1 even when no row is found.
        activity.downloadState = 1;
        Cursor cursor = activity.downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor != null && cursor.moveToFirst()) {
            String mediaType = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE));
            String file = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_FILENAME));
            Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setDataAndType(Uri.parse("file://" + file), mediaType);
            activity.startActivity(install);
        }
        // The cursor is closed whether or not a row was read.
        if (cursor != null) {
            cursor.close();
        }
    }
}
