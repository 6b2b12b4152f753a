/*
 * Edits an existing family member passed in the launching intent under the "member" extra: the
 * form is prefilled from that object, and the user may change the head picture, name, sex, birth
 * date and height before posting to the member update endpoint. A new head picture goes through
 * the picker and crop, a local preview, a background upload through UploadImage, and then
 * onUpLoadImageDone, which keeps the returned URL in imgUrl for the next submit. Sex and birth
 * date live in fields, while age and height are read back from their labels with the unit removed.
 * On success the activity returns RESULT_OK and closes.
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
import com.oblatra.xwjk.response.MemberManageListResponse;
import com.oblatra.xwjk.response.UploadResponse;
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

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//修改成员
public class EditMemberActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, UploadImage.OnUploadImageDoneListener {
    private CircularImage ivHead;
    private EditText etName;
    private TextView tvAge, tvHeight;
    /**
     * Sex code sent to the server, "1" or "2" as mapped in onCheckedChanged; dateStr is the birth
     * date string given to the birthday dialog and sent as "birth".
     */
    private String sexStr = "1", dateStr = "";
    // 上传图片用
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    protected File cameraFile;


    /**
     * Created in initView with this activity as its done listener; filePathForUpload is the
     * cropped image path that UploadPic hands to it.
     */
    private UploadImage uploadImage;
    private String filePathForUpload;
    /**
     * Loading dialog shown while an upload runs and closed in onUpLoadImageDone; a new one is
     * created for each pick.
     */
    private LoadingDialog ld;
    /**
     * Server URL of the head picture sent as "img"; it starts as the member's existing image and
     * is replaced only when an upload reports code "0".
     */
    private String imgUrl = "";
    /**
     * Both picker dialogs are created on first use and then reused, so their starting values come
     * from the state at the first open only.
     */
    private SelectHeightDialog selectHeightDialog;
    private SelectBirthdayDialog selectBirthdayDialog;

    private SelectPictureDialog selectPictureDialog;

    /**
     * Member being edited, read from the intent in initView; its id is sent as "cid".
     */
    private MemberManageListResponse.MemberManageList member;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_member);
        initView();
    }


    private void initView() {
        setTitles("修改成员");
        ivHead = (CircularImage) findViewById(R.id.iv_add_member_head);
        ivHead.setOnClickListener(this);
        etName = (EditText) findViewById(R.id.et_add_member_name);
        RadioButton rbNan = (RadioButton) findViewById(R.id.rb_add_member_nan);
        RadioButton rbNv = (RadioButton) findViewById(R.id.rb_add_member_nv);
        RadioGroup rgSex = (RadioGroup) findViewById(R.id.rg_add_member_sex);
        // The listener is attached before the radio buttons are checked below, so setChecked fires
        // onCheckedChanged and sexStr takes the member's sex; for a sex other than "1" or "2"
        // neither button is checked and sexStr keeps its default "1".
        rgSex.setOnCheckedChangeListener(this);
        tvAge = (TextView) findViewById(R.id.tv_add_member_age);
        tvAge.setOnClickListener(this);
        tvHeight = (TextView) findViewById(R.id.tv_add_member_height);
        tvHeight.setOnClickListener(this);

        // The member extra must be present, since every following step reads from it.
        member = (MemberManageListResponse.MemberManageList) getIntent().getSerializableExtra("member");


        imgUrl = member.img;
        Utils.showImage(this, member.img, R.drawable.mrtx, ivHead);

        String name = member.name;
        etName.setText(name);
        // Puts the cursor after the last character of the prefilled name.
        etName.setSelection(name.length());

        rbNan.setChecked(member.sex.equals("1"));
        rbNv.setChecked(member.sex.equals("2"));

        dateStr = member.birth;
        // Age and height labels carry a unit suffix, and submit strips it again, so "35岁" is sent
        // as "35".
        tvAge.setText(member.age + "岁");
        tvHeight.setText(member.height + "cm");

        findViewById(R.id.btn_add_member_submit).setOnClickListener(this);

        uploadImage = new UploadImage(this);
        uploadImage.setOnUploadImageDoneListener(this);
    }


    /**
     * Checks that name, age and height are non-empty, builds the JSON body from fields and label
     * texts, and posts it; a failed check shows a toast and sends nothing.
     */
    private void submitEditMember() {
        String name = etName.getText().toString();
        if (Utils.isEmpty(name)) {
            Utils.showToast(this, "请输入姓名");
            return;
        }
        String age = tvAge.getText().toString();
        if (Utils.isEmpty(age)) {
            Utils.showToast(this, "请选择出生日期");
            return;
        }
        String height = tvHeight.getText().toString();
        if (Utils.isEmpty(height)) {
            Utils.showToast(this, "请选择身高");
            return;
        }
        try {
            JSONObject content = new JSONObject();
            content.put("cid", member.id);
            content.put("name", name);
            content.put("img", imgUrl);
            content.put("sex", sexStr);
            // Example: labels "28岁" and "170cm" give age "28" and height "170".
            content.put("age", age.replace("岁", ""));
            content.put("height", height.replace("cm", ""));
            content.put("birth", dateStr);
            AsynHttpRequest.httpPost(true, this, "https://apis.example/xwjk-member/api/member/scale/updateMember", content, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object data, String describe) {
                    try {
                        Utils.showToast(EditMemberActivity.this, describe);
                        // RESULT_OK tells the caller the member changed; the toast shows the
                        // server's describe text.
                        EditMemberActivity.this.setResult(RESULT_OK);
                        EditMemberActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    Utils.showToast(EditMemberActivity.this, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] errorResponse, Map<String, String> headers) {
                    Utils.showToast(EditMemberActivity.this, "网络开小差啦");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    // 身高对话框
    private void showHeightDialog() {
        if (selectHeightDialog == null) {
            // The dialog starts from the current height without "cm"; the chosen value is written
            // straight to the label, and submit removes "cm" if present.
            selectHeightDialog = new SelectHeightDialog(this, tvHeight.getText().toString().replace("cm", ""));
            selectHeightDialog.setOnHeightListener(new SelectHeightDialog.OnHeightListener() {
                @Override
                public void onGet(String height) {
                    tvHeight.setText(height);
                }
            });
        }
        selectHeightDialog.show();
    }

    // 生日对话框
    private void showBirthdayDialog() {
        if (selectBirthdayDialog == null) {
            selectBirthdayDialog = new SelectBirthdayDialog(this, dateStr);//初始化日期
            selectBirthdayDialog.setOnDateListener(new SelectBirthdayDialog.OnDateListener() {
                @Override
                public void onGet(String date) {
                    // A date is accepted only when Utils.isNotAfterToday returns true; otherwise
                    // dateStr and the age text stay unchanged.
                    boolean compare = Utils.isNotAfterToday(date);
                    if (!compare) {
                        Utils.showToast(EditMemberActivity.this, "您选择的日期无效，请重新选择");
                        return;
                    }
                    // dateStr changes only after the date passes the check, and the age label is
                    // recomputed from it; if parsing throws, the old age text stays.
                    dateStr = date;
                    try {
                        int age = Utils.getAge(Utils.parse(dateStr));
                        tvAge.setText(age + "岁");
                    } catch (Exception e) {
                        e.printStackTrace();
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
            case R.id.iv_add_member_head:
                // The picker opens only after storage and camera permission is granted.
                PermissionHelper.getStorageAndCameraPermission(this, new PermissionHelper.PermissionListener() {
                    @Override
                    public void allow() {
                        PictureSelector.create(EditMemberActivity.this)
                                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                .imageEngine(GlideEngine.createGlideEngine())//图片加载引擎
                                .isPageStrategy(true)//是否开启分页策略
                                .isWithVideoImage(false)//图片和视频是否可以同选
                                .maxSelectNum(1)//可选择图片最大数
                                .minSelectNum(1)//最小选择数量
                                .imageSpanCount(4)//横向个数
                                .isEnableCrop(true)//是否裁剪
                                .cropImageWideHigh(300, 300)// 裁剪宽高
                                .withAspectRatio(1, 1)
                                .isReturnEmpty(false)//未选择数据时点击按钮是否可以返回
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//PictureSelector试图的方向
                                .selectionMode(PictureConfig.MULTIPLE)//多选或单选
                                .isPreviewImage(true)//是否预览图片
                                .isPreviewVideo(true)//是否预览视频
                                .isCamera(true)//是否显示拍照按钮
                                .isZoomAnim(true)// 图片列表点击 缩放效果
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(List<LocalMedia> result) {
                                        // With selection limited to one image and cropping on at
                                        // 1:1, 300 by 300, the first entry's cut path is the
                                        // single cropped file.
                                        filePathForUpload = result.get(0).getCutPath();
                                        // The local file is previewed at once; imgUrl stays
                                        // unchanged until the upload reports success.
                                        Glide.with(EditMemberActivity.this).load(filePathForUpload).apply(new RequestOptions().error(R.drawable.default_head)).into(ivHead);
                                        ld = new LoadingDialog(EditMemberActivity.this);
                                        ld.setInterceptBack(true).setLoadingText("上传中...").setLoadStyle(0);
                                        ld.show();
                                        // The upload runs off the main thread; its response text
                                        // reaches onUpLoadImageDone.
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
            case R.id.btn_add_member_submit:
                // Reads the age back from its label, e.g. "8岁" gives 8; parseInt needs digits
                // before "岁".
                int age = Integer.parseInt(tvAge.getText().toString().replace("岁", ""));
                // Under 12, as with 8, a confirmation dialog appears and submit runs only from its
                // sure button, while cancel just hides it; at 12 or more submit runs directly.
                if (age < 12) {// 12岁以下的提示
                    final BaseDialog dialog = new BaseDialog(this, R.layout.dialog_hint, Gravity.CENTER, true);
                    dialog.setText(R.id.content, "当前成员年龄小于12岁，可能会导致体脂秤称重不准确，是否确认修改该成员").setOnViewClick(R.id.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.toggleDialog();
                        }
                    }).setOnViewClick(R.id.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.toggleDialog();
                            submitEditMember();
                        }
                    });
                    // Toggles the dialog into view; each button handler toggles it again to hide
                    // it.
                    dialog.toggleDialog();
                } else {
                    submitEditMember();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_add_member_nan:
                sexStr = "1";
                break;
            case R.id.rb_add_member_nv:
                sexStr = "2";
                break;
            default:
                break;
        }
    }


    @Override
    public void onUpLoadImageDone(String result) {
        ld.close();
        try {
            if (!Utils.isEmpty(result)) {
                JSONObject jsonObj = new JSONObject(result);
                String code = jsonObj.getString("code");
                if (code.equals("0")) {
                    UploadResponse response = new Gson().fromJson(jsonObj.getJSONObject("data").toString(), UploadResponse.class);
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
     * Calls UploadImage.upload with filePathForUpload on a background thread; exceptions are only
     * logged and the task always returns null.
     */
    class UploadPic extends AsyncTask<String, Integer, String> {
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
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            try {
                this.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
