/*
 * Opens GoodsDetailActivity through goods(), which waits until the goods name shows. It then
 * checks the fields, the list counts and where each control leads: pictures, map, dialler and
 * paged comments. The second test covers goods without comments or a per-capita figure, a long
 * picture scaled to the screen width, and which opens add to the bid count that Backend.adViews
 * reports. The last test drives BannerAdapter directly with generated PNG files to check rows that
 * are reused while a picture is still loading.
 */
package com.ixretor.phoneapp;

import static com.ixretor.phoneapp.MerchantDetailTest.next;
import static com.ixretor.phoneapp.MerchantDetailTest.shown;
import static com.ixretor.phoneapp.MerchantDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretor.phoneapp.adapter.BannerAdapter;
import com.ixretor.phoneapp.bean.BannersEntity;
import com.ixretor.phoneapp.view.AboutActivity;
import com.ixretor.phoneapp.view.GoodsDetailActivity;
import com.ixretor.phoneapp.view.MerchantMapCenterActivity;
import com.ixretor.phoneapp.view.MerchantPingjiaActivity;
import com.ixretor.phoneapp.view.ZPicTureActivity;

import backend.Backend;
import com.ixretor.phoneapp.config.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The goods detail screen, its comments and its pictures. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

    @Before
    public void grant() throws Exception {
        AppTestSupport.grantPermissions();
    }

    /**
     * Passes id and isJiFei as extras; isJiFei may be null. Returns only once the name text is
     * non-empty, so the detail answer has been bound.
     */
    static Activity goods(String id, String isJiFei) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class)
                .putExtra("id", id).putExtra("isJiFei", isJiFei);
        Activity a = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        // The name is the signal that the detail answer has arrived, because it is empty until
        // then.
        AppTestSupport.waitFor("goods " + id, () -> text(a, R.id.good_txt_name).length() > 0);
        return a;
    }

    /**
     * Row count of the ListView with this id, read from its adapter.
     */
    static int rows(Activity a, int id) {
        ListView list = a.findViewById(id);
        return list.getAdapter().getCount();
    }

    @Test
    public void detailShowsTheGoodsAndLeadsToCommentsPicturesMapAndDialler() throws Exception {
        // With a stored position, the distance field is filled; the pattern accepts values such as
        // "850m" or "1.2km".
        new PrefsStore(RuntimeEnvironment.getApplication()).put("mapX", "120.2946");
        new PrefsStore(RuntimeEnvironment.getApplication()).put("mapY", "31.5781");
        Activity a = goods("201", null);
        assertTrue(text(a, R.id.good_txt_juli).matches("[0-9.]+k?m"));
        assertEquals("￥128", text(a, R.id.good_txt_jiage));
        assertEquals("招牌鸳鸯锅", text(a, R.id.good_txt_name));
        assertEquals("老街火锅 (人均：88元)", text(a, R.id.good_txt_content));
        assertEquals("崇安寺步行街1号", text(a, R.id.good_txt_addres));
        assertEquals("精选牛油锅底配菌菇清汤，适合2-4人。", text(a, R.id.good_txt_jieshao));
        assertEquals(2, rows(a, R.id.detail_listview));
        assertEquals(4, rows(a, R.id.fujian_listview));
        assertEquals(3, rows(a, R.id.pingjia_listview));
        assertTrue(AppTestSupport.visibleTexts(a.findViewById(R.id.pingjia_listview)).contains("锅底很香，服务也好。"));

        a.findViewById(R.id.good_img_pic).performClick();
        Activity pics = AppTestSupport.followStartedActivity(next());
        assertTrue(pics instanceof ZPicTureActivity);
        // The counter is "position/count", starting at 1/3; setCurrentItem(2) turns to the third
        // picture, giving 3/3.
        assertEquals("1/3", text(pics, R.id.txt_flag_biaoshi));
        ((ViewPager) pics.findViewById(R.id.photoviewread_ViewPage)).setCurrentItem(2);
        assertEquals("3/3", text(pics, R.id.txt_flag_biaoshi));

        a.findViewById(R.id.good_txt_addres).performClick();
        assertEquals(MerchantMapCenterActivity.class.getName(), next().getComponent().getClassName());

        a.findViewById(R.id.good_img_phone).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("拨打电话：13912340101", confirm.getContentView().getText().toString());
        // Only the confirm dialog's positive button starts the dial intent, whose data is the tel:
        // URI of the shown number.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("tel:13912340101", next().getDataString());

        a.findViewById(R.id.btn_pingjia).performClick();
        Activity comments = AppTestSupport.followStartedActivity(next());
        assertTrue(comments instanceof MerchantPingjiaActivity);
        PullToRefreshListView pullList = comments.findViewById(R.id.pingjia_list);
        ListView list = pullList.getRefreshableView();
        // Comments come in pages of 10: an upward pull appends the two remaining ones (12), and a
        // downward pull reloads from the first page (back to 10).
        AppTestSupport.waitFor("first page", () -> list.getAdapter().getCount() == 10);
        Browse.pull(pullList, false);
        AppTestSupport.waitFor("second page", () -> list.getAdapter().getCount() == 12);
        Browse.pull(pullList, true);
        AppTestSupport.waitFor("restart", () -> list.getAdapter().getCount() == 10);
    }

    @Test
    public void emptyCommentsAndPerCapitaHideALongPictureShowsAndOnlyJiFeiOpensCountABidClick() throws Exception {
        Activity none = goods("203", null);
        // With no comments the comment block is hidden, and the comments button starts nothing.
        assertFalse(shown(none, R.id.layout_pinlun));
        none.findViewById(R.id.btn_pingjia).performClick();
        assertNull(next());
        // Goods 209 shows only the merchant name, without the per-capita suffix that goods 201
        // shows.
        assertEquals("潮流服饰", text(goods("209", null), R.id.good_txt_content));

        // Bid count before the opens; of the two opens of goods 202 (isJiFei "2", then "") the
        // total may rise by exactly one.
        int goodsBids = Backend.adViews("bid", "202");
        Activity onePicture = goods("202", "2");
        ListView longPics = onePicture.findViewById(R.id.detail_listview);
        int screenWidth = onePicture.getWindowManager().getDefaultDisplay().getWidth();
        // Height must equal intrinsicHeight * screenWidth / intrinsicWidth in integer arithmetic.
        // For example, a 100x300 picture on a 480-wide screen gives 1440.
        AppTestSupport.waitFor("the long picture, scaled to the screen width", () -> {
            ImageView pic = longPics.getChildCount() == 0 ? null : longPics.getChildAt(0).findViewById(R.id.imageView);
            Drawable d = pic == null ? null : pic.getDrawable();
            return d != null && pic.getHeight() > 0
                    && pic.getHeight() == d.getIntrinsicHeight() * screenWidth / d.getIntrinsicWidth();
        });
        goods("202", "");
        assertEquals(goodsBids + 1, Backend.adViews("bid", "202"));
        int shopBids = Backend.adViews("bid", "104");
        // Of these two opens of merchant 104, with "1" and then "11", exactly one may add a bid.
        MerchantDetailTest.detail("104", "1");
        MerchantDetailTest.detail("104", "11");
        assertEquals(shopBids + 1, Backend.adViews("bid", "104"));
    }

    /**
     * Writes a black PNG of the given size into dir and returns a banner whose picture URL is that
     * file's absolute path, so loading needs no network.
     */
    private static BannersEntity picture(File dir, String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        BannersEntity banner = new BannersEntity();
        banner.setPicUrl(file.getAbsolutePath());
        return banner;
    }

    @Test
    public void aLongPictureRowReusedBeforeItsPictureArrivesKeepsTheNewPicturesHeight() throws Exception {
        // AboutActivity serves only as a Context and window for the adapter and the ListView
        // parent.
        Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        File dir = a.getCacheDir();
        BannerAdapter adapter = new BannerAdapter(a, java.util.Arrays.asList(picture(dir, "wide.png", 300, 100), picture(dir, "tall.png", 100, 300)));
        ListView parent = new ListView(a);
        int width = a.getWindowManager().getDefaultDisplay().getWidth();
        // Height the tall 100x300 picture must get at screen width, e.g. 300 * 480 / 100 = 1440 on
        // a 480-wide screen.
        int tall = 300 * width / 100;
        ImageView first = adapter.getView(1, null, parent).findViewById(R.id.imageView);
        AppTestSupport.waitFor("the tall picture", () -> first.getLayoutParams().height == tall);

        // a row asks for the wide picture, then is reused for the tall one before the wide one arrives
        View reused = adapter.getView(0, null, parent);
        // Rebinds the row that is still waiting for the wide picture to the tall one; the tall
        // height must apply straight away.
        adapter.getView(1, reused, parent);
        ImageView image = reused.findViewById(R.id.imageView);
        assertEquals(tall, image.getLayoutParams().height);
        // A fresh row for the wide picture; once it gets 100 * width / 300, the wide load has
        // finished, so any late result for the reused row has also come back.
        ImageView wide = adapter.getView(0, null, parent).findViewById(R.id.imageView);
        AppTestSupport.waitFor("the wide picture", () -> wide.getLayoutParams().height == 100 * width / 300);
        // The wide picture's late arrival must not change the reused row, which now shows the tall
        // picture.
        assertEquals(tall, image.getLayoutParams().height);
    }
}
