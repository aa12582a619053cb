/*
 * Checks MerchantDetailActivity against the test backend's merchants. Depending on the id, it
 * shows one picture or a banner, a set of payment icons, and goods and nearby sections. The tests
 * follow where its rows and text views lead: goods and nearby detail, a phone confirmation that
 * dials, a map, a goods list, and a correction that requires login. detail() builds the screen and
 * waits for the asynchronous load, and next() pops the activity the screen last started. A sparse
 * bean is also bound directly to check hidden rows and blank values.
 */
package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.ixretor.phoneapp.bean.MerchantBean;
import com.ixretor.phoneapp.bean.MerchantDetailBean;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.view.JiuCuoMerchanActivity;
import com.ixretor.phoneapp.view.LoginPassActivity;
import com.ixretor.phoneapp.view.MerchantDetailActivity;
import com.ixretor.phoneapp.view.MerchantMapCenterActivity;
import com.ixretor.phoneapp.view.PGoodsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The merchant detail screen and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class MerchantDetailTest {

    @Before
    public void grant() throws Exception {
        AppTestSupport.grantPermissions();
    }

    /**
     * Each call consumes one started intent from the application's queue.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static Activity detail(String id) throws Exception {
        return detail(id, null);
    }

    /**
     * The one-argument form passes a null isJiFei extra.
     */
    static Activity detail(String id, String isJiFei) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantDetailActivity.class)
                .putExtra("id", id).putExtra("isJiFei", isJiFei);
        Activity a = Robolectric.buildActivity(MerchantDetailActivity.class, intent).setup().get();
        // The screen loads asynchronously; a non-empty name marks the data as bound.
        AppTestSupport.waitFor("merchant " + id, () -> text(a, R.id.mercha_txt_name).length() > 0);
        return a;
    }

    @Test
    public void detailShowsTheShopAndItsPhoneAddressAndMoreGoodsLeadOn() throws Exception {
        Activity a = detail("101");
        assertEquals("老街火锅", text(a, R.id.mercha_txt_name));
        assertEquals("人均：￥88", text(a, R.id.mercha_txt_jiege));
        assertEquals("火锅", text(a, R.id.mercha_txt_leixing));
        assertEquals("13912340101", text(a, R.id.mercha_txt_phone));
        assertEquals("营业时间：10:00-22:00", text(a, R.id.mercha_txt_play_time));
        assertEquals("崇安寺步行街1号", text(a, R.id.mercha_txt_address));
        assertTrue(shown(a, R.id.img_yizhifu) && shown(a, R.id.img_zhifubao) && shown(a, R.id.img_weixin));
        // Merchant 101 has several pictures, so the banner shows instead of the single picture.
        assertTrue(shown(a, R.id.convenientBanner) && !shown(a, R.id.shangPingPic_one));
        // Three goods rows and four nearby-merchant rows.
        assertEquals(3, ((ListView) a.findViewById(R.id.good_youfei)).getAdapter().getCount());
        assertEquals(4, ((ListView) a.findViewById(R.id.fujian_listview)).getAdapter().getCount());
        ((ListView) a.findViewById(R.id.good_youfei)).getChildAt(0).performClick();
        // The first goods row starts an activity carrying that goods id.
        assertEquals("201", next().getStringExtra("id"));
        ((ListView) a.findViewById(R.id.fujian_listview)).getChildAt(0).performClick();
        // A nearby row opens another merchant detail.
        assertEquals(MerchantDetailActivity.class.getName(), next().getComponent().getClassName());

        a.findViewById(R.id.mercha_txt_phone).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirmation and the dial intent carry the number the correction screen prefills,
        // which differs from the number shown in the phone row.
        assertEquals("拨打电话：0510-82100101", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0510-82100101", dial.getDataString());
        // Confirming also closes the dialog.
        assertTrue(!confirm.isShowing());

        a.findViewById(R.id.mercha_txt_address).performClick();
        Intent map = next();
        assertEquals(MerchantMapCenterActivity.class.getName(), map.getComponent().getClassName());
        // The address opens a map given a merchant list whose first entry is this shop.
        assertEquals("老街火锅", ((List<MerchantBean>) map.getSerializableExtra("data")).get(0).getName());

        a.findViewById(R.id.mercha_txt_shping_more).performClick();
        Activity goods = AppTestSupport.followStartedActivity(next());
        assertTrue(goods instanceof PGoodsListActivity);
        // The rows live in the inner ListView of the pull-to-refresh view and load asynchronously.
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) goods.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        AppTestSupport.waitFor("goods list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(AppTestSupport.visibleTexts(list).contains("招牌鸳鸯锅"));
    }

    @Test
    public void correctionAsksALoggedOutUserToLogInThenOpensPrefilled() throws Exception {
        // Saving null under "userbean" makes the app treat the user as logged out.
        new ObjectStore(RuntimeEnvironment.getApplication()).saveObject(null, "userbean");
        Activity a = detail("111");
        a.findViewById(R.id.title_right).performClick();
        Activity login = AppTestSupport.followStartedActivity(next());
        assertTrue(login instanceof LoginPassActivity);
        ((EditText) login.findViewById(R.id.ed_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.ed_code)).setText("Abc123");
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches on contained text, so labels that merely contain the word
        // are found too. Only Buttons are clicked.
        login.getWindow().getDecorView().findViewsWithText(found, "登录", View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button) {
                v.performClick();
            }
        }
        AppTestSupport.waitFor("login", login::isFinishing);

        a.findViewById(R.id.title_right).performClick();
        Intent intent = next();
        // Merchant 111 has no "renjue" extra, and the correction screen's money field is
        // correspondingly empty.
        assertNull(intent.getStringExtra("renjue"));
        Activity fix = AppTestSupport.followStartedActivity(intent);
        assertTrue(fix instanceof JiuCuoMerchanActivity);
        assertEquals("111", intent.getStringExtra("Id"));
        assertEquals("潮流服饰", text(fix, R.id.tx_dian_name));
        assertEquals("崇安寺步行街11号", text(fix, R.id.tx_dian_addres));
        assertEquals("0510-82100111", text(fix, R.id.tx_dian_phone));
        assertEquals("09:30-22:00", text(fix, R.id.tx_dian_time));
        assertEquals("", text(fix, R.id.tx_dian_money));
    }

    @Test
    public void rowsIconsPicturesAndSectionsFollowTheMerchant() throws Exception {
        Activity one = detail("102");
        // Merchant 102 shows a single picture and two of the three payment icons.
        assertTrue(shown(one, R.id.shangPingPic_one) && !shown(one, R.id.convenientBanner));
        assertTrue(shown(one, R.id.img_yizhifu) && !shown(one, R.id.img_zhifubao) && shown(one, R.id.img_weixin));
        assertTrue(shown(one, R.id.layout_shangping));

        // Merchant 103 has no goods, so its goods section is hidden while the nearby section
        // stays.
        Activity noGoods = detail("103");
        assertTrue(!shown(noGoods, R.id.shangPingPic_one) && shown(noGoods, R.id.convenientBanner));
        assertTrue(!shown(noGoods, R.id.img_yizhifu) && !shown(noGoods, R.id.img_zhifubao) && shown(noGoods, R.id.img_weixin));
        assertFalse(shown(noGoods, R.id.layout_shangping));
        assertTrue(shown(noGoods, R.id.layout_fujin));

        // Merchant 111 shows a blank per-capita line.
        assertEquals("", text(detail("111"), R.id.mercha_txt_jiege));

        // Gson's fromJson reads this unquoted, single-quoted JSON leniently. The bean is then
        // bound straight into the live screen.
        MerchantDetailBean bare = new Gson().fromJson("{merchant:{id:'9',name:'无名',perCapita:'-1.0',businessHours:'-1',"
                + "payType:'',shopDetailPs:[]},goodsList:[],merchantList:[]}", MerchantDetailBean.class);
        ((MerchantDetailActivity) one).bindData(bare);
        // A per-capita of -1.0 blanks the price, hours of -1 hide the hours row, and an empty
        // payType hides every icon. Empty lists hide both sections, and the absent phone hides the
        // phone text and its icon.
        assertEquals("", text(one, R.id.mercha_txt_jiege));
        assertFalse(shown(one, R.id.yinye_layout_time));
        assertFalse(shown(one, R.id.img_yizhifu) || shown(one, R.id.img_zhifubao) || shown(one, R.id.img_weixin));
        assertFalse(shown(one, R.id.layout_shangping) || shown(one, R.id.layout_fujin));
        assertFalse(shown(one, R.id.mercha_txt_phone) || shown(one, R.id.mercha_txt_phone_img));
    }

    @Test
    public void goodsListOfAMerchantWithoutGoodsShowsTheEmptyView() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PGoodsListActivity.class).putExtra("id", "103");
        Activity a = Robolectric.buildActivity(PGoodsListActivity.class, intent).setup().get();
        // Merchant 103 has no goods, so the list shows the no-data image and hides itself.
        AppTestSupport.waitFor("empty view", () -> shown(a, R.id.img_nodata));
        assertFalse(shown(a, R.id.pull_refresh_list));
    }
}
