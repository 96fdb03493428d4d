/*
 * Runs one in-app payment inside a dialog. A click on pay starts an order through orderPresenter.
 * Its answer hands pay_info to the chosen pay helper, whose result comes back over RxBus to
 * wxPayResult or aliPayResult and ends in payResult. Only a paid result calls paidPresenter, whose
 * answer stores the user before the dialog closes and the success screen opens. The RxBus
 * subscription lasts from onStart to dismiss, and orderNo ties the order answer to the later paid
 * request.
 */
package com.brarolia.wshypf.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.common.base.BaseView;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.pay.AliPayHelper;
import com.brarolia.wshypf.pay.WxPayHelper;
import com.brarolia.wshypf.presenter.PayPresenter;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.activity.VipPaySucActivity;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;

import java.util.Map;

/**
 * Pays {@code price} for {@code name} with WeChat or Alipay: the server makes the order, the pay app
 * pays it, the server is told of a paid answer and returns the user; then {@code rxCode} is posted
 * (String "") and VipPaySucActivity shows the amount. Unpaid answers only show a toast.
 */
public class PayDialog extends Dialog implements BaseView, DialogClickListener {
    /**
     * Passed to AliPayHelper.pay and matched by the subscription on aliPayResult, so the Alipay
     * answer comes back to this dialog.
     */
    private static final int ALIPAY_CODE = 155;

    private final Activity activity;
    private final String price;
    private final String name;
    private final int rxCode;
    private final int type;
    /**
     * The two presenters share this view, and their tags let onSuccess and onError callers tell
     * the order answer from the paid answer.
     */
    private final PayPresenter orderPresenter = new PayPresenter("PayOrder", this);
    private final PayPresenter paidPresenter = new PayPresenter("PayPaid", this);
    /** 1 WeChat, 2 Alipay. */
    private int payWay = 1;
    /**
     * Null until the order answer arrives, and payResult ignores every pay result while it is
     * still null.
     */
    private String orderNo;
    private View wxCheck;
    private View aliCheck;

    /**
     * price, name and type go to the order request unchanged, and rxCode is only posted after a
     * paid answer.
     */
    public PayDialog(Activity activity, String price, String name, int rxCode, int type) {
        super(activity);
        this.activity = activity;
        this.price = price;
        this.name = name;
        this.rxCode = rxCode;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);
        ((TextView) findViewById(R.id.pay_name_tv)).setText(name);
        ((TextView) findViewById(R.id.pay_price_tv)).setText("￥" + price);
        wxCheck = findViewById(R.id.pay_wx_check);
        aliCheck = findViewById(R.id.pay_ali_check);
        // WeChat starts selected to match the initial payWay of 1.
        wxCheck.setSelected(true);
        ViewClickUtils.setOnClick(findViewById(R.id.pay_wx_rl), this);
        ViewClickUtils.setOnClick(findViewById(R.id.pay_ali_rl), this);
        ViewClickUtils.setOnClick(findViewById(R.id.pay_sub_tv), this);
        ViewClickUtils.setOnClick(findViewById(R.id.pay_close_iv), this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here makes the pay-result subscriptions live while the dialog is shown;
        // dismiss undoes it.
        RxBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v, Object data) {
        int id = v.getId();
        if (id == R.id.pay_wx_rl || id == R.id.pay_ali_rl) {
            // For example, tapping pay_ali_rl sets payWay to 2, so aliCheck is selected and
            // wxCheck is cleared.
            payWay = id == R.id.pay_wx_rl ? 1 : 2;
            wxCheck.setSelected(payWay == 1);
            aliCheck.setSelected(payWay == 2);
        } else if (id == R.id.pay_sub_tv) {
            // The order uses whichever pay way is selected at the moment of the tap; the answer
            // arrives in onSuccess as "PayOrder".
            orderPresenter.order(price, name, type, payWay);
        } else if (id == R.id.pay_close_iv) {
            dismiss();
        }
    }

    @Override
    public void onSuccess(String tag, Object data) {
        if ("PayOrder".equals(tag)) {
            // The data is read as a map; String.valueOf turns a missing key into the text "null"
            // rather than throwing.
            Map<?, ?> order = (Map<?, ?>) data;
            orderNo = String.valueOf(order.get("order_no"));
            String payInfo = String.valueOf(order.get("pay_info"));
            if (payWay == 1) {
                new WxPayHelper(activity).subWXPayInfo(payInfo);
            } else {
                AliPayHelper.pay(activity, payInfo, ALIPAY_CODE);
            }
        } else if ("PayPaid".equals(tag)) {
            UserInfo user = (UserInfo) data;
            // The user is stored app-wide and the VIP flag persisted before the dialog closes, so
            // the success screen already sees the new state.
            AMTApplication.setUserInfo(user);
            SpUtils.put("KEY_IS_VIP", user.getIs_vip());
            dismiss();
            RxBus.getDefault().post(rxCode, "");
            activity.startActivity(new Intent(activity, VipPaySucActivity.class));
        }
    }

    @RxSubscribe(code = WxPayHelper.RXBUS_CODE, observeOnThread = EventThread.MAIN)
    public void wxPayResult(int errCode) {
        // errCode 0 counts as paid and -2 as cancelled; any other value ends in the failure toast.
        payResult(errCode == 0, errCode == -2);
    }

    @RxSubscribe(code = ALIPAY_CODE, observeOnThread = EventThread.MAIN)
    public void aliPayResult(String status) {
        // "8000" only shows the pending toast and sends no paid request; "9000" is paid, "6001"
        // cancelled, anything else a failure.
        if (TextUtils.equals(status, "8000")) {
            ToastUtils.show(R.string.pay_result_loading);
            return;
        }
        payResult(TextUtils.equals(status, "9000"), TextUtils.equals(status, "6001"));
    }

    private void payResult(boolean paid, boolean cancelled) {
        // Drops results that arrive before an order exists or after the dialog has closed.
        if (orderNo == null || !isShowing()) {
            return;
        }
        if (paid) {
            paidPresenter.paid(orderNo);
        } else {
            ToastUtils.show(cancelled ? R.string.pay_result_cancel : R.string.pay_result_fail);
        }
    }

    @Override
    public void onError(String tag, String code, String msg) {
        // Errors from either presenter only show the message, and the dialog stays open so the
        // user can try again.
        ToastUtils.show(msg);
    }

    @Override
    public void showLoading(String tag) {
    }

    @Override
    public void hideLoading(String tag) {
    }

    @Override
    public void dismiss() {
        // Unregistering before closing stops later pay results from reaching this dialog, and
        // cancel stops a pending order request.
        RxBus.getDefault().unregister(this);
        orderPresenter.cancel();
        super.dismiss();
    }
}
