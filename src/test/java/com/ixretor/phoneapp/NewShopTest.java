/*
 * Checks the screens for adding a shop, starting at the More page, passing through the help screen
 * and ending at the form that sends merchant/submitNew. It also tests the photo picker and the
 * form's validation order on their own. A request-finished listener registered in @Before counts
 * the finished area and category requests, and waitForLists blocks until two have arrived, because
 * the form's pickers are filled from them. The helpers choose, fillDialog and gpsFix drive the
 * popup pickers, the text-entry dialogs and the device location the way a user and the device
 * would. The submitted data is read back through JobSteps.lastSubmitted and compared field by
 * field.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.ixretor.phoneapp.base.AppApplication;
import com.ixretor.phoneapp.bean.AddMerChantPicsEvent;
import com.ixretor.phoneapp.bean.JBean;
import com.ixretor.phoneapp.bean.UserBean;
import com.ixretor.phoneapp.view.AddMerChantPics;
import com.ixretor.phoneapp.view.AddNewMerChant;
import com.ixretor.phoneapp.view.LoginPhoneActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** 更多 → 添加新店铺 → 添加商户: photos, texts, categories, area and address go to merchant/submitNew. */
@RunWith(RobolectricTestRunner.class)
public class NewShopTest {

    /**
     * Counts finished landmark and category list requests; the request queue's listener and
     * waitForLists share it, across threads, hence the atomic counter.
     */
    private final AtomicInteger listsLoaded = new AtomicInteger();

    @Before
    public void grant() throws Exception {
        AppTestSupport.grantPermissions();
        JobSteps.installGalleryAndCamera();
        ((AppApplication) RuntimeEnvironment.getApplication()).getRequestQueue().addRequestFinishedListener(request -> {
            // The listener is added before any activity is built, so requests the form makes on
            // creation are counted too; a url containing either path increments the same counter.
            if (request.getUrl().contains("landmark/get") || request.getUrl().contains("category/get")) {
                listsLoaded.incrementAndGet();
            }
        });
    }

    private void waitForLists() throws Exception {
        // Returns once at least two matching requests have finished, which is one per list when
        // each list is requested once.
        AppTestSupport.waitFor("areas and categories", () -> listsLoaded.get() >= 2);
    }

    /** Opens a picker row's popup and taps the named entries, one list after the other. */
    private static void choose(Activity shop, int row, String... names) {
        // Clicking the row opens the picker as a popup window, which is then found as the
        // application's latest popup.
        shop.findViewById(row).performClick();
        JobSteps.idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The i-th name is picked in the i-th list, so two names pick a parent and then a child,
        // and a third name would reach the last list.
        int[] lists = {R.id.listView_left, R.id.listView_right, R.id.listView_last};
        for (int i = 0; i < names.length; i++) {
            ListView list = popup.findViewById(lists[i]);
            ListAdapter adapter = list.getAdapter();
            int position = 0;
            // Scans from the top for the first JBean entry with that name and skips entries of
            // other types; the loop has no bound, so the name must be present.
            while (!(adapter.getItem(position) instanceof JBean && names[i].equals(((JBean) adapter.getItem(position)).getName()))) {
                position++;
            }
            // performItemClick with a null view still calls the list's item click listener with
            // the position, and that listener is what the form reacts to.
            list.performItemClick(null, position, 0);
            JobSteps.idle();
        }
    }

