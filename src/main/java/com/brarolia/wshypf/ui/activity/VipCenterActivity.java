/*
 * Shows the membership center: the user's avatar, nickname and membership status, an original and
 * a current price read through SpUtils, a list of membership benefits, and a clickable agreement
 * link. initView finds the views and sets up the agreement hint, and initListener sends the title
 * back icon and both open buttons to onClick. initData registers with RxBus, requests the benefit
 * list and builds the styled price texts, and onSuccess fills the adapter when the list arrives.
 * Membership display is refreshed in onResume and again when an RxBus event with code 153 reaches
 * paySuc, the same code passed to PayDialog when an open button is tapped.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.bean.VipQuanYi;
import com.brarolia.wshypf.common.adapter.VipQuanYiAdapter;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.common.dialog.PayDialog;
import com.brarolia.wshypf.listener.WebListener;
import com.brarolia.wshypf.presenter.VipQuanYiListPresenter;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.ClickableMovementMethod;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.utils.AppUtils;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.SpUtils;

import java.util.List;

/**
 * 会员中心页
 **/
public class VipCenterActivity extends BaseActivity implements WebListener {

    /**
     * Title bar; its left icon is wired to finish() through onClick.
     */
    PublicTitle titleView;
    /** 原价 */
    TextView originalPriceTv;
    /** 现价 */
    TextView currentPriceTv;
    /** 到期时间 */
    TextView timeTv;
    /** 会员协议提示UI */
    TextView vipHintTv;
    /**
     * Recreated on every tap of an open button; only the latest instance is kept.
     */
    PayDialog payDialog;
    UserInfo userInfo;
    /**
     * Set in initData and read by onClick when building the pay dialog.
     */
    String nowPrice;
    String originalPrice;
    TextView openTv;
    TextView bottomOpenTv;
    ImageView headIv;
    ImageView limitedIv;
    TextView nameTv;
    TextView bottomPriceTv;
    /** 开通 RelativeLayout */
    RelativeLayout openRl;
    VipQuanYiListPresenter quanYiPresenter;
    /**
     * Given to the benefit presenter and matched in onSuccess to pick out its result.
     */
    String quanYiTag = "VipQuanYiListPresenter";
    /** 权益 列表 */
    private RecyclerView quanYiRv;

    private VipQuanYiAdapter quanYiAdapter;

    /**
     * Re-reads the user from AMTApplication and switches the page between member and non-member
     * states; called from onResume and paySuc, so a completed payment shows without reopening the
     * page.
     */
    private void refreshUserInfo() {
        userInfo = AMTApplication.getUserInfo();
        // 是否会员：1 已开通
        if (userInfo.getIs_member() == 1) {
            // Members get limitedIv hidden, their expiry time and renew text on both open buttons;
            // non-members get the opposite.
            limitedIv.setVisibility(View.GONE);
            timeTv.setText("到期时间：" + userInfo.getMember_end_time());
            bottomOpenTv.setText("立即续费");
            openTv.setText("立即续费");
        } else {
            limitedIv.setVisibility(View.VISIBLE);
            timeTv.setText("还没开通会员哦~");
            openTv.setText("开通会员");
            bottomOpenTv.setText("开通会员");
        }
        // head_iv
        ImageLoader2.getInstance().loadHead(headIv, userInfo.getHeadImg(), 0);
        nameTv.setText(userInfo.getNickName());
    }

