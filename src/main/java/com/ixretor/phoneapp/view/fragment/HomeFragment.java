/*
 * Shows the home screen: a looping image banner, paged category grids, a horizontal landmark strip
 * and a recommended-goods list, all filled from one home request. onCreateView inflates the layout
 * once, wires the views and the search entry, then requestHome fetches the home data with the
 * stored mapX/mapY and hands a successful response to bindHome, which builds every section.
 * Pull-to-refresh calls requestHome again without a loading dialog. Each banner page selection
 * appends an id-and-time record to bannerList, which uploadBanners posts; the list is saved under
 * "bannerlist" when the post fails and emptied when it succeeds, so unsent records are picked up
 * again on the next selection.
 */
package com.ixretor.phoneapp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.adapter.CategoryAdapter;
import com.ixretor.phoneapp.adapter.LandmarkAdapter;
import com.ixretor.phoneapp.adapter.SimpleGoodsAdapter;
import com.ixretor.phoneapp.adapter.ViewPagerAdapter;
import com.ixretor.phoneapp.base.BaseFragment;
import com.ixretor.phoneapp.bean.AdJiFeiBean;
import com.ixretor.phoneapp.bean.CategoryEntity;
import com.ixretor.phoneapp.bean.HomeBean;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.config.PrefsStore;
import com.ixretor.phoneapp.covninetbanner.BannerHolder;
import com.ixretor.phoneapp.covninetbanner.ConvenientBanner;
import com.ixretor.phoneapp.covninetbanner.holder.HolderCreator;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.util.DebugLog;
import com.ixretor.phoneapp.util.DensityUtil;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.view.SearChActivity;
import com.ixretor.phoneapp.widget.UnScrollGridView;
import com.ixretor.phoneapp.widget.UnScrollListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * Inflated once and cached, so later onCreateView calls reuse the same views and skip the
     * initial request.
     */
    private View rootView;
    private ConvenientBanner bannerView;
    private RecyclerView recyclerView;
    private PullToRefreshScrollView refreshScrollView;
    private ViewPager viewPager;
    private View searchView;
    private ListView goodsListView;
    /**
     * Banner exposure records waiting to be uploaded; it is cleared only after a successful
     * upload.
     */
    private ArrayList<AdJiFeiBean> bannerList = new ArrayList<>();
    /**
     * Turns bannerList into the JSON text sent as the idsJson parameter.
     */
    private Gson gson = new Gson();

    /**
     * Must run after initViews, because searchView is only assigned there.
     */
    private void  setupSearch(){
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SearChActivity.class);
                startActivity(intent);
            }
        });
    }
    private void initViews(View view) {
        bannerView = (ConvenientBanner) view.findViewById(R.id.home_ConvenientBanner);
        FrameLayout.LayoutParams bannerParams = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
        // The banner keeps a 680:1080 height-to-width ratio against the screen width: a 1080 px
        // wide screen gives 680 px, and a 720 px screen gives 453 (453.33 truncated by the int
        // cast).
        bannerParams.height = (int) (DensityUtil.getScreenWidth(getActivity()) * 680.0 / 1080.0);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        refreshScrollView = ((PullToRefreshScrollView) view.findViewById(R.id.rotate_header_list_view_frame));
        viewPager = ( ViewPager)view.findViewById(R.id.mViewPager);
        searchView =  view.findViewById(R.id.search_txt);
        goodsListView = ((UnScrollListView) view.findViewById(R.id.good_rececom));
        // A one-row grid laid out horizontally, so the landmarks scroll sideways in a single line.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // Each of the refresh callbacks in requestHome calls onRefreshComplete, which ends the
        // pull indicator started here.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestHome(false);
            }
        });
    }

    /**
     * Runs on every successful home response and sets new adapters and a new page listener each
     * time, so a refresh rebuilds all sections from the latest data.
     */
    private void bindHome(final HomeBean homeBean) {
        bannerView.setPages(new HolderCreator() {
            @Override
            public Object createHolder() {
                return new BannerHolder();
            }
        }, homeBean.getBanners()).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});

        // Looping is switched on only when at least one banner exists; an empty list leaves the
        // loop setting as it was.
        if (homeBean.getBanners().size() > 0 ){
            bannerView.setCanLoop(true);
        }

        // Each time onPageSelected fires, the banner at index arg0 gets a record of its id and a
        // timestamp, and the whole pending list is uploaded. arg0 must be a valid index into
        // homeBean.getBanners().
        bannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                com.orhanobut.logger.Logger.t("ccer").d(arg0);
                ObjectStore store = new ObjectStore(getActivity());
                // A previously saved list replaces the in-memory one before the new record is
                // added, so records from a failed upload are sent again together with this one.
                if (store.loadObject("bannerlist") != null)
                    bannerList = (ArrayList<AdJiFeiBean>) store.loadObject("bannerlist");
                // 获得今天的日期
                Date d = new Date();
                // 时间精度到秒
                SimpleDateFormat sbSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timeString = sbSimpleDateFormat.format(d);
                // Records the selected banner's id with the local time formatted to the second.
                AdJiFeiBean adJiFeiBean = new AdJiFeiBean(homeBean.getBanners().get(arg0).getId(), timeString);
                bannerList.add(adJiFeiBean);
                uploadBanners();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // 分类
        setupCategories(homeBean.getCategory());
        // 地标
        recyclerView.setAdapter(new LandmarkAdapter(getActivity(), homeBean.getLandmarks()));
        // 商品
        goodsListView.setAdapter(new SimpleGoodsAdapter(getActivity(), homeBean.getRecommends()));
    }
    /*
    分类
     */
    private void setupCategories(ArrayList<CategoryEntity> categoryList) {
        List<View> viewList = new ArrayList<View>();
        int categoryCount = categoryList.size();
        // Page count is the category count divided by 8, rounded up: 17 categories give 2 + 1 = 3
        // pages, 16 give exactly 2, and 0 give no pages, so the pager receives an empty page list.
        int pagerNum = categoryCount % 8 > 0 ? categoryCount / 8 + 1 : categoryCount / 8;
        for (int x = 0; x < pagerNum; x++) {
            View page = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_home_girdview, null);
            UnScrollGridView gridView = (UnScrollGridView) page.findViewById(R.id.unscrollgridview);
            // The last page's end is clamped to the list size; with 17 categories, the third page
            // covers index 16 only.
            int end = (x + 1) * 8;
            if (end > categoryCount)
                end = categoryCount;
            gridView.setAdapter(new CategoryAdapter(getActivity(), categoryList.subList(x * 8, end)));
            viewList.add(page);
        }
        viewPager.setAdapter(new ViewPagerAdapter(viewList));
    }
    /**
     * showLoadingDialog is passed through unchanged as the last argument of httpGet.
     */
    private void requestHome(boolean showLoadingDialog) {
        // Coordinates come from the mapX/mapY entries that MerchantFragment writes; an absent
        // entry is sent as an empty string.
        HashMap<String, String> params = new HashMap<>();
        PrefsStore prefsStore = new PrefsStore(getContext());
        if (prefsStore.get("mapX")!=null)
        params.put("mapX",""+prefsStore.get("mapX"));
        else
                params.put("mapX", "");
        if (prefsStore.get("mapY")!=null)
            params.put("mapY",""+prefsStore.get("mapY"));
        else
            params.put("mapY", "");
        // On success the refresh indicator ends and the response is bound; on failure or error
        // only the indicator ends and the screen keeps its previous content.
        httpGet(ApiUrls.indexListUrl, params, false, new HttpCallback<HomeBean>(getActivity()) {
            @Override
            public void onSuccess(HomeBean response, String msg) {
                if (refreshScrollView != null) {
                    refreshScrollView.onRefreshComplete();
                }
                bindHome(response);
            }

            @Override
            public void onFailure(String error) {
                if (refreshScrollView != null) {
                    refreshScrollView.onRefreshComplete();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (refreshScrollView != null) {
                    refreshScrollView.onRefreshComplete();
                }
            }
        }, null, null, showLoadingDialog);
    }
    /*
    曝光数
     */
    private void uploadBanners() {
        // Posts the whole pending bannerList as JSON with type "1" and the stored coordinates.
        HashMap<String, String> params = new HashMap<>();
        PrefsStore prefsStore = new PrefsStore(getActivity());
        if (prefsStore.get("mapX")!=null)
            params.put("mapX",""+prefsStore.get("mapX"));
        else
            params.put("mapX", "");
        if (prefsStore.get("mapY")!=null)
            params.put("mapY",""+prefsStore.get("mapY"));
        else
            params.put("mapY", "");
        params.put("type", "1");
        params.put("idsJson", gson.toJson(bannerList));
        httpPost(ApiUrls.costAddUrl, params, false, new HttpCallback<String>(getActivity()) {
            @Override
            public void onFailure(String msg) {
                ObjectStore store = new ObjectStore(getActivity());
                // Keeping the list under "bannerlist" lets the next onPageSelected reload it and
                // resend these records.
                store.saveObject(bannerList,"bannerlist");
            }

            @Override
            public void onSuccess(String data, String msg) {
                ObjectStore store = new ObjectStore(getActivity());
                // After a successful upload the pending records are dropped both in memory and in
                // the stored "bannerlist" entry.
                bannerList.clear();
                store.saveObject(null,"bannerlist");
            }

        }, null, null, false);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view setup and the first request (with a loading dialog) happen only on the
        // first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            initViews(rootView);
            setupSearch();
            requestHome(true);
        }
        // The cached view can still be attached to its previous container; Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        DebugLog.logError("CallBack url: onCreateView ");
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Auto-turns the banner every 3000 ms while the fragment is resumed; onStop halts it.
        bannerView.startTurning(3000L);// 开始翻页
    }

    @Override
    public void onStop() {
        super.onStop();
        bannerView.stopTurning();// 停止翻页
    }
}