    private static void fillDialog(Activity shop, String row, String value) {
        JobSteps.tap(shop, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        // The value is confirmed with BUTTON_NEGATIVE, the button the form takes as the entry; the
        // name checked in the sent data depends on it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        JobSteps.idle();
    }

    /** The device's GPS reports a fix near 31.58 N, 120.29 E each second until the app has it. */
    private static void gpsFix() throws InterruptedException {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Each attempt feeds a fix and idles the main looper for one second, and repeats until the
        // application's location params hold a non-empty str_mapX, so a slow listener only costs
        // extra rounds.
        AppTestSupport.waitFor("a GPS fix", () -> {
            AppTestSupport.simulateGpsFix(31.58, 120.29);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !app.getLocationParams().get("str_mapX").isEmpty();
        });
    }

    @Test
    public void aLoggedInUsersNewShopIsSentWithPhotosCategoriesAreaAndAddress() throws Exception {
        Activity main = JobSteps.openMore();
        JobSteps.tap(main, "添加新店铺");
        // While the user is logged out, the menu entry starts the login screen instead of the help
        // screen.
        assertEquals("logged out, the login comes first", LoginPhoneActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        UserBean user = JobSteps.logIn();
        JobSteps.tap(main, "添加新店铺");
        Activity help = AppTestSupport.followStartedActivity();
        JobSteps.tap(help, "添加商户");
        Activity shop = AppTestSupport.followStartedActivity();
        // The pickers below need the area and category lists to be loaded first.
        waitForLists();

        shop.findViewById(R.id.layout_dianzhaoPic).performClick();
        Activity photos = AppTestSupport.followStartedActivity();
        photos.findViewById(R.id.add_shangpingImg_pic).performClick();
        // Two pictures are picked, one per add click, and both reach the pics array checked at the
        // end.
        JobSteps.pickPicture(photos, false);
        Thread.sleep(2);
        photos.findViewById(R.id.add_shangpingImg_pic).performClick();
        JobSteps.pickPicture(photos, true);
        JobSteps.tap(photos, "确定");

        // nanoTime makes the name unique for each run, so the name assertion matches this run's
        // submission.
        String name = "新开小面馆" + System.nanoTime();
        fillDialog(shop, "店铺名称", name);
        fillDialog(shop, "联系人", "王老板");
        // The two category rows' choices are sent together in categoryId and the area in
        // landmarkId, as asserted after submitting.
        choose(shop, R.id.layout_suoshuyetai, "美食", "火锅");
        choose(shop, R.id.layout_suoshuyetai3, "购物", "超市便利");
        choose(shop, R.id.layout_suozaishangquan, "梁溪区", "崇安寺");
        assertEquals("美食/火锅", JobSteps.text(shop, R.id.text_suoshuyetai));
        assertEquals("梁溪区/崇安寺", JobSteps.text(shop, R.id.text_suozaishangquan));

        shop.findViewById(R.id.layout_xiangxidizhi).performClick();
        Activity where = AppTestSupport.followStartedActivity();
        // The GPS fix must reach the application before 定位 is tapped; it supplies the coordinates
        // later sent as mapX and mapY.
        gpsFix();
        JobSteps.tap(where, "定位");
        ((EditText) where.findViewById(R.id.edit_location)).setText("人民中路8号");
        // The street typed after locating is what the form shows and what it sends as
        // registerAddress.
        JobSteps.tap(where, "确定");
        assertEquals("人民中路8号", JobSteps.text(shop, R.id.text_xiangxidizhi));

        JobSteps.tap(shop, "提交");
        // The form finishes itself once the submission is accepted, and waiting on isFinishing
        // keeps the toast and the sent data from being read too early.
        AppTestSupport.waitFor("new shop sent", shop::isFinishing);
        assertEquals("添加新店铺信息已经提交", ShadowToast.getTextOfLatestToast());
        JsonObject sent = JobSteps.lastSubmitted("submitNew");
        assertEquals(name, sent.get("merchantName").getAsString());
        assertEquals("11,22", sent.get("categoryId").getAsString());
        assertEquals("1", sent.get("landmarkId").getAsString());
        assertEquals("人民中路8号", sent.get("registerAddress").getAsString());
        // The coordinates come back as strings near the simulated fix and are compared within 0.01
        // degrees.
        assertEquals(120.29, Double.parseDouble(sent.get("mapX").getAsString()), 0.01);
        assertEquals(31.58, Double.parseDouble(sent.get("mapY").getAsString()), 0.01);
        assertEquals("王老板", sent.get("ownerName").getAsString());
        // The test never sets business hours, so 全天 is the value the form sends by default.
        assertEquals("全天", sent.get("businessHours").getAsString());
        assertEquals(user.getId(), sent.get("userId").getAsString());
        assertEquals(2, sent.getAsJsonArray("pics").size());
    }

    @Test
    public void aPhotoIsDeletedAfterAConfirmButNotTheLastOne() throws Exception {
        // The photo screen is built on its own, without the form behind it.
        Activity photos = Robolectric.buildActivity(AddMerChantPics.class).setup().get();
        LinearLayout strip = photos.findViewById(R.id.add_shangpingLayout_pic);
        for (int i = 0; i < 2; i++) {
            photos.findViewById(R.id.add_shangpingImg_pic).performClick();
            JobSteps.pickPicture(photos, false);
            Thread.sleep(2);
        }
        assertEquals("two photos and the add button", 3, strip.getChildCount());
        // Tapping a photo selects it for the delete button.
        strip.getChildAt(1).performClick();
        photos.findViewById(R.id.del_shangpingPic_pic).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确定数据删除店招图片吗", ask.getContentView().getText().toString());
        // Only the positive action removes the photo, which leaves one photo and the add button.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, strip.getChildCount());

        // With one photo left, delete refuses with a toast and opens no new dialog, because the
        // latest dialog is still the earlier one.
        photos.findViewById(R.id.del_shangpingPic_pic).performClick();
        assertEquals("至少要设置一张图片", ShadowToast.getTextOfLatestToast());
        assertSame(ask, ShadowDialog.getLatestDialog());
        assertEquals(2, strip.getChildCount());
    }

    @Test
    public void submitChecksPhotoNameCategoryAreaAndAddressInThatOrder() throws Exception {
        // Each press of 提交 stops at the first missing field, so the fields are filled one at a
        // time to walk through the order.
        Activity shop = Robolectric.buildActivity(AddNewMerChant.class).setup().get();
        waitForLists();
        JobSteps.tap(shop, "提交");
        assertEquals("店招不能为空", ShadowToast.getTextOfLatestToast());

        // Posting an AddMerChantPicsEvent holding one temporary file satisfies the photo check, as
        // the next toast shows.
        EventBus.getDefault().post(new AddMerChantPicsEvent(new ArrayList<>(List.of(File.createTempFile("shop", ".jpg")))));
        JobSteps.tap(shop, "提交");
        assertEquals("商铺名称不能为空", ShadowToast.getTextOfLatestToast());

        fillDialog(shop, "店铺名称", "小店");
        // A category is chosen on the second category row and then cleared through the left list's
        // first entry, which resets the label to 未选择, and the check then reports the 业态 field.
        choose(shop, R.id.layout_suoshuyetai2, "美食", "火锅");
        shop.findViewById(R.id.layout_suoshuyetai2).performClick();
        ListView left = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView_left);
        // getView builds the row, and the row's own click handler clears the choice, not the
        // list's item click.
        left.getAdapter().getView(0, null, left).performClick();
        assertEquals("未选择", JobSteps.text(shop, R.id.text_suoshuyetai2));
        JobSteps.tap(shop, "提交");
        assertEquals("业态不能为空", ShadowToast.getTextOfLatestToast());

        // Choosing 全部 under a parent counts as a category and shows the parent's name alone.
        choose(shop, R.id.layout_suoshuyetai, "休闲娱乐", "全部");
        assertEquals("休闲娱乐", JobSteps.text(shop, R.id.text_suoshuyetai));
        JobSteps.tap(shop, "提交");
        assertEquals("商圈不能为空", ShadowToast.getTextOfLatestToast());

        choose(shop, R.id.layout_suozaishangquan, "梁溪区", "南长街");
        JobSteps.tap(shop, "提交");
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
        // The form stays open after every failed check.
        assertFalse(shop.isFinishing());
    }
}
