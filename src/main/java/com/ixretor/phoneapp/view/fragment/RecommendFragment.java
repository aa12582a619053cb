/*
 * Shows a pull-to-refresh list of recommended goods or merchants, switched by two tabs and
 * narrowed by three filter popups (category, area, sort). Every change funnels into loadData,
 * which reads the current tab, the saved map coordinates from PrefsStore, the page counter and the
 * three filter ids, and sends one paged request of 10 rows. The result goes to showGoods or
 * showMerchants, which clear the list when page is 1 and append otherwise. They advance page only
 * when a full page of 10 came back, which also decides whether pull-up loading stays on. The root
 * view is built once and reused across onCreateView calls.
 */
package com.ixretor.phoneapp.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.adapter.MerchantAdapter;
import com.ixretor.phoneapp.adapter.PopRightTextAdapter;
import com.ixretor.phoneapp.adapter.PopTextAdapter;
import com.ixretor.phoneapp.adapter.RecommendGoodsAdapter;
import com.ixretor.phoneapp.base.AppApplication;
import com.ixretor.phoneapp.base.BaseFragment;
import com.ixretor.phoneapp.bean.JBean;
import com.ixretor.phoneapp.bean.JiChuBean;
import com.ixretor.phoneapp.bean.MerchantBean;
import com.ixretor.phoneapp.bean.RecommendsGoodEntity;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.config.PrefsStore;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.view.MerchantMapActivity;
import com.ixretor.phoneapp.view.SearChActivity;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendFragment extends BaseFragment {

    /**
     * Its mode is switched between BOTH and PULL_FROM_START by showGoods and showMerchants to turn
     * loading of further pages on or off.
     */
    private PullToRefreshListView refreshList;
    private ListView listView;
    private ImageView locationButton;

    private TextView goodsTab;
    private TextView merchantTab;
    private LinearLayout stateView;
    private RelativeLayout categoryLayout;
    private RelativeLayout areaLayout;
    private RelativeLayout sortLayout;

    private RecommendGoodsAdapter goodsAdapter;
    private MerchantAdapter merchantAdapter;
    private LinearLayout noDataView;

    /**
     * Whichever of goodsTab or merchantTab is selected; loadData compares it with goodsTab to
     * choose request type "1" or "2".
     */
    private View currentTab;
    //右上角搜索按钮
    private ImageView searchButton;

    /**
     * Holds every merchant page loaded so far for the merchant tab; it is also what the location
     * button hands to the map screen.
     */
    private ArrayList<MerchantBean> merchants = new ArrayList<>();
    /**
     * Every goods page loaded so far, cleared when page 1 arrives and appended to for later pages.
     */
    private List<RecommendsGoodEntity> goods = new ArrayList<>();
    private TextView locationText;
    /**
     * One listener serves the tabs, the location and search buttons, and the three filter layouts,
     * telling them apart by comparing the clicked view.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public synchronized void onClick(View v) {
            if (goodsTab == v) {
                // Clicking the tab that is already selected is ignored, so it neither resets
                // paging nor reloads.
                if (currentTab == v) return;
                selectGoodsTab((TextView) v);
                // currentTab must be set before loadData, because loadData reads it to pick the
                // request type.
                currentTab = v;
                loadData(true);
            } else if (merchantTab == v) {
                if (currentTab == v) return;
                selectMerchantTab((TextView) v);
                currentTab = v;
                loadData(true);
            } else if (locationButton == v) {
                // The map screen gets the merchants list as an extra, so an empty list is refused
                // with a toast instead.
                if (merchants.size() == 0) {
                    showToast("暂时无商家可在地图查看");
                    return;
                } else {
                    startActivity(new Intent(v.getContext(),
                            MerchantMapActivity.class)
                            .putExtra("data", merchants));
                }
            }else if (searchButton==v){
                //搜索按钮
                startActivity(new Intent(v.getContext(),
                        SearChActivity.class));
            }

            // Reached for every click that did not return early, but only the three filter layouts
            // act here; their options come from the object cached under "jichu", and without it
            // the click does nothing.
            ObjectStore store = new ObjectStore(getActivity());
            JiChuBean jiChuBean = (JiChuBean) store.loadObject("jichu");
            if (jiChuBean != null) {
                if (categoryLayout == v) {
                    showFilterPopup(jiChuBean.getCategory(), categoryLayout);

                } else if (areaLayout == v) {
                    showFilterPopup(jiChuBean.getPcarea(), areaLayout);

                } else if (sortLayout == v) {
                    showFilterPopup(jiChuBean.getSort(), sortLayout);
                }
            }


        }
    };


    /**
     * Built once in onCreateView and kept, so the views, adapters and loaded lists survive the
     * fragment view being recreated.
     */
    private View rootView;
    /**
     * Sent as the categoryId parameter; it stays empty until a category is picked in the popup.
     */
    private String categoryId = "";
    /**
     * Must run after initViews, since every listener here is set on a view that initViews looks
     * up.
     */
    private void bindClickListeners() {
        goodsTab.setOnClickListener(tabClickListener);
        merchantTab.setOnClickListener(tabClickListener);
        locationButton.setOnClickListener(tabClickListener);
        categoryLayout.setOnClickListener(tabClickListener);
        areaLayout.setOnClickListener(tabClickListener);
        sortLayout.setOnClickListener(tabClickListener);
        searchButton.setOnClickListener(tabClickListener);
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the application's current location into PrefsStore, where loadData reads
                // mapX and mapY and onResume reads maploc. When a key is absent, the + ""
                // concatenation stores the text "null".
                Map<String, String> map = ((AppApplication) getActivity().getApplication()).getLocationParams();
                PrefsStore prefsStore = new PrefsStore(getContext());
                prefsStore.put("mapX", map.get("str_mapX") + "");
                prefsStore.put("mapY", map.get("str_mapY") + "");
                prefsStore.put("maploc", map.get("str_location") + "");
                locationText.setText(map.get("str_location"));
            }
        });
    }

    private void initViews(View view) {
        refreshList = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_list);
        locationText=(TextView)view.findViewById(R.id.txt_left_loc);
        // The inner ListView is where the adapters are set; refreshList only wraps it with pull
        // gestures.
        listView = refreshList.getRefreshableView();
        //经纬度 商家地图
         locationButton = (ImageView) view.findViewById(R.id.recommend_loc);
        //搜索  toolBar右侧
        searchButton = (ImageView) view.findViewById(R.id.search);
        goodsTab = (TextView) view.findViewById(R.id.tui_txt_goods);
        merchantTab = (TextView) view.findViewById(R.id.tui_txt_merchant);
        noDataView = (LinearLayout) view.findViewById(R.id.img_nodata);
        stateView = (LinearLayout) view.findViewById(R.id.layout_state_view);
        categoryLayout = (RelativeLayout) view
                .findViewById(R.id.layout_chanping);
        areaLayout = (RelativeLayout) view.findViewById(R.id.layout_jindustata);
        sortLayout = (RelativeLayout) view.findViewById(R.id.layout_pingji);
        // The goods tab is selected at start, so the first load below asks for type "1".
        currentTab = goodsTab;
        loadData(true);
        refreshList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull-down starts over from page 1 and turns pull-up back on, in case
                        // an earlier short page had turned it off.
                        page = 1;
                        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
                        loadData(false);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-up loads whatever page is already in the counter, which the display
                        // methods advanced after the last full page.
                        loadData(false);
                    }
                });
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty-state view retries the same request with the current tab, page
                // and filters.
                loadData(true);
            }
        });
    }

    /**
     * Paints the goods tab as selected, resets paging and hides the location button, since the map
     * only applies to merchants.
     */
    private void selectGoodsTab(TextView tab) {
        goodsTab.setBackgroundResource(R.drawable.shape_bg_ston_left);
        goodsTab.setTextColor(Color.WHITE);
        merchantTab.setBackgroundResource(R.drawable.shape_bg_rigth);
        merchantTab.setTextColor(getResources().getColor(R.color.main_tab_text));
        page = 1;
        locationButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The next page number to request, starting at 1; setting it to 1 makes the next result
     * replace the list instead of appending.
     */
    private int page = 1;

    /**
     * Sent as pcareaId; filled from the area popup.
     */
    private String areaId = "";
    /**
     * Sent as sort; only the left list of the sort popup sets it, as the right list only writes
     * categoryId or areaId.
     */
    private String sortId = "";

    /**
     * Page 1 clears the list and reattaches the merchant adapter, which matters after switching
     * from the goods tab. For example, page 1 returning 10 merchants moves page to 2 and keeps
     * pull-up on; if page 2 then returns 4, the list holds 14, page stays 2 and only pull-down
     * remains.
     */
    private void showMerchants(ArrayList<MerchantBean> merchantList) {
        if (page == 1) {
            merchants.clear();
            if (merchantAdapter == null) {
                merchantAdapter = new MerchantAdapter(getActivity(), merchants,
                        "0", "2");
            }
            listView.setAdapter(merchantAdapter);
        }
        // 10 matches the rows value in loadData: anything shorter, including 0, is taken as the
        // last page.
        if (merchantList.size() != 10) {

            refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshList.setMode(PullToRefreshBase.Mode.BOTH);
            page++;
        }
        merchants.addAll(merchantList);
        merchantAdapter.notifyDataSetChanged();
        // The empty view is chosen by the whole accumulated list, so a short later page never
        // hides merchants already shown.
        if (merchants.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            refreshList.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            refreshList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a two-level picker below stateView: the left list shows items, and the right list
     * shows the children of a clicked item. The chosen id goes into the filter field that matches
     * layout, and the label is written into the layout's first child, which is cast to TextView.
     */
    private void showFilterPopup(final ArrayList<JBean> items,
                                 final RelativeLayout layout) {
        View popView = LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_window_select, null);
        final PopupWindow pop = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set on the popup; with focusable true, this lets a touch
        // outside close it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        final Window window = getActivity().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the activity window while the popup is open; the dismiss listener below restores
        // alpha to 1.
        params.alpha = 0.5f;
        window.setAttributes(params);
        final ListView leftListview = (ListView) popView
                .findViewById(R.id.listView_left);
        final ListView rightListview = (ListView) popView
                .findViewById(R.id.listView_right);
        leftListview.setAdapter(new PopTextAdapter(getActivity(), items));
        leftListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                ArrayList<JBean> childrens = items.get(pos).getChildren();
                // A leaf item (null or no children) is applied at once; an item with children only
                // fills the right list and waits for a second pick.
                if (childrens == null || childrens.size() == 0) {
                    //  给地区，品级 、商家类目 id 传值
                    if (sortLayout == layout) {
                        sortId = items.get(pos).getId();
                    } else if (areaLayout == layout) {
                        areaId = items.get(pos).getId();
                    } else if (categoryLayout == layout) {
                        categoryId = items.get(pos).getId();
                    }
                    ((TextView) layout.getChildAt(0))
                            .setText(items.get(pos).getName());

                    pop.dismiss();
                    page = 1;
                    loadData(true);
                } else {
                    // Kept so the right list's handler can build a label such as "parent/child".
                    selectedParentName = items.get(pos).getName();
                    rightListview.setVisibility(View.VISIBLE);
                    rightListview.setAdapter(new PopRightTextAdapter(
                            getActivity(), childrens));
                }
            }
        });
        rightListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // The bean is read from the adapter currently set, because the right list gets a
                // new adapter each time a parent is clicked.
                JBean bean = ((PopRightTextAdapter) parent.getAdapter())
                        .getBean(pos);
                if (categoryLayout == layout) {
                    categoryId = bean.getId();
                } else if (areaLayout == layout) {
                    areaId = bean.getId();
                }
                // The "全部" (all) child shows only the parent's name instead of "parent/全部".
                if ("全部".equals(bean.getName())) {
                    ((TextView) layout.getChildAt(0))
                            .setText(selectedParentName);
                } else {
                    ((TextView) layout.getChildAt(0))
                            .setText(selectedParentName + "/" + bean.getName());
                }
                // A new filter restarts at page 1 so the result replaces the list.
                page = 1;
                loadData(true);
                pop.dismiss();
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow()
                        .getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);

            }
        });
        // Anchored under stateView with a 2-pixel vertical offset.
        pop.showAsDropDown(stateView, 0, 2);
    }

    /**
     * Name of the parent last clicked in the left list of the open popup.
     */
    String selectedParentName = "";

    /**
     * Builds one request from shared state (currentTab, page, the three filter ids, and mapX and
     * mapY from PrefsStore) and sends it to the same URL for both tabs, with type telling the
     * server which list to return. The response type differs, so each tab has its own callback.
     */
    private synchronized void loadData(boolean refresh) {
        String type;
        if (currentTab == goodsTab) {
            type = "1";

        } else {
            type = "2";

        }
        HashMap<String, String> params = new HashMap<>();
        final PrefsStore prefsStore = new PrefsStore(getContext());
        // Missing coordinates are sent as empty strings, so the mapX and mapY keys are always
        // present.
        if ((prefsStore.get("mapX")) != null) {
            params.put("mapX", prefsStore.get("mapX") + "");
        } else {
            params.put("mapX", "");
        }
        if ((prefsStore.get("mapY")) != null) {
            params.put("mapY", prefsStore.get("mapY") + "");
        } else {
            params.put("mapY", "");
        }
        //现在是推荐商品还是推荐商家，type:1商品，2商家
        params.put("type", type);
        params.put("page", page + "");
        // The page size is fixed at 10; showGoods and showMerchants compare against the same
        // number to detect the last page.
        params.put("rows", "10");
        //商家类目ID
        params.put("categoryId", categoryId);
        //地区ID
        params.put("pcareaId", areaId);
        params.put("sort", sortId);
        if (type == "2") {
            httpGet(ApiUrls.recommendListUrl, params, false,
                    new HttpCallback<ArrayList<MerchantBean>>(
                            getActivity()) {

                        @Override
                        public void onFailure(String msg) {

                            // On failure or error, the empty view replaces the list, and
                            // onRefreshComplete ends the pull animation that a gesture may have
                            // started.
                            noDataView.setVisibility(View.VISIBLE);
                            refreshList.setVisibility(View.GONE);
                            refreshList.onRefreshComplete();
                        }

                        @Override
                        public void onSuccess(ArrayList<MerchantBean> merchantList,
                                      String msg) {
                            refreshList.onRefreshComplete();
                            showMerchants(merchantList);
                        }

                        @Override
                        public void onError(String msg) {

                            noDataView.setVisibility(View.VISIBLE);
                            refreshList.setVisibility(View.GONE);
                            refreshList.onRefreshComplete();
                        }
                    }, null, null, refresh);
        } else if (type == "1") {

            httpGet(ApiUrls.recommendListUrl, params, false,
                    new HttpCallback<List<RecommendsGoodEntity>>(getActivity()) {

                        @Override
                        public void onFailure(String msg) {
                            refreshList.onRefreshComplete();
                            noDataView.setVisibility(View.VISIBLE);
                            refreshList.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(List<RecommendsGoodEntity> goodsList,
                                      String msg) {
                            refreshList.onRefreshComplete();
                            showGoods(goodsList);
                        }

                        @Override
                        public void onError(String msg) {

                            noDataView.setVisibility(View.VISIBLE);
                            refreshList.setVisibility(View.GONE);
                            refreshList.onRefreshComplete();
                        }
                    }, null, null, true);
        }


    }


    /**
     * Mirror of selectGoodsTab: it paints the merchant tab as selected, resets paging and shows
     * the location button for the merchant map.
     */
    private void selectMerchantTab(TextView tab) {

        goodsTab.setBackgroundResource(R.drawable.shape_bg_left);
        goodsTab.setTextColor(getResources().getColor(R.color.main_tab_text));
        merchantTab.setBackgroundResource(R.drawable.shape_bg_ston_right);
        merchantTab.setTextColor(Color.WHITE);
        page = 1;
        locationButton.setVisibility(View.VISIBLE);
    }


    public void showGoods(List<RecommendsGoodEntity> goodsList) {

        if (page == 1) {
            goods.clear();
            if (goodsAdapter == null) {
                goodsAdapter = new RecommendGoodsAdapter(getActivity(), goods, "1");
            }
            listView.setAdapter(goodsAdapter);
        }
        // Same paging rule as showMerchants.
        if (goodsList.size() != 10) {
            refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshList.setMode(PullToRefreshBase.Mode.BOTH);
            page++;
        }
        goods.addAll(goodsList);
        goodsAdapter.notifyDataSetChanged();
        // The empty view is decided by all loaded goods, not by the size of this page.
        if (goods.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            refreshList.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            refreshList.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call. Later calls return the same view
        // and keep its lists and filters.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_recommend, container,
                    false);
            initViews(rootView);
            bindClickListeners();
        }
        // A reused view may still be attached to a previous container, and adding it again would
        // fail, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so a location saved elsewhere under maploc appears when
        // returning to this screen.
        PrefsStore prefsStore = new PrefsStore(getContext());
        if ((prefsStore.get("maploc")) != null) {
            locationText.setText((String) prefsStore.get("maploc"));
        } else {
            locationText.setText("尚未获取到您当前的位置");
        }
        Logger.t("ccer").d(goods);
        Logger.t("ccer").d(merchants);

    }
}
