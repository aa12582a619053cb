/*
 * Feeds synthetic camera frames to the QR scan screen. surfaceUp fires the preview surface
 * callbacks so the camera opens, frameWithCode draws a QR code into a raw NV21 frame, and the
 * shadow camera's preview callback delivers it. Logged in, a code outside the framing rectangle
 * must produce no toast, while one inside sends a tvLogin submission carrying the code text and
 * the user id. Logged out, the scan button is hidden, and a scanned code asks for login and opens
 * the phone login screen with nothing submitted.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixretor.phoneapp.bean.UserBean;
import com.ixretor.phoneapp.view.CaptureActivity;
import com.ixretor.phoneapp.view.LoginPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** 更多 → scan: a QR code in the camera preview lets the TV log in as the user (user/allowTvLogin). */
@RunWith(RobolectricTestRunner.class)
public class TvLoginScanTest {

    @Before
    public void grant() throws Exception {
        AppTestSupport.grantPermissions();
    }

    /** The preview surface comes up, as the system reports it, and the camera starts. */
    private static Camera surfaceUp(CaptureActivity capture) {
        // Iterating a copy of the recorded callbacks keeps the loop valid if a callback changes
        // the list; the camera is then read by reflection from the camera manager's field named
        // camera.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) capture.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return ReflectionHelpers.getField(capture.getCameraManager(), "camera");
    }

    /** A landscape NV21 preview frame showing a QR code at the given place of the portrait screen image. */
    private static byte[] frameWithCode(CaptureActivity capture, String text, Rect at) throws Exception {
        Point size = capture.getCameraManager().getCameraResolution();
        // The code is square, sized to the shorter side of the target rectangle.
        int side = Math.min(at.width(), at.height());
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luminance plane followed by a half-size chroma plane, so
        // width*height*3/2 bytes, for example 460800 for 640x480; filling with 255 makes the
        // luminance white.
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int row = 0; row < side; row++) {
            for (int col = 0; col < side; col++) {
                if (code.get(col, row)) {
                    // Rotates portrait screen coordinates into the landscape frame: screen x
                    // becomes frame row size.y-1-x and screen y becomes frame column y, where each
                    // dark module is written as luminance 0.
                    frame[(size.y - 1 - (at.left + col)) * size.x + at.top + row] = 0;
                }
            }
        }
        return frame;
    }

    private static void runFor(long ms) throws InterruptedException {
        // Polls for ms of wall-clock time, letting JobSteps.idle run pending work every 20 ms.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            JobSteps.idle();
        }
    }

    @Test
    public void aTvCodeInsideTheFrameIsAllowedForTheLoggedInUser() throws Exception {
        UserBean user = JobSteps.logIn();
        Activity main = JobSteps.openMore();
        main.findViewById(R.id.image_button).performClick();
        CaptureActivity capture = (CaptureActivity) AppTestSupport.followStartedActivity();
        Camera camera = surfaceUp(capture);
        Rect frame = capture.getFramingRect();
        // The code placed above the frame needs at least 100 px of height to be drawn there.
        assertTrue("room above the frame: " + frame, frame.top >= 100);
        shadowOf(camera).invokePreviewCallback(frameWithCode(capture, "above", new Rect(frame.left, 0, frame.right, frame.top)));
        runFor(1000);
        // No toast after a second of processing shows the code outside the framing rectangle was
        // not acted on.
        assertNull("a code outside the frame is not read", ShadowToast.getTextOfLatestToast());

        // a fixed code: ZXing cannot find a few perfectly drawn codes, so a text that changes each run may not read
        String tv = "tv-login-code";
        shadowOf(camera).invokePreviewCallback(frameWithCode(capture, tv, frame));
        AppTestSupport.waitFor("tv login allowed", () -> "已经授权TV登录".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = JobSteps.lastSubmitted("tvLogin");
        assertEquals(tv, sent.get("qrCodeDataStr").getAsString());
        assertEquals(user.getId(), sent.get("userId").getAsString());
    }

    @Test
    public void loggedOutTheScanIsHiddenAndAScannedCodeOpensTheLogin() throws Exception {
        Activity main = JobSteps.openMore();
        assertEquals(View.GONE, main.findViewById(R.id.image_button).getVisibility());

        // Counted first so the last check shows that a logged-out scan sends no tvLogin.
        int sentBefore = backend.Backend.submitted("tvLogin").size();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        shadowOf(surfaceUp(capture)).invokePreviewCallback(frameWithCode(capture, "tv-x", capture.getFramingRect()));
        AppTestSupport.waitFor("login asked", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginPhoneActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertEquals(sentBefore, backend.Backend.submitted("tvLogin").size());
    }
}