    /**
     * 设置底部的会员协议点击事件
     *
     * @param text
     */
    private void setVipHint(String text) {
        // The clickable span runs from index 13 to the end; for the text passed in initView, index
        // 13 is the opening 《, so exactly 《会员协议》 is clickable. Text shorter than 13 characters
        // would make setSpan throw.
        Spannable spanableInfo = new SpannableString(text);
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Link color comes from color_0173ff and the underline is removed, replacing the
                // default link look.
                ds.setColor(VipCenterActivity.this.getResources().getColor(R.color.color_0173ff));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Type 9 makes WebViewActivity2 request the membership agreement and title the
                // page 会员协议.
                Intent intent2 = new Intent(VipCenterActivity.this, WebViewActivity2.class);
                intent2.putExtra("type", 9);
                VipCenterActivity.this.startActivity(intent2);
            }
        }, 13, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        vipHintTv.setText(spanableInfo);
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void onClick(View v, Object bean) {
        // Single handler for the views wired in initListener and for benefit rows, whose bean is
        // cast to VipQuanYi.
        int i = v.getId();
        if (i == R.id.public_title_left) {
            finish();
        } else if (i == R.id.open_tv || i == R.id.activity_vip_open_rl) {
            // Both open buttons create a fresh PayDialog with the current price; 153 is the same
            // code paySuc subscribes to.
            payDialog = new PayDialog(this, "" + nowPrice, "会员", 153, 2);
            payDialog.show();
        } else if (i == R.id.item_vip_interests_rl) {
            VipQuanYi quanYi = (VipQuanYi) bean;
            // The benefit's details and name go to VipSecondActivity as content and title.
            Intent it = new Intent(this, VipSecondActivity.class);
            it.putExtra("content", quanYi.getDetails());
            it.putExtra("title", quanYi.getName());
            startActivity(it);
        }
    }

    @Override
    public void onBegin(String t) {

    }

    @Override
    public void onPayResult(String RecevicePay, String money, String vipType) {

    }

    @Override
    public void onError(String errorCode) {

    }

    @Override
    public void onSuccess(String tag, Object data) {
        // Results arriving after the page has started finishing are dropped, so no views are
        // touched.
        if (isFinishing()) {
            return;
        }
        if (quanYiTag.equals(tag)) {
            List<VipQuanYi> list = (List<VipQuanYi>) data;
            // An empty list leaves the adapter as it was.
            if (list.size() > 0) {
                quanYiAdapter.setData(list);
            }
        }
    }

    @Override
    public void initData() {
        // Registers this page so paySuc receives events; onDestroy unregisters it.
        RxBus.getDefault().register(this);
        /** 权益 列表 start */
        quanYiPresenter = new VipQuanYiListPresenter(quanYiTag, this);
        quanYiPresenter.getData();
        titleView.setTitleTv("会员中心");
        ShapeUtils.setRoundBackground(openTv, 0f, 0, 23, R.color.color_333333);
        RxBus.getDefault().register(this);
        // Prices are stored as strings; with nothing stored the page shows 9.9 as current and 199
        // as original.
        nowPrice = (String) SpUtils.get("KEY_VIP_NOW_PRICE", "9.9");
        originalPrice = (String) SpUtils.get("KEY_VIP_ORI_PRICE", "199");
        Spannable spannableStr = new SpannableString(AppUtils.getString(R.string.vip_yuanjia_money, originalPrice));
        // true makes the size 12dp rather than pixels; it applies to the character at index 2 of
        // the formatted original-price string.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(12, true);
        spannableStr.setSpan(absoluteSizeSpan, 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        originalPriceTv.setText(spannableStr);
        bottomPriceTv.setText("￥" + nowPrice + "元");
        // setFlags replaces all paint flags, so anti-aliasing is set again next to the
        // strike-through.
        originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        String str_xianjia = AppUtils.getString(R.string.vip_xianshi_money, nowPrice);
        Spannable spannableStr2 = new SpannableString(str_xianjia);
        // The first three characters of the current-price string get 12dp and black, the last one
        // 10dp and black, and the middle keeps the view's style; a 7-character string gets spans
        // on 0–3 and 6–7.
        AbsoluteSizeSpan absoluteSizeSpan0_3 = new AbsoluteSizeSpan(12, true);
        spannableStr2.setSpan(absoluteSizeSpan0_3, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_000000));
        spannableStr2.setSpan(colorSpan, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan absoluteSpanlast1 = new AbsoluteSizeSpan(10, true);
        spannableStr2.setSpan(absoluteSpanlast1, str_xianjia.length() - 1, str_xianjia.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpanlast1 = new ForegroundColorSpan(getResources().getColor(R.color.color_000000));
        spannableStr2.setSpan(colorSpanlast1, str_xianjia.length() - 1, str_xianjia.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        currentPriceTv.setText(spannableStr2);
        // The adapter reports row clicks to this activity's onClick.
        quanYiAdapter = new VipQuanYiAdapter(this, this);
        quanYiRv.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off, so the list moves with its scrolling parent.
        quanYiRv.setNestedScrollingEnabled(false);
        quanYiRv.setAdapter(quanYiAdapter);
        /** 权益 列表 end */
    }

    /**
     * 初始化监听事件
     */
    @Override
    public void initListener() {
        com.brarolia.wshypf.utils.ViewClickUtils.setOnClick(titleView.getLeftIv(), this);
        //开通 ：open_tv
        com.brarolia.wshypf.utils.ViewClickUtils.setOnClick(openTv, this);
        com.brarolia.wshypf.utils.ViewClickUtils.setOnClick(openRl, this);
    }

    /**
     * 初始化控件
     *
     * @param savedInstanceState
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        titleView = this.findViewById(R.id.activity_vip_title);
        originalPriceTv = this.findViewById(R.id.yuanjia);
        currentPriceTv = this.findViewById(R.id.xianjia);
        headIv = this.findViewById(R.id.head_iv);
        nameTv = this.findViewById(R.id.name_tv);
        limitedIv = this.findViewById(R.id.xianshi_iv);
        bottomPriceTv = this.findViewById(R.id.bottom_price_tv);
        openRl = this.findViewById(R.id.activity_vip_open_rl);
        openTv = this.findViewById(R.id.open_tv);
        bottomOpenTv = this.findViewById(R.id.bottom_open_tv);
        timeTv = this.findViewById(R.id.time_tv);
        vipHintTv = this.findViewById(R.id.vip_hint);
        /** 权益 列表 start */
        quanYiRv = this.findViewById(R.id.activity_vip_interests_rv);
        ImageLoader2.getInstance().loadHead(headIv, "", 0);
        // ClickableMovementMethod lets the ClickableSpan in vipHintTv receive taps; the
        // transparent highlight hides the pressed background.
        vipHintTv.setMovementMethod(new ClickableMovementMethod());
        vipHintTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        setVipHint("开通会员表示你已阅读并同意《会员协议》");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register calls in initData so RxBus stops delivering to a destroyed page.
        RxBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because refreshUserInfo updates views.
     */
    @RxSubscribe(code = 153, observeOnThread = EventThread.MAIN)
    public void paySuc(String data) {
        refreshUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the page, including the first show.
        refreshUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_center;
    }

}
