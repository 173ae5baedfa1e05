/*
 * Each resume calls PgyManager.checkUpdate on this activity and each pause calls PgyManager.pause,
 * both after the superclass callback has run.
 */
package com.brilador.app.pgy;

import com.brilador.app.baiducount.BaiduBaseActivity;

/**
 *蒲公英更新界面类
 */
public class PGYBaseActivity extends BaiduBaseActivity {
    @Override
    protected void onResume() {
        super.onResume();
        PgyManager.checkUpdate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PgyManager.pause();
    }
}
