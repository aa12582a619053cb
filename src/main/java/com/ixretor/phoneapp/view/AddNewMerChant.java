/*
 * Collects a new shop's details on one form screen and submits them in a single request. On
 * creation the screen registers on the EventBus and fetches the area and category trees. Tapping a
 * row either opens a cascading popup selector or a text dialog, and both write into the string
 * fields below. Two subscribers receive the chosen photo files and the picked location from other
 * screens. tiJiao checks the photos, the shop name, at least one category, the area and the
 * location, in that order, and posts everything with the stored user id. It finishes the screen on
 * success.
 */
package com.ixretor.phoneapp.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.adapter.PopRightTextAdapter;
import com.ixretor.phoneapp.adapter.PopTextAdapter;
import com.ixretor.phoneapp.adapter.PopTextListAdapter;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.AddMerChantPicsEvent;
import com.ixretor.phoneapp.bean.CategoryBean;
import com.ixretor.phoneapp.bean.GetLocationEvent;
import com.ixretor.phoneapp.bean.JBean;
import com.ixretor.phoneapp.bean.PcareaBean;
import com.ixretor.phoneapp.bean.UserBean;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.net.RequestParams;
import com.ixretor.phoneapp.util.DensityUtil;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.widget.CustomImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddNewMerChant extends BaseActivity implements View.OnClickListener {
    private LinearLayout layoutPhoto;
    /**
     * Starts empty and is replaced whole by each successful loadAreas call, so opening the area
     * popup before the response arrives shows only the header row.
     */
    private ArrayList<JBean> areaList = new ArrayList<>();
    private LinearLayout layoutArea;
    private CustomImageView photoImg;
    private TextView areaText;
    private LinearLayout layoutCategory1;
    private LinearLayout layoutCategory2;
    private LinearLayout layoutCategory3;
    /**
     * Shared by all three category rows; each row opens a popup over this same tree and keeps its
     * own chosen id.
     */
    private ArrayList<JBean> categoryList = new ArrayList<>();
    private TextView categoryText1;
    private TextView categoryText2;
    private TextView categoryText3;
    private LinearLayout layoutAddress;
    private TextView contactPhoneText;
    private TextView contactNameText;
    private TextView orderPhoneText;
    private TextView addressText;
    private TextView shopNameText;
    private TextView businessHoursText;
    /**
     * An empty string means the field was not filled; tiJiao refuses an empty shopName and leaves
     * the optional fields out of the request.
     */
    private String shopName = "";
    private String orderPhone = "";
    private String contactName = "";
    private String contactPhone = "";
    /**
     * Starts as "全天", and getYingYeTime restores that value whenever the dialog is left empty, so
     * this field is never empty when tiJiao reads it.
     */
    private String businessHours = "全天";

    private String selectedId = "";
    /**
     * Set only by a leaf pick in the area popup, and tiJiao requires it.
     */
    private String landmarkId = "";
    /**
     * Each category row keeps its leaf id here, with an empty string for none. tiJiao joins the
     * non-empty ones with commas in row order 1, 2, 3.
     */
    private String categoryId1 = "";
    private String categoryId2 = "";
    private String categoryId3 = "";
    /**
     * These four are filled by onGetLocation. Only location is required at submit, and
     * locationMore is used only for the label and when reopening the location screen.
     */
    private String location = "";
    private String locationMore = "";
    private String mapX = "";
    private String mapY = "";
    private TextView backTv;
    private TextView titleTv;
    /**
     * Only finishes the screen when the clicked view is backTv; clicks from any other view are
     * ignored.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backTv == v) {
                finish();
            }
        }
    };

    /**
     * Builds a drop-down of up to three columns over a tree of JBean nodes. Picking a node that
     * has children fills the next column, and picking a leaf stores its id and dismisses the
     * popup. The layout argument only tells which field to write, by comparing it with
     * layoutCategory1 to 3 and layoutArea. The valueText argument receives the displayed path.
     */
    private void showPopupSelector(final ArrayList<JBean> list, final LinearLayout layout, final TextView valueText) {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_window_select, null);
        // 第二个和第三个参数分别指定PopupWindow的宽和高
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        final Window window = getWindow();//获取窗口
        // Dims the whole activity window to half opacity while the popup is open; the dismiss
        // listener further down sets it back to 1.
        WindowManager.LayoutParams params=window.getAttributes();
        params.alpha=0.5f;//设置透明度
        window.setAttributes(params);

        final ListView listView_left = (ListView) popView.findViewById(R.id.listView_left);
        final ListView listView_right = (ListView) popView.findViewById(R.id.listView_right);

        TextView headerView = new TextView(this);
        headerView.setText("--请选择--");
        headerView.setBackgroundColor(Color.parseColor("#a9a9a9"));
        headerView.setHeight(DensityUtil.dp2px(this, 40));
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        // The header is added as not selectable, and it takes list position 0. So item i of the
        // list sits at position i + 1, which is why the left listener reads list.get(position -
        // 1). For example, tapping the first real entry gives position 1, which maps to
        // list.get(0).
        listView_left.addHeaderView(headerView, null, false);
        // For a category row this clears that row's id and shows "未选择". For the area row nothing
        // is cleared and the popup is just dismissed, so the landmarkId from before stays.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layout == layoutCategory1) {
                    categoryId1 = "";
                    valueText.setText("未选择");
                } else if (layout == layoutCategory2) {
                    categoryId2 = "";
                    valueText.setText("未选择");
                } else if (layout == layoutCategory3) {
                    categoryId3 = "";
                    valueText.setText("未选择");
                }
                popupWindow.dismiss();
            }
        });
        final ListView listView_last = (ListView) popView.findViewById(R.id.listView_last);
        listView_left.setAdapter(new PopTextAdapter(this, list));
        listView_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A node whose children are null or an empty list counts as a leaf and is selected
                // at once.
                ArrayList<JBean> sons = list.get(position - 1).getChildren();
                if (null == sons || sons.size() == 0) {
                    if (layoutCategory1 == layout) {
                        selectedId = list.get(position - 1).getId();
                        categoryId1 = selectedId;
                    } else if (layoutCategory2 == layout) {
                        selectedId = list.get(position - 1).getId();
                        categoryId2 = selectedId;
                    } else if (layoutCategory3 == layout) {
                        selectedId = list.get(position - 1).getId();
                        categoryId3 = selectedId;
                    } else if (layoutArea == layout) {
                        // An area pick writes only landmarkId and leaves selectedId and the
                        // category ids alone.
                        landmarkId = list.get(position - 1).getId();
                    }
                    // A leaf at the top level shows just its own name, with no path prefix.
                    valueText.setText(list.get(position-1).getName());
                    popupWindow.dismiss();
                    // After every leaf pick the area list is requested again, and areaList is
                    // replaced when the response arrives.
                    loadAreas(false);
                    return;
                }
                // Picking a different top-level parent hides the third column, so grandchildren of
                // the parent picked before do not stay on screen. Tapping the same parent again
                // keeps the column as it was.
                if (!parentName.equals(list.get(position - 1).getName())) {
                    listView_last.setVisibility(View.GONE);
                }
                // parentName and categoryPath are activity fields. The second and third columns
                // build their display path from them, starting here with just the parent's name.
                parentName = list.get(position - 1).getName();
                categoryPath = list.get(position - 1).getName();
                listView_right.setVisibility(View.VISIBLE);
                listView_right.setAdapter(new PopRightTextAdapter(AddNewMerChant.this, sons));
            }
        });
        listView_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The right list has no header, so position maps directly through the adapter's
                // getBean with no offset.
                JBean bean = ((PopRightTextAdapter) parent.getAdapter()).getBean(position);
                ArrayList<JBean> sons = bean.getChildren();
                if (null == sons || sons.size() == 0) {
                    if (layoutCategory1 == layout) {
                        selectedId = bean.getId();
                        categoryId1 = selectedId;
                    } else if (layoutCategory2 == layout) {
                        selectedId = bean.getId();
                        categoryId2 = selectedId;
                    } else if (layoutCategory3 == layout) {
                        selectedId = bean.getId();
                        categoryId3 = selectedId;
                    } else if (layoutArea == layout) {
                        landmarkId = bean.getId();
                    }
                    // An entry named "全部" displays only the parent path, but its own id is still
                    // stored. For example, under parent "A", picking "全部" shows "A" and picking
                    // "B" shows "A/B".
                    if ("全部".equals(bean.getName())) {
                        valueText.setText(categoryPath);
                    } else {
                        valueText.setText(categoryPath + "/" + bean.getName());
                    }
                    loadAreas(false);
                    popupWindow.dismiss();
                    return;
                }
                // This sets the path to the parent and this entry before showing grandchildren, so a
                // leaf picked in the third column displays the full three-level path.
                categoryPath = parentName + "/" + bean.getName();
                listView_last.setVisibility(View.VISIBLE);
                listView_last.setAdapter(new PopTextListAdapter(AddNewMerChant.this, sons));
            }
        });
        listView_last.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The third column treats every entry as a leaf and never looks at its children.
                JBean bean = ((PopTextListAdapter) parent.getAdapter()).getBean(position);
                if (layoutCategory1 == layout) {
                    selectedId = bean.getId();
                    categoryId1 = selectedId;
                } else if (layoutCategory2 == layout) {
                    selectedId = bean.getId();
                    categoryId2 = selectedId;
                } else if (layoutCategory3 == layout) {
                    selectedId = bean.getId();
                    categoryId3 = selectedId;
                } else if (layoutArea == layout) {
                    landmarkId = bean.getId();
                }
                // With categoryPath "A/B" set by the middle column, picking "C" shows "A/B/C",
                // while picking "全部" shows "A/B".
                if ("全部".equals(bean.getName())) {
                    valueText.setText(categoryPath);
                } else {
                    valueText.setText(categoryPath + "/" + bean.getName());
                }
                loadAreas(false);
                popupWindow.dismiss();
            }
        });

        // Restores full window opacity on any dismiss, whether it comes from a pick, the header or
        // closing the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params=getWindow().getAttributes();
                params.alpha=1f;
                window.setAttributes(params);
            }
        });
        // The popup always hangs 2 px below the photo row, whichever row opened it.
        popupWindow.showAsDropDown(layoutPhoto, 0, 2);

    }

    /**
     * Sends a GET to the landmark URL with no query parameters. On success it replaces areaList
     * with the returned tree, and on error it only shows the message.
     */
    private void loadAreas(boolean isCancel) {
        HashMap<String, String> params = new HashMap<>();
        httpGet(ApiUrls.landmarkGetUrl, params, false, new HttpCallback<PcareaBean>(this) {
            @Override
            public void onSuccess(PcareaBean jsonRootBean, String msg) {
                areaList = jsonRootBean.getPcarea();
            }

            @Override
            public void onError(String msg) {
                showToast(msg);
            }
        }, null, null, isCancel);
    }

    /**
     * Works the same way as loadAreas, but for the category tree, replacing categoryList on
     * success.
     */
    private void loadCategories(boolean isCancel) {
        HashMap<String, String> params = new HashMap<>();
        httpGet(ApiUrls.categoryGetUrl, params, false, new HttpCallback<CategoryBean>(this) {
            @Override
            public void onSuccess(CategoryBean categoryBean, String msg) {
                categoryList = categoryBean.getCategory();
            }

            @Override
            public void onError(String msg) {
                showToast(msg);
            }
        }, null, null, isCancel);
    }

    /**
     * Binds the views and routes the photo, area, three category and address rows to
     * onClick(View). It must run before any popup or subscriber touches these fields.
     */
    private void initViews() {
        backTv = (TextView) findViewById(R.id.back_tv);
        titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText("添加新店铺");
        backTv.setOnClickListener(backClickListener);
        layoutPhoto = (LinearLayout) findViewById(R.id.layout_dianzhaoPic);
        layoutPhoto.setOnClickListener(this);
        photoImg = (CustomImageView) findViewById(R.id.img_dianzhao);
        layoutArea = (LinearLayout) findViewById(R.id.layout_suozaishangquan);
        layoutArea.setOnClickListener(this);
        areaText = (TextView) findViewById(R.id.text_suozaishangquan);
        layoutCategory1 = (LinearLayout) findViewById(R.id.layout_suoshuyetai);
        layoutCategory2 = (LinearLayout) findViewById(R.id.layout_suoshuyetai2);
        layoutCategory3 = (LinearLayout) findViewById(R.id.layout_suoshuyetai3);
        layoutCategory1.setOnClickListener(this);
        layoutCategory2.setOnClickListener(this);
        layoutCategory3.setOnClickListener(this);
        categoryText1 = (TextView) findViewById(R.id.text_suoshuyetai);
        categoryText2 = (TextView) findViewById(R.id.text_suoshuyetai2);
        categoryText3 = (TextView) findViewById(R.id.text_suoshuyetai3);
        layoutAddress = (LinearLayout) findViewById(R.id.layout_xiangxidizhi);
        layoutAddress.setOnClickListener(this);
        contactPhoneText = (TextView) findViewById(R.id.text_lianxidianhua);
        contactNameText = (TextView) findViewById(R.id.text_lianxieren);
        orderPhoneText = (TextView) findViewById(R.id.text_dinggoudianhua);
        shopNameText = (TextView) findViewById(R.id.text_dianpuName);
        businessHoursText = (TextView) findViewById(R.id.text_yingyeshijian);
        // Shows the default business hours value before the user edits it.
        businessHoursText.setText(businessHours);
        addressText = (TextView) findViewById(R.id.text_xiangxidizhi);
    }

    /**
     * Shows a dialog with one text box whose only button is the negative button labelled "确定". The
     * entry is trimmed, so text made only of spaces counts as empty.
     */
    public void getDinaPuName(View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(AddNewMerChant.this);
        TextView dialogTitle = new TextView(this);
        dialogTitle.setText("店铺名称");
        dialogTitle.setTextSize(18);
        dialogTitle.setPadding(30, 20, 10, 10);
        dialogTitle.setTextColor(Color.parseColor("#000000"));
        builder.setCustomTitle(dialogTitle);
        final EditText et = new EditText(this);
        et.setBackgroundDrawable(null);
        et.setPadding(30, 20, 10, 10);
        builder.setView(et);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @SuppressWarnings("rawtypes")
            public void onClick(DialogInterface dialog, int which) {
                String content = et.getText().toString().trim();
                // Here an empty entry clears shopName and resets the label, as the other text
                // dialogs store the empty value.
                if (TextUtils.isEmpty(content)) {
                    showToast("您填写的订店铺名称为空");
                    shopName = content;
                    shopNameText.setText("未填写");
                } else {
                    shopName = content;
                    shopNameText.setText(shopName);
                }
            }
        });
        builder.create().show();
    }

    public void getDingGouPhone(View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(AddNewMerChant.this);
        TextView dialogTitle = new TextView(this);
        dialogTitle.setText("订购电话");
        dialogTitle.setTextSize(18);
        dialogTitle.setPadding(30, 20, 10, 10);
        dialogTitle.setTextColor(Color.parseColor("#000000"));
        builder.setCustomTitle(dialogTitle);
        final EditText et = new EditText(this);
        et.setBackgroundDrawable(null);
        et.setPadding(30, 20, 10, 10);
        et.setInputType(80);
        // The length filter caps the entry at 11 characters and the key listener accepts only 0 to
        // 9, so the stored number is at most 11 digits.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        et.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        builder.setView(et);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @SuppressWarnings("rawtypes")
            public void onClick(DialogInterface dialog, int which) {
                String content = et.getText().toString().trim();
                // The value is stored before the empty check, so an empty entry clears an earlier
                // number and tiJiao then leaves orderTelephone out.
                orderPhone = content;
                if (TextUtils.isEmpty(content)) {
                    showToast("您填写的订购电话为空");
                    orderPhoneText.setText("未填写");
                } else {
                    orderPhoneText.setText(orderPhone);
                }
            }
        });
        builder.create().show();
    }

    public void getPersonName(View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(AddNewMerChant.this);
        TextView dialogTitle = new TextView(this);
        dialogTitle.setText("联系人");
        dialogTitle.setTextSize(18);
        dialogTitle.setPadding(30, 20, 10, 10);
        dialogTitle.setTextColor(Color.parseColor("#000000"));
        builder.setCustomTitle(dialogTitle);
        final EditText et = new EditText(this);
        et.setBackgroundDrawable(null);
        et.setPadding(30, 20, 10, 10);
        builder.setView(et);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @SuppressWarnings("rawtypes")
            public void onClick(DialogInterface dialog, int which) {
                String content = et.getText().toString().trim();
                // Stored before the empty check, so clearing the dialog removes ownerName from the
                // next submit.
                contactName = content;
                if (TextUtils.isEmpty(content)) {
                    showToast("您填写的联系人名字为空");
                    contactNameText.setText("未填写");
                } else {
                    contactNameText.setText(contactName);
                }
            }
        });
        builder.create().show();
    }

    public void getPhoneNumber(View view) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(AddNewMerChant.this);
        TextView dialogTitle = new TextView(this);
        dialogTitle.setText("联系电话");
        dialogTitle.setTextSize(18);
        dialogTitle.setPadding(30, 20, 10, 10);
        dialogTitle.setTextColor(Color.parseColor("#000000"));
        builder.setCustomTitle(dialogTitle);
        final EditText et = new EditText(this);
        et.setBackgroundDrawable(null);
        et.setPadding(30, 20, 10, 10);
        et.setInputType(80);
        // Same digit-only, 11-character limit as the order phone dialog.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        et.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        builder.setView(et);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @SuppressWarnings("rawtypes")
            public void onClick(DialogInterface dialog, int which) {
                String content = et.getText().toString().trim();
                // Stored before the empty check, so an empty entry drops ownerTelephone from the
                // submit.
                contactPhone = content;
                if (TextUtils.isEmpty(content)) {
                    showToast("您填写的电话号码为空");
                    contactPhoneText.setText("未填写");
                } else {
                    contactPhoneText.setText(contactPhone);
                }
            }
        });
        builder.create().show();
    }

    public void getYingYeTime(View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(AddNewMerChant.this);
        TextView dialogTitle = new TextView(this);
        dialogTitle.setText("营业时间");
        dialogTitle.setTextSize(18);
        dialogTitle.setPadding(30, 20, 10, 10);
        dialogTitle.setTextColor(Color.parseColor("#000000"));
        builder.setCustomTitle(dialogTitle);
        final EditText et = new EditText(this);
        et.setBackgroundDrawable(null);
        et.setPadding(30, 20, 10, 10);
        // Only the keyboard type is set here; whatever text is entered is stored as it is.
        et.setInputType(InputType.TYPE_CLASS_DATETIME);
        builder.setView(et);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @SuppressWarnings("rawtypes")
            public void onClick(DialogInterface dialog, int which) {
                String content = et.getText().toString().trim();
                // An empty entry falls back to "全天" in the branch below, which keeps businessHours
                // non-empty.
                businessHours = content;
                if (TextUtils.isEmpty(content)) {
                    businessHours = "全天";
                    businessHoursText.setText(businessHours);
                } else {
                    businessHoursText.setText(businessHours);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Receives a GetLocationEvent and copies four entries of its map into the location fields.
     * These replace the values from any earlier event.
     */
    @Subscribe
    public void onGetLocation(GetLocationEvent event) {
        location = event.getLocationMap().get("str_location");
        locationMore = event.getLocationMap().get("str_location_more");
        mapX = event.getLocationMap().get("str_mapX");
        mapY = event.getLocationMap().get("str_mapY");
        Log.d("TAG", "MAPX=" + mapX + "MAPY=" + mapY);
        // The label shows both parts joined together, or "点击定位" when both parts are empty strings.
        if (TextUtils.isEmpty(location + locationMore)) {
            addressText.setText("点击定位");
        } else {
            addressText.setText(location + locationMore);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the rows wired in initViews.
        switch (v.getId()) {
            case R.id.layout_dianzhaoPic:
                // Opens the pictures screen and passes the current picFiles as the
                // "ShangPingPic_edit" extra. The chosen files come back later through onGetPics.
                Intent intent = new Intent(this, AddMerChantPics.class);
                if (picFiles != null || picFiles.size() > 0) {
                    intent.putExtra("ShangPingPic_edit", picFiles);
                }
                startActivity(intent);
                break;
            case R.id.layout_suozaishangquan:
                // Uses whatever areaList holds at the moment of the tap, so the popup can be empty
                // before loadAreas returns.
                showPopupSelector(areaList, layoutArea, areaText);
                break;
            case R.id.layout_suoshuyetai:
                showPopupSelector(categoryList, layoutCategory1, categoryText1);

                break;
            case R.id.layout_suoshuyetai2:
                showPopupSelector(categoryList, layoutCategory2, categoryText2);
                break;

            case R.id.layout_suoshuyetai3:
                showPopupSelector(categoryList, layoutCategory3, categoryText3);
                break;
            case R.id.layout_xiangxidizhi:
                // Passes the current address texts to the location screen. Its result comes back
                // through onGetLocation, not through an activity result.
                Intent locationIntent = new Intent(this, GetLocationActivity.class);
                locationIntent.putExtra("str_location", location);
                locationIntent.putExtra("str_location_more", locationMore);
                startActivity(locationIntent);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_mer_chant);
        // Registration comes before the loads and before any other screen can post an event.
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        initViews();
        loadAreas(false);
        loadCategories(false);
    }

    /**
     * Replaced by each AddMerChantPicsEvent. Its first file is the thumbnail, and every file is
     * uploaded by tiJiao.
     */
    private ArrayList<File> picFiles = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus keeps no reference to this screen after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onGetPics(AddMerChantPicsEvent event) {
        // Expects the event to carry at least one file, because the first one is loaded straight
        // into photoImg.
        picFiles = event.getFiles();
        Glide.with(this).load(picFiles.get(0)).into(photoImg);
    }

    /**
     * Validates in a fixed order, and the first failed check shows a toast and returns without
     * sending anything. Photos are checked first, then the shop name, then at least one category,
     * then the area, then the location.
     */
    public void tiJiao(View view) {
        RequestParams params = new RequestParams();
        if (picFiles.size() > 0) {
            for (int i = 0; i < picFiles.size(); i++) {
                // Each file becomes its own part, numbered from zero; three photos are sent as
                // pic0, pic1 and pic2.
                params.put("pic" + i, picFiles.get(i));
            }
            if (TextUtils.isEmpty(shopName)) {
                showToast("商铺名称不能为空");
                return;
            } else {
                params.put("merchantName", shopName);
                // For example, ids "3", "" and "7" build "3,7,". The trailing comma is then cut
                // off, leaving "3,7".
                String categoryIds = "";
                if (!categoryId1.equals("")) {
                    categoryIds += categoryId1 + ",";
                }
                if (!categoryId2.equals("")) {
                    categoryIds += categoryId2 + ",";
                }
                if (!categoryId3.equals("")) {
                    categoryIds += categoryId3 + ",";
                }
                if (TextUtils.isEmpty(categoryIds)) {
                    showToast("业态不能为空");
                    return;
                } else {
                    // This is safe to cut one character, because a non-empty categoryIds always
                    // ends with a comma.
                    params.put("categoryId", categoryIds.substring(0, categoryIds.length() - 1));
                }
            }
            if (TextUtils.isEmpty(landmarkId)) {
                showToast("商圈不能为空");
                return;
            } else {
                params.put("landmarkId", landmarkId);
            }
            if (TextUtils.isEmpty(location)) {
                showToast("地址不能为空");
                return;
            } else {
                // The map coordinates are sent as received, without checks. registerAddress
                // carries only location, not locationMore.
                params.put("mapX", mapX);
                params.put("mapY", mapY);
                params.put("registerAddress", location);
                // The optional fields are added only when non-empty, so a cleared dialog sends no
                // key at all.
                if (!TextUtils.isEmpty(businessHours)) {
                    params.put("businessHours", businessHours);
                }
                if (!TextUtils.isEmpty(orderPhone)) {
                    params.put("orderTelephone", orderPhone);
                }
                if (!TextUtils.isEmpty(contactName)) {
                    params.put("ownerName", contactName);
                }
                if (!TextUtils.isEmpty(contactPhone)) {
                    params.put("ownerTelephone", contactPhone);
                }
                // userId is added only when a stored "userbean" object exists; otherwise the
                // request is sent without it.
                ObjectStore store = new ObjectStore(this);
                if (null != store.loadObject("userbean")) {
                    params.put("userId", ((UserBean) store.loadObject("userbean")).getId());
                }
                // On success it shows a toast and closes the screen. On error it only shows the
                // message, so the form keeps everything entered for another try.
                requestJson(ApiUrls.merchantSubmitNewUrl, params, true, new HttpCallback<String>(this) {
                    @Override
                    public void onError(String msg) {
                        showToast(msg);
                    }

                    @Override
                    public void onSuccess(String data, String msg) {
                        showToast("添加新店铺信息已经提交");
                        finish();
                    }
                }, null, "提交中...", true);
            }
        } else {
            // Without at least one photo, none of the other fields are checked.
            showToast("店招不能为空");
        }
    }

    /**
     * These are fields, not locals, so they keep their values across popups; parentName is
     * compared with the previous parent, which may come from an earlier popup.
     */
    String categoryPath = "";
    String parentName = "";
}
