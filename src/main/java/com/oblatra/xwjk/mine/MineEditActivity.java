/*
 * Lets a signed-in user edit their profile and save it back to the member service. initData
 * fetches the stored profile with a GET and fills the form. It also builds the cover-image grid
 * and sets infoLoaded, which the save button needs before it will send anything. Two text watchers
 * keep the BMI field computed from height and weight. Saving uploads a newly picked avatar first,
 * then any local cover images, and only then posts the whole form through postInfo. The fields
 * fileList, files, headImg and headerFile carry state between these asynchronous steps.
 */
package com.oblatra.xwjk.mine;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.common.PermissionHelper;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.adapter.GridImageAdapter;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.netnew.ApiDal;
import com.oblatra.xwjk.netnew.MyObserver;
import com.oblatra.xwjk.section.base.BaseInitActivity;
import com.oblatra.xwjk.tools.GlideEngine;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.SelectBirthdayDialog;
import com.oblatra.xwjk.view.SelectCityDialog;
import com.oblatra.xwjk.view.SelectEducationDialog;
import com.oblatra.xwjk.view.SelectJobDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.util.TextUtils;

/**
 * Screen state lives in the view fields below plus the save-flow fields declared after onClick.
 * Callbacks from the HTTP and Rx calls all read and write those same fields.
 */
