/*
 * Holds a parsed message with a type string and a nested action carrying a card number, a back-to
 * target and an expiry flag, all kept as strings. The String constants give token values for type,
 * but nothing in this class compares type against them, so matching is left to callers.
 */
package com.brilador.app.webview.bean;

import com.google.gson.annotations.SerializedName;

public class UserBean {

    //首页
    public static final String HOME = "HOME";
    //打开投资记录页面
    public static final String INVESTLIST = "INVESTLIST";
    //用户登陆注册
    public static final String LOGIN = "LOGIN";
    //用户实名认证
    public static final String CERTIFICATION = "CERTIFICATION";
    //进入个人中心
    public static final String USER_CENTER = "USERCENTER";
    //页面关闭后进入个人中心
    public static final String USER_CENTER_BACK = "USERCENTER_BACK";


    private String type;
    /**
     * Gson reads and writes this field directly under the JSON key action, so the setter's name
     * has no effect on parsing.
     */
    @SerializedName("action")
    private ActionBean action;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ActionBean getAction() {
        return action;
    }

    public void setActionX(ActionBean action) {
        this.action = action;
    }

    public static class ActionBean {
        /**
         * Each action field stays null when its key is absent, and isExpire is text rather than a
         * boolean, so callers compare strings.
         */
        private String backCardNo;
        private String backTo;
        private String isExpire;

        public String getBackCardNo() {
            return backCardNo;
        }

        public void setBackCardNo(String backCardNo) {
            this.backCardNo = backCardNo;
        }

        public String getBackTo() {
            return backTo;
        }

        public void setBackTo(String backTo) {
            this.backTo = backTo;
        }

        public String getIsExpire() {
            return isExpire;
        }

        public void setIsExpire(String isExpire) {
            this.isExpire = isExpire;
        }
    }
}
