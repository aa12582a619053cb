package com.ixretor.phoneapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixretor.phoneapp.bean.MerchantBean;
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

import java.util.List;

/** The merchant detail screen and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class MerchantDetailTest {

    @Before
    public void grant() throws Exception {
        AppTestSupport.grantPermissions();
    }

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantDetailActivity.class).putExtra("id", id);
        Activity a = Robolectric.buildActivity(MerchantDetailActivity.class, intent).setup().get();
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
        assertTrue(shown(a, R.id.convenientBanner) && !shown(a, R.id.shangPingPic_one));
        assertEquals(3, ((ListView) a.findViewById(R.id.good_youfei)).getAdapter().getCount());
        assertEquals(4, ((ListView) a.findViewById(R.id.fujian_listview)).getAdapter().getCount());

        a.findViewById(R.id.mercha_txt_phone).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("拨打电话：0510-82100101", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0510-82100101", dial.getDataString());
        assertTrue(!confirm.isShowing());

        a.findViewById(R.id.mercha_txt_address).performClick();
        Intent map = next();
        assertEquals(MerchantMapCenterActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("老街火锅", ((List<MerchantBean>) map.getSerializableExtra("data")).get(0).getName());

        a.findViewById(R.id.mercha_txt_shping_more).performClick();
        Activity goods = AppTestSupport.followStartedActivity(next());
        assertTrue(goods instanceof PGoodsListActivity);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) goods.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        AppTestSupport.waitFor("goods list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(AppTestSupport.visibleTexts(list).contains("招牌鸳鸯锅"));
    }
}
