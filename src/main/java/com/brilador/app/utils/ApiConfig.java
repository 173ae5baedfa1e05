/*
 * Holds the app's server addresses as mutable static strings and rebuilds them when an environment
 * is chosen. Two hosts are kept apart: apiHost, which gives apiBaseUrl by adding /api, and
 * baseUrl, which gives each page URL by adding a fixed path. Each environment method sets apiHost
 * and then recomputes the page URLs from baseUrl. It assigns investApiUrl before the three invest
 * URLs and noticeUrl before noticeDetailUrl, because those are built from them. Callers read the
 * fields directly, so the environment must be picked before URLs are read, and a URL copied
 * earlier keeps its old value.
 */
package com.brilador.app.utils;

import android.content.Context;

public class ApiConfig {
    public static final String KEY_FIRST_LAUNCH = "isFrist";

    /**
     * Gate read only by useFileEnvironment; when false, that method changes nothing.
     */
    private static boolean useFileEnv = true;//是否使用文件环境

    public static String flag = "0";
    public static String appKey = "REPLACE_WITH_KEY";
    public static String appCode = "00000003";
    /**
     * Starts empty, and nothing in this class writes it.
     */
    public static String token = "";

    /**
     * Written once with its own host and not rebuilt by any environment method, unlike
     * investApiUrl.
     */
    public static String investUrl = "http://192.168.11.1:9081/app/invest";

    /**
     * Declared before the fields built from it because static initialisers run top to bottom;
     * moved lower, those fields would start with the text 'null'.
     */
    public static String baseUrl = "http://192.168.11.1:9081";
    /**
     * Root for the three invest URLs below, which append their own segment to it; for example, a
     * baseUrl of h gives h/app/invest/list.
     */
    public static String investApiUrl = baseUrl + "/app/invest";
    public static String investDetailUrl = investApiUrl + "/detail";
    public static String investEveryDetailUrl = investApiUrl + "/everyDetail";
    public static String investListUrl = investApiUrl + "/list";

    public static String draftUrl = baseUrl + "/app/draft";
    /**
     * The two draft variants differ only in the draftType query value, and they are full strings,
     * not built from draftUrl.
     */
    public static String draftTypeOneUrl = baseUrl + "/app/draft?draftType=1";
    public static String draftTypeTwoUrl = baseUrl + "/app/draft?draftType=2";
    public static String userSuccessUrl = baseUrl + "/app/user/success";
    public static String invitationUrl = baseUrl + "/app/invitation";

    /**
     * Kept apart from apiHost and baseUrl; no method here reassigns it.
     */
    public static String devHost = "http://192.168.2.205";
    public static String charset = "UTF-8";

    // 请求接口的地址
    public static String apiHost = "http://192.168.2.214:8087";
    /**
     * This is the only URL derived from apiHost, and every environment method recomputes it right
     * after changing apiHost, so the /api suffix stays in one form.
     */
    public static String apiBaseUrl = apiHost + "/api";

    /**
     * Initialised from baseUrl like the page URLs, whereas buyUrl and its siblings below start on
     * a separate fixed host until an environment method rebuilds them from baseUrl.
     */
    public static String accountUrl = baseUrl + "/app/account";
    /**
     * 买入票据地址
     */
    public static String buyUrl = "http://192.168.11.251:8081/app/buy";
    /**
     * 卖票
     */
    public static String sellUrl = "http://192.168.11.251:8081/app/sell";
    /**
     * 买票详情
     */
    public static String buyDetailUrl = "http://192.168.11.251:8081/app/buy/detail";
    /**
     * 卖票详情
     */
    public static String sellDetailUrl = "http://192.168.11.251:8081/app/sell/detail";

    /**
     * 绑定银行卡地址
     */
    public static String bindBankUrl = baseUrl + "/app/user/bindBank";
    /**
     * 我的银行卡地址
     */
    public static String myBankCardUrl = baseUrl + "/app/user/myBankCard";