public class MineEditActivity extends BaseInitActivity {
    private TextView tv_bg_num;
    private RecyclerView recy_bg;
    private CircularImage iv_header;
    private EditText et_name;
    private TextView tv_birthday;
    private TextView tv_phone;
    private TextView tv_sex;
    private TextView tv_city;
    private TextView tv_xueli;
    private TextView tv_job;
    private EditText et_sign;
    private EditText et_height;
    private EditText et_weight;
    private EditText et_yaowei;
    private EditText et_tunwei;
    private EditText et_xinlv;
    private EditText et_shousuoya;
    private EditText et_shuzhangya;
    private EditText et_BMI;
    /**
     * Tapping this view starts the save sequence in onClick.
     */
    private TextView tv_edit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitlesNoBar("编辑资料");
        tv_bg_num = findViewById(R.id.tv_bg_num);
        recy_bg = findViewById(R.id.recy_bg);
        iv_header = findViewById(R.id.iv_header);
        et_name = findViewById(R.id.et_name);
        tv_birthday = findViewById(R.id.tv_birthday);
        tv_phone = findViewById(R.id.tv_phone);
        tv_sex = findViewById(R.id.tv_sex);
        tv_city = findViewById(R.id.tv_city);
        tv_xueli = findViewById(R.id.tv_xueli);
        tv_job = findViewById(R.id.tv_job);
        et_sign = findViewById(R.id.et_sign);
        et_height = findViewById(R.id.et_height);
        et_weight = findViewById(R.id.et_weight);
        et_yaowei = findViewById(R.id.et_yaowei);
        et_tunwei = findViewById(R.id.et_tunwei);
        et_xinlv = findViewById(R.id.et_xinlv);
        et_shousuoya = findViewById(R.id.et_shousuoya);
        et_shuzhangya = findViewById(R.id.et_shuzhangya);
        et_BMI = findViewById(R.id.et_BMI);
        tv_edit = findViewById(R.id.tv_edit);
        // The height and weight watchers run the same code, so a change to either field recomputes
        // BMI from both current values. Loading the profile fires these watchers as well. That is
        // why initData sets the BMI field only after height and weight.
        et_height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(et_height.getText()) && !TextUtils.isEmpty(et_weight.getText())) {
                    try {
                        double height = Double.parseDouble(et_height.getText().toString());
                        double weight = Double.parseDouble(et_weight.getText().toString());
                        if (height > 0) {
                            // Height is divided by 100 before squaring, so 170 and 65 give 65 /
                            // 1.7 / 1.7 = 22.49. The height > 0 check keeps a zero height from
                            // writing Infinity into the field.
                            et_BMI.setText(doubleToString(weight / (height / 100) / (height / 100)));
                        }
                    } catch (NumberFormatException e) {
                        // Partial input such as "." is not a number yet.
                    }
                }
            }
        });
        et_weight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(et_height.getText()) && !TextUtils.isEmpty(et_weight.getText())) {
                    try {
                        double height = Double.parseDouble(et_height.getText().toString());
                        double weight = Double.parseDouble(et_weight.getText().toString());
                        if (height > 0) {
                            et_BMI.setText(doubleToString(weight / (height / 100) / (height / 100)));
                        }
                    } catch (NumberFormatException e) {
                        // Partial input such as "." is not a number yet.
                    }
                }
            }
        });
    }

    /**
     * Formats with the pattern 0.00, which always gives two decimals. For example, 22.4913 becomes
     * "22.49" and 5 becomes "5.00". DecimalFormat rounds half-even and uses the default locale's
     * symbols.
     */
    public static String doubleToString(double num) {
        //使用0.00不足位补0，#.##仅保留有效位
        return new DecimalFormat("0.00").format(num);
    }

    /**
     * Requests the profile for the user id kept in MyPreferences and fills every field on success.
     * Any exception inside the success handler skips the rest of the filling. In that case
     * infoLoaded stays false, so the save button will reload instead of saving.
     */
    @Override
    protected void initData() {
        super.initData();
        Map<String, String> params = new HashMap<>();
        params.put("userId", MyPreferences.getInstance(this).getUserId());
        AsynHttpRequest.httpGet(false, this, "https://api.app.example/member/api/member/userDetails", params, JSONObject.class, new JsonHttpRepSuccessListener<JSONObject>() {
            @Override
            public void onRequestSuccess(JSONObject obj, String describe) {
                try {
                    // The current avatar URL is kept so that a save without a new avatar sends the
                    // same headImg back unchanged.
                    headImg = obj.getString("headImg");
                    Glide.with(mContext).load(obj.getString("headImg")).apply(new RequestOptions().error(R.drawable.default_head)).into(iv_header);
                    et_name.setText(obj.getString("userName"));
                    tv_birthday.setText(obj.getString("birth"));
                    tv_phone.setText(obj.getString("mobile"));
                    // The server codes sex as "1" or "2". Any other value leaves the field's text
                    // as it was, and postInfo later sends that as "0".
                    if ("1".equals(obj.getString("sex"))) {
                        tv_sex.setText("男");
                    } else if ("2".equals(obj.getString("sex"))) {
                        tv_sex.setText("女");
                    }
                    tv_city.setText(obj.getString("city"));
                    tv_xueli.setText(obj.getString("education"));
                    tv_job.setText(obj.getString("job"));
                    et_sign.setText(obj.getString("sign"));
                    // A null or "0" measurement is shown as an empty field, and postInfo turns an
                    // empty field back into "0". So "0" means unset in both directions.
                    et_height.setText(obj.getString("height") == null || obj.getString("height").equals("0") ? "" : obj.getString("height"));
                    et_weight.setText(obj.getString("weight") == null || obj.getString("weight").equals("0") ? "" : obj.getString("weight"));
                    et_yaowei.setText(obj.getString("yaowei") == null || obj.getString("yaowei").equals("0") ? "" : obj.getString("yaowei"));
                    et_tunwei.setText(obj.getString("tunwei") == null || obj.getString("tunwei").equals("0") ? "" : obj.getString("tunwei"));
                    et_xinlv.setText(obj.getString("heartRate") == null || obj.getString("heartRate").equals("0") ? "" : obj.getString("heartRate"));
                    et_shousuoya.setText(obj.getString("systolic") == null || obj.getString("systolic").equals("0") ? "" : obj.getString("systolic"));
                    et_shuzhangya.setText(obj.getString("diastolic") == null || obj.getString("diastolic").equals("0") ? "" : obj.getString("diastolic"));
                    // BMI is set last, so the stored value replaces the one the watchers just
                    // computed from height and weight. Unlike the other measurements, "0" is shown
                    // as it is.
                    et_BMI.setText(obj.getString("bmi") == null ? "" : obj.getString("bmi"));
                    // The adapter is only created here, so mAdapter stays null until a load
                    // succeeds. The save paths check for null before reading it.
                    recy_bg.setLayoutManager(new GridLayoutManager(mContext, 4));
                    mAdapter = new GridImageAdapter(mContext, onAddPicClickListener);
                    mAdapter.setSelectMax(6);
                    recy_bg.setAdapter(mAdapter);
                    List<LocalMedia> localMedias = new ArrayList<>();
                    // A missing coverImgList leaves the list empty. Each URL is stored as both
                    // path and real path. Save later treats a real path that starts with "http" as
                    // an image already on the server.
                    for (int i = 0; obj.getJSONArray("coverImgList") != null && i < obj.getJSONArray("coverImgList").size(); i++){
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(obj.getJSONArray("coverImgList").getString(i));
                        localMedia.setRealPath(obj.getJSONArray("coverImgList").getString(i));
                        localMedias.add(localMedia);
                    }
                    mAdapter.setList(localMedias);
                    // Counter text shows the number of grid images out of the limit of 6.
                    tv_bg_num.setText("封面图（" + mAdapter.getData().size() + "/6）");
                    // Set only after every field and the grid are filled. It guards the save
                    // button against posting a blank form.
                    infoLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Shows the server's failure text. infoLoaded stays false, so saving will retry the
            // load.
            @Override
            public void onRequestFail(String failCode, String failDescribe) {
                Utils.showToast(mContext, failDescribe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] resbody, Map<String, String> headers) {
                Utils.showToast(MineEditActivity.this, "网络开小差啦");
            }
        });
    }

    /**
     * The activity itself handles clicks for the pickers, the avatar and the save button. The
     * dispatch happens in onClick.
     */
    @Override
    protected void initListener() {
        super.initListener();
        tv_birthday.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_xueli.setOnClickListener(this);
        tv_job.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        iv_header.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        SelectCityDialog selectCityDialog;
        switch (v.getId()) {
            case R.id.iv_header:
                // After storage and camera permission, the gallery is opened for exactly one
                // image, cropped 1:1 to 300 by 300. Only the local cropped file is kept and shown.
                // It is uploaded later, on save.
                PermissionHelper.getStorageAndCameraPermission(mContext, new PermissionHelper.PermissionListener() {
                    @Override
                    public void allow() {
                        PictureSelector.create(mContext)
                                .openGallery(PictureMimeType.ofImage())
                                .imageEngine(GlideEngine.createGlideEngine())
                                .isPageStrategy(true)
                                .isWithVideoImage(false)
                                .isEnableCrop(true)// 是否裁剪
                                .cropImageWideHigh(300, 300)//裁剪宽高
                                .withAspectRatio(1, 1)// 裁剪比例
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .imageSpanCount(4)
                                .isReturnEmpty(false)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .selectionMode(PictureConfig.MULTIPLE)
                                .isPreviewImage(true)
                                .isPreviewVideo(true)
                                .isCamera(true)
                                .isZoomAnim(true)
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(List<LocalMedia> result) {
                                        // With minSelectNum(1) and isReturnEmpty(false), the
                                        // result list holds the single chosen image. Its crop
                                        // output path is what gets uploaded.
                                        headerFile = new File(result.get(0).getCutPath());
                                        Glide.with(mContext).load(headerFile).apply(new RequestOptions().error(R.drawable.default_head)).into(iv_header);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                });
                break;
            case R.id.tv_birthday:
                showBirthdayDialog();
                break;
            case R.id.tv_city:
                // toggleDialog is called once to show the dialog. The sure callback calls it again
                // to hide the dialog after writing the choice into the field. The education and
                // job cases below follow the same pattern.
                selectCityDialog = new SelectCityDialog(mContext);
                selectCityDialog.toggleDialog();
                selectCityDialog.setListener(new SelectCityDialog.OnSureListener() {
                    @Override
                    public void sure(String sure) {
                        tv_city.setText(sure);
                        selectCityDialog.toggleDialog();
                    }
                });
                break;
            case R.id.tv_xueli:
                SelectEducationDialog selectEducationDialog = new SelectEducationDialog(mContext);
                selectEducationDialog.toggleDialog();
                selectEducationDialog.setListener(new SelectEducationDialog.OnSureListener() {
                    @Override
                    public void sure(String sure) {
                        tv_xueli.setText(sure);
                        selectEducationDialog.toggleDialog();
                    }
                });
                break;
            case R.id.tv_job:
                SelectJobDialog selectJobDialog = new SelectJobDialog(mContext);
                selectJobDialog.toggleDialog();
                selectJobDialog.setListener(new SelectJobDialog.OnSureListener() {
                    @Override
                    public void sure(String sure) {
                        tv_job.setText(sure);
                        selectJobDialog.toggleDialog();
                    }
                });
                break;
            case R.id.tv_edit:
                // If the profile never loaded, posting would overwrite it with empty values, so
                // the load is started again instead.
                if (!infoLoaded) {
                    // Saving now would post a blank form over the stored profile; load it again.
                    Utils.showToast(mContext, "网络开小差啦");
                    initData();
                    break;
                }
                // Both lists are cleared because a save that failed midway leaves entries behind.
                // Without this, a retry would send duplicate cover URLs.
                fileList.clear();
                files.clear();
                showLoading();
                // A new avatar is uploaded first; the cover images follow in postFile's callback
                if (headerFile != null) {
                    // This local list shadows the fileList field and only carries the avatar file
                    // into the upload.
                    List<File> fileList = new ArrayList<>();
                    fileList.add(headerFile);
                    postFile(true, filesToMultipartBodyParts(fileList));
                } else {
                    if (mAdapter == null || mAdapter.getData().isEmpty()) {
                        postInfo();
                    } else {
                        // Grid images are split by real path. URLs already on the server go
                        // straight into fileList, and local files go into files for upload.
                        for (int i = 0; i < mAdapter.getData().size(); i++) {
                            if (mAdapter.getData().get(i).getRealPath().startsWith("http")){
                                fileList.add(mAdapter.getData().get(i).getRealPath());
                            } else {
                                File file = new File(mAdapter.getData().get(i).getRealPath());
                                files.add(file);
                            }
                        }
                        // When every cover is already remote, nothing needs uploading and the form
                        // is posted at once.
                        if (files.isEmpty()){
                            postInfo();
                        } else {
                            postFile(false, filesToMultipartBodyParts(files));
                        }
                    }
                }
                break;
        }
    }

    /**
     * URLs for the covers, in two parts. Existing remote URLs come first in grid order, then the
     * URLs returned by the cover upload are appended. postInfo joins them into coverImg.
     */
    List<String> fileList = new ArrayList<>();
    /**
     * Null until an avatar is picked and cropped. After that it stays set, so every later save
     * tries to upload it again.
     */
    File headerFile;
    /**
     * Holds the avatar URL sent on save. It starts as the loaded URL and is replaced by the
     * upload's showPath when a new avatar is sent.
     */
    String headImg = "";
    /**
     * Becomes true only after a complete successful profile load.
     */
    boolean infoLoaded = false;
    /**
     * Local cover files waiting to be uploaded during the current save.
     */
    List<File> files = new ArrayList<>();

    private GridImageAdapter mAdapter;
    /**
     * Opens the gallery for up to the free grid slots. For example, 4 images already in the grid
     * allow 2 more. The chosen images are appended, and the counter is refreshed.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PermissionHelper.getStorageAndCameraPermission(mContext, new PermissionHelper.PermissionListener() {
                @Override
                public void allow() {
                    PictureSelector.create(mContext)
                            .openGallery(PictureMimeType.ofImage())
                            .imageEngine(GlideEngine.createGlideEngine())
                            .isPageStrategy(true)
                            .isWithVideoImage(false)
                            .maxSelectNum(6 - mAdapter.getData().size())
                            .minSelectNum(1)
                            .imageSpanCount(4)
                            .maxVideoSelectNum(1)
                            .isReturnEmpty(false)
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .selectionMode(PictureConfig.MULTIPLE)
                            .isPreviewImage(true)
                            .isPreviewVideo(true)
                            .isCamera(true)
                            .isZoomAnim(true)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(List<LocalMedia> result) {
                                    mAdapter.addList(result);
                                    tv_bg_num.setText("封面图（" + mAdapter.getData().size() + "/6）");
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            });
        }
    };

    /**
     * Opens the date picker with the field's current text as the starting date, or an empty string
     * when nothing is set.
     */
    private void showBirthdayDialog() {
        String defDate = TextUtils.isEmpty(tv_birthday.getText()) ? "" :
                tv_birthday.getText().toString();
        SelectBirthdayDialog dialog = new SelectBirthdayDialog(this, defDate);
        dialog.setOnDateListener(new SelectBirthdayDialog.OnDateListener() {
            @Override
            public void onGet(String date) {
                // The date is accepted only when Utils.isNotAfterToday returns true. Otherwise the
                // field keeps its old value and a toast asks for another choice.
                if (Utils.isNotAfterToday(date)) {
                    tv_birthday.setText(date);
                } else {
                    Utils.showToast(mContext, "您选择的日期无效，请重新选择");
                }
            }
        });
        dialog.show();
    }

    /**
     * Uploads the given parts as images for the stored user, with the stored token. This runs on
     * the io scheduler, and results come back on the main thread. isSingle marks the avatar step:
     * its first returned showPath becomes headImg, then the covers are split and uploaded or
     * posted. Otherwise each returned showPath is appended to fileList and the form is posted.
     */
    private void postFile(boolean isSingle, List<MultipartBody.Part> fileParts) {
        ApiDal.getInstance().getUserService2()
                .postFile("H5", MyPreferences.getInstance(mContext).getToken(), "images", MyPreferences.getInstance(mContext).getUserId(), fileParts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {

                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        if (isSingle) {
                            headImg = array.getJSONObject(0).getString("showPath");
                            // No grid, or an empty one, means there are no covers to send, so the
                            // form goes out with just the new avatar.
                            if (mAdapter == null || mAdapter.getData().isEmpty()){
                                postInfo();
                            } else {
                                for (int i = 0; i < mAdapter.getData().size(); i++) {
                                    if (mAdapter.getData().get(i).getRealPath().startsWith("http")){
                                        fileList.add(mAdapter.getData().get(i).getRealPath());
                                    } else {
                                        File file = new File(mAdapter.getData().get(i).getRealPath());
                                        files.add(file);
                                    }
                                }

                                if (files.isEmpty()){
                                    postInfo();
                                } else {
                                    // A nested call, with isSingle false, that uploads the local
                                    // covers. Its callback ends in postInfo.
                                    postFile(false, filesToMultipartBodyParts(files));
                                }
                            }

                        } else {
                            for (int i = 0; i < array.size(); i++) {
                                fileList.add(array.getJSONObject(i).getString("showPath"));
                            }
                            postInfo();
                        }
                    }

                    // Both failure paths only hide the loading indicator. The user stays on the
                    // screen and can press save again, which clears the lists first.
                    @Override
                    protected void onFaild(int faildCode, String message) {
                        super.onFaild(faildCode, message);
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
     * Posts the whole form and closes the screen on success. It reads fileList and headImg, so the
     * uploads must have finished before this runs.
     */
    private void postInfo() {
        String coverImg = "";
        // Each URL is prefixed with a comma and the first comma is then removed. For example, URLs
        // a and b build ",a,b" and then "a,b". An empty list gives "".
        for (int i = 0; i < fileList.size(); i++) {
            coverImg += "," + fileList.get(i);
        }
        coverImg = coverImg.replaceFirst(",", "");

        try {
            Map<String, String> map = new HashMap<>();
            map.put("birth", tv_birthday.getText() + "");
            map.put("city", tv_city.getText() + "");
            map.put("coverImg", coverImg);
            map.put("education", tv_xueli.getText() + "");
            map.put("headImg", headImg);
            map.put("job", tv_job.getText() + "");
            map.put("mobile", tv_phone.getText() + "");
            // Maps the shown text back to the server codes "1" and "2", with "0" when neither
            // label is shown.
            map.put("sex", tv_sex.getText().equals("男") ? "1" : tv_sex.getText().equals("女") ? "2" : "0");
            map.put("userName", et_name.getText() + "");
            map.put("userId", MyPreferences.getInstance(mContext).getUserId());
            map.put("signText", et_sign.getText() + "");
            // Empty measurement fields are sent as "0", the same value that initData shows as
            // empty.
            map.put("height", TextUtils.isEmpty(et_height.getText()) ? "0" : et_height.getText().toString());
            map.put("weight", TextUtils.isEmpty(et_weight.getText()) ? "0" : et_weight.getText().toString());
            map.put("yaowei", TextUtils.isEmpty(et_yaowei.getText()) ? "0" : et_yaowei.getText().toString());
            map.put("tunwei", TextUtils.isEmpty(et_tunwei.getText()) ? "0" : et_tunwei.getText().toString());
            map.put("heartRate", TextUtils.isEmpty(et_xinlv.getText()) ? "0" : et_xinlv.getText().toString());
            map.put("systolic", TextUtils.isEmpty(et_shousuoya.getText()) ? "0" : et_shousuoya.getText().toString());
            map.put("diastolic", TextUtils.isEmpty(et_shuzhangya.getText()) ? "0" : et_shuzhangya.getText().toString());
            map.put("bmi", !TextUtils.isEmpty(et_BMI.getText()) ? et_BMI.getText().toString() : "0");

            // On success the loading indicator is hidden, a toast is shown and the activity
            // finishes. On failure the indicator is hidden and the screen stays open.
            AsynHttpRequest.httpPost2(false, this, "https://api.app.example/member/api/member/update", map, JSONObject.class, new JsonHttpRepSuccessListener<JSONObject>() {
                @Override
                public void onRequestSuccess(JSONObject obj, String describe) {
                    dismissLoading();
                    ToastUtils.show(mContext, "修改成功");
                    finish();
                }

                @Override
                public void onRequestFail(String failCode, String failDescribe) {
                    dismissLoading();
                    ToastUtils.show(mContext, "修改失败了，请查看带*的必传项是否上传或稍后再试");
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int statusCode, byte[] resbody, Map<String, String> headers) {
                    dismissLoading();
                    Utils.showToast(MineEditActivity.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one multipart part per file, each under the form name "files" with the file's own
     * name. Every file is labelled image/png, and the list keeps the input order.
     */
    public static List<MultipartBody.Part> filesToMultipartBodyParts(List<File> files) {
        List<MultipartBody.Part> parts = new ArrayList<>(files.size());
        for (File file : files) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("files", file.getName(), requestBody);
            parts.add(part);
        }
        return parts;
    }
}
