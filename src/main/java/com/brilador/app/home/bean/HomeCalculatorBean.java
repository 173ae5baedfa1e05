package com.brilador.app.home.bean;

/**
 * Data of "tools.adjustDay".
 */
public class HomeCalculatorBean {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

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
