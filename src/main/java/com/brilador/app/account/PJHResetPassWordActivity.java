/*
 * Takes the new password and checks that it is non-empty and of the accepted form. It then sends
 * the password, the checked phone or e-mail, and the scene to the reset API. On the response it
 * shows a notice, returns to the login screen and finishes itself.
 */
package com.brilador.app.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brilador.app.BaseAppication;
import com.brilador.app.R;
import com.brilador.app.View.ClearEditText;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.CryptoUtils;
import com.brilador.app.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码: the last step of password retrieval. Extras: seneType (the scene whose code was checked)
 * and phone or email. On success it returns to the login screen.
 */
public class PJHResetPassWordActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText newPasswordInput;
    private Button resetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pjhreset_password_layout);
        ((BaseAppication) getApplication()).addActivity(this);
        initViews();
    }

    @Override
    public void applyStatusBarStyle() {
    }

    @Override
    public void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        newPasswordInput = (ClearEditText) findViewById(R.id.edit_new_password);
        resetButton = (Button) findViewById(R.id.btn_reset_password);
        // Only the back button and the reset button get listeners, so the checks run only when
        // reset is tapped.
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_reset_password:
                String password = newPasswordInput.getText().toString();
                // Empty input gets its own message before the form check runs.
                if ("".equals(password)) {
                    showMessage("新密码不能为空");
                    return;
                }
                if (!NetworkUtils.isValidPassword(password)) {
                    showMessageRes(R.string.input_new_password_form);
                    return;
                }
                Map<String, String> params = new HashMap<>();
                // The phone takes priority over the e-mail. When the phone extra exists, the email
                // key is not sent. When neither extra exists, email is put with a null value.
                String phone = getIntent().getStringExtra("phone");
                if (phone != null) {
                    params.put("phone", phone);
                } else {
                    params.put("email", getIntent().getStringExtra("email"));
                }
                // Passed on unchanged from the extra that the code-check step supplied.
                params.put("seneType", getIntent().getStringExtra("seneType"));
                // Only the encoded password is sent, never the plain text. getBytes() with no
                // argument uses the platform default charset.
                params.put("password", CryptoUtils.encode(password.getBytes()));
                ApiClient.resetPassword(this, ApiConfig.apiBaseUrl, params, new ResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        MessageDialog.show(PJHResetPassWordActivity.this, "密码重置成功，请重新登录");
                        Intent intent = new Intent(PJHResetPassWordActivity.this, PJHLoginActivity.class);
                        // Back to the login screen that opened retrieval, closing the steps above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            default:
                break;
        }
    }
}
