/*
 * Lets the user type a URL or pick one from history and opens it in WSXCCopyWebActivity. History
 * is stored through WsUrlSearchDao: initData loads it into UrlHistoryAdapter and shows the section
 * only when it has entries, next_tv inserts the typed URL with a timestamp before opening it, and
 * clear_history_tv empties the store. The next button starts disabled in initView, and the
 * TextWatcher added in initListener enables it and darkens its background whenever the field is
 * non-empty.
 */
package com.brarolia.wshypf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.bean.WsUrlSearchBean;
import com.brarolia.wshypf.common.adapter.UrlHistoryAdapter;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.listener.WebListener;
import com.brarolia.wshypf.data.db.WsUrlSearchDao;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.brarolia.wshypf.utils.ShapeUtils;

import java.util.List;

public class WSXCCopyActivity extends BaseActivity implements WebListener {
    PublicTitle titleView;
    EditText urlEt;
    RecyclerView historyRv;
    RelativeLayout historyRl;
    TextView clearHistoryTv;
    TextView nextTv;

    UrlHistoryAdapter historyAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wsxccopy;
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
    public void onClick(View v, Object bean) {
        // Handles the title back icon, the clear and next buttons, and history rows reported by
        // UrlHistoryAdapter with their WsUrlSearchBean.
        int i = v.getId();
        if (i == R.id.public_title_left) {
            finish();
        } else if (i == R.id.clear_history_tv) {
            // Clears the stored history and hides the section; the adapter keeps its rows, which
            // are simply no longer visible.
            WsUrlSearchDao.getInstance().clearAll();
            historyRl.setVisibility(View.GONE);
        } else if (i == R.id.item_history_rl) {
            com.brarolia.wshypf.bean.WsUrlSearchBean bean2 = (WsUrlSearchBean) bean;
            // A history row reopens the stored URL with its stored name.
            Intent intent = new Intent(WSXCCopyActivity.this, WSXCCopyWebActivity.class);
            intent.putExtra("url", bean2.getUrl());
            intent.putExtra("name", bean2.getName());
            startActivity(intent);
        } else if (i == R.id.next_tv) {
            // The trimmed text is saved before navigating, so it appears in history the next time
            // this page loads its data; no name is set here and an empty name is passed on.
            WsUrlSearchBean urlSearchBean = new WsUrlSearchBean();
            urlSearchBean.setUrl(urlEt.getText().toString().trim());
            urlSearchBean.setTime(System.currentTimeMillis());
            WsUrlSearchDao.getInstance().insert(urlSearchBean);
            Intent intent = new Intent(WSXCCopyActivity.this, WSXCCopyWebActivity.class);
            intent.putExtra("url", urlEt.getText().toString().trim());
            intent.putExtra("name", "");
            startActivity(intent);
        }
    }

    @Override
    public void initData() {
        // An empty history hides the whole section instead of showing an empty list.
        List<WsUrlSearchBean> list = WsUrlSearchDao.getInstance().queryAll();
        if (list.size() > 0) {
            historyRl.setVisibility(View.VISIBLE);
            historyAdapter.setData(list);
        } else {
            historyRl.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleView.getLeftIv(), this);
        ViewClickUtils.setOnClick(clearHistoryTv, this);
        ViewClickUtils.setOnClick(nextTv, this);
        urlEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check uses the raw length, so text of only spaces enables the button even
                // though next_tv sends the trimmed, empty value.
                if (s.length() > 0) {
                    nextTv.setEnabled(true);
                    // Enabled uses color_1d1d1d and disabled color_501d1d1d; initView makes the
                    // same radius-6 call for the starting disabled look.
                    ShapeUtils.setRoundBackground(nextTv, 0.0f, 0, 6, R.color.color_1d1d1d);
                } else {
                    nextTv.setEnabled(false);
                    ShapeUtils.setRoundBackground(nextTv, 0.0f, 0, 6, R.color.color_501d1d1d);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleView = this.findViewById(R.id.public_title_fl);
        urlEt = this.findViewById(R.id.url_et);
        historyRv = this.findViewById(R.id.history_rv);
        historyRl = this.findViewById(R.id.history_rl);

        clearHistoryTv = this.findViewById(R.id.clear_history_tv);
        nextTv = this.findViewById(R.id.next_tv);
        titleView.setTitleTv("微商相册");
        titleView.initStyle();
        // Starts disabled to match the empty field, since onTextChanged fires only on later edits.
        nextTv.setEnabled(false);
        historyAdapter = new UrlHistoryAdapter(this, this);
        historyRv.setLayoutManager(new LinearLayoutManager(this));
        historyRv.setHasFixedSize(false);
        historyRv.setAdapter(historyAdapter);
        ShapeUtils.setRoundBackground(nextTv, 0.0f, 0, 6, R.color.color_501d1d1d);
    }
}
