/*
 * Shows the merchants matching a search keyword passed in the intent under "mEdtContent", ten rows
 * at a time. searchMerchants sends the URL-encoded keyword, the stored map coordinates, the page
 * and the row count. Its success callback passes the rows to updateMerchantList, which clears the
 * shared merchants list on page 1, appends the new rows, and enables pull-up only after a full
 * page. Pull-down resets to page 1, and pull-up asks for the current page.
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
import com.ixretor.phoneapp.config.PrefsStore;
import com.ixretor.phoneapp.net.HttpCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PMerchantSearchListActivity extends BaseActivity {
    private String keyword;
    private TextView backView;
    private TextView titleView;
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (backView == v) {
                finish();
            }
        }
    };
    private PullToRefreshListView pullRefreshList;
    private ListView listView;
    private int page = 1;
    private List<MerchantBean> merchants = new ArrayList<>();
    private MerchantAdapter merchantAdapter;
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        keyword = getIntent().getStringExtra("mEdtContent");
        emptyLayout = (LinearLayout) findViewById(R.id.img_nodata);
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView = pullRefreshList.getRefreshableView();
        backView = (TextView) findViewById(R.id.back_tv);
        titleView = (TextView) findViewById(R.id.title);

        // The title bar shows the keyword as the user typed it.
        titleView.setText(keyword);
        searchMerchants();

        backView.setOnClickListener(backClickListener);
        pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(merchantAdapter = new MerchantAdapter(this, merchants, "1", ""));
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                searchMerchants();
                pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                searchMerchants();
            }
        });
    }


    /**
     * The empty state is decided only on page 1, from that response alone. A first page with 0
     * rows shows the empty view, while a later short page just stops paging. Example: 10 rows on
     * page 1 leave pull-up on and page at 2. Then 3 rows from page 2 are appended and pull-up
     * turns off.
     */
    private void updateMerchantList(List<MerchantBean> list) {
        if (page == 1) {
            merchants.clear();
            if (list.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                pullRefreshList.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                pullRefreshList.setVisibility(View.VISIBLE);
            }
        }
        if (merchantAdapter == null) {
            merchantAdapter = new MerchantAdapter(this, list, "1", "");
        }
        if (list.size() != 10) {
            pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
            page++;
        }
        merchants.addAll(list);
        merchantAdapter.notifyDataSetChanged();
    }

    private void searchMerchants() {
        HashMap<String, String> requestParams = new HashMap<>();
        // The one-argument URLEncoder.encode uses the platform default charset. For example, a
        // space becomes '+'.
        requestParams.put("text", URLEncoder.encode(keyword));
        PrefsStore store = new PrefsStore(this);
        // Coordinates come from stored preferences. When either one is absent, its parameter is
        // still sent, as an empty string.
        if (store.get("mapX") != null) {
            requestParams.put("mapX", "" + store.get("mapX"));
        } else {
            requestParams.put("mapX", "");
        }
        if (store.get("mapY") != null) {
            requestParams.put("mapY", "" + store.get("mapY"));
        } else {
            requestParams.put("mapY", "");
        }
        requestParams.put("page", "" + page);
        requestParams.put("rows", "10");
        httpGet(ApiUrls.searchIndexUrl, requestParams, false, new HttpCallback<List<MerchantBean>>(this) {

            @Override
            public void onSuccess(List<MerchantBean> merchantBeans, String msg) {
                pullRefreshList.onRefreshComplete();
                updateMerchantList(merchantBeans);
            }


            @Override
            public void onFailure(String msg) {
                emptyLayout.setVisibility(View.VISIBLE);
                pullRefreshList.setVisibility(View.GONE);
                pullRefreshList.onRefreshComplete();
            }

            @Override
            public void onError(String error) {
                emptyLayout.setVisibility(View.VISIBLE);
                pullRefreshList.setVisibility(View.GONE);
                pullRefreshList.onRefreshComplete();
            }
        }, null, null, true);
    }
}
