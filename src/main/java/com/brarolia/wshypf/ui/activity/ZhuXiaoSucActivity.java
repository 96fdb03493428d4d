/*
 * Confirms that deregistration is complete. It sets the title and gives the acknowledge button a
 * rounded dark background. All three ways out (the title's back icon, that button and the system
 * back key) call AppManager's finishAll instead of finishing only this screen.
 */
package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.AppManager;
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
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        knowButton = findViewById(R.id.know_tv);
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(knowButton, this);
        // The title text and button styling are applied here, after initView has looked up both
        // views.
        titleBar.setTitleTv("账号注销");
        ShapeUtils.setRoundBackground(knowButton, 0.0F, 0, 22, R.color.color_1d1d1d);
    }


    @Override
    public void onClick(View v, Object object) {
        switch (v.getId()) {
            case R.id.public_title_left:
                AppManager.getInstance().finishAll();
                break;
            case R.id.know_tv:
                AppManager.getInstance().finishAll();
                break;
        }
    }

    @Override
    public void onSuccess(String presentertag, Object obj) {

    }

    /**
     * super.onBackPressed is not called, so the back key does not simply close this screen. It
     * runs finishAll, as the two buttons do.
     */
    @Override
    public void onBackPressed() {
        AppManager.getInstance().finishAll();
    }

    @Override
    public void showLoading(String presenterTag) {

    }

    @Override
    public void onError(String presenterTag, String code, String msg) {

    }

    public void onFail(String presenterTag) {

    }

    public void onRetry() {

    }
}
