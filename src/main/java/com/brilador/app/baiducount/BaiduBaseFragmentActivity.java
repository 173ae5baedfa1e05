package com.brilador.app.baiducount;

import android.support.v4.app.FragmentActivity;

/**
 * 百度统计界面基类, for screens that hold fragments. The stats SDK is not part of the build.
 */
public class BaiduBaseFragmentActivity extends FragmentActivity {
}
