package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.trend.updown.TrendUpDownFragment;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.utils.ViewClickUtils;

/**
 * The shop manager the H5 page opens for the user of the "userId" extra: the user's off-shelf
 * trends (TrendUpDownFragment, "position" 2), to put on the shelf or delete.
 */
public class ShopManagerActivity extends BaseActivity {

    PublicTitle titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_manager;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleView = findViewById(R.id.public_title_fl);
    }

    @Override
    public void initData() {
        titleView.initStyle();
        titleView.setTitleTv(getString(R.string.shop_manager));
        TrendUpDownFragment fragment = new TrendUpDownFragment();
        Bundle args = new Bundle();
        // TrendUpDownFragment reads "position" from its arguments. 2 selects the off-shelf list
        // this screen is built around.
        args.putInt("position", 2);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.shop_manager_fl, fragment).commit();
    }

    /**
     * Runs on return from an activity started with shared elements, such as
     * TouchImageViewActivity, whose result carries the page last shown as "index".
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Forwards the image viewer's return to the fragment under code 5.
        RxBus.getDefault().post(5, data);
    }

    @Override
    public void initListener() {
        // The title's back arrow is the only control here, and it just closes the screen.
        ViewClickUtils.setOnClick(titleView.getLeftIv(), this);
    }

    @Override
    public void onClick(View v, Object data) {
        if (v.getId() == R.id.public_title_left) {
            finish();
        }
    }
}
