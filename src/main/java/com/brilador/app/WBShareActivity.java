/*
 * Uses the share library's WBShareCallBackActivity as is, adding no code of its own.
 */
package com.brilador.app;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