    public static String noticeUrl = baseUrl + "/app/notice";
    /**
     * Built from noticeUrl at load time; the environment methods reassign it after noticeUrl for
     * the same reason.
     */
    public static String noticeDetailUrl = noticeUrl + "/detail";
    public static String aboutCompanyUrl = baseUrl + "/app/about/us/company";
    /** 安全保障 */
    public static String securityUrl = baseUrl + "/app/other/security";
    /** 团队 */
    public static String aboutTeamUrl = baseUrl + "/app/about/us/team";
    /** 股东 */
    public static String aboutStockholderUrl = baseUrl + "/app/about/us/stockholder";

    /** 帮助中心 */
    public static String helpCenterUrl = baseUrl + "/app/user/helpCenter";

    /** 征信报告 */
    public static String creditUrl = baseUrl + "/app/other/credit";

    /** 行政许可文件 */
    public static String licenseUrl = baseUrl + "/app/other/license";

    /** 智能投顾 */
    public static String intelligentUrl = baseUrl + "/app/other/intelligent";

    /** 第三方信托托管 */
    public static String trusteeshipUrl = baseUrl + "/app/other/trusteeship";

    /**
     * Fixed inquireType filter on the notice page, built from baseUrl as a full string independent
     * of noticeUrl.
     */
    public static String noticeListUrl = baseUrl + "/app/notice?inquireType=5";

    /** 风险评测 */
    public static String riskUrl = baseUrl + "/app/tools/risk";

    public static String rownumUrl = baseUrl + "/app/tools/rownum";

    public static String shiborUrl = baseUrl + "/app/tools/shibor";

    /**
     * Mirrors baseUrl; each environment method copies baseUrl into it as its last step, so it
     * reflects the final base.
     */
    public static String hostUrl = baseUrl;

    /**
     * Switches only apiHost to the test server. baseUrl keeps its current value, so the page URLs
     * are rebuilt against whatever base was set before.
     */
    public static void useTestEnvironment(Context context){
        apiHost = "https://testapi.mycompany.example";
        apiBaseUrl = apiHost + "/api";

        appKey = "REPLACE_WITH_KEY";

        // Page URLs are recomputed from the unchanged baseUrl, so calling this after setHostUrls
        // keeps that call's base.
        accountUrl = baseUrl + "/app/account";

        // Assigned before the invest list, detail and everyDetail URLs, which read it.
        investApiUrl = baseUrl + "/app/invest";

        draftUrl = baseUrl + "/app/draft";
        draftTypeOneUrl = baseUrl + "/app/draft?draftType=1";
        draftTypeTwoUrl = baseUrl + "/app/draft?draftType=2";
        invitationUrl = baseUrl + "/app/invitation";

        investListUrl = investApiUrl + "/list";
        investDetailUrl = investApiUrl + "/detail";
        investEveryDetailUrl = investApiUrl + "/everyDetail";

        userSuccessUrl = baseUrl + "/app/user/success";
        // These four move from their separate starting host onto baseUrl here, as in every
        // environment method.
        buyUrl = baseUrl + "/app/buy";
        sellUrl = baseUrl + "/app/sell";
        buyDetailUrl = baseUrl + "/app/buy/detail";
        sellDetailUrl = baseUrl + "/app/sell/detail";
        bindBankUrl = baseUrl + "/app/user/bindBank";
        myBankCardUrl = baseUrl + "/app/user/myBankCard";

        noticeUrl = baseUrl + "/app/notice";
        // noticeUrl has just been rebuilt, so the detail URL picks up the new base rather than the
        // old one.
        noticeDetailUrl = noticeUrl + "/detail";
        aboutCompanyUrl = baseUrl + "/app/about/us/company";
        securityUrl = baseUrl + "/app/other/security";
        aboutTeamUrl = baseUrl + "/app/about/us/team";
        aboutStockholderUrl = baseUrl + "/app/about/us/stockholder";
        helpCenterUrl = baseUrl + "/app/user/helpCenter";
        creditUrl = baseUrl + "/app/other/credit";
        licenseUrl = baseUrl + "/app/other/license";
        intelligentUrl = baseUrl + "/app/other/intelligent";
        trusteeshipUrl = baseUrl + "/app/other/trusteeship";
        noticeListUrl = baseUrl + "/app/notice?inquireType=5";

        riskUrl = baseUrl + "/app/tools/risk";
        rownumUrl = baseUrl + "/app/tools/rownum";
        shiborUrl = baseUrl + "/app/tools/shibor";

        // Kept equal to baseUrl at the end of every environment switch.
        hostUrl = baseUrl;
    }


