/*
 * Feeds a grid of picture or video thumbnails for composing a topic, followed by one trailing tile
 * that opens a camera-or-gallery chooser. getView splits on position: positions inside the list
 * show a thumbnail with a delete badge, plus a play badge when the item has a video, and the
 * position just past the list shows the add tile. Tapping a thumbnail opens either
 * ImageCheck2Activity, after copying the list into the static Const.listPics2, or
 * VideoListActivity2. Tapping delete opens a confirm dialog whose approval is reported through
 * OnDeleteDoneListener. The add tile opens a SelectPictureDialog whose callback onSelectDone
 * launches PictureSelector for a result the hosting BaseActivity receives under
 * PictureConfig.CHOOSE_REQUEST, and every tap reads or hides views on AddTopicActivity.instance.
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
import com.oblatra.xwjk.activity.ImageCheck2Activity;
import com.oblatra.xwjk.circle.AddTopicActivity;
import com.oblatra.xwjk.kroom.VideoListActivity2;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.response.UploadResultResponse;
import com.oblatra.xwjk.tools.BitmapUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.oblatra.xwjk.view.SelectPictureDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

import java.util.List;

public class AdapterAddPics2 extends BaseAdapter implements SelectPictureDialog.OnSelectPictureListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The adapter only reads this list, so adding or removing entries is done by the caller.
     */
    private List<UploadResultResponse> list;
    /**
     * Holds one cell size and its margins, applied to every ImageView so thumbnails and the add
     * tile occupy the same space as the add-button bitmap.
     */
    private FrameLayout.LayoutParams layoutParamsPic;

    private OnDeleteDoneListener onDeleteDoneListener;

    public void setOnDeleteDoneListener(OnDeleteDoneListener onDeleteDoneListener) {
        this.onDeleteDoneListener = onDeleteDoneListener;
    }

    /**
     * Receives the position of a picture confirmed for deletion, or -1 when the confirmed item is
     * a video.
     */
    public interface OnDeleteDoneListener {
        void onDeleteDone(int index);
    }

    public AdapterAddPics2(Context context, List<UploadResultResponse> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        // Decodes the add-button drawable only to read its width and height, which decodeResource
        // has already scaled for the device density.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_add_diet);
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        layoutParamsPic = new FrameLayout.LayoutParams(bWidth, bHeight);
        // 10dp converted to pixels by Utils.dp2px, used as both the top and the right margin.
        int margin = Utils.dp2px(context, 10);
        layoutParamsPic.topMargin = margin;
        layoutParamsPic.rightMargin = margin;
    }

    /**
     * Returns one cell more than the list holds, the extra being the add tile: 3 items give 4
     * cells, with positions 0 to 2 as thumbnails and 3 as the add tile, while a null list gives
     * only the add tile.
     */
    @Override
    public int getCount() {
        return list == null ? 1 : list.size() + 1;
    }

    /**
     * Returns null for a null list; position list.size() would be out of range for list.get, which
     * is why getView checks the position before calling this.
     */
    @Override
    public UploadResultResponse getItem(int i) {
        return list == null ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A recycled row keeps its ViewHolder along with its old visibilities and listeners, so
        // each branch below sets all of them again.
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

        // This is the add-tile branch: any position at or past the end of the list, or the single
        // cell when the list is null.
        if (list == null || position >= list.size()) {
            holder.ivDel.setVisibility(View.GONE);
            holder.ivPlay.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.btn_add_diet);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A topic carries either one video or up to nine pictures. Once
                    // AddTopicActivity has a videoPath, adding is refused. Otherwise the chooser
                    // opens only while fewer than 9 items are listed, and at 9 a toast states the
                    // limit.
                    if (Utils.isEmpty(AddTopicActivity.instance.videoPath)) {
                        AddTopicActivity.instance.ll_emoji2.setVisibility(View.GONE);
                        if (list == null || list.size() < 9) {
                            showPhotoDialog();
                        } else {
                            Utils.showToast(context, "最多可上传9张照片");
                        }
                    }else{
                        Utils.showToast(context, "最多可上传1个视频");
                    }
                }
            });

        } else {
            // Non-null here, because this branch runs only for positions inside a non-null list.
            final UploadResultResponse data = getItem(position);
            // An image value starting with "http" is loaded through Utils.showImage with no_pic as
            // the placeholder; any other value is treated as a local path and decoded by
            // BitmapUtil.
            if (data.image.startsWith("http"))
                Utils.showImage(context, data.image, R.drawable.no_pic, holder.imageView);
            else
                BitmapUtil.getImageViewBitmap(holder.imageView, data.image);
            // The play badge is set both ways because the row may be recycled from an item of the
            // other kind.
            holder.ivPlay.setVisibility(Utils.isEmpty(data.video) ? View.GONE : View.VISIBLE);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddTopicActivity.instance.ll_emoji2.setVisibility(View.GONE);
                    // A picture opens the viewer at its position, with the whole list handed over
                    // through the static Const.listPics2, which is cleared first so it holds
                    // exactly this list. A video opens VideoListActivity2 with its URL and collect
                    // set to true.
                    if (Utils.isEmpty(data.video)) {
                        Const.listPics2.clear();
                        Const.listPics2.addAll(list);
                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, ImageCheck2Activity.class)
                                .putExtra("index", position));
                    } else {
                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, VideoListActivity2.class).putExtra("collect", true).putExtra("url", data.video));
                    }
                }
            });
            holder.ivDel.setVisibility(View.VISIBLE);
            holder.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddTopicActivity.instance.ll_emoji2.setVisibility(View.GONE);
                    // For a video the listener gets -1 instead of the position, and isVideo
                    // switches the dialog wording from picture to video.
                    showConfirmDialog(Utils.isEmpty(data.video) ? position : -1, !Utils.isEmpty(data.video));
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
        // The arguments are the message, then the cancel label, then the confirm label; only the
        // noun in the message depends on isVideo.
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
     * Created on the first add-tile tap and reused afterwards, with this adapter registered once
     * as its listener.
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
     * Called back by SelectPictureDialog: true opens the camera and false the gallery. Both pick
     * images only, up to 9 in multiple mode, with compression and no cropping. The context must be
     * a BaseActivity for the cast, and the result returns to it under
     * PictureConfig.CHOOSE_REQUEST.
     */
    @Override
    public void onSelectDone(boolean isTakePhoto) {
        if (isTakePhoto) {
            PictureSelector.create(((BaseActivity) context))
                    .openCamera(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(9)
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
                    .maxSelectNum(9)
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
