/*
 * Static entry point that hands app calls to the Pgyer SDK. init and reportCrash pass on a context
 * or an exception, and pause always passes its call on. checkUpdate passes its calls on only while
 * the private enabled flag is true.
 */
package com.brilador.app.pgy;

import android.content.Context;

import com.pgyersdk.h.b;

/**
 *蒲公英崩溃上报与更新检查工具类
 */
public class PgyManager {
    private static boolean enabled = false;

    public static void init(Context context){
        com.pgyersdk.d.a.a(context);
    }

    public static void checkUpdate(Context context){
        // While the flag is false this method does nothing.
        if (enabled) {
            b.a(1000);
            b.a(context);
            b.a(context, false);
        }
    }

    public static void pause(){
        b.a();
    }

    public static void reportCrash(Context context, Exception ex) {
        com.pgyersdk.d.a.a(context, ex);
    }
}