    /**
     * Same rebuild as useTestEnvironment with apiHost pointed at a local address; only apiHost
     * differs between the two.
     */
    public static void useLocalEnvironment(Context context){
        apiHost = "http://192.168.2.204";
        apiBaseUrl = apiHost + "/api";

        // appKey is rewritten to the same literal in every environment method, so switching never
        // changes it.
        appKey = "REPLACE_WITH_KEY";

        accountUrl = baseUrl + "/app/account";

        investApiUrl = baseUrl + "/app/invest";

        draftUrl = baseUrl + "/app/draft";
        draftTypeOneUrl = baseUrl + "/app/draft?draftType=1";
        draftTypeTwoUrl = baseUrl + "/app/draft?draftType=2";
        invitationUrl = baseUrl + "/app/invitation";

        investListUrl = investApiUrl + "/list";
        investDetailUrl = investApiUrl + "/detail";
        investEveryDetailUrl = investApiUrl + "/everyDetail";

        userSuccessUrl = baseUrl + "/app/user/success";
        buyUrl = baseUrl + "/app/buy";
        sellUrl = baseUrl + "/app/sell";
        buyDetailUrl = baseUrl + "/app/buy/detail";
        sellDetailUrl = baseUrl + "/app/sell/detail";
        bindBankUrl = baseUrl + "/app/user/bindBank";
        myBankCardUrl = baseUrl + "/app/user/myBankCard";

        noticeUrl = baseUrl + "/app/notice";
        noticeDetailUrl = noticeUrl + "/detail";
        aboutCompanyUrl = baseUrl + "/app/about/us/company";
        securityUrl = baseUrl + "/app/other/security";
        aboutTeamUrl = baseUrl + "/app/about/us/team";
        aboutStockholderUrl = baseUrl + "/app/about/us/stockholder";
        helpCenterUrl = baseUrl + "/app/user/helpCenter";
        creditUrl = baseUrl + "/app/other/credit";
        licenseUrl = baseUrl + "/app/other/license";
        intelligentUrl = baseUrl + "/app/other/intelligent";
        trusteeshipUrl = baseUrl + "/app/other/trusteeship";
        noticeListUrl = baseUrl + "/app/notice?inquireType=5";

        riskUrl = baseUrl + "/app/tools/risk";
        rownumUrl = baseUrl + "/app/tools/rownum";
        shiborUrl = baseUrl + "/app/tools/shibor";

        hostUrl = baseUrl;
    }

