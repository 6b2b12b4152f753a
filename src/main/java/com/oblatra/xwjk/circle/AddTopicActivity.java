/*
 * Composes and publishes a post made of text with an optional leading #topic# tag, either a batch
 * of images or one video, an optional shared link and a visibility checkbox. Button clicks set
 * uploadType and open a picker, onActivityResult gathers the chosen local paths into list, and
 * doUploadTest sends them in a multipart request whose reply fills imageIdList, imagePathList or
 * videoPath for the grid adapter. A topic chosen in SelectTopicActivity comes back through
 * onActivityResult. The publish click runs addTopicSubmit, which strips the tag, posts everything,
 * then stores recent topics and closes.
 */
package com.oblatra.xwjk.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterAddPics2;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.net.MultipartRequest;
import com.oblatra.xwjk.response.HotTopicListResponse;
import com.oblatra.xwjk.response.ShareToFiverResponse;
import com.oblatra.xwjk.response.UploadResponse;
import com.oblatra.xwjk.response.UploadResultResponse;
import com.oblatra.xwjk.tools.KeyboardUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.MyGridView;
import com.oblatra.xwjk.view.emoji.EmojiWidget;
import com.iceteck.silicompressorr.SiliCompressor;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The emoji panel, keyboard state and the image grid share the screen, so each action that shows
 * one of them hides the others.
 */
