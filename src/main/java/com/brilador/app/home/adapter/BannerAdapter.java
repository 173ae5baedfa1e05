/*
 * Feeds a ViewPager with banner pages. Each page is a caller-supplied ImageView paired by index
 * with a banner record. instantiateItem loads the banner image into that view and adds a click
 * that opens RecommandActivity with type 20 and the banner's link. updateBanners swaps both lists,
 * and because getItemPosition returns POSITION_NONE, every page is rebuilt. The two lists are held
 * as given and must line up index for index.
 */
package com.brilador.app.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilador.app.home.activity.RecommandActivity;
import com.brilador.app.home.bean.HomeBean;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.HeaderImageLoader;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private Context context;

    /**
     * The page count comes from this list, so banners needs at least as many entries or
     * banners.get in instantiateItem throws IndexOutOfBoundsException.
     */
    private List<ImageView> imageViews;
    private List<HomeBean.DataBean.BannerBean> banners;

    public BannerAdapter(Context context, List<HomeBean.DataBean.BannerBean> banners, List<ImageView> imageViews) {
        this.context = context;
        this.banners = banners;
        this.imageViews = imageViews;
    }

    /**
     * Both lists are replaced together so their indexes keep matching before the pager asks for
     * pages again.
     */
    public void updateBanners(List<HomeBean.DataBean.BannerBean> banners, List<ImageView> imageViews) {
        this.imageViews = imageViews;
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The ImageView is both the page view and the key returned to the pager, which
        // isViewFromObject then matches by identity.
        ImageView imageView = imageViews.get(position);
        HomeBean.DataBean.BannerBean banner = banners.get(position);
        // relative image paths are resolved against the host
        if (banner.getImage().contains("http"))
            HeaderImageLoader.loadHeaderImage(context, banner.getImage(), imageView);
        else
            HeaderImageLoader.loadHeaderImage(context, ApiConfig.hostUrl + banner.getImage(), imageView);
        // Copied into a final local so the listener keeps the link read at bind time.
        final String href = banner.getHref();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A null or empty link leaves the banner tappable but doing nothing.
                    if (href != null && !"".equals(href)) {
                        Intent intent = new Intent(context, RecommandActivity.class);
                        intent.putExtra("type", 20);
                        // An absolute link is passed unchanged; a relative one such as "/news/1"
                        // becomes ApiConfig.hostUrl + "/news/1".
                        intent.putExtra("href", href.contains("http") ? href : ApiConfig.hostUrl + href);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any exception from building or starting the intent is printed and the click
                    // ends there.
                    e.printStackTrace();
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    /**
     * Each bind brings new ImageViews, so the pages shown before are all dropped.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }
}
