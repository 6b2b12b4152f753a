/*
 * Feedback form: the user types text, watched by a length counter against 300, and attaches images
 * before submitting both. Images picked through PictureSelector come back in onActivityResult, and
 * their compressed paths go into list. doUploadTest sends them as one multipart request. Each id
 * the server returns is appended to imageIdList, and the batch's paths are added to imagePathList,
 * which the grid adapter shows. submit joins the ids with commas through getImageStr and posts
 * them with the trimmed text, then closes the screen on success.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterAddPics;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.net.MultipartRequest;
import com.oblatra.xwjk.response.UploadResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.MyGridView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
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
 * 意见反馈
 */
public class FreeBackAc extends BaseActivity {
    private EditText etContent;
    private TextView tvCount;
    private MyGridView myGridView;
    private AdapterAddPics adapterAddPics;
    /**
     * Holds only the compressed paths of the most recent pick. It is cleared before each new batch
     * and read by doUploadTest.
     */
    private List<String> list;
    /**
     * Kept index-aligned with imagePathList, so the n-th id belongs to the n-th image shown in the
     * grid.
     */
    private List<String> imageIdList;//上传的返回ID集合
    private List<String> imagePathList;

    private LoadingDialog ld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_set_freebackac);
        initView();
    }

    private void initView() {
        setTitles("意见反馈");

        etContent = findViewById(R.id.et_feed_back_content);
        tvCount = findViewById(R.id.tv_feed_back_count);
        imageIdList = new ArrayList<>();
        imagePathList = new ArrayList<>();

        myGridView = findViewById(R.id.mgv_set_freeback_pic);
        list = new ArrayList<>();
        // The grid shows every uploaded path, not just the latest batch in `list`.
        adapterAddPics = new AdapterAddPics(this, imagePathList);
        adapterAddPics.setOnDeleteDoneListener(new AdapterAddPics.OnDeleteDoneListener() {
            @Override
            public void onDeleteDone(int position) {
                // Both lists lose the same index so ids and thumbnails stay paired. Deleting
                // position 1 of three images leaves the ids and paths of former positions 0 and 2.
                imageIdList.remove(position);
                imagePathList.remove(position);
                adapterAddPics.notifyDataSetChanged();
            }
        });
        myGridView.setAdapter(adapterAddPics);

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length over 300, so typing 12 characters shows
                // "12/300".
                tvCount.setText(s.length() + "/300");
            }
        });

        // Clicks on the button go to this activity's onClick, which calls submit.
        findViewById(R.id.btn_feed_back_submit).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.loge("onActivityResult::requestCode = " + requestCode);
        Utils.loge("onActivityResult::resultCode = " + resultCode);

        // Only the picker's request code with RESULT_OK is handled. Cancelled picks and other codes are
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // A new dialog is created for each pick, and every callback path of the upload
                    // closes it.
                    ld = new LoadingDialog(this);
                    ld.setInterceptBack(true)
                            .setLoadingText("加载中...")
                            .setLoadStyle(0);
                    ld.show();
                    List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);

                    if (list != null && list.size() > 0) {
                        // only the newly picked images are uploaded
                        this.list.clear();
                        for (LocalMedia m : list) {
                            // The compressed copy is uploaded rather than the original file.
                            this.list.add(m.getCompressPath());
                        }
                        doUploadTest();
                    }
                    break;
            }
        }
    }

    private void doUploadTest() {
        // A queue is created for each upload and stopped in both the success and error callbacks
        // once the single request finishes.
        final RequestQueue mVolleyQueue = Volley.newRequestQueue(getApplicationContext());

        Map<String, String> params = new HashMap<>();
        params.put("postfix", "jpg");
        params.put("userid", preferences.getUserId());
        params.put("token", preferences.getToken());
        params.put("type", "images");
        // One File is built for each picked path, and all of them are sent under the multipart
        // field name "files" together with these params.
        int size = list.size();
        List<File> fileList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            File file = new File(list.get(i));
            fileList.add(file);
        }

        MultipartRequest multipartRequest = new MultipartRequest(
                "https://api.example/base/version1.0/app?12", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mVolleyQueue.stop();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // Code "0" means success. Any other code closes the dialog and shows the
                    // server's msg instead.
                    if (code.equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        int length = jsonArray.length();
                        // Ids are appended in the order of the data array. With two images already
                        // attached and three newly uploaded, both lists grow to five.
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            UploadResponse response1 = new Gson().fromJson(jsonObject1.toString(), UploadResponse.class);
                            imageIdList.add(response1.id);
                        }
                        // Paths are added after the ids and only on success, so a non-zero code or
                        // an error response leaves both lists as they were.
                        imagePathList.addAll(list);
                        adapterAddPics.notifyDataSetChanged();
                        ld.close();
                    } else {
                        ld.close();
                        Utils.showToast(FreeBackAc.this, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ld.close();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                mVolleyQueue.stop();
                ld.close();
                Utils.showToast(FreeBackAc.this, arg0.getMessage());
            }
        }, "files", fileList, params);
        mVolleyQueue.add(multipartRequest);
    }

    /**
     * Joins the ids with commas and no trailing comma, so ["7","9","12"] gives "7,9,12". With no
     * images nothing is appended.
     */
    private String getImageStr() {
        int size = imageIdList.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(imageIdList.get(i));
            if (i != (size - 1)) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private void submit() {
        String content = etContent.getText().toString().trim();
        // Whitespace is trimmed first, so blank input is rejected. Images are optional.
        if (Utils.isEmpty(content)) {
            Utils.showToast(this, "请输入意见反馈内容");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("content", content);//	内容
        params.put("images", getImageStr());//	图片id,多个用”,”分隔

        AsynHttpRequest.httpPost(true, this, "https://api.example/base/version1.0/app", "8038", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object result, String desc) {
                try {
                    // The server's description is shown before the screen closes.
                    Utils.showToast(FreeBackAc.this, desc);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String desc) {
                Utils.showToast(FreeBackAc.this, desc);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                Utils.showToast(FreeBackAc.this, "网络开小差啦");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is handled here, and no other click is passed on.
        int i = view.getId();
        if (i == R.id.btn_feed_back_submit) {
            submit();
        }
    }
}
