/*
 * Runs a scan loop that handles one frame at a time between the main thread and a decode thread.
 * The constructor sets the reader's formats, starts the decode thread and asks CameraManager for a
 * frame, which arrives on decodeHandler. decode rotates and crops the frame, tries to read it, and
 * posts success or failure back to this main-thread handler. A failure asks for another frame; a
 * success goes to the activity and no further frame is requested here. quitSynchronously ends the
 * loop.
 */
package com.ixretor.phoneapp.zxing.utils;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixretor.phoneapp.view.CaptureActivity;
import com.ixretor.phoneapp.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the scan: starts the preview and asks for one frame at a time, which a decode thread reads
 * inside the activity's framing rect. A hit goes to {@link CaptureActivity#handleDecode} on the
 * main thread, a miss asks for the next frame.
 */
public class CaptureActivityHandler extends Handler {

    /** decodeMode bits: one-dimensional barcodes, QR codes. */
    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;

    /**
     * DECODE is handled by decodeHandler on the decode thread; the other two come back to this
     * handler on the main thread.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    /**
     * Once false, handleMessage drops any late result.
     */
    private boolean running = true;

    public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;

        // The mode bits combine with |, so BARCODE_MODE | QRCODE_MODE (0x300) enables all ten
        // formats.
        List<BarcodeFormat> formats = new ArrayList<>();
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.CODE_93);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.ITF);
            formats.add(BarcodeFormat.CODABAR);
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);

        // Started first, since getLooper gives null for a thread that is not alive.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };

        // The frame request only takes effect after startPreview, because requestPreviewFrame does
        // nothing while not previewing.
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
    }

    @Override
    public void handleMessage(Message msg) {
        // After quitSynchronously, a success or failure that is still queued neither reaches the
        // activity nor requests another frame.
        if (!running) {
            return;
        }
        if (msg.what == DECODE_SUCCEEDED) {
            activity.handleDecode((Result) msg.obj, msg.getData());
        } else if (msg.what == DECODE_FAILED) {
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * Decodes a landscape NV21 frame turned to portrait, as the screen shows it, within the framing
     * rect (the whole frame while the activity has none).
     */
    private void decode(byte[] data, int width, int height) {
        // Turns the Y plane 90° clockwise, so pixel (x, y) goes to row x, column height-1-y. In a
        // 4x2 frame, (0,0) goes to index 1 and (3,1) goes to index 6 (row 3, column 0). Only the
        // width*height luminance bytes are copied.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[y * width + x];
            }
        }
        int rotatedWidth = height;
        int rotatedHeight = width;

        // A new Rect, so the clip below does not alter the Rect that getFramingRect returned.
        Rect rect = activity.getFramingRect() == null
                ? new Rect(0, 0, rotatedWidth, rotatedHeight) : new Rect(activity.getFramingRect());

        Result result = null;
        // If the rect lies wholly outside the frame, result stays null and the frame counts as a
        // failure.
        if (rect.intersect(0, 0, rotatedWidth, rotatedHeight)) {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, rotatedWidth, rotatedHeight,
                    rect.left, rect.top, rect.width(), rect.height(), false);
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // nothing found in this frame
            } finally {
                // Clears the reader's per-decode state before the next frame.
                reader.reset();
            }
        }

        if (result != null) {
            Message message = obtainMessage(DECODE_SUCCEEDED, result);
            message.setData(new Bundle());
            message.sendToTarget();
        } else {
            sendEmptyMessage(DECODE_FAILED);
        }
    }

    /**
     * running is cleared first so late messages are dropped. Stopping the preview also removes the
     * pending one-shot callback. The decode looper then quits and the call waits up to 500 ms for
     * its thread to end before removing queued results.
     */
    public void quitSynchronously() {
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
