/*
 * Contact page. Tapping the WeChat service row or the subscription row copies the number currently
 * shown in that row's TextView to the clipboard and shows a confirmation dialog. The Sina row
 * copies a fixed profile address instead. onCreate sets the layout, then enlarges the title bar to
 * cover the status bar, then wires the back button and the three rows.
 */
package com.brilador.app.more;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.dialog.MessageDialog;

/**
 * 联系我们页面
 */
public class ContactUsActivity extends BaseActivity implements View.OnClickListener{

    private TextView backButton;
    private TextView wechatServiceNumberView;
    private TextView wxSubscriptNumberView;
    private RelativeLayout wechatServiceLayout;
    private RelativeLayout wxSubscriptLayout;
    private RelativeLayout sinaLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us_layout);
        // Must come after setContentView, because it looks the title bar up in the inflated
        // layout.
        adjustTitleBar();
        initViews();
    }

    @Override
    public void initViews() {
        backButton = (TextView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);
        wechatServiceNumberView = (TextView) findViewById(R.id.tv_wechat_service_number);
        wxSubscriptNumberView = (TextView) findViewById(R.id.tv_wx_subscript_number);
        // The number TextViews are not clickable themselves; a tap lands on their surrounding
        // layout, which copies the number.
        wechatServiceLayout = (RelativeLayout) findViewById(R.id.rv_wechat_service_number);
        wechatServiceLayout.setOnClickListener(this);
        wxSubscriptLayout = (RelativeLayout) findViewById(R.id.rv_wx_subscript_number);
        wxSubscriptLayout.setOnClickListener(this);
        sinaLayout = (RelativeLayout) findViewById(R.id.rv_sina_layout);
        sinaLayout.setOnClickListener(this);
    }

    /**
     * From KitKat on, adds the status-bar height to the title bar. The change is posted because
     * getHeight() returns 0 until the bar has been laid out. Example: a 48 px bar under a 24 px
     * status bar becomes 72 px. The cast requires the bar's parent to be a LinearLayout.
     */
    public void adjustTitleBar(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
            final int statusBarHeight = getStatusBarHeight();
            titleBar.post(new Runnable(){
                @Override
                public void run() {
                    int titleBarHeight = titleBar.getHeight();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)titleBar.getLayoutParams();
                    layoutParams.height = titleBarHeight + statusBarHeight;
                    titleBar.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Copies the text as it currently appears in the view, so the clipboard gets whatever number
     * the layout shows.
     */
    public void copyText(TextView textView) {
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(textView.getText().toString());
        MessageDialog.show(this, "复制成功");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                //取消页面
                finish();
                break;
            case R.id.rv_wechat_service_number:
                copyText(wechatServiceNumberView);
                break;
            case R.id.rv_wx_subscript_number:
                copyText(wxSubscriptNumberView);
                break;
            // Unlike the WeChat rows, this copies a fixed string rather than text read from a
            // view.
            case R.id.rv_sina_layout:
                ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText("https://weibo.com/u/1000000000");
                MessageDialog.show(this, "复制成功");
                break;
            default:
                break;
        }
    }
}
