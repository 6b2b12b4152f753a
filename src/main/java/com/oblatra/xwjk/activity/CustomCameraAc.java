/*
 * Runs a camera screen that binds a CameraX preview, a still-capture use case and an analysis use
 * case to this activity's lifecycle once the preview view has been laid out. A shutter tap saves a
 * JPEG into the external cache and opens CustomCameraResultAc with the file path. A horizontal
 * list backed by CameraDringAdapter lets the user pick one of four slots, and the centred position
 * goes to the result screen as selPosition. On creation, four server lookups fill the shared
 * status array, one slot per type, and push it into the adapter; the same array travels with the
 * photo. When the result screen returns RESULT_OK, this screen closes as well.
 */
package com.oblatra.xwjk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Rational;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.core.CameraX;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageAnalysisConfig;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureConfig;
import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;

import com.blankj.utilcode.util.LogUtils;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.adapter.CameraDringAdapter;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.DigitalResponse;
import com.oblatra.xwjk.response.ImgUploadResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.AttachRecyclerView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CustomCameraAc extends BaseActivity {
    /**
     * Preview surface. Its measured size sets the target aspect ratio for all three use cases and
     * the resolution for the preview, and its display rotation drives updateTransform.
     */
    private TextureView viewFinder;
    private CameraDringAdapter adapter;
    private AttachRecyclerView recyclerView;
    /**
     * Looper thread for analysis callbacks. It is created in startCamera and quit in onDestroy.
     */
    private HandlerThread analyzerThread;
    /**
     * Upload flags per list slot: indexes 0, 1, 2 and 3 hold the replies for types "1", "2", "4"
     * and "3". "0" is the default and getStatus only writes the value "1", so a slot that has been
     * set stays set.
     */
    private final String[] status = {"0", "0", "0", "0"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_custom_camera);
        viewFinder = findViewById(R.id.ivPreview);

        // Every time the provided texture view changes, recompute layout
        viewFinder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateTransform();
            }
        });
        // Wait for the views to be properly laid out
        viewFinder.post(new Runnable() {
            @Override
            public void run() {
                // startCamera reads getMeasuredWidth and getMeasuredHeight, so it runs from post,
                // after layout has given the view its real size.
                startCamera();
            }
        });
        adapter = new CameraDringAdapter(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setCenterXyPro(0.5f);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToProPost(0, false);
            }
        });
        recyclerView.setOnScrollStateIdleListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                // The idle callback passes in the settled position. The adapter is updated only
                // when that position differs from the current selection.
                if (adapter.selPosition != integer) {
                    adapter.setSelPosition(integer);
                }
                return null;
            }
        });
        adapter.setOnItemClickListener(new CameraDringAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // This only scrolls. Selection is left to the idle listener above, not set here.
                recyclerView.scrollToPro(position, true);
            }
        });

        // One lookup per type. The order of these calls does not matter, because each reply writes
        // its own fixed slot in status.
        getStatus("1");
        getStatus("2");
        getStatus("4");
        getStatus("3");
        getServId();
    }

    /**
     * Fetches the member's serve id and stores it on the application object only when the reply
     * carries a non-empty one. Failures are ignored, so any stored value stays as it was.
     */
    private void getServId() {
        AsynHttpRequest.httpGet(
                false,
                this,
                "https://api.example/xwjk-member/api/v1/member/digital",
                new HashMap<>(),
                DigitalResponse.class,
                new JsonHttpRepSuccessListener<DigitalResponse>() {
                    @Override
                    public void onRequestSuccess(DigitalResponse obj, String describe) {
                        try {
                            if (obj != null && !TextUtils.isEmpty(obj.serveId)) {
                                DemoApplication.getInstance().setServId(obj.serveId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {

                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {

                    }
                }
        );
    }

    /**
     * Builds the three use cases from the view's measured size and binds them together, so CameraX
     * starts and stops them with this activity's lifecycle. Example: a 1080×1920 view asks for a
     * 1080:1920 ratio and a 1080×1920 preview resolution.
     */
    private void startCamera() {
        PreviewConfig previewConfig = new PreviewConfig.Builder()
                .setTargetAspectRatio(new Rational(viewFinder.getMeasuredWidth(), viewFinder.getMeasuredHeight()))
                .setTargetResolution(new Size(viewFinder.getMeasuredWidth(), viewFinder.getMeasuredHeight()))
                .build();
        Preview preview = new Preview(previewConfig);

        preview.setOnPreviewOutputUpdateListener(new Preview.OnPreviewOutputUpdateListener() {
            @Override
            public void onUpdated(Preview.PreviewOutput output) {
                // The view is detached and added back at index 0 before it gets the new
                // SurfaceTexture. This keeps it the first-drawn child, behind its siblings such as
                // the shutter and the list.
                ViewGroup parent = (ViewGroup) viewFinder.getParent();
                parent.removeView(viewFinder);
                parent.addView(viewFinder, 0);
                viewFinder.setSurfaceTexture(output.getSurfaceTexture());
                // A new texture needs the rotation correction applied again.
                updateTransform();
            }
        });
        ImageCaptureConfig imageCaptureConfig = new ImageCaptureConfig.Builder()
                .setTargetAspectRatio(new Rational(viewFinder.getMeasuredWidth(), viewFinder.getMeasuredHeight()))
                .setCaptureMode(ImageCapture.CaptureMode.MIN_LATENCY)
                .build();
        // Final because the shutter click listener below captures it.
        final ImageCapture imageCapture = new ImageCapture(imageCaptureConfig);

        findViewById(R.id.pic_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The millisecond timestamp keeps file names distinct between taps.
                File file = new File(getExternalCacheDir() + "/" + System.currentTimeMillis() + ".jpg");
                imageCapture.takePicture(file, new ImageCapture.OnImageSavedListener() {
                    @Override
                    public void onImageSaved(File file) {
                        LogUtils.e("saved " + file.getAbsolutePath());
                        Intent intent = new Intent(CustomCameraAc.this, CustomCameraResultAc.class);
                        intent.putExtra("path", file.getAbsolutePath());
                        // Sends the list item currently under the centre, which the result screen
                        // restores as its selection.
                        intent.putExtra("selPosition", recyclerView.getCenterPosition());
                        intent.putExtra("status", status);
                        // Request code 0x00a6 is matched again in onActivityResult.
                        startActivityForResult(intent, 0x00a6);
                    }

                    @Override
                    public void onError(ImageCapture.UseCaseError useCaseError, String s, Throwable throwable) {
                        LogUtils.e("error " + s);
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }
                    }
                });
            }
        });
        // Analysis callbacks run on this dedicated thread instead of the main thread.
        // ACQUIRE_LATEST_IMAGE drops older frames when the analyzer falls behind.
        analyzerThread = new HandlerThread("Analyze-thread");
        analyzerThread.start();
        ImageAnalysisConfig imageAnalysisConfig =
                new ImageAnalysisConfig.Builder()
                        .setCallbackHandler(new Handler(analyzerThread.getLooper()))
                        .setImageReaderMode(
                                ImageAnalysis.ImageReaderMode.ACQUIRE_LATEST_IMAGE)
                        .setTargetAspectRatio(new Rational(viewFinder.getMeasuredWidth(), viewFinder.getMeasuredHeight()))
                        .build();
        ImageAnalysis imageAnalysis = new ImageAnalysis(imageAnalysisConfig);
        CameraX.bindToLifecycle(this, preview, imageCapture, imageAnalysis);
    }

    /**
     * Counter-rotates the preview about the view centre by the display rotation.
     * Display.getRotation returns 0–3, which indexes rotations. For example, ROTATION_90 (1) gives
     * 90°, so the matrix rotates by -90° about (width/2, height/2).
     */
    private void updateTransform() {
        Matrix matrix = new Matrix();

        float centerX = viewFinder.getWidth() / 2f;
        float centerY = viewFinder.getHeight() / 2f;

        float[] rotations = new float[]{0f, 90f, 180f, 270f};
        float rotationDegrees = rotations[viewFinder.getDisplay().getRotation()];
        matrix.postRotate(-rotationDegrees, centerX, centerY);
        viewFinder.setTransform(matrix);
    }

    @Override
    protected void onDestroy() {
        // The use cases are unbound before the thread stops. quitSafely still delivers messages
        // that were already due.
        CameraX.unbindAll();
        if (analyzerThread != null) {
            analyzerThread.quitSafely();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed upload, where the result screen sets RESULT_OK, closes this screen. A
        // back press there leaves the camera open for another shot.
        if (Activity.RESULT_OK == resultCode && requestCode == 0x00a6) {
            finish();
        }
    }

    /**
     * Asks the server whether a food image was already uploaded today for one type. It sends the
     * date, the type, the serve id, the user id and the current time in HH:mm, and records only an
     * isUpload of "1".
     */
    private void getStatus(final String type) {
        long currentTimeMillis = System.currentTimeMillis();
        Map<String, String> map = new HashMap<>();
        map.put("dateTime", Utils.initTime(currentTimeMillis, "yyyy-MM-dd"));
        map.put("type", type);
        // The serve id is read when the map is built. In onCreate that happens before getServId
        // issues its own request, so "0" is sent whenever nothing is stored yet.
        map.put("serveId", TextUtils.isEmpty(DemoApplication.getInstance().getServId()) ? "0" : DemoApplication.getInstance().getServId());
        map.put("userid", preferences.getUserId());
        map.put("time", Utils.initTime(currentTimeMillis, "HH:mm"));
        AsynHttpRequest.httpGet(
                false,
                this,
                "https://api.example/xwjk-member/api/member/recipe/findIsUploadFoodImg",
                map,
                ImgUploadResponse.class,
                new JsonHttpRepSuccessListener<ImgUploadResponse>() {
                    @Override
                    public void onRequestSuccess(ImgUploadResponse obj, String describe) {
                        try {
                            // Putting the constant first means a null isUpload simply fails the
                            // check.
                            if ("1".equals(obj.isUpload)) {
                                if (type.equals("1")) {
                                    status[0] = obj.isUpload;
                                } else if (type.equals("2")) {
                                    status[1] = obj.isUpload;
                                } else if (type.equals("4")) {
                                    status[2] = obj.isUpload;
                                } else if (type.equals("3")) {
                                    status[3] = obj.isUpload;
                                }
                                // The whole array is pushed again after each reply, so the adapter
                                // always holds every slot set so far.
                                adapter.setStatus(status);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {

                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                    }
                }
        );
    }
}
