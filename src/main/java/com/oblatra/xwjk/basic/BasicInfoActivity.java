/*
 * Loads the signed-in user's basic profile from the server, lets each field be edited, and posts
 * every field back on save. The fetch fills both the views and a set of string fields. Each dialog
 * callback or onActivityResult branch then updates one string field and its view together.
 * saveBasicInfo reads only those string fields plus the name box, so a value shown but not stored
 * in a field is not sent. Picking a head image starts two uploads of the same cropped files, and a
 * shared counter closes the loading dialog once both have answered.
 */
package com.oblatra.xwjk.basic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.mine.SelectAreaActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.net.MultipartRequest;
import com.oblatra.xwjk.response.BasicInfoResponse;
import com.oblatra.xwjk.response.UploadResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.SelectBirthdayDialog;
import com.oblatra.xwjk.view.SelectHabitusDialog;
import com.oblatra.xwjk.view.SelectHeightDialog;
import com.oblatra.xwjk.view.SelectPictureDialog;
import com.oblatra.xwjk.view.SelectSexDialog;
import com.oblatra.xwjk.view.SelectWeightDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基本信息
 */
public class BasicInfoActivity extends BaseActivity {
    private CircularImage ivHead;
    private EditText etName;
    private TextView tvPhone, tvSex, tvJob, tvHabit, tvDate, tvHeight, tvWeight, tvSportStatus,
            tvRest, tvAddress, tvLabels;
    private SelectPictureDialog selectPictureDialog;
    private SelectSexDialog selectSexDialog;
    private SelectBirthdayDialog selectBirthdayDialog;
    private SelectHeightDialog selectHeightDialog;
    private SelectHabitusDialog selectHabitusDialog;
    private SelectWeightDialog selectWeightDialog;
    private LoadDataLayout loadDataLayout;
    /**
     * Holds only the latest pick: it is cleared before each pick and read by both uploads started
     * for it.
     */
    private List<String> list;//图片路径集合
    /**
     * Append-only across every upload in this screen's life, so each upload records the start
     * index of its own entries instead of reading index 0.
     */
    private List<String> imageIdList;//图片ID集合
    /**
     * Filled in step with imageIdList, so the same index in both lists refers to the same uploaded
     * image.
     */
    private List<String> imagePathList;//图片地址集合
    /**
     * A new dialog is created for each image pick and closed by finishUpload.
     */
    private LoadingDialog ld;
    private RequestQueue queue;
    /**
     * Set to 2 just before the two uploads start, and each upload callback lowers it by one.
     */
    private int pendingUploads;

    /**
     * Image id sent as gyh_headimg; it comes from the fetch and is replaced by the upload that
     * carries source=1.
     */
    private String headGHYStr = "";
    /**
     * Image id sent as zfg_headimg; it comes from the fetch and is replaced by the upload without
     * source, which also refreshes ivHead.
     */
    private String headXWJKStr = "";
    /**
     * Holds the id, not the label: "1" is shown as 男, any other non-empty value as 女.
     */
    private String sexStr = "";//性别值
    private String dataStr = "";//出生日期
    /**
     * The fetch stores the bare number and shows it with a cm suffix; saveBasicInfo removes "cm"
     * so either form is sent as a number.
     */
    private String heightStr = "";//身高值
    private String weightStr = "";//体重值
    private String habitStr = "";//体型值
    private String jobTypeIdStr = "";//工作类型ID
    private String jobStr = "";//工作内容
    private String sportIdStr = "";//运动ID
    private String sportNameStr = "";//运动或体力劳动
    private String sportLabelsStr = "";//标签
    private String restStr = "";//休息方式
    private String restIdStr = "";//休息方式ID
    private String smokeStr = "";//是否吸烟
    private String smokeYearStr = "";//吸烟年限
    private String drinkStr = "";//是否饮酒
    private String medStr = "";//是否用药
    private String areaStr = "";//所在地区
    private String areaIdStr = "";//地区ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before the fetch, because the fetch sets loadDataLayout's status and
        // its callbacks write into the views found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_basic_info);
        initView();
        getBasicInfoList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only after the first image upload, so it stays null if no image was
        // ever picked.
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Closes the loading dialog once both uploads of a pick have answered: 2 becomes 1 after the
     * first answer and 0 after the second, which closes it. The <= test still closes it if the
     * count drops past zero.
     */
    private void finishUpload() {
        pendingUploads--;
        if (pendingUploads <= 0) {
            ld.close();
        }
    }

