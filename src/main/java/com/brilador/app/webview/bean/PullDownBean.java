/*
 * Holds the type and action of the pull-down request. It has no setters, so the fields stay null
 * unless a reflective mapper such as a JSON parser fills them.
 */
package com.brilador.app.webview.bean;

/**
 * onJSSetPullDown 的参数：{"type":"OPEN","action":"js方法名"}
 */
public class PullDownBean {

    private String type;

    private String action;

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }
}
