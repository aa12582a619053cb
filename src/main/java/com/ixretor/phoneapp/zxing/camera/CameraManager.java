package com.ixretor.phoneapp.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera in portrait, shows its preview on a surface and hands single preview frames
 * (NV21, in the landscape camera resolution) to a handler.
 */
public class CameraManager {

    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = Camera.open();
        if (theCamera == null) {
            throw new IOException("No camera");
        }
        theCamera.setPreviewDisplay(holder);
        theCamera.setDisplayOrientation(90);

        // the preview size with the screen's shape (taken in landscape), the largest of those
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenRatio = (float) Math.max(metrics.widthPixels, metrics.heightPixels)
                / Math.min(metrics.widthPixels, metrics.heightPixels);
        Camera.Parameters parameters = theCamera.getParameters();
        Camera.Size best = parameters.getPreviewSize();
        float bestDiff = Float.MAX_VALUE;
        if (parameters.getSupportedPreviewSizes() != null) {
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                float diff = Math.abs((float) size.width / size.height - screenRatio);
                if (diff < bestDiff || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        theCamera.setParameters(parameters);
        cameraResolution = new Point(best.width, best.height);
        camera = theCamera;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    /**
     * @return the preview size, x the long (landscape) side
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame is sent to handler as message what, obj the NV21 bytes, arg1/arg2
     * the frame's width/height.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                }
            });
        }
    }
}
