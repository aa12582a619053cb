/*
 * Shows a paged, pull-to-refresh list of merchants for the id in the "id" extra, requesting 10
 * rows at a time from bannerMerchantUrl. loadMerchants sends the current page number, and
 * showMerchants adds the reply to the merchants list behind the adapter. page holds the next page:
 * pull-down sets it to 1 and replaces the list, while pull-up appends. A reply of exactly 10 items
 * advances page and keeps pull-up enabled. The empty view, shown when nothing is loaded, retries
 * the load when tapped.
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
import com.ixretor.phoneapp.adapter.MerchantAdapter;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.MerchantBean;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.net.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商铺列表
 */
public class ZMerchantListActivity extends BaseActivity {

    private ListView listView;
    private MerchantAdapter adapter;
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
     * Next page to request; it is reset to 1 by pull-down and incremented only after a reply of
     * exactly 10 items.
     */
    private int page = 1;
    /**
     * Items shown by the adapter; cleared when a page-1 reply arrives and appended to for later
     * pages.
     */
    private List<MerchantBean> merchants = new ArrayList<>();
    private LinearLayout emptyView;
    private String bannerId;

    private void showMerchants(List<MerchantBean> data) {
        // Clearing happens before the adapter exists, so on the first reply the adapter is built
        // over the already-emptied list.
        if (page == 1) {
            merchants.clear();
        }
        if (adapter == null) {
            adapter = new MerchantAdapter(ZMerchantListActivity.this, merchants, "0", "");
            listView.setAdapter(adapter);
        }

        // The 10 here matches the "rows" value sent in loadMerchants. E.g. 10 items on page 1 set
        // page to 2 and keep pull-up; 4 items leave page alone and allow only pull-down.
        if (data.size() != 10) {
            refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshList.setMode(PullToRefreshBase.Mode.BOTH);
            page++;
        }
        merchants.addAll(data);
        adapter.notifyDataSetChanged();
        
        // Visibility is decided from the whole list after appending, so an empty later page leaves
        // earlier merchants visible, while an empty first page shows the empty view.
        if (merchants.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            refreshList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            refreshList.setVisibility(View.VISIBLE);
        }

    }

    private void loadMerchants() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", bannerId);
        params.put("page", page + "");
        // Asks for 10 rows per page, the same count showMerchants uses to decide whether more
        // pages may follow.
        params.put("rows", "10");
        httpGet(ApiUrls.bannerMerchantUrl, params, false, new HttpCallback<List<MerchantBean>>(ZMerchantListActivity.this) {
                    @Override
                    public void onSuccess(List<MerchantBean> data, String msg) {
                        refreshList.onRefreshComplete();
                        showMerchants(data);
                    }

                    @Override
                    public void onFailure(String message) {
                        // After a failure the empty view is shown only if no merchants are loaded;
                        // either way the pull indicator is stopped.
                        if (merchants.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            refreshList.setVisibility(View.GONE);
                        }
                        refreshList.onRefreshComplete();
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
        backButton = (TextView) findViewById(R.id.back_tv);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("商家列表");
        emptyView = (LinearLayout) findViewById(R.id.img_nodata);
        // Tapping the empty view retries with the current page value, which is 1 when nothing has
        // loaded yet.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMerchants();
            }
        });

        loadMerchants();
        backButton.setOnClickListener(backClickListener);

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is reset before the request so showMerchants treats the reply as a fresh
                // first page; the mode set here is overridden again when the reply is handled.
                page = 1;
                loadMerchants();
                refreshList.setMode(PullToRefreshBase.Mode.BOTH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMerchants();
            }
        });
    }
}
