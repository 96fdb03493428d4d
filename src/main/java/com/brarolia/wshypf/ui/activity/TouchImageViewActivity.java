/*
 * Shows each image of the "images" extra as one page of a ViewPager, with a "current/total"
 * counter kept in step with the page. The adapter builds a fresh ImageView for each page and
 * removes it when the pager lets it go. Tapping an image and pressing back both end in
 * onBackPressed, which puts the current page into the result and plays the return shared-element
 * transition. Because every page is tagged with its own image string as its transition name, the
 * caller can pair the page it returns to with its own view of that image.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.utils.ImageLoader2;

/**
 * Full-screen pager over the '|'-joined "images", opened at "position". Each page's transition
 * name is its image, and the page shown when leaving is returned as "index".
 */
public class TouchImageViewActivity extends BaseActivity {

    ViewPager viewPager;
    TextView indexTv;
    private String[] images;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_touch_image_view;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.touch_image_vp);
        indexTv = findViewById(R.id.touch_image_index_tv);
    }

    @Override
    public void initData() {
        String all = getIntent().getStringExtra("images");
        // The split takes a regex, so the bar is escaped; unescaped it would match between every
        // character. A null or empty extra gives zero pages and an empty counter.
        images = TextUtils.isEmpty(all) ? new String[0] : all.split("\\|");
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Transition names must match the caller's shared view for the enter and return
                // animation to pair up.
                ViewCompat.setTransitionName(imageView, images[position]);
                imageView.setOnClickListener(v -> onBackPressed());
                ImageLoader2.getInstance().loadImage(imageView, images[position], 0);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });
        // The listener is added first, but a jump to page 0 fires no onPageSelected, so showIndex
        // runs explicitly below; ViewPager clamps a position past the last page to the last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
        showIndex();
    }

    private void showIndex() {
        // Example: current item 2 of 5 images shows "3/5", since pages count from 0.
        indexTv.setText(images.length == 0 ? "" : (viewPager.getCurrentItem() + 1) + "/" + images.length);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("index", viewPager.getCurrentItem());
        setResult(RESULT_OK, data);
        // Rather than finish(), this plays the return shared-element transition when one was used.
        supportFinishAfterTransition();
    }
}
