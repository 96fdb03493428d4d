package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.base.activity.BaseActivity2;
import com.brarolia.wshypf.util.ViewClickUtils;
import com.brarolia.wshypf.util.ShapeUtils;
import com.brarolia.wshypf.util.AppManager;
import com.brarolia.wshypf.ui.widget.PublicTitle;

/**
 * 注销成功
 */
public class ZhuXiaoSucActivity extends BaseActivity2 {

    PublicTitle titleBar;
    TextView knowButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zhuxiao_suc;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        knowButton = findViewById(R.id.know_tv);
    }

    @Override
    public void initListeners() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(knowButton, this);
        // The title and button shape are set here, after the listeners, and not in initView.
        titleBar.setTitleTv("账号注销");
        ShapeUtils.setShape(knowButton, 0.0F, 0, 22, R.color.color_1d1d1d);
    }


    @Override
    public void onClick(View v, Object object) {
        switch (v.getId()) {
            case R.id.public_title_left:
                // Both the back arrow and the confirm button close every activity, so the user
                // cannot go back into the cancelled session.
                AppManager.getInstance().finishAllActivity();
                break;
            case R.id.know_tv:
                AppManager.getInstance().finishAllActivity();
                break;
        }
    }

    @Override
    public void onLogoutSuccess(String presentertag, Object obj) {

    }

    @Override
    public void onBackPressed() {
        AppManager.getInstance().finishAllActivity();
    }

    @Override
    public void onLoadStart(String presenterTag) {

    }

    @Override
    public void onResult(String presenterTag, String result, String tag) {

    }

    @Override
    public void onFail(String presenterTag) {

    }

    @Override
    public void onRetry() {

    }
}
