/*
 * Declares item types for two enterprise ticket sections. HomeVO and DataBean hold no fields of
 * their own; the nested classes are the data holders.
 */
package com.brilador.app.home.bean;

/**
 * Home data of the enterprise ticket sections.
 */
public class HomeVO extends BaseVO {

    public static class DataBean {

        /**
         * Ticket offered for purchase: type, accepting party, face value and remaining days, all
         * as strings.
         */
        public static class EnterpriseBuyTicketBean {
            private String ticketType;
            private String acceptingParty;
            private String faceValue;
            private String restDays;
            /**
             * Both item types keep the projectId string as it is set, with no parsing.
             */
            private String projectId;

            public String getTicketType() {
                return ticketType;
            }

            public String getAcceptingParty() {
                return acceptingParty;
            }

            public String getFaceValue() {
                return faceValue;
            }

            public String getRestDays() {
                return restDays;
            }

            public String getProjectId() {
                return projectId;
            }
        }

        /**
         * Ticket in the exchange section: type, project name, face value and due date, all as
         * strings, so dates and amounts need parsing before use.
         */
        public static class EnterpriseExchangeTicketBean {
            private String ticketType;
            private String projectName;
            private String faceValue;
            private String dueDate;
            private String projectId;

            public String getTicketType() {
                return ticketType;
            }

            public String getProjectName() {
                return projectName;
            }

            public String getFaceValue() {
                return faceValue;
            }

            public String getDueDate() {
                return dueDate;
            }

            public String getProjectId() {
                return projectId;
            }
        }
    }
}
