/*
 * Shows one on/off switch image whose state is kept in SpUtils under KEY_AD_SETTING_OPEN, and
 * treats a missing value as on. initView finds the views and initData reads the stored flag and
 * picks the matching image. onClick then flips the field, the image and the stored value together,
 * so all three stay in step.
 */
package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.ui.widget.PublicTitle;

public class AdSettingActivity extends BaseActivity {

    PublicTitle titleBar;
    ImageView switchImage;

    /**
     * Mirrors the stored flag. initData overwrites this starting value, and each switch tap writes
     * the new value back.
     */
    boolean adOpen = true;

    @Override
    public void onClick(View v, Object obj) {
        int id = v.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.kg_iv) {
            if (adOpen) {
                adOpen = false;
                switchImage.setImageResource(R.mipmap.kg_off);
                SpUtils.put("KEY_AD_SETTING_OPEN",adOpen);
            } else {
                adOpen = true;
                switchImage.setImageResource(R.mipmap.kg_on);
                SpUtils.put("KEY_AD_SETTING_OPEN",adOpen);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_setting;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void initData() {
        // With nothing stored yet, the default true makes a first launch show the switch as on.
        adOpen = (boolean) SpUtils.get("KEY_AD_SETTING_OPEN",true);
        if (adOpen) {
            switchImage.setImageResource(R.mipmap.kg_on);
        }else {
            switchImage.setImageResource(R.mipmap.kg_off);
        }
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(switchImage, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = (PublicTitle) findViewById(R.id.public_title_fl);
        titleBar.setTitleTv("广告设置");
        switchImage = (ImageView) findViewById(R.id.kg_iv);
    }
}
