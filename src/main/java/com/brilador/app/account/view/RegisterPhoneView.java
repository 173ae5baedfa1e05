/*
 * Builds the phone registration form and sends its two server requests. Each input gets an
 * AccountCallback watcher and a validity listener. These record per-field flags in formState and
 * re-check whether the register button may be enabled, which needs formState.isValid(), the
 * ticketCheck box and isFormValid() all to be true. The send-code link calls sendSmsCode, which
 * asks for a REGISTER SMS code and on success runs a countdown on the link. The register button
 * checks each field in turn and posts the registration. On code "0000" it stores the session in
 * AppConstants, UserPreferences and cookies, opens the success screen and finishes the host. The
 * context is cast to PJHRegisterActivity throughout, so the view must be created by that activity.
 */
package com.brilador.app.account.view;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brilador.app.R;
import com.brilador.app.View.ClearEditText;
import com.brilador.app.http.HttpCallback;
import com.brilador.app.http.HttpClient;
import com.brilador.app.account.PJHRegisterActivity;
import com.brilador.app.account.PJHRegisterSucessActivity;
import com.brilador.app.account.input.AccountCallback;
import com.brilador.app.account.input.FormState;
import com.brilador.app.account.input.InputListener;
import com.brilador.app.account.bean.LoginBean;
import com.brilador.app.account.bean.MessageCodeBean;
import com.brilador.app.i18n.StringResources;
import com.brilador.app.dialog.AgreementDialog;
import com.brilador.app.dialog.DialogUtils;
import com.brilador.app.utils.AppConstants;
import com.brilador.app.utils.AssetUtils;
import com.brilador.app.utils.EncryptUtils;
import com.brilador.app.utils.NetUtils;
import com.brilador.app.utils.PhoneUtils;
import com.brilador.app.utils.SmsCodeFactory;
import com.brilador.app.utils.StringUtils;
import com.brilador.app.utils.UserPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the protocol link, the send-code link and the register button, told apart by
 * view id in onClick.
 */
public class RegisterPhoneView extends BaseView implements View.OnClickListener {
	
	
	
	private ClearEditText phoneInput;
	private ClearEditText passwordInput;
	private CheckBox passwordToggle;
	private TextView sendCodeText;
	private ClearEditText codeInput;
	private TextView protocolText;
    private CheckBox ticketCheck;
	private ClearEditText recommenderInput;
	private Button registerButton;
	
	/**
	 * Holds the validity flags the field listeners report; its isValid() result is one of the
	 * three conditions checked before enabling the register button.
	 */
	private FormState formState = new FormState();
	
	/**
	 * initView runs here, so every field is assigned before a listener or onClick can use it.
	 */
	public RegisterPhoneView(Context context) {
		super(context);
		initView();
	}

