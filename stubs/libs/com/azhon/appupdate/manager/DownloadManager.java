// Stand-in for the app-update library (com.azhon.appupdate): offers the new version in a dialog, whose button downloads
// the APK on a background thread into the app's files dir. Installing it is the device's part.
package com.azhon.appupdate.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.azhon.appupdate.config.UpdateConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {
    private static DownloadManager instance;

    private final Context context;
    private String apkName;
    private String apkUrl;
    private UpdateConfiguration configuration = new UpdateConfiguration();

    private String versionName;
    private String description;

    private DownloadManager(Context context) {
        this.context = context;
    }

    /** The dialog needs the calling screen, so each call takes the context it is given. */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null || instance.context != context) instance = new DownloadManager(context);
        return instance;
    }

    public DownloadManager setApkName(String name) {
        apkName = name;
        return this;
    }

    public DownloadManager setApkUrl(String url) {
        apkUrl = url;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration config) {
        configuration = config;
        return this;
    }

    /** The icon and version code only dress the library's notification. */
    public DownloadManager setSmallIcon(int drawableRes) { return this; }

    public DownloadManager setApkVersionCode(int code) { return this; }

    public DownloadManager setApkVersionName(String name) {
        versionName = name;
        return this;
    }

    public DownloadManager setApkDescription(String description) {
        this.description = description;
        return this;
    }

    /** Offers the version in a dialog on a screen (a forced upgrade can't be put off), else downloads at once. */
    public void download() {
        if (!(context instanceof Activity)) {
            start();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle("发现新版本 " + versionName)
                .setMessage(description).setCancelable(!configuration.isForcedUpgrade())
                .setPositiveButton("立即升级", (d, which) -> start());
        if (!configuration.isForcedUpgrade()) dialog.setNegativeButton("以后再说", null);
        dialog.show();
    }

    private void start() {
        File dir = context.getExternalFilesDir(null);
        final File apk = new File(dir != null ? dir : context.getFilesDir(), apkName);
        final String url = apkUrl;
        final boolean log = configuration.isEnableLog();
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                } finally {
                    conn.disconnect();
                }
                if (log) Log.d("AppUpdate", "downloaded " + apk);
            } catch (Exception e) {
                if (log) Log.e("AppUpdate", "download failed: " + url, e);
            }
        }, "app-update").start();
    }
}
