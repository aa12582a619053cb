/*
 * Lists a merchant's comments ten at a time in a pull-to-refresh list, using the intent extra "id"
 * as the merchant id. The page field is shared state: loadComments sends it, appendComments clears
 * the list when page 1 arrives and advances page only after a full page, and a pull-down resets it
 * to 1 to reload from the start. The top-right button opens JiuCuoMerchanActivity and the back
 * button finishes.
 */
package com.ixretor.phoneapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.adapter.CommentAdapter;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.ComPingBean;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.net.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//商品评论
public class MerchantPingjiaActivity extends BaseActivity {

    private TextView rightButton;

    private TextView backButton;
    private TextView titleView;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private CommentAdapter adapter;
    private String merchantId;
    /**
     * Backing list handed to the adapter; appendComments changes it in place and then notifies.
     */
    ArrayList<ComPingBean> comments = new ArrayList<ComPingBean>();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (rightButton == v) {
                Intent intent = new Intent(v.getContext(), JiuCuoMerchanActivity.class);
                startActivity(intent);
            } else if (backButton == v) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchantpingjia);

        rightButton = (TextView) findViewById(R.id.title_right);

        merchantId = getIntent().getStringExtra("id");
        refreshListView = (PullToRefreshListView) findViewById(R.id.pingjia_list);
        listView = refreshListView.getRefreshableView();
        adapter = new CommentAdapter(this, comments, false);
        listView.setAdapter(adapter);
        rightButton.setOnClickListener(clickListener);
        backButton = (TextView) findViewById(R.id.back_tv);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("商品评论");
        backButton.setOnClickListener(clickListener);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Resetting page makes appendComments clear the old rows when the reply arrives;
                // the mode goes back to BOTH so pull-up works until a short page turns it off.
                page = 1;
                loadComments();
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadComments();
            }
        });
        loadComments();
    }


    private int page = 1;

    /**
     * Any reply size other than exactly 10, including 0, ends paging. Example: page 1 returns 10
     * rows, so page becomes 2 and pull-up stays on; a later reply of 7 rows sets PULL_FROM_START,
     * so page stays 2 and pull-up is off.
     */
    private void appendComments(List<ComPingBean> pingBeans) {
        if (page == 1) {
            comments.clear();
        }
        if (adapter == null) {
            adapter = new CommentAdapter(this, comments, false);
        }
        if (pingBeans.size() != 10){
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }else{
            page++;
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        comments.addAll(pingBeans);


        //通知adapter更新ListView
        adapter.notifyDataSetChanged();
    }


    /**
     * 加载评论列表
     */
    private void loadComments() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("page", page + "");
        hashMap.put("rows", "10");
        hashMap.put("id", merchantId);
        // rows=10 matches the size appendComments counts as a full page.
        httpGet(ApiUrls.goodsCommentUrl, hashMap, false, new HttpCallback<ArrayList<ComPingBean>>(this) {


            @Override
            public void onSuccess(ArrayList<ComPingBean> back, String msg) {

                appendComments(back);

                // Success, failure and error all end with onRefreshComplete so the pull indicator
                // stops; on failure or error page is unchanged, so the next pull requests the same
                // page.
                refreshListView.onRefreshComplete();

            }

            @Override
            public void onFailure(String msg) {
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onError(String msg) {
                refreshListView.onRefreshComplete();
            }

        }, null, null, true);


    }

}
