/*
 * Shows a single benefit's detail screen: the title extra goes into the shared title bar and the
 * content extra into the body text, and the bar's left icon closes the screen.
 */
package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.utils.ViewClickUtils;

/**
 * A membership benefit's detail: extras {@code title} and {@code content}.
 */
public class VipSecondActivity extends BaseActivity {
    PublicTitle titleView;
    TextView contentTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_second;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleView = findViewById(R.id.public_title_fl);
        contentTv = findViewById(R.id.content_tv);
        titleView.setTitleTv(getIntent().getStringExtra("title"));
        // A missing extra gives null here, and TextView shows null as empty text.
        contentTv.setText(getIntent().getStringExtra("content"));
    }

    @Override
    public void initListener() {
        // Clicks come back through onClick(View, Object) below, which reacts only to the title
        // bar's left icon.
        ViewClickUtils.setOnClick(titleView.getLeftIv(), this);
    }

    @Override
    public void onClick(View v, Object data) {
        if (v.getId() == R.id.public_title_left) {
            finish();
        }
    }
}
