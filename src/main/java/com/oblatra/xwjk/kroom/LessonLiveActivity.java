/*
 * Shows the details of one lesson chosen by the lessonId extra: title, content, speaker with job
 * title, and a collect button whose text and top icon follow the server's is_collect flag.
 * onCreate registers the activity with the application, sets the layout, wires the views and then
 * requests the details; the reload button on the error screen repeats that request.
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

public class LessonLiveActivity extends BaseActivity {

    private String lessonId;
    private TextView tvTitle, tvContent, tvDoctor;
    private TextView tvCollect;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application's activity list before the layout is set.
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_lesson_live);
        // initView must run before getLessonDetails, which reads lessonId and loadDataLayout that
        // initView assigns.
        initView();
        getLessonDetails();
    }

    private void initView() {
        setStatusBarHeight();
        // A missing extra leaves lessonId null, and it goes into the request map as null.
        lessonId = getIntent().getStringExtra("lessonId");

        tvTitle = (TextView) findViewById(R.id.tv_lesson_live_title);
        tvCollect = (TextView) findViewById(R.id.tv_lesson_live_collect);
        // This class defines no onClick, so the tap is handled by the onClick it inherits.
        tvCollect.setOnClickListener(this);
        tvContent = (TextView) findViewById(R.id.tv_lesson_live_content);
        tvDoctor = (TextView) findViewById(R.id.tv_lesson_live_doctor);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getLessonDetails();
            }
        });
    }

    // 课程详情
    public void getLessonDetails() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> mapmap = new HashMap<>();
        // cid is the only parameter sent.
        mapmap.put("cid", lessonId);
        AsynHttpRequest.httpPost(false, this,
                "https://api.example/base/version1.0/app", "6006", mapmap, LessonDetailsResponse.class, new
                        JsonHttpRepSuccessListener<LessonDetailsResponse>() {

                            @Override
                            public void onRequestSuccess(LessonDetailsResponse bean, String msg) {
                                try {
                                    // The status is set to 11 before the fields are read. If
                                    // classroom_detatils is null, the exception is caught and the
                                    // error status is shown.
                                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                    tvTitle.setText(bean.classroom_detatils.title);
                                    tvContent.setText(bean.classroom_detatils.content);
                                    // Speaker and job title are joined by a full-width space.
                                    tvDoctor.setText(bean.classroom_detatils.speaker + "　" + bean.classroom_detatils.jobtitle);
                                    // is_collect 0 shows "收藏" with the empty icon; any other
                                    // value, e.g. 1, shows "已收藏" with the filled one.
                                    tvCollect.setText(bean.classroom_detatils.is_collect == 0 ? "收藏" : "已收藏");
                                    // The icon goes in the top slot; 0 for the other three sides
                                    // means no drawable there.
                                    tvCollect.setCompoundDrawablesWithIntrinsicBounds(0, bean.classroom_detatils.is_collect == 0 ? R.drawable.icon_sc_false : R.drawable.icon_sc_true, 0, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                                }
                            }

                            @Override
                            public void onRequestFail(String code, String failMsg) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                                loadDataLayout.setErrorText(failMsg);
                            }

                        }, new JsonHttpRepFailListener() {

                            @Override
                            public void onError(boolean isNoNet, int statusCode,
                                                byte[] responseBody, Map<String, String> headers) {
                                // Any transport error shows the no-network state and sets no error
                                // text.
                                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                            }
                        }
        );
    }

}
