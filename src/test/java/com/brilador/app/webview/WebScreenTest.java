/*
 * Robolectric tests for the web screen, opened here as RecommandActivity with type 20 and the
 * notice URL as href. setUp keeps the ShadowWebView and the JS bridge registered as
 * "PJHAppJSInterface". Robolectric's WebView renders nothing, so the tests call the WebViewClient,
 * WebChromeClient and bridge methods directly and then run the main looper before checking views,
 * started intents, toasts or the last loaded URL. saveImageByLongClick, sendEmptyOrIncompleteJson
 * and sharePanel are static and package-visible; they take the shadow, the view or the bridge
 * methods as arguments.
 */
package com.brilador.app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.TestServer;
import com.brilador.app.account.PJHLoginActivity;
import com.brilador.app.home.activity.RecommandActivity;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;

import java.io.File;
import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The standalone web screen (PJHWebViewActivity, here as the home taps open RecommandActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    private RecommandActivity screen;
    private ShadowWebView web;
    private ActivityJsBridge bridge;

    @Before
    public void setUp() {
        TestServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommandActivity.class)
                .putExtra("type", 20).putExtra("href", ApiConfig.noticeUrl);
        screen = Robolectric.buildActivity(RecommandActivity.class, intent).setup().get();
        web = shadowOf(screen.webView);
        // The cast requires the object registered under that name to be an ActivityJsBridge.
        bridge = (ActivityJsBridge) web.getJavascriptInterface("PJHAppJSInterface");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTitleTelLinkAndBack() {
        // The first load uses the href extra.
        assertEquals(ApiConfig.noticeUrl, web.getLastLoadedUrl());
        // A title reported by the page becomes the text of tv_title1.
        web.getWebChromeClient().onReceivedTitle(screen.webView, "公告");
        assertEquals("公告", ((TextView) screen.findViewById(R.id.tv_title1)).getText().toString());

        // A tel: link shows a confirm dialog first; OK starts ACTION_DIAL, which opens the dialer
        // with the number rather than placing the call.
        web.getWebViewClient().shouldOverrideUrlLoading(screen.webView, "tel:4001234567");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());

        // a link to another site opens in the browser, not in this WebView with the app's bridge
        web.getWebViewClient().shouldOverrideUrlLoading(screen.webView, "https://www.example.org/news");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/news", browser.getDataString());
        // The WebView itself loaded nothing new.
        assertEquals(ApiConfig.noticeUrl, web.getLastLoadedUrl());

        // With two history entries, the first back press goes back to the notice page, and the
        // second, with no history left, finishes the screen.
        web.pushEntryToHistory(ApiConfig.noticeUrl);
        web.pushEntryToHistory(ApiConfig.noticeDetailUrl);
        screen.findViewById(R.id.tv_left1).performClick();
        assertEquals(ApiConfig.noticeUrl, screen.webView.getUrl());
        screen.findViewById(R.id.tv_left1).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void longClickOnImageSavesIt() {
        File saved = saveImageByLongClick(web, screen.webView);
        // The file name ends in .png even though the query "?v=1.2" contains dots, and the length
        // of 3 matches the three bytes served.
        assertTrue(saved.getName().endsWith(".png"));
        assertEquals(3, saved.length());
    }

    /** Long-clicks an image whose address has a query with dots and saves it; returns the file written. */
    static File saveImageByLongClick(ShadowWebView web, WebView view) {
        TestServer.state().uploads.put("logo.png", new byte[]{1, 2, 3});
        String url = TestServer.url() + "/files/logo.png?v=1.2";
        // The hit-test result tells the long-click listener that the press was on an image at this
        // URL.
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        web.getOnLongClickListener().onLongClick(view);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.item_longclicked_saveImage).performClick();
        // Saving runs in the background, so the test waits for the toast; its text after the fixed
        // prefix is the saved file's path.
        assertTrue(TestServer.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至：")));
        return new File(ShadowToast.getTextOfLatestToast().substring("图片已保存至：".length()));
    }

    @Test
    public void progressBarShowsAgainForTheNextPage() {
        ProgressBar bar = null;
        // Picks out the ProgressBar among the WebView's children.
        for (int i = 0; i < screen.webView.getChildCount(); i++) {
            if (screen.webView.getChildAt(i) instanceof ProgressBar) {
                bar = (ProgressBar) screen.webView.getChildAt(i);
            }
        }
        WebChromeClient chrome = web.getWebChromeClient();
        chrome.onProgressChanged(screen.webView, 100);
        // After progress reaches 100, a two-second idle lets the bar finish hiding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onProgressChanged(screen.webView, 30);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The next page's first progress shows the bar again with alpha back at 1, so a bar faded
        // out at the end of the last page is not left invisible.
        assertEquals(1f, bar.getAlpha(), 0f);
    }

    @Test
    public void networkReturnReloadsOnlyTheErrorPage() {
        // A connected broadcast of network type 1, which is ConnectivityManager.TYPE_WIFI.
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED));
        web.getWebViewClient().shouldOverrideUrlLoading(screen.webView, ApiConfig.noticeDetailUrl);
        screen.sendBroadcast(connected);
        idle();
        // While no error page is showing, the connected broadcast reloads nothing, and the detail
        // page stays the last load.
        assertEquals(ApiConfig.noticeDetailUrl, web.getLastLoadedUrl());

        web.getWebViewClient().onReceivedError(screen.webView, WebViewClient.ERROR_CONNECT, "connect", ApiConfig.noticeDetailUrl);
        // A connection error replaces the page with the bundled network error page.
        assertEquals("file:///android_asset/html/network.html", web.getLastLoadedUrl());
        screen.sendBroadcast(connected);
        idle();
        // With the error page showing, the connected broadcast loads the screen's starting notice
        // URL.
        assertEquals(ApiConfig.noticeUrl, web.getLastLoadedUrl());
    }

    @Test
    public void bridgeTakesEmptyOrIncompleteJson() {
        // The login flag is set so that the LOGIN request at the end opens the login screen; the
        // calls before it must neither throw nor start anything.
        AppPreferences.getInstance(screen).setToLogin(1);
        sendEmptyOrIncompleteJson(bridge::onJSMenuShare, bridge::onJSUploadPhoto, bridge::onJSSetPullDown,
                bridge::onJSToAppView);
        bridge.onJSUpperRightMenu("{}");
        bridge.onJSSetWebViewExterior("{\"type\":");
        idle();
        assertEquals(PJHLoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Hands a bridge's methods empty or cut-off JSON, then a login request without its action object. */
    static void sendEmptyOrIncompleteJson(Consumer<String> share, Consumer<String> uploadPhoto,
            Consumer<String> pullDown, Consumer<String> toAppView) {
        // Each method gets an empty string, a cut-off object or an empty object. The idle before
        // the last call runs anything these posted, so the only activity the caller then finds is
        // the one started by the LOGIN request without an "action".
        share.accept("");
        uploadPhoto.accept("");
        pullDown.accept("{\"type\":");
        toAppView.accept("{}");
        idle();
        toAppView.accept("{\"type\":\"LOGIN\"}");
    }

    @Test
    public void sessionBroadcastsReachThePage() {
        AppPreferences.getInstance(screen).setPhone("13800000000");
        // The broadcast pushes the stored phone into the page's localStorage through a javascript:
        // URL.
        screen.sendBroadcast(new Intent(PJHWebViewActivity.ADD_LOCAL_STORAGE_ACTION));
        idle();
        assertEquals("javascript:localStorage.setItem('phone','13800000000');", web.getLastLoadedUrl());
        // Each finished page load also pushes the stored fetch URL into localStorage.
        web.getWebViewClient().onPageFinished(screen.webView, ApiConfig.noticeUrl);
        idle();
        assertEquals("javascript:localStorage.setItem('fetchUrl','"
                + AppPreferences.getInstance(screen).getFetchUrl() + "');", web.getLastLoadedUrl());
    }

    @Test
    public void loginFromPageReloadsSavedPageOnReturn() {
        AppPreferences.getInstance(screen).setToLogin(1);
        // A LOGIN request with a backTo address starts the login screen for a result, with
        // gotoActivityType 1.
        bridge.onJSToAppView("{\"type\":\"LOGIN\",\"action\":{\"backTo\":\"" + ApiConfig.noticeDetailUrl + "\"}}");
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PJHLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("gotoActivityType", 0));

        // A result code of 1 loads the saved backTo address, and the account-refresh broadcast is
        // the last one sent.
        shadowOf(screen).receiveResult(login, 1, new Intent());
        assertEquals(ApiConfig.noticeDetailUrl, web.getLastLoadedUrl());
        assertEquals("com.pjh.app.refresh.accout",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                        shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void shareAndColoursOnAScreenOtherThanShareActivity() {
        // An OPEN share request adds the share panel as a window over the activity.
        bridge.onJSMenuShare("{\"type\":\"OPEN\",\"action\":{\"link\":\"" + ApiConfig.noticeUrl + "\"}}");
        idle();
        assertEquals(View.VISIBLE, sharePanel(screen).getVisibility());

        // An alpha of 255 gives the opaque colour 243, 154, 0.
        bridge.onJSSetWebViewExterior("{\"type\":\"OPEN\",\"action\":{\"fullScreen\":\"CLOSE\","
                + "\"navBarBackgroundColor\":\"rgba(243,154,0,255)\"}}");
        idle();
        assertEquals(Color.rgb(243, 154, 0),
                ((ColorDrawable) screen.findViewById(R.id.linear_style_layout1).getBackground()).getColor());

        // CSS alpha (0 to 1); the title colour goes to the text of the bar's buttons
        bridge.onJSSetWebViewExterior("{\"type\":\"OPEN\",\"action\":{\"fullScreen\":\"CLOSE\","
                + "\"navBarBackgroundColor\":\"rgba(243,154,0,0.5)\",\"navBarTitleColor\":\"rgba(0,0,255,1)\"}}");
        idle();
        // 0.5 × 255 = 127.5, which comes out as an alpha of 128.
        assertEquals(Color.argb(128, 243, 154, 0),
                ((ColorDrawable) screen.findViewById(R.id.linear_style_layout1).getBackground()).getColor());
        assertEquals(Color.BLUE, ((TextView) screen.findViewById(R.id.tv_right1)).getCurrentTextColor());

        // full screen asked for again does not make the title bar taller again
        String fullScreen = "{\"type\":\"OPEN\",\"action\":{\"fullScreen\":\"OPEN\",\"navigator\":\"OPEN\"}}";
        bridge.onJSSetWebViewExterior(fullScreen);
        // The 100 ms idle lets the delayed layout change run; the title bar's height is read after
        // the first request and compared after the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int height = screen.findViewById(R.id.rl_title_bar).getLayoutParams().height;
        bridge.onJSSetWebViewExterior(fullScreen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(height, screen.findViewById(R.id.rl_title_bar).getLayoutParams().height);
    }

    /** The share panel window that ShareCallback adds over the activity. */
    static View sharePanel(Activity activity) {
        // Searches the windows added through the WindowManager for the one holding tv_weixin, and
        // fails the test with an AssertionError when none exists.
        WindowManager wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.tv_weixin) != null) {
                return v;
            }
        }
        throw new AssertionError("no share panel");
    }
}
