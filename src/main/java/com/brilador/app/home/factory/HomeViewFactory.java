package com.brilador.app.home.factory;

import android.content.Context;

import com.brilador.app.home.view.HomeView;

/**
 * Creates home sections through their (Context) constructor; each view inflates itself on its
 * first getView().
 */
public class HomeViewFactory {

    public static <T extends HomeView> T create(Class<T> viewClass, Context context) {
        try {
            return viewClass.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + viewClass.getName(), e);
        }
    }
}
