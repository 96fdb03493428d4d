/*
 * Shows a paged image guide built from a '|'-separated list of image addresses in the "indexImgs"
 * extra. It adds one indicator dot per page and a button that shows on the last page. initView
 * must run before initData, which fills the pager and adds the dots. initListener keeps the dots
 * and the button in step with the selected page. The button resets the stored login state to
 * logged out and opens MainActivity, and the back key is ignored.
 */
package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.common.adapter.ImagePagerAdapter;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.DensityUtils;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    private LinearLayout indicatorLayout;
    private TextView nextBtn;
    private ViewPager pager;
    private List<View> pageViews;
    /**
     * Number of pages and dots; set in initData from the split extra and read again by the page
     * listener.
     */
    private int pageCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    /**
     * Adds pageCount grey 10x10 dots, each with a 10dp right margin; it needs pageCount already
     * set, and initData paints dot 0 as selected afterwards.
     */
    private void addIndicatorDots() {
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(this);
            ShapeUtils.setCircleBackground(imageView, 10, 10, R.color.color_f2f2f2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, DensityUtils.dp2px(10), 0);
            indicatorLayout.addView(imageView, layoutParams);
        }
    }

    @Override
    public void onClick(View view, Object obj) {
        if (view.getId() == R.id.bt_next) {
            // Leaves the guide logged out: user id "0", no cached user, and the login flag false.
            SpUtils.put("KEY_LOGIN_USERID", "0");
            AMTApplication.setUserInfo(null);
            SpUtils.put("KEY_IS_LOGIN", false);
            IntentUtils.startActivity(this, MainActivity.class, true);
        }
    }

    /**
     * Consumes the back key without calling super, so pressing back leaves the guide open.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void initData() {
        String imgString = getIntent().getStringExtra("indexImgs");
        // Splits on a literal '|': "a.png|b.png|c.png" gives three pages, and a string with no '|'
        // gives one page.
        String[] imgs = imgString.split("\\|");
        pageCount = imgs.length;
        pageViews = new ArrayList();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < pageCount; i++) {
            View itemView = inflater.inflate(R.layout.guide_image_item, null);
            ImageView image = itemView.findViewById(R.id.guide_image_item_iv);
            ImageLoader2.getInstance().loadImage(image, imgs[i], 0);
            pageViews.add(image);
        }
        pager.setAdapter(new ImagePagerAdapter(pageViews));
        addIndicatorDots();
        // With a single page there is no later page to reach, so the button is shown at once; with
        // more pages it stays hidden until the last one is selected.
        if (pageCount <= 1) {
            nextBtn.setVisibility(View.VISIBLE);
        } else {
            nextBtn.setVisibility(View.GONE);
        }
        // Marks the first dot as selected; there is always at least one, since split returns at
        // least one element.
        ShapeUtils.setCircleBackground(indicatorLayout.getChildAt(0), 10, 10, R.color.color_000000);
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(nextBtn, this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int i) {
            }

            public void onPageScrolled(int i, float f, int i2) {
            }

            public void onPageSelected(int position) {
                // With 3 pages, selecting position 2 shows the button and going back to 0 or 1
                // hides it again, as INVISIBLE rather than the GONE that initData uses.
                if (position == pageCount - 1) {
                    nextBtn.setVisibility(View.VISIBLE);
                }
                if (position != pageCount - 1 && nextBtn.getVisibility() == View.VISIBLE) {
                    nextBtn.setVisibility(View.INVISIBLE);
                }
                // Every dot is reset to grey before the selected one is painted black, so only one
                // dot is highlighted at a time.
                for (int i = 0; i < pageCount; i++) {
                    ShapeUtils.setCircleBackground(indicatorLayout.getChildAt(i), 10, 10, R.color.color_f2f2f2);
                }
                ShapeUtils.setCircleBackground(indicatorLayout.getChildAt(position), 10, 10, R.color.color_000000);
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        pager = findViewById(R.id.activity_guide_viewpager);
        indicatorLayout = findViewById(R.id.in_ll);
        nextBtn = findViewById(R.id.bt_next);
        ShapeUtils.setRoundBackground(nextBtn, 0, 0, 30, R.color.color_000000);
    }
}
