/*
 * Provides a two-step view setup for fragments: onCreateView asks the subclass for its root view
 * through createContentView, keeps it in rootView, then hands it to initViews before returning it.
 * getStatusBarHeight gives subclasses the status bar height in pixels for layout adjustments.
 */
package com.brilador.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilador.app.baiducount.BaiduFragment;

import java.lang.reflect.Field;

public abstract class BaseFragment extends BaiduFragment {

    protected View rootView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = createContentView(inflater, container, savedInstanceState);
        initViews(rootView);
        return rootView;
    }

    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                           @Nullable Bundle savedInstanceState);

    public abstract void initViews(View parentView);

    public int getStatusBarHeight() {
        int result = 0;
        try {
            // Reads the status_bar_height id from the platform's internal dimen class by
            // reflection, then resolves it through the app's resources; any failure is logged and
            // 0 is returned.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(o).toString());
            result = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
