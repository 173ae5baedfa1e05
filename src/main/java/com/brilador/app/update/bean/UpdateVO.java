/*
 * Response of the app version check: an int update type, the package size, release notes, the
 * download address and the remote version name.
 */
package com.brilador.app.update.bean;

import com.brilador.app.api.ApiResponse;

/**
 * App版本检查 (general.checkAPPVersion)
 */
public class UpdateVO extends ApiResponse<UpdateVO.DataBean> {

    public static class DataBean {

        /**
         * Int fields read 0 when they are not set, so 0 also stands for a missing value.
         */
        private int updateType;
        private int appSize;
        private String newDescription;
        private String appUrl;
        private String remoteVersion;

        public int getUpdateType() {
            return updateType;
        }

        public int getAppSize() {
            return appSize;
        }

        public String getNewDescription() {
            return newDescription;
        }

        public String getAppUrl() {
            return appUrl;
        }

        public String getRemoteVersion() {
            return remoteVersion;
        }
    }
}
