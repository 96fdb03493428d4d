/*
 * Lists VipQuanYi entries, one row per bean. setData replaces the list and redraws it.
 * onBindViewHolder writes each bean's name and sends a row click to the shared listener.
 */
package com.brarolia.wshypf.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.bean.VipQuanYi;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.utils.ViewClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The membership benefits; a row click reaches the listener with that row's {@link VipQuanYi}.
 */
public class VipQuanYiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final DialogClickListener listener;
    /**
     * Never null; setData turns null into an empty list, so getItemCount stays safe.
     */
    private List<VipQuanYi> list = new ArrayList<>();

    public VipQuanYiAdapter(Context context, DialogClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<VipQuanYi> data) {
        // A null list shows as no rows.
        list = data == null ? new ArrayList<VipQuanYi>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vip_interests, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VipQuanYi bean = list.get(position);
        View item = holder.itemView;
        ((TextView) item.findViewById(R.id.item_vip_interests_name)).setText(bean.getName());
        // The click goes on item_vip_interests_rl and carries the bean.
        ViewClickUtils.setOnClick(item.findViewById(R.id.item_vip_interests_rl), listener, bean);
    }
}
