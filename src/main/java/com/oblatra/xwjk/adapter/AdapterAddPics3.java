/*
 * Feeds a grid of picture thumbnails, given as URLs or local paths, followed by a trailing add
 * tile that opens a camera-or-gallery chooser while fewer than 5 pictures are listed. getView
 * shows a thumbnail with a delete badge for positions inside the list, and the add tile for the
 * position just past it. Tapping a thumbnail copies the list into the static Const.listPics and
 * opens ImageCheckActivity at that position. Tapping delete opens a confirm dialog whose approval
 * is reported through OnDeleteDoneListener. The add tile opens a SelectPictureDialog whose
 * callback onSelectDone launches PictureSelector for a result the hosting BaseActivity receives
 * under PictureConfig.CHOOSE_REQUEST.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.tools.BitmapUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.oblatra.xwjk.view.SelectPictureDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

import java.util.List;

public class AdapterAddPics3 extends BaseAdapter implements SelectPictureDialog.OnSelectPictureListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Entries are image URLs or local file paths; the adapter only reads this list, so additions
     * and removals happen in the caller.
     */
    private List<String> list;
    /**
     * Fixed cell size taken from the add-button bitmap, with 10dp top and right margins, applied
     * to every thumbnail and the add tile.
     */
    private FrameLayout.LayoutParams layoutParamsPic;

    private OnDeleteDoneListener onDeleteDoneListener;

    public void setOnDeleteDoneListener(OnDeleteDoneListener onDeleteDoneListener) {
        this.onDeleteDoneListener = onDeleteDoneListener;
    }

    /**
     * Receives the list position of the picture the user confirmed for deletion.
     */
    public interface OnDeleteDoneListener {
        void onDeleteDone(int index);
    }

    public AdapterAddPics3(Context context, List<String> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        // The bitmap is decoded only to read its density-scaled width and height.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_add_diet);
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        layoutParamsPic = new FrameLayout.LayoutParams(bWidth, bHeight);
        int margin = Utils.dp2px(context, 10);
        layoutParamsPic.topMargin = margin;
        layoutParamsPic.rightMargin = margin;
    }

    /**
     * Returns one extra cell for the add tile: 5 pictures give 6 cells, with position 5 as the add
     * tile, and a null list gives only the add tile.
     */
    @Override
    public int getCount() {
        return list == null ? 1 : list.size() + 1;
    }

    /**
     * Returns null for a null list; a position at or past the list size would throw from list.get,
     * so getView never calls this for the add tile.
     */
    @Override
    public String getItem(int i) {
        return list == null ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A recycled view keeps its ViewHolder and old listeners, so each branch resets the delete
        // badge and the click handler.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_add_pic, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.iv_adapter_add_pic);
            holder.ivPlay = (ImageView) view.findViewById(R.id.iv_adapter_add_pic_video);
            holder.ivDel = (ImageView) view.findViewById(R.id.iv_adapter_add_pic_del);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.imageView.setLayoutParams(layoutParamsPic);

        // This is the add-tile branch: positions at or past the end of the list, or the only cell
        // when the list is null.
        if (list == null || position >= list.size()) {
            holder.ivDel.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.btn_add_diet);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chooser opens only while fewer than 5 pictures are listed; at 5, a toast
                    // states the limit instead.
                    if (list == null || list.size() < 5) {
                        showPhotoDialog();
                    } else {
                        Utils.showToast(context, "最多可上传5张照片");
                    }
                }
            });

        } else {
            final String data = getItem(position);
            // Values starting with "http" are loaded remotely through Utils.showImage with no_pic
            // as the placeholder; any other value is decoded from a local path by BitmapUtil.
            if (data.startsWith("http"))
                Utils.showImage(context, data, R.drawable.no_pic, holder.imageView);
            else
                BitmapUtil.getImageViewBitmap(holder.imageView, data);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // The viewer gets the pictures through the static Const.listPics, cleared
                        // first so it holds exactly this list, plus the tapped position as
                        // "index".
                        Const.listPics.clear();
                        Const.listPics.addAll(list);
                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, ImageCheckActivity.class)
                                .putExtra("index", position));
                }
            });
            holder.ivDel.setVisibility(View.VISIBLE);
            holder.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                            // Every entry here is a picture, so the listener always receives the
                            // real position.
                            showConfirmDialog(position, false);
                }
            });
        }
        return view;
    }

    class ViewHolder {
        ImageView imageView;
        ImageView ivPlay;
        ImageView ivDel;
    }

    /**
     * onDeleteDone(index) fires only when the dialog reports isCancel == false, and only if a
     * listener is set.
     */
    private void showConfirmDialog(final int index, boolean isVideo) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, "确定要删除此" + (isVideo ? "视频" : "图片") + "吗？", "取消", "确定");
        confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isCancel) {
                if (!isCancel && onDeleteDoneListener != null)
                    onDeleteDoneListener.onDeleteDone(index);
            }
        });
        confirmDialog.show();
    }

    /**
     * Built lazily on the first add-tile tap and reused afterwards, with this adapter as its
     * listener.
     */
    private SelectPictureDialog selectPictureDialog;

    private void showPhotoDialog() {
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(context);
            selectPictureDialog.setOnSelectPictureListener(this);
        }
        selectPictureDialog.show();
    }

    /**
     * Opens the camera for true and the gallery for false. Both pick images only, up to 5 in
     * multiple mode, compressed and uncropped. They are started from the context cast to
     * BaseActivity, so the result returns there under PictureConfig.CHOOSE_REQUEST.
     */
    @Override
    public void onSelectDone(boolean isTakePhoto) {
        if (isTakePhoto) {
            PictureSelector.create(((BaseActivity) context))
                    .openCamera(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(5)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .compress(true)
                    .synOrAsy(true)
                    .glideOverride(160, 160)
                    .isGif(true)
                    .openClickSound(false)
                    .selectionMedia(null)
                    .minimumCompressSize(2048)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else {
            PictureSelector.create(((BaseActivity) context))
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(5)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .compress(true)
                    .synOrAsy(true)
                    .glideOverride(160, 160)
                    .isGif(true)
                    .openClickSound(false)
                    .selectionMedia(null)
                    .minimumCompressSize(2048)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }
}
