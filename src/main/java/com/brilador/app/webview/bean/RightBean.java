/*
 * Holds the upper-right menu request: a type, a position and a list of action entries, each with
 * its own name, type, link, events, status and icon. There are getters only, so the values come
 * from a reflective mapper such as a JSON parser.
 */
package com.brilador.app.webview.bean;

import java.util.List;

/**
 * onJSUpperRightMenu 的参数：{"type":"OPEN","position":"RIGHT","action":[{"name":..,"type":"LINK","href":..,"events":..,"status":..,"iconUrl":..}]}
 */
public class RightBean {

    private String type;

    private String position;

    /**
     * The JSON array under "action" maps to this list, with one ActionBean for each element.
     */
    private List<ActionBean> action;

    public String getType() {
        return type;
    }

    public String getPosition() {
        return position;
    }

    public List<ActionBean> getAction() {
        return action;
    }

    /**
     * Static, so a mapper can build it without an enclosing RightBean instance.
     */
    public static class ActionBean {

        private String name;

        private String type;

        private String href;

        private String events;

        private String status;

        private String iconUrl;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getHref() {
            return href;
        }

        public String getEvents() {
            return events;
        }

        public String getStatus() {
            return status;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }
}
