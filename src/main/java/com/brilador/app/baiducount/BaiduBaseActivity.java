package com.brilador.app.baiducount;

import android.app.Activity;

/**
 * 百度统计界面基类. The stats SDK is not part of the build, so the screens report to no
 * statistics service.
 */
public class BaiduBaseActivity extends Activity {
}
