/*
 * Asks for the current gesture before the user may change gesture unlock or turn it off. onCreate
 * binds views, and setupPatternModify loads the saved hash and reads modifyType from the type
 * extra. A correct pattern runs finishModifyFlow: with type 1 it broadcasts that the gesture is
 * off, otherwise it opens CreateGestureActivity to draw a new one. Wrong patterns share the
 * errorCount preference with GestureLoginActivity. Leaving through the back icon or the back key
 * reports open=1 when the type is 1.
 */
package com.brilador.app.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brilador.app.R;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.CommonUtils;
import com.star.lockpattern.widget.LockPatternView;

import java.util.List;

/**
 * 修改手势密码界面
 * 
 */
public class ModifyGesturesActivity extends BaseActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifygestures_layout);
		//调整标题栏高度
		adjustTitleBarPadding();
		ButterKnife.bind(this);

		setupPatternModify();
	}

	@Override
	public void initViews() {

	}

	/**
	 * 手势密码状态
	 */
	private enum ModifyDisplayState {
		/**
		 * Same layout as the login screen's states, but DEFAULT asks for the old gesture.
		 */
		DEFAULT(R.string.input_old_gesture_gesture, R.color.blues_eff5fe),
		ERROR(R.string.gesture_error, R.color.yellow_01aaee),
		CORRECT(R.string.gesture_correct, R.color.blues_eff5fe);

		private int textRes;
		private int colorRes;

		ModifyDisplayState(int textResId, int colorResId) {
			this.textRes = textResId;
			this.colorRes = colorResId;
		}
	}

	private static final long ERROR_DELAY_MS = 600;

	private AppPreferences accountHelper;
	private AppPreferences userPrefs;
	private String savedPattern;

	@Bind(R.id.person_center_back)
	ImageView person_center_back;
	@Bind(R.id.lockPatternView)
	LockPatternView lockPatternView;
	@Bind(R.id.messageTv)
	TextView messageTv;

	/**
	 * Read from the type extra. Value 1 leads to switching the gesture off; any other value,
	 * default 0, leads to creating a new gesture.
	 */
	private int modifyType = 0;

	/**
	 * Runs after binding. modifyType is read after applyState(DEFAULT), and only CORRECT consults
	 * it, which needs a completed stroke first.
	 */
	private void setupPatternModify() {
		accountHelper = AppPreferences.getInstance(this);
		savedPattern = AppPreferences.getInstance(getApplicationContext()).getGesturePassword();
		lockPatternView.setOnPatternListener(patternListener);
		applyState(ModifyDisplayState.DEFAULT);
		modifyType = getIntent().getIntExtra("type", 0);
	}

	/**
	 * For type 1 the abandoned check is reported with open 1, and errorCount is cleared so the
	 * next attempt starts with five tries.
	 */
	@OnClick(R.id.person_center_back)
	void back() {
		if (modifyType == 1) {
			Intent intentFirst = new Intent("action_gesture_check_modify");
			intentFirst.putExtra("open", 1);
			sendBroadcast(intentFirst);
			//重置手势错误次数
			AppPreferences.getInstance(getApplicationContext()).putInt("errorCount", 0);
			finish();
		} else {
			finish();
		}
	}

	/**
	 * 手势密码监听
	 */
	private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
		@Override
		public void onPatternStart() {
			lockPatternView.cancelClearPattern();
		}

		@Override
		public void onPatternComplete(List<LockPatternView.Cell> pattern) {

			if (pattern != null) {
				if (CommonUtils.verifyPatternHash(pattern, savedPattern)) {  //成功
					applyState(ModifyDisplayState.CORRECT);
				} else {    //失败
					// Example: a stored count of 4 becomes 5, the message shows 0 remaining tries,
					// and the fifth-failure branch runs.
					int errorCount = AppPreferences.getInstance(ModifyGesturesActivity.this).getInt("errorCount", 0);
					errorCount++;
					messageTv.setText("手势错误，还有" + (5 - errorCount) + "次机会");
					if (errorCount >= 5) {
						// Unlike the login screen, this branch does not clear openStartGesture. It
						// broadcasts open=1, as leaving does, so a failed check keeps the gesture on.
						if (AppPreferences.getInstance(ModifyGesturesActivity.this).getOpenStartFingerPrint() == 1) {
							AppPreferences.getInstance(ModifyGesturesActivity.this).putInt("errorCount", 0);
							Intent intentSecond = new Intent("action_gesture_check");
							intentSecond.putExtra("open", 1);
							sendBroadcast(intentSecond);
							finish();
						} else {       //重新登录
							// Logs the user out the same way the login screen does, but starts
							// PJHLoginActivity without extras.
							MessageDialog.show(ModifyGesturesActivity.this, "连续错误5次，请重新登录");
							AppPreferences.getInstance(ModifyGesturesActivity.this).putInt("errorCount", 0);
							Intent intentHomeClose = new Intent("action_close_personCenter");
							sendBroadcast(intentHomeClose);
							//清除登录状态
							AppPreferences.getInstance(ModifyGesturesActivity.this).setIsLogin(0);
							AppPreferences.getInstance(ModifyGesturesActivity.this).setSessionId("");
							AppPreferences.getInstance(ModifyGesturesActivity.this).setOpenStartGesture(0);
							AppPreferences.getInstance(ModifyGesturesActivity.this).setOpenStartFingerPrint(0);
							AppPreferences.getInstance(ModifyGesturesActivity.this).setIsFirstLogin(0);
							clearAllCookies(ModifyGesturesActivity.this);
							AppPreferences.getInstance(ModifyGesturesActivity.this).putString("action", "");
							Intent intent = new Intent("com.pjh.app.home");
							sendBroadcast(intent);
							//打开登录页面
							startActivity(new Intent(ModifyGesturesActivity.this, PJHLoginActivity.class));
							finish();
						}
					} else {    //设置错误次数
						// Under five failures the count is saved and the stroke is shown in error
						// mode, then cleared after 600 ms.
						AppPreferences.getInstance(ModifyGesturesActivity.this).putInt("errorCount", errorCount);
						lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
						lockPatternView.clearPatternDelayed(ERROR_DELAY_MS);
					}
				}
			}
		}
	};

	/**
	 * CORRECT leaves this screen through finishModifyFlow; DEFAULT and ERROR only change the
	 * display.
	 */
	private void applyState(ModifyDisplayState displayState) {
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
				finishModifyFlow();
				break;
		}
	}

	/**
	 * finish() does not end the method, so errorCount is still reset after either branch has
	 * started its transition.
	 */
	private void finishModifyFlow() {

		if (modifyType == 1) {
			Intent intentSuccess = new Intent("action_gesture_check");
			intentSuccess.putExtra("open", 0);
			sendBroadcast(intentSuccess);
			finish();
		} else {
			Intent intent = new Intent(this, CreateGestureActivity.class);
			intent.putExtra("type", 4);
			startActivity(intent);
			finish();
		}

		AppPreferences.getInstance(this).putInt("errorCount", 0);
	}

	/**
	 * SDK 19 及以上在标题栏高度上加上状态栏高度
	 */
	public void adjustTitleBarPadding() {
		// Same title-bar resize as the login screen: it is posted so the measured height is known,
		// then grown by the status bar height, for example 48 + 24 = 72 px.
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


	/**
	 * super.onBackPressed already finishes the activity. The code after it still runs and, for
	 * type 1, sends the same open=1 broadcast and errorCount reset as back().
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (modifyType == 1) {
			Intent intentFirst = new Intent("action_gesture_check_modify");
			intentFirst.putExtra("open", 1);
			sendBroadcast(intentFirst);
			//重置手势错误次数
			AppPreferences.getInstance(getApplicationContext()).putInt("errorCount", 0);
			finish();
		} else {
			finish();
		}
	}
}
