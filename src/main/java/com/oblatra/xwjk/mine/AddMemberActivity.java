/*
 * Screen for adding a member: it collects a name, head picture, sex, birth date and height, posts
 * them as JSON to the save-member endpoint, and returns RESULT_OK on success. If it is started
 * with the boolean extra first set to true, it first fetches the signed-in user's profile and
 * fills the same fields from it. The fields sexStr, dateStr and imgUrl hold the values the views
 * do not show directly. The profile load, the radio group, the birthday dialog and the image
 * upload each write into them before submit reads them. A picked head image is cropped, shown
 * locally and uploaded on an AsyncTask, and the upload callback stores the returned URL in imgUrl.
 */
package com.oblatra.xwjk.mine;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aliyun.svideo.common.BaseDialog;
import com.aliyun.svideo.common.PermissionHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.UploadResponse;
import com.oblatra.xwjk.response.UserDataResponse;
import com.oblatra.xwjk.tools.GlideEngine;
import com.oblatra.xwjk.tools.UploadImage;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.SelectBirthdayDialog;
import com.oblatra.xwjk.view.SelectHeightDialog;
import com.oblatra.xwjk.view.SelectPictureDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 添加成员
 */
public class AddMemberActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,UploadImage.OnUploadImageDoneListener {
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;

    private CircularImage ivHead;
    private EditText etName;
    private RadioButton rbNan;
    private RadioButton rbNv;
    private TextView tvAge;
    private TextView tvHeight;
    private SelectPictureDialog selectPictureDialog;

