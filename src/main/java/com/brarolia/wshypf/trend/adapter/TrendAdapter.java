/*
 * Shows a list of Trend rows from one item layout. Each row gets a check icon chosen by isCheck,
 * the title, and a strip of 70dp images built from the pipe-separated image string. Every
 * clickable view is wired to the one DialogClickListener with its own payload, so the listener
 * tells clicks apart by view id and payload type. The adapter keeps no selection state: a check
 * mark changes only after the Trend is changed and the row is bound again.
 */
package com.brarolia.wshypf.trend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.bean.Trend;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.utils.DensityUtils;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.utils.ViewClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the user's own trends, each with a check mark, title and images. Clicks reach the
 * listener: check_iv with the row (Integer), trend_rl with the Trend, public_image_view with
 * "image|row".
 */
public class TrendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final DialogClickListener listener;
    /**
     * Never null, because setTrends swaps null for an empty list.
     */
    private List<Trend> trends = new ArrayList<>();

    public TrendAdapter(Context context, DialogClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Shows {@code trends} (the list itself); the flags are kept for the caller. */
    public void setTrends(List<Trend> trends, boolean isLoadMore, boolean isFirst, boolean isLikeChange, boolean isLoginChange) {
        // The caller's list is kept, not copied, so later changes to it appear after the next
        // notify call.
        this.trends = trends == null ? new ArrayList<Trend>() : trends;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return trends.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous ViewHolder is enough because views are looked up by id on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_updown_trend, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View item = holder.itemView;
        Trend trend = trends.get(position);
        ImageView check = item.findViewById(R.id.check_iv);
        check.setImageResource(trend.isCheck() ? R.mipmap.red_check_p : R.mipmap.red_check_n);
        // The position is captured at bind time, so it is correct only until the list changes and
        // rows are bound again.
        ViewClickUtils.setOnClick(check, listener, position);
        ViewClickUtils.setOnClick(item.findViewById(R.id.trend_rl), listener, trend);
        ((TextView) item.findViewById(R.id.content_tv)).setText(trend.getDynamic_title());
        LinearLayout images = item.findViewById(R.id.trend_images_ll);
        // A recycled row still holds the previous trend's images, so the strip is cleared before
        // it is refilled.
        images.removeAllViews();
        // Example: "a.jpg|b.jpg" gives two images. The pipe is escaped because split takes a
        // regex, and an empty or null string gives no images.
        String[] urls = TextUtils.isEmpty(trend.getDynamic_img()) ? new String[0] : trend.getDynamic_img().split("\\|");
        int size = DensityUtils.dp2px(70);
        for (int i = 0; i < urls.length; i++) {
            ImageView image = new ImageView(context);
            // All images share this id, which is how the listener recognises an image click.
            image.setId(R.id.public_image_view);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The URL serves as the shared-element transition name.
            ViewCompat.setTransitionName(image, urls[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = DensityUtils.dp2px(4);
            images.addView(image, params);
            ImageLoader2.getInstance().loadImage(image, urls[i], R.mipmap.img_default);
            // Example: the second image of row 3 sends "1|3".
            ViewClickUtils.setOnClick(image, listener, i + "|" + position);
        }
    }
}
