/*
 * Change-password screen: each of the two password fields gets a LengthLimitWatcher and a
 * ValidityListener, and every validity change recomputes whether the change button is enabled. On
 * a click of that button, onClick checks the inputs in a fixed order, encodes both passwords with
 * CryptoUtils.encode and sends them through ApiClient.resetCenterPassword. A response whose "code"
 * is "0000" shows a success dialog and closes the screen 3000 ms later. initTitleBarHeight runs
 * after layout and grows the title bar by the status bar height.
 */
package com.brilador.app.account;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brilador.app.R;
import com.brilador.app.View.ClearEditText;
import com.brilador.app.account.form.LengthLimitWatcher;
import com.brilador.app.account.form.ValidityListener;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.dialog.MessageDialog;
import com.brilador.app.errors.ErrorMessages;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.CryptoUtils;
import com.brilador.app.utils.NetworkUtils;
import com.brilador.app.utils.PasswordStrength;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PJHChangePassWordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ClearEditText oldPasswordInput,newPasswordInput;
    private Button changeButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pjhchange_password_layout);

        // initViews binds the views and listeners here, so it must run after setContentView
        // or the lookups find nothing.
        initViews();
        initTitleBarHeight();
    }

    @Override
    public void initViews() {
        backButton = (ImageView)findViewById(R.id.change_password_back);
        backButton.setOnClickListener(this);
        oldPasswordInput = (ClearEditText)findViewById(R.id.edit_old_account_password);
        // The listener ignores its valid argument and recomputes from both fields through
        // isFormValid. The simple-password test here looks only at the old field, so the button
        // state reflects whichever field changed last.
        ValidityListener oldPasswordListener = new ValidityListener() {
            @Override
            public void onValidityChanged(boolean valid) {
                if (isFormValid() && !PasswordStrength.isSimplePassword(oldPasswordInput.getText().toString())) {
                    updateChangeButton(true);
                } else {
                    updateChangeButton(false);
                }
            }
        };
        // 20 is passed to the watcher, and the same listener is also handed to the ClearEditText,
        // so either notification path re-runs the button check.
        oldPasswordInput.addTextChangedListener(new LengthLimitWatcher(this, 20, oldPasswordListener));
        oldPasswordInput.setValidityListener(oldPasswordListener);
        newPasswordInput = (ClearEditText)findViewById(R.id.edit_new_account_password);
        // Mirror of the old-field listener, except that the simple-password test reads the new
        // field.
        ValidityListener newPasswordListener = new ValidityListener() {
            @Override
            public void onValidityChanged(boolean valid) {
                if (isFormValid() && !PasswordStrength.isSimplePassword(newPasswordInput.getText().toString())) {
                    updateChangeButton(true);
                } else {
                    updateChangeButton(false);
                }
            }
        };
        newPasswordInput.addTextChangedListener(new LengthLimitWatcher(this, 20, newPasswordListener));
        newPasswordInput.setValidityListener(newPasswordListener);
        changeButton =(Button)findViewById(R.id.btn_change_password);
        changeButton.setOnClickListener(this);
    }

    /**
     * Both texts must pass NetworkUtils.isPasswordLengthValid and both must be non-empty; any one
     * failing returns false.
     */
    public boolean isFormValid() {
        String oldAccountPasswordStr = oldPasswordInput.getText().toString();
        boolean isOldPasswordValid = NetworkUtils.isPasswordLengthValid(oldAccountPasswordStr);
        String newAccountPasswordStr = newPasswordInput.getText().toString();
        boolean isNewPasswordValid = NetworkUtils.isPasswordLengthValid(newAccountPasswordStr);
        return isNewPasswordValid && isOldPasswordValid
                && !("".equals(oldAccountPasswordStr))
                && !("".equals(newAccountPasswordStr));
    }

    /**
     * 修改按钮状态
     */
    private void updateChangeButton(boolean isValid) {
        // The enabled flag and the background drawable are always switched together, so a disabled
        // button never keeps the active look.
        if (isValid) {
            changeButton.setEnabled(true);
            changeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.app_button_selector));
        } else {
            changeButton.setEnabled(false);
            changeButton.setBackground(ContextCompat.getDrawable(this,R.drawable.login_btn_normal_shape));
        }
    }


    @Override
    public void onClick(View view) {
       switch (view.getId()){
           case  R.id.change_password_back:
               finish();
               break;
           case R.id.btn_change_password:
               // Checks run in this order: old empty, old format, new empty, both equal, new
               // format. The first failure shows a dialog and returns before any request is made.
               String oldPassword = oldPasswordInput.getText().toString();
               String newPassword = newPasswordInput.getText().toString();

               if (oldPassword==null || "".equals(oldPassword)){
                   MessageDialog.show(this,"旧密码不能为空");
                   return;
               }
               if (NetworkUtils.containsInvalidChars(oldPassword)&&NetworkUtils.isPasswordLengthValid(oldPassword)){
                   MessageDialog.show(this,"旧密码格式不正确");
                   return;
               }
               if (newPassword==null || "".equals(newPassword)){
                   MessageDialog.show(this,"新密码不能为空");
                   return;
               }
               // For example, "abc123" typed into both fields stops here with a dialog, and no
               // request is sent.
               if (oldPassword.equals(newPassword)){
                   MessageDialog.show(this,"新旧密码不能一致");
                   return;
               }
               if (NetworkUtils.containsInvalidChars(newPassword)&&NetworkUtils.isPasswordLengthValid(newPassword)){
                   MessageDialog.show(this,"密码为6～20位字符");
                   return;
               }

               Map<String,String> map = new HashMap<>();
               // getBytes() without a charset uses the platform default encoding before
               // CryptoUtils.encode is applied.
               map.put("oldPassword", CryptoUtils.encode(oldPassword.getBytes()));
               map.put("newPassword", CryptoUtils.encode(newPassword.getBytes()));
               ApiClient.resetCenterPassword(this, ApiConfig.apiBaseUrl, map, new ResponseHandler() {
                   @Override
                   public void onResponse(String response) {
                       try {
                           // A response without "code", or one that is not JSON, throws here; the
                           // catch below only prints it, and the screen stays open.
                           JSONObject obj = new JSONObject(response);
                           String status = obj.getString("code");
                           // The success text is fetched before the status is checked but is shown
                           // only when the code is "0000"; any other code does nothing.
                           String message = ErrorMessages.getMessage("changepassword.sucess");
                           if ("0000".equals(status)){
                               MessageDialog.show(PJHChangePassWordActivity.this, message);
                               //三秒后销毁本界面
                               Handler handler = new Handler();
                               handler.postDelayed(new Runnable() {
                                   @Override
                                   public void run() {
                                       finish();
                                   }
                               }, 3000);

                           }

                       }catch (Exception exp){
                           exp.printStackTrace();
                       }
                   }

               });
               break;

       }
    }

    //添加沉浸式状态栏
    public void initTitleBarHeight(){
        //android 4.4 版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The title bar's parent is a LinearLayout, which is why its layout params are cast to
            // LinearLayout.LayoutParams below.
            final RelativeLayout titleBar=(RelativeLayout)findViewById(R.id.rl_title_bar);
            final int statusBarHeight = getStatusBarHeight();
            // post defers the work until after layout, so getHeight returns the measured height.
            // For example, 120 plus a status bar of 60 gives 180. Each call adds the status bar
            // height again.
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    //设置当前标题栏的高度
                    int titleBarHeight = titleBar.getHeight();
                    LinearLayout.LayoutParams titleBarParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
                    titleBarParams.height = titleBarHeight + statusBarHeight;
                    titleBar.setLayoutParams(titleBarParams);
                }
            });
        }
    }
}
