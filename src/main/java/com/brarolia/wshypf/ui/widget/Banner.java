/*
 * Wraps a ViewPager with its own adapter and a main-thread Handler. setImages, setImageLoader and
 * the other setters only store values; start() builds a fresh adapter, moves to the first real
 * page and schedules auto-play. The next Runnable advances one page per delayTime and reschedules
 * itself, while the idle branch of the scroll-state listener turns a stop on a copy page into an
 * unanimated jump, so play can run forward without end. The caller's page-change listener is
 * called from inside the banner's own listener, so it sees every position, copies included, and
 * gets its scroll-state call after any jump.
 */
package com.brarolia.wshypf.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged image carousel. With more than one image the pages loop: the pager holds a copy of the
 * last image before the first and of the first after the last, so the real pages are 1..n, which is
 * what the page-change listener receives; a click reports the image's index from 0.
 */
public class Banner extends FrameLayout {

    private final ViewPager pager;
    /**
     * Filled by copying in setImages, so later changes to the caller's list are not seen until
     * setImages runs again.
     */
    private final List<Object> images = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoaderInterface imageLoader;
    private OnBannerClickListener clickListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean autoPlay = true;
    private int delayTime = 2000;

    /**
     * With two or more images it moves one page forward, onto the trailing copy after the last
     * image, where the idle branch jumps back to page 1; with fewer it stops and does not
     * reschedule.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // at rest on a copy page: jump to the real page it copies
                int count = images.size();
                // Example with 3 images, pages 0 to 4: at rest on page 0 it jumps to page 3 (image
                // 2), on page 4 to page 1 (image 0). No animation, so the swap between identical
                // images is not seen.
                if (state == ViewPager.SCROLL_STATE_IDLE && count > 1) {
                    if (pager.getCurrentItem() == 0) {
                        pager.setCurrentItem(count, false);
                    } else if (pager.getCurrentItem() == count + 1) {
                        pager.setCurrentItem(1, false);
                    }
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
    }

    /** Only style 0 (no indicator) is used; the banner draws no indicator. */
    public void setBannerStyle(int style) {
    }

    public void setImageLoader(ImageLoaderInterface loader) {
        imageLoader = loader;
    }

    public void setImages(List<?> list) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /** Shows the images from the first one, and starts playing if asked to. */
    public void start() {
        // Removing first means a second start() cannot leave two advance chains running at once.
        handler.removeCallbacks(next);
        // A new adapter is how new images take effect; imageLoader must already be set, since
        // every page is built through it.
        pager.setAdapter(new Pages());
        // With two or more images page 1 holds the first image, because page 0 is the copy of the
        // last.
        pager.setCurrentItem(images.size() > 1 ? 1 : 0, false);
        if (autoPlay && images.size() > 1) {
            handler.postDelayed(next, delayTime);
        }
    }

    /** The image index shown by pager page {@code page}. */
    private int realPosition(int page) {
        int count = images.size();
        // With zero or one image there are no copy pages, so page 0 is image 0.
        if (count <= 1) {
            return 0;
        }
        // Java's % keeps the dividend's sign, hence the extra + count: page 0 with 3 images gives
        // -1 % 3 = -1, then (-1 + 3) % 3 = 2.
        return ((page - 1) % count + count) % count;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain so the handler does not keep paging a detached view; only start()
        // schedules play again.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private class Pages extends PagerAdapter {

        @Override
        public int getCount() {
            // Example: 3 images give 5 pages, while 1 image gives 1 page and no looping.
            return images.size() > 1 ? images.size() + 2 : images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(@NonNull ViewGroup container, int page) {
            // Fixed when the page is built, so a copy page reports the same index as the page it
            // copies.
            final int position = realPosition(page);
            View view = imageLoader.createImageView(getContext());
            imageLoader.displayImage(getContext(), images.get(position), view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onBannerClick(v, position);
                    }
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int page, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
