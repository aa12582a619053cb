/*
 * Backs a profile and settings tab: it shows the stored user's nickname and avatar, sends taps on
 * menu rows to web pages, feedback, correction, merchant-help, login or scanner screens, and runs
 * an app update check. onCreateView builds the view tree once and caches it. bindViews must run
 * before bindClickListeners, because the listeners attach to the fields that bindViews fills. The
 * update check goes from requestVersionCheck through the HTTP callback, which stores the server
 * code under "shengji", to handleVersionResult, which shows a dialog and toggles flagView.
 * onResume rereads "shengji" and "userbean" so the flag, name, avatar and scan button stay
 * current.
 */
package com.ixretor.phoneapp.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.base.BaseFragment;
import com.ixretor.phoneapp.bean.UserBean;
import com.ixretor.phoneapp.bean.VersionBean;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.config.ProcessUtil;
import com.ixretor.phoneapp.config.PrefsStore;
import com.ixretor.phoneapp.util.APKTOupdateDownService;
import com.ixretor.phoneapp.util.ObjectStore;
import com.ixretor.phoneapp.view.CaptureActivity;
import com.ixretor.phoneapp.view.FanKuiActivity;
import com.ixretor.phoneapp.view.HelpMerChantActivity;
import com.ixretor.phoneapp.view.JiuCuoMerchanActivity;
import com.ixretor.phoneapp.view.LoginPhoneActivity;
import com.ixretor.phoneapp.view.MineInfoActivity;
import com.ixretor.phoneapp.view.XieyiActivity;
import com.ixretor.phoneapp.widget.CustomImageView;

import java.util.HashMap;

public class MoreFragment extends BaseFragment {
    private LinearLayout fankuiLayout;
    private LinearLayout xieyiLayout;
    private LinearLayout jiamengLayout;
    private LinearLayout jianceLayout;
    private LinearLayout aboutUsLayout;
    private LinearLayout jiucuoLayout;
    private ImageButton scanButton;

