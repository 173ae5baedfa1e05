/*
 * Holds the response of "home.page": a code and one data block. The block has the turnover and
 * company count as strings, banner entries, today's selected offers and today's price quotes, and
 * each price quote has its own list of detail rows. Nothing in these classes assigns the fields,
 * so their values come from whatever fills them from outside; the getters only read them.
 */
package com.brilador.app.home.bean;

import java.util.List;

/**
 * Data of "home.page".
 */
public class HomeBean extends BaseVO {

    /**
     * The response code is kept as text, so compare it as a string, not a number.
     */
    private String code;
    /**
     * Stays null unless it is filled from outside this class, so callers need to check it before
     * use.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    /**
     * Getters hand out the stored objects themselves, so a caller that changes a returned list
     * changes this bean.
     */
    public DataBean getData() {
        return data;
    }

    /**
     * Data block of the home page. Amounts and counts arrive as strings, so any arithmetic on them
     * needs parsing first.
     */
    public static class DataBean {
        /** 成交额（元） */
        private String turnover;
        /** 服务企业数（户） */
        private String edsmtetpsNum;
        /**
         * Each list is null when it is not set, which is different from an empty list.
         */
        private List<BannerBean> banner;
        private List<OptimalSelectionTodayListBean> optimalSelectionTodayList;
        private List<PriceTodayListBean> priceTodayList;

        public String getTurnover() {
            return turnover;
        }

        public String getEdsmtetpsNum() {
            return edsmtetpsNum;
        }

        public List<BannerBean> getBanner() {
            return banner;
        }

        public List<OptimalSelectionTodayListBean> getOptimalSelectionTodayList() {
            return optimalSelectionTodayList;
        }

        public List<PriceTodayListBean> getPriceTodayList() {
            return priceTodayList;
        }

        /**
         * One banner: an image address and the href it links to.
         */
        public static class BannerBean {
            private String image;
            private String href;

            public String getImage() {
                return image;
            }

            public String getHref() {
                return href;
            }
        }

        /**
         * One of today's selected offers. saleType, projectTag and discountType are coded values,
         * as the field comments list, and are held and compared as text.
         */
        public static class OptimalSelectionTodayListBean {
            /** 1买 0卖 */
            private String saleType;
            /** 1电票 2纸票 3小电票 */
            private String projectTag;
            /** 承兑人类型 */
            private String projectType;
            private String actualincome;
            private String rate;
            /** 0按利率 */
            private String discountType;
            private String projectId;
            private String quoteId;

            public String getSaleType() {
                return saleType;
            }

            public String getProjectTag() {
                return projectTag;
            }

            public String getProjectType() {
                return projectType;
            }

            public String getActualincome() {
                return actualincome;
            }

            public String getRate() {
                return rate;
            }

            public String getDiscountType() {
                return discountType;
            }

            public String getProjectId() {
                return projectId;
            }

            public String getQuoteId() {
                return quoteId;
            }
        }

        /**
         * One company's price quote for the day, with its detail rows in a list.
         */
        public static class PriceTodayListBean {
            private String quoteId;
            private String entShortName;
            private String quoteName;
            private String discountType;
            private String endorseTimes;
            private String date;
            private List<DetailBean> detail;

            public String getQuoteId() {
                return quoteId;
            }

            public String getEntShortName() {
                return entShortName;
            }

            public String getQuoteName() {
                return quoteName;
            }

            public String getDiscountType() {
                return discountType;
            }

            public String getEndorseTimes() {
                return endorseTimes;
            }

            public String getDate() {
                return date;
            }

            public List<DetailBean> getDetail() {
                return detail;
            }

            /**
             * One row of a quote: the acceptor type, the amount range and time range it covers,
             * and the quoted value, all as text.
             */
            public static class DetailBean {
                private String projectType;
                private String amountScope;
                private String timeScope;
                private String quote;

                public String getProjectType() {
                    return projectType;
                }

                public String getAmountScope() {
                    return amountScope;
                }

                public String getTimeScope() {
                    return timeScope;
                }

                public String getQuote() {
                    return quote;
                }
            }
        }
    }
}
