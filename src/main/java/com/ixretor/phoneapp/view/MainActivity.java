/*
 * Hosts four tab fragments in a pager kept in step with a bottom tab bar, starts a background
 * fetch of start-page data, and asks the application for version information. Fragments, titles,
 * icon arrays and tab entries are matched by index, so all four must keep the same order and
 * length. The back key goes through exitApp, which needs a second press within two seconds to exit
 * the application.
 */
package com.ixretor.phoneapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.KeyEvent;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.base.AppApplication;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.LoadingBean;
import com.ixretor.phoneapp.bean.TabEntity;
import com.ixretor.phoneapp.config.ApiUrls;
import com.ixretor.phoneapp.net.HttpCallback;
import com.ixretor.phoneapp.service.StartPageService;
import com.ixretor.phoneapp.view.fragment.HomeFragment;
import com.ixretor.phoneapp.view.fragment.MerchantFragment;
import com.ixretor.phoneapp.view.fragment.MoreFragment;
import com.ixretor.phoneapp.view.fragment.RecommendFragment;
import com.ixretor.phoneapp.widget.LazyViewPager;
import com.ixretor.phoneapp.widget.UnScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主Activity
 */

public class MainActivity extends BaseActivity {

    /**
     * 用于控制回退时的两次点击
     */
    private static volatile Boolean backPressed = false;

    private UnScrollViewPager viewPager;
    private CommonTabLayout tabLayout;

    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Index i here pairs with fragments.get(i), normalIcons[i] and selectedIcons[i]; the loop in
     * onCreate walks titles.length, so each icon array needs at least that many entries.
     */
    private String[] titles = {"首页", "商家", "推荐", "更多"};
    // 未选中icon
    private int[] normalIcons = {R.mipmap.navhomedef, R.mipmap.nav_store_drf, R.mipmap.nav_rec_def, R.mipmap.nav_more_def};
    // 选中icon
    private int[] selectedIcons = {R.mipmap.nav_home_activation, R.mipmap.nav_store_activation, R.mipmap.nav_rec_activation, R.mipmap.nav_more_activation};
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

    /**
     * Two listeners keep the widgets in step: selecting a tab moves the pager, and a page change
     * selects the tab. Needs tabEntities filled and the pager's adapter set first, which onCreate
     * does before calling this.
     */
    private void initTab() {
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setCurrentItem(0);
    }


    /**
     * 退出应用程序
     */
    private void exitApp() {
        // The first press sets the static flag, shows a hint and schedules a Timer to clear it
        // after 2000 ms; a second press before then runs the application's exitApp. The timer
        // cancels itself inside its own task so its thread ends.
        if (!backPressed) {
            backPressed = true;
            showToast("双击返回键退出程序！");
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressed = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            ((AppApplication) getApplication()).exitApp();
        }
    }

    /**
     * Sends a GET with no parameters; when a LoadingBean comes back it is passed as the
     * loadingBean extra to StartPageService. Failures are ignored, so the main screen opens either
     * way.
     */
    private void loadStartPage() {

        HashMap<String, String> params = new HashMap<>();

        //请求起始页数据，有数据返回时去下载
        httpGet(ApiUrls.loadingPageSearchUrl, params, false, new HttpCallback<LoadingBean>(this) {
            @Override
            public void onSuccess(LoadingBean loadingBean, String strMsg) {
                //服务器返回json数据并且解析到bean 对象
                //开启服务去下载 起始页
                Log.d("TAG", "有数据返回" + loadingBean.toString());
                startService(new Intent(MainActivity.this, StartPageService.class).putExtra("loadingBean", loadingBean));
            }

            @Override
            public void onFailure(String errorMsg) {
                //没有相关数据返回不去处理
            }

        }, null, null, false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loadStartPage();

        fragments.add(new HomeFragment());
        fragments.add(new MerchantFragment());
        fragments.add(new RecommendFragment());
        fragments.add(new MoreFragment());

        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new TabEntity(titles[i], selectedIcons[i], normalIcons[i]));
        }

        viewPager = (UnScrollViewPager) findViewById(R.id.vp_2);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        tabLayout = (CommonTabLayout) findViewById(R.id.tl_2);
        initTab();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        },0);

        //检查更新版本信息
        AppApplication app = (AppApplication) getApplication();
        app.requestVersionInfo();
    }

    /**
     * 监听点击
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called, and every key, back included, returns false after any handling
        // here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitApp();
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Serves the prebuilt fragments list by position; count and titles follow the same index
     * order.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
