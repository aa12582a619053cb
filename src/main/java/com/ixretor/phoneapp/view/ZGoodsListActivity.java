/*
 * Shows a paged, pull-to-refresh list of goods for the id passed in the "id" extra. loadGoods
 * requests the current page from bannerGoodsUrl, and on success showGoods merges the result into
 * the goods list that the adapter displays. The page field holds the next page to fetch: pull-down
 * resets it to 1 so the list is replaced, while pull-up fetches that page and appends it. A reply
 * with exactly 10 items is taken to mean more may follow, so page advances and pull-up stays on;
 * any other count switches pull-up off.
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

/**
 * 商品列表
 */
public class ZGoodsListActivity extends BaseActivity {

    private ListView listView;
    private RecommendGoodsAdapter adapter;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backButton == v) {
                finish();
            }
        }
    };
    private PullToRefreshListView refreshList;
    private TextView backButton;
    private TextView titleView;
    /**
     * Next page to request; it starts at 1, pull-down sets it back to 1, and showGoods raises it
     * only after a full page of 10 items.
     */
    private int page = 1;
    /**
     * Items shown by the adapter; showGoods clears them on page 1 and appends to them on later
     * pages.
     */
    private List<RecommendsGoodEntity> goods = new ArrayList<>();
    private LinearLayout emptyView;
    private String bannerId;

    private void showGoods(List<RecommendsGoodEntity> data) {
        // The adapter is created on the first reply and reused afterwards, since
        // notifyDataSetChanged is enough once goods changes.
        if (adapter == null) {
            adapter = new RecommendGoodsAdapter(ZGoodsListActivity.this, goods, "");
            listView.setAdapter(adapter);
        }
        // Page 1 is a fresh load: old items are dropped, and an empty reply swaps the list for the
        // empty view.
        if (page == 1) {
            goods.clear();
            if (data.size()==0){
                emptyView.setVisibility(View.VISIBLE);
                refreshList.setVisibility(View.GONE);
            }else {
                emptyView.setVisibility(View.GONE);
                refreshList.setVisibility(View.VISIBLE);
            }

        }
        // With exactly 10 items, page 1 moves page to 2 so the next pull-up asks for page 2. With
        // 7 items page stays where it is and only pull-down remains. A last page of exactly 10
        // leads to one more request, which then comes back short.
        if (data.size() != 10) {
            refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshList.setMode(PullToRefreshBase.Mode.BOTH);
            page++;
        }
        goods.addAll(data);
        adapter.notifyDataSetChanged();
    }

    private void loadGoods() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", bannerId);
        params.put("page", page + "");
        httpGet(ApiUrls.bannerGoodsUrl, params, false, new HttpCallback<List<RecommendsGoodEntity>>(ZGoodsListActivity.this) {
                    @Override
                    public void onSuccess(List<RecommendsGoodEntity> data, String msg) {
                        // Both callbacks call onRefreshComplete so the pull indicator stops
                        // whether the request succeeds or fails.
                        refreshList.onRefreshComplete();
                        showGoods(data);
                    }

                    @Override
                    public void onFailure(String message) {
                        refreshList.onRefreshComplete();
                        // On failure the empty view appears only if nothing has been loaded yet;
                        // an earlier list stays on screen.
                        if (goods.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            refreshList.setVisibility(View.GONE);
                        }
                    }
                }
                , null, null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        bannerId = getIntent().getStringExtra("id");
        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView = refreshList.getRefreshableView();
        emptyView = (LinearLayout) findViewById(R.id.img_nodata);
        backButton = (TextView) findViewById(R.id.back_tv);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("商品列表");
        backButton.setOnClickListener(backClickListener);
        loadGoods();

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting page first makes the request ask for page 1, which also makes
                // showGoods clear the old items. BOTH re-enables pull-up until showGoods sets the
                // mode again from the reply.
                page = 1;
                loadGoods();
                refreshList.setMode(PullToRefreshBase.Mode.BOTH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends the current page, which showGoods already advanced after the last
                // full page.
                loadGoods();
            }
        });
    }
}
