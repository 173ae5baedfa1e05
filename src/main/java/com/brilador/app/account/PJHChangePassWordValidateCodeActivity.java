/*
 * Verifies a phone number with an SMS code before opening the password change screen. onCreate
 * sets the layout, pads the title bar, and wires the send-code view and next button to onClick.
 * The send path checks the number and calls ApiClient.sendSmsCode for scene VERIFY_ADMIN_PHONE. On
 * success it disables the send view for a countdown whose length comes from SmsCodeFactory. The
 * next path posts phone and code to sms.verifySmsCode, and on code "0000" it opens
 * PJHChangePassWordActivity and closes this screen.
 */
package com.brilador.app.account;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brilador.app.R;
import com.brilador.app.account.authentication.bean.AthuationNextBean;
import com.brilador.app.account.bean.MessageCodeBean;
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

public class PJHChangePassWordValidateCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in initViews; read by onClick, submitForm and the network callbacks, which all
     * assume initViews has already run.
     */
    private EditText phoneEditText;

    private Button nextButton;
    private EditText validateCodeEditText;
    private TextView sendCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initViews, because both look up views in
        // it by id.
        this.setContentView(R.layout.activity_pjhchange_password_validatecode_layout);
        this.initTitleBar();
        this.initViews();
    }


    @Override
    public void initViews() {
        phoneEditText = (EditText) this.findViewById(R.id.edit_phone_number);
        validateCodeEditText = (EditText) this.findViewById(R.id.edit_input_validate_code);
        sendCodeView = (TextView) this.findViewById(R.id.tv_register_validate_code);
        sendCodeView.setOnClickListener(this);
        nextButton = (Button) this.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_validate_code:
                // Any exception from the network check or from starting the request is printed and
                // swallowed, so the tap then shows nothing.
                try {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        // The typed number is passed as the request's phone value;
                        // sendValidateCode reads the same field again to validate it.
                        sendValidateCode(phoneEditText.getText().toString(), "");
                    } else {
                        MessageDialog.show(getApplicationContext(), "网络未连接");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case R.id.btn_next:
                submitForm();
                break;

            default:
                break;
        }
    }

    /**
     * Only emptiness is checked here: the number's format and the code's correctness are left to
     * the server's answer.
     */
    public void submitForm() {
        String phoneNumber =
                phoneEditText.getText().toString();
        String validateCode = validateCodeEditText.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            showMessage(getString(R.string.input_phone_number));
            return;
        }
        if (TextUtils.isEmpty(validateCode)) {
            showMessage(getString(R.string.register_input_validate));
            return;
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("phone", phoneNumber);
        paramsMap.put("smsCode", validateCode);
        ApiClient.request(
                this,
                "1.0",
                ApiConfig.apiBaseUrl,
                "sms.verifySmsCode",
                paramsMap,
                true,
                new ResponseHandler() {
                    @Override
                    public void onResponse(String jsonString) {
                        // A body that parses to null shows nothing; any code other than "0000"
                        // shows the server's message.
                        AthuationNextBean base = new Gson().fromJson(jsonString, AthuationNextBean.class);
                        if (base != null) {
                            String code = base.getCode();
                            String msg = base.getMessage();
                            if ("0000".equals(code)) {
                                Intent intent = new Intent(PJHChangePassWordValidateCodeActivity.this, PJHChangePassWordActivity.class);
                                startActivity(intent);
                                // Finishing removes this screen from the back stack, so going back
                                // from the password screen skips the verification step.
                                finish();
                            } else {
                                showMessage(msg);
                            }

                        }
                    }
                }
        );
    }

    /**
     * Checks run in order: an empty number shows the empty message before the format check from
     * PhoneValidator is consulted. Only a number that passes both reaches the request.
     */
    private void sendValidateCode(String phone, String newPassword) {
        String phoneNumber =
                phoneEditText.getText().toString();
        boolean isMobiles = PhoneValidator.isValid(phoneNumber);
        if (phoneNumber == null || "".equals(phoneNumber)) {
            showMessage("手机号码不能为空");
        } else if (!isMobiles) {
            showMessage("手机号码不正确");
        } else {
            // 获取验证码
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("phone", phone);
            paramsMap.put("smsScene", "VERIFY_ADMIN_PHONE");
            // userType is sent as the fixed string "2" together with the scene name.
            paramsMap.put("userType", "2");
            ApiClient.sendSmsCode(
                    this,
                    ApiConfig.apiBaseUrl,
                    paramsMap,
                    new ResponseHandler() {
                        @Override
                        public void onResponse(String jsonString) {
                            MessageCodeBean base = new Gson().fromJson(jsonString, MessageCodeBean.class);
                            // Only a parsed body with code "0000" starts the countdown; any other
                            // code in onResponse leaves the send view as it was.
                            if (base != null && "0000".equals(base.getCode())) {
                                String sucMsg = base.getMessage();
                                MessageDialog.show(getApplicationContext(), sucMsg);
                                // Disabled before the timer starts, so further taps cannot request
                                // another code while the countdown runs.
                                sendCodeView.setEnabled(false);
                                // The countdown length is looked up per phone number under the
                                // scene the code was sent for.
                                Long maxMillis = SmsCodeFactory.getInstance(getApplicationContext()
                                        .getApplicationContext()).getSendInterval(phoneNumber, "VERIFY_ADMIN_PHONE");
                                // Ticks every 1000 ms. The label shows whole seconds by integer
                                // division, so a tick at 59800 ms left shows 59. onFinish restores
                                // the resend label and re-enables the view.
                                new CountDownTimer(maxMillis, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        sendCodeView.setText((millisUntilFinished / 1000) + "秒后重试");
                                    }

                                    @Override
                                    public void onFinish() {
                                        sendCodeView.setText("重新发送");
                                        sendCodeView.setEnabled(true);
                                    }

                                }.start();

                            }
                        }

                        @Override
                        public void handleError(Context context, String errorJsonString) {
                            try {
                                // The error body is parsed as JSON. Only top-level code "9" is
                                // handled: it shows the first entry's message from subErrors and
                                // resets the send view. Other codes change nothing. A missing key
                                // or an empty subErrors array throws, and the exception is
                                // printed.
                                String errorCode = new JSONObject(errorJsonString)
                                        .getString("code");
                                JSONObject json = new JSONObject(errorJsonString);

                                if ("9".equals(errorCode)) {
                                    JSONObject error = (JSONObject) json
                                            .getJSONArray("subErrors").get(0);
                                    error.getString("code");
                                    String message = error.getString("message");
                                    MessageDialog.show(context, message);
                                    sendCodeView.setText("重新发送");
                                    sendCodeView.setEnabled(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
            );
        }
    }


    /**
     * On KitKat and later, the status bar height is added to the title bar's height. The work is
     * posted because getHeight returns 0 until the first layout pass, and the post runs after it:
     * for example, a 48 px bar with a 24 px status bar becomes 72 px. The cast requires the title
     * bar's parent to be a LinearLayout.
     */
    public void initTitleBar() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final RelativeLayout titleBar = (RelativeLayout) this.findViewById(R.id.rl_title_bar);
            final int statusBarHeight = getStatusBarHeight();
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    int titleBarHeight = titleBar.getHeight();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
                    layoutParams.height = titleBarHeight + statusBarHeight;
                    titleBar.setLayoutParams(layoutParams);
                }
            });
        }
    }
}
