/*
 * Response of the H5 offline package version check: the version, a full-package flag, the package
 * MD5, online fields and the download address.
 */
package com.brilador.app.update.bean;

import com.brilador.app.api.ApiResponse;

/**
 * H5离线包版本检查 (general.checkH5Version)
 */
public class H5UpDateVO extends ApiResponse<H5UpDateVO.DataBean> {

    public static class DataBean {

        private String version;
        private String isFullPackage;
        /**
         * FileMd5Utils.getFileMd5 returns lower-case hex, so compare this value ignoring case, or
         * in the same case.
         */
        private String md5;
        private String online;
        private String onlineFile;
        private String url;

        public String getVersion() {
            return version;
        }

        public String getIsFullPackage() {
            return isFullPackage;
        }

        public String getMd5() {
            return md5;
        }

        public String getOnline() {
            return online;
        }

        public String getOnlineFile() {
            return onlineFile;
        }

        public String getUrl() {
            return url;
        }
    }
}
