/*
 * Holds the user centre answer as Gson maps it. The data object's fields are matched by their JSON
 * key names, so each field name must stay exactly as the key is written or it stops being filled.
 */
package com.brilador.app.account.bean;

/**
 * Gson bean of the "user.centerInformation" response.
 */
public class PersonCenterVO {

    /**
     * Null when the response has no data object; the person centre screen checks for that case.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Read as 0 when the key is absent. The person centre screen treats 2 as verified and any
         * other value as not verified.
         */
        private int isReal;
        private String userAddress;
        private String userName;
        /**
         * Null for accounts without an enterprise name, in which case the person centre screen
         * shows userName instead.
         */
        private String enterpriseName;
        private String businessLicense;
        private String legalPersonName;
        private String legalPersonIDCard;
        private String businessLicense_img;
        private String userIDCardPotosProts;
        private String userIDCardPotosCons;
        private String bankAccout;
        private String openingBank;
        private String openingBankNumber;

        public int getIsReal() {
            return isReal;
        }

        public String getUserAddress() {
            return userAddress;
        }

        public String getUserName() {
            return userName;
        }

        public String getEnterpriseName() {
            return enterpriseName;
        }

        public String getBusinessLicense() {
            return businessLicense;
        }

        public String getLegalPersonName() {
            return legalPersonName;
        }

        public String getLegalPersonIDCard() {
            return legalPersonIDCard;
        }

        public String getBusinessLicense_img() {
            return businessLicense_img;
        }

        public String getUserIDCardPotosProts() {
            return userIDCardPotosProts;
        }

        public String getUserIDCardPotosCons() {
            return userIDCardPotosCons;
        }

        public String getBankAccout() {
            return bankAccout;
        }

        public String getOpeningBank() {
            return openingBank;
        }

        public String getOpeningBankNumber() {
            return openingBankNumber;
        }
    }
}
