/*
 * Holds the data part of the login and register answers, while the code comes from ApiResponse.
 * Gson fills the private fields by name, so each field must match its JSON key. isReal reads as 0
 * when the key is absent.
 */
package com.brilador.app.account.bean;

import com.brilador.app.api.ApiResponse;

/**
 * Gson bean of the "user.login" and "user.register" responses.
 */
public class LoginBean extends ApiResponse<LoginBean.Data> {

    public static class Data {
        private String sessionId;
        private String headImage;
        /** 注册折算券: 利率, 券类型, 券说明 */
        private String rate;
        private String ticketType;
        private String ticketStr;
        private int isReal;
        private String enterpriseType;

        public String getSessionId() {
            return sessionId;
        }

        public String getHeadImage() {
            return headImage;
        }

        public String getRate() {
            return rate;
        }

        public String getTicketType() {
            return ticketType;
        }

        public String getTicketStr() {
            return ticketStr;
        }

        public int getIsReal() {
            return isReal;
        }

        public String getEnterpriseType() {
            return enterpriseType;
        }
    }
}
