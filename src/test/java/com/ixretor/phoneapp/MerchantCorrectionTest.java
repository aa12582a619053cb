/*
 * Tests the merchant correction screen. It is reached from the merchant detail, which sends a
 * logged-out user to log in first, and opens with the detail's fields prefilled. Pictures are
 * added to its grid through the fake gallery, camera and crop from JobSteps, and the submission is
 * checked against the JSON the test backend recorded. Further cases cover the six-picture limit,
 * deleting through a long-press confirmation, and recreating the screen while the camera is open.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.ixretor.phoneapp.adapter.ImageGridAdapter;
import com.ixretor.phoneapp.bean.UserBean;
import com.ixretor.phoneapp.view.JiuCuoMerchanActivity;
import com.ixretor.phoneapp.view.LoginPassActivity;
import com.ixretor.phoneapp.view.MerchantDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 商铺详情 → 纠错: the prefilled correction with pictures goes to merchant/submitError. */
@RunWith(RobolectricTestRunner.class)
public class MerchantCorrectionTest {

    @Before
    public void grant() throws Exception {
        // Runs before each test, installing the fake apps so the pick sheet's gallery and camera
        // intents resolve.
        AppTestSupport.grantPermissions();
        JobSteps.installGalleryAndCamera();
    }

    private static void tapCell(GridView grid, int position) {
        // Calls the grid's item click listener with the cell at that position, then drains the
        // looper so any sheet it opens is showing.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        JobSteps.idle();
    }

    @Test
    public void aLoggedInUsersPrefilledCorrectionWithGalleryAndCameraPicturesIsSent() throws Exception {
        Activity detail = Robolectric.buildActivity(MerchantDetailActivity.class,
                new Intent().putExtra("id", "101")).setup().get();
        // Merchant data arrives asynchronously, so the test waits for the name before tapping the
        // title button.
        AppTestSupport.waitFor("merchant detail", () -> "老街火锅".equals(JobSteps.text(detail, R.id.mercha_txt_name)));
        detail.findViewById(R.id.title_right).performClick();
        // The first tap, made while logged out, starts the login screen instead of the correction
        // screen.
        assertEquals("logged out, the login comes first", LoginPassActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        UserBean user = JobSteps.logIn();
        detail.findViewById(R.id.title_right).performClick();
        // The second tap, after logging in, starts the correction screen, which is then built for
        // inspection.
        Activity correction = AppTestSupport.followStartedActivity();
        assertEquals("老街火锅", JobSteps.text(correction, R.id.tx_dian_name));
        assertEquals("崇安寺步行街1号", JobSteps.text(correction, R.id.tx_dian_addres));
        assertEquals("0510-82100101", JobSteps.text(correction, R.id.tx_dian_phone));
        // Here the per-capita value is the bare number, without the label the detail screen adds.
        assertEquals("88", JobSteps.text(correction, R.id.tx_dian_money));
        assertEquals("10:00-22:00", JobSteps.text(correction, R.id.tx_dian_time));

        GridView grid = correction.findViewById(R.id.grid_shouquan);
        // On an empty grid, cell 0 is the add cell. After one picture, the add cell moves to
        // position 1.
        tapCell(grid, 0);
        JobSteps.pickPicture(correction, false);
        tapCell(grid, 1);
        JobSteps.pickPicture(correction, true);
        // Three cells: two pictures plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());
        // The nanoTime suffix makes the text unique, so the match is this run's submission and not
        // an earlier one.
        String info = "已搬到对面 " + System.nanoTime();
        ((EditText) correction.findViewById(R.id.tx_dian_context)).setText(info);
        JobSteps.tap(correction, "提交");

        AppTestSupport.waitFor("correction sent", correction::isFinishing);
        assertEquals("纠错信息已经提交", ShadowToast.getTextOfLatestToast());
        JsonObject sent = JobSteps.lastSubmitted("submitError");
        assertEquals(info, sent.get("info").getAsString());
        assertEquals("101", sent.get("merchantId").getAsString());
        assertEquals(user.getId(), sent.get("userId").getAsString());
        assertEquals("0510-82100101", sent.get("orderTelephone").getAsString());
        assertEquals("10:00-22:00", sent.get("businessHours").getAsString());
        // Only the two pictures are sent; the add cell contributes nothing.
        assertEquals(2, sent.getAsJsonArray("pics").size());
    }

    @Test
    public void theGridHoldsSixPicturesAndALongPressAsksThenDeletes() throws Exception {
        Activity correction = Robolectric.buildActivity(JiuCuoMerchanActivity.class,
                new Intent().putExtra("Id", "101")).setup().get();
        GridView grid = correction.findViewById(R.id.grid_shouquan);
        // An adapter given no list still shows one cell, the add cell, and building its view must
        // not throw.
        ImageGridAdapter noList = new ImageGridAdapter(correction, null);
        assertEquals("no list is the add cell alone", 1, noList.getCount());
        noList.getView(0, null, grid);
        // After i pictures the add cell sits at position i, so each tap opens the pick sheet for
        // one more picture.
        for (int i = 0; i < 6; i++) {
            tapCell(grid, i);
            JobSteps.pickPicture(correction, false);
            Thread.sleep(2);
        }
        // At six pictures the add cell disappears, so the count stays at 6 instead of 7.
        assertEquals("six pictures and no add cell", 6, grid.getAdapter().getCount());
        Dialog lastSheet = ShadowDialog.getLatestDialog();
        tapCell(grid, 5);
        // Tapping the sixth cell, now a picture, opens no new sheet, so the latest dialog is
        // unchanged.
        assertSame("a tap on the sixth picture opens no sheet", lastSheet, ShadowDialog.getLatestDialog());

        String second = (String) grid.getAdapter().getItem(1);
        // The long-click listener is called directly on the first picture.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        JobSteps.idle();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除此照片吗？", ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        JobSteps.idle();
        // Deleting one of six leaves five pictures, and the add cell returns, so the count is
        // again 6.
        assertEquals("five pictures and the add cell", 6, grid.getAdapter().getCount());
        // Later pictures shift down by one: the former second picture is now first.
        assertEquals(second, grid.getAdapter().getItem(0));
    }

    @Test
    public void aScreenRecreatedWhileTheCameraIsOpenCropsTheShotAndWithoutACropAppAddsNothing() throws Exception {
        // The controller is kept so the activity can be recreated while the camera request is
        // pending.
        ActivityController<JiuCuoMerchanActivity> controller = Robolectric.buildActivity(JiuCuoMerchanActivity.class,
                new Intent().putExtra("Id", "101")).setup();
        tapCell(controller.get().findViewById(R.id.grid_shouquan), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_selectcarmer).performClick();
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The camera result goes to the new instance. It must still crop the output Uri chosen
        // before recreation, so that Uri survives the rebuild.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());

        // From here, starting an activity that no app resolves fails as it would on a device. The
        // crop intent was never installed, so it has no handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        GridView grid = controller.get().findViewById(R.id.grid_shouquan);
        tapCell(grid, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_locpic).performClick();
        Intent gallery = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // With the crop unable to start, no request is queued and the grid keeps only its add
        // cell.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        assertEquals(1, grid.getAdapter().getCount());
    }
}
