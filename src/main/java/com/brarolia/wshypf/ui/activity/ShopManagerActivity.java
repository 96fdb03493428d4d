package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.utils.ViewClickUtils;

/**
 * The shop manager the H5 page opens for the user of the "userId" extra: nothing in the app says
 * what it holds, so it is only its title and back.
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
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleView.getLeftIv(), this);
    }

    @Override
    public void onClick(View v, Object data) {
        if (v.getId() == R.id.public_title_left) {
            finish();
        }
    }
}
