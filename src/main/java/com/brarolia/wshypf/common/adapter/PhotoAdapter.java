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
import com.brarolia.wshypf.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * A trend's photos one under another, full width. An empty entry is a blank row after the photos.
 * Its photos take no clicks ({@code listener} is the detail screen, which handles none of them).
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<String> photos = new ArrayList<>();

    /**
     * The listener is not kept; the photos take no clicks.
     */
    public PhotoAdapter(Context context, DialogClickListener listener) {
        this.context = context;
    }

    public void setData(List<String> list) {
        photos = list == null ? new ArrayList<String>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_detail_photo, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView photo = holder.itemView.findViewById(R.id.detail_photo_iv);
        String url = photos.get(position);
        // INVISIBLE, not GONE, so an empty entry keeps the row's space and shows as a blank row.
        photo.setVisibility(TextUtils.isEmpty(url) ? View.INVISIBLE : View.VISIBLE);
        // No load for an empty entry; the row stays invisible whatever image a recycled view still
        // holds.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader2.getInstance().loadImage(photo, url, R.mipmap.img_default);
        }
    }
}
