/*
 * Loads one lesson's details by its id and shows the title, content, speaker line and collect
 * state. A LoadDataLayout covers the screen while loading and on failure. The reload listener
 * reruns the same request, and each callback leaves the layout at SUCCESS, ERROR or NO_NETWORK.
 */
package com.oblatra.xwjk.kroom;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.LessonDetailsResponse;

import java.util.HashMap;
import java.util.Map;

public class LessonReplayActivity extends BaseActivity {
    private TextView tvTitle, tvCollect, tvContent, tvDoctor;
    private LoadDataLayout loadDataLayout;//加载数据布局

    /**
     * Read once from the "lessonId" Intent extra and sent as "cid" on every load, reloads
     * included.
     */
    private String lessonId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_lesson_replay);
        // initView must run first, because it assigns lessonId and loadDataLayout, which
        // getLessonDetails reads at once.
        initView();
        getLessonDetails();
    }

    private void initView() {
        setStatusBarHeight();

        lessonId = getIntent().getStringExtra("lessonId");

        tvTitle = (TextView) findViewById(R.id.tv_lesson_replay_title);
        tvCollect = (TextView) findViewById(R.id.tv_lesson_replay_collect);
        tvCollect.setOnClickListener(this);
        tvContent = (TextView) findViewById(R.id.tv_lesson_replay_content);
        tvDoctor = (TextView) findViewById(R.id.tv_lesson_replay_doctor);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Any retry from the layout, whatever status it showed, reruns the request with the same
        // lessonId.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getLessonDetails();
            }
        });
    }

    public void getLessonDetails() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("cid", lessonId);
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "6006",
                params, LessonDetailsResponse.class, new JsonHttpRepSuccessListener<LessonDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(LessonDetailsResponse obj, String msg) {
                        // If classroom_detatils is null, the NullPointerException lands in the
                        // catch and the screen shows ERROR; SUCCESS is set only after every view
                        // is filled.
                        try {
                            tvTitle.setText(obj.classroom_detatils.title);
                            tvContent.setText(obj.classroom_detatils.content);
                            tvDoctor.setText(obj.classroom_detatils.speaker + "　" + obj.classroom_detatils.jobtitle);
                            // is_collect 0 gives "收藏" and the false icon; any other value, not
                            // only 1, gives "已收藏" and the true icon.
                            tvCollect.setText(obj.classroom_detatils.is_collect == 0 ? "收藏" : "已收藏");
                            tvCollect.setCompoundDrawablesWithIntrinsicBounds(0, obj.classroom_detatils.is_collect == 0 ? R.drawable.icon_sc_false : R.drawable.icon_sc_true, 0, 0);
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onRequestFail(String json, String message) {
                        // The server's message becomes the error text shown with the ERROR state.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(message);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] repData, Map<String, String> responseHeaders) {
                        // Every transport failure shows NO_NETWORK, whatever isNoNet or the status
                        // code says.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }
}
