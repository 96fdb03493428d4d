/*
 * Push notification settings screen that shows whether notifications are on and sends the user to
 * the system app settings to change them. onResume rechecks the state each time, so the switch
 * image and hint follow whatever was chosen there.
 */
package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.utils.NotificationUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.ui.widget.PublicTitle;

public class PushSettingActivity extends BaseActivity {

    PublicTitle titleBar;
    ImageView switchImage;
    TextView hintTv;


    /**
     * Nothing to load here, because all state is read in onResume.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(switchImage, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = (PublicTitle) findViewById(R.id.public_title_fl);
        titleBar.setTitleTv("推送通知设置");
        switchImage = (ImageView) findViewById(R.id.kg_iv);
        hintTv = (TextView) findViewById(R.id.hint);
    }

    @Override
    protected void onResume() {
        // Notifications count as on if either check passes. Only when both fail does the hint
        // switch to the warning text and the second color.
        if (NotificationUtils.isNotificationEnabled(this) || NotificationUtils.isNotificationAllowed(this)) {
            switchImage.setImageResource(R.mipmap.kg_on);
            hintTv.setText("有重要资讯和互动消息时通知我");
            hintTv.setTextColor(getResources().getColor(R.color.color_9b9b9b));
        } else {
            switchImage.setImageResource(R.mipmap.kg_off);
            hintTv.setText("你可能错过重要通知，点击开启消息通知");
            hintTv.setTextColor(getResources().getColor(R.color.color_f25a5a));
        }
        super.onResume();
    }

    @Override
    public void onClick(View v, Object tag) {
        switch (v.getId()) {
            case R.id.public_title_left:
                finish();
                break;
            case R.id.kg_iv:
                // The switch never changes its own state. It only opens the app settings, and the
                // new state appears in onResume when the user returns.
                IntentUtils.openAppSettings(this);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_setting;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }
}
