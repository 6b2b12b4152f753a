/*
 * Shows the captured photo with the slot list, restoring the status flags and centred position
 * sent by the camera screen. Confirming opens a loading dialog and starts UploadPic, which runs
 * compress; the Luban callbacks then start UploadPic2 to upload the file at path. UploadImage
 * reports back through onUpLoadImageDone, where a code "0" reply's URL goes to saveFoodPic with
 * the type for the selected slot. A successful save sets RESULT_OK and finishes, which also closes
 * the camera screen.
 */
package com.oblatra.xwjk.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.adapter.CameraDringAdapter;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.UploadResponse;
import com.oblatra.xwjk.tools.GlideUtils;
import com.oblatra.xwjk.tools.UploadImage;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.AttachRecyclerView;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CustomCameraResultAc extends BaseActivity implements UploadImage.OnUploadImageDoneListener {
    private String path;
    private CameraDringAdapter adapter;
    /**
     * A new dialog is created on each confirm tap. It is closed in onUpLoadImageDone and again,
     * null-guarded, in the saveFoodPic callbacks.
     */
    private LoadingDialog ld;
    private UploadImage uploadImage;
    /**
     * Replaced in onCreate by the array sent from the camera screen.
     */
    private String[] status = {"0", "0", "0", "0"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_custom_camera_result);
        ImageView ivShow = findViewById(R.id.ivShow);

        path = getIntent().getStringExtra("path");
        status = getIntent().getStringArrayExtra("status");
        GlideUtils.loadImage(path, ivShow);
        uploadImage = new UploadImage(this);
        uploadImage.setOnUploadImageDoneListener(this);
        findViewById(R.id.pic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.pic_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ld = new LoadingDialog(CustomCameraResultAc.this);
                ld
                        .setInterceptBack(true)
                        .setLoadingText("加载中...")
                        .setLoadStyle(0);
                ld.show();
                // Starts the compress-then-upload chain off the main thread. doInBackground
                // ignores the string argument.
                new UploadPic().execute("");
            }
        });
        adapter = new CameraDringAdapter(this);
        final AttachRecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setStatus(status);
        recyclerView.setCenterXyPro(0.5f);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Restores the slot that was centred on the camera screen; the default 0 selects
                // the first slot. The selection is set directly as well as scrolled to.
                int selPosition = getIntent().getIntExtra("selPosition", 0);
                recyclerView.scrollToProPost(selPosition, false);
                adapter.setSelPosition(selPosition);
            }
        });
        recyclerView.setOnScrollStateIdleListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                if (adapter.selPosition != integer) {
                    adapter.setSelPosition(integer);
                }
                return null;
            }
        });
        adapter.setOnItemClickListener(new CameraDringAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                recyclerView.scrollToPro(position, true);
            }
        });
    }

    /**
     * Only launches compression. The upload outcome arrives through onUpLoadImageDone, not through
     * onPostExecute.
     */
    class UploadPic extends AsyncTask<String, Integer, String> {
        //后台处理部分
        @Override
        protected String doInBackground(String... params) {
            compress(path);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                this.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog is closed before parsing. An empty result shows a failure toast, while a reply
     * whose code is not "0" ends with no message.
     */
    @Override
    public void onUpLoadImageDone(String result) {
        ld.close();
        try {
            if (!Utils.isEmpty(result)) {
                // result holds the raw JSON reply. Code "0" means success, and data.url is the
                // stored image address.
                JSONObject entity = new JSONObject(result);
                String status = entity.getString("code");
                if (status.equals("0")) {
                    String uploadResponse = entity.getJSONObject("data").toString();
                    // Gson maps the data object into UploadResponse, whose url is the address
                    // passed to saveFoodPic.
                    UploadResponse response = new Gson().fromJson(uploadResponse, UploadResponse.class);
                    saveFoodPic(response.url);
                }
            } else {
                Utils.showToast(this, "上传图片失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the uploaded image URL together with the date, the slot type from getType, the serve
     * id, the user id and the time. A request that fails or cannot be sent closes the dialog and
     * shows a toast.
     */
    private void saveFoodPic(String photoUrl) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            JSONObject entity = new JSONObject();
            entity.put("dateTime", Utils.initTime(currentTimeMillis, "yyyy-MM-dd"));
            entity.put("type", getType());
            entity.put("img", photoUrl);
            // "0" is sent when no serve id is stored, which matches the status lookups on the
            // camera screen.
            entity.put("serveId", TextUtils.isEmpty(DemoApplication.getInstance().getServId()) ? "0" : DemoApplication.getInstance().getServId());
            entity.put("uid", preferences.getUserId());
            entity.put("time", Utils.initTime(currentTimeMillis, "HH:mm"));
            AsynHttpRequest.httpPost(
                    false,
                    this,
                    "https://api.example/xwjk-member/api/member/recipe/img/upload",
                    entity,
                    Object.class,
                    new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object obj, String describe) {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(CustomCameraResultAc.this, "上传餐图成功");
                            // RESULT_OK is what makes CustomCameraAc finish in its
                            // onActivityResult.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onRequestFail(String code, String describe) {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(CustomCameraResultAc.this, describe);
                        }
                    },
                    new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(CustomCameraResultAc.this, "网络开小差啦");
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取采集时间
     *
     * @return 采集时间
     */
    private String getType() {
        // Maps the selected slot to the server type code, the same mapping CustomCameraAc uses for
        // status: positions 0, 1, 2 and 3 give "1", "2", "4" and "3". For example, position 2
        // sends "4". A null adapter or any other position falls back to "1".
        if (adapter == null) return "1";
        if (adapter.selPosition == 0) {
            return "1";
        } else if (adapter.selPosition == 1) {
            return "2";
        } else if (adapter.selPosition == 2) {
            return "4";
        } else if (adapter.selPosition == 3) {
            return "3";
        } else {
            return "1";
        }
    }

    /**
     * Uploads the file at path off the main thread, and UploadImage delivers the reply to
     * onUpLoadImageDone. Exceptions thrown by upload are only logged.
     */
    class UploadPic2 extends AsyncTask<String, Integer, String> {
        //后台处理部分
        @Override
        protected String doInBackground(String... params) {
            try {
                uploadImage.upload(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                this.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 自动压缩图片
     */
    private void compress(final String imgPath) {
        final File myPath = new File(imgPath);
        Luban.with(this).load(myPath)
                .ignoreBy(100)// 忽略不压缩图片的大小
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returning false skips compression for empty paths and for GIFs of any
                        // case, for example PHOTO.GIF.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        LogUtils.d("压缩成功-->${list[0].compressPath}");
                        // Moving the compressed file onto the original path lets UploadPic2 upload
                        // path unchanged. If renameTo returns false, the original file stays there
                        // and is uploaded instead.
                        file.renameTo(myPath);
                        new UploadPic2().execute("");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        LogUtils.d("压缩失败-->$path");
                        // The original file is still at path, so it is uploaded uncompressed.
                        new UploadPic2().execute("");
                    }
                }).launch();    //启动压缩
    }
}
