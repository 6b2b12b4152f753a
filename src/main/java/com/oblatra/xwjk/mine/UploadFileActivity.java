/*
 * Upload-report screen for images chosen in the picker. When the picker returns, the compressed
 * file paths go out in one multipart Volley request, together with the user id and token. Each
 * uploaded item the server returns adds its id and display path to two parallel lists, and the
 * path list feeds the image grid. A loading dialog stays up from the picker result until the
 * upload succeeds or fails. Deleting a grid item removes the same position from both lists.
 * getImageStr joins the stored ids into one comma-separated string.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
 * 上传报告
 */
public class UploadFileActivity extends BaseActivity {
    private TextView tvType;
    private MyGridView myGridView;
    /**
     * Compressed local paths from the most recent pick only. They are replaced on each pick.
     */
    private List<String> list;
    private AdapterAddPics adapterAddPics;
    /**
     * Server ids of uploaded images. Index i always matches index i of imagePathList.
     */
    private List<String> imageIdList;
    /**
     * Server display paths, and the adapter's backing list. Adding here and calling notify updates
     * the grid.
     */
    private List<String> imagePathList;
    /**
     * Created anew for each picker result and closed in every upload callback.
     */
    private LoadingDialog ld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_upload_file);
        initView();
    }

    private void initView() {
        setTitles("上传报告");
        imageIdList = new ArrayList<>();
        imagePathList = new ArrayList<>();

        tvType = (TextView) findViewById(R.id.tv_upload_file_type);
        tvType.setOnClickListener(this);

        myGridView = (MyGridView) findViewById(R.id.mgv_upload_file_pic);
        list = new ArrayList<>();

        adapterAddPics = new AdapterAddPics(this, imagePathList);
        adapterAddPics.setOnDeleteDoneListener(new AdapterAddPics.OnDeleteDoneListener() {
            @Override
            public void onDeleteDone(int position) {
                // The same position is removed from both lists, so ids and paths stay aligned.
                imageIdList.remove(position);
                imagePathList.remove(position);
                adapterAddPics.notifyDataSetChanged();
            }
        });
        myGridView.setAdapter(adapterAddPics);

        findViewById(R.id.btn_upload_file_submit).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.loge("onActivityResult::requestCode = " + requestCode);
        Utils.loge("onActivityResult::resultCode = " + resultCode);
        // 188: image picker request code
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            ld = new LoadingDialog(this);
            ld.setInterceptBack(true)
                    .setLoadingText("加载中...")
                    .setLoadStyle(0);
            ld.show();

            List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
            if (null != images && images.size() > 0) {
                // Only the new selection is uploaded. Ids and paths from earlier uploads stay in
                // their lists, so results build up across picks.
                list.clear();
                for (LocalMedia media : images) {
                    // Uses the compressed path, not the original file path, as the file to upload.
                    list.add(media.getCompressPath());
                }
                doUploadTest();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from tvType arrive here, but the switch handles no ids, so only the base class
        // acts on them.
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    private void doUploadTest() {
        // A new queue is made for each upload and stopped in both callbacks once the single
        // request finishes.
        final RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("postfix", "jpg");
        params.put("userid", preferences.getUserId());
        params.put("token", preferences.getToken());
        // The form fields sent with the files: extension, user id, token and upload type.
        params.put("type", "images");

        int len = list.size();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            files.add(new File(list.get(i)));
        }

        // Every file is sent under the part name "files" in a single request.
        queue.add(new MultipartRequest("https://api.example/base/version1.0/app?12",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        try {
                            JSONObject object = new JSONObject(response);
                            String code = object.getString("code");
                            // A code of "0" means success. Each entry in "data" is parsed into an
                            // UploadResponse, and its id and showpath are added at the same index.
                            if (code.equals("0")) {
                                JSONArray array = object.getJSONArray("data");
                                int _len = array.length();
                                for (int i = 0; i < _len; i++) {
                                    UploadResponse uploadResponse = new Gson().fromJson(array.getJSONObject(i).toString(), UploadResponse.class);
                                    imageIdList.add(uploadResponse.id);
                                    imagePathList.add(uploadResponse.showpath);
                                }
                                // The grid is refreshed before the dialog closes, so the new
                                // images show once the dialog is gone.
                                adapterAddPics.notifyDataSetChanged();
                                ld.close();
                            } else {
                                ld.close();
                                // On a non-zero code the server's "msg" text is shown as a toast.
                                Utils.showToast(UploadFileActivity.this, object.getString("msg"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A malformed response only closes the dialog. Lists added to before
                            // the exception keep those entries.
                            ld.close();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                ld.close();
                // Network or HTTP failures close the dialog and show the Volley error message.
                Utils.showToast(UploadFileActivity.this, error.getMessage());
            }
        }, "files", files, params));
    }

    /**
     * Joins ids in list order with commas between them. For example, ids 7, 9 and 12 give
     * "7,9,12", and a single id gives that id alone with no comma.
     */
    private String getImageStr() {
        int len = imageIdList.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(imageIdList.get(i));
            if (i != len - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
