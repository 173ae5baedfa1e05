/*
 * Response of the announcement detail request: ApiResponse wraps a DataBean with the title, date
 * and body of one article, all as strings.
 */
package com.brilador.app.more.bean;

import com.brilador.app.api.ApiResponse;

/**
 * 平台公告详情 (more.articleDetail)
 */
public class PlatFormAnnouncementDetailBean extends ApiResponse<PlatFormAnnouncementDetailBean.DataBean> {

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
