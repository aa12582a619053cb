/*
 * Scans a barcode or QR code with the camera and sends the decoded text to the server to authorize
 * a TV login for the stored user. The camera opens only once onResume has created the
 * CameraManager and a preview surface exists. That happens at once on resume when the surface is
 * still there, or later in surfaceCreated. initCamera then starts the decode handler and maps the
 * on-screen crop box into camera coordinates. handleDecode receives each result, beeps and submits
 * it. onPause stops the handler before it closes the camera driver.
 */
package com.ixretor.phoneapp.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.Result;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.UserBean;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.zxing.camera.CameraManager;
import com.ixretor.phoneapp.zxing.utils.BeepManager;
import com.ixretor.phoneapp.zxing.utils.CaptureActivityHandler;
import com.ixretor.phoneapp.zxing.utils.InactivityTimer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    private CameraManager cameraManager;
    /**
     * Null until initCamera succeeds, and reset to null in onPause and onResume. getCameraHandler
     * returns it as is, so callers can get null.
     */
    private CaptureActivityHandler captureHandler;

    private BeepManager beepManager;
    private InactivityTimer inactivityTimer;

    private SurfaceView preview = null;

    // Rect containing the bounds of the on-screen scanner
    private Rect framingRect = null;
    /**
     * True from surfaceCreated until surfaceDestroyed. onResume uses it to decide whether the
     * camera opens right away or waits for the callback.
     */
    private boolean hasSurface = false;


    private RelativeLayout captureContainer;
    private RelativeLayout cropView;
    private ImageView scanLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_scan_capture);

        preview = (SurfaceView) findViewById(R.id.capture_preview);
        captureContainer = (RelativeLayout) findViewById(R.id.capture_container);
        cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);

        scanLine = (ImageView) findViewById(R.id.capture_scan_line);

        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);

        // Moves the scan line from the top of its parent down to 90% of the parent's height over
        // 4.5 seconds, then restarts from the top without end.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f
                , TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(4500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();
        // Without a surface, the callback added in onResume is still registered. Removing it keeps
        // a late surfaceCreated from opening the camera while paused.
        if (!hasSurface) {
            preview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // CameraManager must be initialized here, not in onCreate().
        cameraManager = new CameraManager(getApplication());
        // Cleared so that initCamera builds a new handler for the new CameraManager.
        captureHandler = null;
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(preview.getHolder());
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            preview.getHolder().addCallback(this);
        }

        inactivityTimer.onResume();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Returns early when the resume path and a late surface callback both reach this method.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
                // The two mode flags are combined as a bit mask, so both barcode and QR formats
                // are decoded.
                captureHandler = new CaptureActivityHandler(this, cameraManager, CaptureActivityHandler.BARCODE_MODE | CaptureActivityHandler.QRCODE_MODE);
            }
            // Must run after openDriver because it reads the camera resolution. If the container
            // has not been laid out, its width is 0 and the division throws, which the
            // RuntimeException branch reports as a camera error.
            calculateFramingRect();

        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            showCameraError();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showCameraError();
        }
    }

    /**
     * 提交扫码数据
     *
     * @param qrCodeDataStr data
     */
    private void submitScanResult(final String qrCodeDataStr) {
        // With no stored user record nothing is posted: the login screen opens and the scanned
        // text is dropped.
        HashMap<String, String> params = new HashMap<String, String>();
        final ObjectStore mObjectStore = new ObjectStore(CaptureActivity.this);
        if (mObjectStore.loadObject("userbean") != null) {
            final UserBean userbean = (UserBean) mObjectStore
                    .loadObject("userbean");
            params.put("qrCodeDataStr", qrCodeDataStr);
            params.put("id", userbean.getId());
            params.put("appToken", userbean.getAppToken());
            CaptureActivity.this
                    .httpPost(
                            ApiUrls.allowTvLoginUrl, params, true, new HttpCallback<String>(this) {
                                @Override
                                public void onSuccess(String data,
                                                      String msg) {
                                    showToast("已经授权TV登录");
                                }

                                @Override
                                public void onFailure(String msg) {
                                    showToast(msg);
                                }
                            }, null, "提交中...", true);
        } else {
            Intent intent = new Intent(CaptureActivity.this, LoginPhoneActivity.class);
            startActivity(intent);
            CaptureActivity.this.showToast("请先登录");

        }
    }

    /**
     * Both OK and cancelling the dialog finish the activity, so a camera failure always leaves the
     * scanner.
     */
    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("Camera error");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Called with a decoded result. It records activity on the inactivity timer, beeps, and puts
     * the framing size and raw text into the given bundle before submitting the text. It reads
     * framingRect, which initCamera must already have computed.
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
        inactivityTimer.onActivity();
        beepManager.playBeep();
        bundle.putInt("width", framingRect.width());
        bundle.putInt("height", framingRect.height());
        bundle.putString("result", rawResult.getText());

        submitScanResult(rawResult.getText());

    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }

        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here. The camera is closed in onPause.
        hasSurface = false;
    }

    public Handler getCameraHandler() {
        return captureHandler;
    }

    public Rect getFramingRect() {
        return framingRect;
    }

    /**
     * 计算扫码框的位置
     */
    private void calculateFramingRect() {
        Point cameraResolution = cameraManager.getCameraResolution();
        int heightPixels = cameraResolution.y;
        int widthPixels = cameraResolution.x;

        int[] location = new int[2];
        cropView.getLocationInWindow(location);
        int left = location[0];
        // Window coordinates include the status bar, so its height is subtracted to measure from
        // below it.
        int top = location[1] - getStatusBarHeight();
        int width = cropView.getWidth();
        int height = cropView.getHeight();
        int containerWidth = captureContainer.getWidth();
        int containerHeight = captureContainer.getHeight();

        // Axes are crossed: horizontal view values scale by the camera's y size and vertical ones
        // by its x size. Example: camera 1920x1080, container 720x1280, crop left 180, top 300,
        // width 360 gives x = 180*1080/720 = 270, y = 300*1920/1280 = 450 and w = 360*1080/720 =
        // 540. Integer division truncates each value.
        int x = left * heightPixels / containerWidth;
        int y = top * widthPixels / containerHeight;

        int w = width * heightPixels / containerWidth;
        int h = height * widthPixels / containerHeight;

        framingRect = new Rect(x, y, x + w, y + h);
    }


    /**
     * 通过反射获取状态栏高度
     *
     * @return int
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            // Reads the framework's internal status_bar_height dimension id through reflection and
            // resolves it to pixels. Any failure is printed and 0 is returned, so top is left
            // unadjusted.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
