/*
 * Collects a feedback entry: type from the intent's "type" extra, text of at least 10 characters,
 * an optional contact and up to four images. Each picker result refreshes the image grid and
 * starts one background upload for the first picked path not uploaded yet; onUpLoadImageDone
 * records the local path and returned URL in two parallel lists. submit joins the URLs with commas
 * and posts the form, then opens FeedBackDoneAc with request code 0, and its OK result closes this
 * screen with OK too.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.common.PermissionHelper;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.GridImageAdapter;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.UploadResponse;
import com.oblatra.xwjk.tools.GlideEngine;
import com.oblatra.xwjk.tools.UploadImage;
import com.oblatra.xwjk.tools.Utils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackInputAc extends BaseActivity implements UploadImage.OnUploadImageDoneListener {
    /**
     * tvText shows the content length counter and tvImage the uploaded image count out of 4.
     */
    private TextView tvType, tvText, tvImage;
    private EditText etContent, etContact;
    // 上传图片用
    private UploadImage uploadImage;
    /**
     * Path of the image being uploaded; only the first newly picked item of each picker result
     * is uploaded.
     */
    private String imagePath;
    /**
     * Parallel lists filled only on a successful upload: imageShowList holds local paths already
     * uploaded and imagePathList the server URLs at the same index.
     */
    private List<String> imageShowList, imagePathList;
    private LoadingDialog ld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_feedback_input);
        initView();
    }


    private void initView() {
        setTitles("反馈建议");

        tvType = (TextView) findViewById(R.id.tv_feedback_input_type);
        tvType.setText(getIntent().getStringExtra("type"));
        tvText = (TextView) findViewById(R.id.tv_feedback_input_text);
        tvImage = (TextView) findViewById(R.id.tv_feedback_input_image);
        etContent = (EditText) findViewById(R.id.et_feedback_input_content);
        etContact = (EditText) findViewById(R.id.et_feedback_input_contact);


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recy);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(manager);
        // onAddPicClickListener is a field initializer, so it already exists when onCreate runs
        // and can be passed here.
        mAdapter = new GridImageAdapter(this, onAddPicClickListener);

        // The grid and the picker both allow four images.
        mAdapter.setSelectMax(4);

        recyclerView.setAdapter(mAdapter);


        uploadImage = new UploadImage(this);
        uploadImage.setOnUploadImageDoneListener(this);
        imageShowList = new ArrayList<>();
        imagePathList = new ArrayList<>();

        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String tmp = s.toString();
                // Shows the length after each edit, e.g. "12/200"; it only displays the count and
                // does not cut the text.
                tvText.setText(tmp.length() + "/200");
            }
        });
    }


    GridImageAdapter mAdapter;
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PermissionHelper.getStorageAndCameraPermission(FeedBackInputAc.this, new PermissionHelper.PermissionListener() {
                @Override
                public void allow() {
                    // The picker is seeded with the adapter's current items, so its result is the
                    // whole selection, old and new, and replaces the grid list.
                    PictureSelector.create(FeedBackInputAc.this)
                            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                            .isPageStrategy(true)//是否开启分页策略
                            .isWithVideoImage(false)
                            .maxSelectNum(4)
                            .minSelectNum(1)
                            .imageSpanCount(4)
                            .isReturnEmpty(false)//未选择数据时点击按钮是否可以返回
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//PictureSelector试图的方向
                            .selectionMode(PictureConfig.MULTIPLE)//多选或单选
                            .isPreviewImage(true)//是否预览图片
                            .isPreviewVideo(true)//是否预览视频
                            .isCamera(true)//是否显示拍照按钮
                            .isZoomAnim(true)// 图片列表点击 缩放效果
                            .selectionData(mAdapter.getData())//是否传入已选择图片
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(List<LocalMedia> result) {
                                    mAdapter.setList(result);
                                    // Finds the first picked path not uploaded yet: with "a"
                                    // uploaded and a result of a, b, c, only b is uploaded this
                                    // round. If every path is already uploaded, no upload starts.
                                    imagePath = null;
                                    for (LocalMedia media : result) {
                                        if (!imageShowList.contains(media.getRealPath())) {
                                            imagePath = media.getRealPath();
                                            break;
                                        }
                                    }
                                    if (imagePath == null) {
                                        return;
                                    }
                                    ld = new LoadingDialog(FeedBackInputAc.this);
                                    ld.setInterceptBack(true).setLoadingText("上传中...").setLoadStyle(0);
                                    ld.show();
                                    new UploadPic().execute("");
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            });
        }

    };


    @Override
    public void onUpLoadImageDone(String result) {
        // Closes the loading dialog; on code "0" it appends the local path and the returned URL to
        // the parallel lists and updates the count, e.g. "2/4". A non-zero code or empty result
        // shows a failure toast, and malformed JSON is only logged.
        ld.close();
        try {
            if (!Utils.isEmpty(result)) {
                JSONObject jsonObj = new JSONObject(result);
                String code = jsonObj.getString("code");
                if (code.equals("0")) {
                    UploadResponse response = new Gson().fromJson(jsonObj.getJSONObject("data").toString(), UploadResponse.class);
                    imageShowList.add(imagePath);
                    imagePathList.add(response.url);
                    tvImage.setText(imageShowList.size() + "/4");
                } else {
                    Utils.showToast(this, "上传图片失败");
                }
            } else {
                Utils.showToast(this, "上传图片失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Uploads imagePath off the main thread; exceptions are only logged and the task always
     * returns null.
     */
    class UploadPic extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                uploadImage.upload(imagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            try {
                this.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 上传图片列表转化成字符串
    private String getImageUrls() {
        // Joins URLs with commas and no trailing comma: "u1" and "u2" give "u1,u2", one URL gives
        // itself, and an empty list gives an empty string.
        int size = imagePathList.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(imagePathList.get(i));
            if (i != size - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * 提交反馈信息
     */
    public void submit(View view) {
        try {
            // Content is trimmed before the checks, so surrounding spaces do not count toward the
            // 10-character minimum.
            String content = etContent.getText().toString().trim();
            if (Utils.isEmpty(content)) {
                Utils.showToast(this, "请输入反馈意见");
                return;
            }
            if (content.length() < 10) {
                Utils.showToast(this, "请输入10字以上的反馈意见");
                return;
            }
            String mobile = etContact.getText().toString().trim();
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("content", content);
            paramsObject.put("images", getImageUrls());
            // The type sent is the label text set from the intent extra.
            paramsObject.put("type", tvType.getText().toString());
            paramsObject.put("mobile", mobile == null ? "" : mobile);
            AsynHttpRequest.httpPost(true, this, "https://apis.example/xwjk-member/api/member/feedback/save", paramsObject, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object data, String describe) {
                    // Opens the done screen with request code 0; onActivityResult finishes this
                    // form when that screen returns OK.
                    mSwipeBackHelper.forward(FeedBackDoneAc.class, 0);
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    Utils.showToast(FeedBackInputAc.this, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] errorResponse, Map<String, String> headers) {
                    Utils.showToast(FeedBackInputAc.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FeedBackDoneAc (request code 0) returns OK: close this form and pass OK on.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
