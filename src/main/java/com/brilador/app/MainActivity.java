/*
 * Hosts the app's five bottom tabs (home, sell, buy, account and more), each backed by a fragment
 * that is created once and kept alive. Checking a radio button drives both the icon swap through
 * selectTab and updateTabIcons and the fragment swap through switchFragment, while currentFragment
 * records which fragment is on screen. Receivers registered in onCreate and removed in onDestroy
 * let other screens switch tabs or reload pages, reload pages once a network connects, and install
 * a downloaded H5 package. The account tab needs a stored session id; without one it opens the
 * login screen with request code 1, and onActivityResult picks the tab afterwards.
 */
package com.brilador.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brilador.app.account.PJHLoginActivity;
import com.brilador.app.common.BaseFragmentActivity;
import com.brilador.app.fragment.AccoutFragment;
import com.brilador.app.fragment.BaseFragment;
import com.brilador.app.fragment.BuyFragment;
import com.brilador.app.fragment.HomeFragment;
import com.brilador.app.fragment.MoreFragment;
import com.brilador.app.fragment.SellFragment;
import com.brilador.app.update.CheckUpDateView;
import com.brilador.app.update.UpdateZipUtils;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppLogger;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.webview.SoftKeyboardHelper;

public class MainActivity extends BaseFragmentActivity {

    /**
     * Action strings for navigationReceiver; each one that has a branch there switches a tab,
     * reloads pages, or both.
     */
    public static final String ACTION_REFRESH_MARKET = "com.pjh.app.refresh.market";

    public static final String ACTION_REFRESH_MARKET_RELOADER = "com.pjh.app.refresh.market.reloader";

    public static final String ACTION_REFRESH_ACCOUT = "com.pjh.app.refresh.accout";

    /**
     * 首页
     */
    public static final String ACTION_HOME = "com.pjh.app.home";

    /**
     * 刷新首页
     */
    public static final String ACTION_HOME_REFRESH = "com.pjh.app.home.refresh";

    public static final String ACTION_SELECTED_SELL = "com.pjh.app.selected.selected_sell";

    public static final String ACTION_SELECTED_BUY = "com.pjh.app.selected.selected_buy";

    public static final String ACTION_SELECTED_ENTERPRISE = "com.pjh.app.selected.enterprise";

    public static final String ACTION_ENTERPRISE_CHANGE = "com.pjh.app.selected.enterprise_change";

    public static final String ACTION_INDIVIDUAL = "com.pjh.app.selected.individual";

    /**
     * Created in initViews; the listener and the receivers cast them back to their concrete
     * classes, so each must keep the type assigned there.
     */
    private BaseFragment homeFragment = null, buyFragment = null, sellFragment =
            null, moreFragment, accountFragment, currentFragment;

    /**
     * Indexed like tabButtons: 0 home, 1 sell, 2 buy, 3 account, 4 more. updateTabIcons reads both
     * icon arrays and tabButtons with the same index, so all three must keep the same order and
     * length.
     */
    private int[] normalIcons = {R.mipmap.tabbar_icons_home_nor, R.mipmap.tabbar_icons_selling_nor,
            R.mipmap.tabbar_icons_tickets_nor, R.mipmap.tabbar_icons_account_nor,
            R.mipmap.tabbar_icons_more_nor};

    private int[] selectedIcons = {R.mipmap.tabbar_icons_home_sel,
            R.mipmap.tabbar_icons_selling_sel, R.mipmap.tabbar_icons_tickets_sel,
            R.mipmap.tabbar_icons_account_sel, R.mipmap.tabbar_icons_more_sel};

    private RadioGroup bottomRadioGroup;

    /**
     * Set at the start of each onCheckedChanged and copied to lastCheckedId at its end; a nested
     * callback fired from inside the listener overwrites it first.
     */
    private int checkedTabId;
    private LinearLayout linearBottomLayout;

    private RadioButton[] tabButtons = new RadioButton[5];//主界面底部按钮

