/*
 * Fills a list of images from MediaStore once, shows it in a three-column grid, and keeps the
 * picks in a second list in the order they were tapped. Each Image's isSelected flag mirrors
 * membership in that second list, and the title's right text shows picked/limit after every
 * change. The posted flag lets at most one bus event leave this screen: either the picks on Done
 * or 296 from finish().
 */
package com.brarolia.wshypf.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolia.wshypf.R;
import com.brarolia.wshypf.common.base.BaseActivity;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.ui.widget.PublicTitle;
import com.brarolia.wshypf.utils.ImageLoader2;
import com.brarolia.wshypf.utils.ToastUtils;
import com.brarolia.wshypf.utils.ViewClickUtils;
import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks up to "num" (default 9) of the device's images, newest first. "Done" posts the chosen
 * {@code ArrayList<Image>} on RxBus "rxBusCode"; leaving without a choice posts 296 (the H5 page's
 * file chooser is then answered with nothing).
 */
public class PhotoActivity extends BaseActivity {

    PublicTitle titleView;
    RecyclerView recyclerView;
    /**
     * All device images, filled by loadImages; grid positions index this list.
     */
    private final ArrayList<Image> images = new ArrayList<>();
    /**
     * Picks in tap order; Done sends a copy of this list.
     */
    private final ArrayList<Image> selected = new ArrayList<>();
    private int num;
    /**
     * 0 when the caller passes no code.
     */
    private int rxBusCode;
    private boolean posted;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleView = findViewById(R.id.public_title_fl);
        recyclerView = findViewById(R.id.photo_rv);
    }

    @Override
    public void initData() {
        // Defaults to 9 when the caller passes no limit.
        num = getIntent().getIntExtra("num", 9);
        rxBusCode = getIntent().getIntExtra("rxBusCode", 0);
        titleView.initStyle();
        titleView.setTitleTv(getString(R.string.photo_title));
        // Queries synchronously before the adapter is set, so the grid shows the full list on its
        // first layout.
        loadImages();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new PhotoAdapter());
        showCount();
    }

    @Override
    public void initListener() {
        ViewClickUtils.setOnClick(titleView.getLeftIv(), this);
        ViewClickUtils.setOnClick(titleView.getRightTv(), this);
    }

    private void loadImages() {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
        // Sorted newest first by DATE_ADDED. try-with-resources closes the cursor, and a null
        // cursor just skips the loop.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Index 2 is DATA, the third entry of columns; indexes 0 and 1 are _ID and
                // DISPLAY_NAME.
                String path = cursor.getString(2);
                // Rows whose file is no longer on disk are dropped, so every grid cell has a path
                // that exists.
                if (path != null && new File(path).exists()) {
                    images.add(new Image(cursor.getLong(0), cursor.getString(1), path, false));
                }
            }
        } catch (SecurityException e) {
            // no permission to read the images: an empty grid
        }
    }

    private void showCount() {
        // Example: with 2 picked and a limit of 9, photo_done is filled with 2 and 9.
        titleView.setRightText(0, getString(R.string.photo_done, selected.size(), num));
    }

    @Override
    public void onClick(View v, Object data) {
        if (v.getId() == R.id.public_title_left) {
            finish();
        } else if (v.getId() == R.id.public_title_right_tv) {
            // Done with no picks does nothing, and the screen stays open.
            if (!selected.isEmpty()) {
                // Set before finish(), so finish skips the 296 post.
                posted = true;
                // A copy, so the receiver's list is separate from this activity's list.
                RxBus.getDefault().post(rxBusCode, new ArrayList<>(selected));
                finish();
            }
        } else if (data instanceof Integer) {
            // Integer data comes only from grid cells and carries the position.
            Image image = images.get((Integer) data);
            // A picked image can always be unpicked; only adding is limited by num.
            if (image.isSelected) {
                selected.remove(image);
            } else if (selected.size() >= num) {
                // Example: with num 9 and nine images picked, a tenth tap shows photo_max and
                // changes nothing.
                ToastUtils.show(getString(R.string.photo_max, num));
                return;
            } else {
                selected.add(image);
            }
            // Flipped after the list is updated, so the flag and the list stay in step.
            image.isSelected = !image.isSelected;
            recyclerView.getAdapter().notifyItemChanged((Integer) data);
            showCount();
        }
    }

    @Override
    public void finish() {
        // Any exit through finish() without a Done post, including the back arrow, posts 296 once.
        if (!posted) {
            posted = true;
            RxBus.getDefault().post(296, "");
        }
        super.finish();
    }

    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Image image = images.get(position);
            // Loads from the file path, with 0 passed as the placeholder.
            ImageLoader2.getInstance().loadImage((ImageView) holder.itemView.findViewById(R.id.photo_iv), new File(image.path), 0);
            ((ImageView) holder.itemView.findViewById(R.id.photo_check_iv)).setImageResource(
                    image.isSelected ? R.mipmap.check_pressed : R.mipmap.check_normal);
            // The activity handles cell clicks and receives the cell's position as data.
            ViewClickUtils.setOnClick(holder.itemView, PhotoActivity.this, position);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
