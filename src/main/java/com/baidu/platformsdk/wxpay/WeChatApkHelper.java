/*
 * Checks the installed WeChat package and fetches an installer package for it. getWeChatInfo reads
 * the package's version code and grades it against MIN_VERSION. download runs the HTTP fetch
 * inside AsyncTaskRunner and saves the file in the cache directory, then on the UI thread opens
 * the system installer on success and always calls the callback.
 */
package com.baidu.platformsdk.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.platform.util.ThreadUtils;
import com.baidu.platformsdk.login.AsyncTaskRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeChatApkHelper {
    private static final String PACKAGE = "com.tencent.mm";
    /**
     * The lowest WeChat version code that logs in and pays.
     */
    private static final int MIN_VERSION = 1000;

    /**
     * Level 0 when WeChat is absent, 1 when it is older than needed, 3 when new enough.
     */
    public static WeChatInfo getWeChatInfo(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(PACKAGE, 0);
            // For example, version code 999 gives level 1 and 1000 gives level 3; level 2 is never
            // produced here.
            return new WeChatInfo(info.versionCode >= MIN_VERSION ? 3 : 1, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return new WeChatInfo(0, 0);
        }
    }

    /**
     * Downloads the package into the cache, then asks the system to install it.
     */
    public static void download(final Activity activity, int type, final String url,
            final DownloadCallback callback) {
        AsyncTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The file is named by the URL's last path segment, so the same URL overwrites the
                // same cache file.
                final File file = new File(activity.getCacheDir(), Uri.parse(url).getLastPathSegment());
                int reason = 0;
                String msg = file.getPath();
                try {
                    save(url, file);
                } catch (IOException e) {
                    // Only I/O failures are caught; reason -1 carries the exception's message in
                    // place of the path.
                    reason = -1;
                    msg = e.getMessage();
                }
                final int result = reason;
                final String message = msg;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            // The installer is started before the callback runs, and only when the
                            // file was saved.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        callback.onResult(result, message);
                    }
                });
            }
        });
    }

    private static void save(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 fails with the code in the message, before the file is
                // opened for writing.
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Both streams are closed and the connection dropped even when the copy fails
                // partway, which can leave a partial file.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
