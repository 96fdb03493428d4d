package com.brarolia.wshypf.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.utils.ViewClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A seller's own trends on the seller's page (title, first image, time, share button; no seller
 * row) and a footer that says whether more pages follow. Clicks reach the listener with the Trend,
 * or the row position for the image.
 */
public class TrendListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TREND = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final DialogClickListener listener;
    private List<Trend> trends = new ArrayList<>();
    private boolean showFooter;
    private boolean canLoadMore;

    public TrendListAdapter2(Context context, DialogClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** {@code isRefresh} is kept for the caller (the list is always replaced by {@code list}). */
    public void setData(List<Trend> list, boolean isLoadingMore, boolean isRefresh, boolean showFooter, boolean canLoadMore) {
        trends = list == null ? new ArrayList<Trend>() : list;
        this.showFooter = showFooter;
        this.canLoadMore = canLoadMore;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return trends.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < trends.size() ? TYPE_TREND : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_TREND ? R.layout.item_user_trend : R.layout.item_load_more;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View item = holder.itemView;
        if (getItemViewType(position) == TYPE_FOOTER) {
            ((TextView) item.findViewById(R.id.load_more_tv)).setText(canLoadMore ? "正在加载..." : "没有更多了");
            return;
        }
        Trend trend = trends.get(position);
        ((TextView) item.findViewById(R.id.content_tv)).setText(trend.getDynamic_title());
        ((TextView) item.findViewById(R.id.time_tv)).setText(trend.getRefresh_time());
        ImageView image = item.findViewById(R.id.trend_iv);
        String images = trend.getDynamic_img();
        image.setVisibility(TextUtils.isEmpty(images) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(images)) {
            String first = images.split("\\|")[0];
            image.setTransitionName(first);
            ImageLoader2.getInstance().loadImage(image, first, R.mipmap.img_default);
            ViewClickUtils.setOnClick(image, listener, position);
        }
        for (int id : new int[]{R.id.trend_rl, R.id.content_tv, R.id.trend_share_tv}) {
            ViewClickUtils.setOnClick(item.findViewById(id), listener, trend);
        }
    }
}
