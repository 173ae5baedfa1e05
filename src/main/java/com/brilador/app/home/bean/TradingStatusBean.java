package com.brilador.app.home.bean;

/**
 * Data of "sellTicket.tradingStatus".
 */
public class TradingStatusBean {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** 企业认证状态 */
        private int isReal;

        public int getIsReal() {
            return isReal;
        }
    }
}
