/*
 * Holds the tool grid entries, each an icon resource name and a label. The class never assigns the
 * list, so it stays null unless it is filled from outside.
 */
package com.brilador.app.home.bean;

import java.util.List;

/**
 * The tools grid, read from assets/home_bottom_tools.json.
 */
public class HomeBottomBean extends BaseVO {

    private List<HomebottomsBean> homebottoms;

    public List<HomebottomsBean> getHomebottoms() {
        return homebottoms;
    }

    public static class HomebottomsBean {
        /** 图标资源名 */
        private String icon;
        private String content;

        public String getIcon() {
            return icon;
        }

        public String getContent() {
            return content;
        }
    }
}