    private LinearLayout avatarSelectLayout;
    private CustomImageView avatarImage;
    private TextView nameText;//昵称
    private View flagView;
    private LinearLayout addIndustryLayout;
    private LinearLayout errorRecordLayout;
    private LinearLayout helpRecordLayout;
    private LinearLayout ruzhuLayout;
    /**
     * The inflated tree is cached across onCreateView calls, so the views and every field bound
     * from it outlive the fragment's view being recreated.
     */
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating, binding and attaching listeners happen only on the first call; later calls
        // hand back the same tree, so the bound fields stay valid.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_more,container,false);
            bindViews(rootView);
            bindClickListeners();
        }
        // A reused tree can still be attached to the previous container, and returning a view that
        // already has a parent makes adding it fail, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    private void bindViews(View rootView) {//控制控件
        avatarImage = (CustomImageView) rootView.findViewById(R.id.img_avatar);
        scanButton = (ImageButton) rootView.findViewById(R.id.image_button);
        nameText = (TextView) rootView.findViewById(R.id.txt_name);

        fankuiLayout = (LinearLayout) rootView.findViewById(R.id.mine_fankui);
        xieyiLayout = (LinearLayout) rootView.findViewById(R.id.mine_xieyi);
        jiamengLayout = (LinearLayout) rootView.findViewById(R.id.mine_jiameng);
        jianceLayout = (LinearLayout) rootView.findViewById(R.id.mine_jiance);
        aboutUsLayout = (LinearLayout) rootView.findViewById(R.id.mine_aboutus);
        jiucuoLayout = (LinearLayout) rootView.findViewById(R.id.mine_jiucuo);

        avatarSelectLayout = (LinearLayout) rootView.findViewById(R.id.layout_select_touxiang);
        flagView = rootView.findViewById(R.id.view_flag);

        addIndustryLayout = (LinearLayout) rootView.findViewById(R.id.tianjiaxindianpu);

        errorRecordLayout=(LinearLayout)rootView.findViewById(R.id.layout_errorRecord);
        helpRecordLayout=(LinearLayout)rootView.findViewById(R.id.layout_helpRecord);


        ruzhuLayout=(LinearLayout)rootView.findViewById(R.id.mine_ruzhu);
    }
    /**
     * Builds a custom update dialog. The description goes into a TextView created in code and
     * added to the content area. "Later" only closes the dialog, while "update" closes it and
     * starts APKTOupdateDownService with the app name and the download address as extras.
     */
    private void showUpdateDialog(String desc, String version,String size, final String url) {//升级
        final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_update_version, null);
        TextView tv = (TextView) layout.findViewById(R.id.dialog_new_ver);
        tv.setText("最新版本 : " + version);
        TextView tv2 = (TextView) layout.findViewById(R.id.dialog_pack_size);
        LinearLayout mLayout = (LinearLayout) layout.findViewById(R.id.dialog_lin_update_content);
        TextView tv1 = new TextView(getActivity());
        tv1.setText(desc);
        mLayout.addView(tv1);
        LinearLayout mLay = (LinearLayout) layout.findViewById(R.id.dialog_later_tip_update);
        mLay.setVisibility(View.VISIBLE);
        TextView tv_later = (TextView) layout.findViewById(R.id.dialog_later_tips);
        tv_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView txt = (TextView) layout.findViewById(R.id.dialog_tv_update);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent updateIntent = new Intent(getActivity(), APKTOupdateDownService.class);
                updateIntent.putExtra("app_name", getActivity().getResources().getString(R.string.AppName));
                updateIntent.putExtra("address", url);
                updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startService(updateIntent);
            }
        });
        // show() comes before setContentView because AlertDialog installs its own layout when it
        // is first shown; in the other order the custom layout would be replaced.
        dialog.show();
        dialog.getWindow().setContentView(layout);
    }

    private void bindClickListeners() {
        fankuiLayout.setOnClickListener(clickListener);
        xieyiLayout.setOnClickListener(clickListener);
        jiamengLayout.setOnClickListener(clickListener);
        jianceLayout.setOnClickListener(clickListener);
        aboutUsLayout.setOnClickListener(clickListener);
        jiucuoLayout.setOnClickListener(clickListener);
        avatarSelectLayout.setOnClickListener(clickListener);
        scanButton.setOnClickListener(clickListener);
        addIndustryLayout.setOnClickListener(clickListener);
        errorRecordLayout.setOnClickListener(clickListener);
        helpRecordLayout.setOnClickListener(clickListener);
        ruzhuLayout.setOnClickListener(clickListener);
    }

    /**
     * One listener serves every row and picks the branch by comparing the tapped view's reference
     * with each bound field, so a view only reaches a branch if bindClickListeners registered it.
     * The three web rows all open XieyiActivity and differ only in the "title" and "url" extras.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (aboutUsLayout == v) {
                startActivity(new Intent(v.getContext(),XieyiActivity.class).putExtra("title","关于我们").putExtra("url", ApiUrls.aboutUsUrl));

            } else if (jianceLayout == v) {
                requestVersionCheck();
            }else if(jiamengLayout==v){
                startActivity(new Intent(v.getContext(),XieyiActivity.class).putExtra("title","如何加盟").putExtra("url", ApiUrls.joinUrl));
            }else if(xieyiLayout==v){
                startActivity(new Intent(v.getContext(),XieyiActivity.class).putExtra("title","服务协议").putExtra("url",ApiUrls.agreementUrl));
            }else if (fankuiLayout == v) {
                startActivity(new Intent(v.getContext(),FanKuiActivity.class));
            }else if(jiucuoLayout==v){
                startActivity(new Intent(v.getContext(),JiuCuoMerchanActivity.class));
            } else if (avatarSelectLayout == v) {
                // Being logged in means ObjectStore returns a non-null "userbean". Without one,
                // the tap goes to LoginPhoneActivity instead of the profile screen.
                ObjectStore objectStore = new ObjectStore(getActivity());
                if (objectStore.loadObject("userbean")!=null) {
                    startActivity(new Intent(getActivity(), MineInfoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginPhoneActivity.class));
                }
            } else if(scanButton==v){
                Intent openCameraIntent = new Intent(getActivity(),
                        CaptureActivity.class);
                // Request code 0 is sent, but onActivityResult switches only on the result code,
                // so any result from this fragment is handled the same way.
                startActivityForResult(openCameraIntent, 0);
            } else if(addIndustryLayout==v){
                // This uses the same login gate as the avatar row: with no stored "userbean" the
                // user is sent to log in before helping a merchant.
                ObjectStore objectStore = new ObjectStore(getActivity());
                if(objectStore.loadObject("userbean")!=null){
                    startActivity(new Intent(getActivity(), HelpMerChantActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), LoginPhoneActivity.class));
                }
            }else if(errorRecordLayout==v){

            }else if(helpRecordLayout==v){

            }else if(ruzhuLayout==v){
                startActivity(new Intent(v.getContext(),XieyiActivity.class).putExtra("title","我要入驻").putExtra("url",ApiUrls.settledUrl));
            }
        }
    };

    /**
     * Asks the server for the latest version, sending type "1" and the current process name as
     * applicationId. The result is handled in the callback, so the dialog or toast appears after
     * the request finishes.
     */
    private void requestVersionCheck() {//版本更新
        HashMap<String,String> param = new HashMap<>();
        param.put("type", "1");
        param.put("applicationId", ProcessUtil.getCurrentProcessName(getActivity()));
        httpGet(ApiUrls.versionLastUrl,param,false,new HttpCallback<VersionBean>(getActivity()) {
            @Override
            public void onSuccess(final VersionBean result, String msg) {
                PrefsStore prefsStore = new PrefsStore(getActivity());
                // The server's code is saved so that onResume can set the update flag later
                // without another request.
                prefsStore.put("shengji", result.getVersionCode());
                handleVersionResult(result);
            }

            @Override
            public void onFailure(String msg) {

            }
        },null,null,true);
    }
        /*
        * 获取当前的版本号
        * */
    public int getVersionCode() {
            // -1 stays as the result if the package lookup throws, so any server code of 0 or more
            // then counts as newer.
            int versionCode = -1;
            try {
                String pkName = getActivity().getPackageName();
                versionCode = getActivity().getPackageManager().getPackageInfo(pkName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            return versionCode;
        }

    public void handleVersionResult(VersionBean result) {
        // The comparison is strict, so equal codes count as up to date. With a server code of 13
        // and 12 installed, the dialog opens and the flag shows; with 12 against 12, the toast
        // appears and the flag is hidden.
        if (result.getVersionCode() > getVersionCode()) {
            // The size argument is passed as an empty string.
            showUpdateDialog(result.getVersionDesc(), result.getVersionName(), "", result.getUrl());
            flagView.setVisibility(View.VISIBLE);
        } else {
            showToast("您的版本已经是最新版本了");
            flagView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; cancelled or other results are ignored. The scanned text is
        // read from the "result" extra and shown as a toast when the extras bundle exists.
        switch (resultCode){
            case Activity.RESULT_OK :
                //处理扫描结果（在界面上显示
                Bundle bundle=data.getExtras();
                if(bundle!=null){
                    showToast(bundle.getString("result"));
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        PrefsStore prefsStore = new PrefsStore(getActivity());
        ObjectStore objectStore = new ObjectStore(getActivity());
        // Until a version check has stored "shengji", the flag keeps whatever visibility it
        // already had. The stored value is cast to Integer, so it must have been saved as one.
        if (prefsStore.get("shengji")!=null) {
            int shengjiinteger = (Integer)prefsStore.get("shengji");
            // Same strict rule as handleVersionResult: a stored code above the installed one shows
            // the flag, and an equal or lower one hides it.
            if (shengjiinteger>getVersionCode()) {
                flagView.setVisibility(View.VISIBLE);
            } else {
                flagView.setVisibility(View.GONE);
            }
        }

        // A stored "userbean" shows that user's nickname and image, with the launcher icon as
        // placeholder, and makes the scan button available.
        if(objectStore.loadObject("userbean")!=null) {
            UserBean userBean = (UserBean) objectStore.loadObject("userbean");
            nameText.setText(userBean.getNickName());
            Glide.with(getActivity()).load(userBean.getUserImage())
                    .placeholder(R.mipmap.ic_launcher)
                    .into(avatarImage);
            scanButton.setVisibility(View.VISIBLE);
        } else {
            // With no stored user, the label reads "未登录", the scan button is hidden, and the
            // avatar is reloaded with the launcher placeholder so that an earlier user's image is
            // not left on screen.
            nameText.setText("未登录");
            scanButton.setVisibility(View.GONE);
            Glide.with(getActivity()).load("")
                    .placeholder(R.mipmap.ic_launcher)
                    .into(avatarImage);
        }
    }
}
