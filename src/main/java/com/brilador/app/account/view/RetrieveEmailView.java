/*
 * Drives the email step of password retrieval. A listener on the single email field re-checks the
 * text with NetworkUtils.isEmail, stores the result in formState and enables the next button when
 * the text is non-empty and valid. Pressing next checks the network and requests an email code for
 * the EMAIL_PASSWORD_RETRIEVAL scene. On code "0000" it shows the server message and opens
 * PJHEmailValidateActivity with the email and scene as extras. The context is cast to BaseActivity
 * for messages, so the host must be one.
 */
package com.brilador.app.account.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.brilador.app.R;
import com.brilador.app.View.ClearEditText;
import com.brilador.app.account.PJHEmailValidateActivity;
import com.brilador.app.account.form.FormState;
import com.brilador.app.account.form.LengthLimitWatcher;
import com.brilador.app.account.form.ValidityListener;
import com.brilador.app.account.bean.MessageCodeBean;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.NetworkUtils;
import com.brilador.app.utils.PasswordStrength;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetrieveEmailView extends BaseView implements View.OnClickListener {
	
	
	
	private ClearEditText emailInput;

	private Button nextButton;
	
	/**
	 * Only the name flag is used here, and it holds whether the email text passed isEmail.
	 */
	private FormState formState = new FormState();
	
	public RetrieveEmailView(Context context) {
		super(context);
		initView();
	}

	@Override
	public void initView() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.retrieve_email_layout, null);


		emailInput = (ClearEditText) rootView
				.findViewById(R.id.edit_email_number);
		
		ValidityListener emailListener = new ValidityListener() {
			@Override
			public void onValidityChanged(boolean valid) {
				try { 
						
					// The flag passed in by LengthLimitWatcher is ignored. Validity comes from
					// NetworkUtils.isEmail on the current text.
					boolean isEmail = NetworkUtils.isEmail(emailInput.getText().toString());
						formState.setNameFilled(isEmail);
					boolean emailFilled = isEmail && !PasswordStrength.isEmpty(emailInput.getText().toString());
					setButtonEnabled( emailFilled&&isFormValid());
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The same listener goes to both the watcher and setValidityListener, so either path
		// re-checks the email.
		emailInput.addTextChangedListener(new LengthLimitWatcher(context,11,emailListener));
		emailInput.setValidityListener(emailListener);
		
		nextButton = (Button) rootView.findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		// While the field is empty, isFormValid() returns false, so the next button starts
		// disabled.
		setButtonEnabled(formState.isNameFilled()&&isFormValid());
	}

	/**
	 * 向后台服务器 发送验证码请求
	 */
	private void sendEmailCode(String email,String emailCode) {
		// Validation reads emailInput directly while the request uses the email argument; onClick
		// passes that same text.
		final String emailStr = emailInput.getText().toString();
		boolean isEmail = NetworkUtils.isEmail(emailStr);
		if (emailStr!=null && !"".equals(emailStr)) {
			if (!isEmail) {
				((BaseActivity)context).showMessage("邮箱号码不正确");
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("email", email);
				params.put("emailScene", "EMAIL_PASSWORD_RETRIEVAL");
				params.put("userType","2");
				// Calls API method "email.sendEmailCode", version "1.0", at ApiConfig.apiBaseUrl
				// with the email, the scene and userType "2".
				ApiClient.request(context, "1.0", ApiConfig.apiBaseUrl, "email.sendEmailCode", params, true,
						new ResponseHandler() {
							// 当加载成功时回调
							@Override
							public void onResponse(String value) {
								MessageCodeBean bean = new Gson().fromJson(value, MessageCodeBean.class);
								if (bean != null) {
									if("0000".equals(bean.getCode())) {			
										String msg = bean.getMessage();
										MessageDialog.show(context, msg);
										// Reads the field at response time, so the extra holds
										// whatever is typed when the reply arrives.
										String currentEmail = emailInput.getText().toString();

										Intent intent =new Intent(context,PJHEmailValidateActivity.class);
										intent.putExtra("email", currentEmail);
										intent.putExtra("emailScene","EMAIL_PASSWORD_RETRIEVAL");
										context.startActivity(intent);
									}
								}
							}
							// 当请求不成功时回调
							@Override
							public void handleError(Context context, String value) {
								// As on the register screen, only error code "9" shows the first
								// subErrors message; anything else is only printed.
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
										MessageDialog.show(context, subMsgError);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

				);
			}
		}else {
			((BaseActivity)context).showMessage("邮箱号码不能为空");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				try {
					// Without a network connection, no request is sent and a "network not
					// connected" message is shown.
					if (NetworkUtils.isNetworkConnected(context)) {
						sendEmailCode(emailInput.getText().toString(),"");
					}else {
						MessageDialog.show(context, "网络未连接");					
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
	 * Same rule as the field listener: a non-empty text that passes NetworkUtils.isEmail.
	 */
	public boolean isFormValid() {
		String emailStr = emailInput.getText().toString();
		return !(emailStr == null || "".equals(emailStr)) &&
				NetworkUtils.isEmail(emailStr)
				 ;
	}

	/**
	 * Sets the background drawable along with the enabled state, so the button's look follows the
	 * state it is set to.
	 */
	public void setButtonEnabled(boolean isEnable) {	
		if(isEnable){
			nextButton.setEnabled(true);
			nextButton.setBackground(ContextCompat.getDrawable(context, R.drawable.app_button_selector));		
		}else {
			nextButton.setEnabled(false);	
			nextButton.setBackground(ContextCompat.getDrawable(context, R.drawable.login_btn_normal_shape));	

		}
	}
}
