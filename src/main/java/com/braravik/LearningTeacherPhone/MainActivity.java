/*
 * Runs the React Native app in a single activity and listens for the system's download-complete
 * broadcast for as long as the activity exists. When a completed download's id equals downloadId,
 * the receiver asks DownloadManager for that file's content URI and starts the package installer
 * on it. The receiver is registered in onCreate and removed in onDestroy. A download that finishes
 * after the activity is destroyed therefore opens nothing.
 */
package com.braravik.LearningTeacherPhone;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    /**
     * Id of the APK download that UtilsManager.downloadApk enqueued.
     */
    public long downloadId;

    // Opens the finished APK download for install; other downloads, and a failed one (no file), are ignored.
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the id extra is missing, the result is -1. downloadId is 0 until it is set, so
            // such a broadcast never matches.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == downloadId) {
                Uri apk = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).getUriForDownloadedFile(id);
                if (apk != null) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(apk, "application/vnd.android.package-archive");
                    // The read grant lets the installer open a content URI that only this app can
                    // read. NEW_TASK lets the installer start from a receiver callback.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(install);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter matches only the completion action, but it also catches downloads enqueued by
        // anything else; the id check sorts those out.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The broadcast comes from the system's download service, so the receiver is exported.
            registerReceiver(downloadCompleteReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadCompleteReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // This undoes the registration made in onCreate. The receiver captures the activity, so
        // leaving it registered would keep the destroyed activity reachable.
        unregisterReceiver(downloadCompleteReceiver);
        super.onDestroy();
    }

    @Override
    protected String getMainComponentName() {
        // The React Native host mounts the JS root component registered under this name, so it
        // must match the JS side exactly.
        return "LearningTeacherPhone";
    }
}
