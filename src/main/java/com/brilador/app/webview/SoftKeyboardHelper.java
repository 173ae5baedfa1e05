/*
 * Resizes an activity's content view when the soft keyboard shows or hides by listening to global
 * layout passes and setting the height in the view's LayoutParams. attachTo creates a helper that
 * is kept alive only by the listener it registers, so callers hold no reference. On each pass the
 * visible window height is compared with the last one seen. When it changes, the height is set to
 * the visible area if the keyboard covers more than a quarter of the root view. Otherwise the full
 * height is restored, minus an allowance when a navigation bar is present.
 */
package com.brilador.app.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

public class SoftKeyboardHelper {

    private Activity activity;
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;
    private int lastVisibleHeight;

    public static void attachTo(Activity activity) {
        new SoftKeyboardHelper(activity);
    }

    private SoftKeyboardHelper(Activity activity) {
        this.activity = activity;
        // Must run after setContentView, because the first child of android.R.id.content is the
        // view that gets resized.
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = frameLayout.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeForKeyboard();
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * 根据软键盘状态调整内容高度
     */
    private void resizeForKeyboard() {
        int visibleHeight = computeVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootViewHeight - visibleHeight;
            // For example, root 2000 and visible 1200 give a keyboard of 800, which is above 500,
            // so the content becomes 1200 high.
            if (keyboardHeight > rootViewHeight / 4) {
                // 软键盘显示出来了
                contentLayoutParams.height = rootViewHeight - keyboardHeight;
            } else {
                // 软键盘隐藏了
                if (hasNavigationBar(activity.getWindowManager())) {
                    // With a navigation bar the height is the root height minus 1.5 status-bar
                    // heights; root 2000 and a status bar of 60 give 2000 - 120 + 30 = 1910.
                    contentLayoutParams.height = rootViewHeight - getStatusBarHeight(activity) * 2 + getStatusBarHeight(activity) / 2;
                } else {
                    contentLayoutParams.height = rootViewHeight;
                }
            }
            contentView.requestLayout();
            // Remembering the height means only real changes call requestLayout, which stops the
            // layout pass it triggers from resizing again.
            lastVisibleHeight = visibleHeight;
        }
    }

    /**
     * 计算屏幕可见高度
     */
    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The visible frame leaves out the status bar, so adding its height back puts visible and
        // root heights on the same scale.
        return r.bottom - r.top + getStatusBarHeight(activity);
    }

    /**
     * 底部栏是否是可见
     *
     * @param windowManager 窗口管理器
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean hasNavigationBar(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // The real metrics include system decorations and the plain metrics leave them out, so a
        // difference in either dimension means a navigation bar is taking space.
        display.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        return (realWidth - displayWidth) > 0 ||
                (realHeight - displayHeight) > 0;
    }

    /**
     * 状态栏高度
     */
    public int getStatusBarHeight(Activity activity) {
        Class<?> clazz = null;
        Object object = null;
        Field field = null;
        int resourceId = 0, statusBarHeight = 0;
        try {
            // Reads the internal status_bar_height resource id by reflection; any failure is
            // logged and 0 is returned, which removes the status-bar terms from the callers' sums.
            clazz = Class.forName("com.android.internal.R$dimen");
            object = clazz.newInstance();
            field = clazz.getField("status_bar_height");
            resourceId = Integer.parseInt(field.get(object).toString());
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}
