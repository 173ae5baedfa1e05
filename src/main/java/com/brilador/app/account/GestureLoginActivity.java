/*
 * Unlocks the app with the stored gesture pattern and, when started with type 1, with a
 * fingerprint dialog as well. onCreate sizes the title bar, binds views and calls
 * setupPatternLogin, which loads the saved pattern hash, shows the user's avatar and phone and
 * registers patternListener. A correct pattern goes through applyState(CORRECT) to
 * finishLoginSuccess, and fingerprint success arrives in onAuthResult, which takes the same steps.
 * Wrong patterns are counted in the errorCount preference. The fifth failure either hands over to
 * fingerprint login or logs the user out and opens PJHLoginActivity.
 */
package com.brilador.app.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brilador.app.MainActivity;
import com.brilador.app.R;
import com.brilador.app.View.RoundedImageView;
import com.brilador.app.dialog.DialogHelper;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.CommonUtils;
import com.brilador.app.utils.HeaderImageLoader;
import com.brilador.app.utils.NetworkUtils;
import com.star.lockpattern.widget.LockPatternView;

import java.util.List;

/**
 * 手势密码确认
 * 
 */
public class GestureLoginActivity extends FingerprintMainActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_login);
		//调整标题栏高度
		adjustTitleBarPadding();

		ButterKnife.bind(this);

		setupPatternLogin();
	}

	/**
	 * Inflating with a null parent means the layout attributes on the layout's root element are
	 * not applied before the view is set.
	 */
	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
	}

	@Override
	public void initViews() {

	}

	/**
	 * 手势密码状态
	 */
	private enum DisplayState {
		/**
		 * Each state pairs the message text and color that applyState shows; CORRECT also triggers
		 * the success path.
		 */
		DEFAULT(R.string.gesture_default1, R.color.list_color),
		ERROR(R.string.gesture_error, R.color.yellow_01aaee),
		CORRECT(R.string.gesture_correct, R.color.blues_eff5fe);

		private int textRes;
		private int colorRes;

		DisplayState(int textResId, int colorResId) {
			this.textRes = textResId;
			this.colorRes = colorResId;
		}
	}

	private static final String TAG = "LoginGestureActivity";
	private static final long ERROR_DELAY_MS = 600;

	private AppPreferences accountHelper;
	private AppPreferences userPrefs;
	/**
	 * Static, so all instances share it; setupPatternLogin reloads it from preferences on each
	 * onCreate before the listener compares against it.
	 */
	private static String savedPattern;

	@Bind(R.id.img_login_accout)
	RoundedImageView img_login_accout;
	@Bind(R.id.tv_phone)
	TextView tv_phone;
	@Bind(R.id.lockPatternView)
	LockPatternView lockPatternView;
	@Bind(R.id.messageTv)
	TextView messageTv;
	@Bind(R.id.forgetGestureBtn)
	Button forgetGestureBtn;

	/**
	 * Must run after ButterKnife.bind because every view it touches comes from the binding.
	 * savedPattern is loaded before the listener is registered, so the first completed stroke has
	 * a hash to compare with.
	 */
	private void setupPatternLogin() {
		accountHelper = AppPreferences.getInstance(this);
		savedPattern = AppPreferences.getInstance(getApplicationContext()).getGesturePassword();
		lockPatternView.setOnPatternListener(patternListener);
		applyState(DisplayState.DEFAULT);
		userPrefs = AppPreferences.getInstance(this);
		String headImage = userPrefs.getHeadImage();
		String phoneNumber = userPrefs.getPhone();
		HeaderImageLoader.loadHeaderImage(this, headImage, img_login_accout);
		tv_phone.setText("你好," + NetworkUtils.formatPhone(phoneNumber));
		// Type 1 shows the Touch ID dialog and then starts authentication; any other value,
		// including a missing extra (0), leaves only the gesture.
		int type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			DialogHelper.showTouchDialog(GestureLoginActivity.this, "“示例应用”的 Touch ID",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelFingerprintAuth();
						}
					}, new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// The switch ignores the key action, so the down and the up event of
							// one back press both run it. Each turns the fingerprint setting off
							// and stops authentication. Returning false lets the dialog still
							// handle the key.
							switch (event.getKeyCode()) {
								case KeyEvent.KEYCODE_BACK:
									System.out.println("dismiss  listener----------");
									userPrefs.setOpenStartFingerPrint(0);
									cancelFingerprintAuth();
									break;
							}
							return false;
						}
					});
			startFingerprintAuth(GestureLoginActivity.this);
		}
	}

	/**
	 * Forgetting the gesture is handled as a logout: login state, session id, gesture and
	 * fingerprint switches, first-login flag, cookies, action and errorCount are reset before
	 * PJHLoginActivity opens with type 1, pageType 0 and reset 1.
	 */
	@OnClick(R.id.forgetGestureBtn)
	void forgetGesturePassword() {
		AppPreferences.getInstance(GestureLoginActivity.this).setIsLogin(0);
		AppPreferences.getInstance(GestureLoginActivity.this).setSessionId("");
		AppPreferences.getInstance(GestureLoginActivity.this).setOpenStartGesture(0);
		AppPreferences.getInstance(GestureLoginActivity.this).setOpenStartFingerPrint(0);
		AppPreferences.getInstance(GestureLoginActivity.this).setIsFirstLogin(0);
		clearAllCookies(GestureLoginActivity.this);
		AppPreferences.getInstance(this).putString("action", "");
		AppPreferences.getInstance(this).putInt("errorCount", 0);
		Intent intent = new Intent(this, PJHLoginActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("pageType", 0);
		intent.putExtra("reset", 1);
		startActivity(intent);
		finish();
	}

	/**
	 * Only result 1 is handled. It takes the same steps as finishLoginSuccess and also dismisses
	 * the fingerprint dialog held in DialogHelper.currentDialog.
	 */
	@Override
	public void onAuthResult(int result) {
		if (result == 1) {
			DialogHelper.currentDialog.dismiss();
			AppPreferences.getInstance(getApplicationContext()).putInt("errorCount", 0);
			// pageType 0, also the default when the extra is absent, opens MainActivity; any other
			// value only finishes this screen.
			int pageType = getIntent().getIntExtra("pageType", 0);
			if (pageType == 0)
				startActivity(new Intent(GestureLoginActivity.this, MainActivity.class));
			//重置指纹验证次数
			AppPreferences.getInstance(getApplicationContext()).putInt("authenCount", 0);
			finish();
		}
	}

	/**
	 * Only the canceled and lockout errors are acted on; other codes are ignored. authenCount is
	 * kept in preferences, so it persists across restarts of this screen.
	 */
	@Override
	public void onAuthError(int error) {
		if (error == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
			int authCount = AppPreferences.getInstance(getApplicationContext()).getInt("authenCount", 0);
			authCount = authCount + 1;
			// FINGERPRINT_ERROR_CANCELED is tolerated three times. Example: a stored count of 3
			// becomes 4, which shows the toast, cancels auth and resets the count to 0.
			if (authCount <= 3) {
				AppPreferences.getInstance(getApplicationContext()).putInt("authenCount", authCount);
			} else {
				showToast(R.string.fingerprint_recognition_error);
				cancelFingerprintAuth();
				DialogHelper.currentDialog.dismiss();
				AppPreferences.getInstance(getApplicationContext()).putInt("authenCount", 0);
			}
		} else if (error == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
			showToast(R.string.fingerprint_recognition_error_1);
			DialogHelper.currentDialog.dismiss();
			cancelFingerprintAuth();
			//重置指纹验证次数
			AppPreferences.getInstance(getApplicationContext()).putInt("authenCount", 0);
		}
	}

	/**
	 * 手势密码监听
	 */
	private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
		// A new stroke cancels any pending clear, and a finished stroke is checked against
		// savedPattern.
		@Override
		public void onPatternStart() {
			// Stops a delayed clear left by an earlier wrong attempt so it does not wipe the
			// stroke now being drawn.
			lockPatternView.cancelClearPattern();
		}

		@Override
		public void onPatternComplete(List<LockPatternView.Cell> pattern) {
			if (pattern != null) {
				if (CommonUtils.verifyPatternHash(pattern, savedPattern)) {  //成功
					applyState(DisplayState.CORRECT);
				} else {    //失败
					// errorCount is the same preference ModifyGesturesActivity uses, so failures
					// on both screens add up. Example: a stored 2 becomes 3, and the message says
					// 2 tries remain.
					int errorCount = AppPreferences.getInstance(GestureLoginActivity.this).getInt("errorCount", 0);
					errorCount++;
					messageTv.setText("手势错误，还有" + (5 - errorCount) + "次机会");
					// At the fifth failure the message shows 0 remaining, and both branches below
					// reset errorCount to 0.
					if (errorCount >= 5) {
						// With fingerprint login on, only the gesture is turned off and the login
						// state is kept: the fingerprint lock (LoginRouter's route for that setting)
						// takes over. Otherwise the full logout below runs.
						if (AppPreferences.getInstance(GestureLoginActivity.this).getOpenStartFingerPrint() == 1) {
							AppPreferences.getInstance(GestureLoginActivity.this).putInt("errorCount", 0);
							// Broadcasts that the gesture switch is now off (open 0), then opens
							// PJHLoginActivity with type 2 and passes pageType through unchanged.
							Intent intentBdcast = new Intent("action_gesture_check");
							intentBdcast.putExtra("open", 0);
							sendBroadcast(intentBdcast);
							userPrefs.setOpenStartGesture(0);
							Intent intentFingerprint = new Intent(GestureLoginActivity.this, PJHLoginActivity.class);
							intentFingerprint.putExtra("type", 2);
							intentFingerprint.putExtra("pageType", getIntent().getIntExtra("pageType", 0));
							startActivity(intentFingerprint);
							finish();
						} else {       //重新登录
							// Full logout: the dialog is shown, the person-center and home
							// receivers are notified by broadcast, stored login state is cleared,
							// and the login page opens with the same extras forgetGesturePassword
							// uses.
							MessageDialog.show(GestureLoginActivity.this, "连续错误5次，请重新登录");
							AppPreferences.getInstance(GestureLoginActivity.this).putInt("errorCount", 0);
							Intent intentHomeClose = new Intent("action_close_personCenter");
							sendBroadcast(intentHomeClose);

							//清除登录状态
							AppPreferences.getInstance(GestureLoginActivity.this).setIsLogin(0);
							AppPreferences.getInstance(GestureLoginActivity.this).setSessionId("");
							AppPreferences.getInstance(GestureLoginActivity.this).setOpenStartGesture(0);
							AppPreferences.getInstance(GestureLoginActivity.this).setOpenStartFingerPrint(0);
							AppPreferences.getInstance(GestureLoginActivity.this).setIsFirstLogin(0);
							clearAllCookies(GestureLoginActivity.this);
							AppPreferences.getInstance(GestureLoginActivity.this).putString("action", "");
							Intent intent = new Intent("com.pjh.app.home");
							sendBroadcast(intent);
							//打开登录页面
							Intent intentToLoginPage = new Intent(GestureLoginActivity.this, PJHLoginActivity.class);
							intentToLoginPage.putExtra("type", 1);
							intentToLoginPage.putExtra("pageType", 0);
							intentToLoginPage.putExtra("reset", 1);
							startActivity(intentToLoginPage);
							finish();
						}

					} else {    //设置错误次数
						// Below five failures the new count is saved, and the wrong stroke is
						// shown in error mode for ERROR_DELAY_MS (600 ms) before it clears.
						AppPreferences.getInstance(GestureLoginActivity.this).putInt("errorCount", errorCount);
						lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
						lockPatternView.clearPatternDelayed(ERROR_DELAY_MS);
					}
				}
			}
		}
	};

	/**
	 * 手势验证成功后的跳转
	 */
	private void finishLoginSuccess() {
		// Both counters are reset so the next unlock starts with full gesture tries and a zero
		// fingerprint count.
		AppPreferences.getInstance(getApplicationContext()).putInt("errorCount", 0);
		int pageType = getIntent().getIntExtra("pageType", 0);
		if (pageType == 0)
			startActivity(new Intent(GestureLoginActivity.this, MainActivity.class));
		//重置指纹验证次数
		AppPreferences.getInstance(getApplicationContext()).putInt("authenCount", 0);
		finish();
	}

	/**
	 * Sets the message and color from the state, then drives the pattern view. CORRECT finishes
	 * the activity through finishLoginSuccess, so it is applied only after a pattern has been
	 * verified.
	 */
	private void applyState(DisplayState displayState) {
		messageTv.setText(displayState.textRes);
		messageTv.setTextColor(getResources().getColor(displayState.colorRes));
		switch (displayState) {
			case DEFAULT:
				lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
				break;
			case ERROR:
				lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
				lockPatternView.clearPatternDelayed(ERROR_DELAY_MS);
				break;
			case CORRECT:
				lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
				finishLoginSuccess();
				break;
		}
	}

	@Override
	public void onAuthStart() {

	}

	/**
	 * Time of the last back press in ms. It starts at 0, so the first press can never count as the
	 * second of a pair.
	 */
	long lastBackPressTime = 0;

	@Override
	public void onBackPressed() {
		// Only two presses within 500 ms leave the app, with the screens this one covers. super is
		// never called, so a single press just records its time.
		if (System.currentTimeMillis() - lastBackPressTime < 500) {
			finishAffinity();
		}
		lastBackPressTime = System.currentTimeMillis();
	}

	/**
	 * SDK 19 及以上在标题栏高度上加上状态栏高度
	 */
	public void adjustTitleBarPadding() {
		// Below KITKAT nothing changes. The resize is posted so it runs after layout, when
		// getHeight returns the measured height rather than 0. The cast requires the title bar's
		// parent to be a LinearLayout. Example: 48 px plus a 24 px status bar gives 72 px.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
			final int statusBarHeight = getStatusBarHeight();
			titleBar.post(new Runnable() {
				@Override
				public void run() {
					int viewHeight = titleBar.getHeight();
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
					params.height = viewHeight + statusBarHeight;
					titleBar.setLayoutParams(params);
				}
			});
		}
	}
}
