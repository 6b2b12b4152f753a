/*
 * Screen for composing and publishing a post: text, an optional topic, a checkbox flag, and up to
 * six images or one video picked from the gallery. Publishing runs in two stages. If media is
 * attached, postFile uploads it first and stores the returned paths in fileList, then postDynamic
 * sends the post with those paths; with no media, postDynamic runs directly. The type field, set
 * in the publish click handler, carries the media kind between the stages, 0 for images and 1 for
 * video. Loading is shown before the first request and dismissed on final success or on a failure
 * of either request.
 */
package com.oblatra.xwjk.find;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.common.PermissionHelper;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.adapter.GridImageAdapter;
import com.oblatra.xwjk.common.livedatas.LiveDataBus;
import com.oblatra.xwjk.netnew.ApiDal;
import com.oblatra.xwjk.netnew.MyObserver;
import com.oblatra.xwjk.section.base.BaseInitActivity;
import com.oblatra.xwjk.tools.FilePostUtils;
import com.oblatra.xwjk.tools.GlideEngine;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.view.SelectTalkDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import org.apache.http.util.TextUtils;

public class FindPostActivity extends BaseInitActivity {
    private FrameLayout fl_v;
    private ImageView iv_v, iv_play;
    private EditText et_input;

    private CheckBox checkbox;

    private RecyclerView recy;

    private TextView tv_select_talk; //话题

    private GridImageAdapter mAdapter;

    /**
     * Server paths of the uploaded media, filled by postFile's success handler and read by
     * postDynamic. They are cleared before each fill, so a second upload does not append to the
     * paths of an earlier one.
     */
    List<String> fileList = new ArrayList<>();

    /**
     * Media kind of the pending post, 0 for images and 1 for video; postDynamic reads it to decide
     * whether fileList goes into the images field or the video field.
     */
    int type = 0;

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, FindPostActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_post;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitlesNoBar("发布动态");

        tv_select_talk = findViewById(R.id.tv_select_talk);
        et_input = findViewById(R.id.et_input);
        checkbox = findViewById(R.id.checkbox);
        recy = findViewById(R.id.recy);
        fl_v = findViewById(R.id.fl_v);
        iv_v = findViewById(R.id.iv_v);
        iv_play = findViewById(R.id.iv_play);
        // The grid has four columns, and the adapter is capped at six items, the same limit the
        // gallery picker uses.
        recy.setLayoutManager(new GridLayoutManager(mContext, 4));
        mAdapter = new GridImageAdapter(mContext, onAddPicClickListener);
        mAdapter.setSelectMax(6);//最大显示数量
        recy.setAdapter(mAdapter);

