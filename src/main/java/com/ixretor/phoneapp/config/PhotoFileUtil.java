/*
 * Creates an empty, uniquely named .jpg file in the app's pictures directory and returns a file
 * Uri pointing at it, ready to receive an image. The directory is external app storage when
 * available and internal app storage otherwise.
 */
package com.ixretor.phoneapp.config;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.ixretor.phoneapp.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoFileUtil {
    /**
     * create a file Uri for saving an image
     */

    public static Uri createImageUri(Context context) {
        File pictureFile = null;
        context.getFilesDir();
        // The timestamp is only accurate to the second, but createTempFile adds its own unique
        // characters, so two calls in the same second still yield different files.
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        /**
         * 可以适应不同存储设备的文件存取
         */
        File storageDir = null;
        // External storage is used when it is mounted, or when it cannot be removed.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            //外部存储
            storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else {
            //内部存储
            storageDir = context.getFilesDir();
        }

        try {
            // If storageDir is null, File.createTempFile falls back to the system's default
            // temporary directory.
            pictureFile = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            DebugLog.logError(e.getMessage());

        }

        // When creation failed, the IOException was logged and null is returned, so callers must
        // check for null.
        return pictureFile == null ? null : Uri.fromFile(pictureFile);


    }
}