    /**
     * Creates the image lists before anything can add to them, and routes every editable row's tap
     * to onClick.
     */
    private void initView() {
        setTitles("基本信息");
        setRightMenu("保存");
        list = new ArrayList<>();
        imageIdList = new ArrayList<>();
        imagePathList = new ArrayList<>();
        ivHead = (CircularImage) findViewById(R.id.iv_head);
        etName = (EditText) findViewById(R.id.et_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvJob = (TextView) findViewById(R.id.tv_job);
        tvHabit = (TextView) findViewById(R.id.tv_habitus);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvHeight = (TextView) findViewById(R.id.tv_height);
        tvWeight = (TextView) findViewById(R.id.tv_weight);
        tvSportStatus = (TextView) findViewById(R.id.tv_sport_status);
        tvRest = (TextView) findViewById(R.id.tv_rest);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvLabels = (TextView) findViewById(R.id.tv_basic_info_label);
        findViewById(R.id.fl_tag).setOnClickListener(this);
        findViewById(R.id.fl_job).setOnClickListener(this);
        findViewById(R.id.fl_sport).setOnClickListener(this);
        findViewById(R.id.fl_rest).setOnClickListener(this);
        findViewById(R.id.fl_birthday).setOnClickListener(this);
        findViewById(R.id.fl_height).setOnClickListener(this);
        findViewById(R.id.fl_head).setOnClickListener(this);
        findViewById(R.id.fl_sex).setOnClickListener(this);
        findViewById(R.id.fl_address).setOnClickListener(this);
        findViewById(R.id.fl_weight).setOnClickListener(this);
        findViewById(R.id.fl_shape).setOnClickListener(this);
        //加载中、网络异常
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Tapping reload from the error or no-network state runs the same fetch again, which first
        // switches back to LOADING.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getBasicInfoList();
            }
        });
    }

    //个人基本信息
    public void getBasicInfoList() {
        // Sends an empty parameter map under request code "8030". On success the SUCCESS status is
        // set and each response field is copied into its string field and its view. A business
        // failure shows ERROR with the server message, and a transport error shows NO_NETWORK.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        AsynHttpRequest.httpPost(false, this,
                "https://api.example/app/base/version1.0/app", "8030", new HashMap<String, String>(), BasicInfoResponse.class,
                new JsonHttpRepSuccessListener<BasicInfoResponse>() {
                    @Override
                    public void onRequestSuccess(BasicInfoResponse response, String msg) {
                        try {
                            // SUCCESS is set before the fields are copied, so an exception partway
                            // leaves the screen visible but only partly filled; the catch only
                            // prints the trace.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            headXWJKStr = response.zfg_headimg;
                            headGHYStr = response.gyh_headimg;
                            Utils.showImage(BasicInfoActivity.this, response.zfg_headimg_url, R.drawable.default_head, ivHead);
                            etName.setText(response.username);
                            tvPhone.setText(Utils.getStarPhoneStr(response.mobile));
                            sexStr = response.sex;
                            // An empty sex shows nothing; "1" shows 男, and "2" or any other value
                            // shows 女.
                            tvSex.setText(Utils.isEmpty(sexStr) ? "" : sexStr.equals("1") ? "男" : "女");
                            dataStr = response.birth;
                            tvDate.setText(dataStr);
                            jobStr = response.job;
                            jobTypeIdStr = response.job_type;
                            // Joined with a full-width comma, e.g. job "教师" and job_val "脑力" give
                            // "教师，脑力". An empty job shows nothing, even if job_val is set.
                            tvJob.setText(Utils.isEmpty(jobStr) ? "" : jobStr + "，" + response.job_val);
                            heightStr = response.height;
                            tvHeight.setText(Utils.isEmpty(heightStr) ? "" : heightStr + "cm");
                            weightStr = response.weight;
                            tvWeight.setText(Utils.isEmpty(weightStr) ? "" : weightStr + "kg");
                            habitStr = response.shape;
                            tvHabit.setText(response.shape_val);
                            sportIdStr = response.sports;
                            sportNameStr = response.sports_val;
                            // A null sports_text becomes "" so that contains and split below
                            // cannot fail on null and saving sends "".
                            sportLabelsStr = response.sports_text == null ? "" : response.sports_text;
                            // At most the first two labels are shown. "a,b,c" shows "name,a,b".
                            // "a," splits to just ["a"] because split drops trailing empty
                            // strings, and so shows "name,a". No comma at all shows "name,labels",
                            // or "name," when the labels are empty.
                            if (sportLabelsStr.contains(",")) {
                                String[] split = sportLabelsStr.split(",");
                                if (split.length > 1) {
                                    tvSportStatus.setText(sportNameStr + "," + split[0] + "," + split[1]);
                                } else {
                                    tvSportStatus.setText(sportNameStr + "," + split[0]);
                                }
                            } else {
                                tvSportStatus.setText(sportNameStr + "," + sportLabelsStr);
                            }
                            restIdStr = response.habit;
                            restStr = response.habit_val;
                            tvRest.setText(restStr);
                            smokeStr = response.issmoke;
                            drinkStr = response.isdrink;
                            medStr = response.ismed;
                            areaStr = response.region;
                            areaIdStr = response.region_code;
                            tvAddress.setText(areaStr);
                            // The 、 separators are removed rather than replaced, so "跑步、游泳" is
                            // shown as "跑步游泳".
                            tvLabels.setText(response.tags_name == null ? "" : response.tags_name.replace("、", ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] error, Map<String, String> headers) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    //保存基本信息
    public void saveBasicInfo() {
        // Builds the request under code "8031" from the stored fields and the name currently
        // typed. Any field never set stays "" and is sent that way. On success it shows the server
        // message and closes the screen; a failure only shows a toast, so the edits stay on screen
        // for another try.
        String name = etName.getText().toString();
        Map<String, String> par = new HashMap<>();
        par.put("zfg_headimg", headXWJKStr);
        par.put("gyh_headimg", headGHYStr);
        par.put("username", name);
        par.put("sex", sexStr);
        par.put("birth", dataStr);
        par.put("job", jobStr);
        par.put("job_type", jobTypeIdStr);
        par.put("sports", sportIdStr);
        par.put("sports_val", sportNameStr);
        par.put("sports_text", sportLabelsStr);
        par.put("habit", restIdStr);
        par.put("habit_val", restStr);
        par.put("issmoke", smokeStr);
        par.put("isdrink", drinkStr);
        par.put("ismed", medStr);
        // E.g. "170cm" is sent as "170", and "170" is sent unchanged.
        par.put("height", heightStr.replace("cm", ""));
        par.put("weight", weightStr.replace("kg", ""));
        par.put("shape", habitStr);
        par.put("region", areaStr);
        par.put("region_code", areaIdStr);
        AsynHttpRequest.httpPost(true, this,
                "https://api.example/app/base/version1.0/app", "8031", par, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object response, String msg) {
                        try {
                            Utils.showToast(BasicInfoActivity.this, msg);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(BasicInfoActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] error, Map<String, String> headers) {
                        Utils.showToast(BasicInfoActivity.this, "网络开小差啦");
                    }
                });
    }

    /**
     * The dialog is built once with dataStr as it is at the first open. Later opens reuse that
     * instance, and its callback keeps dataStr and the view in step.
     */
    private void showYearMonthDayDialog() {
        if (selectBirthdayDialog == null) {
            selectBirthdayDialog = new SelectBirthdayDialog(this, dataStr);
            selectBirthdayDialog.setOnDateListener(new SelectBirthdayDialog.OnDateListener() {
                @Override
                public void onGet(String birthday) {
                    dataStr = birthday;
                    tvDate.setText(birthday);
                }
            });
        }
        selectBirthdayDialog.show();
    }

    private void showHeightDialog() {
        if (selectHeightDialog == null) {
            // As with the birthday dialog, the start value is read only on the first open. The
            // callback stores the dialog's value as given and also shows it as given, without
            // adding cm.
            selectHeightDialog = new SelectHeightDialog(this, heightStr);
            selectHeightDialog.setOnHeightListener(new SelectHeightDialog.OnHeightListener() {
                @Override
                public void onGet(String height) {
                    heightStr = height;
                    tvHeight.setText(height);
                }
            });
        }
        selectHeightDialog.show();
    }

    private void showWeightDialog() {
        if (selectWeightDialog == null) {
            // The same pattern as the height dialog; any kg suffix in the returned value is
            // removed when saving.
            selectWeightDialog = new SelectWeightDialog(this, weightStr);
            selectWeightDialog.setOnWeightListener(new SelectWeightDialog.OnWeightListener() {
                @Override
                public void onGet(String weight) {
                    weightStr = weight;
                    tvWeight.setText(weight);
                }
            });
        }
        selectWeightDialog.show();
    }

    /**
     * Both choices open the picture library for a single image with a 1:1 crop at 500x500 and
     * compression. Either way the result comes back to onActivityResult under CHOOSE_REQUEST.
     */
    private void showPictureDialog() {
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this);
            selectPictureDialog.setOnSelectPictureListener(new SelectPictureDialog.OnSelectPictureListener() {
                @Override
                public void onSelectDone(boolean isCamera) {
                    // The two builder chains match except for openCamera versus openGallery.
                    if (isCamera) {
                        /** 单独拍照 */
                        PictureSelector.create(BasicInfoActivity.this)
                                .openCamera(PictureMimeType.ofImage())
                                .theme(R.style.picture_default_style)
                                .maxSelectNum(1)// 最大图片选择数量 适合单选
                                .minSelectNum(1)// 最小选择数量
                                .imageSpanCount(4)// 每行显示个数
                                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                                .previewImage(true)// 是否可预览图片
                                .isCamera(true)// 是否显示拍照按钮
                                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                                .enableCrop(true)// 是否裁剪
                                .compress(true)// 是否压缩
                                .synOrAsy(true)//同步false或异步true 压缩 默认同步
                                .glideOverride(160, 160)// glide加载宽高
                                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                .isGif(true)// 是否显示gif图片
                                .openClickSound(false)// 是否开启点击声音
                                .selectionMedia(null)// 是否传入已选图片
                                .minimumCompressSize(2048)// 小于2048kb压缩将不压缩
                                .cropWH(500, 500)// 裁剪宽高
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                    } else {
                        /** 单独从相册中获取照片 */
                        PictureSelector.create(BasicInfoActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .theme(R.style.picture_default_style)
                                .maxSelectNum(1)// 最大图片选择数量 适合单选
                                .minSelectNum(1)// 最小选择数量
                                .imageSpanCount(4)// 每行显示个数
                                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                                .previewImage(true)// 是否可预览图片
                                .isCamera(true)// 是否显示拍照按钮
                                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                                .enableCrop(true)// 是否裁剪
                                .compress(true)// 是否压缩
                                .synOrAsy(true)//同步false或异步true 压缩 默认同步
                                .glideOverride(160, 160)// glide加载宽高
                                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                .isGif(true)// 是否显示gif图片
                                .openClickSound(false)// 是否开启点击声音
                                .selectionMedia(null)// 是否传入已选图片
                                .minimumCompressSize(2048)// 小于2048kb压缩将不压缩
                                .cropWH(500, 500)// 裁剪宽高
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                    }
                }
            });
        }
        selectPictureDialog.show();
    }

    /**
     * The dialog returns a label and an id: the id is stored for saving and the label is shown.
     */
    private void showSexDialog() {
        if (selectSexDialog == null) {
            selectSexDialog = new SelectSexDialog(this);
            selectSexDialog.setOnSelectSexListener(new SelectSexDialog.OnSelectSexListener() {
                @Override
                public void onSelectDone(String sex, String sexId) {
                    sexStr = sexId;
                    tvSex.setText(sex);
                }
            });
        }
        selectSexDialog.show();
    }

    /**
     * The shape id goes into habitStr, which is sent as "shape"; the label is only shown.
     */
    private void showHabitDialog() {
        if (selectHabitusDialog == null) {
            selectHabitusDialog = new SelectHabitusDialog(this);
            selectHabitusDialog.setOnSelectHabitusListener(new SelectHabitusDialog.OnSelectHabitusListener() {
                @Override
                public void onSelectDone(final String habit, String habitId) {
                    habitStr = habitId;
                    tvHabit.setText(habit);
                }
            });
        }
        selectHabitusDialog.show();
    }

    /**
     * Request codes 0 to 4 match the forward calls in onClick, and CHOOSE_REQUEST matches the
     * picture selector.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a back press, leaves all fields and views
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                sportIdStr = data.getStringExtra("sportIdStr");
                sportNameStr = data.getStringExtra("sportNameStr");
                sportLabelsStr = data.getStringExtra("sportLabelStr");
                String sportLabelStrShow = data.getStringExtra("sportLabelStrShow");
                // E.g. name "跑步" with display labels "a,b" shows "跑步,a,b"; empty display labels
                // show just "跑步".
                tvSportStatus.setText(sportNameStr + (Utils.isEmpty(sportLabelStrShow) ? "" : "," + sportLabelStrShow));
            } else if (requestCode == 1) {
                restIdStr = data.getStringExtra("restIdStr");
                restStr = data.getStringExtra("restStr");
                tvRest.setText(restStr);
                smokeStr = data.getStringExtra("isSmokeStr");
                smokeYearStr = data.getStringExtra("smokeYearStr");
                drinkStr = data.getStringExtra("isDrinkStr");
                medStr = data.getStringExtra("isMedStr");
            } else if (requestCode == 2) {
                jobTypeIdStr = data.getStringExtra("jobTypeIdStr");
                jobStr = data.getStringExtra("jobStr");
                // Uses the same full-width comma format as the fetched job text.
                tvJob.setText(jobStr + "，" + data.getStringExtra("jobTypeStr"));
            } else if (requestCode == 3) {
                areaStr = data.getStringExtra("cityName");
                areaIdStr = data.getStringExtra("cityCode");
                tvAddress.setText(areaStr);
            } else if (requestCode == 4) {
                // Only the view changes here. Its text is what onClick passes back to
                // FocusTopicActivity on the next open.
                tvLabels.setText(data.getStringExtra("labels"));
            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // Back presses are intercepted so the dialog cannot be dismissed while the uploads
                // run.
                ld = new LoadingDialog(this);
                ld.setInterceptBack(true)
                        .setLoadingText("加载中...")
                        .setLoadStyle(0);
                ld.show();
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                if (result != null && result.size() > 0) {
                    // 只上传本次选中的图片
                    list.clear();
                    for (LocalMedia chooseResult : result) {
                        // The cropped file path is used because cropping is enabled for both
                        // camera and gallery.
                        list.add(chooseResult.getCutPath());
                    }
                    // Must be set before either upload is queued, since each upload's callback
                    // lowers it.
                    pendingUploads = 2;
                    doUploadTest(true);
                    doUploadTest(false);
                } else {
                    // Nothing was picked, so no upload will call finishUpload; the dialog is
                    // closed here instead.
                    ld.close();
                }
            }
        }
    }

    /**
     * Uploads every path in list as multipart part "files", together with the user id, token and
     * type. With isGYH true it adds source=1 and stores the first returned id in headGHYStr.
     * Otherwise it stores the id in headXWJKStr and shows the returned image in ivHead. Success,
     * server error, parse exception and transport error each call finishUpload.
     */
    private void doUploadTest(final boolean isGYH) {
        // Created on the first upload and reused afterwards; onDestroy stops it.
        if (queue == null) {
            queue = Volley.newRequestQueue(getApplicationContext());
        }
        Map<String, String> par = new HashMap<>();
        par.put("postfix", "jpg");
        par.put("userid", preferences.getUserId());
        par.put("token", preferences.getToken());
        par.put("type", "images");
        if (isGYH) {
            par.put("source", "1");
        }
        int length = list.size();
        List<File> file = new ArrayList<>();
        // A File object is made for each path without checking that the file exists.
        for (int i = 0; i < length; i++) {
            File f = new File(list.get(i));
            file.add(f);
        }
        queue.add(new MultipartRequest("https://api.example/app/base/version1.0/app?12", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The response code is compared as the string "0"; any other code shows the
                    // server's msg.
                    if (obj.getString("code").equals("0")) {
                        JSONArray picsList = obj.getJSONArray("data");
                        // 本次上传结果在集合中的起始位置
                        int start = imageIdList.size();
                        int length1 = picsList.length();
                        for (int i = 0; i < length1; i++) {
                            Gson gson = new Gson();
                            UploadResponse uploadResponse = gson.fromJson(picsList.getJSONObject(i).toString(), UploadResponse.class);
                            imageIdList.add(uploadResponse.id);
                            imagePathList.add(uploadResponse.showpath);
                        }
                        if (isGYH) {
                            // If the response's data array is empty, the id becomes "" rather than
                            // an older upload's id.
                            headGHYStr = imageIdList.size() > start ? imageIdList.get(start) : "";
                        } else {
                            headXWJKStr = imageIdList.size() > start ? imageIdList.get(start) : "";
                            // With an empty data array this get throws. The catch below then still
                            // calls finishUpload and shows 上传失败.
                            Utils.showImage(BasicInfoActivity.this, imagePathList.get(start), R.drawable.default_head, ivHead);
                        }
                        finishUpload();
                    } else {
                        Utils.showToast(BasicInfoActivity.this, obj.getString("msg"));
                        finishUpload();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finishUpload();
                    Utils.showToast(BasicInfoActivity.this, "上传失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The count is lowered before the toast, so a transport failure still lets the
                // dialog close.
                finishUpload();
                Utils.showToast(BasicInfoActivity.this, error.getMessage());
            }
        }, "files", file, par));
    }

    /**
     * Save and the dialogs act here. Each child screen starts with a request code from 0 to 4 and
     * returns its values to the matching onActivityResult branch.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.flayout_view_title:
                saveBasicInfo();
                break;
            case R.id.fl_head:
                showPictureDialog();
                break;
            case R.id.fl_sex:
                showSexDialog();
                break;
            case R.id.fl_birthday:
                showYearMonthDayDialog();
                break;
            case R.id.fl_height:
                showHeightDialog();
                break;
            case R.id.fl_weight:
                showWeightDialog();
                break;
            case R.id.fl_shape:
                showHabitDialog();
                break;
            case R.id.fl_sport:
                // Only the current label string is passed; the sport id and name come back from
                // the result.
                mSwipeBackHelper.forward(new Intent(BasicInfoActivity.this, SportActivity.class)
                        .putExtra("sportLabelsStr", sportLabelsStr), 0);
                break;
            case R.id.fl_rest:
                // Passes the current rest and habit values under keys that differ from the keys
                // read back in onActivityResult.
                mSwipeBackHelper.forward(new Intent(BasicInfoActivity.this, RestActivity.class)
                        .putExtra("restIdStr", restIdStr)
                        .putExtra("restStr", restStr)
                        .putExtra("smokeStr", smokeStr)
                        .putExtra("drinkStr", drinkStr)
                        .putExtra("medStr", medStr), 1);
                break;
            case R.id.fl_job:
                // The job and area screens get no current values and start empty.
                mSwipeBackHelper.forward(JobActivity.class, 2);
                break;
            case R.id.fl_address:
                mSwipeBackHelper.forward(SelectAreaActivity.class, 3);
                break;
            case R.id.fl_tag:
                // Passes the labels as they are currently shown, since they are not kept in any
                // field.
                mSwipeBackHelper.forward(new Intent(BasicInfoActivity.this, FocusTopicActivity.class)
                        .putExtra("labels", tvLabels.getText().toString()), 4);
                break;
        }
    }
}
