/*
 * Shows the account page in the shared web view fragment, loading ApiConfig.accountUrl as its home
 * page. It also makes the settings row visible and opens the personal center activity when that
 * row is clicked. Every click is passed to the parent's onClick first.
 */
package com.brilador.app.fragment;

import android.content.Intent;
import android.view.View;

import com.brilador.app.R;
import com.brilador.app.account.PJHPersonCenterActivity;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.webview.Fragment.PJHWebViewFragment;

public class AccoutFragment extends PJHWebViewFragment implements View.OnClickListener {
    private String networkUrl = "file:///android_asset/html/network.html";
    /**
     * Reset to 0 whenever a navigation config is applied; setLoadState lets other code set it.
     */
    private int loadState = 0;

    @Override
    public void initViews(View parentView) {
        super.initViews(parentView);
        leftText1.setOnClickListener(this);
        View settings = parentView.findViewById(R.id.rv_personal_center_settings);
        settings.setVisibility(View.VISIBLE);
        settings.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    @Override
    public void applyNavConfig(String config) {
        super.applyNavConfig(config);
        // Posting the reset means the write happens on the UI thread whichever thread calls
        // applyNavConfig.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadState = 0;
            }
        });
    }

    @Override
    public String getHomeUrl() {
        return ApiConfig.accountUrl;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rv_personal_center_settings:
                // With no break the case falls into default, which only breaks.
                startActivity(new Intent(getActivity(), PJHPersonCenterActivity.class));
            default:
                break;
        }
    }
}