    /**
     * The tab to return to when login from the account tab ends without a session; see
     * onActivityResult.
     */
    private int lastCheckedId = R.id.home_bottom_home_radio;

    private FragmentManager fragmentManager;

    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SoftKeyboardHelper.attachTo(this);
        // initViews must run before addInitialFragment, since homeFragment is null until then.
        // addInitialFragment in turn sets fragmentManager, which switchFragment and showFragment
        // need.
        initViews();
        addInitialFragment(homeFragment);
        bottomRadioGroup = (RadioGroup) findViewById(R.id.home_bottom_radioGroup);
        bottomRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                AppLogger.getInstance().debug("onCheckedChanged");
                checkedTabId = checkedId;
                selectTab(checkedId);
                switch (checkedId) {
                    case R.id.home_bottom_home_radio:
                        // setToLogin gets 0 for home and 1 for the sell, buy and account tabs; the
                        // more tab leaves it unchanged.
                        AppPreferences.getInstance(getApplicationContext()).setToLogin(0);
                        switchFragment(homeFragment);
                        setBottomBarVisible(true);
                        ((HomeFragment) homeFragment).requestBannerFocus();
                        break;
                    case R.id.home_bottom_home_sellticket_radio:
                        AppPreferences.getInstance(getApplicationContext()).setToLogin(1);
                        switchFragment(sellFragment);
                        break;
                    case R.id.home_bottom_home_buyticket_radio:
                        AppPreferences.getInstance(getApplicationContext()).setToLogin(1);
                        switchFragment(buyFragment);
                        break;
                    case R.id.home_bottom_home_account_radio:
                        String session = AppPreferences.getInstance(MainActivity.this).getSessionId();
                        AppLogger.getInstance().debug("onCheckedChanged===>hasSession=" + !"".equals(session));
                        // With no session, login opens with request code 1 and the home button is
                        // checked. Checking a button in the group re-enters this listener for
                        // home, which shows home, stores setToLogin(0) and leaves checkedTabId and
                        // lastCheckedId at home. The setToLogin(1) after this if/else then runs
                        // last, so the stored value ends as 1.
                        if ("".equals(session)) {
                            //进行登录页面的跳转
                            Intent intent = new Intent(MainActivity.this, PJHLoginActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("pageType", 1);
                            intent.putExtra("gotoActivityType", 3);
                            startActivityForResult(intent, 1);
                            tabButtons[0].setChecked(true);
                        } else {
                            // The button is already checked, so this call does not fire the
                            // listener again.
                            tabButtons[3].setChecked(true);
                            switchFragment(accountFragment);
                            AppPreferences.getInstance(MainActivity.this.getApplicationContext()).setToLogin(1);
                        }
                        AppPreferences.getInstance(MainActivity.this.getApplicationContext()).setToLogin(1);
                        break;
                    case R.id.home_bottom_home_more_radio:
                        switchFragment(moreFragment);
                        ((MoreFragment) moreFragment).refreshCacheSize();
                        break;
                }
                lastCheckedId = checkedTabId;
            }

        });
        // Registered with the activity, so it is removed in onDestroy; only the actions added here
        // reach navigationReceiver.
        IntentFilter filter = new IntentFilter(ACTION_HOME);
        filter.addAction(ACTION_REFRESH_MARKET);
        filter.addAction(ACTION_REFRESH_MARKET_RELOADER);
        filter.addAction(ACTION_REFRESH_ACCOUT);
        filter.addAction(ACTION_HOME_REFRESH);
        filter.addAction(ACTION_SELECTED_SELL);
        filter.addAction(ACTION_SELECTED_BUY);
        filter.addAction(ACTION_INDIVIDUAL);
        registerReceiver(navigationReceiver, filter);
        // All three actions land in networkReceiver, so one network change can deliver several
        // broadcasts and reload the pages several times.
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, networkFilter);

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
        // process reach h5UpdateReceiver.
        IntentFilter h5UpdateFilter = new IntentFilter("com.pjh.app.updateh5compoleted.ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(h5UpdateReceiver, h5UpdateFilter);
        checkUpDateView = new CheckUpDateView(this);
        checkUpDateView.checkUpdate();
        // By this point home is already current from addInitialFragment, so the switchFragment
        // inside selectHomeTab does nothing.
        selectHomeTab();
    }

    /**
     * Maps a radio id to its index in tabButtons; an id not listed leaves the icons as they are.
     */
    public void selectTab(int tabId) {
        switch (tabId) {
            case R.id.home_bottom_home_radio:
                updateTabIcons(0);
                break;
            case R.id.home_bottom_home_sellticket_radio:
                updateTabIcons(1);
                break;
            case R.id.home_bottom_home_buyticket_radio:
                updateTabIcons(2);
                break;
            case R.id.home_bottom_home_account_radio:
                updateTabIcons(3);
                break;
            case R.id.home_bottom_home_more_radio:
                updateTabIcons(4);
                break;
        }
    }

    /**
     * Resets all five buttons to their normal icon, then marks position. For example, position 2
     * gives the buy button its selected icon and the other four their normal ones; position must
     * be 0 to 4.
     */
    public void updateTabIcons(int position) {
        for (int i = 0; i < tabButtons.length; i++) {
            setTabIcon(tabButtons[i], normalIcons[i]);
        }
        setTabIcon(tabButtons[position], selectedIcons[position]);
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so they are set to its minimum
     * size first; without that the icon has zero size. The icon is placed above the text.
     */
    public void setTabIcon(RadioButton rb, int icon) {
        Drawable drawable = getResources().getDrawable(icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rb.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Replaces everything in fragment_content with targetFragment but, unlike switchFragment,
     * leaves currentFragment unchanged.
     */
    public void showFragment(Fragment targetFragment){
        fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_content,targetFragment);
        fragmentTransaction.commit();
    }

    /**
     * All five fragments are created here, but only home is added at start; switchFragment adds
     * each of the others on its first visit.
     */
    private void initViews() {
        linearBottomLayout = (LinearLayout) findViewById(R.id.linear_bottom_layout);
        homeFragment = new HomeFragment();//主界面首页
        buyFragment = new BuyFragment();
        sellFragment = new SellFragment();//卖票
        accountFragment = new AccoutFragment();//账户
        moreFragment = new MoreFragment();
        tabButtons[0] = (RadioButton) findViewById(R.id.home_bottom_home_radio);
        tabButtons[1] = (RadioButton) findViewById(R.id.home_bottom_home_sellticket_radio);
        tabButtons[2] = (RadioButton) findViewById(R.id.home_bottom_home_buyticket_radio);
        tabButtons[3] = (RadioButton) findViewById(R.id.home_bottom_home_account_radio);
        tabButtons[4] = (RadioButton) findViewById(R.id.home_bottom_home_more_radio);
    }

    public void selectHomeTab() {
        updateTabIcons(0);
        switchFragment(homeFragment);
        bottomRadioGroup.check(R.id.home_bottom_home_radio);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 接受传递信息广播
    private BroadcastReceiver navigationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checking the home button re-enters the tab listener, which repeats setToLogin(0) and
            // finds home already current.
            if (intent.getAction().equals(ACTION_HOME)) {
                AppPreferences.getInstance(getApplicationContext()).setToLogin(0);
                switchFragment(homeFragment);
                tabButtons[0].setChecked(true);
            } else if (intent.getAction().equals(ACTION_REFRESH_MARKET_RELOADER)) {
                // The stored "action" value goes to the buy page as it stands; onBackPressed
                // clears it on the home tab.
                String action = AppPreferences.getInstance(MainActivity.this).getString("action", "");
                ((BuyFragment) buyFragment).loadPage(action);
                ((AccoutFragment) accountFragment).setLoadState(1);
                ((AccoutFragment) accountFragment).loadPage(ApiConfig.accountUrl);
            } else if (intent.getAction().equals(ACTION_REFRESH_ACCOUT)) {
                if (accountFragment != null) {
                    ((BuyFragment) buyFragment).loadPage(ApiConfig.buyUrl);
                    ((AccoutFragment) accountFragment).setLoadState(1);
                    ((AccoutFragment) accountFragment).loadPage(ApiConfig.accountUrl);
                }
            } else if (intent.getAction().equals(ACTION_HOME_REFRESH)) {
                /* 刷新首页数据 */
                if (homeFragment != null) {
                    ((HomeFragment) homeFragment).loadHomeData();
                    ((AccoutFragment) accountFragment).setLoadState(1);
                    ((AccoutFragment) accountFragment).loadPage("");
                }
            } else if (intent.getAction().equals(ACTION_SELECTED_SELL)) {
                // The switch comes first so that sell is current. Checking button 1 afterwards
                // re-enters the listener, whose switchFragment then does nothing and which stores
                // setToLogin(1).
                switchFragment(sellFragment);
                ((SellFragment) sellFragment).loadPage(ApiConfig.sellUrl);
                tabButtons[1].setChecked(true);
            } else if (intent.getAction().equals(ACTION_SELECTED_BUY)) {
                switchFragment(buyFragment);
                ((BuyFragment) buyFragment).loadPage(ApiConfig.buyUrl);
                tabButtons[2].setChecked(true);
            }
        }
    };
    //监听网络状态
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获得ConnectivityManager对象
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取ConnectivityManager对象对应的NetworkInfo 区分网络类型
            NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Pages reload when either mobile or wifi reports connected; a broadcast where neither
            // is connected changes nothing.
            NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            //如果为true 说明有可用网络
            if ((mobileInfo != null && mobileInfo.isConnected()) || (wifiInfo != null && wifiInfo.isConnected())) {
                ((BuyFragment) buyFragment).loadPage("");
                ((AccoutFragment) accountFragment).setLoadState(1);
                ((AccoutFragment) accountFragment).loadPage(ApiConfig.accountUrl);
            }
        }
    };

    //监听是否更新版本
    private BroadcastReceiver h5UpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The version is stored only after installDownloadedPackage returns without throwing,
            // so a failed install keeps the version stored before.
            if (intent.getAction().equals("com.pjh.app.updateh5compoleted.ACTION")) {
                String h5Version = intent.getStringExtra("h5Version");
                try {
                    long time = System.currentTimeMillis();
                    UpdateZipUtils.installDownloadedPackage(MainActivity.this);
                    long endTime = System.currentTimeMillis();
                    System.out.println("time==>time"+time+"endTime="+endTime+" totalTime="+(endTime-time));
                    AppPreferences.getInstance(getApplicationContext()).setH5version(h5Version);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only an intent carrying a "bundle" extra is passed to setIntent; any other leaves
            // getIntent returning the previous one.
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                String result =bundle.getString("type");
                Log.e("MainActivity","onNewIntent result=="+result);
                setIntent(intent);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // On the home tab, the stored "action" is cleared and the default back handling runs. On
        // the account, buy and sell tabs, back first walks that tab's web view history and returns
        // to home once nothing is left. The more tab goes straight to home.
        if (bottomRadioGroup.getCheckedRadioButtonId() == R.id.home_bottom_home_radio) {
            AppPreferences.getInstance(this).putString("action", "");
            super.onBackPressed();
        } else if (bottomRadioGroup.getCheckedRadioButtonId() == R.id.home_bottom_home_account_radio) {
            // While the account web view is null, back does nothing on this tab.
            if (((AccoutFragment) accountFragment).getWebView() != null) {
                if (((AccoutFragment) accountFragment).getWebView().canGoBack()) {
                    ((AccoutFragment) accountFragment).getWebView().goBack();
                } else {
                    tabButtons[0].setChecked(true);
                }
            }
        } else if (bottomRadioGroup.getCheckedRadioButtonId() == R.id.home_bottom_home_buyticket_radio) {


            if (((BuyFragment) buyFragment).getWebView().canGoBack()) {
                ((BuyFragment) buyFragment).getWebView().goBack();
            } else {
                tabButtons[0].setChecked(true);
            }
        } else if (bottomRadioGroup.getCheckedRadioButtonId() == R.id.home_bottom_home_sellticket_radio) {
            if (((SellFragment) sellFragment).getWebView().canGoBack()) {
                ((SellFragment) sellFragment).getWebView().goBack();
            } else {
                tabButtons[0].setChecked(true);
            }
        } else {
            tabButtons[0].setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is removed through the same manager it was registered with: the first two
        // through the activity, the update receiver through LocalBroadcastManager.
        unregisterReceiver(navigationReceiver);
        unregisterReceiver(networkReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(h5UpdateReceiver);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String sessionId;
        // Request 1 is the login started from the account tab, and by now the listener has already
        // moved to home. With a session now stored, checking button 3 re-enters the listener,
        // which finds the session and shows the account fragment. Without one, the group goes back
        // to lastCheckedId unless that is the account tab. Any other result code leaves home on
        // screen.
        if (requestCode == 1 && resultCode == 1) {
            sessionId = AppPreferences.getInstance(this).getSessionId();
            if (!"".equals(sessionId)) {
                tabButtons[3].setChecked(true);
                if (accountFragment != null) {
                    ((AccoutFragment) accountFragment).loadPage("");
                }
            } else {
                if (lastCheckedId != R.id.home_bottom_home_account_radio) {
                    bottomRadioGroup.check(lastCheckedId);
                } else {
                    tabButtons[0].setChecked(true);
                }
            }
        } else if (requestCode == 3 && resultCode == 1) {
            // Request 3 with a result intent reloads buy and sell with the stored "action" value
            // and reloads the account page.
            if (data != null) {
                String action = AppPreferences.getInstance(MainActivity.this).getString("action", "");
                ((BuyFragment) buyFragment).loadPage(action);
                ((SellFragment) sellFragment).loadPage(action);

                ((AccoutFragment) accountFragment).setLoadState(1);
                ((AccoutFragment) accountFragment).loadPage("");
            }
        }
        // Only the tab on screen asked for the result.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private CheckUpDateView checkUpDateView;


    /**
     * GONE rather than INVISIBLE, so the content can take the freed space.
     */
    public void setBottomBarVisible(boolean visible) {
        linearBottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 添加首個Fragment,一般添加首頁
     */

    private void addInitialFragment(BaseFragment fragment){
        // Sets fragmentManager, which switchFragment and showFragment use, so this must run before
        // either. The first fragment is added without hiding anything.
        fragmentManager=getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .add(R.id.fragment_content, fragment)
                .commit();
        currentFragment = fragment;

    }

    /**
     * 切換Fragment
     */
    public void switchFragment(BaseFragment fragment){
        // The old fragment is hidden rather than removed, so its views and any loaded web page
        // stay as they were. For example, the first time sell is chosen from home, home is hidden
        // and sell is added; on later visits sell is only shown.
        if(currentFragment!=fragment){
            FragmentTransaction transaction=fragmentManager.beginTransaction();
            if(!fragment.isAdded()){
                transaction.hide(currentFragment).add(R.id.fragment_content,fragment).commit();
            }else{
                transaction.hide(currentFragment).show(fragment).commit();
            }
            currentFragment=fragment;
        }
    }

    /**
     * Uses content_view rather than fragment_content, so the tab fragments are left alone.
     * commitAllowingStateLoss lets the commit go through after the activity's state is saved,
     * though the change can then be lost when the activity is restored.
     */
    public void replaceContentView(Fragment targetFragment){
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        transaction.replace(R.id.content_view,targetFragment);
        transaction.commitAllowingStateLoss();
    }
}
