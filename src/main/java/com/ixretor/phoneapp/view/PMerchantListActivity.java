/*
 * Shows a paged merchant list, optionally filtered by landmark and category, with pull-down to
 * reload from page one and pull-up to fetch the next page. onCreate reads the ids from the intent
 * and looks up the subcategories of the chosen category in the cached base data stored under
 * "jichu". It then starts the first load. loadMerchants sends the page, the row count and the ids,
 * and its success callback hands the rows to updateMerchantList. That method clears or appends the
 * shared merchants list the adapter draws from and decides whether paging may continue. Picking a
 * subcategory in the popup swaps categoryId, resets page to 1 and reloads.
 */
package com.ixretor.phoneapp.view;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.adapter.MerchantAdapter;
import com.ixretor.phoneapp.adapter.SelectableTextAdapter;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.JBean;
import com.ixretor.phoneapp.bean.JiChuBean;
import com.ixretor.phoneapp.bean.MerchantBean;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.util.DensityUtil;
import com.ixretor.phoneapp.util.ObjectStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PMerchantListActivity extends BaseActivity {
    private String categoryId;
    private String landmarkId;
    private String title;
    private TextView backView;
    private TextView titleView;
    /**
     * Subcategories of the category whose id matches categoryId. It stays null when the cache is
     * missing or no category matches, and then the filter text is hidden.
     */
    private ArrayList<JBean> categories = null;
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
    /**
     * Next page to request, starting at 1. updateMerchantList advances it only after a full page,
     * and a pull-down or a category pick sets it back to 1.
     */
    private int page = 1;
    /**
     * Backing list shared with merchantAdapter. It is cleared and refilled in place, so the
     * adapter keeps the same reference.
     */
    private List<MerchantBean> merchants = new ArrayList<>();
    private MerchantAdapter merchantAdapter;
    private LinearLayout emptyLayout, rightLayout;

    private ImageView rightImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        landmarkId = getIntent().getStringExtra("landmarkId");
        categoryId = getIntent().getStringExtra("categoryId");
        title = getIntent().getStringExtra("title");
        ObjectStore objectStore = new ObjectStore(this);
        // The cached base data is written by StartActivity. The loop keeps the children of the
        // matching category and does not stop at the first hit, so if ids repeat, the last match
        // wins.
        if (objectStore.loadObject("jichu") != null) {
            ArrayList<JBean> categories = ((JiChuBean) objectStore.loadObject("jichu")).getCategory();
            if (categories != null) {
                for (int i = 0; i < categories.size(); i++) {
                    if (!TextUtils.isEmpty(categoryId) && categoryId.equals(categories.get(i).getId())) {
                        this.categories = categories.get(i).getChildren();
                    }
                }
            }
        }
        TextView rightText = findViewById(R.id.title_right);
        emptyLayout = findViewById(R.id.img_nodata);
        rightLayout = findViewById(R.id.layout_right);
        rightImage = findViewById(R.id.title_img_right);
        pullRefreshList = findViewById(R.id.pull_refresh_list);
        listView = pullRefreshList.getRefreshableView();
        backView = (TextView) findViewById(R.id.back_tv);
        titleView = (TextView) findViewById(R.id.title);
        // A title in the intent makes this screen show the filter text and icon beside the title.
        // Without a title, a generic heading is used instead.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            rightText.setText("筛选");
            rightText.setVisibility(View.VISIBLE);
            rightText.setPadding(DensityUtil.dp2px(this, 14.0F), 0, DensityUtil.dp2px(this, 4.0F), 0);
            rightImage.setVisibility(View.VISIBLE);
        } else {
            titleView.setText("商家列表");
        }
        loadMerchants(true);

        backView.setOnClickListener(backClickListener);
        pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(merchantAdapter = new MerchantAdapter(this, merchants, "0", ""));
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1, so the response replaces the list rather than
                // extending it. Pull-up keeps the current page, which already points past the last
                // full page loaded.
                page = 1;
                loadMerchants(false);
                pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMerchants(false);
            }
        });
        // With no subcategories there is nothing to filter by, so the filter text is hidden.
        if (categories == null || categories.size() == 0) {
            rightText.setVisibility(View.GONE);
        }

        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryPopup(categories, v);
            }
        });
    }

    /**
     * Row highlighted in the popup. It is kept across openings, so the last pick stays marked.
     */
    private int selectedCategoryIndex = 0;

    private void showCategoryPopup(final ArrayList<JBean> categories, View v) {
        View content = LayoutInflater.from(this).inflate(R.layout.pop_window_select, null);
        // The popup is created focusable (last argument true), so it takes touches. The window
        // behind is dimmed to half opacity until onDismiss sets alpha back to 1.
        final PopupWindow popup = new PopupWindow(content, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        final Window window = getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.5f;
        window.setAttributes(params);
        ListView listViewLeft = content.findViewById(R.id.listView_left);
        ListView listViewRight = content.findViewById(R.id.listView_right);
        listViewLeft.setAdapter(new SelectableTextAdapter(this, categories, selectedCategoryIndex));
        listViewLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pick and the reload happen only when the chosen row has an id. The popup
                // closes either way.
                if (!TextUtils.isEmpty(categories.get(position).getId())) {
                    selectedCategoryIndex = position;
                    categoryId = categories.get(position).getId();
                    page = 1;
                    loadMerchants(true);
                }
                popup.dismiss();
            }
        });
        // Only the left list is used, giving one level of subcategories.
        listViewRight.setVisibility(View.GONE);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                window.setAttributes(params);
            }
        });
        // Drops the popup below the clicked view, 2 pixels down.
        popup.showAsDropDown(v, 0, 2);
    }


    /**
     * Applies one page of results. The page test runs before any increment, so page 1 means a
     * fresh load. Example: the first response has 10 rows, so pull-up stays on and page becomes 2.
     * A pull-up then gets 4 rows, which are appended and turn pull-up off, leaving page at 2.
     */
    private void updateMerchantList(List<MerchantBean> list) {
        if (page == 1) {
            merchants.clear();
        }
        if (merchantAdapter == null) {
            merchantAdapter = new MerchantAdapter(this, list, "0", "");
        }
        // 满一页（10 条）时才允许上拉加载下一页
        if (list.size() != 10) {
            pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
            page++;
        }
        merchants.addAll(list);
        merchantAdapter.notifyDataSetChanged();
        // The empty state is judged on the whole accumulated list, not on the last page alone.
        if (merchants.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            pullRefreshList.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            pullRefreshList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the query. The ids are added only when non-null, so an unfiltered list omits them.
     * Rows is fixed at 10, matching the full-page test in updateMerchantList. The loading flag is
     * true for the first load and for a category pick, and false for pull gestures.
     */
    private void loadMerchants(boolean loading) {
        HashMap<String, String> requestParams = new HashMap<>();
        if (landmarkId != null) {
            requestParams.put("landmarkId", landmarkId);
        }
        if (categoryId != null) {
            requestParams.put("categoryId", categoryId);
        }
        requestParams.put("page", page + "");
        requestParams.put("rows", "10");
        httpGet(ApiUrls.merchantListUrl, requestParams, false, new HttpCallback<List<MerchantBean>>(this) {
            @Override
            public void onSuccess(List<MerchantBean> merchantBeans, String msg) {
                updateMerchantList(merchantBeans);
                // onRefreshComplete ends the pull animation for whichever gesture started the
                // request.
                pullRefreshList.onRefreshComplete();
            }

            @Override
            public void onFailure(String msg) {
                // A failed or errored request shows the empty state and hides the list, even if
                // earlier pages had loaded.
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
        }, null, null, loading);
    }
}
