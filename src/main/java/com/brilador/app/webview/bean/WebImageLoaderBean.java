/*
 * Holds the photo upload request: a type and one nested action that carries the name of the
 * callback events.
 */
package com.brilador.app.webview.bean;

/**
 * onJSUploadPhoto 的参数：{"type":"OPEN","action":{"events":"js回调方法名"}}
 */
public class WebImageLoaderBean {

    private String type;

    /**
     * Unlike RightBean's action, this one is a single object and not a list.
     */
    private ActionBean action;

    public String getType() {
        return type;
    }

    public ActionBean getAction() {
        return action;
    }

    public static class ActionBean {

        private String events;

        public String getEvents() {
            return events;
        }
    }
}
