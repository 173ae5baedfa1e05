package com.brilador.app.utils;

import android.content.Context;

/**
 * Start-up hook run by BaseAppication.onCreate. It keeps the application context.
 */
public class AppInitializer {

    private static AppInitializer instance = new AppInitializer();

    private Context context;

    public static AppInitializer getInstance() {
        return instance;
    }

    private AppInitializer() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
