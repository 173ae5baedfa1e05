/*
 * Holds the "invest.list" response: a data block that wraps a list of investment projects. Each
 * project's rates, term, amounts and flags are strings, so callers must parse them before they
 * compare or compute with them.
 */
package com.brilador.app.home.bean;

import java.util.List;

/**
 * Data of "invest.list".
 */
public class HomeInvestListVO extends BaseVO {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        /**
         * A null list and an empty list are different cases for callers.
         */
        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * Flag kept as text; compare it as a string, not as a boolean.
             */
            private String isNewExclusive;
            private String projectName;
            private String rates;
            private String extraRates;
            private String expiresDays;
            /** 1每日结息 */
            private String payInterestType;
            private String projectType;
            private String projectId;
            private String lowestInvest;
            private String boundsInvest;

            /**
             * Like the other beans, this class has no setters; all values are read-only through
             * these getters.
             */
            public String getIsNewExclusive() {
                return isNewExclusive;
            }

            public String getProjectName() {
                return projectName;
            }

            public String getRates() {
                return rates;
            }

            public String getExtraRates() {
                return extraRates;
            }

            public String getExpiresDays() {
                return expiresDays;
            }

            public String getPayInterestType() {
                return payInterestType;
            }

            public String getProjectType() {
                return projectType;
            }

            public String getProjectId() {
                return projectId;
            }

            public String getLowestInvest() {
                return lowestInvest;
            }

            public String getBoundsInvest() {
                return boundsInvest;
            }
        }
    }
}
