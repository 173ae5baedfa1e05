/*
 * Collects an enterprise's bank account details, prefilled from intent extras, and submits them
 * through ApiClient.authBank. Every text field and the agreement checkbox feed one listener that
 * recomputes isFormComplete and enables or disables the submit button. submit then applies length
 * rules, showing a MessageDialog when one fails. On response code "0000" it closes all activities
 * registered with the application and opens the success screen. The activity registers itself in
 * onCreate, so finishAllActivities includes it.
 */
package com.brilador.app.account.authentication;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brilador.app.BaseAppication;
import com.brilador.app.R;
import com.brilador.app.View.ClearEditText;
import com.brilador.app.account.authentication.address.view.AddressDataLoader;
import com.brilador.app.account.authentication.address.view.AddressPopupWindow;
import com.brilador.app.account.authentication.bean.AthuationNextBean;
import com.brilador.app.account.form.LengthLimitWatcher;
import com.brilador.app.account.form.ValidityListener;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.dialog.ProtocolDialog;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AssetReader;

import java.util.HashMap;
import java.util.Map;

/**
 * 用银行认证企业信息界面类
 * 
 */
public class EnterpriseTwoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 返回按钮
	 */
	private ImageView backButton;

	/**
	 * 打开省市区选择器的按钮
	 */
	private RelativeLayout addressLayout;
	/**
	 * 城市选择器
	 */
	private AddressPopupWindow addressPopupWindow;

	/**
	 * 提交
	 */
	private Button submitButton;

	private String placeholderName = "";

	private String placeholderAccount = "";

	private ClearEditText bankAccountInput;
	private ClearEditText bankNameInput;
	private ClearEditText branchNameInput;
	private ClearEditText openingBankNumberInput;

	private String savedName;
	private String savedAccount;
	private String savedBank;
	private String savedBankNumber;
	private String savedBranch;
	private String savedAddress;


	/**
	 * 展示地址的控件
	 */
	private TextView addressText;

	private CheckBox agreeCheckBox;

	private TextView protocolText;

	private TextView accountNameText;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(R.layout.activity_enterprise_athuation_two_layout);
		((BaseAppication) getApplication()).addActivity(this);
		initTitleBar();
		initViews();
		
	}

	@Override
	public void initViews() {

		// The loader gets the application context rather than this activity and starts loading in
		// the background before the address popup is created.
		AddressDataLoader.getInstance().setContext(getApplicationContext());
		AddressDataLoader.getInstance().loadAsync();
		addressPopupWindow = new AddressPopupWindow(this);
		// The listener ignores the flag it receives and re-checks the whole form, so the button
		// reflects every field, not just the one that changed.
		ValidityListener listener = new ValidityListener() {
			@Override
			public void onValidityChanged(boolean valid) {
				setSubmitEnabled(isFormComplete());
			}
		};


		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		accountNameText = (TextView) findViewById(R.id.tv_account_name);

		bankAccountInput = (ClearEditText) findViewById(R.id.edit_bank_accout_number);
		// The length passed here only sets the watcher's threshold for the flag it reports.
		// Because the listener ignores that flag, these numbers do not control the button; the
		// real lengths are enforced in submit.
		bankAccountInput.addTextChangedListener(new LengthLimitWatcher(this,20,listener));
		bankAccountInput.setValidityListener(listener);

		accountNameText = (TextView) findViewById(R.id.tv_account_name);

		bankNameInput = (ClearEditText) findViewById(R.id.edit_bankdeposit);
		bankNameInput.addTextChangedListener(new LengthLimitWatcher(this,255,listener));
		bankNameInput.setValidityListener(listener);

		openingBankNumberInput = (ClearEditText) findViewById(R.id.edit_openingbankNumber);
		openingBankNumberInput.addTextChangedListener(new LengthLimitWatcher(this,12,listener));
		openingBankNumberInput.setValidityListener(listener);

		addressLayout = (RelativeLayout) findViewById(R.id.rv_enterpirse_openingaddress);
		addressLayout.setOnClickListener(this);

		addressText = (TextView) findViewById(R.id.tv_enterpirse_openingaddress);

		branchNameInput = (ClearEditText) findViewById(R.id.edit_subbranch_name);
		branchNameInput.addTextChangedListener(new LengthLimitWatcher(this,12,listener));
		branchNameInput.setValidityListener(listener);

		submitButton = (Button) findViewById(R.id.btn_submit_audit);
		submitButton.setOnClickListener(this);

		agreeCheckBox = (CheckBox) findViewById(R.id.tv_ticketd);
		agreeCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						try {
							setSubmitEnabled(isFormComplete());

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		protocolText = (TextView) findViewById(R.id.tv_enterpirse_protcol);
		protocolText.setOnClickListener(this);
		// setText fires the text watchers, which call isFormComplete. By this point agreeCheckBox
		// has been found, so the button state is computed with the checkbox present.
		try {
			Intent intent = getIntent();
			String enterpriseName = intent.getStringExtra("enterpriseName");
			String bankAccount = intent.getStringExtra("bankAccout");
			String bankingName = intent.getStringExtra("openingbank");
			String bankingNum = intent.getStringExtra("openingbankNumber");
			// The enterprise name is shown whenever the extra exists, even if it is empty. The
			// other fields are filled only when non-empty.
			if(enterpriseName!=null){
				accountNameText.setText(enterpriseName);
			}
			if(!TextUtils.isEmpty(bankAccount)){
				bankAccountInput.setText(bankAccount);
			}
			if(!TextUtils.isEmpty(bankingName)){
				bankNameInput.setText(bankingName);
			}
			if(!TextUtils.isEmpty(bankingNum)){
				openingBankNumberInput.setText(bankingNum);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	public void initTitleBar(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
			final int statusBarHeight = getStatusBarHeight();
			titleBar.post(new Runnable() {
				@Override
				public void run() {
					int titleHeight = titleBar.getHeight();
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
					params.height = titleHeight + statusBarHeight;
					titleBar.setLayoutParams(params);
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
		// Tapping either the address row or its text view opens the address picker.
		case R.id.rv_enterpirse_openingaddress:
		case R.id.tv_enterpirse_openingaddress:
			addressPopupWindow.toggle();
			addressPopupWindow.show(v);
			break;
		case R.id.tv_enterpirse_protcol:
			ProtocolDialog protocolDialog = new ProtocolDialog(EnterpriseTwoActivity.this,R.style.update_custom_dialog);
			// The protocol text is read from the enterprise_protocel.txt asset every time the link
			// is tapped.
			String content = AssetReader.readAsset(EnterpriseTwoActivity.this,"enterprise_protocel.txt");
			protocolDialog.showTitle("星桥企业注册认证协议");
			protocolDialog.showContent(content);
			protocolDialog.show();
			break;
		case R.id.btn_submit_audit:
			submit();
			break;
		}
	}

	/**
	 * Empty fields return without a message. Names must be 6 to 255 characters, the account 12 to
	 * 20, and the bank number exactly 12. Example: an 11-digit account shows "银行账号格式不正确" and
	 * nothing is sent.
	 */
	private void submit() {
		String enterpriseName = accountNameText.getText().toString();
		String bankAccout = bankAccountInput.getText().toString();
		String openingbank = bankNameInput.getText().toString();
		String openingbankNumber = openingBankNumberInput.getText().toString();

		if (enterpriseName == null || "".equals(enterpriseName)) {
			return;
		} else {
			if (enterpriseName.length() < 6 || enterpriseName.length() > 255) {
				MessageDialog.show(this, "账户名称格式不正确");
				return;
			}
		}
		if (bankAccout == null || "".equals(bankAccout)) {
			return;
		}else {
			if (bankAccout.length() < 12 || bankAccout.length() > 20) {
				MessageDialog.show(this, "银行账号格式不正确");
				return;
			}
		}
		if (openingbank == null || "".equals(openingbank)) {
			return;
		}else {
			if (openingbank.length() < 6 || openingbank.length() > 255) {
				MessageDialog.show(this, "开户行全称格式不正确");
				return;
			}
		}
		if (openingbankNumber == null || "".equals(openingbankNumber)) {
			return;
		}else {
			if(openingbankNumber.length() != 12){
				MessageDialog.show(this, "开户行行号格式不正确");
				return;
			}
		}

		// An unchecked agreement box stops the submit without showing any message.
		if (openingbank != null && !"".equals(openingbank)) {
			if (openingbank == null || agreeCheckBox.isChecked() == false)
				return;
		} else {
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("accoutName", enterpriseName);
		params.put("bankAccout", bankAccout);
		params.put("openingBank", openingbank);
		params.put("openingBankNumber", openingbankNumber);
		// The branch name is sent without any length check here; isFormComplete only requires it
		// to be non-empty.
		params.put("bankBranch", branchNameInput.getText().toString());
		ApiClient.authBank(this, ApiConfig.apiBaseUrl, params,
				new ResponseHandler() {
					@Override
					public void onResponse(String response) {
						// If the bean is null, nothing happens. Malformed JSON is only logged, so
						// in both cases the user stays on this screen with no feedback.
						try {
							Gson gson = new Gson();
							AthuationNextBean bean = gson.fromJson(response,
									AthuationNextBean.class);
							if (bean != null) {
								String code = bean.getCode();
								String message = bean.getMessage();
								// All registered activities, including this one, are closed before
								// the success screen is started.
								if ("0000".equals(code)) {
									((BaseAppication) getApplication()).finishAllActivities();
									Intent intent = new Intent(
											EnterpriseTwoActivity.this,
											EnterpriseAthuaSucessActivity.class);
									startActivity(intent);
								} else {
									showMessage(message);
								}
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Shows the chosen address text in color #3C3C3C. The address is neither checked by
	 * isFormComplete nor sent by submit.
	 */
	public void setAddressText(String address) {
		addressText.setText(address);
		addressText.setTextColor(Color.parseColor("#3C3C3C"));
	}

	/**
	 * Checks only for non-empty fields and a checked box; lengths are checked in submit.
	 * agreeCheckBox is null-checked because the text listeners are attached before it is looked
	 * up.
	 */
	public boolean isFormComplete() {
		String accountName = accountNameText.getText().toString();
		String bankAccount = bankAccountInput.getText().toString();
		String bankName = bankNameInput.getText().toString();
		String openingBankNumber = openingBankNumberInput.getText().toString();
		String branchName = branchNameInput.getText().toString();
		// Example: all five fields filled but the box unchecked returns false, so the button stays
		// disabled.
		return !TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(bankAccount)
				&& !TextUtils.isEmpty(bankName) && !TextUtils.isEmpty(openingBankNumber) && !TextUtils.isEmpty(branchName)
				&& agreeCheckBox != null && agreeCheckBox.isChecked() == true;
	}

	/**
	 * 设置提交按钮是否可用
	 * 
	 * @param formComplete
	 *            输入是否完整
	 */
	public void setSubmitEnabled(boolean formComplete) {
		// Enabled state and background are always set together, so the button's look matches
		// whether it accepts taps.
		if (formComplete) {
			submitButton.setEnabled(true);
			submitButton.setBackground(ContextCompat.getDrawable(this,
					R.drawable.app_button_selector));
		} else {
			submitButton.setEnabled(false);
			submitButton.setBackground(ContextCompat.getDrawable(this,
					R.drawable.login_btn_normal_shape));
		}
	}
}
