/*
 * Collects an avatar, a name and a birthday as one step of a multi-screen profile setup. Tapping
 * the avatar asks for storage and camera permission, opens a single-image picker with a square
 * crop, previews the cropped file, and uploads it on a background AsyncTask while a loading dialog
 * blocks the screen; onUpLoadImageDone parses the server reply and keeps the returned image URL.
 * The birthday comes from a date dialog built on first use. The next button checks all three
 * values, writes them into the shared PurposeAc.saveInfoResponse object and opens WeightAc with
 * request code 0.
 */
package com.oblatra.xwjk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aliyun.svideo.common.PermissionHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.UploadResponse;
import com.oblatra.xwjk.tools.GlideEngine;
import com.oblatra.xwjk.tools.UploadImage;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.SelectBirthdayDialog;
import com.oblatra.xwjk.view.SelectPictureDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadNameAc extends BaseActivity implements UploadImage.OnUploadImageDoneListener {
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    protected File cameraFile;
    private CircularImage ivHead;
    private EditText etName;
    private Button btnBirthday;

    /**
     * Created once in initView with this activity as its done-listener, and used by UploadPic to
     * send the picked file.
     */
    private UploadImage uploadImage;
    /**
     * Server URL of the uploaded avatar; it stays null until a reply with code "0" arrives, and
     * savePurposeData will not go on without it.
     */
    private String imgUrl;
    /**
     * Set only from the date dialog, after the date has passed Utils.isNotAfterToday.
     */
    private String birthdayStr;
    /**
     * Created anew for each picked image and closed in onUpLoadImageDone, so that callback expects
     * an image to have been picked first.
     */
    private LoadingDialog ld;
    private SelectPictureDialog selectPictureDialog;
    private SelectBirthdayDialog selectBirthdayDialog;
    /**
     * Cropped image path; written on the UI thread in the picker callback and read by UploadPic on
     * its background thread.
     */
    private String filePathForUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_head_name);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        setTitles("");
        ivHead = findViewById(R.id.iv_head_name_head);
        ivHead.setOnClickListener(this);
        etName = findViewById(R.id.et_head_name_name);
        btnBirthday = findViewById(R.id.btn_head_name_birthday);
        btnBirthday.setOnClickListener(this);
        findViewById(R.id.btn_head_name_next).setOnClickListener(this);
        uploadImage = new UploadImage(HeadNameAc.this);
        uploadImage.setOnUploadImageDoneListener(this);
    }

    /**
     * 显示选择日期的dialog
     */
    private void showBirthdayDialog() {
        // The dialog is built once and reused, so it receives birthdayStr as it was on the first
        // call, which is null on the first tap; later calls only show it again.
        if (selectBirthdayDialog == null) {
            selectBirthdayDialog = new SelectBirthdayDialog(HeadNameAc.this, birthdayStr);
            selectBirthdayDialog.setOnDateListener(new SelectBirthdayDialog.OnDateListener() {
                @Override
                public void onGet(String date) {
                    // A date is stored only when Utils.isNotAfterToday returns true. Any other result
                    // shows the invalid-date toast and keeps the previous value.
                    if (!Utils.isNotAfterToday(date)) {
                        Utils.showToast(HeadNameAc.this, "您选择的日期无效，请重新选择");
                    } else {
                        birthdayStr = date;
                        btnBirthday.setText("生日：" + birthdayStr);
                    }
                }
            });
        }
        selectBirthdayDialog.show();
    }

    private void savePurposeData() {
        // Checks run in this order and stop at the first missing value, so the avatar upload must
        // have succeeded before the name or birthday are checked.
        if (Utils.isEmpty(imgUrl)) {
            Utils.showToast(HeadNameAc.this, "请上传您的头像");
            return;
        }
        String name = etName.getText().toString().trim();
        if (Utils.isEmpty(name)) {
            Utils.showToast(HeadNameAc.this, "请输入您的姓名");
            return;
        }
        if (Utils.isEmpty(birthdayStr)) {
            Utils.showToast(HeadNameAc.this, "请选择您的生日");
            return;
        }
        // These values go into a static object shared with the other setup screens; JobSetAc later
        // reads them back to build its save request.
        PurposeAc.saveInfoResponse.headimg = imgUrl;
        PurposeAc.saveInfoResponse.name = name;
        PurposeAc.saveInfoResponse.birthday = birthdayStr;
        // Request code 0 is the one onActivityResult checks for.
        mSwipeBackHelper.forward(WeightAc.class, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in SexAc and WeightAc: when WeightAc (request code 0) reports RESULT_OK, the result
        // is passed back and this screen closes too.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_head_name_head:
                // The picker opens only from the allow callback, once the permission request has
                // been granted.
                PermissionHelper.getStorageAndCameraPermission(HeadNameAc.this, new PermissionHelper.PermissionListener() {
                    @Override
                    public void allow() {
                        // Exactly one image must be picked, and it is cropped at a 1:1 ratio to
                        // 300x300; camera capture is offered inside the picker.
                        PictureSelector.create(HeadNameAc.this)
                                .openGallery(PictureMimeType.ofImage())
                                .imageEngine(GlideEngine.createGlideEngine())
                                .isPageStrategy(true)
                                .isWithVideoImage(false)
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .imageSpanCount(4)
                                .isEnableCrop(true)
                                .cropImageWideHigh(300, 300)
                                .withAspectRatio(1, 1)
                                .isReturnEmpty(false)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .selectionMode(PictureConfig.MULTIPLE)
                                .isPreviewImage(true)
                                .isPreviewVideo(true)
                                .isCamera(true)
                                .isZoomAnim(true)
                                .forResult(new OnResultCallbackListener() {
                                    @Override
                                    public void onResult(List result) {
                                        // With cropping on, getCutPath gives the cropped file;
                                        // only the first entry is read because maxSelectNum is 1.
                                        filePathForUpload = ((LocalMedia) result.get(0)).getCutPath();
                                        // Shows the local crop at once as a preview; a successful
                                        // upload later replaces it with the server image.
                                        Glide.with(HeadNameAc.this).load(filePathForUpload).apply(new RequestOptions().error(R.drawable.default_head)).into(ivHead);
                                        ld = new LoadingDialog(HeadNameAc.this);
                                        // setInterceptBack(true) keeps the dialog open through the
                                        // back key until the upload reply closes it.
                                        ld.setInterceptBack(true)
                                                .setLoadingText("上传中...")
                                                .setLoadStyle(0);
                                        ld.show();
                                        // The path reaches the task through the filePathForUpload
                                        // field; the empty string argument is not read by
                                        // doInBackground.
                                        new UploadPic().execute("");
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                });
                break;
            case R.id.btn_head_name_birthday:
                showBirthdayDialog();
                break;
            case R.id.btn_head_name_next:
                savePurposeData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpLoadImageDone(String result) {
        // The dialog from onResult is closed before parsing, so it also closes when the reply is
        // empty or malformed.
        ld.close();
        try {
            if (!Utils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                // Only code "0" counts as success; any other code leaves imgUrl unchanged and
                // shows no message.
                if (jsonObject.getString("code").equals("0")) {
                    // The data object is converted to UploadResponse with Gson to read its url
                    // field.
                    UploadResponse uploadResponse = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), UploadResponse.class);
                    imgUrl = uploadResponse.url;
                    // The server copy replaces the local preview, with R.drawable.mrtx passed to
                    // Utils.showImage.
                    Utils.showImage(HeadNameAc.this, imgUrl, R.drawable.mrtx, ivHead);
                }
            } else {
                // An empty reply is the only case that shows the failure toast.
                Utils.showToast(HeadNameAc.this, "上传图片失败");
            }
        } catch (JSONException e) {
            // A malformed reply or a missing code or data key ends here with only a stack trace.
            e.printStackTrace();
        }
    }

    class UploadPic extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs off the UI thread; exceptions are printed, and the task always returns
                // null, so onPostExecute never receives the upload reply.
                uploadImage.upload(filePathForUpload);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // No result handling happens here; the finished task is only passed to
                // cancel(true).
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
