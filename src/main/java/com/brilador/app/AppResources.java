package com.brilador.app;

import android.content.Context;

/**
 * Looks up resources by the names that data files give them.
 */
public class AppResources {

    /**
     * Id of the mipmap (or else drawable) called name; 0 when there is none.
     */
    public static int getResourceId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        return id;
    }
}
