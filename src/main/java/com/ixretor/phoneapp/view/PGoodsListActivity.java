/*
 * Lists one merchant's goods page by page in a pull-to-refresh list, using the intent extra "id"
 * as merchantId. loadGoods sends the current page; appendGoods builds the adapter on the first
 * reply, clears the list when page 1 arrives and advances page only after a full page of 10. An
 * empty first page swaps the list for the no-data layout.
 */
package com.ixretor.phoneapp.view;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.adapter.RecommendGoodsAdapter;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.RecommendsGoodEntity;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.net.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//商品列表
public class PGoodsListActivity  extends BaseActivity {

    private RecommendGoodsAdapter adapter;
    private TextView backButton;
    private TextView titleView;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private LinearLayout emptyLayout;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backButton == v) {
                finish();
            }
        }
    };
    private String merchantId;
    /**
     * Backing list handed to the adapter; appendGoods changes it in place.
     */
    private List<RecommendsGoodEntity> goods = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        merchantId = getIntent().getStringExtra("id");
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView = refreshListView.getRefreshableView();

        emptyLayout = (LinearLayout) findViewById(R.id.img_nodata);

        backButton = (TextView) findViewById(R.id.back_tv);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("商品列表");
        backButton.setOnClickListener(clickListener);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting page makes the reply replace the current rows; the mode goes back to
                // BOTH until a short page turns pull-up off.
                page = 1;
                loadGoods();
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadGoods();
            }
        });
        loadGoods();
    }

    /**
     * The adapter is built on the first successful reply and attached to the list only then.
     */
    private void appendGoods(List<RecommendsGoodEntity> list) {
        if (adapter == null) {
            adapter = new RecommendGoodsAdapter(this, goods, "");
            listView.setAdapter(adapter);
        }

        if (page == 1) {
            goods.clear();
            // An empty first page shows emptyLayout, hides the list and returns before page or
            // mode change. A non-empty first page restores the list and hides the placeholder.
            if (list.size() == 0){
                emptyLayout.setVisibility(View.VISIBLE);
                refreshListView.setVisibility(View.GONE);
                return ;
            }else{
                emptyLayout.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);
            }
        }

        // Example: page 2 returns 10 goods, so page becomes 3 and pull-up stays on; page 3 then
        // returns 6, so pull-up is turned off and page stays 3.
        if (list.size() != 10) {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            page++;
        }
        goods.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private int page = 1;

    /**
     * 加载商品列表
     */
    private void loadGoods() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("merchantId", merchantId);
        hashMap.put("page", "" + page);
        // No rows value is sent; a reply of exactly 10 items counts as a full page.
        httpGet(ApiUrls.goodsListUrl, hashMap, false, new HttpCallback<List<RecommendsGoodEntity>>(this) {



            @Override
            public void onSuccess(List<RecommendsGoodEntity> back, String msg) {
                // The pull indicator stops before the rows are appended; on failure it only stops,
                // and page is unchanged.
                refreshListView.onRefreshComplete();
                appendGoods(back);


            }

            @Override
            public void onFailure(String msg) {
                refreshListView.onRefreshComplete();
            }
        }, null, null, true);


    }
}
