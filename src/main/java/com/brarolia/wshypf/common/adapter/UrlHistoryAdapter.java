/*
 * Lists WsUrlSearchBean entries, one row per bean and no header or footer. setData replaces the
 * list and redraws it. onBindViewHolder shows each bean's text and sends a click on the row to the
 * shared listener.
 */
package com.brarolia.wshypf.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.bean.WsUrlSearchBean;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.utils.ViewClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The album urls opened before (shop name, else the url); a row click reaches the listener with
 * that row's {@link WsUrlSearchBean}.
 */
public class UrlHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final DialogClickListener listener;
    /**
     * Never null; setData turns null into an empty list.
     */
    private List<WsUrlSearchBean> list = new ArrayList<>();

    public UrlHistoryAdapter(Context context, DialogClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<WsUrlSearchBean> data) {
        // A null list shows as empty rather than failing in getItemCount.
        list = data == null ? new ArrayList<WsUrlSearchBean>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_url_history, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WsUrlSearchBean bean = list.get(position);
        View item = holder.itemView;
        ((TextView) item.findViewById(R.id.item_history_tv)).setText(TextUtils.isEmpty(bean.getName()) ? bean.getUrl() : bean.getName());
        // The click goes on item_history_rl rather than on itemView; the listener receives the
        // bean itself, not its position.
        ViewClickUtils.setOnClick(item.findViewById(R.id.item_history_rl), listener, bean);
    }
}
