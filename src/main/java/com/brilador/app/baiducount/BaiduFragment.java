package com.brilador.app.baiducount;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 百度统计Fragment基类. The stats SDK is not part of the build.
 */
public class BaiduFragment extends Fragment {

    /**
     * The Activity this fragment is attached to, or null when detached.
     */
    public Activity getHostActivity() {
        return getActivity();
    }
}
