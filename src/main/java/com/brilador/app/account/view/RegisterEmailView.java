/*
 * Builds and drives an email registration form that inflates a layout and wires the email and
 * password fields, a show-password toggle, an agreement checkbox and a register button. Each input
 * change updates the shared FormState and recomputes whether the button is enabled, which requires
 * FormState.isAllValid, the agreement box being checked and isInputValid. A register click checks
 * connectivity and the email, then posts a send-email-code request. On a matching success code it
 * opens PJHEmailValidateActivity with the email and password and finishes the hosting Activity.
 * The context must be an Activity, and a PJHRegisterActivity for the email tips, since it is cast
 * to both.
 */
package com.brilador.app.account.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brilador.app.R;
import com.brilador.app.View.ClearEditText;
import com.brilador.app.account.PJHEmailValidateActivity;
import com.brilador.app.account.PJHRegisterActivity;
import com.brilador.app.account.input.AccountCallback;
import com.brilador.app.account.input.InputListener;
import com.brilador.app.account.input.FormState;
import com.brilador.app.account.bean.MessageCodeBean;
import com.brilador.app.dialog.AgreementDialog;
import com.brilador.app.dialog.DialogUtils;
import com.brilador.app.http.HttpCallback;
import com.brilador.app.http.HttpClient;
import com.brilador.app.utils.AppConstants;
import com.brilador.app.utils.AssetUtils;
import com.brilador.app.utils.NetUtils;
import com.brilador.app.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterEmailView extends BaseView implements OnClickListener{
	
	private TextView protocolText;
	private ClearEditText emailEdit;
	private ClearEditText passwordEdit;
	private CheckBox passwordEyesBox;
	private CheckBox agreeCheck;
	private Button registerButton;
	private ClearEditText codeEdit;
	
	/**
	 * Shared validity flags, written by the email and password listeners and read by every enable
	 * check in this class.
	 */
	private FormState formState = new FormState();

	public RegisterEmailView(Context context) {
		super(context);
		// Built eagerly, so rootView is already set and BaseView.getView never calls initView
		// again.
		initView();
	}
	@Override
	public void initView() {
		// Inflated with no parent, so no container layout params are applied until the caller
		// attaches the view.
		rootView = LayoutInflater.from(context).inflate(R.layout.register_email_layout, null);
		protocolText = (TextView) rootView.findViewById(R.id.tv_register_protcol);
		protocolText.setOnClickListener(this);
		emailEdit = (ClearEditText) rootView.findViewById(R.id.edit_email_number);
		InputListener emailListener = new InputListener() {
			
			@Override
			public void onInputChanged(boolean isAllViewFill) {
				try {
					// Email validity comes from NetUtils.isEmail on the current text, not from the
					// isAllViewFill flag passed in.
					Boolean email = NetUtils.isEmail(emailEdit.getText().toString());
					formState.setEmailValid(email);
					// The emptiness check covers only this field; the password listener does the
					// same for its own field.
					boolean allValid = formState.isAllValid() && !StringUtils.isEmpty(emailEdit.getText().toString());
					setRegisterEnabled(allValid && agreeCheck.isChecked() && isInputValid());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The same listener is registered both as a text watcher through AccountCallback and as
		// the ClearEditText validity listener, so either path can trigger a recheck.
		emailEdit.addTextChangedListener(new AccountCallback(context, 11, emailListener));
		
		emailEdit.setValidityListener(emailListener);
		
		InputListener passwordListener = new InputListener() {
			
			@Override
			public void onInputChanged(boolean isAllViewFill) {
				try {
					// Unlike the email listener, password validity is taken directly from the flag
					// that the caller reports.
					formState.setPasswordValid(isAllViewFill);
					boolean allValid = formState.isAllValid() && !StringUtils.isEmpty(passwordEdit.getText().toString());
					setRegisterEnabled(allValid && agreeCheck.isChecked() && isInputValid());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Assigned after passwordListener is created but before it is attached, so the listener's
		// reads of passwordEdit see this field.
		passwordEdit = (ClearEditText) rootView.findViewById(R.id.edit_password);
		passwordEdit.addTextChangedListener(new AccountCallback(context, 6, passwordListener));
		
		passwordEdit.setValidityListener(passwordListener);
		
		passwordEyesBox = (CheckBox) rootView.findViewById(R.id.check_password_eyes);
		passwordEyesBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {  
		            //选择，则将密码设为明文。  
		        	passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  
		        	// Keeps the caret after the last character, whichever way the password is
		        	// displayed.
		        	passwordEdit.setSelection(passwordEdit.getText().toString().length());
		        } else {  
		            //不选择，则将密码设为暗文  
		        	passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());  
		        	passwordEdit.setSelection(passwordEdit.getText().toString().length());
		        }  
			}
		});
		
		agreeCheck = (CheckBox) rootView.findViewById(R.id.tv_ticketd);
		agreeCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					// The agreement box does not touch FormState; it only reruns the enable check
					// with its new checked state.
					boolean allValid = formState.isAllValid();
					setRegisterEnabled(allValid && agreeCheck.isChecked()  && isInputValid());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		registerButton = (Button) rootView.findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);
		
		// Sets the initial button state; with empty fields isInputValid returns false, so the
		// button starts disabled.
		setRegisterEnabled(formState.isAllValid()&& agreeCheck.isChecked()  && isInputValid());
		
	}
	
		/**
		 * Validates the text read from emailEdit, showing a tip through the hosting
		 * PJHRegisterActivity when it is empty or malformed, and otherwise posts the send-code
		 * request with the email argument.
		 */
		private void submitRegistration(String email, String password) {

			String emailString = emailEdit.getText().toString();
			boolean email2 = NetUtils.isEmail(emailString);
			
		if (emailString == null || "".equals(emailString)) {
			
			((PJHRegisterActivity)context).showTip("邮箱号码不能为空");
			
		} else if (!email2) {
			
			((PJHRegisterActivity)context).showTip("邮箱号码不正确");
			
		} else {
		
			// Request body: the address, the registration scene and a fixed userType.
			Map<String, String> params = new HashMap<>();
			params.put("email", email);
			params.put("emailScene", "EMAIL_REGISTER");
			params.put("userType", "2");
			
			HttpClient.post(context, AppConstants.SEND_EMAIL_CODE, params, new HttpCallback() {
				
				@Override
				public void onSuccess(String response) {
					
					// Gson can return null, for example on an empty response, so the bean is
					// null-checked before use.
					MessageCodeBean messgaeCodeBean = new Gson().fromJson(response, MessageCodeBean.class);

					// Only a non-null bean whose code equals this literal moves the flow forward;
					// any other code ends here with no message.
					if (messgaeCodeBean != null && "0000".equals(messgaeCodeBean.getCode())) {
						
						String message = messgaeCodeBean.getMessage();
						DialogUtils.showMessage(context, message);

						String username = emailEdit.getText().toString();
						String login_pwd = passwordEdit.getText().toString();

						// Passes the email and password to the validation screen, along with the
						// same scene value that was sent to the server.
						Intent intent = new Intent(context, PJHEmailValidateActivity.class);
						intent.putExtra("emailScene", "EMAIL_REGISTER");
						intent.putExtra("email", username);
						intent.putExtra("password", login_pwd);
						// The register Activity is finished right after the next one starts, so
						// back navigation does not return to this form.
						context.startActivity(intent);

						((Activity)context).finish();

					}
				}
	
				@Override
				public void onFailure(Context context, String e) {
					// The failure body is parsed as JSON, and a message is shown only for code
					// "9", taken from the first subErrors entry; a parse error, missing key or
					// empty array falls into the catch and is only logged.
					try {
						JSONObject json = new JSONObject(e);
						String bodyCode = json.getString("code");
	
						JSONObject errorJson = new JSONObject(e);
						if ("9".equals(bodyCode)) {
							JSONArray subErrorsJson = errorJson
									.getJSONArray("subErrors");
							JSONObject subObject = (JSONObject) subErrorsJson
									.get(0);
							subObject.getString("code");
							String errorMsg = subObject.getString("message");
							DialogUtils.showMessage(context,errorMsg);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
	
			});
			
		}
	}

	@Override
	public void onClick(View v) {
		// A switch over resource ids needs them to be compile-time constants, as they are in an
		// application module.
		switch (v.getId()) {
		case R.id.btn_register:
		
			try {
				// Connectivity is checked before any request; any exception is logged and
				// swallowed, leaving the form as it was.
				if (!NetUtils.isNetworkConnected(context)) {
					DialogUtils.showMessage(context, "网络未连接");
				} else {
					submitRegistration(emailEdit.getText().toString(), "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.tv_register_protcol:
			AgreementDialog agreementDialog = new AgreementDialog(context, R.style.update_custom_dialog);
			// The agreement text is read from assets and a new dialog is built on every tap.
			String protocol = AssetUtils.readAssetText(context, "enterprise_protocel.txt");
			agreementDialog.setTitleText("星河企业服务协议");
			agreementDialog.setContentText(protocol);
			agreementDialog.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * <p>Description: 判断输入状态</p>
	 */
	public boolean isInputValid() {
		// Returns true only when the email is non-empty and passes NetUtils.isEmail and the
		// password passes NetUtils.isValidPassword, independent of FormState and the agreement
		// box.
		String emailString = emailEdit.getText().toString();
		String login_pwd = passwordEdit.getText().toString();

		if (emailString == null || "".equals(emailString) || !NetUtils.isEmail(emailString) || !NetUtils.isValidPassword(login_pwd)) {
			return false;
		} else {
			return true;
		}
		
	}
	
	
	/**
	 * 
	 * <p>Description:设置注册按钮状态 </p>
	 * @param enabled
	 */
	public void setRegisterEnabled(boolean enabled) {

		// The background drawable changes together with the enabled flag, so both the look and the
		// clickability follow this one value.
		if (enabled) {
			registerButton.setEnabled(true);
			registerButton.setBackground(ContextCompat.getDrawable(context, R.drawable.app_button_selector));

		} else {
			registerButton.setEnabled(false);
			registerButton.setBackground(ContextCompat.getDrawable(context, R.drawable.login_btn_normal_shape));
		}

	}


}
