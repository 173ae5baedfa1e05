/*
 * Response of the announcement list request: one page of articles, each with an id, title and
 * date, plus the total article count and page count for paging.
 */
package com.brilador.app.more.bean;

import com.brilador.app.api.ApiResponse;

import java.util.List;

/**
 * 平台公告列表 (more.noticeList)
 */
public class PlatFormAnnouncementListBean extends ApiResponse<PlatFormAnnouncementListBean.DataBean> {

    public static class DataBean {

        /**
         * Both counts are ints that read 0 when they are not set, so a missing value looks the
         * same as zero.
         */
        private int totalNum;
        private int totalPage;
        private List<ListBean> list;

        public int getTotalNum() {
            return totalNum;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String articleId;
            private String articleName;
            private String date;

            public String getArticleId() {
                return articleId;
            }

            public String getArticleName() {
                return articleName;
            }

            public String getDate() {
                return date;
            }
        }
    }
}