    /**
     * Takes the API host from the caller but replaces baseUrl with a fixed host, so every page URL
     * moves to that host regardless of earlier calls.
     */
    public static void setServerHost(String apiHostUrl){
        apiHost = apiHostUrl;
        // For example, an apiHostUrl of h gives apiBaseUrl h/api, while an argument ending in a
        // slash would yield h//api.
        apiBaseUrl = apiHost + "/api";

        // baseUrl is reassigned before any page URL is built; moving this line lower would leave
        // the earlier URLs on the old base.
        baseUrl = "http://192.168.11.251:8081";
        appKey = "REPLACE_WITH_KEY";

        accountUrl = baseUrl + "/app/account";

        investApiUrl = baseUrl + "/app/invest";

        draftUrl = baseUrl + "/app/draft";
        draftTypeOneUrl = baseUrl + "/app/draft?draftType=1";
        draftTypeTwoUrl = baseUrl + "/app/draft?draftType=2";
        invitationUrl = baseUrl + "/app/invitation";

        investListUrl = investApiUrl + "/list";
        investDetailUrl = investApiUrl + "/detail";
        investEveryDetailUrl = investApiUrl + "/everyDetail";

        userSuccessUrl = baseUrl + "/app/user/success";
        buyUrl = baseUrl + "/app/buy";
        sellUrl = baseUrl + "/app/sell";
        buyDetailUrl = baseUrl + "/app/buy/detail";
        sellDetailUrl = baseUrl + "/app/sell/detail";
        bindBankUrl = baseUrl + "/app/user/bindBank";
        myBankCardUrl = baseUrl + "/app/user/myBankCard";

        noticeUrl = baseUrl + "/app/notice";
        noticeDetailUrl = noticeUrl + "/detail";
        aboutCompanyUrl = baseUrl + "/app/about/us/company";
        securityUrl = baseUrl + "/app/other/security";
        aboutTeamUrl = baseUrl + "/app/about/us/team";
        aboutStockholderUrl = baseUrl + "/app/about/us/stockholder";
        helpCenterUrl = baseUrl + "/app/user/helpCenter";
        creditUrl = baseUrl + "/app/other/credit";
        licenseUrl = baseUrl + "/app/other/license";
        intelligentUrl = baseUrl + "/app/other/intelligent";
        trusteeshipUrl = baseUrl + "/app/other/trusteeship";
        noticeListUrl = baseUrl + "/app/notice?inquireType=5";

        riskUrl = baseUrl + "/app/tools/risk";
        rownumUrl = baseUrl + "/app/tools/rownum";
        shiborUrl = baseUrl + "/app/tools/shibor";

        hostUrl = baseUrl;
    }

    /**
     * Sets both hosts from the arguments and rebuilds every page URL from the given base. The
     * parameter hostUrl shadows the static field, hence the class-qualified write at the end.
     */
    public static void setHostUrls(String apiHostUrl,String hostUrl){
        apiHost = apiHostUrl;
        apiBaseUrl = apiHost + "/api";

        // Must come before the page URLs below, which all read baseUrl; a null argument would make
        // each of them begin with 'null'.
        baseUrl = hostUrl;
        appKey = "REPLACE_WITH_KEY";

        accountUrl = baseUrl + "/app/account";

        investApiUrl = baseUrl + "/app/invest";

        draftUrl = baseUrl + "/app/draft";
        draftTypeOneUrl = baseUrl + "/app/draft?draftType=1";
        draftTypeTwoUrl = baseUrl + "/app/draft?draftType=2";
        invitationUrl = baseUrl + "/app/invitation";

        investListUrl = investApiUrl + "/list";
        investDetailUrl = investApiUrl + "/detail";
        investEveryDetailUrl = investApiUrl + "/everyDetail";

        userSuccessUrl = baseUrl + "/app/user/success";
        buyUrl = baseUrl + "/app/buy";
        sellUrl = baseUrl + "/app/sell";
        buyDetailUrl = baseUrl + "/app/buy/detail";
        sellDetailUrl = baseUrl + "/app/sell/detail";
        bindBankUrl = baseUrl + "/app/user/bindBank";
        myBankCardUrl = baseUrl + "/app/user/myBankCard";

        noticeUrl = baseUrl + "/app/notice";
        noticeDetailUrl = noticeUrl + "/detail";
        aboutCompanyUrl = baseUrl + "/app/about/us/company";
        securityUrl = baseUrl + "/app/other/security";
        aboutTeamUrl = baseUrl + "/app/about/us/team";
        aboutStockholderUrl = baseUrl + "/app/about/us/stockholder";
        helpCenterUrl = baseUrl + "/app/user/helpCenter";
        creditUrl = baseUrl + "/app/other/credit";
        licenseUrl = baseUrl + "/app/other/license";
        intelligentUrl = baseUrl + "/app/other/intelligent";
        trusteeshipUrl = baseUrl + "/app/other/trusteeship";
        noticeListUrl = baseUrl + "/app/notice?inquireType=5";

        riskUrl = baseUrl + "/app/tools/risk";
        rownumUrl = baseUrl + "/app/tools/rownum";
        shiborUrl = baseUrl + "/app/tools/shibor";

        // Qualified with the class name because the bare name here refers to the parameter, and
        // assigning to it would leave the field unchanged.
        ApiConfig.hostUrl = baseUrl;
    }



