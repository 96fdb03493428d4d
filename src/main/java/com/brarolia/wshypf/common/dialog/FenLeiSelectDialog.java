/*
 * A bottom sheet that asks a FenLeiListPresenter for a user's categories as soon as it is created,
 * and acts as that presenter's BaseView. onSuccess rebuilds one row per FenLei; tapping a row
 * closes the sheet and posts that FenLei on busCode. The row whose id equals classLabelId is
 * coloured. When the list is empty or the request fails, the empty text is shown.
 */
package com.brarolia.wshypf.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.bean.FenLei;
import com.brarolia.wshypf.common.base.BaseView;
import com.brarolia.wshypf.presenter.FenLeiListPresenter;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.utils.ToastUtils;

import java.util.List;

/**
 * A bottom list of a seller's categories; the tapped one is posted on RxBus {@code busCode} as a
 * {@link FenLei}. The category in use ({@code classLabelId}) is drawn red.
 */
public class FenLeiSelectDialog extends Dialog implements BaseView {

    private final int busCode;
    private final String userId;
    private final String classLabelId;
    /**
     * Filled by onSuccess; it is bound in onCreate, which runs before the request is sent.
     */
    private LinearLayout list;
    private TextView emptyTv;

    public FenLeiSelectDialog(Context context, int busCode, String userId, String classLabelId) {
        super(context);
        this.busCode = busCode;
        this.userId = userId;
        this.classLabelId = classLabelId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fenlei_select);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        list = findViewById(R.id.fenlei_select_ll);
        emptyTv = findViewById(R.id.fenlei_select_empty_tv);
        findViewById(R.id.fenlei_select_cancel).setOnClickListener(v -> dismiss());
        // Sent from onCreate, which runs once per dialog instance, so reshowing the same dialog
        // does not reload the list.
        new FenLeiListPresenter("FenLeiListPresenter", this).request(userId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(String tag, Object data) {
        // The cast is unchecked: the presenter is trusted to hand back a List of FenLei under this
        // tag.
        List<FenLei> fenLeis = (List<FenLei>) data;
        // Old rows are cleared first, so a second success does not add duplicates.
        list.removeAllViews();
        // Null and empty both show the empty text; only null stops before the loop.
        emptyTv.setVisibility(fenLeis == null || fenLeis.isEmpty() ? View.VISIBLE : View.GONE);
        if (fenLeis == null) {
            return;
        }
        for (final FenLei fenLei : fenLeis) {
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_fenlei, list, false);
            row.setText(fenLei.getClass_name());
            // TextUtils.equals is null-safe: a null classLabelId colours only a category whose id
            // is also null.
            if (TextUtils.equals(fenLei.getId(), classLabelId)) {
                row.setTextColor(getContext().getResources().getColor(R.color.color_f44c4c));
            }
            row.setOnClickListener(v -> {
                dismiss();
                // The sheet closes before the post, so subscribers react after it has gone.
                RxBus.getDefault().post(busCode, fenLei);
            });
            list.addView(row);
        }
    }

    @Override
    public void onError(String tag, String code, String msg) {
        ToastUtils.show(msg);
        // After an error the list keeps whatever rows it had, with the empty text shown beside
        // them.
        emptyTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading(String tag) {
    }

    @Override
    public void hideLoading(String tag) {
    }
}
