/*
 * Shows CollectPacket rows followed by an optional footer row, choosing the layout by position.
 * setData replaces the whole list and the footer flags, then redraws everything. The footer text
 * depends on canLoadMore, and each packet row binds both of its click targets again on every bind.
 */
package com.brarolia.wshypf.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.bean.CollectPacket;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.utils.ViewClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of collection folders (name, count, a "more" button unless {@code selectMode}), and a
 * footer; clicks on collect_rl and more_iv reach the listener with the CollectPacket.
 */
public class CollectPacketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: rows below packets.size() are packets, and the one after them is the footer.
     */
    private static final int TYPE_PACKET = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final DialogClickListener listener;
    /**
     * Fixed per adapter; when true the more button is hidden but still bound.
     */
    private final boolean selectMode;
    private List<CollectPacket> packets = new ArrayList<>();
    private boolean showFooter;
    private boolean canLoadMore;

    public CollectPacketAdapter(Context context, DialogClickListener listener, boolean selectMode) {
        this.context = context;
        this.listener = listener;
        this.selectMode = selectMode;
    }

    /** Same arguments as {@link TrendAdapter#setData}. */
    public void setData(List<CollectPacket> list, boolean isLoadMore, boolean hasHeader, boolean showFooter, boolean canLoadMore) {
        // Null becomes an empty list; the given list replaces the old one rather than being
        // appended, and is kept by reference.
        packets = list == null ? new ArrayList<CollectPacket>() : list;
        this.showFooter = showFooter;
        this.canLoadMore = canLoadMore;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 3 packets with showFooter gives 4 rows, positions 0–2 packets and 3 the footer.
        return packets.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list size is the footer, which only exists when showFooter
        // is true.
        return position < packets.size() ? TYPE_PACKET : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_PACKET ? R.layout.item_collect_packet : R.layout.item_load_more;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View item = holder.itemView;
        // The footer has no packet, so it returns before packets.get, which would be out of range.
        if (getItemViewType(position) == TYPE_FOOTER) {
            ((TextView) item.findViewById(R.id.load_more_tv)).setText(canLoadMore ? "正在加载..." : "没有更多了");
            return;
        }
        CollectPacket packet = packets.get(position);
        ((TextView) item.findViewById(R.id.collect_name_tv)).setText(packet.getName());
        ((TextView) item.findViewById(R.id.collect_count_tv)).setText(packet.getFavorites_count() + "条收藏");
        View more = item.findViewById(R.id.more_iv);
        more.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        // Both targets carry the same packet.
        ViewClickUtils.setOnClick(more, listener, packet);
        ViewClickUtils.setOnClick(item.findViewById(R.id.collect_rl), listener, packet);
    }
}
