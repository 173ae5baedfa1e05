/*
 * Shows the registration success screen: back closes it, and the authentication button opens
 * EnterpriseOneActivity and then closes this screen.
 */
package com.brilador.app.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brilador.app.R;
import com.brilador.app.account.authentication.EnterpriseOneActivity;
import com.brilador.app.common.BaseActivity;

/**
 * 注册成功页面
 */
public class PJHRegisterSucessActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The tag takes the simple name of BaseActivity, so it reads "BaseActivity", not this class's
	 * name.
	 */
	public static final String TAG = BaseActivity.class.getSimpleName();
	private ImageView backButton;
	private Button immediateAuthButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_sucess_layout);
		initViews();

	}

	@Override
	public void applyStatusBarStyle() {
	}

	@Override
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		immediateAuthButton =  (Button)findViewById(R.id.btn_immediate_authentication);
		immediateAuthButton.setOnClickListener(this);

	}
	//Android4.4调整titlebar高度
	public void adjustTitleBarHeight() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
			final int statusBarHeight = getStatusBarHeight();
			// Posted so the bar's height is read after layout, then grown by the status bar
			// height. The cast requires the bar's parent to be a LinearLayout, unlike the register
			// screen, which casts to FrameLayout.
			titleBar.post(new Runnable() {

				@Override
				public void run() {
					int titlebarHeight = titleBar.getHeight();
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar
							.getLayoutParams();
					layoutParams.height = titlebarHeight + statusBarHeight;
					titleBar.setLayoutParams(layoutParams);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_immediate_authentication:

				startActivity(new Intent(this, EnterpriseOneActivity.class));
				// Finishing after starting authentication means back from that flow does not
				// return to this screen.
				finish();
				break;
			default:
				break;
		}
	}
}
