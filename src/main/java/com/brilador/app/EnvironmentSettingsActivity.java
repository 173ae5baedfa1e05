/*
 * Offers test, uat, release and custom as four checkboxes, which onClick keeps mutually exclusive
 * by setting all four on every click. Choosing test, uat or release switches ApiConfig's hosts,
 * clears the session and cookies, and broadcasts the change. Custom only clears that state until a
 * URL is saved through OK or the back image. The system back key is ignored.
 */
package com.brilador.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilador.app.View.ClearEditText;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;

public class EnvironmentSettingsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView logoBackButton;
    private TextView settingsTextView;
    private CheckBox testCheckBox;
    private CheckBox uatCheckBox;
    private CheckBox releaseCheckBox;
    private CheckBox customCheckBox;
    private ClearEditText customUrlEdit;
    private Button okButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment_layout);
        initViews();
        adjustTitleBarHeight();
    }

    @Override
    public void initViews() {

        logoBackButton = (ImageView) findViewById(R.id.img_back);
        logoBackButton.setOnClickListener(this);
        settingsTextView = (TextView) findViewById(R.id.tv_evinment_settings);
        settingsTextView.setOnClickListener(this);

        testCheckBox = (CheckBox) findViewById(R.id.ck_test);

        testCheckBox.setOnClickListener(this);
        uatCheckBox = (CheckBox) findViewById(R.id.ck_uat);
        uatCheckBox.setOnClickListener(this);
        releaseCheckBox = (CheckBox) findViewById(R.id.ck_release);
        releaseCheckBox.setOnClickListener(this);
        customCheckBox = (CheckBox) findViewById(R.id.ck_custom);
        customCheckBox.setOnClickListener(this);
        customUrlEdit = (ClearEditText) findViewById(R.id.edit_custom);
        customUrlEdit.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // With custom checked, the back image closes the screen only if the URL passes
                // saveCustomUrl; otherwise a toast shows and the screen stays open.
                if(customCheckBox.isChecked() ){
                    saveCustomUrl();
                }else{
                    finish();
                }
                break;

            // Setting every state explicitly means a click on an already checked box leaves it
            // checked rather than toggled off, and reapplies that environment.
            case R.id.ck_test:
                testCheckBox.setChecked(true);
                uatCheckBox.setChecked(false);
                releaseCheckBox.setChecked(false);
                customCheckBox.setChecked(false);
                ApiConfig.useTestEnvironment(this);
                AppPreferences.getInstance(getApplicationContext()).setFetchUrl(ApiConfig.apiHost);
                AppPreferences.getInstance(this).setSessionId("");
                clearAllCookies(this);
                notifyEnvironmentChanged();
                break;
            case R.id.ck_uat:
                testCheckBox.setChecked(false);
                uatCheckBox.setChecked(true);
                releaseCheckBox.setChecked(false);
                customCheckBox.setChecked(false);
                ApiConfig.useLocalEnvironment(this);
                AppPreferences.getInstance(this).setSessionId("");
                clearAllCookies(this);
                notifyEnvironmentChanged();
                break;

            case R.id.ck_release:
                testCheckBox.setChecked(false);
                uatCheckBox.setChecked(false);
                releaseCheckBox.setChecked(true);
                customCheckBox.setChecked(false);
                ApiConfig.useProductionEnvironment(this);
                AppPreferences.getInstance(this).setSessionId("");
                clearAllCookies(this);
                notifyEnvironmentChanged();
                break;
            // Custom switches no hosts, so the broadcast resends the current apiHost until a URL
            // is saved.
            case R.id.ck_custom:
                testCheckBox.setChecked(false);
                uatCheckBox.setChecked(false);
                releaseCheckBox.setChecked(false);
                customCheckBox.setChecked(true);
                AppPreferences.getInstance(this).setSessionId("");
                clearAllCookies(this);
                notifyEnvironmentChanged();
                break;

            // While custom is unchecked, OK does nothing.
            case R.id.btn_ok:
                if(customCheckBox.isChecked()){
                    saveCustomUrl();
                }
                break;
        }
    }

    /**
     * Accepts any trimmed, non-empty text that contains "http" anywhere; for example, "myhttp"
     * passes and "ftp-host" fails. On success it sets the server host, rebroadcasts and closes the
     * screen.
     */
    private void saveCustomUrl(){
        String customUrl =  customUrlEdit.getText().toString().trim();
        if (TextUtils.isEmpty(customUrl) || !customUrl.contains("http")) {
            Toast.makeText(this, "请输入自定义链接", Toast.LENGTH_SHORT).show();
        } else {
            ApiConfig.setServerHost(customUrl);
            notifyEnvironmentChanged();
            finish();
        }

    }
    /**
     * Empty, so the system back key does nothing.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * The height change is posted so that it runs after layout has measured the bar; the parent
     * must be a LinearLayout, and every call adds the status bar height again.
     */
    public void adjustTitleBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
            final int statusBarHeight = getStatusBarHeight();
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    int barHeight = titleBar.getHeight();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
                    params.height = barHeight + statusBarHeight;
                    titleBar.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * Must follow any host change; apiHost "H" is stored as "H/api" before the broadcast goes out.
     */
    public void notifyEnvironmentChanged(){
        AppPreferences.getInstance(getApplicationContext()).setFetchUrl(ApiConfig.apiHost+"/api");
        Intent intent = new Intent("com.brilador.app.envirment.ACTION");
        sendBroadcast(intent);
    }
}
