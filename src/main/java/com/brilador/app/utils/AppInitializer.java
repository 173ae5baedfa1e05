package com.brilador.app.utils;

import android.content.Context;

/**
 * Start-up hook run by BaseAppication.onCreate; the app needs no further set-up there.
 */
public class AppInitializer {

    private static AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    private AppInitializer() {
    }

    public void init(Context context) {
    }
}
