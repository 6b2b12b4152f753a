/*
 * Shows up to four picked images in a grid, with an add tile after them while fewer than four are
 * present. The list is owned by the host, which must also remove entries and refresh. Tapping an
 * image copies the list into the shared Const.listPics and opens ImageCheckActivity at that index.
 * The delete badge asks for confirmation and reports the position through OnDeleteDoneListener.
 * The add tile asks for storage and camera permission, then offers camera or gallery; both results
 * go to the hosting BaseActivity, so the context passed in must be one.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aliyun.svideo.common.PermissionHelper;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.tools.BitmapUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.oblatra.xwjk.view.SelectPictureDialog;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseCompat;
import com.hyphenate.util.PathUtil;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;
import java.util.List;

/**
 * Description: 添加图片适配器
 */
public class AdapterAddPics extends BaseAdapter implements SelectPictureDialog.OnSelectPictureListener {

    private final LayoutInflater inflater;
    private final Context context;
    private final List<String> list;
    private SelectPictureDialog selectPictureDialog;
    private final FrameLayout.LayoutParams layoutParamsPic;

    public AdapterAddPics(Context context, List<String> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;

        // The drawable is decoded only to read its pixel size, so every tile, image or add button,
        // is laid out at the add button's width and height.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_add_diet);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        layoutParamsPic = new FrameLayout.LayoutParams(width, height);
    }

    @Override
    public int getCount() {
        // One extra slot holds the add tile, capped at four tiles in all: 2 images give 3 tiles, 3
        // give 4, and 4 give 4 with no add tile. A null list yields the add tile alone.
        return list != null ? Math.min((list.size() + 1), 4) : 1;
    }

    @Override
    public String getItem(int position) {
        // getView calls this only for positions below list.size(), so the add tile's position
        // never reaches list.get.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_add_pic, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_adapter_add_pic);
            viewHolder.ivDel = (ImageView) convertView.findViewById(R.id.iv_adapter_add_pic_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, so a recycled view keeps the same size whichever kind of tile it last
        // showed.
        viewHolder.imageView.setLayoutParams(layoutParamsPic);

        if (list != null && position < list.size()) {
            String url = getItem(position);
            // Entries starting with "http" are loaded from the network with a placeholder;
            // anything else is treated as a local file path.
            if (url.startsWith("http")) {
                Utils.showImage(context, url, R.drawable.no_banner, viewHolder.imageView);
            } else {
                BitmapUtil.getImageViewBitmap(viewHolder.imageView, url);
            }

            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives only an index, so the shared static list must be
                    // refilled with this adapter's images before it starts.
                    Const.listPics.clear();
                    Const.listPics.addAll(list);
                    ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, ImageCheckActivity.class).putExtra("index", position));
                }
            });

            // Visibility and listeners are reset in both branches because a recycled view may last
            // have shown the other kind of tile.
            viewHolder.ivDel.setVisibility(View.VISIBLE);
            viewHolder.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the view is bound, so the host must refresh
                    // the grid after each removal to keep later positions valid.
                    showConfirmDialog(position);
                }
            });

        } else {
            viewHolder.ivDel.setVisibility(View.GONE);
            viewHolder.imageView.setImageResource(R.drawable.btn_add_diet);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list == null || list.size() < 4) {
                        // The chooser dialog opens only once permission is granted.
                        PermissionHelper.getStorageAndCameraPermission((BaseActivity) context, new PermissionHelper.PermissionListener() {
                            @Override
                            public void allow() {
                                showPhotoDialog();
                            }
                        });
                    } else {
                        Utils.showToast(context,"最多可上传4张图片");
                    }

                }
            });
        }

        return convertView;
    }

    private void showConfirmDialog(final int position) {
        ConfirmDialog dialog = new ConfirmDialog(context, "确定要删除此图片吗？", "取消", "确定");
        dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isCancel) {
                // Only the confirm button triggers the callback. The adapter never removes the
                // entry itself, so the host must update the list and call notifyDataSetChanged.
                if (!isCancel) {
                    if (onDeleteDoneListener != null) {
                        onDeleteDoneListener.onDeleteDone(position);
                    }
                }
            }
        });
        dialog.show();
    }

    private void showPhotoDialog() {
        // The dialog is created once and reused, with this adapter registered as its listener.
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(context);
            selectPictureDialog.setOnSelectPictureListener(this);
        }
        selectPictureDialog.show();
    }

    @Override
    public void onSelectDone(boolean isStartCamera) {
        if (isStartCamera) {
            selectPicFromCamera();
        } else {
            // The gallery limits selection to four minus the current count; with one image, up to
            // three more may be picked.
            selectPicFromLocal();
        }
    }

    /**
     * Cached in the view's tag so recycled views skip findViewById.
     */
    class ViewHolder {

        ImageView imageView;
        ImageView ivDel;
    }

    public interface OnDeleteDoneListener {
        void onDeleteDone(int position);
    }

    private OnDeleteDoneListener onDeleteDoneListener;

    public void setOnDeleteDoneListener(OnDeleteDoneListener onDeleteDoneListener) {
        this.onDeleteDoneListener = onDeleteDoneListener;
    }

    /**
     * Holds the file passed to the camera as its output. The result arrives in the hosting
     * activity under REQUEST_CODE_CAMERA, not in this adapter.
     */
    public File cameraFile;
    public static final int REQUEST_CODE_CAMERA = 2;
    public static final int REQUEST_CODE_LOCAL = 3;

    /**
     * 拍照获取图片
     */
    protected void selectPicFromCamera() {
        // Without external storage the camera is not launched, and nothing tells the user.
        if (!checkSdCardExist()) {
            return;
        }
        // The file name joins the current user id with the current time in milliseconds, so each
        // capture gets its own file in the image directory. Its parent directories are created
        // before the camera is started.
        cameraFile = new File(PathUtil.getInstance().getImagePath(), EMClient.getInstance().getCurrentUser() + System.currentTimeMillis() + ".jpg");
        //noinspection ResultOfMethodCallIgnored
        cameraFile.getParentFile().mkdirs();
        ((BaseActivity)context).startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT,
                                EaseCompat.getUriForFile(context, cameraFile)),
                REQUEST_CODE_CAMERA);
    }

    /**
     * 检查sd卡是否存在
     */
    protected boolean checkSdCardExist() {
        return EaseCommonUtils.isSdcardExist();
    }

    /**
     * 从图库获取图片
     */
    protected void selectPicFromLocal() {
        // The hosts read request code 188 through PictureSelector, as AdapterAddPics3's hosts do.
        PictureSelector.create((BaseActivity) context).openGallery(PictureMimeType.ofImage()).maxSelectNum(4 - (list == null ? 0 : list.size())).compress(true).forResult(PictureConfig.CHOOSE_REQUEST);
    }
}
