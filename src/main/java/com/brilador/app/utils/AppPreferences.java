/*
 * Wraps one private SharedPreferences file in a process-wide singleton and exposes typed getters
 * and setters for login, profile, session and unlock settings. Callers obtain it through
 * getInstance, which binds it to the application context. Each named accessor delegates to the
 * generic put and get helpers at the bottom, which write through one shared Editor and commit
 * asynchronously with apply. setGesturePassword and the fingerprint and start-unlock accessors
 * first consult LoginRouter.isSessionActive; while it reports false their setters do nothing and
 * their getters return defaults without reading the file.
 */
package com.brilador.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilador.app.account.LoginRouter;

public class AppPreferences {
    /**
     * Created lazily on the first getInstance call and then kept for the life of the process.
     */
    private static AppPreferences instance;
    private SharedPreferences prefs;
    /**
     * One Editor is reused by every put helper, and the apply after each put makes that single
     * change visible in memory at once and writes it to disk in the background.
     */
    private SharedPreferences.Editor editor;

    public static final String FINGERPRINT_API_KEY = "hasFingerPrintApi";
    public static final String SETTINGS_PREF_NAME = "settings";

    private AppPreferences(Context context) {
        // Every key below lives in the file with this name, opened in private mode.
        prefs = context.getSharedPreferences("pjh", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Once the instance exists, the context passed on later calls is ignored.
     */
    public static AppPreferences getInstance(Context context) {
        if(instance == null) {
            // Using the application context keeps the singleton from holding a short-lived
            // Activity.
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public void setGesturePassword(String gesturePassword) {
        if (LoginRouter.isSessionActive()) {
            putString("gesturePassword", gesturePassword);
        }
    }

    public String getGesturePassword() {
        return getString("gesturePassword","");
    }

    /**
     * Probes the fingerprint API at most once: if FINGERPRINT_API_KEY is already stored it returns
     * early, so the stored result is never re-probed.
     */
    public void saveFingerprintSupport() {
        if (LoginRouter.isSessionActive()) {
            boolean isExists = prefs.contains(FINGERPRINT_API_KEY);
            if (isExists) return;

            SharedPreferences.Editor editor = prefs.edit();
            try {
                // Class.forName succeeds only when the platform ships FingerprintManager, so a
                // ClassNotFoundException is recorded as no fingerprint API.
                Class.forName("android.hardware.fingerprint.FingerprintManager");
                editor.putBoolean(FINGERPRINT_API_KEY, true);
            } catch (ClassNotFoundException e) {
                editor.putBoolean(FINGERPRINT_API_KEY, false);
                e.printStackTrace();
            }
            editor.apply();
        }
    }

    /**
     * if support fingerprint
     *
     * @return true if support fingerprint
     */
    public boolean hasFingerprintApi(){
        // Also returns false while a session is active if saveFingerprintSupport has not yet
        // stored a value.
        if (LoginRouter.isSessionActive()) {
            return prefs.getBoolean(FINGERPRINT_API_KEY, false);
        }
        return false;
    }

    public void setToLogin(int isToLogin) {
        putInt("toLogin",isToLogin);
    }

    public int getToLogin() {
        return getInt("toLogin",0);
    }

    public void setHeadImage(String headImage) {
        putString("headImage", headImage);
    }

    public String getHeadImage() {
        return getString("headImage","");
    }

    public void setPhone(String phone) {
        putString("phone", phone);
    }

    public String getPhone() {
        return getString("phone","");
    }

    public void setHomekey(int homekey) {
        putInt("homekey", homekey);
    }

    public int getHomekey() {
        return getInt("homekey", 0);
    }

    public void setH5version(String version) {
        putString("h5version", version);
    }

    public String getH5version() {
        return getString("h5version","100");
    }

    public void setIsLogin(int isLogin) {
        putInt("isLogin", isLogin);
    }

    public int getIsLogin() {
        return getInt("isLogin", 0);
    }

    public void setIsFirstLogin(int isFirstLogin) {
        putInt("isFirstLogin", isFirstLogin);
    }

    public int getIsFirstLogin() {
        return getInt("isFirstLogin", 0);
    }

    public void setSessionId(String sessionId) {
        putString("sessionId", sessionId);
    }

    public String getSessionId() {
        return getString("sessionId","");
    }

    public void setFetchUrl(String fetchUrl) {
        putString("fetchUrl", fetchUrl);
    }

    public String getFetchUrl() {
        return getString("fetchUrl","");
    }

    public void setOpenStartFingerPrint(int state) {
        if (LoginRouter.isSessionActive()) {
            putInt("openStartFingerPrint", state);
        }
    }

    public int getOpenStartFingerPrint() {
        if (LoginRouter.isSessionActive()) {
            return getInt("openStartFingerPrint", 0);
        }
        return 0;
    }

    public void setOpenStartGesture(int state) {
        if (LoginRouter.isSessionActive()) {
            putInt("openStartGesture", state);
        }
    }

    public int getOpenStartGesture() {
        if (LoginRouter.isSessionActive()) {
            return getInt("openStartGesture", 0);
        }
        return 0;
    }

    /******************************************* PUT *******************************************/
    public void putString(String key, String value) {
        // When prefs is null the write is silently dropped.
        if (prefs != null) {
            editor.putString(key, value);
            editor.apply();
        }
    }

    public void putInt(String key, int value) {
        if (prefs != null) {
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /******************************************* GET *******************************************/
    public String getString(String key, String dft) {
        if (prefs != null) {
            return prefs.getString(key, dft);
        }
        // Returns null rather than dft when prefs is null, so callers relying on the default can
        // still receive null.
        return null;
    }

    public void putLong(String key, Long value) {
        if (prefs != null) {
            // The Long is unboxed here, so a null value throws NullPointerException.
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public Long getLong(String key, Long dft) {
        if (prefs != null) {
            // dft is unboxed, so a null default throws NullPointerException even when the key
            // exists.
            return prefs.getLong(key, dft);
        }
        return null;
    }

    public int getInt(String key, int dft) {
        // -1 marks missing prefs and differs from the defaults the callers pass, such as 0.
        return prefs != null ? prefs.getInt(key, dft) : -1;
    }
}
