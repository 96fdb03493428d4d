package com.brarolia.wshypf.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.utils.DensityUtils;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.bumptech.glide.Glide;

import org.devio.takephoto.model.TImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Square grid of picked photos, each with a delete mark; an image with no path is the "add" cell. Clicks on
 * public_image_view and public_image_view_cancel reach the listener with the position (Integer).
 */
public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final DialogClickListener listener;
    private final int side;
    private List<TImage> images = new ArrayList<>();

    /** The cell side is the screen width less two margins and the gaps, over the columns. */
    public ImageGridAdapter(Context context, DialogClickListener listener, int spaceDp, int columns, int marginDp) {
        this.context = context;
        this.listener = listener;
        // E.g. at 3 px per dp, 1080 px wide, margin 15, gap 5, 3 columns: (1080 - dp2px(40)=120) /
        // 3 = 320 px. Integer division drops leftover pixels; zero columns divides by zero.
        this.side = (DensityUtils.getScreenWidth() - DensityUtils.dp2px(2 * marginDp + (columns - 1) * spaceDp)) / columns;
    }

    /** Shows {@code images} (the list itself: the caller edits it and notifies), or adds them to the shown ones. */
    public void setData(List<TImage> images, boolean append) {
        if (append) {
            // After a plain setData this list is the caller's, so appending grows the caller's
            // list too.
            this.images.addAll(images);
        } else {
            // The list is kept, not copied; neither branch accepts null.
            this.images = images;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
        // Only the height is set here; the cell's width comes from the layout.
        item.getLayoutParams().height = side;
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View item = holder.itemView;
        TImage image = images.get(position);
        // Prefers the compressed file and falls back to the original when there is none.
        String path = TextUtils.isEmpty(image.getCompressPath()) ? image.getOriginalPath() : image.getCompressPath();
        boolean add = TextUtils.isEmpty(path);
        ImageView imageView = item.findViewById(R.id.public_image_view);
        if (add) {
            // Cancels any load still running on this recycled cell, so an old photo cannot land
            // over the add icon.
            Glide.with(context).clear(imageView);
            imageView.setImageResource(R.mipmap.add_photo);
        } else {
            ImageLoader2.getInstance().loadImage(imageView, path, R.mipmap.add_photo);
        }
        item.findViewById(R.id.image_grid_add_tv).setVisibility(add ? View.VISIBLE : View.GONE);
        item.findViewById(R.id.public_image_view_cancel).setVisibility(add ? View.GONE : View.VISIBLE);
        // The position as bound; it stays correct only because every change calls
        // notifyDataSetChanged and rebinds.
        ViewClickUtils.setOnClick(imageView, listener, position);
        ViewClickUtils.setOnClick(item.findViewById(R.id.public_image_view_cancel), listener, position);
    }
}