        tv_select_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog. Its listener writes the chosen topic into the
                // label, which postDynamic later sends as the topic, and then closes the dialog.
                SelectTalkDialog selectTalkDialog = new SelectTalkDialog(mContext);
                selectTalkDialog.toggleDialog();
                selectTalkDialog.setListener(new SelectTalkDialog.OnSureListener() {
                    @Override
                    public void sure(String msg) {
                        tv_select_talk.setText(msg);
                        selectTalkDialog.toggleDialog();
                    }
                });
            }
        });




        rightTv = findViewById(R.id.tv_view_title_menu);
        rightTv.setText("发布");
        rightTv.setTextColor(Color.parseColor("#05AFAE"));
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is required even when media is attached, and the check runs before
                // showLoading so no loading state is left open.
                if (TextUtils.isEmpty(et_input.getText())) {
                    ToastUtils.show(FindPostActivity.this, "请先输入内容");
                    return;
                }
                showLoading();

                //没有资源时
                if (mAdapter.getData().isEmpty()) {
                    postDynamic();
                } else {
                    //先上传
                    List<File> fs = new ArrayList<>();
                    // Only the first item's MIME type decides the kind, because the picker is set
                    // not to mix images with video; for a video only that first item is uploaded.
                    if (mAdapter.getData().get(0).getMimeType().startsWith("video")) {
                        //视频
                        type = 1;
                        fs.add(new File(mAdapter.getData().get(0).getRealPath()));
                        // The same kind code goes to the multipart builder and to postFile, which
                        // maps 0 to the "images" category and anything else to "video".
                        postFile(1, FilePostUtils.filesToMultipartBodyParts(fs, 1));
                    } else {
                        type = 0;
                        //图片
                        for (int i = 0; i < mAdapter.getData().size(); i++) {
                            fs.add(new File(mAdapter.getData().get(i).getRealPath()));
                        }
                        Log.e("====", "=====++" + fs.size());

                        postFile(0, FilePostUtils.filesToMultipartBodyParts(fs, 0));
                    }
                }


            }
        });
    }

    private void postFile(int type, List<MultipartBody.Part> fs) {
        ApiDal.getInstance().getUserService()
                .postFile("H5", MyPreferences.getInstance(mContext).getToken(), type == 0 ? "images" : "video",
                        MyPreferences.getInstance(mContext).getUserId(), fs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject bean) {
                        JSONArray ja = bean.getJSONArray("data");
                        fileList.clear();
                        for (int i = 0; i < ja.size(); i++) {
                            fileList.add(ja.getJSONObject(i).getString("showPath").replace("https", "http"));
                        }
                        postDynamic();
                    }

                    @Override
                    protected void onFaild(int code, String msg) {
                        super.onFaild(code, msg);
                        dismissLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                    }
                });
    }

    /**
     * Builds the media fields from fileList and sends the post. For images, each path is prefixed
     * with a comma and the first comma is then removed: paths a and b give ",a,b" and then "a,b",
     * and no paths give an empty string. For video, only the first path is sent and images stays
     * empty.
     */
    private void postDynamic() {
        String images = "";
        String video = "";
        if (type == 0) {
            for (int i = 0; i < fileList.size(); i++) {
                images += "," + fileList.get(i);
            }

            images = images.replaceFirst(",", "");
        } else {
            video = fileList.get(0);
        }

        // The topic is sent as an empty string while the label still shows its placeholder text.
        // The checkbox is sent as "1" or "0" and type as its decimal string, and the last argument
        // is always empty.
        ApiDal.getInstance().getUserService()
                .postDynamic(et_input.getText().toString(), tv_select_talk.getText().equals("选择") ? "" : tv_select_talk.getText().toString(), images, checkbox.isChecked() ? "1" : "0", type + "", video, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject bean) {
                        dismissLoading();

                        // Posts true under the "refresh" key before closing, so observers of that
                        // key can reload.
                        LiveDataBus.get()
                                .with("refresh")
                                .setValue(true);
                        finish();
                        ToastUtils.show(FindPostActivity.this, "发布成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();


                        super.onError(e);
                    }

                    @Override
                    protected void onFaild(int code, String msg) {
                        dismissLoading();

                        super.onFaild(code, msg);
                    }
                });
    }

    /**
     * Opens the gallery once storage and camera permission is granted. The picker is preselected
     * with the adapter's current items, and its result replaces the adapter's list, so items
     * deselected in the picker disappear here too. Cancelling leaves the list unchanged. With
     * minSelectNum 1 and isReturnEmpty false, the picker is set to return at least one item.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {

            PermissionHelper.getStorageAndCameraPermission(mContext, new PermissionHelper.PermissionListener() {
                @Override
                public void allow() {
                    // 进入相册
                    PictureSelector.create(mContext)
                            .openGallery(PictureMimeType.ofAll())
                            .imageEngine(GlideEngine.createGlideEngine())
                            .isPageStrategy(true)// 分页模式
                            .isWithVideoImage(false)// 图片和视频是否可以同选,只在selectionMode为多选的情况有效
                            .maxSelectNum(6)// 最大选择数量
                            .minSelectNum(1)// 最小选择数量
                            .imageSpanCount(4)// 每行显示个数
                            .maxVideoSelectNum(1) // 视频最大数量
                            .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置相册Activity方向，不设置默认使用系统
                            .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                            .isPreviewImage(true)// 是否可预览图片
                            .isPreviewVideo(true)// 是否可预览视频
                            .isCamera(true)// 是否显示拍照按钮
                            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                            .selectionData(mAdapter.getData())
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(List<LocalMedia> result) {
                                    mAdapter.setList(result);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            });


        }
    };
}
