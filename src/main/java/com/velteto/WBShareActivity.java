package com.velteto;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 新浪微博分享Activity
 */
public class WBShareActivity extends WBShareCallBackActivity {}
