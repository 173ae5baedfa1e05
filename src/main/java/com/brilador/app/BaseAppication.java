/*
 * Runs once when the process starts. It makes itself the default crash handler and initialises
 * crash reporting, sharing and analytics. It then reads the stored environment name from
 * AppConfig, points ApiConfig's hosts at that environment and saves the fetch URL built from them.
 * It also keeps a list of BaseActivity instances so that finishAllActivities can close them all at
 * once.
 */
package com.brilador.app;

import android.app.Application;

import com.brilador.app.common.BaseActivity;
import com.brilador.app.pgy.PgyManager;
import com.brilador.app.utils.AppInitializer;
import com.brilador.app.utils.AppLogger;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.NetworkUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class BaseAppication extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * Holds a strong reference to each added activity until removeActivity or finishAllActivities
     * drops it; a duplicate add stores the activity twice, and remove drops only the first copy.
     */
    private List<BaseActivity> activities = new ArrayList<>();
    private Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        PgyManager.init(getApplicationContext());
        // The old handler is captured before this object replaces it, because uncaughtException
        // forwards to it; in the reverse order, the saved handler would be this object and
        // forwarding would call itself.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        AppInitializer.getInstance().init(getApplicationContext());

        //第三方平台
        UMShareAPI.get( this );

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID_2","YOUR_WEIXIN_APP_SECRET_2");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET","https://api.weibo.com/oauth2/default.html");

        AppPreferences.getInstance(getApplicationContext()).saveFingerprintSupport();

        String channel = NetworkUtils.getChannel(this);
        AppLogger.getInstance().error("channel:"+channel);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(getApplicationContext(), "YOUR_UMENG_APP_KEY", channel));
        String channelId = AnalyticsConfig.getChannel(getApplicationContext());
        AppLogger.getInstance().debug("channelId = "+channelId);


        // Loading must come before the branch below, which calls getEnv in each test. The names
        // "release", "sit", "uat", "local" and "dev" each pick their own ApiConfig method. Any
        // other name, "custome" included, falls to a fixed pair of hosts.
        AppConfig.getInstance().load(getApplicationContext());

        /**
         * 根据当前环境设置服务器地址
         */
        if(AppConfig.getInstance().getEnv().equals("release")){
            ApiConfig.useProductionEnvironment(getApplicationContext());
        }else if(AppConfig.getInstance().getEnv().equals("sit")){
            ApiConfig.useTestEnvironment(getApplicationContext());
        }else if(AppConfig.getInstance().getEnv().equals("uat")){
            ApiConfig.useLocalEnvironment(getApplicationContext());
        }else if(AppConfig.getInstance().getEnv().equals("local")){
            ApiConfig.useFileEnvironment(getApplicationContext());
        }else if(AppConfig.getInstance().getEnv().equals("dev")){
            ApiConfig.useDevEnvironment(getApplicationContext());
        }else{
            ApiConfig.setHostUrls("http://192.168.2.249:8087","http://192.168.11.251:8081");
        }
        // Built from whichever host the branch chose, so it must come after it; for example,
        // apiHost "H" is stored as "H/api".
        AppPreferences.getInstance(getApplicationContext()).setFetchUrl(ApiConfig.apiHost+"/api");
    }

    public void addActivity(BaseActivity activity){
        activities.add(activity);
    }
    public void removeActivity(BaseActivity activity){
        activities.remove(activity);
    }
    /**
     * After finishing each activity the list is emptied, so a second call does nothing until
     * activities are added again.
     */
    public void finishAllActivities(){
        for(BaseActivity a : activities){
            a.finish();
        }
        activities.clear();
    }


    /**
     * 崩溃时上报异常
     * Then hands the crash on, so the app ends as it would without this handler.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Only Exception subclasses are reported; an Error such as OutOfMemoryError skips the
        // report but is still passed to the earlier handler, if there is one.
        if (e instanceof Exception) {
            PgyManager.reportCrash(getApplicationContext(),(Exception)e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }

    }
}
