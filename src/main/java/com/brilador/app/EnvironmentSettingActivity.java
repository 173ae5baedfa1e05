/*
 * Lets the user choose the backend from a radio group of environments. The custom option reveals
 * server and H5 URL fields. Every selection runs switchEnvironment, which switches ApiConfig's
 * hosts, clears the session, cookies and network state, stores the fetch URL, broadcasts the
 * change and then saves the name in AppConfig. The system back key is swallowed, so the back image
 * is the way out.
 */
package com.brilador.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilador.app.View.ClearEditText;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.NetworkUtils;

public class EnvironmentSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView settingsTextView;
    private RadioGroup environmentGroup;
    private RadioButton testRadio;
    private RadioButton uatRadio;
    private RadioButton releaseRadio;
    private RadioButton devRadio;
    private RadioButton localRadio;
    private RadioButton customRadio;
    private ClearEditText serverUrlEdit;
    private ClearEditText h5UrlEdit;
    private LinearLayout customLayout;
    private RelativeLayout titleBar ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment_layout_2);
        initViews();
        adjustTitleBarHeight();
    }

    @Override
    public void initViews() {

        titleBar= (RelativeLayout)findViewById(R.id.rl_title_bar);
        titleBar.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        environmentGroup = (RadioGroup) findViewById(R.id.radio_envirment_group);
        // This listener is attached before the check() calls below, so checking the stored
        // environment also fires switchEnvironment. Opening the screen therefore reapplies that
        // environment and clears the session even if the user changes nothing.
        environmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                switch(checkedId){
                    case R.id.radio_envirment_test:
                        switchEnvironment("sit");
                        break;
                    case R.id.radio_envirment_uat:
                        switchEnvironment("uat");
                        break;
                    case R.id.radio_envirment_release:
                        switchEnvironment("release");
                        break;
                    case R.id.radio_envirment_dev:
                        switchEnvironment("dev");
                        break;
                    case R.id.radio_envirment_local:
                        switchEnvironment("local");
                        break;
                    case R.id.radio_envirment_custom:
                        switchEnvironment("custome");
                        break;
                }
            }
        });
        settingsTextView = (TextView) findViewById(R.id.tv_evinment_settings);
        settingsTextView.setOnClickListener(this);

        testRadio = (RadioButton)findViewById(R.id.radio_envirment_test);
        uatRadio = (RadioButton)findViewById(R.id.radio_envirment_uat);
        releaseRadio = (RadioButton)findViewById(R.id.radio_envirment_release);
        devRadio = (RadioButton)findViewById(R.id.radio_envirment_dev);
        localRadio = (RadioButton)findViewById(R.id.radio_envirment_local);
        customRadio = (RadioButton)findViewById(R.id.radio_envirment_custom);

        serverUrlEdit = (ClearEditText)findViewById(R.id.edit_server_url);
        h5UrlEdit = (ClearEditText)findViewById(R.id.edit_h5_url);
        customLayout = (LinearLayout)findViewById(R.id.lv_custom_layout);

        if(AppConfig.getInstance().getEnv().equals("sit")){
            environmentGroup.check(R.id.radio_envirment_test);
        }else if(AppConfig.getInstance().getEnv().equals("uat")){
            environmentGroup.check(R.id.radio_envirment_uat);
        }else if(AppConfig.getInstance().getEnv().equals("release")){
            environmentGroup.check(R.id.radio_envirment_release);
        }else if(AppConfig.getInstance().getEnv().equals("dev")){
            environmentGroup.check(R.id.radio_envirment_dev);
        }else if(AppConfig.getInstance().getEnv().equals("local")){
            environmentGroup.check(R.id.radio_envirment_local);
        }else if(AppConfig.getInstance().getEnv().equals("custome")){
            environmentGroup.check(R.id.radio_envirment_custom);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Custom is applied again on exit so that URLs typed after selecting it take
                // effect; the screen closes even when saveCustomUrls rejected an empty field.
                if(environmentGroup.getCheckedRadioButtonId() == R.id.radio_envirment_custom){
                    switchEnvironment("custome");
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Left empty so the system back key does nothing and img_back, which saves custom URLs first,
     * remains the exit.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Only on API 19 and above, the title bar grows by the status bar height. The work is posted
     * so that it runs after layout, when getHeight returns the measured size; for example, a 48 px
     * bar with a 24 px status bar becomes 72 px. The cast needs the bar's parent to be a
     * LinearLayout, and each call adds the status bar height again.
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
     * Reads ApiConfig.apiHost, so it must run after the hosts change, then sends the environment
     * action as a broadcast to any registered receiver.
     */
    public void notifyEnvironmentChanged(){
        AppPreferences.getInstance(getApplicationContext()).setFetchUrl(ApiConfig.apiHost+"/api");
        Intent intent = new Intent("com.brilador.app.envirment.ACTION");
        sendBroadcast(intent);
    }

    /**
     * The server field is checked first, then the H5 field, and both are trimmed. The first empty
     * field shows a toast and leaves ApiConfig unchanged; only two non-empty values replace the
     * hosts, and their form is not checked.
     */
    private void saveCustomUrls() {
        String serverUrl =  serverUrlEdit.getText().toString().trim();
        if (TextUtils.isEmpty(serverUrl)) {
            Toast.makeText(this, "请输入服务器地址", Toast.LENGTH_SHORT).show();
        } else {
            String h5Url =  h5UrlEdit.getText().toString().trim();
            if (TextUtils.isEmpty(h5Url)) {
                Toast.makeText(this, "请输入H5地址", Toast.LENGTH_SHORT).show();
            } else{
                ApiConfig.setHostUrls(serverUrl,h5Url);
            }
        }
    }

    /**
     * The ApiConfig call comes first because notifyEnvironmentChanged reads the new apiHost, and
     * the name is saved last. For "custome" with an empty field, the hosts stay as they were, yet
     * the session is still cleared and "custome" is still stored.
     */
    public void switchEnvironment(String env){
        switch(env){
            case "sit":
                ApiConfig.useTestEnvironment(this);
                break;
            case "uat":
                ApiConfig.useLocalEnvironment(this);
                break;
            case "release":
                ApiConfig.useProductionEnvironment(this);
                break;
            case "dev":
                ApiConfig.useDevEnvironment(this);
                break;
            case "local":
                ApiConfig.useFileEnvironment(this);
                break;
            case "custome":
                saveCustomUrls();
                break;
        }

        if(env == "custome"){
            setCustomLayoutVisible(true);
        }else{
            setCustomLayoutVisible(false);
        }
        AppPreferences.getInstance(this).setSessionId("");
        // 清除cookie
        clearAllCookies(this);
        // 更新网络状态
        NetworkUtils.updateNetworkState(getApplicationContext());
        notifyEnvironmentChanged();

        AppConfig.getInstance().setEnv(env);
    }

    public void  setCustomLayoutVisible(boolean visible){
        customLayout.setVisibility(visible?View.VISIBLE:View.GONE);
    }
}
