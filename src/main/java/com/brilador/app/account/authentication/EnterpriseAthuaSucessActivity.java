/*
 * Shows the enterprise-verification success screen. Its one button sends a broadcast with the
 * action com.pjh.app.refresh.accout, so any receiver registered for that action can react, and
 * then closes this screen.
 */
package com.brilador.app.account.authentication;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brilador.app.R;
import com.brilador.app.common.BaseActivity;

/**
 * 企业认证成功界面类
 * 
 */
public class EnterpriseAthuaSucessActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = BaseActivity.class.getSimpleName();
	private Button enterButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(R.layout.activity_enterprise_athuation_sucess_layout);
		initTitleBar();
		initViews();
	}

	@Override
	public void initViews() {
		enterButton = (Button) findViewById(R.id.btn_enter_my_mainpage);
		enterButton.setOnClickListener(this);

	}

	/**
	 * On KitKat and later, makes the title bar taller by the status bar height. The change is
	 * posted so the bar's height is read after layout, when it has its measured value.
	 */
	public void initTitleBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
			final int statusBarHeight = getStatusBarHeight();
			titleBar.post(new Runnable() {
				@Override
				public void run() {
					int titleHeight = titleBar.getHeight();
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar
							.getLayoutParams();
					params.height = titleHeight + statusBarHeight;
					titleBar.setLayoutParams(params);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter_my_mainpage:

			// The broadcast is sent before finish, so it goes out even though this screen closes
			// right after.
			Intent intent = new Intent("com.pjh.app.refresh.accout");
			sendBroadcast(intent);
			finish();
			break;
		}
	}
}
