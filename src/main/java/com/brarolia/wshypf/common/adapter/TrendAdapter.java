/*
 * Turns a list of Trend beans into RecyclerView rows, with an optional footer row after them.
 * setData swaps in the list and the two footer flags and redraws the whole view. getItemCount and
 * getItemViewType both measure against trends.size(), so the footer can only sit in the last
 * position. onBindViewHolder writes the texts and images into a row and routes every click through
 * ViewClickUtils to the one shared listener.
 */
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
 * Rows of trends (seller, title, first image, contact and share buttons) and a footer that says
 * whether more pages follow. Clicks reach the listener with the Trend, or the row position for the
 * image. A subclass may give another row layout: the views it lacks are skipped.
 */
public class TrendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TREND = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final DialogClickListener listener;
    private final int itemLayout;
    /**
     * Never null, because setData swaps a null list for an empty one; size() can always be called
     * on it.
     */
    private List<Trend> trends = new ArrayList<>();
    /**
     * Adds one extra row after the trends.
     */
    private boolean showFooter;
    /**
     * Picks the footer text: still loading, or nothing more to load.
     */
    private boolean canLoadMore;

    public TrendAdapter(Context context, DialogClickListener listener) {
        this(context, listener, R.layout.item_trend);
    }

    protected TrendAdapter(Context context, DialogClickListener listener, int itemLayout) {
        this.context = context;
        this.listener = listener;
        this.itemLayout = itemLayout;
    }

    /** {@code hasHeader} is kept for the callers (none has a header). */
    public void setData(List<Trend> list, boolean isLoadMore, boolean hasHeader, boolean showFooter, boolean canLoadMore) {
        trends = list == null ? new ArrayList<Trend>() : list;
        this.showFooter = showFooter;
        this.canLoadMore = canLoadMore;
        // The new list may be wholly different from the old one, so every row is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 10 trends with showFooter gives 11 rows, and the footer sits at position 10;
        // without the footer there are 10 rows.
        return trends.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list's end is the footer; when showFooter is false no such
        // position is asked for.
        return position < trends.size() ? TYPE_TREND : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The trend layout comes from the constructor, so a subclass can supply its own row
        // layout.
        int layout = viewType == TYPE_TREND ? itemLayout : R.layout.item_load_more;
        // ViewHolder is abstract, so an empty anonymous subclass is enough to wrap the inflated
        // view.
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
        ImageView head = item.findViewById(R.id.head_iv);
        // Layouts without head_iv skip the seller's head and name; name_tv is then assumed to
        // exist whenever head_iv does.
        if (head != null) {
            ImageLoader2.getInstance().loadHead(head, trend.getHead_img(), R.mipmap.ic_launcher);
            ((TextView) item.findViewById(R.id.name_tv)).setText(trend.getNickname());
        }
        TextView time = item.findViewById(R.id.time_tv);
        if (time != null) {
            time.setText(trend.getRefresh_time());
        }
        ((TextView) item.findViewById(R.id.content_tv)).setText(trend.getDynamic_title());
        ImageView image = item.findViewById(R.id.trend_iv);
        String images = trend.getDynamic_img();
        // With no image urls, the image view is hidden, keeps no loader, and gets no click.
        image.setVisibility(TextUtils.isEmpty(images) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(images)) {
            // The urls are joined by '|'. Only the first is shown: "a.jpg|b.jpg" gives "a.jpg".
            // The bar must be escaped, because a bare | in a regex matches the empty string.
            String first = images.split("\\|")[0];
            // The url doubles as the view's shared-element transition name.
            image.setTransitionName(first);
            ImageLoader2.getInstance().loadImage(image, first, R.mipmap.img_default);
            // The image click carries the row position, not the Trend.
            ViewClickUtils.setOnClick(image, listener, position);
        }
        for (int id : new int[]{R.id.trend_rl, R.id.head_iv, R.id.name_tv, R.id.content_tv, R.id.contact_tv, R.id.share_tv,
                R.id.trend_share_tv}) {
            // Each listed view sends the same Trend, so the listener has to tell them apart by the
            // view's id.
            ViewClickUtils.setOnClick(item.findViewById(id), listener, trend);
        }
    }
}
