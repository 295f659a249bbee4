/*
 * Downloads an APK from a URL on a background thread and shows percent progress in a status
 * notification. It launches the system installer only if the downloaded archive has this app's
 * package name and the same signing certificates as the installed app. Callers must call setup
 * with the activity and version before execute, because onPreExecute builds the notification from
 * them. The background download sets downloadSucceeded, and onPostExecute reads it to choose
 * between a completion notice and cancelling the notification. Every notification call uses id 1,
 * so each one replaces the previous one.
 */
package com.talvaro.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.talvaro.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class ApkDownloadTask extends AsyncTask<String, Integer, Void> {
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    String versionName;
    private Activity activity;
    /**
     * Set true only after the signature check passes and the installer activity has been started.
     * It stays false on any exception or mismatch.
     */
    private boolean downloadSucceeded;

    @Override
    protected Void doInBackground(String... param) {
        return downloadApk(param);
    }

    @Override
    protected void onPostExecute(Void v) {
        showDownloadComplete(v);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    public void setup(Activity activity, String version) {
        this.activity = activity;
        this.versionName = version;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Requires setup to have run first, since the activity field supplies both the system
        // service and the strings.
        this.notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder = new NotificationCompat.Builder(activity);
        notificationBuilder.setContentTitle("iSim v" + versionName).setContentText(activity.getString(R.string.downloading))
                .setSmallIcon(R.drawable.app_icon_push);
    }

    protected void reportProgress(Integer... values) {
        // The maximum of 100 matches the integer percentage that downloadApk publishes.
        notificationBuilder.setProgress(100, values[0], false);
        notificationManager.notify(1, notificationBuilder.build());
    }

    protected void showDownloadComplete(Void v) {
        // Any unsuccessful run, including a signature mismatch, removes the progress notification
        // instead of marking it finished.
        if (!downloadSucceeded) {
            notificationManager.cancel(1);
            return;
        }
        notificationBuilder.setContentTitle("iSim v" + versionName);
        // A max of 0 removes the progress bar from the finished notification.
        notificationBuilder.setContentText(activity.getString(R.string.downloaded)).setProgress(0, 0, false);
        notificationManager.notify(1, notificationBuilder.build());
    }

    protected Void downloadApk(String... param) {
        int lastProgress = 0;
        int total = 0;
        HttpURLConnection c = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URL url = new URL(param[0]);
            c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            String PATH = Environment.getExternalStorageDirectory() + "/Download/";
            File file = new File(PATH);
            file.mkdirs();
            File outputFile = new File(file, "update.apk");

            // Any older update.apk is removed first, so the archive checked later holds only this
            // download.
            if (outputFile.exists()) {
                outputFile.delete();
            }

            fos = new FileOutputStream(outputFile);

            is = c.getInputStream();

            byte[] buffer = new byte[1024];
            int len1 = 0;
            while ((len1 = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len1);

                total += len1;

                // Progress is published only when the content length is known (positive) and the
                // integer percent has changed, so at most about 101 updates are posted. Example:
                // with a length of 2048, the first 1024-byte read makes total 1024, which gives
                // 50; that differs from 0 and is published.
                if (c.getContentLength() > 0 && lastProgress != (int) (((float) total / (float) c.getContentLength()) * 100)) {
                    lastProgress = (int) (((float) total / (float) c.getContentLength()) * 100);
                    publishProgress(lastProgress);
                }
            }
            // The streams are closed before the archive is parsed so the whole file is on disk.
            // The finally block closes them again for paths that throw earlier.
            fos.close();
            is.close();

            // A mismatched archive is deleted and the method returns without starting the
            // installer, so the notification is cancelled afterwards.
            if (!matchesInstalledPackage(outputFile)) {
                outputFile.delete();
                return null;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // This path is built the same way as outputFile, so it points at the file that was
            // just verified.
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                    + "/Download/update.apk")), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            downloadSucceeded = true;
            activity.finish();

        } catch (Exception e) {
            // Any exception ends here and leaves downloadSucceeded false, including
            // NameNotFoundException from the signature check.
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
            if (c != null) {
                c.disconnect();
            }
        }

        return null;
    }

    /**
     * Returns true only when the archive parses, has at least one signature, declares this app's
     * package name, and has a signature set equal to the installed app's set. Comparing HashSets
     * ignores order and duplicates.
     */
    private boolean matchesInstalledPackage(File apk) throws PackageManager.NameNotFoundException {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        // Looks up the app's own package; a NameNotFoundException propagates to the catch block in
        // downloadApk.
        PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
        if (installed.signatures == null || installed.signatures.length == 0) {
            return false;
        }
        return new HashSet<>(Arrays.asList(archive.signatures))
                .equals(new HashSet<>(Arrays.asList(installed.signatures)));
    }

    /**
     * Closes the stream if it is non-null, then logs and swallows any exception so that cleanup in
     * finally cannot throw.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
