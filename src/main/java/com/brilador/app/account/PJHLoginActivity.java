/*
 * Login screen with two entry paths chosen by the intent extra "type". With type 2 it shows a
 * Touch ID dialog and starts fingerprint authentication through the inherited methods. onAuthError
 * counts cancel errors in the "authenCount" preference, and onAuthResult opens MainActivity or
 * finishes. Password login enables its button from a FormState fed by two ValidityListeners,
 * validates phone and password, and calls ApiClient.login. On success it stores the session id in
 * ApiConfig.token, AppPreferences and LoginManager, sends two broadcasts, and then either starts
 * gesture setup or routes by "type". Back handling reads "url_type", "gotoActivityType", "type"
 * and "pageType" to decide whether to clear the stored login state and which screen comes next.
 */
package com.brilador.app.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brilador.app.BaseAppication;
import com.brilador.app.LoginManager;
import com.brilador.app.MainActivity;
import com.brilador.app.R;
import com.brilador.app.View.ClearEditText;
import com.brilador.app.account.bean.LoginBean;
import com.brilador.app.account.form.FormState;
import com.brilador.app.account.form.LengthLimitWatcher;
import com.brilador.app.account.form.ValidityListener;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.dialog.DialogHelper;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.errors.ErrorMessages;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.CryptoUtils;
import com.brilador.app.utils.NetworkUtils;
import com.brilador.app.utils.PhoneValidator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PJHLoginActivity extends FingerprintMainActivity implements View.OnClickListener {

    private ClearEditText phoneInput, passwordInput;
    private Button loginButton;
    private TextView forgotPasswordView ,registerView;
    private ImageView backButton;

    /**
     * Holds one filled flag per field; the login button is enabled only while
     * isPasswordAndNameFilled reports both set.
     */
    private FormState loginForm = new FormState();
    private LinearLayout loginDialogLayout;
    private AppPreferences prefs;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pjhlogin_layout );

        ((BaseAppication)getApplication()).addActivity(this);

        // Creates the CookieSyncManager singleton for this context so that later cookie syncing
        // has an instance.
        CookieSyncManager.createInstance(this);

        initViews();
        // prefs is assigned before the type check because the dialog listeners below use it.
        prefs = AppPreferences.getInstance(this);
        // Defaults to 0 when the extra is absent; only 2 starts the fingerprint path.
        int type = getIntent().getIntExtra("type", 0);
        if (type==2) {
            // The dialog's click and its back key perform the same reset: fingerprint-on-start is
            // switched off, authentication is cancelled, and "authenCount" goes back to 0.
            DialogHelper.showTouchDialog(this, "“示例应用”的 Touch ID", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.setOpenStartFingerPrint(0);
                    cancelFingerprintAuth();
                    AppPreferences.getInstance(getApplicationContext()).putInt("authenCount",0);
                }

            }, new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_BACK:
                            System.out.println("dismiss  listener----------");
                            prefs.setOpenStartFingerPrint(0);
                            cancelFingerprintAuth();
                            AppPreferences.getInstance(getApplicationContext()).putInt("authenCount",0);

                            break;
                    }
                    // Returning false leaves the key event unconsumed, so the dialog still handles
                    // back itself.
                    return false;
                }
            });
            // Authentication starts after the dialog is shown; its outcome arrives in onAuthError
            // or onAuthResult.
            startFingerprintAuth(this);
        }
    }

    @Override
    public void onAuthError(int errMsgErrorId) {
        // For FINGERPRINT_ERROR_CANCELED, the first three failures are only counted. With the
        // count at 0, calls store 1, 2 and 3. The fourth call computes 4, which is over 3, so it
        // shows the error, closes the dialog and resets the count.
        if (errMsgErrorId==FingerprintManager.FINGERPRINT_ERROR_CANCELED){
            int authCount = AppPreferences.getInstance(getApplicationContext()).getInt("authenCount",0)+1;
            if (authCount<=3){
                AppPreferences.getInstance(getApplicationContext()).putInt("authenCount",authCount);
                return;
            }
            showToast(R.string.fingerprint_recognition_error);
            cancelFingerprintAuth();
            // Dismisses the dialog shown in onCreate through the static
            // DialogHelper.currentDialog.
            DialogHelper.currentDialog.dismiss();
            AppPreferences.getInstance(getApplicationContext()).putInt("authenCount",0);
        }
        else if (errMsgErrorId==FingerprintManager.FINGERPRINT_ERROR_LOCKOUT){
            showToast(R.string.fingerprint_recognition_error_1);
            DialogHelper.currentDialog.dismiss();
            cancelFingerprintAuth();
            AppPreferences.getInstance(getApplicationContext()).putInt("authenCount",0);
        }
    }

    @Override
    public void onAuthResult(int result) {
        // Only result 1 acts. pageType 0 opens MainActivity first; any other pageType just
        // finishes, returning to the screen underneath.
        if (result==1){
            DialogHelper.currentDialog.dismiss();
            int pageType = getIntent().getIntExtra("pageType",0);
            if (pageType==0){
                Intent intent = new Intent(PJHLoginActivity.this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }


    @Override
    public void initViews() {
        backButton = (ImageView)findViewById(R.id.back);
        backButton.setOnClickListener(this);
        loginDialogLayout = (LinearLayout)findViewById(R.id.lv_login_dialog_layout);
        //input 账号输入框
        phoneInput = (ClearEditText)findViewById(R.id.edit_phone_number);
        passwordInput = (ClearEditText)findViewById(R.id.edit_password);
        ValidityListener phoneListener = new ValidityListener() {
            @Override
            public void onValidityChanged(boolean valid) {
                // The listener records the phone field's validity in loginForm and then enables or
                // disables the button from both flags.
                loginForm.setNameFilled(valid);
                boolean loginEnabled = loginForm.isPasswordAndNameFilled();
                updateLoginButton(loginEnabled);
            }
        };
        // The watcher is given 11 for the phone field, and the same listener is also set on the
        // ClearEditText.
        phoneInput.addTextChangedListener(new LengthLimitWatcher(this, 11, phoneListener));
        phoneInput.setValidityListener(phoneListener);
        ValidityListener passwordListener = new ValidityListener() {
            @Override
            public void onValidityChanged(boolean valid) {
                loginForm.setPasswordFilled(valid);
                boolean loginEnabled = loginForm.isPasswordAndNameFilled();
                updateLoginButton(loginEnabled);
            }
        };
        // The password field's watcher is given 6 and reports through passwordListener.
        passwordInput.addTextChangedListener(new LengthLimitWatcher(this, 6, passwordListener));
        passwordInput.setValidityListener(passwordListener);
        //login 登录
        loginButton = (Button)findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        //forgot 忘记密码
        forgotPasswordView = (TextView)findViewById(R.id.tv_forgot_password);
        forgotPasswordView.setOnClickListener(this);
        //注册领取红包
        registerView = (TextView)findViewById(R.id.tv_register_collar_redbag);
        registerView.setOnClickListener(this);
    }


    /**
     * 修改登录按钮状态 enable
     */
    public void updateLoginButton(boolean enable) {
        // Enabled state and background change together, matching the change-password screen's
        // button handling.
        if (enable) {
            loginButton.setEnabled(true);
            loginButton.setBackground(ContextCompat.getDrawable(this, R.drawable.app_button_selector));
        } else {
            loginButton.setEnabled(false);
            loginButton.setBackground(ContextCompat.getDrawable(this,R.drawable.login_btn_normal_shape));
        }
    }

    @Override
    public void applyStatusBarStyle() {}
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            //返回
            case R.id.back:
                // With "url_type" at 0 the normal back logic runs. Any other value is reset to 0,
                // and the screen just finishes.
                if (AppPreferences.getInstance(getApplicationContext()).getInt("url_type",0) ==0) {
                    // gotoActivityType 2 finishes without touching the stored login state.
                    if (getIntent().getIntExtra("gotoActivityType", 0) == 2) {
                        finish();
                    } else {
                        // Otherwise the stored login is cleared: logged-out flag, empty session
                        // id, gesture and fingerprint start off, first-login flag reset.
                        AppPreferences.getInstance(this).setIsLogin(0);
                        AppPreferences.getInstance(this).setSessionId("");
                        AppPreferences.getInstance(this).setOpenStartGesture(0);
                        AppPreferences.getInstance(this).setOpenStartFingerPrint(0);
                        AppPreferences.getInstance(this).setIsFirstLogin(0);

                        int type = getIntent().getIntExtra("type", 0);
                        int pageType = getIntent().getIntExtra("pageType", 0);
                        // MainActivity opens only for type 1 or 2 with pageType 0. For example,
                        // type 0 or pageType 1 just finishes.
                        if (type == 2 && pageType == 0) {
                            intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                        } else if (type == 1 && pageType == 0) {
                            intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }else{
                    AppPreferences.getInstance(getApplicationContext()).putInt("url_type",0);
                    finish();
                }
                // Runs on every back-click path, matching onBackPressed.
                AppPreferences.getInstance(getApplicationContext()).setToLogin(1);
                break;
            //注册
            case R.id.tv_register_collar_redbag:
                intent = new Intent(this, PJHRegisterActivity.class);
                // Passes gotoActivityType on to the register screen and closes this one, so it is
                // not left under it.
                intent.putExtra("gotoActivityType", getIntent().getIntExtra("gotoActivityType", 0));
                startActivity(intent);
                finish();
                break;
            //login 登录
            case R.id.btn_login:
                // Connectivity is checked first. When offline, a dialog is shown and nothing is
                // validated.
                if(NetworkUtils.isNetworkAvailable(this)) {
                    //检查手机号和密码
                    String phone = phoneInput.getText().toString().trim(),
                            pwd = passwordInput.getText().toString().trim();
                    if (phone == null || phone.equals("")) {
                        // An empty phone and an empty password show the same message resource.
                        showMessageRes(R.string.input_account_tip);
                        return;
                    }
                    if (pwd == null || pwd.equals("")) {
                        showMessageRes(R.string.input_account_tip);
                        return;
                    }
                    // Phone format is checked before password length. The first failure shows its
                    // message and stops the login.
                    boolean b = PhoneValidator.isValid(phone);
                    if (!b) {
                        showMessageRes(R.string.input_account_invalidate_phone);
                        return;
                    }
                    b = NetworkUtils.isPasswordLengthValid(pwd);
                    if (!b) {
                        showMessageRes(R.string.input_account_password_length);
                        return;
                    }
                    final Map<String, String> params = new HashMap<>();
                    params.put("phone",phone);
                    // The phone is sent as typed (trimmed), while the password is encoded with
                    // CryptoUtils.encode over its default-charset bytes.
                    params.put("password",CryptoUtils.encode(pwd.getBytes()));
                    ApiClient.login(this, ApiConfig.apiBaseUrl, params, new ResponseHandler() {

                        @Override
                        public void onResponse(String response) {
                            Gson gson = new Gson();
                            // Gson returns null for an empty response; only a non-null bean whose
                            // code is "0000" is acted on.
                            LoginBean bean = gson.fromJson(response,LoginBean.class);
                            String sessionId = null;
                            if (bean!=null&& "0000".equals(bean.getCode())){
                                MessageDialog.show(PJHLoginActivity.this, ErrorMessages.getMessage("login.sucess"));
                                sessionId = bean.getData().getSessionId();
                                // The session id is kept in three places: the static
                                // ApiConfig.token, the preferences and LoginManager.
                                ApiConfig.token = sessionId;
                                AppPreferences.getInstance(PJHLoginActivity.this).setIsLogin(1);
                                AppPreferences.getInstance(PJHLoginActivity.this).setSessionId(sessionId);
                                String headImage = bean.getData().getHeadImage();
                                AppPreferences.getInstance(PJHLoginActivity.this).setPhone(phone);
                                AppPreferences.getInstance(PJHLoginActivity.this).setHeadImage(headImage);
                                LoginManager.getInstance().login(PJHLoginActivity.this, sessionId);
                                // Both broadcasts carry fixed action strings, so any receiver
                                // registered for them is notified of the login.
                                PJHLoginActivity.this.sendBroadcast(new Intent("com.pjh.app.home.refresh"));
                                PJHLoginActivity.this.sendBroadcast(new Intent("com.pjh.app.AddLocalStorege.ACTION"));
                                //判断是否是第一次登录
                                if (AppPreferences.getInstance(PJHLoginActivity.this).getIsFirstLogin()==0) {
                                    AppPreferences.getInstance(PJHLoginActivity.this).setIsFirstLogin(1);
                                    LoginRouter.getInstance().showGestureSetupDialog(PJHLoginActivity.this);
                                }else {
                                    // On later logins, type 1 returns result 1 with the original
                                    // intent, type 2 opens MainActivity, and every case finishes.
                                    int type = PJHLoginActivity.this.getIntent().getIntExtra("type", 0);
                                    if (type == 1) {
                                        PJHLoginActivity.this.setResult(1, PJHLoginActivity.this.getIntent());
                                    } else if (type == 2) {
                                        Intent intent = new Intent(PJHLoginActivity.this, MainActivity.class);
                                        PJHLoginActivity.this.startActivity(intent);
                                    }
                                    PJHLoginActivity.this.finish();
                                }
                            }
                        }

                        @Override
                        public void handleError(Context context, String response) {
                            try {
                                String status;
                                JSONObject obj = new JSONObject(response);
                                status = obj.getString("code");
                                JSONObject json = new JSONObject(response);
                                if ("9".equals(status)) {
                                    JSONObject jsonSub = (JSONObject) json.getJSONArray("subErrors").get(0);
                                    String code = jsonSub.getString("code");
                                    MessageDialog.show(context, jsonSub.getString("message"));
                                    if ("PASSWORD_ERROR".equals(code)) {
                                        passwordInput.setText("");
                                        Animation shake = AnimationUtils.loadAnimation(PJHLoginActivity.this, R.anim.shake);
                                        loginDialogLayout.startAnimation(shake);
                                    }
                                }
                            }catch (Exception exp){
                                exp.printStackTrace();
                            }
                        }
                    });
                }else{
                    MessageDialog.show(this, "网络未连接");
                }
                break;
            case R.id.tv_forgot_password:
                intent = new Intent(this, PJHRetrievePasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    //添加沉浸式状态栏
    public void initTitleBarHeight(){
        //android 4.4 版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Here the title bar sits in a FrameLayout, so its params are cast to
            // FrameLayout.LayoutParams. The height grows after layout, as in the change-password
            // screen.
            final RelativeLayout titleBar=(RelativeLayout)findViewById(R.id.rl_title_bar);
            final int statusBarHeight = getStatusBarHeight();
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    //设置当前标题栏的高度
                    int titleBarHeight = titleBar.getHeight();
                    FrameLayout.LayoutParams titleBarParams = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
                    titleBarParams.height = titleBarHeight + statusBarHeight;
                    titleBar.setLayoutParams(titleBarParams);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        AppPreferences.getInstance(getApplicationContext()).setToLogin(1);
        // As the fingerprint lock (type 2) the screen covers the app's screens: back leaves the app
        // with them, and delivers no result.
        if (getIntent().getIntExtra("type", 0) == 2) {
            // finishAffinity closes this activity and those below it in the same task that share
            // its affinity.
            finishAffinity();
            return;
        }
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives 1.
        this.setResult(1);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result 1 is handled: this screen reports 2 to its own caller and
        // closes. Other results are ignored.
        if (requestCode == 1 && resultCode == 1) {
            this.setResult(2);
            finish();
        }
    }
}
