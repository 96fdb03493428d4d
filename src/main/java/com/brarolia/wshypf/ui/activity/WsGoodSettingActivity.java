/*
 * Shows the album posts picked earlier as a titled list and, on the submit view, hands them all to
 * WsMovePresenter. The presenter reports through the showLoading, hideLoading, onSuccess and
 * onError callbacks. Success sets moved, posts code 133 and closes; when the screen is destroyed
 * without a success, onDestroy posts 131 instead. Each time the screen is destroyed, exactly one
 * of the two codes goes out.
 */
package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.WSXCBean;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.presenter.WsMovePresenter;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;

import java.util.List;

/**
 * Moves the album posts picked in WSXCCopyWebActivity (AMTApplication.getWsxcBeans()) into the
 * user's trends. Moved: RxBus 133 (the page marks them moved); left without moving: RxBus 131 (the
 * page reloads).
 */
public class WsGoodSettingActivity extends BaseActivity {
    PublicTitle titleView;
    TextView listTv;
    TextView subTv;
    List<WSXCBean> beans;
    WsMovePresenter presenter;
    /**
     * Set only in onSuccess; it makes onDestroy skip the 131 post.
     */
    boolean moved;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ws_good_setting;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleView = findViewById(R.id.public_title_fl);
        listTv = findViewById(R.id.list_tv);
        subTv = findViewById(R.id.sub_tv);
        // The list is read once from the application here; later changes to it are not shown.
        beans = AMTApplication.getWsxcBeans();
        // The title shows the number of posts, e.g. 3 picked posts give "搬家(3)".
        titleView.setTitleTv("搬家(" + beans.size() + ")");
        StringBuilder text = new StringBuilder();
        for (WSXCBean bean : beans) {
            // Each line is a post's title and its image count, with a null image list counted as
            // 0.
            text.append(bean.getTitle()).append("（").append(bean.getImgs() == null ? 0 : bean.getImgs().size()).append("张图）\n");
        }
        // Drops the newline left after the last line.
        listTv.setText(text.toString().trim());
    }

    @Override
    public void initData() {
        presenter = new WsMovePresenter("WsMovePresenter", this);
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleView.getLeftIv(), this);
        ViewClickUtils.setOnClick(subTv, this);
    }

    @Override
    public void onClick(View v, Object data) {
        if (v.getId() == R.id.public_title_left) {
            finish();
        } else if (v.getId() == R.id.sub_tv) {
            // The whole list is sent in one call; the callbacks below report its outcome.
            presenter.move(beans);
        }
    }

    @Override
    public void showLoading(String tag) {
        showLoadingDialog(R.string.loading_hint, false);
    }

    @Override
    public void hideLoading(String tag) {
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(String tag, Object data) {
        moved = true;
        ToastUtils.show("搬家成功");
        RxBus.getDefault().post(133, "");
        finish();
    }

    @Override
    public void onError(String tag, String code, String msg) {
        // On error the screen stays open with the list intact, so the user can submit again.
        ToastUtils.show(msg);
    }

    @Override
    protected void onDestroy() {
        if (!moved) {
            // Runs on any exit that did not move, including the back icon and system back.
            RxBus.getDefault().post(131, "");
        }
        super.onDestroy();
    }
}
