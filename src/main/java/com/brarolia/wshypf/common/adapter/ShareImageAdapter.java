package com.brarolia.wshypf.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.listener.DialogClickListener;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.utils.ViewClickUtils;

import org.devio.takephoto.model.TImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of a trend's images: each with a delete mark, dragged to reorder (ItemTouchCallback), and an
 * "add" cell after them while fewer than 9. Clicks reach the listener with the position (Integer).
 */
public class ShareImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * At 9 images the add cell is no longer shown, whatever canAdd says.
     */
    public static final int MAX = 9;
    public static final int TYPE_IMAGE = 0;
    static final int TYPE_ADD = 1;

    private final Context context;
    private final DialogClickListener listener;
    private List<TImage> images = new ArrayList<>();
    private boolean canAdd;

    public ShareImageAdapter(Context context, DialogClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Shows {@code images} (the list itself, so edits here are the caller's); {@code canAdd} shows the add cell. */
    public void setData(List<TImage> images, boolean canAdd) {
        // Kept, not copied: drags reorder the caller's own list.
        this.images = images;
        this.canAdd = canAdd;
        notifyDataSetChanged();
    }

    /** Moves an image while it is dragged. */
    public boolean onItemMove(int from, int to) {
        // Refuses to move onto the add cell, which sits past the last image; from is not checked.
        if (to >= images.size()) {
            return false;
        }
        // A drag arrives as moves to the neighbouring row, so swaps step the image along one place
        // at a time.
        Collections.swap(images, from, to);
        notifyItemMoved(from, to);
        return true;
    }

    @Override
    public int getItemCount() {
        // E.g. 4 images with canAdd gives 5 rows; 9 images give 9 rows.
        return images.size() + (canAdd && images.size() < MAX ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < images.size() ? TYPE_IMAGE : TYPE_ADD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_IMAGE ? R.layout.item_share_image : R.layout.item_share_image_add;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        View item = holder.itemView;
        if (getItemViewType(position) == TYPE_ADD) {
            // The add cell calls the listener without a position.
            ViewClickUtils.setOnClick(item.findViewById(R.id.share_image_add_tv), listener);
            return;
        }
        ImageView image = item.findViewById(R.id.public_image_view);
        ImageLoader2.getInstance().loadImage(image, images.get(position).getOriginalPath(), R.mipmap.img_default);
        // the position at click time: drags move the rows without binding them again
        image.setOnClickListener(v -> listener.onClick(v, holder.getAdapterPosition()));
        // Same live position for delete; it is -1 (RecyclerView.NO_POSITION) while the row is
        // being removed.
        item.findViewById(R.id.public_image_view_cancel).setOnClickListener(v -> listener.onClick(v, holder.getAdapterPosition()));
    }
}
