/*
 * Describes how a web view page should look: a type string plus an action holding a full-screen
 * flag, a navigator value and four colour values for the view and the navigation bar. Every value,
 * flags and colours alike, is stored as a String with no parsing or checking, so conversion to
 * booleans or colour ints happens wherever the bean is read. Fields that are never set stay null.
 */
package com.brilador.app.webview.bean;

public class WebViewExteriorBean {

    private String type;

    /**
     * Null until setAction is called or a parser fills it, so readers must check it before reading
     * any nested value.
     */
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

    public void setAction(ActionBean action) {
        this.action = action;
    }


    public static class ActionBean {
        /**
         * fullScreen is text rather than a boolean, so callers decide which strings count as on.
         */
        private String fullScreen;

        private String navigator;

        private String viewBackgroundColor;

        private String navBarBackgroundColor;

        private String navBarTitleColor;

        private String navBarTransitionBackgroundColor;

        public String getFullScreen() {
            return fullScreen;
        }

        public void setFullScreen(String fullScreen) {
            this.fullScreen = fullScreen;
        }

        public String getNavigator() {
            return navigator;
        }

        public void setNavigator(String navigator) {
            this.navigator = navigator;
        }

        public String getViewBackgroundColor() {
            return viewBackgroundColor;
        }

        public void setViewBackgroundColor(String viewBackgroundColor) {
            this.viewBackgroundColor = viewBackgroundColor;
        }

        public String getNavBarBackgroundColor() {
            return navBarBackgroundColor;
        }

        public void setNavBarBackgroundColor(String navBarBackgroundColor) {
            this.navBarBackgroundColor = navBarBackgroundColor;
        }

        public String getNavBarTitleColor() {
            return navBarTitleColor;
        }

        public void setNavBarTitleColor(String navBarTitleColor) {
            this.navBarTitleColor = navBarTitleColor;
        }

        public String getNavBarTransitionBackgroundColor() {
            return navBarTransitionBackgroundColor;
        }

        public void setNavBarTransitionBackgroundColor(String navBarTransitionBackgroundColor) {
            this.navBarTransitionBackgroundColor = navBarTransitionBackgroundColor;
        }
    }
}
