package com.ixretor.phoneapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ixretor.phoneapp.bean.LoadingBean;
import com.ixretor.phoneapp.util.APKTOupdateDownService;
import com.ixretor.phoneapp.util.DebugLog;
import com.ixretor.phoneapp.util.ObjectStore;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the start page image of extra "loadingBean" off the main thread, then stores the bean,
 * its filePath now the local file, under "picture", where StartActivity reads it on the next
 * start. A failed download keeps the start page stored before.
 */
public class StartPageService extends Service {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final LoadingBean bean = intent == null ? null : (LoadingBean) intent.getSerializableExtra("loadingBean");
        if (bean == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File picture = new File(getFilesDir(), "startpage_" + bean.getId());
                try {
                    APKTOupdateDownService.download(bean.getFilePath(), picture);
                    bean.setFilePath(picture.getAbsolutePath());
                    new ObjectStore(StartPageService.this).saveObject(bean, "picture");
                } catch (IOException e) {
                    DebugLog.logError("start page download failed: " + bean.getFilePath() + " " + e);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }
}
