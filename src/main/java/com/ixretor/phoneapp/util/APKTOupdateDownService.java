/*
 * A started service that downloads an apk from extra "address" on a new thread, then on the main
 * thread opens the package installer on it and stops that start request. The file is named from
 * extra "app_name" and goes to the app's external downloads folder, or to internal files when that
 * folder is unavailable. The static download method, also used by StartPageService, writes an HTTP
 * 200 body to a file and deletes the file on any I/O failure.
 */
package com.ixretor.phoneapp.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the apk at extra "address" to "<app_name>.apk" off the main thread, then opens the
 * package installer on it and stops.
 */
public class APKTOupdateDownService extends Service {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent carries nothing to download, so the request is only stopped.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String appName = intent.getStringExtra("app_name");
        final String address = intent.getStringExtra("address");
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (dir == null) {
                    dir = getFilesDir();
                }
                final File apk = new File(dir, appName + ".apk");
                boolean done = false;
                try {
                    download(address, apk);
                    done = true;
                } catch (IOException e) {
                    DebugLog.logError("apk download failed: " + address + " " + e);
                }
                // A final copy is needed for the anonymous class; it is true only when download
                // returned without throwing.
                final boolean install = done;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (install) {
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            // A service has no activity task of its own, so the installer must
                            // start in a new one.
                            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(installIntent);
                        }
                        // Runs on success and on failure alike; stopSelf(startId) only stops the
                        // service if this is still the latest start request.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Writes what address answers to file; a failed download leaves no file behind.
     */
    public static void download(String address, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            int code = connection.getResponseCode();
            // Any code other than 200, such as 404, fails here as IOException("HTTP 404").
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            // Removes a partial or empty file so a caller never finds half a download; the
            // exception is still rethrown.
            file.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }
}
