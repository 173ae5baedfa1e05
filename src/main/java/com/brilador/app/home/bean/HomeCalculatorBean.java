/*
 * Response type of the day-count calculator: ApiResponse carries a DataBean with the adjusted day
 * count and the interest-bearing day count, both as strings.
 */
package com.brilador.app.home.bean;

import com.brilador.app.api.ApiResponse;

/**
 * Data of "tools.adjustDay".
 */
public class HomeCalculatorBean extends ApiResponse<HomeCalculatorBean.DataBean> {

    public static class DataBean {
        /** 调整天数 */
        private String adjustDays;
        /** 计息天数 */
        private String valueDays;

        public String getAdjustDays() {
            return adjustDays;
        }

        public String getValueDays() {
            return valueDays;
        }
    }
}
