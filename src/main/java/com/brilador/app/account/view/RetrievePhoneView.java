/*
 * Drives the phone step of password retrieval: the user enters a phone number and an SMS code,
 * asks for the code through a send link, and then taps Next. Two validity listeners write into a
 * shared FormState, and every change re-reads its combined flag to enable or grey out Next. The
 * send link checks the number, calls the SMS endpoint, and on success locks itself behind a
 * countdown whose length comes from SmsCodeFactory. Next re-checks both fields, asks the server to
 * verify the code, and only on a "0000" reply opens the reset-password screen with the phone
 * number.
 */
package com.brilador.app.account.view;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brilador.app.R;
import com.brilador.app.View.ClearEditText;
import com.brilador.app.account.PJHResetPassWordActivity;
import com.brilador.app.account.form.FormState;
import com.brilador.app.account.form.LengthLimitWatcher;
import com.brilador.app.account.form.ValidityListener;
import com.brilador.app.account.bean.MessageCodeBean;
import com.brilador.app.account.bean.RetrievePasswordBean;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.NetworkUtils;
import com.brilador.app.utils.PhoneValidator;
import com.brilador.app.utils.SmsCodeFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RetrievePhoneView extends BaseView implements View.OnClickListener {
    /**
     * Holds the two filled flags that decide whether Next is usable; both listeners registered in
     * initView read and write it.
     */
    private FormState formState;
    //手机号输入框
    private ClearEditText phoneEdit;
    //验证码输入框
    private ClearEditText codeEdit;
    //获取验证码
    private TextView sendCodeView;
    //下一步
    private Button nextButton;

    public RetrievePhoneView(Context context) {
        super(context);
        // Must be created before initView runs, because the listeners attached there write into
        // it.
        formState = new FormState();
        initView();
    }

    @Override
    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_pjhnewretrieve_password_phone_layout, null);
        phoneEdit = (ClearEditText) rootView.findViewById(R.id.edit_phone_number);
        // The phone field reports into the name flag of FormState; Next is enabled only when
        // FormState's combined check also sees the code flag set.
        ValidityListener phoneListener = new ValidityListener() {
            @Override
            public void onValidityChanged(boolean isFilled) {
                formState.setNameFilled(isFilled);
                boolean isInputPhone = formState.isNameAndAgreed();
                setNextEnabled(isInputPhone);
            }
        };
        // The text watcher gets 11 as its limit and the same listener as the field's own validity
        // hook, so either path can flip the phone flag.
        phoneEdit.addTextChangedListener(new LengthLimitWatcher(context, 11, phoneListener));
        //设置输入监听
        phoneEdit.setValidityListener(phoneListener);

        // Mirrors the phone listener but stores into the agreed flag, so the code field fills the
        // second slot that the combined check reads.
        ValidityListener codeListener = new ValidityListener() {
            @Override
            public void onValidityChanged(boolean isFilled) {
                formState.setAgreed(isFilled);
                boolean isInputCode = formState.isNameAndAgreed();
                setNextEnabled(isInputCode);
            }
        };
        codeEdit = (ClearEditText) rootView.findViewById(R.id.edit_input_validate_code);
        // The code field's watcher is given 6 as its limit.
        codeEdit.addTextChangedListener(new LengthLimitWatcher(context, 6, codeListener));
        codeEdit.setValidityListener(codeListener);
        sendCodeView = (TextView) rootView.findViewById(R.id.tv_rest_password_validate_code);
        sendCodeView.setOnClickListener(this);
        nextButton = (Button) rootView.findViewById(R.id.btn_reset_password_next);
        nextButton.setOnClickListener(this);
    }

    /**
     * Swaps the background drawable along with the enabled state, so a disabled Next also looks
     * different; both branches must change both properties or the look and the clickability drift
     * apart.
     */
    private void setNextEnabled(boolean enabled) {
        //如果可以点击设置下一步按钮可以点击
        if (enabled) {
            nextButton.setEnabled(true);
            nextButton.setBackground(ContextCompat.getDrawable(context, R.drawable.app_button_selector));
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackground(ContextCompat.getDrawable(context, R.drawable.login_btn_normal_shape));
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch casts context to BaseActivity, so this view must be built with an activity
        // of that type.
        switch (v.getId()) {
            case R.id.back:
                ((BaseActivity) context).onBackPressed();
                break;
            //重新发送验证码
            case R.id.tv_rest_password_validate_code:
                //判断是否有网络
                if (!NetworkUtils.isNetworkConnected(context)) {
                    MessageDialog.show(context, "网络未连接");
                    return;
                }
                String phone = phoneEdit.getText().toString();
                //判断手机号为空
                if (phone == null || "".equals(phone)) {
                    ((BaseActivity) context).showToast(context.getString(R.string.retriveve_input_phone_number_isempty));
                    return;
                }
                //判断手机号是否正确
                if (!PhoneValidator.isValid(phone)) {
                    ((BaseActivity) context).showToast(context.getString(R.string.retriveve_input_phone_number_error));
                    return;
                }
                // Reached only with a non-empty number that PhoneValidator accepts.
                requestSmsCode(phone);
                break;
            case R.id.btn_reset_password_next:
                //判断是否有网络
                if (!NetworkUtils.isNetworkConnected(context)) {
                    MessageDialog.show(context, "网络未连接");
                    return;
                }
                // Reuses the phone local declared in the send-code case; Java scopes it to the
                // whole switch block, and it is assigned here before use.
                phone = phoneEdit.getText().toString();
                String smsCode = codeEdit.getText().toString();
                // A final copy is needed because the anonymous response handler reads the number
                // after the request returns.
                final String phoneNumber = phone;
                //判断手机号为空
                if (phoneNumber == null || "".equals(phoneNumber)) {
                    ((BaseActivity) context).showToastRes(R.string.retriveve_input_phone_number_isempty);
                    return;
                }
                //判断手机是正确
                if (!PhoneValidator.isValid(phoneNumber)) {
                    ((BaseActivity) context).showToast(context.getString(R.string.retriveve_input_phone_number_error));
                    return;
                }
                //判断验证码为空
                if (smsCode == null || "".equals(smsCode)) {
                    ((BaseActivity) context).showToastRes(R.string.retriveve_validate_code_empyt_error);
                    return;
                }
                //判断验证码格式是否正确
                if (!NetworkUtils.isNumeric(smsCode)) {
                    ((BaseActivity) context).showToastRes(R.string.retriveve_validate_code_error);
                    return;
                }

                // Scene and user type match the values sent in requestSmsCode, so the code is
                // verified for the same retrieval scene it was issued for.
                Map<String, String> params = new HashMap<>();
                //手机号码
                params.put("phone", phoneNumber);
                //用户类型
                params.put("userType", "2");
                //短信验证码
                params.put("smsCode", smsCode);
                //修改密码场景
                params.put("smsScene", "PASSWORD_RETRIEVAL");
                // This handler overrides only onResponse, so a reply whose code is not "0000"
                // leaves the user on this screen with no message.
                ApiClient.request(context, "1.0", ApiConfig.apiBaseUrl, "sms.verifySmsCode", params, true, new ResponseHandler() {
                    @Override
                    public void onResponse(String s) {
                        RetrievePasswordBean beanBase = new Gson().fromJson(s, RetrievePasswordBean.class);
                        if (beanBase != null && "0000".equals(beanBase.getCode())) {
                            // The next screen gets the scene under the key "seneType" and the
                            // typed phone number; the key spelling has to match what the reset
                            // activity reads.
                            Intent intent = new Intent(context, PJHResetPassWordActivity.class);
                            intent.putExtra("seneType", "PASSWORD_RETRIEVAL");
                            intent.putExtra("phone", phoneNumber);
                            context.startActivity(intent);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Asks the server to send a retrieval code to the given phone; on success it shows the
     * server's message and locks the send link for a per-phone interval, and on some errors it
     * unlocks the link again.
     */
    private void requestSmsCode(final String phone) {
        Map<String, String> params = new HashMap<>();
        //手机号码
        params.put("phone", phone);
        params.put("smsScene", "PASSWORD_RETRIEVAL");
        //用户类型
        params.put("userType", "2");
        ApiClient.resetPasswordSmsCode(context, ApiConfig.apiBaseUrl, params, new ResponseHandler() {
            @Override
            public void onResponse(String s) {
                // Malformed JSON is caught and only logged, leaving the send link as it was.
                try {
                    MessageCodeBean beanBase = new Gson().fromJson(s, MessageCodeBean.class);
                    if (beanBase != null && "0000".equals(beanBase.getCode())) {
                        //显示弹窗
                        String message = beanBase.getMessage();
                        MessageDialog.show(context, message);
                        // Disabled before the timer starts so a second tap can't send another
                        // request during the countdown.
                        sendCodeView.setEnabled(false);

                        // The interval is in milliseconds and is looked up by phone and scene from
                        // the factory tied to the application context.
                        Long sendInterval = SmsCodeFactory.getInstance(context.getApplicationContext())
                                .getSendInterval(phone, "PASSWORD_RETRIEVAL");
                        //倒计时
                        CountDownTimer countDownTimer = new CountDownTimer(sendInterval, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Integer division drops the remainder: with 45300 ms left the
                                // label reads 45秒后重试.
                                sendCodeView.setText((millisUntilFinished / 1000) + "秒后重试");
                            }

                            @Override
                            public void onFinish() {
                                // Restores the link so the user can ask for another code.
                                sendCodeView.setText("重新发送");
                                sendCodeView.setEnabled(true);
                            }
                        };
                        countDownTimer.start();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleError(Context context, String errorInfo) {
                // Any parse failure, such as a missing code field or an empty subErrors array,
                // ends in the catch and shows nothing to the user.
                try {
                    String errorCode = new JSONObject(errorInfo).getString("code");
                    JSONObject jsonObj = new JSONObject(errorInfo);
                    // Only error code "9" is handled; its first sub-error supplies the message
                    // shown, and other codes stay silent.
                    if ("9".equals(errorCode)) {
                        JSONObject object = (JSONObject) jsonObj.getJSONArray("subErrors").get(0);
                        // For USER_NOT_EXISTS the link is reset, so the user can correct the
                        // number and send again.
                        if (object.getString("code").equals("USER_NOT_EXISTS")) {
                            sendCodeView.setText("重新发送");
                            sendCodeView.setEnabled(true);
                        }
                        // This context is the handler's parameter, which shadows the field of the
                        // same name.
                        MessageDialog.show(context, object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
