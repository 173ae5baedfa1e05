/*
 * Shows the launch screen and decides where to go next. onCreate schedules navigateNext on
 * skipHandler after 2.5 seconds. Tapping the countdown text runs it at once through
 * goToMainActivity, which first cancels the scheduled run. navigateNext sets up the H5 package and
 * opens MainActivity on the first launch. Later launches take the stored session id as the token
 * and, when it is not empty, log in and let LoginRouter pick the screen; otherwise they open
 * MainActivity.
 */
package com.brilador.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brilador.app.account.LoginRouter;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.update.UpdateHelper;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends BaseActivity implements OnClickListener{

	private AppPreferences accountStore;
	private AppPreferences prefs;
	private Handler skipHandler = new Handler() {
	};
	private TextView countdownView;// 倒计时
	boolean counting = true;
	/**
	 * Receives tick counts from startCountdown's thread on the main thread and shows the seconds
	 * left; for example, count 2 shows "3 跳过".
	 */
	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int count = msg.arg1;
				if(countdownView != null){
					countdownView.setText((5-count)+" 跳过");
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		 // From Lollipop on, the translucent flag set just above is cleared again and the window
		 // lays out behind transparent status and navigation bars.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			 Window window = getWindow();
			 window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			 window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			 window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			 window.setStatusBarColor(Color.TRANSPARENT);
			 window.setNavigationBarColor(Color.TRANSPARENT);
			 }
		// When started on top of a task that already has screens, the activity closes so those
		// screens come back instead of a second launch flow.
		if (!isTaskRoot()) {
			finish();
		} else {
			setContentView(R.layout.activity_start_layout);
			countdownView=(TextView)findViewById(R.id.tx_second_num);
			countdownView.setOnClickListener(this);
			prefs = AppPreferences.getInstance(StartActivity.this);

			// 添加友盟统计
			MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
			accountStore=AppPreferences.getInstance(this);
			skipHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					navigateNext();
				}
			}, 2500);
		}
	}
	
	/**
	 * Sends ticks 0 to 4 one second apart. At tick 5 it sends the last tick, ends the loop through
	 * counting and navigates, all from the background thread.
	 */
	public void startCountdown(){
		countdownView.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					int i = 0;
					do {
			             if(i <5){
			                  Message msg=countdownHandler.obtainMessage(1, i, -1);
			                  countdownHandler.sendMessage(msg);
			             }else{
			            	 Message msg=countdownHandler.obtainMessage(1, i, -1);
			                  countdownHandler.sendMessage(msg);
			                  counting = false;
			                  goToMainActivity();
			             }
						Thread.sleep(1000);
						i++;
					} while (counting);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Clearing skipHandler first stops the delayed run posted in onCreate from calling
	 * navigateNext a second time.
	 */
	private void goToMainActivity(){
		skipHandler.removeCallbacksAndMessages(null);
		navigateNext();
	}

	/**
	 * 管理启动跳转
	 */
	private void navigateNext() {
		// isFrist is 0 until the first launch passes through here, so the H5 package is set up
		// only once.
		if (prefs.getInt("isFrist", 0) == 0) {
			UpdateHelper.initH5Package(StartActivity.this);
			prefs.putInt("isFrist", 1);
			startActivity(new Intent(StartActivity.this, MainActivity.class));
			finish();
		} else {
			ApiConfig.token = prefs.getSessionId();
			if (!"".equals(ApiConfig.token)) {
					LoginManager.getInstance().login(StartActivity.this,ApiConfig.token);
					try {
						LoginRouter.getInstance().routeOnLaunch(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}else {
				  startActivity(new Intent(StartActivity.this, MainActivity.class));
				  finish();
			     }
           }
    }


	@Override
	public void initViews() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_second_num:
			goToMainActivity();
			break;
		default:
			break;
		}
	}


}
