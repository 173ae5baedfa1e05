/*
 * Hosts both password retrieval forms in one frame and switches between them with two tabs.
 * initViews creates both views and adds them once, so a tab tap only flips visibility and the
 * tabs' selected state. Each form therefore keeps what was typed while the other is shown. The
 * phone form is shown first.
 */
package com.brilador.app.account;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilador.app.BaseAppication;
import com.brilador.app.R;
import com.brilador.app.account.view.RetrieveEmailView;
import com.brilador.app.account.view.RetrievePhoneView;
import com.brilador.app.common.BaseActivity;

/**
 * 找回密码: retrieval by phone (RetrievePhoneView) or by e-mail (RetrieveEmailView), one shown at a time.
 */
public class PJHRetrievePasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneTab, emailTab;
    private RetrievePhoneView phoneView;
    private RetrieveEmailView emailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pjhretrieve_password_layout);
        ((BaseAppication) getApplication()).addActivity(this);
        initViews();
    }

    @Override
    public void applyStatusBarStyle() {
    }

    @Override
    public void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        phoneTab = (TextView) findViewById(R.id.tv_retrieve_phone);
        phoneTab.setOnClickListener(this);
        emailTab = (TextView) findViewById(R.id.tv_retrieve_email);
        emailTab.setOnClickListener(this);
        FrameLayout content = (FrameLayout) findViewById(R.id.fl_retrieve_content);
        phoneView = new RetrievePhoneView(this);
        emailView = new RetrieveEmailView(this);
        // Both views stay in the frame at all times, and showPhoneView makes exactly one of them
        // visible.
        content.addView(phoneView.getView());
        content.addView(emailView.getView());
        showPhoneView(true);
    }

    /**
     * true shows the phone form and selects its tab; false does the same for the e-mail pair. The
     * hidden view uses GONE, so it takes no space in the frame.
     */
    private void showPhoneView(boolean phone) {
        phoneTab.setSelected(phone);
        emailTab.setSelected(!phone);
        phoneView.getView().setVisibility(phone ? View.VISIBLE : View.GONE);
        emailView.getView().setVisibility(phone ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_retrieve_phone:
                showPhoneView(true);
                break;
            case R.id.tv_retrieve_email:
                showPhoneView(false);
                break;
            default:
                break;
        }
    }
}
