/*
 * One entry of the share panel: an image resource id and a platform label, set once in the
 * constructor and only read after that.
 */
package com.brilador.app.share.bean;

/**
 * 分享面板的一项：图标和平台名
 */
public class ShareBean {

    private int image;

    private String text;

    public ShareBean(int image, String text) {
        this.image = image;
        this.text = text;
    }

    public int getImage() {
        return image;
    }

    public String getText() {
        return text;
    }
}
