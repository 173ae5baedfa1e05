/*
 * Holds the argument of the page's share menu call: an outer type, and an action with the link,
 * image address, title, description, data address and a list of API names. The class has no
 * setters, so code that uses it only reads the values.
 */
package com.brilador.app.share.bean;

import java.util.List;

/**
 * onJSMenuShare 的参数：{"type":"OPEN","action":{"type":"link","link":..,"imgUrl":..,"title":..,"desc":..,"dataUrl":..,"apiList":[..]}}
 */
public class ShareVO {

    private String type;

    private ActionBean action;

    public String getType() {
        return type;
    }

    public ActionBean getAction() {
        return action;
    }

    public static class ActionBean {

        private String type;

        private String link;

        private String imgUrl;

        private String title;

        private String desc;

        private String dataUrl;

        /**
         * API names as they are given; null unless set.
         */
        private List<String> apiList;

        public String getType() {
            return type;
        }

        public String getLink() {
            return link;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getDataUrl() {
            return dataUrl;
        }

        public List<String> getApiList() {
            return apiList;
        }
    }
}
