/*
 * Drives the registration form: four inputs and an agreement checkbox feed listeners that keep the
 * register button enabled only while the FormState flags, the checkbox and isFormValid all agree.
 * Tapping the code link checks the phone, requests an SMS code and starts a countdown that locks
 * the link. Tapping register re-checks every field in order, encrypts the password and posts the
 * form. A "0000" reply stores the session in ApiConfig, AppPreferences, LoginManager and cookies,
 * opens the success screen with the red-bag popup over it, broadcasts a home refresh and closes
 * this screen. initViews, called from onCreate, must run before any handler fires, since each
 * handler reads the views it assigns.
 */
package com.brilador.app.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brilador.app.BaseAppication;
import com.brilador.app.LoginManager;
import com.brilador.app.R;
import com.brilador.app.View.ClearEditText;
import com.brilador.app.account.bean.LoginBean;
import com.brilador.app.account.bean.MessageCodeBean;
import com.brilador.app.account.form.FormState;
import com.brilador.app.account.form.LengthLimitWatcher;
import com.brilador.app.account.form.ValidityListener;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.resources.MessageResources;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.dialog.ProtocolDialog;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.AssetReader;
import com.brilador.app.utils.CryptoUtils;
import com.brilador.app.utils.NetworkUtils;
import com.brilador.app.utils.PasswordStrength;
import com.brilador.app.utils.PhoneValidator;
import com.brilador.app.utils.SmsCodeFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class PJHRegisterActivity extends BaseActivity implements View.OnClickListener {
	//返回
	private ImageView backButton;
	//手机号
	private ClearEditText phoneInput;
	//密码
	private ClearEditText passwordInput;
	//注册
	private Button registerButton;
	//获取验证码
	private TextView sendCodeView;
	//验证码
	private ClearEditText validateCodeInput;
	//推荐人手机号
	private ClearEditText recommenderInput;
	// 勾选用户协议
	private CheckBox agreeCheckBox;
	//登录
	private TextView loginView;
	//用户协议
	private  TextView protocolView;
	// 表单合法性状态
	private FormState validityState = new FormState();
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pjhregister_layout);
		((BaseAppication) getApplication()).addActivity(this);
		initViews();

	}

	@Override
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		//用户协议
		protocolView = (TextView)findViewById(R.id.tv_register_protcol);
		protocolView.setOnClickListener(this);
		//登录
		loginView =(TextView) findViewById(R.id.tv_login);
		loginView.setOnClickListener(this);
		sendCodeView = (TextView) findViewById(R.id.tv_register_validate_code);
		sendCodeView.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.back);
		phoneInput = (ClearEditText) findViewById(R.id.edit_phone_number);
		// 添加手机号输入长度限制
		ValidityListener validityPhoneNumListener = new ValidityListener() {
			@Override
			public void onValidityChanged(boolean valid) {
				try {
					validityState.setNameFilled(valid);
					// The button is enabled only when every FormState flag is set, this field is
					// non-empty, the box is ticked and isFormValid passes. Failing any one of
					// these disables it.
					boolean isSendEnable = validityState.isAllFilledAndAgreed() && ! PasswordStrength.isEmpty(phoneInput.getText().toString());
					updateRegisterButton(isSendEnable && agreeCheckBox.isChecked() && isFormValid());
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		};
		// The watcher gets 11, the same minimum phone length isFormValid demands. The listener is
		// also handed to the field itself, so both paths update the same flag.
		phoneInput.addTextChangedListener(new LengthLimitWatcher(this,11,validityPhoneNumListener));
		phoneInput.setValidityListener(validityPhoneNumListener);

		// 添加密码输入长度限制
		ValidityListener validityPasswordListener = new ValidityListener() {
			@Override
			public void onValidityChanged(boolean valid) {
				try {
					validityState.setPasswordFilled(valid);
					boolean isSendEnable = validityState.isAllFilledAndAgreed() && ! PasswordStrength.isEmpty(passwordInput.getText().toString());
					updateRegisterButton(isSendEnable && agreeCheckBox.isChecked() && isFormValid());
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		};
		passwordInput = (ClearEditText) findViewById(R.id.edit_password);
		// Password input counts as complete from 6 characters, the shortest valid password.
		passwordInput.addTextChangedListener(new LengthLimitWatcher(this,6,validityPasswordListener));
		passwordInput.setValidityListener(validityPasswordListener);

		// 验证码
		validateCodeInput = (ClearEditText) findViewById(R.id.edit_input_validate_code);
		// 添加验证码长度限制
		ValidityListener validityCodeListener = new ValidityListener() {
			@Override
			public void onValidityChanged(boolean valid) {
				try {
					// This listener stores its result through setAgreed, so that FormState flag
					// follows the code field. The checkbox itself is read directly through
					// isChecked.
					validityState.setAgreed(valid);
					boolean isSendEnable = validityState.isAllFilledAndAgreed() && !PasswordStrength.isEmpty(validateCodeInput.getText().toString());
					updateRegisterButton(isSendEnable && agreeCheckBox.isChecked() && isFormValid());
				}catch (Exception e){
					e.printStackTrace();

				}

			}
		};
		// The watcher is given 4 for the code field. isFormValid applies its own separate rule to
		// the code.
		validateCodeInput.addTextChangedListener(new LengthLimitWatcher(this, 4,validityCodeListener));
		validateCodeInput.setValidityListener(validityCodeListener);
		// Unlike the other inputs, the recommender field sets no FormState flag and, being
		// optional, need not be filled. It only triggers a re-evaluation of the button.
		ValidityListener validityRecommenderListener  = new ValidityListener() {
			@Override
			public void onValidityChanged(boolean valid) {
				try {
					boolean isSendEnable = validityState.isAllFilledAndAgreed();
					updateRegisterButton(isSendEnable && agreeCheckBox.isChecked() && isFormValid());
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		};
		recommenderInput = (ClearEditText) findViewById(R.id.edit_input_recommender);
		recommenderInput.addTextChangedListener(new LengthLimitWatcher(this,4,validityRecommenderListener));
		recommenderInput.setValidityListener(validityRecommenderListener);
		agreeCheckBox = (CheckBox) findViewById(R.id.tv_ticketd);
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					// isChecked here is the new state passed by the callback, so ticking or
					// unticking the box re-evaluates the same rule as the text listeners.
					boolean isSendEnable = validityState.isAllFilledAndAgreed() && isChecked;
					updateRegisterButton(isSendEnable && agreeCheckBox.isChecked() && isFormValid());
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		registerButton = (Button) findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);
		// Sets the button's starting state with the same rule the listeners use, so it matches the
		// form before any typing.
		updateRegisterButton(validityState.isAllFilledAndAgreed() && agreeCheckBox.isChecked() && isFormValid());

	}
	// 发送验证码并启动倒计时
	private void sendSmsCode(String phone ,String ticket) {
		// The checks read the phone field itself, while the request below sends the phone
		// argument. onClick passes that same field text, so the two match.
		final String phoneText = phoneInput.getText().toString();
		boolean isValid = PhoneValidator.isValid(phoneText);
		// The empty check runs after PhoneValidator has already been called, and returns first, so
		// an empty field shows the empty message rather than the invalid one.
		if (phoneText == null || "".equals(phoneText)) {
			showMessage("手机号码不能为空");
			return;
		}
		if (!isValid) {
			showMessage("手机号码不正确");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		// Tags the request with the REGISTER scene. The same key is used below to look up the
		// resend interval for this phone.
		params.put("smsScene", "REGISTER");
		ApiClient.sendSmsCode(this, ApiConfig.apiBaseUrl, params, new ResponseHandler(){
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				MessageCodeBean codeBean = gson.fromJson(response, MessageCodeBean.class);
				// Only a parsed bean whose code is "0000" shows the server message and starts the
				// lockout. Any other reply leaves the link enabled and shows nothing.
				if (codeBean != null && "0000".equals(codeBean.getCode())) {
					String message = codeBean.getMessage();
					MessageDialog.show(PJHRegisterActivity.this, message);
					// The link is disabled before the countdown so repeated taps cannot send again
					// until onFinish re-enables it.
					sendCodeView.setEnabled(false);
					SmsCodeFactory instance = SmsCodeFactory.getInstance(getApplicationContext());
					Long sendInterval = instance.getSendInterval(phoneText, "REGISTER");
					// The interval is in milliseconds, with one tick per second. The label shows
					// whole seconds left by integer division, e.g. 59500 ms left shows 59秒后重试.
					CountDownTimer countDownTimer = new CountDownTimer(sendInterval, 1000) {

						public void onTick(long millisUntilFinished) {

							sendCodeView.setText(millisUntilFinished / 1000 + "秒后重试");

						}

						public void onFinish() {
							sendCodeView.setText("重新发送");
							sendCodeView.setEnabled(true);
						}
					};
					countDownTimer.start();
				}
			}
			@Override
			public void handleError(Context context, String errorResponse) {
				try {
					String errorCode = new JSONObject(errorResponse).getString("code");
					JSONObject jsonObject = new JSONObject(errorResponse);
					// Only error code "9" is shown to the user: the message of the first subErrors
					// entry is displayed and the link is reset. Other codes, or JSON that cannot
					// be parsed, end in the catch with nothing shown.
					if ("9".equals(errorCode)) {
						JSONObject object = (JSONObject) jsonObject.getJSONArray("subErrors").get(0);
						object.getString("code");
						String message = object.getString("message");
						MessageDialog.show(context, message);
						sendCodeView.setText("重新发送");
						sendCodeView.setEnabled(true);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				}});
	}


	@Override
	public void applyStatusBarStyle() {
	}

	//Android4.4调整titlebar高度
	public void adjustTitleBarHeight() {
		// From API 19 on, the title bar is made taller by the status bar height, e.g. 48 px plus
		// 24 px gives 72 px. The work is posted so getHeight is read after layout. The cast
		// requires the bar's parent to be a FrameLayout.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
			final int statusBarHeight = getStatusBarHeight();
			titleBar.post(new Runnable() {

				@Override
				public void run() {
					int titlebarHeight = titleBar.getHeight();
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleBar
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
			// 登录
			case R.id.tv_login:
			    // Opening login also finishes this screen, so pressing back from login does not
			    // return to registration.
			    Intent loginIntent = new Intent(PJHRegisterActivity.this,PJHLoginActivity.class);
				startActivity(loginIntent);
				finish();
				break;
			//获取验证码
			case R.id.tv_register_validate_code:
				try{
					// Without a network it shows a dialog and returns before sendSmsCode, so no
					// countdown starts.
					if (!NetworkUtils.isNetworkAvailable(this)) {
						MessageDialog.show(PJHRegisterActivity.this, "网络未连接");
						return;
					}
					String phone = phoneInput.getText().toString();
					sendSmsCode(phone,"");
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			//用户协议
			case R.id.tv_register_protcol:
			    ProtocolDialog protocolDialog = new ProtocolDialog(this,R.style.update_custom_dialog);
			    // The agreement text is read from the protocel.txt asset each time the link is
			    // tapped.
			    protocolDialog.showContent(AssetReader.readAsset(this,"protocel.txt"));
			    protocolDialog.show();
			    break;
			//注册
			case R.id.btn_register:
				try{
					if (!NetworkUtils.isNetworkAvailable(this)) {
						MessageDialog.show(PJHRegisterActivity.this, "网络未连接");
						return;
					}
					final String phone = phoneInput.getText().toString();
					String password = passwordInput.getText().toString();
					final String smsCode = validateCodeInput.getText().toString();
					final  String recommenderCode = recommenderInput.getText().toString();
					boolean isValid = PhoneValidator.isValid(phone);
					boolean isValidPassword = NetworkUtils.isValidPassword(password);
					// Checks run in this order and stop at the first failure with one message:
					// empty phone, invalid phone, empty password, password rule, empty code,
					// recommender equal to phone. An empty recommender passes and is sent as an
					// empty string.
					if (phone == null || "".equals(phone)) {
						showMessage("手机号码不能为空");
						return;
					}
					if (!isValid) {
						showMessage("手机号码不正确");
						return;
					}

					if (password == null || "".equals(password)) {
						showMessage("密码不能为空");
						return;
					}
					if (!isValidPassword) {
						showMessage(getString(R.string.input_new_password_form));
						return;
					}
					if (smsCode == null || "".equals(smsCode)) {
						showMessage("验证码不能为空");
						return;
					}
					if (phone.equals(recommenderCode)){
						showMessage("邀请码不能与当前注册手机号相同");
						return;
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("phone", phone);
					params.put("smsCode", smsCode);
					// Only the password is encrypted, from its bytes in the platform default
					// charset. The other fields are sent as typed.
					params.put("password", CryptoUtils.encrypt(password.getBytes()));
					params.put("recommenderCode", recommenderCode);
					ApiClient.register(this, ApiConfig.apiBaseUrl, params, new ResponseHandler(){

						@Override
						public void onResponse(String response) {
							Gson gson = new Gson();
							LoginBean loginBean = gson.fromJson(response, LoginBean.class);
							// For any code other than "0000", onResponse does nothing, so the user
							// stays on the form.
							if (loginBean != null && "0000".equals(loginBean.getCode())) {
								String sessionId = loginBean.getData().getSessionId();
								// The session id goes into the static ApiConfig.token and into
								// preferences, together with the logged-in flag, before
								// LoginManager and the cookies receive it.
								ApiConfig.token = sessionId;
								AppPreferences.getInstance(PJHRegisterActivity.this).setIsLogin(1);
								AppPreferences.getInstance(PJHRegisterActivity.this).setSessionId(sessionId);
								String headImage = loginBean.getData().getHeadImage();
								AppPreferences.getInstance(PJHRegisterActivity.this).setPhone(phone);
								AppPreferences.getInstance(PJHRegisterActivity.this).setHeadImage(headImage);
								LoginManager.getInstance().login(PJHRegisterActivity.this, sessionId);
								// Both the sessionId and phone cookies are written for the base
								// URL and the invest URL, so pages loaded from either address get
								// them.
								syncCookie(PJHRegisterActivity.this, ApiConfig.baseUrl, "sessionId =" + sessionId);
								syncCookie(PJHRegisterActivity.this, ApiConfig.investApiUrl, "sessionId =" + sessionId);
								syncCookie(PJHRegisterActivity.this, ApiConfig.baseUrl, "phone =" +phone);
								syncCookie(PJHRegisterActivity.this, ApiConfig.investApiUrl, "phone =" +phone);
								String message =MessageResources.getMessage("register.sucess");
								MessageDialog.show(PJHRegisterActivity.this, message);
								Intent redBagIntent = new Intent(PJHRegisterActivity.this, PJHRegisterRedBagActivity.class);
								redBagIntent.putExtra("rate", loginBean.getData().getRate());
								redBagIntent.putExtra("ticketType", loginBean.getData().getTicketType());
								redBagIntent.putExtra("ticketStr", loginBean.getData().getTicketStr());
								Intent registerSucessIntent = new Intent(PJHRegisterActivity.this,PJHRegisterSucessActivity.class);
								// The gotoActivityType that opened registration is passed on to
								// the success screen, defaulting to 0 when the extra is absent.
								registerSucessIntent.putExtra("gotoActivityType", getIntent().getIntExtra("gotoActivityType",0));
								startActivity(registerSucessIntent);
								// The red-bag popup opens over the success screen.
								startActivity(redBagIntent);
								// The refresh broadcast is sent before finish, so this screen is
								// gone once the two new screens are up.
								sendBroadcast(new Intent("com.pjh.app.home.refresh"));
								finish();
							}
						}
					});
				}catch (Exception e){
					e.printStackTrace();
				}


				break;
			default:
				break;
		}
	}


	/**
	 * 表单校验
	 */
	public boolean isFormValid() {
		// Returns false at the first rule that fails: empty phone, fewer than 11 characters,
		// PhoneValidator rejection, password rule. The code rule applies only to non-numeric
		// input, e.g. "ab12" fails for being under 6 characters. The recommender never makes the
		// form invalid.
		String phone = phoneInput.getText().toString();
		String password = passwordInput.getText().toString();
		String validateCode = validateCodeInput.getText().toString();
		recommenderInput.getText().toString();
		boolean validPassword = NetworkUtils.isValidPassword(password);
		if (phone == null || "".equals(phone)) {
			return false;
		}
		if(phone.length()<11){
			return false;
		}
		if (!PhoneValidator.isValid(phone)) {
			return false;
		}
		if (!validPassword) {
			return false;
		}
		if (!NetworkUtils.isNumeric(validateCode)) {
			if(validateCode.length()<6){
				return false;
			}
		}

		return true;
	}

	// 更新注册按钮
	public void updateRegisterButton(boolean sendEnable) {
		// The enabled state and the background drawable always change together, so the button's
		// look matches whether it can be tapped.
		if (sendEnable) {
			registerButton.setEnabled(true);
			registerButton.setBackground(ContextCompat.getDrawable(this, R.drawable.app_button_selector));
		} else {
			registerButton.setEnabled(false);
			registerButton.setBackground(ContextCompat.getDrawable(this, R.drawable.login_btn_normal_shape));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
