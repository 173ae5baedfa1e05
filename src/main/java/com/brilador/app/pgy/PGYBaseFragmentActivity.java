/*
 * Adds the same update hooks to a fragment-activity base: PgyManager.checkUpdate runs after each
 * onResume and PgyManager.pause after each onPause.
 */
package com.brilador.app.pgy;

import com.brilador.app.baiducount.BaiduBaseFragmentActivity;

/**
 *蒲公英更新界面类
 */
public class PGYBaseFragmentActivity extends BaiduBaseFragmentActivity {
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