    /**
     * Same rebuild as the test and local switches, with apiHost pointed at the dev server and
     * baseUrl left as it is.
     */
    public static void useDevEnvironment(Context context){
        apiHost = "http://devapi.mycompany-cn.example";
        apiBaseUrl = apiHost + "/api";

        appKey = "REPLACE_WITH_KEY";

        accountUrl = baseUrl + "/app/account";

        investApiUrl = baseUrl + "/app/invest";

        draftUrl = baseUrl + "/app/draft";
        draftTypeOneUrl = baseUrl + "/app/draft?draftType=1";
        draftTypeTwoUrl = baseUrl + "/app/draft?draftType=2";
        invitationUrl = baseUrl + "/app/invitation";

        investListUrl = investApiUrl + "/list";
        investDetailUrl = investApiUrl + "/detail";
        investEveryDetailUrl = investApiUrl + "/everyDetail";

        userSuccessUrl = baseUrl + "/app/user/success";
        buyUrl = baseUrl + "/app/buy";
        sellUrl = baseUrl + "/app/sell";
        buyDetailUrl = baseUrl + "/app/buy/detail";
        sellDetailUrl = baseUrl + "/app/sell/detail";
        bindBankUrl = baseUrl + "/app/user/bindBank";
        myBankCardUrl = baseUrl + "/app/user/myBankCard";

        noticeUrl = baseUrl + "/app/notice";
        noticeDetailUrl = noticeUrl + "/detail";
        aboutCompanyUrl = baseUrl + "/app/about/us/company";
        securityUrl = baseUrl + "/app/other/security";
        aboutTeamUrl = baseUrl + "/app/about/us/team";
        aboutStockholderUrl = baseUrl + "/app/about/us/stockholder";
        helpCenterUrl = baseUrl + "/app/user/helpCenter";
        creditUrl = baseUrl + "/app/other/credit";
        licenseUrl = baseUrl + "/app/other/license";
        intelligentUrl = baseUrl + "/app/other/intelligent";
        trusteeshipUrl = baseUrl + "/app/other/trusteeship";
        noticeListUrl = baseUrl + "/app/notice?inquireType=5";

        riskUrl = baseUrl + "/app/tools/risk";
        rownumUrl = baseUrl + "/app/tools/rownum";
        shiborUrl = baseUrl + "/app/tools/shibor";

        hostUrl = baseUrl;
    }

