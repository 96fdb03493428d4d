/*
 * Shows a payment-success page with the amount paid and a button that closes it. initView builds
 * the amount from the stored current price (default 9.9) with an enlarged currency sign, and
 * initListener sends the back icon and the 知道啦 button to onClick, where both finish the page.
 */
package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.listener.WebListener;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.SpUtils;

public class VipPaySucActivity extends BaseActivity implements WebListener {

    PublicTitle titleView;
    /** 钱 */
    TextView moneyTv;
    /** 知道啦 */
    TextView knowTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_pay_suc;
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
    public void initListener() {
        ViewClickUtils.setOnClick(titleView.getLeftIv(), this);
        //知道啦按钮
        ViewClickUtils.setOnClick(knowTv, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleView = findViewById(R.id.public_title_fl);
        titleView.setTitleTv("支付成功");
        knowTv = findViewById(R.id.know_tv);
        moneyTv = findViewById(R.id.money);
        ShapeUtils.setRoundBackground(knowTv, 0.0f, 0, 24, R.color.color_f1f1f1);
        // The amount is read from the same KEY_VIP_NOW_PRICE key as the member center, so it shows
        // the stored price, not anything passed in the intent.
        Spannable spannable = new SpannableString("\uffe5" + SpUtils.get("KEY_VIP_NOW_PRICE", "9.9"));
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(32, true);
        // Only index 0, the currency sign, is set to 32dp; the digits keep the view's text size.
        spannable.setSpan(absoluteSizeSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        moneyTv.setText(spannable);
    }

    @Override
    public void onClick(View v, Object bean) {
        // Both the title back icon and the 知道啦 button just close the page.
        int i = v.getId();
        if (i == R.id.public_title_left) {
            finish();
        } else if (i == R.id.know_tv) {
            finish();
        }
    }
}
