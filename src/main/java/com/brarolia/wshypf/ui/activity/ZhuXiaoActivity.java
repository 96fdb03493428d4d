/*
 * Runs the account deregistration screen. initView creates the presenter, disables and greys out
 * the apply button, loads an image from the URL stored under KEY_ZHUXIAO_IMG, and starts a
 * countdown that enables the button when it ends. Clicking the enabled button calls the
 * presenter's logout. On success the code clears the stored login state, posts two bus events and
 * opens ZhuXiaoSucActivity. The countdown subscription is kept in a field so onDestroy can dispose
 * of it.
 */
package com.brarolia.wshypf.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.brarolia.wshypf.R;
import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.presenter.LogoutPresenter2;
import com.brarolia.wshypf.common.base.BaseActivity2;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.utils.ShapeUtils;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.utils.IntentUtils;
import com.brarolia.wshypf.utils.SpUtils;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.ui.widget.PublicTitle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 注销
 */
public class ZhuXiaoActivity extends BaseActivity2 {
    String presenterTag = "ZhuXiaoPresenter";
    LogoutPresenter2 presenter;
    PublicTitle titleBar;
    TextView applyButton;
    ImageView imageView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zhuxiao;
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The presenter gets this activity as its callback target, so its results come back to
        // onSuccess and the other overrides below, under presenterTag.
        presenter = new LogoutPresenter2(presenterTag, this);
        titleBar = findViewById(R.id.public_title_fl);
        applyButton = findViewById(R.id.zhuxiao_tv);
        imageView = findViewById(R.id.zhuxiao_iv);
        titleBar.setTitleTv("账号注销");
        // The button stays disabled and grey until the countdown finishes. The same background
        // call with the dark colour then marks it usable.
        applyButton.setEnabled(false);
        ShapeUtils.setRoundBackground(applyButton, 0.0F, 0, 32, R.color.color_c7c7c7);
        // If no image URL was stored, the empty default is passed to the image loader.
        String img = SpUtils.get("KEY_ZHUXIAO_IMG", "");
        ImageLoader2.getInstance().loadImage(imageView, img, 0);
        startCountdown();
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ViewClickUtils.setOnClick(applyButton, this);
    }

    /**
     * Holds the running countdown so cancelCountdown can stop it. It is null once cancelled.
     */
    Disposable countdownDisposable;

    /**
     * Counts down from 30 to 0 on the button label, one step per second, then enables the button.
     * interval(0, 1) emits 0, 1, 2 and so on, starting at once. take(31) keeps 0 through 30, and
     * map turns each tick n into 30 - n. The label therefore shows 30S first and 0S thirty seconds
     * later. bindUntilEvent ends the stream when the activity is destroyed.
     */
    private void startCountdown() {
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                .take(31).map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long aLong) {
                        return 30 - aLong;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long time) {
                                applyButton.setText("申请注销(" + time + "S)");
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                applyButton.setText("申请注销");
                                applyButton.setEnabled(true);
                                ShapeUtils.setRoundBackground(applyButton, 0.0F, 0, 32, R.color.color_1d1d1d);
                            }
                        }, new Action() {
                            @Override
                            public void run() {
                                applyButton.setText("申请注销");
                                applyButton.setEnabled(true);
                                ShapeUtils.setRoundBackground(applyButton, 0.0F, 0, 32, R.color.color_1d1d1d);
                            }
                        });
    }

    /**
     * Disposes of the subscription only while it is still active, then clears the field. A second
     * call does nothing.
     */
    private void cancelCountdown() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCountdown();
    }

    @Override
    public void onClick(View v, Object object) {
        switch (v.getId()) {
            case R.id.public_title_left:
                finish();
                break;
            case R.id.zhuxiao_tv:
                presenter.logout();
                break;
        }
    }

    @Override
    public void onSuccess(String presentertag, Object obj) {
        // Login state is cleared in both places it is kept. The persisted flag, token and user id
        // live in SpUtils, and the in-memory user info and login flag live on AMTApplication. The
        // user id is reset to "0", not to an empty string.
        SpUtils.put("KEY_IS_LOGIN", false);
        SpUtils.put("KEY_TOKEN", "");
        AMTApplication.setUserInfo(null);
        SpUtils.put("KEY_LOGIN_USERID", "0");
        AMTApplication.setLogin(false);
        // Posts bus events 23 and 30 with empty payloads before the success screen is opened.
        RxBus.getDefault().post(23, "");
        RxBus.getDefault().post(30, "");
        IntentUtils.startActivity(this,ZhuXiaoSucActivity.class,true);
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
