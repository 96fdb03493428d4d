/*
 * An entry page with a back icon that closes it and one row that opens WSXCCopyActivity; initView
 * finds both views and initListener routes their clicks to onClick.
 */
package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.listener.WebListener;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;

public class WSCopyActivity extends BaseActivity implements WebListener {
    ImageView backIv;

    RelativeLayout wsxcRl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wscopy;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void onBegin(String t) {

    }

    @Override
    public void onPayResult(String payResult, String money, String vipType) {

    }

    @Override
    public void onError(String errorCode) {

    }

    @Override
    public void onSuccess(String tag, Object success) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v, Object bean) {
        // Dispatches by view id: back_iv closes this page, wsxc_rl opens the URL entry page on top
        // of it.
        int i = v.getId();
        if (i == R.id.back_iv) {
            finish();
        } else if (i == R.id.wsxc_rl) {
            // With false this page is not finished, so back returns to it.
            IntentUtils.startActivity(this, WSXCCopyActivity.class, false);
        }
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(backIv, this);
        ViewClickUtils.setOnClick(wsxcRl, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        backIv = this.findViewById(R.id.back_iv);
        wsxcRl = this.findViewById(R.id.wsxc_rl);
    }
}