    /**
     * Sex code sent to the server: "1" for the 男 button and "2" for the 女 button. It starts as
     * "1", so a member submitted without touching the radio group is sent as "1".
     */
    private String sexStr = "1";
    /**
     * Birth date string taken from the profile or the birthday dialog. It is sent as birth and is
     * also the birthday dialog's starting date, and it stays empty until one of those sets it.
     */
    private String dateStr = "";
    private String filePathForUpload; // 本地照片地址
    /**
     * Server URL of the head image, sent as img. It is set from the profile's gyhHeadimg or from a
     * successful upload, and otherwise stays null.
     */
    private String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_member);

        // Views must be bound before getUserData runs, because its success callback writes
        // straight into ivHead, etName, the radio buttons and tvAge.
        initView();

        getUserData();
    }

    private void initView() {
        setTitles("添加成员");
        ivHead = findViewById(R.id.iv_add_member_head);
        ivHead.setOnClickListener(this);
        etName = findViewById(R.id.et_add_member_name);
        RadioGroup rg = findViewById(R.id.rg_add_member_sex);
        rg.setOnCheckedChangeListener(this);
        rbNan = findViewById(R.id.rb_add_member_nan);
        rbNv = findViewById(R.id.rb_add_member_nv);
        tvAge = findViewById(R.id.tv_add_member_age);
        tvAge.setOnClickListener(this);
        tvHeight = findViewById(R.id.tv_add_member_height);
        tvHeight.setOnClickListener(this);
        findViewById(R.id.btn_add_member_submit).setOnClickListener(this);
        uploadImage = new UploadImage(this);
        uploadImage.setOnUploadImageDoneListener(this);
    }

    private void getUserData() {
        // The profile prefill runs only when the caller passes first=true; otherwise every field
        // starts blank.
        boolean extra = getIntent().getBooleanExtra("first", false);
        if (!extra) {
            return;
        }
        AsynHttpRequest.httpGet(false, this, "https://apis.example/xwjk-member/api/member/userinfo", new HashMap<String, String>(), UserDataResponse.class, new JsonHttpRepSuccessListener<UserDataResponse>() {
            @Override
            public void onRequestSuccess(UserDataResponse obj, String describe) {
                try {
                    if (!Utils.isEmpty(obj.gyhHeadimg)) {
                        imgUrl = obj.gyhHeadimg;
                        Utils.showImage(AddMemberActivity.this, imgUrl, R.drawable.mrtx, ivHead);
                    }
                    // The name falls back in order: nickname, then realname, then the literal
                    // 匿名用户.
                    String name = "匿名用户";
                    if (!Utils.isEmpty(obj.nickname)) {
                        name = obj.nickname;
                    } else if (!Utils.isEmpty(obj.realname)) {
                        name = obj.realname;
                    }
                    etName.setText(name);
                    sexStr = obj.sex;// 1是男 2是女
                    if ("1".equals(sexStr)) {
                        rbNan.setChecked(true);
                    } else if ("2".equals(sexStr)) {
                        rbNv.setChecked(true);
                    } else {
                        // Any other code, null included, leaves both buttons unchecked but resets
                        // sexStr to "1", so submit still sends one of the two codes.
                        sexStr = "1";
                    }
                    dateStr = obj.birthday;
                    // 计算年龄
                    try {
                        // If the birthday is missing or cannot be parsed, this inner catch leaves
                        // tvAge empty, so submit will still ask for a birth date.
                        int age = Utils.getAge(Utils.parse(dateStr));
                        tvAge.setText(age + "岁");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                Utils.showToast(AddMemberActivity.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(AddMemberActivity.this, "网络开小差啦");
            }
        });
    }

    /**
     * Called from onClick once the age check has passed. It checks name, then age text, then
     * height text, and stops at the first empty one with its toast.
     */
    private void submitAddMember() {
        String s = etName.getText().toString();
        if (Utils.isEmpty(s)) {
            Utils.showToast(this, "请输入姓名");
            return;
        }
        String s1 = tvAge.getText().toString();
        if (Utils.isEmpty(s1)) {
            Utils.showToast(this, "请选择出生日期");
            return;
        }
        String s2 = tvHeight.getText().toString();
        if (Utils.isEmpty(s2)) {
            Utils.showToast(this, "请选择身高");
            return;
        }
        try {
            JSONObject jb = new JSONObject();
            jb.put("name", s);
            jb.put("img", imgUrl);
            jb.put("sex", sexStr);
            // The shown texts carry units, so these are stripped before sending: 25岁 is sent as
            // 25, and a height text of 170cm is sent as 170.
            jb.put("age", s1.replace("岁", ""));
            jb.put("height", s2.replace("cm", ""));
            jb.put("birth", dateStr);
            AsynHttpRequest.httpPost(true, this, "https://apis.example/xwjk-member/api/member/scale/saveMember", jb, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object obj, String describe) {
                    try {
                        Utils.showToast(AddMemberActivity.this, describe);
                        // RESULT_OK tells the caller that a member was saved. The screen closes
                        // only on success, so after a failed save the entered values stay on
                        // screen for another try.
                        setResult(RESULT_OK);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    Utils.showToast(AddMemberActivity.this, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    Utils.showToast(AddMemberActivity.this, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SelectHeightDialog selectHeightDialog;

    private void showHeightDialog() {
        // The dialog is built once and reused, so its starting value comes from the height text at
        // the first open only. Later opens keep the dialog's own state.
        if (selectHeightDialog == null) {
            String s = tvHeight.getText().toString();
            selectHeightDialog = new SelectHeightDialog(this, s.replace("cm", ""));
            selectHeightDialog.setOnHeightListener(new SelectHeightDialog.OnHeightListener() {
                @Override
                public void onGet(String height) {
                    tvHeight.setText(height);
                }
            });
        }
        selectHeightDialog.show();
    }

    private SelectBirthdayDialog selectBirthdayDialog;

    private void showBirthdayDialog() {
        if (selectBirthdayDialog == null) {
            // The dialog is built once with dateStr as it is at that moment, which is empty if no
            // profile was loaded. Later opens reuse the same dialog.
            selectBirthdayDialog = new SelectBirthdayDialog(this, dateStr);
            selectBirthdayDialog.setOnDateListener(new SelectBirthdayDialog.OnDateListener() {
                @Override
                public void onGet(String date) {
                    // The picked date is kept only when Utils.isNotAfterToday returns true. Otherwise
                    // dateStr and the age text stay unchanged.
                    if (!Utils.isNotAfterToday(date)) {
                        Utils.showToast(AddMemberActivity.this, "您选择的日期无效，请重新选择");
                    } else {
                        // The age text is recomputed from the accepted date; for example, a birth
                        // date exactly 30 years ago shows 30岁.
                        dateStr = date;
                        // 计算年龄
                        try {
                            int age = Utils.getAge(Utils.parse(dateStr));
                            tvAge.setText(age + "岁");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        selectBirthdayDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_add_member_submit:
                // This check has to come before the parse below, because Integer.parseInt on an
                // empty string throws NumberFormatException.
                if (Utils.isEmpty(tvAge.getText().toString())) {
                    Utils.showToast(this, "请选择出生日期");
                    break;
                }
                // Members under 12 need a confirmation. An age text of 10岁 parses to 10 and shows
                // the hint dialog, which submits only through the sure button. An age of 12岁 or
                // more submits directly.
                if (Integer.parseInt(tvAge.getText().toString().replace("岁", "")) < 12) {
                    BaseDialog dialog = new BaseDialog(AddMemberActivity.this, R.layout.dialog_hint, Gravity.CENTER, true);
                    dialog.setText(R.id.content, "当前成员年龄小于12岁，可能会导致体脂秤称重不准确，是否确认添加该成员")
                            .setOnViewClick(R.id.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.toggleDialog();
                        }
                    }).setOnViewClick(R.id.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.toggleDialog();
                            submitAddMember();
                        }
                    });
                    // This toggleDialog call shows the dialog, and the same call inside each
                    // button handler hides it again.
                    dialog.toggleDialog();
                } else {
                    submitAddMember();
                }
                break;
            case R.id.iv_add_member_head:
                // Picking waits for storage and camera permission, and nothing happens until
                // allow() runs.
                PermissionHelper.getStorageAndCameraPermission(AddMemberActivity.this, new PermissionHelper.PermissionListener() {
                    @Override
                    public void allow() {
                        // Configured for a single square picture: exactly one image, cropped 1:1
                        // at 300x300, with a camera button in the gallery.
                        PictureSelector.create(AddMemberActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .imageEngine(GlideEngine.createGlideEngine())// 加载图片引擎
                                .isPageStrategy(true)// 是否开启分页策略
                                .isWithVideoImage(false)// 图片和视频是否可以同选
                                .maxSelectNum(1)// 最大选择数量
                                .minSelectNum(1)// 最小选择数量
                                .imageSpanCount(4)// 每行显示个数
                                .isEnableCrop(true)// 是否裁剪
                                .cropImageWideHigh(300,300)
                                .withAspectRatio(1,1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                .isReturnEmpty(false)// 选择图片时是否可以直接关闭或是返回
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 屏幕方向
                                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                                .isPreviewImage(true)// 是否可预览图片
                                .isPreviewVideo(true)// 是否可预览视频
                                .isCamera(true)// 是否显示拍照按钮
                                .isZoomAnim(true)
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(List<LocalMedia> result) {
                                        // Index 0 is read because selection is limited to one
                                        // image. The cropped path is used because cropping is
                                        // enabled.
                                        filePathForUpload = result.get(0).getCutPath();
                                        // The local file is shown at once. A successful upload
                                        // later replaces it with the server copy; otherwise this
                                        // preview stays while imgUrl keeps its old value.
                                        Glide.with(AddMemberActivity.this)
                                                .load(filePathForUpload)
                                                .apply(new RequestOptions().error(R.drawable.default_head))
                                                .into(ivHead);
                                        // A new loading dialog is created for each pick and held
                                        // in ld so that onUpLoadImageDone can close it. Back
                                        // presses are intercepted while it is showing.
                                        ld = new LoadingDialog(AddMemberActivity.this);
                                        // 可以用链式法调用
                                        ld
                                                // 点击返回键和物理返回键是否能取消
                                                .setInterceptBack(true)
                                                // 文字
                                                .setLoadingText("上传中...")
                                                // 显示样式，0为圆圈，1为点
                                                .setLoadStyle(0);
                                        ld.show();
                                        // The upload runs in the task's background thread and
                                        // ignores the "" argument. Its result arrives through
                                        // onUpLoadImageDone, which initView registered as the
                                        // listener.
                                        new UploadPic().execute("");
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                });
                break;
            case R.id.tv_add_member_age:
                showBirthdayDialog();
                break;
            case R.id.tv_add_member_height:
                showHeightDialog();
                break;
        }
    }

    /**
     * Keeps sexStr in step with the radio group, using the same codes that getUserData reads from
     * the profile.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_add_member_nan:
                sexStr = "1";
                break;
            case R.id.rb_add_member_nv:
                sexStr = "2";
                break;
        }
    }

    // 上传文件
    private UploadImage uploadImage;
    /**
     * Loading dialog of the current upload; it is null until the first image is picked.
     */
    private LoadingDialog ld;

    /**
     * Closes the loading dialog first, then takes the new URL only when the response JSON has code
     * "0", reading url from its data object into imgUrl. An empty result shows a failure toast,
     * any other code changes nothing, and malformed JSON is only logged.
     */
    @Override
    public void onUpLoadImageDone(String result) {
        if (this.ld != null) {
            this.ld.close();
        }
        try {
            if (!Utils.isEmpty(result)) {
                JSONObject resultJson = new JSONObject(result);
                if (resultJson.getString("code").equals("0")) {
                    Gson gson = new Gson();
                    UploadResponse response = gson.fromJson(resultJson.getJSONObject("data").toString(), UploadResponse.class);
                    imgUrl = response.url;
                    Utils.showImage(this, imgUrl, R.drawable.mrtx, ivHead);
                }
            } else {
                Utils.showToast(this, "上传图片失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls uploadImage.upload with filePathForUpload off the main thread. The task returns null,
     * so the outcome reaches the screen only through the upload listener.
     */
    class UploadPic extends AsyncTask<String, Integer, String>{
        @Override
        protected String doInBackground(String... params) {
            try {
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
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
