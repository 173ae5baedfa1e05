/*
 * Shows a web page in a fragment that has two title bars, and carries page requests for titles,
 * slot buttons, pull-down, colors and image upload over to native views. It sends native events
 * back into the page by loading javascript: URLs. initViews finds the views, exposes a
 * FragmentJsBridge, installs a WebViewClient and registers three broadcast receivers, and
 * onDestroy unregisters the same three. setNavigation stores actionType, actionValue,
 * jsCallbackName and eyeMode, which onClick, performAction and the eye toggle read later. Network
 * broadcasts and load errors switch the page between getHomeUrl() and the bundled offline page,
 * and they decide by comparing the current URL with networkErrorUrl.
 */
package com.brilador.app.webview.Fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mi.xrefreshview.PullToRefreshLayout;
import com.brilador.app.MainActivity;
import com.brilador.app.R;
import com.brilador.app.account.authentication.bean.UpLoadImageBean;
import com.brilador.app.dialog.CommonDialog;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.fragment.BaseFragment;
import com.brilador.app.share.ShareHelper;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.HeaderImageLoader;
import com.brilador.app.utils.IconPicker;
import com.brilador.app.utils.NetworkUtils;
import com.brilador.app.webview.JsRefreshListener;
import com.brilador.app.webview.LongClickImagePopup;
import com.brilador.app.webview.PJHWebView;
import com.brilador.app.webview.bean.PullDownBean;
import com.brilador.app.webview.bean.WebViewExteriorBean;
import com.sina.weibo.sdk.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PJHWebViewFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * One of the two title bars. Each slot view exists in both bars and is updated in pairs, and
	 * applyNavConfig, setTitleBarMode and applyExteriorStyle choose which bar is visible by
	 * setting this one or titleBar1 to GONE.
	 */
	protected LinearLayout linearStyleLayout;

	protected TextView leftText;
	protected TextView titleText;
	protected TextView centerText ;
	protected TextView rightText;
	protected ImageView rightImage;
	protected PJHWebView webView;
	protected PullToRefreshLayout refreshLayout;

	/**
	 * Either "LINK" or "CLICK", read by performAction when a center or right slot is tapped; set
	 * only through setNavigation.
	 */
	protected String actionType;
	protected String actionValue;
	protected String jsCallbackName;

	protected LinearLayout titleBar1;
	protected TextView leftText1;
	protected TextView titleText1;
	protected TextView centerText1;

	protected TextView rightText1;
	protected ImageView rightImage1;
	protected ImageView eyesImage;
	/**
	 * When "OPEN", applySlotConfig shows the display icon and the first eye click switches to the
	 * hidden state; any other value starts the opposite way.
	 */
	protected String eyeMode;

	/**
	 * JsRefreshListener gets this value when it is built in initViews, and applyPullDown later
	 * replaces it here and in pullHandler together.
	 */
	protected String pullDownAction;
	protected JsRefreshListener pullHandler;
    protected CheckBox checkBox;
	private IconPicker iconPicker;
	private boolean scrollActive = false;
	private CommonDialog dialog;

	/**
	 * Static, so every instance shares it; each initViews call overwrites it with the app's files
	 * directory plus "/dist".
	 */
	public static String baseUrl = "";
	/**
	 * Broadcast actions: these two and ENVIRONMENT_ACTION go to storageReceiver, and SHARE_ACTION
	 * goes to shareReceiver, which reads the int extras "shareType" and "status".
	 */
	public static final String CLEAR_STORAGE_ACTION = "com.pjh.app.ClearLocalStorege.ACTION";
	public static final String ADD_STORAGE_ACTION = "com.pjh.app.AddLocalStorege.ACTION";
	public static final String SHARE_ACTION = "com.brilador.app.share.ACTION";
    public static final String ENVIRONMENT_ACTION = "com.brilador.app.envirment.ACTION";

    /**
     * Receivers compare webView.getUrl() with this value, so the home page is reloaded on
     * reconnect only while the offline page is showing.
     */
    private String networkErrorUrl = "file:///android_asset/html/network.html";
    private String pageTitle = "";
	/**
	 * Once applyNavConfig sets this, the web view click listener shows pageTitle instead of the
	 * page's own title; nothing in this class sets it back to false.
	 */
	private boolean hasCustomTitle = false;

	/**
	 * Raw screen coordinates from the last touch; the long-press popup is placed at touchX and 10
	 * px below touchY.
	 */
	private int touchX;
	private int touchY;
	private NetworkConnectChangedReceiver networkReceiver;
	/**
	 * Set on the UI thread by a long press on an image and read by SaveImageTask on its background
	 * thread.
	 */
	private String imageUrl = "";

	// 资金数据显示开关：是否第一次点击、当前显示状态(1显示，0隐藏)
	boolean firstEyeClick = true;
	/**
	 * 1 means the data icon is shown and 0 means hidden; the first click takes its state from
	 * eyeMode, and later clicks flip it.
	 */
	int eyeState = 0;

	@Override
	public View createContentView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// With a null parent the inflated root is not attached here; the caller in BaseFragment
		// receives it as the content view.
		View root = inflater.inflate(R.layout.activity_pjhwebview_layout, null);

		return root;
	}

	@Override
	public void initViews(View contentView) {

		// One dialog is reused for every tel: link, and its button listener is replaced on each
		// link.
		dialog = new CommonDialog(getActivity());
		baseUrl = "file://" + getActivity().getFilesDir().getAbsolutePath() +"/dist";
        iconPicker = new IconPicker();
        iconPicker.setContext(getActivity());
		
		// Each call adds the status bar height to a title bar's layout height on API 19 and up, so
		// calling either one twice would add the height twice.
		adjustSecondTitleBarPadding(contentView);
		adjustTitleBarPadding(contentView);
		titleBar1 = (LinearLayout) contentView.findViewById(R.id.linear_style_layout1);

		linearStyleLayout = (LinearLayout) contentView.findViewById(R.id.linear_style_layout);
		
		leftText1 = (TextView) contentView.findViewById(R.id.tv_left1);
		leftText1.setOnClickListener(this);
		
		titleText1 = (TextView) contentView.findViewById(R.id.tv_title1);
		centerText1 = (TextView) contentView.findViewById(R.id.tv_center1);
		centerText1.setOnClickListener(this);

		eyesImage = (ImageView) contentView.findViewById(R.id.check_password_eyes1);

		rightText1 = (TextView) contentView.findViewById(R.id.tv_right1);
		rightText1.setOnClickListener(this);
		
		rightImage1 = (ImageView) contentView.findViewById(R.id.img_right1);
		rightImage1.setOnClickListener(this);
		
		
		leftText = (TextView) contentView.findViewById(R.id.tv_left);
		leftText.setOnClickListener(this);
		
		titleText = (TextView) contentView.findViewById(R.id.tv_title);
		
		centerText = (TextView) contentView.findViewById(R.id.tv_center);
		centerText.setOnClickListener(this);
		
		rightText = (TextView) contentView.findViewById(R.id.tv_right);
		rightText.setOnClickListener(this);

		rightImage = (ImageView) contentView.findViewById(R.id.img_right);
		rightImage.setOnClickListener(this);
		
		refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_view);

		// Pull gestures stay off until a page turns pull-down on through applyPullDown.
		refreshLayout.setPullDownEnable(false);
		refreshLayout.setPullUpEnable(false);

		webView = (PJHWebView) contentView.findViewById(R.id.content_view);

        // Only IMAGE_TYPE hits show the popup, at the last touch point; for other known hit types
        // the popup is built and its item listeners are set, but it is never shown.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final WebView webView = (WebView) v;
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();//获取所点击的内容
                if(hitTestResult != null) {
                    int type = hitTestResult.getType(); //判断被点击的类型
                    if (type != WebView.HitTestResult.UNKNOWN_TYPE) {
                        // The popup size is 120 by 45 dp, converted to pixels for the current
                        // screen density.
                        final LongClickImagePopup popup = new LongClickImagePopup(getActivity(), LongClickImagePopup.ACTION_CODE_5, UIUtils.dip2px(120, getActivity()), UIUtils.dip2px(45, getActivity()));
                        switch (type) {
                            case WebView.HitTestResult.IMAGE_TYPE: // 图片类型
                                imageUrl = hitTestResult.getExtra();//获取图片
                                popup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, touchX, touchY + 10);
                                break;
                            default:
                                break;
                        }
                        View viewImageView = popup.findItemView(R.id.item_longclicked_viewImage);
                        viewImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popup.dismiss();
                            }
                        });
                        View saveImageView = popup.findItemView(R.id.item_longclicked_saveImage);
                        saveImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popup.dismiss();
                                // The task ignores its arguments and downloads the URL stored in
                                // imageUrl by this long press.
                                new SaveImageTask().execute(new String[0]);
                            }
                        });
                    }
                }
                // Returning false leaves the long click unconsumed, so the WebView's own
                // long-press handling still runs.
                return false;
            }
        });



		// Only records where the finger is; returning false passes every event on to the WebView
		// for scrolling and clicks.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchX = (int)event.getRawX();
				touchY = (int)event.getRawY();
				return false;
			}
		});


		pullHandler = new JsRefreshListener(webView, pullDownAction);

		refreshLayout.setOnPullListener(pullHandler);

		FragmentJsBridge bridge = new FragmentJsBridge(
				PJHWebViewFragment.this);
		// Page script reaches the bridge under the global name PJHAppJSInterface; the bridge holds
		// this fragment so it can call its public methods.
		webView.addJavascriptInterface(bridge, "PJHAppJSInterface");
		WebSettings webSettings = webView.getSettings();

		// JavaScript must stay enabled, because every native-to-page call in this class is a
		// javascript: URL.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		
		webView.setOnWebViewClickListener(new PJHWebView.OnWebViewClickListener() {
			@Override
			public void onWebViewClick(WebView view, String title) {
				if(hasCustomTitle){
			    	titleText.setText(pageTitle);
					titleText1.setText(pageTitle);
			    }else {
					titleText.setText(title);
					titleText1.setText(title);
			    }
			}
		});
		// The first page depends on connectivity at start; the network receiver later swaps in the
		// home page when a connection arrives.
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			webView.loadUrl(getHomeUrl());
		}else{
			webView.loadUrl(networkErrorUrl);
		}
		
		// 注册广播
        IntentFilter intentFilter = new IntentFilter(SHARE_ACTION);
        //注册分享广播接收器
        getActivity().registerReceiver(shareReceiver, intentFilter);

        // storageReceiver handles three actions; this fragment sends ENVIRONMENT_ACTION itself
        // from onPageFinished.
        IntentFilter intentFilter1 = new IntentFilter(CLEAR_STORAGE_ACTION);
        intentFilter1.addAction(ADD_STORAGE_ACTION);
        intentFilter1.addAction(ENVIRONMENT_ACTION);
        //注册缓存广播接收器
        getActivity().registerReceiver(storageReceiver, intentFilter1);

		networkReceiver = new NetworkConnectChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		getActivity().registerReceiver(networkReceiver, filter);

		// The client sends tel: links to the dialer, external links to other apps, and loads all
		// other links inside this view.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {
				// A tel: link first asks for confirmation, showing the number without its prefix
				// ("tel:123" shows "123"); confirming opens the dialer with the full URL.
				if (url.startsWith("tel:")) {

					dialog.setContentText(url.replaceAll("tel:", ""));
					dialog.setButtonListener(new CommonDialog.OnDialogButtonListener() {

						@Override
						public void onCancel(Dialog dialog) {
							dialog.dismiss();
						}


						@Override
						public void onConfirm(Dialog dialog) {
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse(url));
							startActivity(intent);
							dialog.dismiss();
						}

						});

					dialog.show();
				} else if (PJHWebView.isExternalLink(url)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {


					// Only an exact match with ApiConfig.investApiUrl shows the bottom bar. The
					// cast requires the host activity to be MainActivity.
					if(url.equals(ApiConfig.investApiUrl)){
						((MainActivity)getActivity()).setBottomBarVisible(true);
					}else {
						((MainActivity)getActivity()).setBottomBarVisible(false);
					}

					view.loadUrl(url);
				}
				// Returning true in every branch means the client handles each URL itself,
				// including the ones it loads with view.loadUrl.
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// After each finished page the session is pushed into the page, and then
				// ENVIRONMENT_ACTION makes storageReceiver write fetchUrl into localStorage, so
				// both are set again on every navigation.
				injectCookies();
				if(getActivity() != null){
					getActivity().sendBroadcast(new Intent(ENVIRONMENT_ACTION));
				}
			}

			// Newer WebView versions call this overload. Its super implementation delegates to the
			// String overload above, so only tel: differs on this path: it opens the dialer
			// without the confirmation dialog.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					WebResourceRequest request) {
				String url = request.getUrl().toString();
				boolean handled = false;
				if (url.startsWith("tel:")) {

					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					startActivity(intent);
					handled = true;
				} else {
					handled = super.shouldOverrideUrlLoading(view, request);
				}
				return handled;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only host lookup, connection and timeout failures switch to the offline page;
				// about:blank is loaded first to replace the failed page.
				if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT
						|| errorCode == ERROR_TIMEOUT) {
					view.loadUrl("about:blank");
					view.loadUrl(networkErrorUrl);
				}
			}

			@Override
			@TargetApi(android.os.Build.VERSION_CODES.M)
			public void onReceivedHttpError(WebView view,
					WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				// HTTP error statuses are only printed, and the page that returned them stays on
				// screen.
				int statusCode = errorResponse.getStatusCode();
				System.out.println("onReceivedHttpError code = " + statusCode);
			}

		});
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Example: with eyeMode "OPEN" the first click shows the hidden icon and sets state 0, and
		// the next click sets 1. Every click calls jsCallbackName() in the page, so the page does
		// the actual hiding or showing.
		eyesImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (firstEyeClick) {
					firstEyeClick = false;
					if ("OPEN".equals(eyeMode)) {
						eyesImage.setImageResource(R.drawable.accout_hidden_data_icon);
						eyeState = 0;
					} else {
						eyesImage.setImageResource(R.drawable.accout_display_data_icon);
						eyeState = 1;
					}
				} else if (eyeState == 1) {
					eyeState = 0;
					eyesImage.setImageResource(R.drawable.accout_hidden_data_icon);
				} else {
					eyeState = 1;
					eyesImage.setImageResource(R.drawable.accout_display_data_icon);
				}
				webView.loadUrl("javascript:" + jsCallbackName + "()");
			}
		});
	}

	/**
	 * Three independent if blocks handle the Wi-Fi state, Wi-Fi network state and connectivity
	 * broadcasts, so one broadcast action matches at most one block.
	 */
	public class NetworkConnectChangedReceiver extends BroadcastReceiver {
		public static final String NETWORK_LOG_TAG = "xxx";
		private static final String DEBUG_LOG_TAG = "NetDebug";

		@Override
		public void onReceive(Context context, Intent intent) {
			// On WIFI_STATE_ENABLED the home page is reloaded only if the offline page is showing;
			// other Wi-Fi states do nothing.
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				// 获取当前wifi状态0为正在关闭，1为已关闭，2为正在打开，3为已打开
				int wifiState = intent.getIntExtra(
						WifiManager.EXTRA_WIFI_STATE, 0);
				Log.e("xxx", "wifiState" + wifiState);
				switch (wifiState) {

				case WifiManager.WIFI_STATE_ENABLED:
					if (networkErrorUrl.equals(webView.getUrl())) {
						webView.loadUrl(getHomeUrl());
					}
					break;

				default:
					break;
				}
			}

			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
					.getAction())) {
				// When the Wi-Fi network disconnects, the offline page is shown only if
				// NetworkUtils finds no network at all, so losing Wi-Fi while mobile data works
				// keeps the current page.
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					boolean isConnected = state == NetworkInfo.State.CONNECTED;
					Log.e("xxx", "isConnected" + isConnected);
					if (isConnected) {
						if (networkErrorUrl.equals(webView.getUrl())) {
							webView.loadUrl(getHomeUrl());
						}
					} else {
						if(!NetworkUtils.isNetworkAvailable(getActivity())){
							webView.loadUrl(networkErrorUrl);
						}
					}
				}
			}

			// With no active network the offline page loads unconditionally. A connected Wi-Fi
			// network reloads home only from the offline page, and a connected mobile network
			// checks availability again before showing the offline page.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				Log.i("xxx", "CONNECTIVITY_ACTION");

				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null) {
					if (info.isConnected()) {
						if (info.getType() == ConnectivityManager.TYPE_WIFI) {
							if (networkErrorUrl.equals(webView.getUrl())) {
								webView.loadUrl(getHomeUrl());
							}
							Log.e(DEBUG_LOG_TAG, "当前WiFi连接可用 ");
						} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
							if(!NetworkUtils.isNetworkAvailable(getActivity())){
								webView.loadUrl(networkErrorUrl);
							}
							Log.e(DEBUG_LOG_TAG, "当前移动网络连接可用 ");
						}
					} else {
						Log.e(DEBUG_LOG_TAG, "当前没有网络连接，请确保你已经打开网络 ");
					}
					Log.e("xxx", "info.getTypeName()" + info.getTypeName());
					Log.e("xxx", "getSubtypeName()" + info.getSubtypeName());
					Log.e("xxx", "getState()" + info.getState());
					Log.e("xxx", "getDetailedState()"
							+ info.getDetailedState().name());
					Log.e("xxx", "getDetailedState()" + info.getExtraInfo());
					Log.e("xxx", "getType()" + info.getType());

				} else {
					Log.e(DEBUG_LOG_TAG, "当前没有网络连接，请确保你已经打开网络 ");
					webView.loadUrl(networkErrorUrl);
				}

			}
		}
	}


    /**
     * Every home-page load goes through this method (start, reconnect, refreshPage,
     * clearHistoryAndReload), so a subclass that overrides it changes all of them.
     */
    public String getHomeUrl(){
        return ApiConfig.accountUrl;
    }

	/**
	 * Both branches load the home URL; when the view already has a URL, reload() is then called as
	 * well.
	 */
	public void refreshPage(){
		if(webView != null) {
			if (webView.getUrl() == null || "".equals(webView.getUrl())) {
				webView.loadUrl(getHomeUrl());
			} else {
				webView.loadUrl(getHomeUrl());
				webView.reload();
			}
		}
	}

	/**
	 * Calls a global page function with no arguments: "refresh" becomes "javascript:refresh()".
	 */
	public void callJsFunction(String functionName){
		if(webView != null) {
			webView.loadUrl("javascript:" + functionName + "()");
		}
	}

	/**
	 * An empty or null URL reloads the current page instead of loading a new one.
	 */
	public void loadPage(String url) {
		if(webView != null) {
			if (url == null || "".equals(url)) {
				webView.reload();
			} else {
				webView.loadUrl(url);
			}
		}
	}

	/**
	 * The work is posted to the UI thread, so callers on other threads do not touch views
	 * directly.
	 */
	public void applyNavConfig(final String config) {
		if(centerText != null && getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if( config != null){
							// "title" is required: if it is missing, getString throws and the
							// outer catch skips every change. type, tabbarIsVisible and
							// backBtnIsVisible are optional and default to "", "0" and "1".
							// Example: {"title":"A"} hides the bottom bar and shows the back
							// buttons.
							JSONObject json = new JSONObject(config);
                            String title = json.getString("title");

                            pageTitle = title;
							hasCustomTitle = true;
							String type = "";
							try{
								type = json.getString("type"); //导航栏类型:ERROR
							}catch (JSONException e){
								e.printStackTrace();
							}
							String show = "0";
							try{
								show = json.getString("tabbarIsVisible"); //1为打开底部栏，0为关闭底部栏
							}catch (JSONException e){
								e.printStackTrace();
							}
							String back = "1";
							try{
								back = json.getString("backBtnIsVisible"); //1为打开返回键，0为关闭返回键
							}catch (JSONException e){
								e.printStackTrace();
							}
							titleText.setText(title);
							titleText1.setText(title);

							// Both values of tabbarIsVisible switch to titleBar1; the value only
							// decides the bottom bar.
							if(show.equals("1")){
								((MainActivity)getActivity()).setBottomBarVisible(true);
								linearStyleLayout.setVisibility(View.GONE);
								titleBar1.setVisibility(View.VISIBLE);

							}else {
								((MainActivity)getActivity()).setBottomBarVisible(false);
								linearStyleLayout.setVisibility(View.GONE);
								titleBar1.setVisibility(View.VISIBLE);
							}

							if(back.equals("1")){
								leftText1.setVisibility(View.VISIBLE);
								leftText.setVisibility(View.VISIBLE);
							}else {
								leftText1.setVisibility(View.INVISIBLE);
								leftText.setVisibility(View.INVISIBLE);
							}

							// Checked last, so type "ERROR" shows the bottom bar even when
							// tabbarIsVisible is "0".
							if(type.equals("ERROR")){
								((MainActivity)getActivity()).setBottomBarVisible(true);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		}

	}
	
	/**
	 * Hides the center, right and eye views in both bars; the left back buttons keep their
	 * visibility.
	 */
	public void hideTitleViews(){
		rightText.setVisibility(View.INVISIBLE);
		centerText.setVisibility(View.INVISIBLE);
		
		rightText1.setVisibility(View.INVISIBLE);
		rightImage1.setVisibility(View.INVISIBLE);
		rightImage.setVisibility(View.INVISIBLE);
		centerText1.setVisibility(View.INVISIBLE);
		eyesImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * The action fields are stored before the slot is redrawn, so a tap after this call uses the
	 * new action.
	 */
	public void setNavigation(final String status, final String position, final String text, final String imgUrl, String actionType,
							  String eyeMode, String actionValue, String jsCallbackName) {
		this.eyeMode = eyeMode; // 隐藏登录资金数据
		this.actionType = actionType;
		this.actionValue = actionValue; // 当actionType为"LINK"时为要打开的URL地址
		this.jsCallbackName = jsCallbackName; // JS callback name
		applySlotConfig(status, position, text, imgUrl);
	}

	/**
	 * Only "OPEN" and "CLOSE" change the view; any other status leaves its text and visibility as
	 * they were. INVISIBLE keeps the view's space in the bar.
	 */
	public void setTextViewState(String status, String text, TextView view){
		switch (status) {
			case "OPEN":
				view.setVisibility(View.VISIBLE);
				view.setText(text);
				break;
			case "CLOSE":
				view.setVisibility(View.INVISIBLE);
				view.setText(text);
				break;
		} // switch(status)
	}
	
	/**
	 * One slot is set per call. LEFT hides the center and right text, CENTER shows the center and
	 * hides the right, and RIGHT shows the right and hides the center. An unknown position changes
	 * nothing.
	 */
	public void applySlotConfig(String status, String position, String text, String imgUrl) {
		switch (position) {
		case "LEFT":
			centerText1.setVisibility(View.INVISIBLE);

			rightText1.setVisibility(View.INVISIBLE);
			
			centerText.setVisibility(View.INVISIBLE);
			
			rightText.setVisibility(View.INVISIBLE);
			if(text != null){
				setTextViewState(status, text, leftText);
				setTextViewState(status, text, leftText1);
			}
			break; //"LEFT"

		case "CENTER":
			centerText1.setVisibility(View.VISIBLE);

			rightText1.setVisibility(View.INVISIBLE);
			
			centerText.setVisibility(View.VISIBLE);
			
			rightText.setVisibility(View.INVISIBLE);
			// The eye icon's visibility follows status, and its picture follows eyeMode just
			// below.
			if("OPEN".equals(status)){
				eyesImage.setVisibility(View.VISIBLE);
			} else {
				eyesImage.setVisibility(View.INVISIBLE);
			}
			
			if(text != null){
				setTextViewState(status, text, centerText);
				setTextViewState(status, text, centerText1);
			}
			
			if("OPEN".equals(eyeMode)){
				eyesImage.setImageResource(R.drawable.accout_display_data_icon);
			} else {
				eyesImage.setImageResource(R.drawable.accout_hidden_data_icon);
			}
			
			break; //"CENTER"

		case "RIGHT":
			centerText1.setVisibility(View.INVISIBLE);

			rightText1.setVisibility(View.VISIBLE);
			
			centerText.setVisibility(View.INVISIBLE);
			
			rightText.setVisibility(View.VISIBLE);
			// In the RIGHT slot a non-empty imgUrl takes priority over text: both right text views
			// are hidden and the image is loaded into both bars only when the status is "OPEN".
			if(imgUrl != null && !"".equals(imgUrl)){
				rightText.setVisibility(View.INVISIBLE);
				rightText1.setVisibility(View.INVISIBLE);
				if("OPEN".equals(status)){
					rightImage1.setVisibility(View.VISIBLE);
					rightImage.setVisibility(View.VISIBLE);
					HeaderImageLoader.loadHeaderImage(getActivity(), imgUrl, rightImage1);
					HeaderImageLoader.loadHeaderImage(getActivity(), imgUrl, rightImage);
				} else {
					rightImage1.setVisibility(View.INVISIBLE);
					rightImage.setVisibility(View.INVISIBLE);
				}
			}else {
				
				// With a null text the right text views stay visible with whatever text they
				// already had.
				if(text != null){
					setTextViewState(status, text, rightText);
					setTextViewState(status, text, rightText1);


					if("OPEN".equals(status)){
						rightImage1.setVisibility(View.INVISIBLE);
						rightImage.setVisibility(View.INVISIBLE);

					} else {
						rightImage1.setVisibility(View.INVISIBLE);
						rightImage.setVisibility(View.INVISIBLE);
					}

				}
			}
			
			
			break; //"RIGHT"

		default:
			break;
		} // switch
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		try{
		switch (v.getId()) {
			case R.id.tv_left:
			case R.id.tv_left1:
                if(webView != null && webView.canGoBack()){
                    webView.goBack();
                }
				break;
			case R.id.tv_center:
			case R.id.tv_center1:
			// 当"actionType"为"LINK"时，actionValue作为URL地址 :
			// 当"actionType"为"CLICK"时，jsCallbackName作为JS的callback name
				performAction(actionType, actionValue,
					jsCallbackName);
				break;
			case R.id.tv_right:
				case R.id.img_right:
				case R.id.img_right1:	
				case R.id.tv_right1:
					performAction(actionType, actionValue,
							jsCallbackName);
				break;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	// 当actionType为"LINK"时，actionValue作为URL地址; 当actionType为"CLICK"时，jsCallbackName作为JS的callback
	// name
	public void performAction(String actionType, String actionValue,
			String jsCallbackName) {
		switch (actionType) {
		case "LINK":
			webView.loadUrl(actionValue);
			break; // "LINK"

		case "CLICK":

			webView.loadUrl("javascript:" + jsCallbackName + "()");

			break; // "CLICK"
		}
	}
	
	/**
	 * Only "CLOSE" acts, switching to titleBar1; any other value leaves the bars as they are.
	 */
	public void setTitleBarMode(String value) {
		if ("CLOSE".equals(value)) {
			linearStyleLayout.setVisibility(View.GONE);
			titleBar1.setVisibility(View.VISIBLE);
		}
	}

	public void applyExteriorStyle(WebViewExteriorBean exStyle) {
		// One try block covers every step, so a bad color string or a null getAction() stops all
		// later steps while earlier changes stay in place.
		try {

			String fullScreen = exStyle.getAction().getFullScreen();
			String navigator = exStyle.getAction().getNavigator();

			String viewBackgroundColor = exStyle.getAction()
					.getViewBackgroundColor();

			String navBarBackgroundColor = exStyle.getAction()
					.getNavBarBackgroundColor();

			String navBarTitleColor = exStyle.getAction().getNavBarTitleColor();

			final String navBarTransitionBackgroundColor = exStyle.getAction()
					.getNavBarTransitionBackgroundColor();

			// 全屏模式【隐藏底部栏】: 当全屏开启时，顶部导航栏被隐藏起来，视图区域覆盖全部手机屏幕
			if ("OPEN".equals(fullScreen)) {

				linearStyleLayout.setVisibility(View.VISIBLE);
				titleBar1.setVisibility(View.GONE);
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				}
			} else {
				linearStyleLayout.setVisibility(View.GONE);
				titleBar1.setVisibility(View.VISIBLE);
			}

			final String[] navColors = parseRgbaArray(navBarBackgroundColor.trim());
			final String[] navTranColors = parseRgbaArray(navBarTransitionBackgroundColor
					.trim());
			webView.setScrollViewListener(new PJHWebView.OnScrollListener() {
				@Override
				public void onScrolled(WebView view, int x, int y, int oldX, int oldY) {
					scrollActive = false;
					if(scrollActive){
						if(y < 100){
							int finalColor = blendColor(y,  Color.argb( Integer.valueOf(navColors[3].trim()), 
					        		Integer.valueOf(navColors[1].trim()), 
					        		Integer.valueOf(navColors[2].trim()), 
					        		Integer.valueOf(navColors[0].trim())),
					        		 Color.argb(Integer.valueOf(navTranColors[3].trim()), 
					        		 		Integer.valueOf(navTranColors[1].trim()), 
					        		 		Integer.valueOf(navTranColors[2].trim()),
					        		 		Integer.valueOf(navTranColors[0].trim())));
							linearStyleLayout.setBackgroundColor(finalColor);
							titleBar1.setBackgroundColor(finalColor);
						}
					}
				}
			});
	        	
		        
	        
	        // The index order follows parseRgbaArray: "rgba(10,20,30,0.5)" becomes
	        // {"30","10","20","128"}, so argb(128, 10, 20, 30) here.
	        linearStyleLayout.setBackgroundColor(Color.argb(Integer.valueOf(navColors[3].trim()), 
	        		Integer.valueOf(navColors[1].trim()), 
	        		Integer.valueOf(navColors[2].trim()), 
	        		Integer.valueOf(navColors[0].trim())));


			titleBar1.setBackgroundColor(Color.argb(Integer.valueOf(navColors[3].trim()), 
	        		Integer.valueOf(navColors[1].trim()), 
	        		Integer.valueOf(navColors[2].trim()), 
	        		Integer.valueOf(navColors[0].trim())));

			// When the title text matches this literal, both bars get a fixed color in place of
			// the configured one.
			if(titleText.getText().equals("天天赚")){
				linearStyleLayout.setBackgroundColor(Color.parseColor("#F39A00"));
				titleBar1.setBackgroundColor(Color.parseColor("#F39A00"));
			}
			
			
			
			// The web view background uses the same rgba format and index order as the bars.
			String[] viewColors = parseRgbaArray(viewBackgroundColor.trim());

			webView.setBackgroundColor(Color.argb(Integer.valueOf(viewColors[3].trim()), 
	        		Integer.valueOf(viewColors[1].trim()), 
	        		Integer.valueOf(viewColors[2].trim()), 
					Integer.valueOf(viewColors[0].trim())));

			String[] titleTextColors = parseRgbaArray(navBarTitleColor.trim());
			setTitleColors (titleTextColors);

        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives all six text views, in both bars, one color; the array must come from parseRgbaArray.
	 */
	public void setTitleColors (String[] titleColors){
		leftText1.setTextColor(Color.argb(Integer.valueOf(titleColors[3].trim()), 
        		Integer.valueOf(titleColors[1].trim()), 
        		Integer.valueOf(titleColors[2].trim()), 
        		Integer.valueOf(titleColors[0].trim())));
		
		centerText1.setTextColor(Color.argb(Integer.valueOf(titleColors[3].trim()), 
        		Integer.valueOf(titleColors[1].trim()), 
        		Integer.valueOf(titleColors[2].trim()), 
        		Integer.valueOf(titleColors[0].trim())));
		
		rightText1.setTextColor(Color.argb(Integer.valueOf(titleColors[3].trim()), 
        		Integer.valueOf(titleColors[1].trim()), 
        		Integer.valueOf(titleColors[2].trim()), 
        		Integer.valueOf(titleColors[0].trim())));
		
		
		
		leftText.setTextColor(Color.argb(Integer.valueOf(titleColors[3].trim()), 
        		Integer.valueOf(titleColors[1].trim()), 
        		Integer.valueOf(titleColors[2].trim()), 
        		Integer.valueOf(titleColors[0].trim())));
		
		centerText.setTextColor(Color.argb(Integer.valueOf(titleColors[3].trim()), 
        		Integer.valueOf(titleColors[1].trim()), 
        		Integer.valueOf(titleColors[2].trim()), 
        		Integer.valueOf(titleColors[0].trim())));
		
		rightText.setTextColor(Color.argb(Integer.valueOf(titleColors[3].trim()), 
        		Integer.valueOf(titleColors[1].trim()), 
        		Integer.valueOf(titleColors[2].trim()), 
        		Integer.valueOf(titleColors[0].trim())));
	}
	
	// 返回的下标与调用处一致：[3] alpha，[1] red，[2] green，[0] blue
	// 透明度为 0~1 的小数（CSS 写法）时换算为 0~255，大于 1 时按 0~255 使用
	@NonNull
	private String[] parseRgbaArray(String rgbaStr) {
		// Items may keep spaces ("rgba(1, 2, 3, 1)" gives " 2"), which is why callers trim them.
		// An alpha of exactly 1 counts as a fraction and becomes 255. Fewer than four parts
		// throws, and applyExteriorStyle's catch absorbs it.
		rgbaStr = rgbaStr.replace("rgba(","");
		rgbaStr = rgbaStr.replace(")","");
		String[] c = rgbaStr.split(",");
		float alpha = Float.parseFloat(c[3].trim());
		return new String[]{c[2], c[0], c[1], String.valueOf(Math.round(alpha <= 1 ? alpha * 255 : alpha))};
	}

	/**
	 * In both branches the action is stored and passed to pullHandler, and only the pull-down flag
	 * differs; pull-up stays off. A null bean does nothing.
	 */
	public void applyPullDown(PullDownBean pullDown) {
		if(pullDown != null){

			try {
				String type = pullDown.getType(); // 类型
				if(!"".equals(type) && "OPEN".equals(type)){
					refreshLayout.setPullDownEnable(true);
					refreshLayout.setPullUpEnable(false);
					pullDownAction = pullDown.getAction();
					pullHandler.setJsFunction(pullDownAction);
				} else {
					refreshLayout.setPullDownEnable(false);
					refreshLayout.setPullUpEnable(false);
					pullDownAction = pullDown.getAction();
					pullHandler.setJsFunction(pullDownAction);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void adjustTitleBarPadding(View contentView){
        // The cast requires rl_title_bar to sit in a LinearLayout. Example: a 144 px bar with a 72
        // px status bar becomes 216 px tall, which leaves room under the status bar.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout titleBar = (RelativeLayout) contentView.findViewById(R.id.rl_title_bar);
            int statusbarHeight = getStatusBarHeight();
            int barHeight = titleBar.getLayoutParams().height;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
            params.height = barHeight + statusbarHeight;
            titleBar.setLayoutParams(params);
        }
	}

	/**
	 * Same height change as adjustTitleBarPadding, for the second bar, rl_title_bar1.
	 */
	public void adjustSecondTitleBarPadding(View contentView){

		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			RelativeLayout titleBar = (RelativeLayout) contentView.findViewById(R.id.rl_title_bar1);
			int statusbarHeight = getStatusBarHeight();
			int barHeight = titleBar.getLayoutParams().height;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
			params.height = barHeight + statusbarHeight;
			titleBar.setLayoutParams(params);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Every time the fragment becomes visible, the shared preference toLogin is set to 1.
		if(isVisibleToUser){

			AppPreferences.getInstance(getActivity().getApplicationContext()).setToLogin(1);

		}
	}

	// 根据比例获得颜色
	public static int blendColor(float scale, int colorFrom, int colorTo) {
		// Linear blend per channel: scale 0 gives colorFrom and 1 gives colorTo. Example: red 0 to
		// 200 at scale 0.25 gives 50, and the int cast truncates fractions.
		int redFrom = Color.red(colorFrom);
		int greenFrom = Color.green(colorFrom);
		int blueFrom = Color.blue(colorFrom);
		int alphaFrom = Color.alpha(colorFrom);

		int redTo = Color.red(colorTo);
		int greenTo = Color.green(colorTo);
		int blueTo = Color.blue(colorTo);
		int alphaTo = Color.alpha(colorTo);

		int redCurrent = (int) (redFrom + (redTo - redFrom) * scale);
		int greenCurrent = (int) (greenFrom + (greenTo - greenFrom) * scale);
		int blueCurrent = (int) (blueFrom + (blueTo - blueFrom) * scale);
		int alphaCurrent = (int) (alphaFrom + (alphaTo - alphaFrom) * scale);

		return Color.argb(alphaCurrent, redCurrent, greenCurrent, blueCurrent);
	}
	
	/**
	 * 使布局可根据键盘的弹出自动滚动到适当位置
	 * 
	 * @param root
	 *            最外层布局，需要调整的布局
	 * @param scrollToView
	 *            被键盘遮挡的Scroll，使唯一在布局内；或Text，使用Text所在的最外层Scroll
	 */
	protected void attachKeyboardScroll(final View root,
			final View scrollToView) {
		// Runs on every layout pass. Example: a root height of 2000, a visible bottom of 1200 with
		// the keyboard up and a 100 px navigation bar scroll the view to 700; with the keyboard
		// down and the bottom at 1900 it scrolls to 0.
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					private Rect r = new Rect();

					@Override
					public void onGlobalLayout() {
						getActivity().getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(r);
						int screenHeight = getActivity().getWindow().
								getDecorView().getRootView().getHeight();
						int navigationBarheight = getNavigationBarHeight(getActivity());
						int practicalHeight = screenHeight - r.bottom;
						int scrollTo = practicalHeight - navigationBarheight;
						scrollToView.scrollTo(0, scrollTo);
					}
				});
	}

	/**
	 * Webview的输入框会跳到合适的位置，键盘弹出时对界面的调整会错误，此时需要复原
	 * 
	 * @param root
	 *            最外层view或需要调整的view的Parent
	 * @param scrollToView
	 *            需要调整滚动位置的view
	 */
	protected void resetScrollOnLayout(final View root,
			final View scrollToView) {
		// Undoes any scroll on every layout pass by pinning the view at offset 0.
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					private Rect r = new Rect();

					@Override
					public void onGlobalLayout() {
						scrollToView.scrollTo(0, 0);
					}
				});
	}

	// 获取屏幕真实高度（含导航栏），失败时为0
	public static int getRealScreenHeight(Context context) {

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		int realScreenHeight = 0;

		// Display.getRealMetrics is called through reflection; any failure leaves the result at 0.
		try {
			Class.forName("android.view.Display")
					.getMethod("getRealMetrics", DisplayMetrics.class)
					.invoke(display, displayMetrics);
			realScreenHeight = displayMetrics.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return realScreenHeight;
	}

	// 获取屏幕可用高度
	public static int getScreenHeight(Context context) {
		// getMetrics reports the height available to apps, which leaves out system decorations
		// such as the navigation bar.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	public static int getNavigationBarHeight(Context context) {
		// Real height minus usable height: 2160 minus 2040 gives 120 px.
		return getRealScreenHeight(context) - getScreenHeight(context);
	}

	public PJHWebView getWebView() {
		return webView;
	}

    public void injectCookies() {
        // Runs after every finished page. It calls the page's PJHCLIENTAPP.appSetCookie only when
        // a session id is stored, with both values inside single quotes.
        String sessionId = AppPreferences.getInstance(getActivity()).getSessionId();
        String phone = AppPreferences.getInstance(getActivity()).getPhone();
        if( sessionId != null && !"".equals(sessionId) ){
            String cookieScript = String.format("PJHCLIENTAPP.appSetCookie({'sessionId':'%1$s','phone':'%2$s'})", sessionId, phone);

            webView.loadUrl("javascript:" + cookieScript);
        }
    }

	/**
	 * Clears the back/forward list and then loads the home URL.
	 */
	public void clearHistoryAndReload() {
		if(webView != null){
			webView.clearHistory();
       		webView.loadUrl(getHomeUrl());
	   }
	}


	/**
	 * The upload callback is set only when a web view exists, but the picker dialog is shown
	 * either way.
	 */
	public void uploadImage(final String callback) {
		if(webView != null){

            iconPicker.setUploadCallback(new IconPicker.UploadCallback() {
                @Override
                public void onUploaded(String message) {
                    UpLoadImageBean imageBean = new Gson().fromJson(message, UpLoadImageBean.class);
                    String code = imageBean.getCode();
                    String imgUrl = imageBean.getData().getUrl();
                    String msg = imageBean.getMessage();
                    // The upload result is rebuilt as a JSON argument: code "0000", url "u" and
                    // message "ok" call
                    // callback({"code":"0000","data":{"url":"u"},"message":"ok"}).
                    StringBuilder builder = new StringBuilder();
                    builder.append("{");
                    builder.append("\"code\":\"" + code + "\",");
                    builder.append("\"data\":{\"url\":\"" + imgUrl + "\"},");
                    builder.append("\"message\":\"" + msg + "\"");
                    builder.append("}");
                    String result = builder.toString();
                    webView.loadUrl("javascript:" + callback + "(" + result + ")");
                }
            });
		}
        iconPicker.showIconDialog();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker gets every result first. After that, cancelled results with codes 10103 and
        // 10104 become share broadcasts with status 1 for SHARE_TYPE_QQ and SHARE_TYPE_QZONE,
        // which shareReceiver turns into success calls.
        if( iconPicker != null ){
            iconPicker.onActivityResult(requestCode, resultCode, data);
        }
        if(requestCode == 10103 && resultCode == Activity.RESULT_CANCELED){
            Intent intent = new Intent(SHARE_ACTION);
            intent.putExtra("shareType", ShareHelper.SHARE_TYPE_QQ);
            intent.putExtra("status", 1);
            if (getActivity() != null) {
                getActivity().sendBroadcast(intent);
            }

        }else if(requestCode == 10104 && resultCode == Activity.RESULT_CANCELED){
            Intent intent = new Intent(SHARE_ACTION);
            intent.putExtra("shareType", ShareHelper.SHARE_TYPE_QZONE);
            intent.putExtra("status", 1);
            if (getActivity() != null) {
                getActivity().sendBroadcast(intent);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 分享广播接收器
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For each known share type, status 1 calls the page's success function and any other
            // status calls cancel, both with {"code":"0000","data":{"shareType":NAME}}. Example:
            // SHARE_TYPE_QZONE with status 1 loads
            // javascript:success({"code":"0000","data":{"shareType":"QZONE"}});
            if (intent.getAction().equals(SHARE_ACTION)) {
                int shareType = intent.getIntExtra("shareType", 0);
                int status = intent.getIntExtra("status", 0);
                switch (shareType) {
                    case ShareHelper.SHARE_TYPE_WEIXIN: {
                        if (webView != null) {
                            if (status == 1) {
                                webView.loadUrl("javascript:" + "success" + "(" + "{" + "\"code\":"
                                        + "\"" + "0000" + "\"" + "," + "\"data\":" + "{" + "\"shareType\":"
                                        + "\"" + "WEIXIN" + "\"" + "}" + "}" + ")" + ";");
                            } else {
                                webView.loadUrl("javascript:" + "cancel" + "(" + "{" + "\"code\":"
                                        + "\"" + "0000" + "\"" + "," + "\"data\":" + "{" + "\"shareType\":"
                                        + "\"" + "WEIXIN" + "\"" + "}" + "}" + ")" + ";");
                            }

                        }
                        break;
                    }

                    case ShareHelper.SHARE_TYPE_WEIXIN_CIRCLE: {

                        if (webView != null) {
                            if (status == 1) {
                                webView.loadUrl("javascript:" + "success" + "(" + "{" + "\"code\":"
                                        + "\"" + "0000" + "\"" + "," + "\"data\":" + "{" + "\"shareType\":"
                                        + "\"" + "WEIXIN_CIRCLE" + "\"" + "}" + "}" + ")" + ";");
                            } else {
                                webView.loadUrl("javascript:" + "cancel" + "(" + "{" + "\"code\":"
                                        + "\"" + "0000" + "\"" + "," + "\"data\":" + "{" + "\"shareType\":"
                                        + "\"" + "WEIXIN_CIRCLE" + "\"" + "}" + "}" + ")" + ";");
                            }
                        }
                        break;
                    }

                    case ShareHelper.SHARE_TYPE_QQ: {

                        if (webView != null) {
                            if (status == 1) {
                                webView.loadUrl("javascript:" + "success" + "(" + "{" + "\"code\":"
                                        + "\"" + "0000" + "\"" + "," + "\"data\":" + "{" + "\"shareType\":"
                                        + "\"" + "QQ" + "\"" + "}" + "}" + ")" + ";");
                            } else {
                                webView.loadUrl("javascript:" + "cancel" + "(" + "{" + "\"code\":"
                                        + "\"" + "0000" + "\"" + "," + "\"data\":" + "{" + "\"shareType\":"
                                        + "\"" + "QQ" + "\"" + "}" + "}" + ")" + ";");
                            }
                        }
                        break;
                    }

                    case ShareHelper.SHARE_TYPE_QZONE: {

                        if (webView != null) {
                            if (status == 1) {
                                webView.loadUrl("javascript:" + "success" + "(" + "{" + "\"code\":"
                                        + "\"" + "0000" + "\"" + "," + "\"data\":" + "{" + "\"shareType\":"
                                        + "\"" + "QZONE" + "\"" + "}" + "}" + ")" + ";");
                            } else {
                                webView.loadUrl("javascript:" + "cancel" + "(" + "{" + "\"code\":"
                                        + "\"" + "0000" + "\"" + "," + "\"data\":" + "{" + "\"shareType\":"
                                        + "\"" + "QZONE" + "\"" + "}" + "}" + ")" + ";");
                            }
                        }
                        break;
                    }

                    case ShareHelper.SHARE_TYPE_SINA_WEIBO: {

                        if (webView != null) {
                            if (status == 1) {
                                webView.loadUrl("javascript:" + "success" + "(" + "{" + "\"code\":"
                                        + "\"" + "0000" + "\"" + "," + "\"data\":" + "{" + "\"shareType\":"
                                        + "\"" + "SINA_WEIBO" + "\"" + "}" + "}" + ")" + ";");
                            } else {
                                webView.loadUrl("javascript:" + "cancel" + "(" + "{" + "\"code\":"
                                        + "\"" + "0000" + "\"" + "," + "\"data\":" + "{" + "\"shareType\":"
                                        + "\"" + "SINA_WEIBO" + "\"" + "}" + "}" + ")" + ";");
                            }
                        }

                        break;
                    }

                    // Share types with no matching case send nothing to the page.
                    default:
                        break;
                }

            }
        }
    };

    /**
     * 缓存广播接收器
     */
    private BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            // localStorage belongs to the origin of the page currently loaded, so these writes
            // reach whichever page is showing when the broadcast arrives. CLEAR removes sessionId
            // and phone, ADD copies them from AppPreferences, and ENVIRONMENT writes fetchUrl.
            if (webView != null) {

                if (intent.getAction().equals(CLEAR_STORAGE_ACTION)) {
                    webView.loadUrl("javascript:localStorage.removeItem('sessionId');");
                    webView.loadUrl("javascript:localStorage.removeItem('phone');");

                } else if (intent.getAction().equals(ADD_STORAGE_ACTION)) {

                    String sessionId = AppPreferences.getInstance(getActivity().getApplicationContext()).getSessionId();
                    String phone = AppPreferences.getInstance(getActivity().getApplicationContext()).getPhone();
                    webView.loadUrl("javascript:localStorage.setItem('sessionId','" + sessionId + "');");
                    webView.loadUrl("javascript:localStorage.setItem('phone','" + phone + "');");
                } else if (intent.getAction().equals(ENVIRONMENT_ACTION)) {

                    String fetchUrl = AppPreferences.getInstance(getActivity().getApplicationContext()).getFetchUrl();
                    webView.loadUrl("javascript:localStorage.setItem('fetchUrl','" + fetchUrl + "');");

                }
            }

        }
    };

	@Override
	public void onDestroy() {
		// Unregisters exactly the three receivers that initViews registered; Android throws
		// IllegalArgumentException for a receiver that was never registered, so initViews must
		// have run first.
		super.onDestroy();
        //注销广播
        getActivity().unregisterReceiver(shareReceiver);
        getActivity().unregisterReceiver(storageReceiver);

		getActivity().unregisterReceiver(networkReceiver);
	}
    /**
     * saveImage runs on a background thread and returns a message text, and onPostExecute shows
     * that text in a dialog on the main thread.
     */
    private class SaveImageTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return saveImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showSaveResult((String)o);
        }

        /**
         * 显示保存结果
         *
         * @param result 保存结果提示
         */
        protected void showSaveResult(String result) {
            MessageDialog.show(getActivity(), result);
        }

        /**
         * The file goes to the Download folder of external storage and is named after the current
         * time in milliseconds. A path with no last segment gives the text "null", which has no
         * dot, so the file is saved as .jpg. Any exception becomes the failure text.
         */
        protected String saveImage(String... args) {
            try {
                File file = null;
                String path = Environment.getExternalStorageDirectory()
                        .toString();
                File fileDir = new File(path + "/Download");
                if (!fileDir.exists())
                    fileDir.mkdirs();
                // 扩展名取自地址路径的最后一段，不含查询参数；没有扩展名时按 .jpg 保存
                String name = String.valueOf(Uri.parse(imageUrl).getLastPathSegment());
                int index = name.lastIndexOf(".");
                String ext = index < 0 ? ".jpg" : name.substring(index);
                file = new File(path + "/Download/" + (new Date()).getTime()
                        + ext);
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setRequestMethod("GET");
                // Only a 20 second connect timeout is set; reads use the connection's default
                // timeout.
                connection.setConnectTimeout(20 * 1000);
                InputStream is = null;
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = connection.getInputStream();
                }
                byte[] bs = new byte[4096];
                int len = -1;
                OutputStream os = new FileOutputStream(file);
                try {
                    while ((len = is.read(bs)) != -1) {
                        os.write(bs, 0, len);
                    }
                } finally {
                    // The finally block closes both streams and disconnects whether or not the
                    // copy loop finished.
                    os.close();
                    if (is != null) {
                        is.close();
                    }
                    connection.disconnect();
                }
                String filePath = file.getAbsolutePath();
                final String result = "图片已保存至：" + filePath;
                Uri uri = Uri.fromFile(file);
                // The media scanner broadcast adds the new file to the device's media index so
                // gallery apps can list it.
                getActivity().sendBroadcast( new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri ) );
                return result;
            } catch (Exception e) {
                return "保存失败！" + e.getLocalizedMessage();
            }
        }
    }
}
