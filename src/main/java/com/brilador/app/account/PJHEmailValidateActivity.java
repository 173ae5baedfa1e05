/*
 * Handles the step where the user types a code sent by email, both for email registration and for
 * password retrieval; the emailScene extra picks the mode. initViews reads the email, scene and
 * password extras, fills the hint, starts the resend countdown, and enables the button from the
 * code input. Resend calls email.sendEmailCode and restarts the countdown. In scene EMAIL_REGISTER
 * the button calls submitRegistration, which registers, stores the session and opens
 * PJHRegisterSucessActivity. Otherwise it calls verifyForPasswordReset, which checks the code and
 * opens PJHResetPassWordActivity.
 */
package com.brilador.app.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brilador.app.BaseAppication;
import com.brilador.app.LoginManager;
import com.brilador.app.R;
import com.brilador.app.View.ClearEditText;
import com.brilador.app.account.form.LengthLimitWatcher;
import com.brilador.app.account.form.ValidityListener;
import com.brilador.app.account.bean.LoginBean;
import com.brilador.app.account.bean.MessageCodeBean;
import com.brilador.app.account.bean.RetrievePasswordValidateBean;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.resources.MessageResources;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.CryptoUtils;
import com.brilador.app.utils.NetworkUtils;
import com.brilador.app.utils.SmsCodeFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PJHEmailValidateActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ClearEditText codeEditText;
    private TextView titleView;
    private TextView emailHintView;
    private TextView sendCodeView;
    private Button registerButton;
    /**
     * These three defaults are replaced by intent extras in initViews, and every request and scene
     * check reads them from there.
     */
    private String emailScene = "";
    private String email = "";
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pjhemail_layout);
        ((BaseAppication) getApplicationContext()).addActivity(this);
        this.initViews();
    }

    @Override
    public void initViews() {
        email = getIntent().getStringExtra("email");
        emailScene = getIntent().getStringExtra("emailScene");
        password = getIntent().getStringExtra("password");
        titleView = (TextView) this.findViewById(R.id.tv_title);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);


        emailHintView = (TextView) this.findViewById(R.id.tv_email_send_content);
        getString(R.string.email_send_content);
        // The email is placed at %1$s inside a colored font tag, and Html.fromHtml turns the
        // markup into styled text for the hint.
        String sendString = String.format("<span>我们向您的邮箱 (<font color=\"#346BCD\">%1$s</font>)\n发送了一封邮件。请将邮件中包含的\n验证码直接填在下面。</span>", email);
        CharSequence sendCs = Html.fromHtml(sendString);
        emailHintView.setText(sendCs);


        sendCodeView = (TextView) this.findViewById(R.id.tv_register_validate_code);
        sendCodeView.setOnClickListener(this);
        // The countdown starts as soon as the screen opens, so the resend view is disabled on
        // arrival without this screen having sent anything.
        this.startResendCountdown();

        codeEditText = (ClearEditText) this.findViewById(R.id.edit_input_validate_code);


        // The button is enabled when the text is numeric or at least 6 characters long. For
        // example, "12" enables it because it is numeric, "abc" keeps it disabled, and "abcdef"
        // enables it by length. Exceptions from the check are printed and leave the button as it
        // was.
        ValidityListener inputListener = new ValidityListener() {
            @Override
            public void onValidityChanged(boolean valid) {
                try {
                    // the button stays disabled only while every check on the code fails
                    if (NetworkUtils.isNumeric(codeEditText.getText().toString())
                            || codeEditText.length() >= 6) {
                        setRegisterButtonEnabled(true);
                    } else {
                        setRegisterButtonEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        registerButton = (Button) this.findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);


        // Starts disabled, with the disabled background, before any input listener is attached.
        this.setRegisterButtonEnabled(false);

        codeEditText.addTextChangedListener(
                new LengthLimitWatcher(this, 4, inputListener));
        // 长按事件
        codeEditText.setValidityListener(inputListener);
        // The same scene test in onClick decides which request the button sends, so title, button
        // text and action stay in step.
        if (emailScene.equals("EMAIL_REGISTER")) {
            titleView.setText(getString(R.string.register_email_validate));
            registerButton.setText("完成注册");
        } else {
            titleView.setText(getString(R.string.retrieve_password));
            registerButton.setText("下一步");
        }
    }

    @Override
    public void initData() {

    }

    /**
     * Validates this.email: an empty value shows the empty message first, then
     * NetworkUtils.isEmail checks the format. The request then sends the email parameter, which
     * onClick fills from the same field.
     */
    private void sendEmailCode(String email, String newPassword) {
        String emailString =
                this.email;
        boolean isEmail = NetworkUtils.isEmail(emailString);
        if (emailString == null || "".equals(emailString)) {
            showMessage("邮箱号码不能为空");
        } else if (!isEmail) {
            showMessage("邮箱号码不正确");
        } else {
            // 获取验证码
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("email", email);
            paramsMap.put("emailScene", this.emailScene);
            paramsMap.put("userType", "2");
            ApiClient.request(
                    this,
                    "1.0",
                    ApiConfig.apiBaseUrl,
                    "email.sendEmailCode",
                    paramsMap,
                    true,
                    new ResponseHandler() {
                        @Override
                        public void onResponse(String jsonString) {
                            MessageCodeBean base = new Gson().fromJson(jsonString, MessageCodeBean.class);
                            // On "0000" the countdown restarts with a length that SmsCodeFactory
                            // looks up by email and scene.
                            if (base != null && "0000".equals(base.getCode())) {
                                String sucMsg = base.getMessage();
                                MessageDialog.show(PJHEmailValidateActivity.this, sucMsg);
                                startResendCountdown();
                            }
                        }

                        @Override
                        public void handleError(Context context, String errorJsonString) {
                            try {
                                String errorCode = new JSONObject(errorJsonString)
                                        .getString("code");
                                JSONObject json = new JSONObject(errorJsonString);

                                // Same error handling as a send failure: only code "9" shows the
                                // first sub-error's message and re-enables the resend view.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_register_validate_code:
                try {
                    // Every request path first checks the network and shows a message when there
                    // is none; exceptions are printed and swallowed.
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        this.sendEmailCode(email, "");
                    } else {
                        MessageDialog.show(this, "网络未连接");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case R.id.btn_register:
                try {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        // The scene extra decides the request; any scene other than EMAIL_REGISTER
                        // is treated as password retrieval.
                        if (emailScene.equals("EMAIL_REGISTER")) {
                            this.submitRegistration();
                        } else {
                            this.verifyForPasswordReset();
                        }
                    } else {
                        MessageDialog.show(this, "网络未连接");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    public void submitRegistration() {
        String email = this.email;
        String password =
                this.password;
        String validateCode = codeEditText.getText().toString();


        // Checks run in order, and the first failure shows its message and stops: email empty,
        // email format, password empty, password format, then code empty. For example, an empty
        // password is reported even if the code is empty too.
        boolean isEmail = NetworkUtils.isEmail(email);
        boolean isPassword = NetworkUtils.isValidPassword(password);
        if (email == null || "".equals(email)) {
            showMessage("邮箱不能为空");
        } else if (!isEmail) {
            showMessage("邮箱不正确");
        } else if (password == null || "".equals(password)) {
            showMessage("密码不能为空");
        } else if (!isPassword) {
            showMessage(getString(R.string.input_new_password_form));
        } else if (validateCode == null || "".equals(validateCode)) {
            showMessage("验证码不能为空");
        } else {
            // The password goes into the request only in its CryptoUtils-encoded form.
            String pass = CryptoUtils.encode(password.getBytes());
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("email", email);
            paramsMap.put("emailCode", validateCode);
            paramsMap.put("password", pass);
            paramsMap.put("openId", "");
            ApiClient.request(
                    this,
                    "1.0",
                    ApiConfig.apiBaseUrl,
                    "user.registerByEmail",
                    paramsMap,
                    true,
                    new ResponseHandler() {
                        @Override
                        public void onResponse(String jsonString) {
                            LoginBean base = new Gson().fromJson(jsonString, LoginBean.class);
                            // Only a parsed body with code "0000" acts; other answers in
                            // onResponse show nothing here.
                            if (base != null && "0000".equals(base.getCode())) {
                                ((BaseAppication) getApplicationContext()).finishAllActivities();
                                String sessionId = base.getData().getSessionId();
                                // The session id is kept in memory and in AppPreferences, and is
                                // set as a cookie for both ApiConfig.baseUrl and investApiUrl.
                                ApiConfig.token = sessionId;
                                AppPreferences.getInstance(getApplicationContext()).setIsLogin(1);
                                AppPreferences.getInstance(getApplicationContext()).setSessionId(sessionId);
                                String headimage = base.getData().getHeadImage();
                                // Appending "" turns these values into text, so they can be saved
                                // with putString and written into cookies.
                                String isReal = base.getData().getIsReal() + "";
                                String enterpriseType = base.getData().getEnterpriseType() + "";
                                // The email is stored through setPhone and is also sent below as
                                // the phone cookie.
                                AppPreferences.getInstance(getApplicationContext()).setPhone(email);
                                AppPreferences.getInstance(getApplicationContext()).setHeadImage(headimage);
                                LoginManager.getInstance().login(PJHEmailValidateActivity.this, sessionId);
                                AppPreferences.getInstance(getApplicationContext()).putString("isReal", isReal);
                                AppPreferences.getInstance(getApplicationContext()).putString("enterpriseType", enterpriseType);
                                syncCookie(getApplicationContext(), ApiConfig.baseUrl, "sessionId =" + sessionId);
                                syncCookie(getApplicationContext(), ApiConfig.investApiUrl, "sessionId =" + sessionId);


                                // Like the session id, each of phone, isReal and enterpriseType is
                                // written as a cookie for both ApiConfig.baseUrl and investApiUrl.
                                syncCookie(getApplicationContext(), ApiConfig.baseUrl, "phone =" + email);
                                syncCookie(getApplicationContext(), ApiConfig.investApiUrl, "phone =" + email);


                                syncCookie(getApplicationContext(), ApiConfig.baseUrl, "isReal =" + isReal);
                                syncCookie(getApplicationContext(), ApiConfig.investApiUrl, "isReal =" + isReal);

                                syncCookie(getApplicationContext(), ApiConfig.baseUrl, "enterpriseType =" + enterpriseType);
                                syncCookie(getApplicationContext(), ApiConfig.investApiUrl, "enterpriseType =" + enterpriseType);
                                String regsuc = MessageResources.getMessage("register.sucess");
                                MessageDialog.show(getApplicationContext(), regsuc);
                                Intent in = new Intent(
                                        getApplicationContext(),
                                        PJHRegisterSucessActivity.class);
                                // Passes the incoming gotoActivityType extra on to the success
                                // screen, or 0 when it was not supplied.
                                in.putExtra("gotoActivityType", getIntent().getIntExtra("gotoActivityType", 0));
                                startActivity(in);
                                // Sends a broadcast with this action so that any receiver
                                // registered for it can refresh.
                                sendBroadcast(new Intent("com.pjh.app.home.refresh"));
                                finish();
                            }
                        }

                    }
            );
        }
    }

    /**
     * Checks email empty, email format and code empty in that order, then sends the email, scene
     * and code to email.verifyEmailCode.
     */
    public void verifyForPasswordReset() {
        String email = this.email;
        String validateCode = codeEditText.getText().toString();
        boolean isEmail = NetworkUtils.isEmail(email);
        if (email == null || "".equals(email)) {
            showMessage("邮箱不能为空");
        } else if (!isEmail) {
            showMessage("邮箱不正确");
        } else if (validateCode == null || "".equals(validateCode)) {
            showMessage("验证码不能为空");
        } else {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("email", email);
            paramsMap.put("emailScene", this.emailScene);
            paramsMap.put("emailCode", validateCode);


            ApiClient.request(
                    this,
                    "1.0",
                    ApiConfig.apiBaseUrl,
                    "email.verifyEmailCode",
                    paramsMap,
                    true,
                    new ResponseHandler() {
                        @Override
                        public void onResponse(String jsonString) {
                            RetrievePasswordValidateBean base = new Gson().fromJson(jsonString, RetrievePasswordValidateBean.class);
                            if (base != null && "0000".equals(base.getCode())) {
                                if (!emailScene.equals("EMAIL_REGISTER")) {
                                    // The scene is passed under the extra name "seneType" together
                                    // with the email, and finishing drops this screen from the
                                    // back stack.
                                    Intent intent = new Intent(PJHEmailValidateActivity.this, PJHResetPassWordActivity.class);
                                    intent.putExtra("seneType", emailScene);
                                    intent.putExtra("email", email);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }

                    }
            );
        }
    }


    /**
     * Enabled state and background drawable change together, so a disabled button always shows the
     * disabled background.
     */
    public void setRegisterButtonEnabled(boolean enable) {
        if (enable) {
            registerButton.setEnabled(true);
            registerButton.setBackground(ContextCompat.getDrawable(
                    this, R.drawable.app_button_selector));
        } else {
            registerButton.setEnabled(false);
            registerButton.setBackground(ContextCompat.getDrawable(
                    this, R.drawable.login_btn_normal_shape));
        }
    }

    /**
     * Disables the resend view, then ticks every 1000 ms. The label shows whole seconds by integer
     * division, e.g. 30400 ms left shows 30. onFinish restores the resend label and re-enables the
     * view. Each call starts a new CountDownTimer.
     */
    public void startResendCountdown() {
        sendCodeView.setEnabled(false);
        Long maxMillis = SmsCodeFactory.getInstance(getApplicationContext()).getSendInterval(email, emailScene);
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
