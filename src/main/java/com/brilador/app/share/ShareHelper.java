/*
 * Static helpers that share content through the Umeng share library. shareText opens the library's
 * platform picker for plain text. shareContent builds one media object from a ShareVO's action and
 * shares it directly to a chosen platform. Both methods store the calling activity in a static
 * field, and the single shared listener uses that field for its toasts, so the toasts appear on
 * the most recent caller's activity.
 */
package com.brilador.app.share;

import android.app.Activity;
import android.widget.Toast;

import com.brilador.app.share.bean.ShareVO;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.j;
import com.umeng.socialize.media.l;
import com.umeng.socialize.media.m;
import com.umeng.socialize.media.n;

public class ShareHelper {

    public static final int SHARE_TYPE_WEIXIN = 0x01;
    public static final int SHARE_TYPE_WEIXIN_CIRCLE = 0x02;
    public static final int SHARE_TYPE_QQ = 0x03;
    public static final int SHARE_TYPE_QZONE = 0x04;
    public static final int SHARE_TYPE_SINA_WEIBO = 0x05;
    public static final int TYPE_SIX = 0x06;

    public static final String wxAppId = "YOUR_WX_APP_ID";
    public static final String wxAppSecret = "YOUR_WX_APP_SECRET"; //微信
    public static final String qqAppId = "YOUR_QQ_APP_ID";
    public static final String qqAppKey = "YOUR_QQ_APP_KEY"; //qq
    public static final String sinaAppId = "YOUR_SINA_APP_ID"; //新浪
    public static final String sinaAppSecret = "YOUR_SINA_APP_SECRET";

    public static int shareMode = SHARE_TYPE_WEIXIN;
    /**
     * Set by each share call and held after the call returns, because the listener's toasts need
     * it as their context.
     */
    private static Activity shareActivity;
    /**
     * One listener serves every share and keeps no per-call state, so any result is reported
     * through whatever shareActivity holds at that moment.
     */
    private static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            // Only WEIXIN, WEIXIN_CIRCLE, QQ and QZONE results show the long success toast.
            if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                Toast.makeText(shareActivity, "分享成功", Toast.LENGTH_LONG).show();
            } else if (platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                Toast.makeText(shareActivity, "分享成功", Toast.LENGTH_LONG).show();
            } else if (platform.equals(SHARE_MEDIA.SINA)) {

            } else if (platform.equals(SHARE_MEDIA.QQ)) {
                Toast.makeText(shareActivity, "分享成功", Toast.LENGTH_LONG).show();
            } else if (platform.equals(SHARE_MEDIA.QZONE)) {
                Toast.makeText(shareActivity, "分享成功", Toast.LENGTH_LONG).show();
            } else if (platform.equals(SHARE_MEDIA.SMS)) {

            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Every failure, on any platform, shows the same toast with the throwable's message
            // appended.
            Toast.makeText(shareActivity, "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // The cancel toast is shown before the per-platform checks, so it appears whichever
            // platform was cancelled.
            Toast.makeText(shareActivity, "取消了", Toast.LENGTH_LONG).show();
            if (platform.equals(SHARE_MEDIA.WEIXIN)) {

            } else if (platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {

            } else if (platform.equals(SHARE_MEDIA.SINA)) {

            } else if (platform.equals(SHARE_MEDIA.QQ)) {

            } else if (platform.equals(SHARE_MEDIA.QZONE)) {

            } else if (platform.equals(SHARE_MEDIA.SMS)) {

            }
        }
    };

    public static void shareText(Activity activity, String shareText) {
        shareActivity = activity;
        // Nothing is shared until the user picks one of the six listed platforms in the panel that
        // open() shows.
        new ShareAction(activity)
                .withText(shareText)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.SMS)
                .setCallback(shareListener)
                .open();
    }

    public static void shareContent(Activity activity, ShareVO shareData, SHARE_MEDIA platform) {
        try {
            shareActivity = activity;
            // Every field comes from getAction(). If that returns null, the NullPointerException
            // is caught below and nothing is shared.
            String type = shareData.getAction().getType();
            String jumpUrl = shareData.getAction().getLink();
            String imgUrl = shareData.getAction().getImgUrl();
            String shareTitle = shareData.getAction().getTitle();
            String shareDesc = shareData.getAction().getDesc();
            String dataSource = shareData.getAction().getDataUrl();

            // A null or empty type falls back to "link", so type is non-null for the equals checks
            // below. A type matching no branch shares nothing.
            if (type == null || "".equals(type)) {
                type = "link";
            }

            if (type.equals("link")) {
                m web = new m(jumpUrl);
                web.b(shareTitle);
                // Only a null URL skips the thumbnail.
                if (imgUrl != null) {
                    web.a(new j(activity, imgUrl));
                }
                web.a(shareDesc);
                // Shares straight to the given platform, with the shared listener reporting the
                // outcome.
                new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(shareListener).share();
            } else if (type.equals("music")) {
                n music = new n(dataSource);
                music.b(shareTitle);
                if (imgUrl != null) {
                    music.a(new j(activity, imgUrl));
                }
                music.a(shareDesc);
                // Unlike the link branch, the music branch also passes dataSource through c and
                // sends shareDesc as text alongside the media.
                music.c(dataSource);
                new ShareAction(activity).setPlatform(platform).withText(shareDesc).withMedia(music).setCallback(shareListener).share();
            } else if (type.equals("img")) {
                // With an image URL, the image is sent together with the description; without one,
                // only the description text is shared.
                if (imgUrl != null) {
                    j image = new j(activity, imgUrl);
                    new ShareAction(activity).setPlatform(platform).withText(shareDesc).withMedia(image).setCallback(shareListener).share();
                } else {
                    new ShareAction(activity).setPlatform(platform).withText(shareDesc).setCallback(shareListener).share();
                }
            } else if (type.equals("video")) {
                l video = new l(dataSource);
                video.b(shareTitle);
                if (imgUrl != null) {
                    video.a(new j(activity, imgUrl));
                }
                video.a(shareDesc);
                new ShareAction(activity).setPlatform(platform).withText(shareDesc).withMedia(video).setCallback(shareListener).share();
            } else if (type.equals("text")) {
                // The text branch sets no callback, so the shared listener shows no toasts for
                // these shares.
                if (imgUrl != null) {
                    j image = new j(activity, imgUrl);
                    new ShareAction(activity).setPlatform(platform).withText(shareDesc).withMedia(image).share();
                } else {
                    new ShareAction(activity).setPlatform(platform).withText(shareDesc).share();
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the caller gets no sign that nothing was
            // shared.
            e.printStackTrace();
        }
    }
}