public class AddTopicActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive; other
     * code reads it to reach the open screen.
     */
    public static AddTopicActivity instance = null;

    private EditText etInput;
    private TextView tvCount;
    private CheckBox cbOpen;

    private MyGridView myGridView;
    /**
     * imageIdList holds the server ids of uploaded images in the same order as imagePathList, so a
     * delete index removes the matching entry from both. list holds only the local paths of the
     * batch being uploaded now.
     */
    private List<String> imageIdList, list;
    /**
     * Backing list of the grid adapter: one entry per uploaded image, or a single entry carrying
     * both thumbnail and video address when a video was uploaded.
     */
    private List<UploadResultResponse> imagePathList;
    private AdapterAddPics2 adapterAddPics;
    private LoadingDialog ld;

    /**
     * 0 means images and 1 means video. It is set in onClick before a picker opens and read again
     * when the result returns and when the upload reply is parsed, so it must not change in
     * between.
     */
    private int uploadType;

    /**
     * Set only when a topic is picked from SelectTopicActivity. A tag typed by hand leaves it
     * null, and saveHistoryData then stores nothing.
     */
    private HotTopicListResponse.HotTopicList topicSave;
    /**
     * When present, the post may be sent with no text or media, and its link fields are added to
     * the submit parameters.
     */
    private ShareToFiverResponse shareData;
    public String topicStr = "";
    public String videoPath = "";
    public String videoImagePath = "";
    /**
     * -1 marks "not set"; addTopicSubmit sends an empty string instead of -1.
     */
    public int topicType = -1, clockType = -1;

    //---ES表情相关布局
    public LinearLayout ll_emoji2;
    private EmojiWidget emojiWidget2;
    private ViewPager emoji_viewpage2;
    private LinearLayout emoji_cursor2;

    //----ES表情相关变量
    private static final int ON_EMOJI_CHANGE2 = 194;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_topic);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private void initView() {
        setRightMenu("发布");

        // Every extra is optional; a missing int extra falls back to -1.
        shareData = (ShareToFiverResponse) getIntent().getSerializableExtra("shareData");
        topicStr = getIntent().getStringExtra("topicStr");
        topicType = getIntent().getIntExtra("topicType", -1);
        clockType = getIntent().getIntExtra("clockType", -1);

        etInput = findViewById(R.id.et_add_topic_input);
        if (!Utils.isEmpty(topicStr)) {
            // The tag is written as "#name# " with a trailing space; the delete-key handler and
            // addTopicSubmit both match this exact form.
            etInput.setText(Html.fromHtml("<font color=\"#05AFAE\">#" + topicStr + "# </font>"));
        }
        // Moves the cursor past the prefilled tag so typing continues after it.
        etInput.setSelection(etInput.getText().toString().length());
        tvCount = findViewById(R.id.tv_add_topic_count);
        cbOpen = findViewById(R.id.cb_add_topic_open);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Shows the current character count against 2000 after every edit, e.g. 15
                // characters display "15/2000".
                tvCount.setText(str.length() + "/2000");
            }
        });
        etInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // On a delete press, text that begins with "#" and ends with "# " (for example
                // just "#Run# ") is cleared in one step together with all topic state, instead of
                // losing only the trailing space. topicType is reset to 1 rather than -1.
                // Returning false lets the key still reach the normal handling.
                if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    String str = etInput.getText().toString();
                    if (!Utils.isEmpty(str) && str.startsWith("#") && str.endsWith("# ")) {

                        etInput.setText("");
                        topicStr = "";
                        topicType = 1;
                        clockType = -1;
                        topicSave = null;

                    }

                }

                return false;
            }
        });
        // These lists exist before the adapter and the delete callback use them.
        imageIdList = new ArrayList<String>();
        imagePathList = new ArrayList<UploadResultResponse>();
        myGridView = (MyGridView) findViewById(R.id.mgv_add_topic_pic);

        list = new ArrayList<String>();

        //适配
        adapterAddPics = new AdapterAddPics2(this, imagePathList);
        // An index of -1 clears everything, including the video fields. Any other index removes
        // the same position from both lists so ids and previews stay aligned.
        adapterAddPics.setOnDeleteDoneListener(new AdapterAddPics2.OnDeleteDoneListener() {
            @Override
            public void onDeleteDone(int index) {

                // -1 means everything was deleted
                if (index != -1) {

                    imageIdList.remove(index);
                    imagePathList.remove(index);

                } else {

                    imageIdList.clear();
                    imagePathList.clear();
                    videoPath = "";
                    videoImagePath = "";

                }

                adapterAddPics.notifyDataSetChanged();
                // The grid is hidden only when neither images nor a video remain.
                if (imagePathList.size() == 0 && Utils.isEmpty(videoPath)) {
                    myGridView.setVisibility(View.GONE);
                }

            }
        });
        myGridView.setAdapter(adapterAddPics);

        // All five buttons are handled in onClick.
        findViewById(R.id.tv_add_topic_type).setOnClickListener(this);
        findViewById(R.id.tv_add_topic_emoji).setOnClickListener(this);
        findViewById(R.id.tv_add_topic_take).setOnClickListener(this);
        findViewById(R.id.tv_add_topic_photos).setOnClickListener(this);
        findViewById(R.id.tv_add_topic_video).setOnClickListener(this);

        //----es表情
        ll_emoji2 = (LinearLayout) findViewById(R.id.ll_emoji2);
        emoji_viewpage2 = (ViewPager) findViewById(R.id.emoji_viewpage2);
        emoji_cursor2 = (LinearLayout) findViewById(R.id.emoji_cursor2);
        //---EditText触摸相关
        etInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emojiWidget2 = new EmojiWidget(AddTopicActivity.this, ON_EMOJI_CHANGE2, mUIHandler2, etInput, emoji_viewpage2, emoji_cursor2);
                }
            }
        });

        // When the keyboard opens, the emoji panel and the grid are hidden so they do not share
        // space with it. When it closes, the grid comes back only if there is something to show.
        new KeyboardUtil(this).setOnKeyboardChangeListener(new KeyboardUtil.KeyboardChangeListener() {

            @Override
            public void onKeyboardShow(int keyboardHeight) {

                ll_emoji2.setVisibility(View.GONE);
                if (myGridView.getVisibility() == View.VISIBLE) myGridView.setVisibility(View.GONE);

            }

            @Override
            public void onKeyboardHide() {
                if (myGridView.getVisibility() == View.GONE && imagePathList.size() > 0)
                    myGridView.setVisibility(View.VISIBLE);
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.loge("onActivityResult::requestCode = " + requestCode);
        Utils.loge("onActivityResult::resultCode = " + resultCode);
        // Cancelled pickers and cancelled topic selection change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 0 is the one passed to forward(SelectTopicActivity.class, 0) in
                // onClick.
                case 0:

                    topicSave = (HotTopicListResponse.HotTopicList) data.getSerializableExtra("selectTopic"); //话题对象

                    String temp = etInput.getText().toString();
                    // The old tag is removed before the new one is added. For example, "#A# hello"
                    // with topicStr "A" becomes "hello", and after picking topic B the input reads
                    // "#B# hello".
                    if (!Utils.isEmpty(temp) && temp.startsWith("#") && !Utils.isEmpty(this.topicStr)) {
                        temp = temp.replace("#" + topicStr + "# ", "");
                    }
                    this.topicStr = topicSave.name;
                    this.topicType = topicSave.post_type;
                    this.clockType = topicSave.clock_type;

                    // The input is rebuilt as HTML with the tag and the body in separate colors,
                    // and the cursor goes to the end.
                    etInput.setText(Html.fromHtml("<font color=\"#05AFAE\">#" + topicStr + "# </font><font color=\"#333333\">" + temp + "</font>"));
                    etInput.setSelection(etInput.getText().toString().length());
                    break;
                case PictureConfig.CHOOSE_REQUEST:

                    // The back key is blocked while this dialog shows; the upload callbacks in
                    // doUploadTest close it.
                    ld = new LoadingDialog(this);
                    ld.setInterceptBack(true).
                            setLoadingText("加载中...").
                            setLoadStyle(0);
                    ld.show();

                    // Only this selection is uploaded. Earlier uploads stay in imageIdList and
                    // imagePathList, so images add up over several picker rounds.
                    list.clear();

                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                    if (selectList != null && selectList.size() > 0) {
                        if (uploadType == 0) {

                            for (final LocalMedia media : selectList) {
                                // The compressed path is used because the image pickers are opened
                                // with compress(true).
                                list.add(media.getCompressPath());
                            }
                            doUploadTest();

                        } else {

                            if (uploadType == 1) {

                                // Video compression runs on a background thread and writes into
                                // the public Pictures directory; the output path is then uploaded.
                                // If URISyntaxException is thrown, the trace is printed and
                                // doUploadTest is not called.
                                for (final LocalMedia media : selectList) {
                                    final String videoPath = media.getPath();
                                    new Thread(){

                                        @Override
                                        public void run() {
                                            super.run();

                                            try {

                                                String path = SiliCompressor.with(AddTopicActivity.this).compressVideo(videoPath, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
                                                list.add(path);
                                                doUploadTest();

                                            } catch (URISyntaxException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                    }.start();
                                }

                            }

                        }
                    }
                    break;
            }

        }
    }

    private void doUploadTest() {

        // A new queue is made for each upload and stopped in both the success and error callbacks.
        final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", preferences.getUserId());
        params.put("token", preferences.getToken());
        // The type and postfix parameters tell the server whether a batch of images or one video
        // is being sent.
        if (uploadType == 0) {
            params.put("type", "images");
            params.put("postfix", "jpg");
        } else if (uploadType == 1) {
            params.put("type", "video");
            params.put("postfix", "mp4");
        }

        // Files follow the order of list, which is the order the picker returned.
        int size = list.size();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            files.add(new File(list.get(i)));
        }
        String url = "https://api.example/base/version1.0/app";
        // The files go under the form field "files", along with the user id, token and type
        // parameters.
        MultipartRequest re = new MultipartRequest(url + "?12", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                requestQueue.stop();

                try {

                    JSONObject json = new JSONObject(s);
                    Utils.loge("---------------" + s);
                    // Code "0" means success. For images, each element of data gives an id and a
                    // showpath, appended in order; for a video, only the first element is read.
                    if (json.getString("code").equals("0")) {

                        JSONArray array = json.getJSONArray("data");
                        if (uploadType == 0) {

                            int jsonLength = array.length();
                            for (int i = 0; i < jsonLength; i++) {
                                UploadResponse response = new Gson().fromJson(array.getJSONObject(i).toString(), UploadResponse.class);
                                imageIdList.add(response.id);

                                UploadResultResponse result = new UploadResultResponse();
                                result.image = response.showpath;
                                imagePathList.add(result);
                            }

                        } else {

                            if (uploadType == 1) {

                                UploadResponse response = new Gson().fromJson(array.getJSONObject(0).toString(), UploadResponse.class);
                                videoPath = response.showvideo;
                                videoImagePath = response.show_video_Thumb;
                                UploadResultResponse result = new UploadResultResponse();
                                result.image = response.show_video_Thumb;
                                result.video = response.showvideo;
                                imagePathList.add(result);

                            }

                        }

                        // The grid is shown and refreshed before the dialog closes and its
                        // reference is cleared.
                        if (myGridView.getVisibility() == View.GONE)
                            myGridView.setVisibility(View.VISIBLE);
                        adapterAddPics.notifyDataSetChanged();

                        ld.close();
                        ld = null;

                    } else {
                        ld.close();
                        Utils.showToast(AddTopicActivity.this, json.getString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (ld != null) ld.close();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the queue is stopped, the dialog closed and Volley's message
                // shown.
                requestQueue.stop();
                ld.close();
                Utils.showToast(AddTopicActivity.this, volleyError.getMessage());
            }
        }, "files", files, params);
        requestQueue.add(re);

    }

    /**
     * Joins the ids with commas and no trailing comma: ["11","12","13"] gives "11,12,13". An empty
     * list gives an empty string, which addTopicSubmit treats as no images.
     */
    private String getImageStr() {

        int length = imageIdList.size();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {

            builder.append(imageIdList.get(i));
            if (i != length - 1) {
                builder.append(",");
            }

        }
        return builder.toString();
    }

    //提交
    private void addTopicSubmit() {

        String imageStr = getImageStr();
        String inputStr = etInput.getText().toString();

        // Submission is refused only when everything is missing: images, video, text and shared
        // link.
        if (Utils.isEmpty(imageStr) && Utils.isEmpty(videoPath) && Utils.isEmpty(inputStr) && shareData == null) {
            Utils.showToast(this, "请输入话题内容");
            return;
        }

        // A known topic has its "#name# " tag removed from the body. Otherwise the lazy pattern
        // finds each #...# pair, and each match overwrites topicStr, so the last one wins;
        // topicType becomes 1 and that tag plus its trailing space is removed. For example, "#Run#
        // day one" gives topicStr "Run" and content "day one". clockType is left unchanged.
        if (!Utils.isEmpty(topicStr)) {
            inputStr = inputStr.replace("#" + topicStr + "# ", "");
        } else {

            //正则从输入框中匹配话题
            Pattern pattern = Pattern.compile("#(.*?)#");
            Matcher matcher = pattern.matcher(inputStr);
            while (matcher.find()) {

                topicStr = matcher.group(1);
                topicType = 1;
                inputStr = inputStr.replace("#" + topicStr + "# ", "");

            }

        }

        //网络请求需要去掉两端的#
        if (inputStr.startsWith("#" + topicStr + "#")) {
            inputStr = inputStr.replace("#" + topicStr + "#", "");
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("content", inputStr);
        params.put("images", imageStr);
        params.put("topic", topicStr);
        // -1 values are sent as empty strings.
        params.put("type", topicType == -1 ? "" : String.valueOf(topicType));
        params.put("clock_type", clockType == -1 ? "" : String.valueOf(clockType));
        // A checked box sends "0" and an unchecked box sends "1".
        params.put("isopen", cbOpen.isChecked() ? "0" : "1");
        if (!Utils.isEmpty(videoPath)) params.put("video", videoPath);
        if (!Utils.isEmpty(videoImagePath)) params.put("video_Thumb", videoImagePath);
        // video_id is always sent empty; the video is identified by video and video_Thumb.
        params.put("video_id", "");
        if (shareData != null) {
            params.put("link_url", shareData.link_url);
            params.put("link_description", shareData.link_description);
            params.put("link_title", shareData.link_title);
            params.put("link_coverimg", shareData.link_coverimg);
            params.put("link_type", shareData.link_type);
            params.put("link_snsid", shareData.link_snsid);
        }
        // On success the chosen topic is saved to history, the server message is shown, the shared
        // Const.requestTopic flag is set, RESULT_OK is returned and the screen closes. A server
        // failure shows its message; a network error shows a fixed toast.
        AsynHttpRequest.httpPost(true, this, "https://api.example/base/version1.0/app", "9002", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String msg) {
                try {

                    //存储最近搜索话题
                    saveHistoryData();

                    Utils.showToast(AddTopicActivity.this, msg);

                    Const.requestTopic = true;
                    AddTopicActivity.this.setResult(RESULT_OK);
                    finish();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String errorMsg) {
                Utils.showToast(AddTopicActivity.this, errorMsg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseData, Map<String, String> responseHeader) {
                Utils.showToast(AddTopicActivity.this, "网络开小差啦");
            }


        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            // Hides the emoji panel, then submits.
            case R.id.flayout_view_title:
                ll_emoji2.setVisibility(View.GONE);
                addTopicSubmit();
                break;

            case R.id.tv_add_topic_type:
                ll_emoji2.setVisibility(View.GONE);

                // Request code 0 brings the chosen topic back through onActivityResult.
                mSwipeBackHelper.forward(SelectTopicActivity.class, 0);

                break;

            case R.id.tv_add_topic_emoji:
                // Works as a toggle; the soft keyboard is dismissed before the panel is shown so
                // the two are never on screen together.
                if (ll_emoji2.getVisibility() == View.GONE) {
                    Utils.dismissInputPad(this, etInput);
                    ll_emoji2.setVisibility(View.VISIBLE);
                } else {
                    ll_emoji2.setVisibility(View.GONE);
                }
                break;

            case R.id.tv_add_topic_take:
                ll_emoji2.setVisibility(View.GONE);

                // Images and video cannot be mixed: photos are refused once a video has been
                // uploaded.
                if (!Utils.isEmpty(videoPath)) {
                    Utils.showToast(this, "已上传视频，不可再上传图片，请删除视频后重试");
                    return;
                }

                uploadType = 0;
                // Camera capture with up to 9 images and compression on; the result returns under
                // CHOOSE_REQUEST with uploadType already 0.
                PictureSelector.create(AddTopicActivity.this)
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
                break;
            case R.id.tv_add_topic_photos:
                ll_emoji2.setVisibility(View.GONE);

                // Same rule as the camera button: no gallery images once a video exists.
                if (!Utils.isEmpty(videoPath)) {
                    Utils.showToast(this, "已上传视频，不可再上传图片，请删除视频后重试");
                    return;
                }

                uploadType = 0;

                PictureSelector.create(AddTopicActivity.this)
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

                break;
            case R.id.tv_add_topic_video:
                ll_emoji2.setVisibility(View.GONE);

                // A video is refused once images are uploaded, and only one video is allowed.
                if (imageIdList.size() > 0) {
                    Utils.showToast(this, "已上传图片，不可再上传视频，请删除图片后重试");
                    return;
                }

                if (!Utils.isEmpty(videoPath)) {
                    Utils.showToast(this, "最多可上传一个视频");
                    return;
                }

                uploadType = 1;

                // Single selection of one video, limited to 60 * 5 = 300 seconds, returned under
                // CHOOSE_REQUEST with uploadType 1.
                PictureSelector.create(AddTopicActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewVideo(true)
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
                        .videoMaxSecond(60 * 5)
                        .forResult(PictureConfig.CHOOSE_REQUEST);

                break;

            default:
                break;

        }

    }

    //---返回键
    @Override
    public void back(View v) {
        // The first back press only closes an open emoji panel; the next one finishes.
        if (ll_emoji2.getVisibility() == View.GONE) {
            finish();
        } else {
            ll_emoji2.setVisibility(View.GONE);
        }
    }

    //---隐藏表情相关布局
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下键盘上返回按钮

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            // The hardware back key follows the same two-step rule and returns true to consume the
            // event; all other keys go to the superclass.
            if (ll_emoji2.getVisibility() == View.GONE) {
                finish();
            } else {
                ll_emoji2.setVisibility(View.GONE);
            }
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Forwards ON_EMOJI_CHANGE2 messages to emojiWidget2 and ignores every other message.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUIHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //refreshWidgetUI更新界面信息
            if (msg.what == ON_EMOJI_CHANGE2) {
                emojiWidget2.refreshWidgetUI(msg);
            }
        }
    };

    /**
     * Keeps a short history of picked topics in preferences as a JSON array. Stored entries are
     * parsed first; on malformed JSON, the entries parsed so far are kept. The first entry with
     * the same id is removed, topicSave is appended, and the last six are written back. With
     * history [A,B,C,D,E,F], picking C gives [A,B,D,E,F,C], and picking a new G gives
     * [B,C,D,E,F,G].
     */
    private void saveHistoryData() {

        if (topicSave == null) return;

        List<HotTopicListResponse.HotTopicList> topicList = new ArrayList<HotTopicListResponse.HotTopicList>(); //要缓存的搜索记录数据

        String dataStr = preferences.getTopicHistory();
        if (!Utils.isEmpty(dataStr)) {
            try {

                JSONArray array = new JSONArray(dataStr);
                int len = array.length();
                for (int i = 0; i < len; i++) {

                    JSONObject object = array.getJSONObject(i);
                    HotTopicListResponse.HotTopicList topic = new Gson().fromJson(object.toString(), HotTopicListResponse.HotTopicList.class);
                    topicList.add(topic);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //去重
        int len = topicList.size();
        for (int i = 0; i < len; i++) {
            HotTopicListResponse.HotTopicList topicUse = topicList.get(i);
            if (topicUse.id == topicSave.id) {
                topicList.remove(topicUse);
                break;
            }
        }

        //添加选中话题
        topicList.add(topicSave);

        try {

            JSONArray array = new JSONArray();

            int left = topicList.size();
            // Caps the output at six; the loop then starts at size minus six, so the oldest
            // entries are dropped.
            if (left > 6) left = 6;
            // The newest six are kept; the selected topic was added last.
            for (int i = topicList.size() - left; i < topicList.size(); i++) {

                HotTopicListResponse.HotTopicList topic = topicList.get(i);

                JSONObject object = new JSONObject();
                object.put("id", topic.id);
                object.put("name", topic.name);
                object.put("image", topic.image);
                object.put("clock_type", topic.clock_type);
                object.put("post_type", topic.post_type);
                array.put(object);

            }

            preferences.setTopicHistory(array.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
