/*
 * Looping, auto-scrolling banner pager with one indicator dot per banner. bindData pads the banner
 * list with a copy of the last banner in front and a copy of the first at the end. The page
 * listener jumps silently from those copies to the real pages, so swiping or ticking past either
 * end wraps around. A Handler moves to currentPosition every 5 seconds, and touches, window attach
 * and detach, and rebinding stop or restart that timer. imageViews and bannerList reach
 * BannerAdapter through its constructor and updateBanners.
 */
package com.brilador.app.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilador.app.R;
import com.brilador.app.home.adapter.BannerAdapter;
import com.brilador.app.home.bean.BaseVO;
import com.brilador.app.home.bean.HomeBean;
import com.brilador.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerView extends HomeView {

    private ViewPager viewPager;
    private LinearLayout pointsLayout;
    private BannerAdapter bannerAdapter;

    private List<ImageView> imageViews;
    /**
     * Page the next auto-scroll tick moves to; the page listener keeps it one ahead of the settled
     * page.
     */
    private int currentPosition;
    private List<HomeBean.DataBean.BannerBean> bannerList;

    public HomeBannerView(Context context) {
        super(context);

        pointsLayout = null;
        imageViews = new ArrayList<>();
        currentPosition = 0;
        bannerList = new ArrayList<>();
    }

    @Override
    public void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.home_banner_layout, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.home_banner_viewPager);
        pointsLayout = (LinearLayout) rootView.findViewById(R.id.linearPoint);
        // The adapter starts with the empty lists made in the constructor; bindData later hands it
        // the padded ones.
        bannerAdapter = new BannerAdapter(context, bannerList, imageViews);

        viewPager.setAdapter(bannerAdapter);
        setListeners();
    }

    /**
     * 需要给viewpager对象和pointsLayout对象初始化，在使用之前
     *
     * @param position 设置点点背景
     */
    private void updatePoints(int position) {
        for (int i = 0; i < pointsLayout.getChildCount(); i++) {
            pointsLayout.getChildAt(i).setBackgroundResource(R.mipmap.home_banner_icon_switch_nor);
        }
        // position is a dot index, the real page minus one, and must be below the dot count.
        pointsLayout.getChildAt(position).setBackgroundResource(R.mipmap.home_banner_icon_switch_sele);
    }

    @Override
    public void bindData(BaseVO vo) {
        if (vo instanceof HomeBean) {
            // Clears the old dots and pages first so that a rebind does not stack new ones on top
            // of them.
            pointsLayout.removeAllViews();
            imageViews.clear();

            bannerList = ((HomeBean) vo).getData().getBanner();

            if (bannerList != null && bannerList.size() > 0) {
                int bannersSize = bannerList.size();

                // A single banner gets one page, no dots and no auto-scroll.
                if (bannersSize == 1) {
                    final ImageView img = (ImageView) LayoutInflater.from(context).inflate(R.layout.banner_simple_drawable_view, null);
                    imageViews.add(img);
                    bannerAdapter.updateBanners(bannerList, imageViews);
                } else {
                    // Pads a copy, so the bean's own list stays as it came for a later bind.
                    bannerList = new ArrayList<>(bannerList);
                    HomeBean.DataBean.BannerBean first = bannerList.get(0);
                    HomeBean.DataBean.BannerBean last = bannerList.get(bannersSize - 1);

                    // For banners [A, B, C] the loop ends with bannerList [C, A, B, C, A], five
                    // image views and three dots. i == 0 inserts the last banner in front, i ==
                    // size-1 appends the real first banner, and each pass adds one page and one
                    // dot.
                    for (int i = 0; i < bannersSize; i++) {
                        if (i == 0) {
                            final ImageView img = (ImageView) LayoutInflater.from(context).inflate(R.layout.banner_simple_drawable_view, null);
                            imageViews.add(img);
                            // This runs once, before any other padding, so index size-1 still
                            // holds the real last banner.
                            bannerList.add(0, bannerList.get(bannerList.size() - 1));
                        }
                        if (i == bannersSize - 1) {
                            final ImageView img = (ImageView) LayoutInflater.from(context).inflate(R.layout.banner_simple_drawable_view, null);
                            imageViews.add(img);
                            // Index 1 holds the real first banner because a copy was inserted at
                            // index 0.
                            bannerList.add(bannerList.get(1));
                        }

                        final ImageView img = (ImageView) LayoutInflater.from(context).inflate(R.layout.banner_simple_drawable_view, null);
                        imageViews.add(img);
                        if (bannerList.size() == 1) {
                            pointsLayout.setVisibility(View.INVISIBLE);
                        } else {
                            ImageView point = new ImageView(context);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(CommonUtils.dpToPx(context, 2.0F), 0, CommonUtils.dpToPx(context, 2.0F), 0);
                            point.setLayoutParams(params);

                            // Only the first dot starts selected, matching page 1, the first real
                            // banner.
                            if (i == 0) {
                                point.setBackgroundResource(R.mipmap.home_banner_icon_switch_sele);
                            } else {
                                point.setBackgroundResource(R.mipmap.home_banner_icon_switch_nor);
                            }
                            synchronized (pointsLayout) {
                                pointsLayout.addView(point);
                            }
                        }

                        bannerAdapter.updateBanners(bannerList, imageViews);
                        // Page 1 is the first real banner; page 0 is the wrap copy.
                        currentPosition = 1;
                        viewPager.setCurrentItem(currentPosition);
                        if (bannerList.size() > 1) {
                            // Removing pending ticks before queueing one leaves a single 5-second
                            // timer after a rebind.
                            autoScrollHandler.removeMessages(0);
                            autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentPosition++, true);
            autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
        }
    };

    public void setListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPix) {
                try {
                    if (bannerList.size() != 1) {
                        // Settled on the trailing copy of the first banner, the pager jumps
                        // without animation to page 1 and aims the next tick at 2; with five
                        // pages, settling on 4 lands on 1.
                        if (position == imageViews.size() - 1 && positionOffset == 0) {
                            viewPager.setCurrentItem(1, false);
                            currentPosition = 2;
                        } else if (position == 0 && positionOffset == 0) {
                            viewPager.setCurrentItem(imageViews.size() - 2, false);
                            currentPosition = imageViews.size() - 2;
                        } else if (positionOffset == 0) {
                            currentPosition = position + 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Maps the wrap copies to their real pages before choosing the dot: with five
                    // pages, page 4 → 1 → dot 0 and page 0 → 3 → dot 2.
                    if (position == imageViews.size() - 1) {
                        position = 1;
                    } else if (position == 0) {
                        position = imageViews.size() - 2;
                    }
                    updatePoints(position - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The ticks stop while the banner is off the window, e.g. once its screen is closed, and
        // start again when it is back.
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (bannerList != null && bannerList.size() > 1) {
                    autoScrollHandler.removeMessages(0);
                    autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                autoScrollHandler.removeMessages(0);
            }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing stops the ticks, and lifting schedules the next one 5 seconds out;
                // returning false leaves the swipe to the pager.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        autoScrollHandler.removeMessages(0);
                        break;
                    case MotionEvent.ACTION_UP:
                        autoScrollHandler.removeMessages(0);
                        autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
