package com.brilador.app.more.bean;

/**
 * 平台公告详情 (more.articleDetail)
 */
public class PlatFormAnnouncementDetailBean {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String articleName;
        private String date;
        private String articleDetail;

        public String getArticleName() {
            return articleName;
        }

        public String getDate() {
            return date;
        }

        public String getArticleDetail() {
            return articleDetail;
        }
    }
}
