/*
 * Lists eight complaint categories about a user and opens ComplainActivity for the one tapped.
 * initData reads the target's id, avatar and name from the starting intent, and they are forwarded
 * unchanged together with the chosen category label. The screen closes itself when RxBus event 55
 * arrives. initView must run before initData and initListener, because both use the views it
 * finds.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.rxbus.EventThread;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.rxbus.RxSubscribe;
import com.brarolia.wshypf.ui.widget.PublicTitle;

public class UserReportActivity extends BaseActivity {
    TextView fraudTv, harassTv, infringeTv, illegalTv, inducingTv, inactionTv, sexTv, otherTv;

    PublicTitle title;
    String userId, headImg, userName;
    /**
     * Order matters: index 0 to 7 pairs with activity_user_report_title1 to title8, both for the
     * label shown in initData and for the "type" extra sent from onClick, so reordering changes
     * what is reported.
     */
    String[] reportTypes = {"欺诈", "骚扰", "侵权（冒充他人，侵犯名誉等）", "违法犯罪", "诱导行为", "不实行为", "色情", "其他"};


    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_report;
    }


    @Override
    public void onClick(View view, Object object) {
        // Every category branch sends the same head, userId and name extras, and only the
        // reportTypes index differs; for example, title3 sends reportTypes[2].
        if (view.getId() == R.id.public_title_left) {
            finish();
        } else if (view.getId() == R.id.activity_user_report_title1) {
            Intent intent = new Intent(this, ComplainActivity.class);
            intent.putExtra("head", headImg);
            intent.putExtra("userId", userId);
            intent.putExtra("name", userName);
            intent.putExtra("type", reportTypes[0]);
            startActivity(intent);
        } else if (view.getId() == R.id.activity_user_report_title2) {
            Intent intent = new Intent(this, ComplainActivity.class);
            intent.putExtra("head", headImg);
            intent.putExtra("userId", userId);
            intent.putExtra("name", userName);
            intent.putExtra("type", reportTypes[1]);
            startActivity(intent);
        } else if (view.getId() == R.id.activity_user_report_title3) {
            Intent intent = new Intent(this, ComplainActivity.class);
            intent.putExtra("head", headImg);
            intent.putExtra("userId", userId);
            intent.putExtra("name", userName);
            intent.putExtra("type", reportTypes[2]);
            startActivity(intent);
        } else if (view.getId() == R.id.activity_user_report_title4) {
            Intent intent = new Intent(this, ComplainActivity.class);
            intent.putExtra("head", headImg);
            intent.putExtra("userId", userId);
            intent.putExtra("name", userName);
            intent.putExtra("type", reportTypes[3]);
            startActivity(intent);
        } else if (view.getId() == R.id.activity_user_report_title5) {
            Intent intent = new Intent(this, ComplainActivity.class);
            intent.putExtra("head", headImg);
            intent.putExtra("userId", userId);
            intent.putExtra("name", userName);
            intent.putExtra("type", reportTypes[4]);
            startActivity(intent);
        } else if (view.getId() == R.id.activity_user_report_title6) {
            Intent intent = new Intent(this, ComplainActivity.class);
            intent.putExtra("head", headImg);
            intent.putExtra("userId", userId);
            intent.putExtra("name", userName);
            intent.putExtra("type", reportTypes[5]);
            startActivity(intent);
        } else if (view.getId() == R.id.activity_user_report_title7) {
            Intent intent = new Intent(this, ComplainActivity.class);
            intent.putExtra("head", headImg);
            intent.putExtra("userId", userId);
            intent.putExtra("name", userName);
            intent.putExtra("type", reportTypes[6]);
            startActivity(intent);
        } else if (view.getId() == R.id.activity_user_report_title8) {
            Intent intent = new Intent(this, ComplainActivity.class);
            intent.putExtra("head", headImg);
            intent.putExtra("userId", userId);
            intent.putExtra("name", userName);
            intent.putExtra("type", reportTypes[7]);
            startActivity(intent);
        }
    }

    /**
     * 收到finishactivitys就需要finish自己
     */
    @RxSubscribe(code = 55, observeOnThread = EventThread.MAIN)
    public void finish(String from) {
        // Calls the activity's no-argument finish rather than this String overload, so there is no
        // recursion.
        finish();
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    public void initData() {
        // A missing extra leaves its field null, and that null is forwarded to ComplainActivity.
        userId = getIntent().getStringExtra("userId");
        headImg = getIntent().getStringExtra("head");
        userName = getIntent().getStringExtra("name");
        title.setTitleTv("投诉");
        fraudTv.setText(reportTypes[0]);
        harassTv.setText(reportTypes[1]);
        infringeTv.setText(reportTypes[2]);
        illegalTv.setText(reportTypes[3]);
        inducingTv.setText(reportTypes[4]);
        inactionTv.setText(reportTypes[5]);
        sexTv.setText(reportTypes[6]);
        otherTv.setText(reportTypes[7]);
    }

    @Override
    public void initListener() {
        // The back button and every label go to onClick, which tells them apart by view id.
        ViewClickUtils.setOnClick(title.getLeftIv(),this);
        ViewClickUtils.setOnClick(fraudTv,this);
        ViewClickUtils.setOnClick(harassTv,this);
        ViewClickUtils.setOnClick(infringeTv,this);
        ViewClickUtils.setOnClick(illegalTv,this);
        ViewClickUtils.setOnClick(inducingTv,this);
        ViewClickUtils.setOnClick(inactionTv,this);
        ViewClickUtils.setOnClick(sexTv,this);
        ViewClickUtils.setOnClick(otherTv,this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registered so the code 55 handler can close this screen; onDestroy unregisters it.
        RxBus.getDefault().register(this);
        title = findViewById(R.id.public_title_fl);
        fraudTv = findViewById(R.id.activity_user_report_title1);
        harassTv = findViewById(R.id.activity_user_report_title2);
        infringeTv = findViewById(R.id.activity_user_report_title3);
        illegalTv = findViewById(R.id.activity_user_report_title4);
        inducingTv = findViewById(R.id.activity_user_report_title5);
        inactionTv = findViewById(R.id.activity_user_report_title6);
        sexTv = findViewById(R.id.activity_user_report_title7);
        otherTv = findViewById(R.id.activity_user_report_title8);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }
}
