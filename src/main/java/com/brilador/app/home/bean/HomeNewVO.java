/*
 * Wraps the latest notice from the home data as data, then latelyNotice, then its title and
 * article id. Any level may be null when it is not set.
 */
package com.brilador.app.home.bean;

/**
 * Home data carrying the latest notice.
 */
public class HomeNewVO extends BaseVO {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private LatelyNoticeBean latelyNotice;

        public LatelyNoticeBean getLatelyNotice() {
            return latelyNotice;
        }

        public static class LatelyNoticeBean {
            private String articleName;
            /**
             * RecommandActivity type 8 opens the notice list when no articleId extra is given, and
             * that notice's detail page when one is.
             */
            private String articleId;

            public String getArticleName() {
                return articleName;
            }

            public String getArticleId() {
                return articleId;
            }
        }
    }
}
