/*
 * Builds the "more" tab: two rows open the announcement and contact screens, and a text view shows
 * the total size of the cache directory. initViews wires the clicks, keeps the size view and fills
 * it at once. refreshCacheSize can be called again later, and does nothing before the views exist.
 */
package com.brilador.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.more.ContactUsActivity;
import com.brilador.app.more.PlatformAnnouncementActivity;
import com.brilador.app.update.UpdateFileUtils;

import java.io.File;

/**
 * 更多: 平台公告, 联系我们, 缓存大小
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {

    private TextView cacheSizeView;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_layout, null);
    }

    @Override
    public void initViews(View parentView) {
        parentView.findViewById(R.id.tv_platform_announcement).setOnClickListener(this);
        parentView.findViewById(R.id.tv_contact_us).setOnClickListener(this);
        cacheSizeView = (TextView) parentView.findViewById(R.id.tv_cache_size);
        refreshCacheSize();
    }

    /**
     * 显示缓存目录大小; 页面尚未创建时由initViews显示
     */
    public void refreshCacheSize() {
        // The view is null until initViews runs, so an early call does nothing and initViews shows
        // the size later.
        if (cacheSizeView == null) {
            return;
        }
        File cacheDir = new File(UpdateFileUtils.getCachePath(getActivity()));
        cacheSizeView.setText(UpdateFileUtils.formatFileSize(getFolderSize(cacheDir)));
    }

    /**
     * Sums lengths by recursion: a file gives its own length and a directory the sum of its
     * entries. A missing path or an unreadable directory gets null from listFiles and counts as 0.
     * For example, files of 100 and 250 bytes plus a subfolder holding 50 give 400.
     */
    private long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through with no action.
        switch (v.getId()) {
            case R.id.tv_platform_announcement:
                startActivity(new Intent(getActivity(), PlatformAnnouncementActivity.class));
                break;
            case R.id.tv_contact_us:
                startActivity(new Intent(getActivity(), ContactUsActivity.class));
                break;
        }
    }
}
