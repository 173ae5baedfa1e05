/*
 * Base class for the home screen sections. A subclass builds rootView in createView and fills it
 * in bindData. getView builds the view lazily on first use, so callers get a ready view even if
 * they never call createView themselves.
 */
package com.brilador.app.home.view;

import android.content.Context;
import android.view.View;

import com.brilador.app.home.bean.BaseVO;

/**
 * 抽象首页控件
 */
public abstract class HomeView {
    protected View rootView;
    protected Context context;
    protected String title;

    public HomeView(Context context) {
        this.context = context;
    }

    public View getView() {
        if (null == rootView) {
            //如果用户没有主动去调用createView()则内部去调用
            createView();
        }
        return rootView;
    }

    public void setTitle(String title) {
       this.title = title;
    }

    /**
     * 子类必须实现
     */
    public abstract void createView();

    public abstract void bindData(BaseVO baseVO);
}
