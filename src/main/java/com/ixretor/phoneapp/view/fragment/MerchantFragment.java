/*
 * Lists merchants page by page with category, area and sort filters, a location label and a map
 * view of the loaded merchants. onCreateView inflates once, initViews wires the views and filter
 * taps, setupListeners adds the item, map and location handlers, and loadMerchants fetches the
 * first page. loadMerchants sends the stored coordinates, the current page and the three filter
 * ids; appendMerchants merges the result into the shared merchants list, picks the pull modes and
 * moves page forward when a full page of 10 arrives. The filter popups take their options from the
 * stored "jichu" object, set one filter id, reset page to 1 and reload.
 */
package com.ixretor.phoneapp.view.fragment;

import android.content.Intent;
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
import com.ixretor.phoneapp.base.AppApplication;
import com.ixretor.phoneapp.base.BaseFragment;
import com.ixretor.phoneapp.bean.JBean;
import com.ixretor.phoneapp.bean.JiChuBean;
import com.ixretor.phoneapp.bean.MerchantBean;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.config.PrefsStore;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.view.MerchantDetailActivity;
import com.ixretor.phoneapp.view.MerchantMapActivity;
import com.ixretor.phoneapp.view.SearChActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantFragment extends BaseFragment {

    /**
     * Cached after the first inflation so the list, filters and loaded pages survive the view
     * being requested again.
     */
    private View rootView;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private LinearLayout emptyView;

    private TextView locationText;
    private ImageView recommendLocButton;
    private ImageView searchButton;

    private LinearLayout filterContainer;
    private RelativeLayout categoryFilter;
    private RelativeLayout areaFilter;
    private RelativeLayout sortFilter;

    private MerchantAdapter merchantAdapter;
    /**
     * All loaded pages, in order; this list is given to MerchantAdapter and passed to the map
     * screen.
     */
    private ArrayList<MerchantBean> merchants = new ArrayList<>();
    /**
     * 1-based number of the page the next load asks for; set back to 1 on pull-down and on any
     * filter choice, and increased after a full page.
     */
    private int page = 1;

    /**
     * The filter ids start empty and are sent as they are, so a filter that has not been chosen
     * goes out as an empty string.
     */
    private String areaId = "";
    private String sortId = "";
    private String categoryId = "";

    /**
     * One listener serves the search button and all three filter areas, telling them apart by
     * comparing the clicked view's identity.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // After opening search, execution continues, but none of the filter checks match the
            // search button, so no popup opens.
            if (searchButton == v) {
                Intent intent = new Intent(v.getContext(), SearChActivity.class);
                startActivity(intent);
            }
            // Filter options come from a JiChuBean stored under "jichu"; when nothing is stored,
            // tapping a filter does nothing.
            JiChuBean jiChuBean = (JiChuBean) new ObjectStore(getActivity()).loadObject("jichu");
            if (jiChuBean != null) {
                if (categoryFilter == v) {
                    ArrayList<JBean> category = jiChuBean.getCategory();

                    showFilterPopup(category, categoryFilter);
                    return;
                }
                if (areaFilter == v) {
                    showFilterPopup(jiChuBean.getPcarea(), areaFilter);
                    return;
                }
                if (sortFilter == v) {
                    showFilterPopup(jiChuBean.getSort(), sortFilter);
                    return;
                }
            }
        }
    };

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Opens the detail screen for the tapped row, passing the merchant id as the "id"
                // extra.
                MerchantBean merchantBean = merchantAdapter.getMerchant(position);
                Intent intent = new Intent(view.getContext(), MerchantDetailActivity.class);
                intent.putExtra("id", merchantBean.getId());
                startActivity(intent);


            }
        });
        recommendLocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map opens only when at least one merchant has been loaded, and it receives
                // only the pages fetched so far.
                if (merchants.size() == 0) {
                    showToast("暂时无商家可在地图查看");
                } else {
                    Intent intent = new Intent(v.getContext(), MerchantMapActivity.class);
                    intent.putExtra("data", merchants);
                    startActivity(intent);
                }

            }
        });
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copies the application's current location into PrefsStore under mapX, mapY and
                // maploc, the keys that loadMerchants, onResume and HomeFragment read; the list is
                // not reloaded here, so the new coordinates take effect on the next load.
                AppApplication app = (AppApplication) getActivity().getApplication();
                Map<String,String> locationParams = app.getLocationParams();
                PrefsStore prefsStore=new PrefsStore(getContext());
                prefsStore.put("mapX", locationParams.get("str_mapX") + "");
                prefsStore.put("mapY",locationParams.get("str_mapY")+"");
                prefsStore.put("maploc",locationParams.get("str_location")+"");
                locationText.setText(locationParams.get("str_location"));

            }
        });
    }

    private void initViews(View view) {
        pullListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        locationText = (TextView) view.findViewById(R.id.txt_left_loc);
        recommendLocButton = (ImageView) view.findViewById(R.id.recommend_loc);
        searchButton = (ImageView) view.findViewById(R.id.search);
        // Adapter and item listener go on the inner ListView, not on the pull-to-refresh wrapper.
        listView = pullListView.getRefreshableView();
        emptyView = (LinearLayout) view.findViewById(R.id.img_nodata);

        filterContainer = (LinearLayout) view.findViewById(R.id.layout_state_view);
        categoryFilter = (RelativeLayout) view.findViewById(R.id.layout_chanping);
        areaFilter = (RelativeLayout) view.findViewById(R.id.layout_jindustata);
        sortFilter = (RelativeLayout) view.findViewById(R.id.layout_pingji);
        categoryFilter.setOnClickListener(filterClickListener);
        areaFilter.setOnClickListener(filterClickListener);
        sortFilter.setOnClickListener(filterClickListener);
        searchButton.setOnClickListener(filterClickListener);

        merchantAdapter = new MerchantAdapter(getActivity(), merchants, "0", "1");
        listView.setAdapter(merchantAdapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 and turns pull-up back on, because appendMerchants
                // may have limited the list to pull-from-start after a short page.
                page = 1;
                pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                loadMerchants(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the current page, which appendMerchants has already moved past the
                // last full page.
                loadMerchants(false);
            }
        });
        // Tapping the empty view retries with a dialog, using the page value as it stands.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMerchants(true);
            }
        });
    }

    /**
     * Two-level picker: the left list shows the top options; a choice with no children sets the
     * filter directly, while one with children shows them on the right and keeps its name in
     * selectedName for the label.
     */
    private void showFilterPopup(final ArrayList<JBean> data, final RelativeLayout relativeLayout) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_select, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        final Window window = getActivity().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the activity window to half opacity while the popup is open; the dismiss listener
        // sets it back to 1.
        params.alpha = .5f;
        window.setAttributes(params);

        final ListView leftListView = (ListView) contentView.findViewById(R.id.listView_left);
        final ListView rightListView = (ListView) contentView.findViewById(R.id.listView_right);
        leftListView.setAdapter(new PopTextAdapter(getActivity(), data));
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<JBean> children = data.get(position).getChildren();
                if (children == null || children.size() == 0) {
                    // Which filter id changes depends on the area that opened the popup; that
                    // area's first child is used as its TextView label.
                    if (sortFilter == relativeLayout) {
                        sortId = data.get(position).getId();
                    } else if (areaFilter == relativeLayout) {
                        areaId = data.get(position).getId();
                    } else if (categoryFilter == relativeLayout) {
                        categoryId = data.get(position).getId();
                    }
                    ((TextView) relativeLayout.getChildAt(0)).setText(data.get(position).getName());
                    popupWindow.dismiss();
                    // Resetting to page 1 makes appendMerchants replace the list instead of
                    // appending to it.
                    page = 1;
                    loadMerchants(true);
                } else {
                    selectedName = data.get(position).getName();
                    rightListView.setVisibility(View.VISIBLE);
                    rightListView.setAdapter(new PopRightTextAdapter(getActivity(), children));
                }
            }
        });

        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the category and area ids are set from a right-list choice; the label is
                // updated and the list reloads whichever area opened the popup.
                JBean jBean = ((PopRightTextAdapter) parent.getAdapter()).getBean(position);
                if (categoryFilter == relativeLayout) {
                    categoryId = jBean.getId();

                } else if (areaFilter == relativeLayout) {
                    areaId = jBean.getId();
                }

                // A child named "全部" shows only the parent's name; any other child shows
                // "parent/child", so parent "Food" with child "Noodles" gives "Food/Noodles".
                if ("全部".equals(jBean.getName())) {
                    ((TextView) relativeLayout.getChildAt(0)).setText(selectedName);
                } else {
                    ((TextView) relativeLayout.getChildAt(0)).setText(selectedName + "/" + jBean.getName());
                }
                page = 1;
                loadMerchants(true);
                popupWindow.dismiss();

            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity when the popup closes, by any means.
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);

            }
        });
        //显示PopupWindow
        popupWindow.showAsDropDown(filterContainer, 0, 2);
    }
    /**
     * Parent name picked in the left list, held between the left and right taps; one field is
     * shared by every popup.
     */
    String selectedName="";

    /**
     * Page 1 clears the list and sets the adapter again, so a refresh or a filter change replaces
     * the rows; later pages are appended and the adapter is notified.
     */
    private void appendMerchants(List<MerchantBean> merchantList) {
        if (page == 1)
            merchants.clear();
        if (merchantAdapter == null)
            merchantAdapter = new MerchantAdapter(getActivity(), merchantList,"0", "1");
        merchants.addAll(merchantList);
        if (page == 1) {
            listView.setAdapter(merchantAdapter);
        } else {
            merchantAdapter.notifyDataSetChanged();
        }
        // Exactly 10 rows (the rows size requested) leaves pull-up on and advances page; any other
        // count turns pull-up off. For example, a first load of 10 sets page to 2, and a second
        // load of 4 turns pull-up off with page left at 2.
        if (merchantList.size() != 10) {
            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
            page += 1;
        }
        // The empty view appears only when no merchants are loaded at all, so a short or empty
        // later page keeps the rows already shown.
        if (merchants.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            pullListView.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.GONE);
            pullListView.setVisibility(View.VISIBLE);
        }
    }

    private void loadMerchants(boolean showDialog) {
        HashMap<String, String> params = new HashMap<>();
        PrefsStore prefsStore = new PrefsStore(getContext());
        if (prefsStore.get("mapX") != null)
        params.put("mapX",""+prefsStore.get("mapX"));
        else
            params.put("mapX", "");
        if (prefsStore.get("mapY")!=null)
            params.put("mapY",""+prefsStore.get("mapY"));
        else params.put("mapY", "");
        // The rows value of "10" must match the full-page check of 10 in appendMerchants.
        params.put("page", page + "");
        params.put("rows", "10");
        params.put("categoryId", categoryId);
        params.put("pcareaId", areaId);
        params.put("sort", sortId);
        httpGet(ApiUrls.merchantListUrl, params, false, new com.ixretor.phoneapp.net.HttpCallback<ArrayList<MerchantBean>>(getActivity()) {
            @Override
            public void onFailure(String error) {
                // On failure or error the list is hidden behind the empty view, even when rows
                // were already loaded; tapping that view retries.
                emptyView.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                pullListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(ArrayList<MerchantBean> response, String msg) {
                // Ends the refresh indicator before the response is merged.
                pullListView.onRefreshComplete();
                appendMerchants(response);
            }

            @Override
            public void onError(String errorMsg) {
                emptyView.setVisibility(View.VISIBLE);
                pullListView.setVisibility(View.GONE);
                pullListView.onRefreshComplete();
            }
        }, null, null, showDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup and the first load, with a dialog, run only when no cached view exists.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_merchant, container, false);
            initViews(rootView);
            setupListeners();
            loadMerchants(true);
        }
        // Detaches the cached view from any earlier container so it can be returned and added
        // again without an exception.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);

        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        PrefsStore prefsStore = new PrefsStore(getContext());
        // Refreshed on every resume, so a location saved elsewhere shows on return; without a
        // stored maploc a placeholder saying the location is not yet known is shown.
        if (prefsStore.get("maploc") != null)
            locationText.setText((String) prefsStore.get("maploc"));
        else
            locationText.setText("尚未获取到您当前的位置");

        // Logs the loaded merchants under the "ccer" tag.
        com.orhanobut.logger.Logger.t("ccer").d(merchants);
    }

}
