/*
 * Response of "sellTicket.tradingStatus". Its DataBean holds isReal, the company verification
 * status, as an int that is 0 unless it is set.
 */
package com.brilador.app.home.bean;

import com.brilador.app.api.ApiResponse;

/**
 * Data of "sellTicket.tradingStatus".
 */
public class TradingStatusBean extends ApiResponse<TradingStatusBean.DataBean> {

    public static class DataBean {
        /** 企业认证状态 */
        private int isReal;

        public int getIsReal() {
            return isReal;
        }
    }
}
