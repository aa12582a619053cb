/*
 * Shared UI steps for the Robolectric tests. Each interaction is followed by draining the main
 * looper, so work the click posted runs before the test checks anything. Views are found by the
 * text they show and clicked through their clickable ancestor. The external gallery, camera and
 * crop apps are faked by registering handlers for their intents and feeding results back to the
 * screen. pickPicture relies on installGalleryAndCamera having run and on the screen's pick sheet
 * being the latest dialog.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixretor.phoneapp.bean.UserBean;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.view.LoginPassActivity;
import com.ixretor.phoneapp.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Steps the submission tests share: log in, open 更多, tap by text, and the gallery, camera and crop apps. */
final class JobSteps {

    private JobSteps() {
    }

    /**
     * Logs in through the password screen and returns the user the app then saved under "userbean"
     * through ObjectStore.
     */
    static UserBean logIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginPassActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.ed_code)).setText("Abc123");
        tap(login, "登录");
        // The login screen finishing is the signal this step relies on to know the login request
        // has come back.
        AppTestSupport.waitFor("login", login::isFinishing);
        return (UserBean) new ObjectStore(login).loadObject("userbean");
    }

    /** The main screen on its 更多 tab. */
    static Activity openMore() {
        // setup() runs create, start and resume, so the tab layout exists before its fourth child,
        // the tab the doc comment names, is clicked.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(3).performClick();
        idle();
        return main;
    }

    static void idle() {
        // Runs every task already queued on the main looper. Without it, work that a click posts
        // would not have run when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps what shows the text (itself or the row holding it). */
    static void tap(Activity screen, String text) {
        // Only the activity's own window is searched, so text inside a dialog window is not found
        // here.
        View target = find(screen.getWindow().getDecorView(), text);
        assertNotNull("nothing to tap shows " + text, target);
        target.performClick();
        idle();
    }

    /**
     * Depth-first, parent before children, so the first match in child order wins. An exact text
     * match climbs to the nearest ancestor, itself included, that has a click listener. For
     * example, a clickable row holding a label yields the row. If no ancestor is clickable, the
     * search goes on, and a tree with no clickable match returns null.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // The climb stops at the root, whose parent is not a View.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The newest submission of a kind the backend received. */
    static JsonObject lastSubmitted(String kind) {
        // Takes the last entry as the newest, so a kind with no submissions throws rather than
        // returning null.
        List<JsonObject> all = backend.Backend.submitted(kind);
        return all.get(all.size() - 1);
    }

    /** A gallery and a camera app on the device, answering their intents. */
    static void installGalleryAndCamera() {
        // One intent picks from external images and the other captures a photo. Both resolve to
        // the same fake app.
        for (Intent intent : new Intent[]{new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "device.photos";
            app.activityInfo.name = "device.photos.Main";
            // Registering the ResolveInfo lets package-manager queries for the intent find a
            // handler.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
        }
    }

    /** From the open pick sheet: the gallery's picked picture or the camera's shot, then the crop's bitmap. */
    static void pickPicture(Activity screen, boolean camera) {
        // The sheet must already be open; it is read back as Robolectric's most recent dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(camera ? R.id.dialog_selectcarmer : R.id.dialog_locpic).performClick();
        // Reading the started intent removes it from the queue, so the later read gets the crop
        // request.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri picture;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            // The camera returns no data intent. The shot is the output Uri the app put into the
            // capture request, and that Uri is what the crop must receive.
            picture = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            // The gallery reports its choice as the data Uri of the result.
            picture = Uri.parse("content://media/external/images/media/7");
            shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picture));
        }
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop must be asked to work on exactly the Uri the gallery or camera produced.
        assertEquals(picture, crop.getData());
        // The crop's output is a 480×270 bitmap in the "data" extra, delivered as a successful
        // result.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(480, 270, Bitmap.Config.ARGB_8888)));
        idle();
    }
}