    /**
     * Identical steps with the production apiHost; baseUrl is not changed here either, so the page
     * URLs follow whatever base is already set.
     */
    public static void useProductionEnvironment(Context context){
        apiHost = "https://api.mycompany.example";
        apiBaseUrl = apiHost + "/api";

        appKey = "REPLACE_WITH_KEY";

        accountUrl = baseUrl + "/app/account";

        investApiUrl = baseUrl + "/app/invest";

        draftUrl = baseUrl + "/app/draft";
        draftTypeOneUrl = baseUrl + "/app/draft?draftType=1";
        draftTypeTwoUrl = baseUrl + "/app/draft?draftType=2";
        invitationUrl = baseUrl + "/app/invitation";

        investListUrl = investApiUrl + "/list";
        investDetailUrl = investApiUrl + "/detail";
        investEveryDetailUrl = investApiUrl + "/everyDetail";

        userSuccessUrl = baseUrl + "/app/user/success";
        buyUrl = baseUrl + "/app/buy";
        sellUrl = baseUrl + "/app/sell";
        buyDetailUrl = baseUrl + "/app/buy/detail";
        sellDetailUrl = baseUrl + "/app/sell/detail";
        bindBankUrl = baseUrl + "/app/user/bindBank";
        myBankCardUrl = baseUrl + "/app/user/myBankCard";

        noticeUrl = baseUrl + "/app/notice";
        noticeDetailUrl = noticeUrl + "/detail";
        aboutCompanyUrl = baseUrl + "/app/about/us/company";
        securityUrl = baseUrl + "/app/other/security";
        aboutTeamUrl = baseUrl + "/app/about/us/team";
        aboutStockholderUrl = baseUrl + "/app/about/us/stockholder";
        helpCenterUrl = baseUrl + "/app/user/helpCenter";
        creditUrl = baseUrl + "/app/other/credit";
        licenseUrl = baseUrl + "/app/other/license";
        intelligentUrl = baseUrl + "/app/other/intelligent";
        trusteeshipUrl = baseUrl + "/app/other/trusteeship";
        noticeListUrl = baseUrl + "/app/notice?inquireType=5";

        riskUrl = baseUrl + "/app/tools/risk";
        rownumUrl = baseUrl + "/app/tools/rownum";
        shiborUrl = baseUrl + "/app/tools/shibor";

        hostUrl = baseUrl;
    }

    /**
     * Points every page URL at a local HTML file in the app's files directory, with each page path
     * placed after the '#' fragment marker, while apiHost is set to a network host.
     */
    public static void useFileEnvironment(Context context){
        if (useFileEnv) {
            apiHost = "http://testapi.mycompany-cn.example";
            apiBaseUrl = apiHost + "/api";

            appKey = "REPLACE_WITH_KEY";

            baseUrl = "file://" + context.getFilesDir().getAbsolutePath() + "/client/index.html#";

            accountUrl = baseUrl + "/app/account";

            // Every page path lands after the '#', so query strings such as draftType=1 sit inside
            // the fragment rather than the file URL's query.
            investApiUrl = baseUrl + "/app/invest";

            draftUrl = baseUrl + "/app/draft";
            draftTypeOneUrl = baseUrl + "/app/draft?draftType=1";
            draftTypeTwoUrl = baseUrl + "/app/draft?draftType=2";
            invitationUrl = baseUrl + "/app/invitation";

            investListUrl = investApiUrl + "/list";
            investDetailUrl = investApiUrl + "/detail";
            investEveryDetailUrl = investApiUrl + "/everyDetail";

            userSuccessUrl = baseUrl + "/app/user/success";
            buyUrl = baseUrl + "/app/buy";
            sellUrl = baseUrl + "/app/sell";
            buyDetailUrl = baseUrl + "/app/buy/detail";
            sellDetailUrl = baseUrl + "/app/sell/detail";
            bindBankUrl = baseUrl + "/app/user/bindBank";
            myBankCardUrl = baseUrl + "/app/user/myBankCard";

            noticeUrl = baseUrl + "/app/notice";
            noticeDetailUrl = noticeUrl + "/detail";
            aboutCompanyUrl = baseUrl + "/app/about/us/company";
            securityUrl = baseUrl + "/app/other/security";
            aboutTeamUrl = baseUrl + "/app/about/us/team";
            aboutStockholderUrl = baseUrl + "/app/about/us/stockholder";
            helpCenterUrl = baseUrl + "/app/user/helpCenter";
            creditUrl = baseUrl + "/app/other/credit";
            licenseUrl = baseUrl + "/app/other/license";
            intelligentUrl = baseUrl + "/app/other/intelligent";
            trusteeshipUrl = baseUrl + "/app/other/trusteeship";
            noticeListUrl = baseUrl + "/app/notice?inquireType=5";

            riskUrl = baseUrl + "/app/tools/risk";
            rownumUrl = baseUrl + "/app/tools/rownum";
            shiborUrl = baseUrl + "/app/tools/shibor";

            hostUrl = baseUrl;
        }
    }
}