	@Override
	public void initView() {
		// Inflated with a null parent, so the layout is not attached here and its root layout
		// params are not applied.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.register_phone_layout, null);

		protocolText = (TextView) rootView.findViewById(R.id.tv_register_protcol);
		protocolText.setOnClickListener(this);
		
		sendCodeText = (TextView) rootView.findViewById(R.id.tv_register_validate_code);
		sendCodeText.setOnClickListener(this);
		
		
		phoneInput = (ClearEditText) rootView
				.findViewById(R.id.edit_phone_number);
		
		// Stores the phone flag, then enables register only if the phone text is non-empty,
		// ticketCheck is checked and isFormValid() passes. For example, a valid flag with
		// "13800000000" typed but the box unchecked leaves the button disabled.
		InputListener phoneNumberListener = new InputListener() {
			@Override
			public void onValidChanged(boolean valid) {
				try {
					formState.setPhoneValid(valid);
					// ticketCheck is assigned later in initView; if this runs before that, the
					// exception is caught and printed and the button is left as it was.
					boolean isNumberNotEmpty = formState.isValid() && !StringUtils.isEmpty(phoneInput.getText().toString());
					setButtonEnabled( isNumberNotEmpty&&ticketCheck.isChecked()&&isFormValid()  );
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The same listener goes to both the text watcher and setValidityListener, so either path
		// updates the phone flag in formState.
		phoneInput.addTextChangedListener(new AccountCallback(context,11,phoneNumberListener));
		phoneInput.setValidityListener(phoneNumberListener);
		
		// Same pattern as the phone listener, but for the password flag and password text.
		InputListener inputlistener = new  InputListener() {
			@Override
			public void onValidChanged(boolean valid) {
				try {
					formState.setPasswordValid(valid);
					boolean isPasswordNotEmpty = formState.isValid() && !StringUtils.isEmpty(passwordInput.getText().toString());	
					setButtonEnabled(isPasswordNotEmpty&&ticketCheck.isChecked()&&isFormValid());
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		passwordInput = (ClearEditText) rootView
				.findViewById(R.id.edit_password);
		
		passwordInput
		.addTextChangedListener(new AccountCallback(context, 20,inputlistener));
		passwordInput.setValidityListener(inputlistener);
		passwordToggle = (CheckBox) rootView
				.findViewById(R.id.check_password_eyes);
		// When checked, the password is shown as plain text; when unchecked, it is masked. Either
		// way the cursor is moved back to the end of the text after the switch.
		passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if (arg1) {
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					passwordInput.setSelection(passwordInput.getText().toString().length());
				} else {
					passwordInput.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					passwordInput.setSelection(passwordInput.getText().toString().length());
				}
			}

		});
		codeInput = (ClearEditText) rootView.findViewById(R.id.edit_input_validate_code);
		// Same pattern again, for the SMS code flag and code text.
		InputListener codeInputListener =new  InputListener() {
			@Override
			public void onValidChanged(boolean valid) {
				try {
					formState.setCodeValid(valid);
					boolean isCodeNotEmpty = formState.isValid() && !StringUtils.isEmpty(codeInput.getText().toString());
					setButtonEnabled(isCodeNotEmpty&&ticketCheck.isChecked()&&isFormValid());
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}; 
		codeInput.addTextChangedListener(new AccountCallback( context,4,codeInputListener));
		codeInput.setValidityListener(codeInputListener);
		
		// Sets no formState flag; it only re-runs the enable check with the current flags, so
		// recommender text by itself never blocks registration.
		InputListener re = new  InputListener() {
			@Override
			public void onValidChanged(boolean valid) {
				try {
					boolean isIntPutNotEmpty = formState.isValid();
					setButtonEnabled(isIntPutNotEmpty&&ticketCheck.isChecked()&&isFormValid());
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		recommenderInput = (ClearEditText) rootView.findViewById(R.id.edit_input_recommender);
		recommenderInput.addTextChangedListener(new AccountCallback( context,4,re));
		recommenderInput.setValidityListener(re);
		ticketCheck = (CheckBox) rootView.findViewById(R.id.tv_ticketd);
		// Checking or unchecking re-runs the same three-part condition, and an unchecked box
		// always disables the button.
		ticketCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					boolean enable=formState.isValid();
					if(enable&&ticketCheck.isChecked()&&isFormValid()) {
						setButtonEnabled(true);				
					}else {	
						setButtonEnabled(false);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		registerButton = (Button) rootView.findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);
		// While the phone field is empty, isFormValid() returns false, so the button starts
		// disabled.
		setButtonEnabled(formState.isValid()&&ticketCheck.isChecked()&&isFormValid());
	}

	/**
	 * 向后台服务器 发送验证码请求
	 */
	private void sendSmsCode(String phoneNumber,String emailCode) {
		// Validation reads phoneInput directly while the request uses the phoneNumber argument;
		// onClick passes that same text, so the two agree.
		final String phoneNumberStr = phoneInput.getText().toString();
		boolean isPhoneNumber = PhoneUtils.isPhoneNumber(phoneNumberStr);
		// The empty check runs before the format check, so an empty field gets the "cannot be
		// empty" message rather than the "incorrect" one.
		if (phoneNumberStr!=null && !"".equals(phoneNumberStr)) {
			if (!isPhoneNumber) {
				((PJHRegisterActivity)context).showMessage("手机号码不正确");
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", phoneNumber);
				params.put("smsScene", "REGISTER");
				params.put("userType","2");
				HttpClient.requestSmsCode(context, AppConstants.SERVER_URL, params,
						new HttpCallback() {
							// 当加载成功时回调
							@Override
							public void onSuccess(String value) {
								// Only response code "0000" counts as success; any other code
								// leaves the link enabled and shows nothing.
								MessageCodeBean mlist = new Gson().fromJson(value, MessageCodeBean.class);
								if (mlist != null) {
									if("0000".equals(mlist.getCode())) {			
										String msg = mlist.getMessage();
										DialogUtils.showMessage(context, msg);
										// Disabled so no second request can start until the
										// countdown's onFinish turns it back on.
										sendCodeText.setEnabled(false);

										// The countdown length comes from SmsCodeFactory, keyed by
										// this phone and the REGISTER scene, in milliseconds with
										// a tick every 1000 ms. With 60000, onTick divides the
										// remaining milliseconds by 1000 and shows 59, 58, and so
										// on.
										Long maxtime = SmsCodeFactory.getInstance(context.getApplicationContext()).getCountdownTime(phoneNumberStr, "REGISTER");
										new CountDownTimer(maxtime,
												1000) {

											@Override
											public void onTick(long arg0) {
												sendCodeText.setText(""
														+ arg0 / 1000 + "秒后重试");
											}

											@Override
											public void onFinish() {
												sendCodeText
														.setText("重新发送");
												sendCodeText
														.setEnabled(true);
											}
										}.start();
									}
								}
							}
							// 当请求不成功时回调
							@Override
							public void onFailure(Context context, String value) {
								// Only error code "9" is handled: the message of the first
								// subErrors entry is shown and the link is reset. Other codes, or
								// JSON without these keys, end in the catch and are only printed.
								try {
									JSONObject jsonObject = new JSONObject(
											value);
									String errorCode = jsonObject
											.getString("code");
									JSONObject error = new JSONObject(
											value);
									if (("9")
											.equals(errorCode)) {
										JSONArray subErrors = error
												.getJSONArray("subErrors");
										// 筛选出subErrors 的第一项
										JSONObject json = (JSONObject) subErrors
												.get(0);
										json.getString("code");
										String subMsgError = json
												.getString("message");
										DialogUtils.showMessage(context, subMsgError);
										sendCodeText.setText("重新发送");
										sendCodeText
												.setEnabled(true);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

				);
			}
		}else {
			((PJHRegisterActivity)context).showMessage("手机号码不能为空");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_register_protcol:
				// Shows the text of the asset file enterprise_protocel.txt in an AgreementDialog
				// under a fixed title.
				AgreementDialog dialog = new AgreementDialog(context,R.style.update_custom_dialog);
				String result = AssetUtils.readAsset(context, "enterprise_protocel.txt");
				dialog.setTitleText("示例平台企业服务协议");
				dialog.setContent(result);
				dialog.show();
				break;
			case R.id.tv_register_validate_code:
				try {
					// Without a network connection, no request is made and a "network not
					// connected" message is shown.
					if (NetUtils.isNetworkConnected(context)) {
						sendSmsCode(phoneInput.getText().toString(),"");
					}else {
						DialogUtils.showMessage(context, "网络未连接");					
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_register:
				try {
					if (NetUtils.isNetworkConnected(context)) {			
						final String phoneNumber = phoneInput.getText().toString();
						String password = passwordInput.getText().toString();
						String verifyCode = codeInput.getText().toString();	
						String recommenderCode = recommenderInput.getText().toString();					
						boolean isPhoneNumber = PhoneUtils.isPhoneNumber(phoneNumber);
						boolean isPassword = NetUtils.isValidPassword(password);	
						// Checks run in a fixed order and stop at the first failure: phone empty,
						// phone format, password empty, password rule, code empty, recommender
						// equal to phone. For example, a valid phone with an empty password shows
						// only the password-empty message.
						if (phoneNumber == null || "".equals(phoneNumber)) {
							((PJHRegisterActivity)context).showMessage("手机号码不能为空");
						}else {					
							if (!isPhoneNumber) {	
								((PJHRegisterActivity)context).showMessage("手机号码不正确");						
							}else {
								if (password == null || "".equals(password)) {
									((PJHRegisterActivity)context).showMessage("密码不能为空");
								}else {
									if (!isPassword) {
										((PJHRegisterActivity)context).showMessage(((PJHRegisterActivity)context).getString(
												R.string.input_new_password_form));
									}else {
										if (verifyCode == null || "".equals(verifyCode)) {
											((PJHRegisterActivity)context).showMessage("验证码不能为空");
										}else {
											// The recommender code may be empty; the only case
											// that blocks here is one equal to the phone number.
											if (phoneNumber.equals(recommenderCode)) {
												((PJHRegisterActivity)context).showMessage("邀请码不能与当前注册手机号相同");
											}else{
												Map<String, String> params = new HashMap<String, String>();
												params.put("phone", phoneNumber);
												params.put("smsCode", verifyCode);
												params.put("userType","2");
												// Only the password is sent through
												// EncryptUtils.encrypt, as bytes in the platform
												// default charset; the other fields go as typed.
												params.put("password", EncryptUtils.encrypt(password.getBytes()));
												params.put("recommenderCode", recommenderCode);
												HttpClient.register(context,AppConstants.SERVER_URL, params, new HttpCallback() {
													// 当加载成功时回调
													@Override
													public void onSuccess(String value) {
														// Success again means code "0000"; any other code
														// leaves the screen as it is, with no message.
														LoginBean registerName = new Gson().fromJson(value, LoginBean.class);
														if (registerName!=null) {
															String code = registerName.getCode();
															if("0000".equals(code)) {
																String sessionId = registerName.getData().getSessionId();
																// The session ID is kept in the static
																// AppConstants.SESSION_ID and in UserPreferences, so
																// both sources hold the same value afterwards.
																AppConstants.SESSION_ID=sessionId;
																// 登录类型
																UserPreferences.getInstance(context.getApplicationContext()).setLoginType(1);
																UserPreferences.getInstance(context.getApplicationContext()).setSessionId(sessionId);
																String headImageUrl = registerName.getData().getHeadImage();
																// isReal and enterpriseType are turned into strings
																// by concatenation, and those strings go to both
																// preferences and cookies.
																String isReal = registerName.getData().getIsReal()+"";
																String enterpriseType = registerName.getData().getEnterpriseType()+"";
																
																UserPreferences.getInstance(context.getApplicationContext()).setHeadImage(headImageUrl);
																UserPreferences.getInstance(context.getApplicationContext()).setPhone(phoneNumber);
																UserPreferences.getInstance(context.getApplicationContext()).setIsReal(isReal);
																// After this last preference, each of sessionId,
																// phone, isReal and enterpriseType is also set as a
																// cookie on both COOKIE_URL_PRIMARY and
																// COOKIE_URL_SECONDARY, in the form "name =value".
																UserPreferences.getInstance(context.getApplicationContext()).setEnterpriseType(enterpriseType);
																((PJHRegisterActivity) context).setCookie(context.getApplicationContext(), AppConstants.COOKIE_URL_PRIMARY,
																		"sessionId ="+sessionId);
																((PJHRegisterActivity) context).setCookie(context.getApplicationContext(), AppConstants.COOKIE_URL_SECONDARY,
																		"sessionId ="+sessionId);
																((PJHRegisterActivity) context).setCookie(context.getApplicationContext(), AppConstants.COOKIE_URL_PRIMARY,
																		"phone ="+phoneNumber);
																((PJHRegisterActivity) context).setCookie(context.getApplicationContext(), AppConstants.COOKIE_URL_SECONDARY,
																		"phone ="+phoneNumber);

																((PJHRegisterActivity) context).setCookie(context.getApplicationContext(), AppConstants.COOKIE_URL_PRIMARY,
																		"isReal ="+isReal);
																((PJHRegisterActivity) context).setCookie(context.getApplicationContext(), AppConstants.COOKIE_URL_SECONDARY,
																		"isReal ="+isReal);
																((PJHRegisterActivity) context).setCookie(context.getApplicationContext(), AppConstants.COOKIE_URL_PRIMARY,
																		"enterpriseType ="+enterpriseType);
																((PJHRegisterActivity) context).setCookie(context.getApplicationContext(), AppConstants.COOKIE_URL_SECONDARY,
																		"enterpriseType ="+enterpriseType);
																String res =StringResources.get("register.sucess");
																DialogUtils.showMessage(context.getApplicationContext(), res);
																// gotoActivityType is passed on from the host's own
																// intent, or 0 if it is absent. The success screen
																// is then started, the refresh broadcast sent, and
																// the host finished, so the register screen leaves
																// the back stack.
																Intent  s = new Intent(context.getApplicationContext(),PJHRegisterSucessActivity.class);
																s.putExtra("gotoActivityType",((PJHRegisterActivity) context).getIntent().getIntExtra("gotoActivityType", 0));
																((PJHRegisterActivity) context).startActivity(s);

																((PJHRegisterActivity) context).sendBroadcast(new Intent("com.pjh.app.home.refresh"));

																((PJHRegisterActivity) context).finish();
															
															}
														}
													}
												});
											}
										}
									}
								}
							}
						}
					}else {
						DialogUtils.showMessage(context, "网络未连接");					
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
	/**
	 * The phone must be non-empty, longer than 10 characters and pass PhoneUtils.isPhoneNumber;
	 * the password must pass NetUtils.isValidPassword; the code must be empty or at least 6
	 * characters. So a code of "1234" fails, while an empty code passes.
	 */
	public boolean isFormValid() {
		String phoneNumber = phoneInput.getText().toString();
		String password = passwordInput.getText().toString();
		String codeStr = codeInput.getText().toString();
		recommenderInput.getText().toString();
		return !( phoneNumber == null || "".equals(phoneNumber)) &&  phoneNumber.length()>10&&
				PhoneUtils.isPhoneNumber(phoneNumber)&&
				NetUtils.isValidPassword(password) &&(NetUtils.isEmpty(codeStr)||codeStr.length()>=6) ;
	}

	/**
	 * Sets the background drawable along with the enabled state, so the button's look follows the
	 * state it is set to.
	 */
	public void setButtonEnabled(boolean isEnable) {	
		if(isEnable){
			registerButton.setEnabled(true);
			registerButton.setBackground(ContextCompat.getDrawable(context, R.drawable.app_button_selector));		
		}else {
			registerButton.setEnabled(false);	
			registerButton.setBackground(ContextCompat.getDrawable(context, R.drawable.login_btn_normal_shape));	

		}
	}
}
