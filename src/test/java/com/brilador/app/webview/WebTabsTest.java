/*
 * Robolectric tests that drive the three web tabs of MainActivity against a local TestServer. Each
 * test switches tabs by clicking a bottom radio button and finds the visible PJHWebViewFragment.
 * It then feeds that fragment's WebView client and JS bridge the calls a page or the system would
 * make. Results are read back from the ShadowWebView (last loaded URL, reload count), from the
 * activities MainActivity starts, and from preferences and server state. Posted main looper tasks
 * wait until the looper is idled, so the tests idle it after clicks, bridge calls and broadcasts
 * before checking what those calls posted.
 */
package com.brilador.app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilador.app.MainActivity;
import com.brilador.app.R;
import com.brilador.app.TestServer;
import com.brilador.app.account.PJHLoginActivity;
import com.brilador.app.account.PJHPersonCenterActivity;
import com.brilador.app.account.authentication.EnterpriseOneActivity;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.webview.Fragment.FragmentJsBridge;
import com.brilador.app.webview.Fragment.PJHWebViewFragment;
import com.brilador.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

/** The buy, sell and account tabs of MainActivity and the JS bridge of their pages. */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

    /**
     * Local asset page that a tab is expected to show after a load error.
     */
    private static final String NETWORK_PAGE = "file:///android_asset/html/network.html";

    private MainActivity main;

    @Before
    public void setUp() {
        TestServer.start();
        // The server's session id is stored before MainActivity is built, so every tab starts as a
        // logged-in user.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication())
                .setSessionId(TestServer.loggedIn("13800000000", "abc12345"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Selects a tab by its radio id and returns that tab's fragment, or fails the test if no web
     * fragment is shown.
     */
    private PJHWebViewFragment tab(int radioId) {
        main.findViewById(radioId).performClick();
        // Fragment transactions run on the main looper, so it is idled before the fragments are
        // searched; otherwise the previous tab would still be the one shown.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Tabs already visited stay in the manager but hidden, so the first fragment that is
            // not hidden is taken as the one just selected.
            if (f instanceof PJHWebViewFragment && !f.isHidden()) {
                return (PJHWebViewFragment) f;
            }
        }
        throw new AssertionError("no web tab shown");
    }

    private static ShadowWebView web(PJHWebViewFragment f) {
        return shadowOf(f.getWebView());
    }

    private static FragmentJsBridge bridge(PJHWebViewFragment f) {
        // Looks up the object the fragment registered under the name pages call; the cast fails
        // the test if another type was registered there.
        return (FragmentJsBridge) web(f).getJavascriptInterface("PJHAppJSInterface");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTabLoadsItsPageAndGoesBack() {
        int[] radios = {R.id.home_bottom_home_sellticket_radio, R.id.home_bottom_home_buyticket_radio,
                R.id.home_bottom_home_account_radio};
        // Parallel to radios: index i pairs a tab's radio button with the URL that tab should load
        // first.
        String[] urls = {ApiConfig.sellUrl, ApiConfig.buyUrl, ApiConfig.accountUrl};
        RadioGroup group = (RadioGroup) main.findViewById(R.id.home_bottom_radioGroup);
        for (int i = 0; i < radios.length; i++) {
            PJHWebViewFragment f = tab(radios[i]);
            ShadowWebView web = web(f);
            assertEquals(urls[i], web.getLastLoadedUrl());
            // The shadow's back list is filled by hand, so after the detail entry below it holds
            // two pages and a back press can go back inside the WebView.
            web.pushEntryToHistory(urls[i]);
            // a link in the page loads in the same WebView
            web.getWebViewClient().shouldOverrideUrlLoading(f.getWebView(), urls[i] + "/detail");
            assertEquals(urls[i] + "/detail", web.getLastLoadedUrl());
            web.pushEntryToHistory(urls[i] + "/detail");
            // a link to another site opens in the browser, not in this WebView with the app's bridge
            web.getWebViewClient().shouldOverrideUrlLoading(f.getWebView(), "https://www.example.org/news");
            // The outside link is expected as the data of a started activity, while the WebView
            // keeps the detail page.
            assertEquals("https://www.example.org/news", shadowOf(main).getNextStartedActivity().getDataString());
            assertEquals(urls[i] + "/detail", web.getLastLoadedUrl());

            // First back press stays in the WebView and returns to the tab's start URL.
            main.onBackPressed();
            assertEquals(urls[i], f.getWebView().getUrl());
            // An empty URL is expected to reload the current page; each tab has its own WebView,
            // so the count is 1 on every pass.
            f.loadPage("");
            assertEquals(1, web.getReloadInvocations());
            // With one history entry left, the second back press leaves the web tab and checks the
            // home radio, so the next pass starts from home.
            main.onBackPressed();
            idle();
            assertEquals(R.id.home_bottom_home_radio, group.getCheckedRadioButtonId());
        }
    }

    @Test
    public void eachPageGetsTheSessionCookie() {
        PJHWebViewFragment f = tab(R.id.home_bottom_home_buyticket_radio);
        AppPreferences prefs = AppPreferences.getInstance(main);
        prefs.setPhone("13800000000");
        // The phone is set after the tab opened, so the test checks that it is read when the page
        // finishes, not when the fragment is created.
        web(f).getWebViewClient().onPageFinished(f.getWebView(), ApiConfig.buyUrl);
        assertEquals("javascript:PJHCLIENTAPP.appSetCookie({'sessionId':'" + prefs.getSessionId()
                + "','phone':'13800000000'})", web(f).getLastLoadedUrl());
        // The broadcast is delivered through the main looper, hence the idle before checking the
        // injected script.
        main.sendBroadcast(new Intent(PJHWebViewFragment.CLEAR_STORAGE_ACTION));
        idle();
        assertEquals("javascript:localStorage.removeItem('phone');", web(f).getLastLoadedUrl());
    }

    @Test
    public void accountSettingsOpensPersonCenter() {
        PJHWebViewFragment f = tab(R.id.home_bottom_home_account_radio);
        f.getView().findViewById(R.id.rv_personal_center_settings).performClick();
        assertEquals(PJHPersonCenterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadErrorShowsNetworkPageAndNetworkReturnReloads() {
        PJHWebViewFragment f = tab(R.id.home_bottom_home_buyticket_radio);
        ShadowWebView web = web(f);
        // One CONNECTED network info is reused for the broadcasts before and after the error.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED);
        // while the page is fine, a network broadcast leaves the page the user is on
        web.getWebViewClient().shouldOverrideUrlLoading(f.getWebView(), ApiConfig.buyDetailUrl);
        main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        main.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
        // The network broadcasts caused no load: the last URL is still the detail link.
        assertEquals(ApiConfig.buyDetailUrl, web.getLastLoadedUrl());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP, reported for the tab's own start URL.
        web.getWebViewClient().onReceivedError(f.getWebView(), -2, "host", ApiConfig.buyUrl);
        assertEquals(NETWORK_PAGE, web.getLastLoadedUrl());

        main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        idle();
        // After the network returns, the URL that failed is loaded again rather than the network
        // page.
        assertEquals(ApiConfig.buyUrl, web.getLastLoadedUrl());
    }

    @Test
    public void titleAndRightMenuAndExterior() {
        PJHWebViewFragment f = tab(R.id.home_bottom_home_sellticket_radio);
        FragmentJsBridge bridge = bridge(f);
        View root = f.getView();

        // Both visibility flags are "0": the back button and the activity's bottom tab bar are
        // expected to hide.
        bridge.onJSSetTitle("{\"title\":\"卖票\",\"tabbarIsVisible\":\"0\",\"backBtnIsVisible\":\"0\"}");
        idle();
        assertEquals("卖票", ((TextView) root.findViewById(R.id.tv_title1)).getText().toString());
        // INVISIBLE keeps the back button's space in the title bar, while the bottom bar is GONE.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.tv_left1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linear_bottom_layout).getVisibility());

        TextView right = (TextView) root.findViewById(R.id.tv_right1);
        bridge.onJSUpperRightMenu("{\"type\":\"OPEN\",\"position\":\"RIGHT\",\"action\":[{\"name\":\"明细\","
                + "\"type\":\"LINK\",\"href\":\"" + ApiConfig.sellDetailUrl + "\"}]}");
        idle();
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("明细", right.getText().toString());
        // A LINK action loads its href in the same WebView.
        right.performClick();
        assertEquals(ApiConfig.sellDetailUrl, web(f).getLastLoadedUrl());

        bridge.onJSUpperRightMenu("{\"type\":\"OPEN\",\"position\":\"RIGHT\",\"action\":[{\"name\":\"筛选\","
                + "\"type\":\"CLICK\",\"events\":\"openFilter\"}]}");
        idle();
        right.performClick();
        // A CLICK action calls the named page function with no arguments.
        assertEquals("javascript:openFilter()", web(f).getLastLoadedUrl());

        bridge.onJSSetWebViewExterior("{\"type\":\"OPEN\",\"action\":{\"fullScreen\":\"CLOSE\","
                + "\"viewBackgroundColor\":\"rgba(255,255,255,255)\",\"navBarBackgroundColor\":\"rgba(243,154,0,255)\","
                + "\"navBarTitleColor\":\"rgba(255,255,255,255)\",\"navBarTransitionBackgroundColor\":\"rgba(0,0,0,0)\"}}");
        idle();
        // An alpha of 255 is read on the 0 to 255 scale, giving the opaque colour that Color.rgb
        // builds.
        assertEquals(Color.rgb(243, 154, 0),
                ((ColorDrawable) root.findViewById(R.id.linear_style_layout1).getBackground()).getColor());

        // CSS alpha (0 to 1); the title colour goes to the text of the bar's buttons; a style without
        // colours changes the bars and keeps the app running
        bridge.onJSSetWebViewExterior("{\"type\":\"OPEN\",\"action\":{\"fullScreen\":\"CLOSE\","
                + "\"viewBackgroundColor\":\"rgba(255,255,255,1)\",\"navBarBackgroundColor\":\"rgba(243,154,0,0.5)\","
                + "\"navBarTitleColor\":\"rgba(0,0,255,1)\",\"navBarTransitionBackgroundColor\":\"rgba(0,0,0,0)\"}}");
        idle();
        // 0.5 on the CSS scale times 255 is 127.5, which the expected colour puts at alpha 128.
        assertEquals(Color.argb(128, 243, 154, 0),
                ((ColorDrawable) root.findViewById(R.id.linear_style_layout1).getBackground()).getColor());
        // rgba(0,0,255,1) is opaque blue, expected on the right button's text.
        assertEquals(Color.BLUE, right.getCurrentTextColor());
        bridge.onJSSetWebViewExterior("{\"type\":\"OPEN\",\"action\":{\"fullScreen\":\"OPEN\"}}");
        idle();
        // With fullScreen OPEN and no colours the style bar is still expected to be visible.
        assertEquals(View.VISIBLE, root.findViewById(R.id.linear_style_layout).getVisibility());
    }

    @Test
    public void bridgeTakesEmptyOrIncompleteJson() {
        PJHWebViewFragment f = tab(R.id.home_bottom_home_buyticket_radio);
        FragmentJsBridge bridge = bridge(f);
        // With toLogin set to 1, the bad JSON below is expected to lead to a login screen opened
        // for a result.
        AppPreferences.getInstance(main).setToLogin(1);
        WebScreenTest.sendEmptyOrIncompleteJson(bridge::onJSMenuShare, bridge::onJSUploadPhoto, bridge::onJSSetPullDown,
                bridge::onJSToAppView);
        assertEquals(PJHLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void longClickOnImageSavesIt() {
        PJHWebViewFragment f = tab(R.id.home_bottom_home_buyticket_radio);
        File saved = WebScreenTest.saveImageByLongClick(web(f), f.getWebView());
        assertTrue(saved.getName().endsWith(".png"));
        assertEquals(3, saved.length());
    }

    @Test
    public void toAppViewLoginAndCertification() {
        PJHWebViewFragment f = tab(R.id.home_bottom_home_buyticket_radio);
        FragmentJsBridge bridge = bridge(f);
        AppPreferences prefs = AppPreferences.getInstance(main);
        prefs.setToLogin(1);

        bridge.onJSToAppView("{\"type\":\"LOGIN\",\"action\":{\"backTo\":\"" + ApiConfig.buyDetailUrl + "\"}}");
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PJHLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen gets a type extra of 2 for this route.
        assertEquals(2, login.getIntExtra("gotoActivityType", 0));
        // The backTo URL is kept in preferences under "action" for use after login.
        assertEquals(ApiConfig.buyDetailUrl, prefs.getString("action", ""));
        // The LOGIN request clears the stored session and resets toLogin to 0.
        assertEquals("", prefs.getSessionId());
        assertEquals(0, prefs.getToLogin());

        bridge.onJSToAppView("{\"type\":\"CERTIFICATION\",\"action\":{}}");
        // Certification starts its screen without asking for a result.
        assertEquals(EnterpriseOneActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadPhotoHandsServerReplyToPageOnlyOnce() throws Exception {
        // External storage is reported as mounted for the whole upload flow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Visiting the other two tabs first leaves three web fragments alive when the picked image
        // returns, so the single upload counted below covers all of them.
        tab(R.id.home_bottom_home_sellticket_radio);
        tab(R.id.home_bottom_home_account_radio);
        PJHWebViewFragment f = tab(R.id.home_bottom_home_buyticket_radio);
        bridge(f).onJSUploadPhoto("{\"type\":\"OPEN\",\"action\":{\"events\":\"onPhoto\"}}");
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The option in the picker dialog that opens the system content chooser.
        picker.findViewById(R.id.icon_native_layout).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A 20 by 20 red PNG in the cache dir stands for the picked image, returned as a file Uri.
        File png = new File(main.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The upload goes to TestServer off the main thread, so the test polls until the page
        // callback named in the request is loaded.
        assertTrue(TestServer.await(() -> String.valueOf(web(f).getLastLoadedUrl()).startsWith("javascript:onPhoto(")));
        String reply = web(f).getLastLoadedUrl();
        assertTrue(reply, reply.contains("\"code\":\"0000\""));
        // Waits and idles once more so that a second upload, if any, would reach the server before
        // the count.
        Thread.sleep(300);
        idle();
        assertEquals(1, TestServer.state().uploads.size());
        String name = TestServer.state().uploads.keySet().iterator().next();
        // The reply handed to the page names the file the server stored.
        assertTrue(reply, reply.contains(name));
    }

    @Test
    public void shareThroughPanelReportsSuccessToPage() {
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Installing a package under WeChat's package name makes the app see WeChat as present.
        shadowOf(main.getPackageManager()).installPackage(weixin);
        PJHWebViewFragment f = tab(R.id.home_bottom_home_buyticket_radio);
        bridge(f).onJSMenuShare("{\"type\":\"OPEN\",\"action\":{\"type\":\"link\",\"link\":\"" + ApiConfig.buyUrl
                + "\",\"title\":\"票据\",\"desc\":\"买票\"}}");
        idle();
        View panel = WebScreenTest.sharePanel(main);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.tv_weixin).performClick();
        idle();
        // The toast is expected as soon as the WeChat option is clicked, before any reply from
        // WeChat.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // WeChat hands its reply back to the app's WXEntryActivity
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        // The response is written into a bundle in the form the WeChat SDK sends back to the
        // calling app.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = main.getPackageName();
        args.bundle = bundle;
        // MMessageActV2.send starts an activity in the target package; the shadow records that
        // intent instead of starting it.
        MMessageActV2.send(main, args);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Building WXEntryActivity from that intent delivers the response, which is expected to
        // reach the open tab as a success callback.
        Robolectric.buildActivity(WXEntryActivity.class, back).setup();
        idle();
        assertEquals("javascript:success({\"code\":\"0000\",\"data\":{\"shareType\":\"WEIXIN\"}});",
                web(f).getLastLoadedUrl());
    }
}
