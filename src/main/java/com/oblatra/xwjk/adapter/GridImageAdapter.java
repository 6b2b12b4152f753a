/*
 * Keeps the LocalMedia items a picker returned in its own list and shows them as item_grid_image
 * cells in a RecyclerView grid. getItemCount and getItemViewType share one rule: while the list is
 * shorter than selectMax, one extra add cell sits at index list.size(). Picture cells load their
 * path with Glide, and their delete buttons remove the item and refresh the whole grid.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.oblatra.xwjk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picked pictures (or one video) in a grid, each with a delete button. While fewer than selectMax
 * are picked, a last cell with the add picture calls onAddPicClick.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private final Context context;
    private final onAddPicClickListener onAddPicClickListener;
    private final List<LocalMedia> list = new ArrayList<>();
    /**
     * The default is 9. setSelectMax does not refresh the grid, so a new limit shows only at the
     * next notifyDataSetChanged.
     */
    private int selectMax = 9;

    public GridImageAdapter(Context context, onAddPicClickListener onAddPicClickListener) {
        this.context = context;
        this.onAddPicClickListener = onAddPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /**
     * Replaces the picked items.
     */
    public void setList(List<LocalMedia> data) {
        // Copied first: the picker may hand back the very list that getData() returned.
        List<LocalMedia> copy = data == null ? new ArrayList<LocalMedia>() : new ArrayList<>(data);
        list.clear();
        list.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Appends to the picked items.
     */
    public void addList(List<LocalMedia> data) {
        // A null list appends nothing, but the grid is still refreshed. Appended items are not
        // limited to selectMax.
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * This returns the live list, not a copy, so changes made through it reach the grid only at
     * its next refresh.
     */
    public List<LocalMedia> getData() {
        return list;
    }

    @Override
    public int getItemCount() {
        // With selectMax 9, three picked items give 4 cells, the fourth being the add cell, and
        // nine items give 9 cells with no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Once the list has reached selectMax, no position equals list.size(), so no add cell is
        // produced.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.tvDel.setVisibility(View.GONE);
            holder.ivVideo.setVisibility(View.GONE);
            // The add cell uses the same layout as a picture, so the delete button and video mark
            // are hidden and the picture view shows the add icon and takes the tap.
            holder.ivPic.setImageResource(R.drawable.btn_add_diet);
            holder.ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        String mimeType = media.getMimeType();
        holder.ivVideo.setVisibility(mimeType != null && mimeType.startsWith("video") ? View.VISIBLE : View.GONE);
        // A picked file shows from its path, a server cover from its URL (both set as path).
        Glide.with(context).load(media.getPath()).centerCrop().placeholder(R.drawable.no_pic).into(holder.ivPic);
        // This clears the tap handler, so tapping a picture cell's image does nothing.
        holder.ivPic.setOnClickListener(null);
        holder.tvDel.setVisibility(View.VISIBLE);
        holder.tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, because an
                // earlier deletion shifts the items. NO_POSITION and the bounds check skip taps on
                // a cell that is being removed or rebound.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    list.remove(index);
                    // The add cell may come back, so the whole grid is refreshed.
                    notifyDataSetChanged();
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        ImageView ivVideo;
        TextView tvDel;

        ViewHolder(View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.iv_grid_image);
            ivVideo = itemView.findViewById(R.id.iv_grid_image_video);
            tvDel = itemView.findViewById(R.id.tv_grid_image_del);
        }
    }

    public interface onAddPicClickListener {
        void onAddPicClick();
    }
}
