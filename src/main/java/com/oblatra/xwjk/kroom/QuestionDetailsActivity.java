/*
 * Shows one question's conversation thread, with the asking doctor's card above it. Loading starts
 * with the details request "4007", which rebuilds the list: the first row is built from the
 * question itself and the replies follow. On success it chains the status request "4009", which
 * sets the tip text and action button, and the doctor request "4004", which fills the header card.
 * Pull-to-refresh reruns the same chain without the loading overlay. Tapping a voice row plays its
 * audio and animates the bubble icon, and tapping an image opens a viewer over every reply that
 * has images.
 */
package com.oblatra.xwjk.kroom;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.adapter.AdapterQuestionDetails;
import com.oblatra.xwjk.appointment.DoctorInfoActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.DoctorInfoResponse;
import com.oblatra.xwjk.response.QuestionDetailsResponse;
import com.oblatra.xwjk.response.QuestionStatusResponse;
import com.oblatra.xwjk.tools.MediaManager;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionDetailsActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * questionId comes from the launching intent. doctorId stays empty until a details response
     * arrives, and getDoctorInfo does nothing while it is empty.
     */
    private String questionId = "", doctorId = "";
    private LinearLayout layoutDocInfo;
    private TextView tvTip, tvName, tvPosition, tvInfo;
    private Button btnOperation;
    private CircularImage ivHead;
    private XListView xListView;
    private AdapterQuestionDetails adapterQuestionDetails;
    /**
     * listChat is the adapter's backing list, with the question row first and then the replies.
     * listPic holds only the replies whose imagelist is non-empty, and the image viewer is indexed
     * against it.
     */
    private List<QuestionDetailsResponse.QuestionChat> listChat, listPic;
    /**
     * Latest status response, written by getQuestionStatus and read by onClick to decide what the
     * action button does.
     */
    private QuestionStatusResponse obj;
    /**
     * Voice icons whose animation is currently shown, kept so the next tap can reset them to the
     * static image.
     */
    private ImageView ivLeft, ivRight;
    private AnimationDrawable animationDrawableLeft, animationDrawableRight;
    private LoadDataLayout loadDataLayout;
    /**
     * True until the first pull-to-refresh, which sets it false for good. From then on, none of
     * the three requests switches the overlay to LOADING.
     */
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_question_details);

        initView();
        getQuestionDetails();
    }

    private void initView() {
        setTitles("问题详情");
        // getStringExtra returns null when the extra is missing, and that null is then sent as
        // "questions_id".
        questionId = getIntent().getStringExtra("questionId");
        layoutDocInfo = findViewById(R.id.layout_question_details_info);
        layoutDocInfo.setOnClickListener(this);
        tvTip = findViewById(R.id.tv_question_details_tip);
        btnOperation = findViewById(R.id.btn_question_details_operation);
        btnOperation.setOnClickListener(this);
        ivHead = findViewById(R.id.iv_question_details_head);
        tvName = findViewById(R.id.tv_question_details_name);
        tvPosition = findViewById(R.id.tv_question_details_position);
        tvInfo = findViewById(R.id.tv_question_details_info);
        xListView = findViewById(R.id.xlv_question_details);

        listPic = new ArrayList<>();
        listChat = new ArrayList<>();
        // The adapter keeps a reference to listChat, so the success handler clears and refills
        // this same list and then calls notifyDataSetChanged instead of creating a new adapter.
        adapterQuestionDetails = new AdapterQuestionDetails(this, listChat);
        adapterQuestionDetails.setCheckImageListener(new AdapterQuestionDetails.CheckImageListener() {
            @Override
            public void checkImage(QuestionDetailsResponse.QuestionChat item) {
                // The index is the tapped item's position within listPic, not within listChat. For
                // example, with replies [text, image A, voice, image B], tapping B gives 1.
                int index = listPic.indexOf(item);
                // Const.listPics is a static list shared with ImageCheckActivity. It is rebuilt on
                // every tap from the imagelist strings, in the same order as listPic, so the
                // "index" extra lines up with it.
                Const.listPics.clear();
                for (QuestionDetailsResponse.QuestionChat data : listPic) {
                    Const.listPics.add(data.imagelist);
                }
                mSwipeBackHelper.forward(new Intent(QuestionDetailsActivity.this, ImageCheckActivity.class)
                        .putExtra("index", index));
            }
        });
        xListView.setAdapter(adapterQuestionDetails);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before anything new starts, the previously animated icons are reset and the
                // fields nulled. A completion callback from an earlier playback then finds null,
                // or the newly tapped view, instead of the old one.
                if (ivLeft != null) {
                    ivLeft.setImageResource(R.drawable.zfg_ic_yuyin_three);
                    ivLeft = null;
                }
                if (ivRight != null) {
                    ivRight.setImageResource(R.drawable.zfg_ic_yuyin_right_three);
                    ivRight = null;
                }
                // position 0 is the list header
                String voice = listChat.get(position - 1).voice;
                if (!Utils.isEmpty(voice)) {
                    // Type "0" rows use the left-side voice view and all other types use the right
                    // side. The question row is built with type "1" and an empty voice, so it
                    // never plays.
                    if (listChat.get(position - 1).type.equals("0")) {
                        ivLeft = view.findViewById(R.id.iv_adapter_question_details_left_voice);
                        ivLeft.setImageResource(R.drawable.play_left);
                        animationDrawableLeft = (AnimationDrawable) ivLeft.getDrawable();
                        animationDrawableLeft.start();
                        // The completion callback reads ivLeft when playback ends, not when it
                        // starts. If another row was tapped meanwhile, the field may already be
                        // null or point at the new view.
                        MediaManager.playSound(voice,
                                new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        animationDrawableLeft.stop();
                                        if (ivLeft != null)
                                            ivLeft.setImageResource(R.drawable.zfg_ic_yuyin_three);
                                    }
                                });
                    } else {
                        ivRight = view.findViewById(R.id.iv_adapter_question_details_right_voice);
                        ivRight.setImageResource(R.drawable.play_right);
                        animationDrawableRight = (AnimationDrawable) ivRight.getDrawable();
                        animationDrawableRight.start();
                        MediaManager.playSound(voice,
                                new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        animationDrawableRight.stop();
                                        if (ivRight != null)
                                            ivRight.setImageResource(R.drawable.zfg_ic_yuyin_right_three);
                                    }
                                });
                    }
                }
            }
        });
        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // Reload from the error or no-network screen restarts the whole details, status
                // and doctor chain.
                getQuestionDetails();
            }
        });
    }

    /**
     * Every outcome calls Utils.onLoad on the list, so the pull-refresh header is stopped whether
     * the request succeeds, is rejected by the server, or fails on the network.
     */
    public void getQuestionDetails() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("questions_id", questionId);
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "4007", map,
                QuestionDetailsResponse.class, new
                JsonHttpRepSuccessListener<QuestionDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(QuestionDetailsResponse obj, String msg) {
                        // Any exception while building the rows is printed and swallowed. In that
                        // case the status and doctor requests below are not issued, because they
                        // come after the list building.
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            doctorId = obj.doctor_id;
                            Utils.onLoad(false, 0, xListView);
                            listChat.clear();
                            listPic.clear();
                            // The question is shown as a chat row of type "1", labelled "提问者" and
                            // tied to the current user's id. Its image paths are joined into one
                            // comma-separated string, the same form the replies carry in
                            // imagelist.
                            QuestionDetailsResponse.QuestionChat item = new QuestionDetailsResponse.QuestionChat();
                            item.voice = "";
                            item.headimg = obj.headimg;
                            item.info_id = "";
                            item.isread = "";
                            item.imagelist = getImageListString(obj.imagelist);
                            item.type = "1";
                            item.id = "";
                            item.content = obj.content;
                            item.user_name = "提问者";
                            item.username = "";
                            item.times = "";
                            item.create_time = obj.create_time;
                            item.images = "";
                            item.user_id = preferences.getUserId();
                            item.voice_len = "";
                            item.sex = obj.sex;
                            item.age = obj.age;
                            item.tagname = obj.tagname;
                            listChat.add(item);
                            listChat.addAll(obj.hflist);
                            adapterQuestionDetails.notifyDataSetChanged();
                            // listPic is rebuilt from the replies only, in reply order, so the
                            // question row's own images never enter the viewer list.
                            for (int i = 0, size = obj.hflist.size(); i < size; i++) {
                                QuestionDetailsResponse.QuestionChat data = obj.hflist.get(i);
                                if (!Utils.isEmpty(data.imagelist))
                                    listPic.add(data);
                            }
                            scrollMyListViewToBottom();//自动滑至最底部
                            // The status and doctor requests start only after doctorId has been
                            // set from this response. getDoctorInfo depends on that order.
                            getQuestionStatus();
                            getDoctorInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String retCode, String resultNote) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(resultNote);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errorNo, byte[] errorResponse,
                                        Map<String, String> headers) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    //将ListView定位到最后一行
    private void scrollMyListViewToBottom() {
        // The selection is posted so it runs after the list has handled the notifyDataSetChanged
        // above. Selecting at getCount() puts the view on the last row.
        xListView.post(new Runnable() {
            @Override
            public void run() {
                xListView.setSelection(adapterQuestionDetails.getCount());
            }
        });
    }

    /**
     * Joins each entry's ipath with commas and no trailing comma. For example, a.jpg and b.jpg
     * give "a.jpg,b.jpg", and an empty list gives "".
     */
    private String getImageListString(List<QuestionDetailsResponse.ImageList> list) {
        int size = list.size();
        if (size == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(list.get(i).ipath);
            if (i != size - 1)
                sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Maps the status codes "1" to "7" onto the tip text and action button. The button shows only
     * for "1" (pay) and "5" (evaluate), and any other code leaves both views as they were.
     */
    public void getQuestionStatus() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("questions_id", questionId);
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "4009", map,
                QuestionStatusResponse.class, new
                JsonHttpRepSuccessListener<QuestionStatusResponse>() {
                    @Override
                    public void onRequestSuccess(QuestionStatusResponse obj, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            QuestionDetailsActivity.this.obj = obj;
                            // Comparing from the literal side means a null status matches no
                            // branch instead of throwing.
                            if ("1".equals(obj.status)) {
                                tvTip.setVisibility(View.GONE);
                                btnOperation.setVisibility(View.VISIBLE);
                                btnOperation.setText("立即支付");
                            } else if ("2".equals(obj.status)) {
                                tvTip.setVisibility(View.VISIBLE);
                                tvTip.setText("待回复");
                                btnOperation.setVisibility(View.GONE);
                            } else if ("3".equals(obj.status)) {
                                tvTip.setVisibility(View.VISIBLE);
                                tvTip.setText("24小时未回复自动退款");
                                btnOperation.setVisibility(View.GONE);
                            } else if ("4".equals(obj.status)) {
                                tvTip.setVisibility(View.VISIBLE);
                                tvTip.setText("48小时多次追问");
                                btnOperation.setVisibility(View.GONE);
                            } else if ("5".equals(obj.status)) {
                                tvTip.setVisibility(View.GONE);
                                btnOperation.setVisibility(View.VISIBLE);
                                btnOperation.setText("立即评价");
                            } else if ("6".equals(obj.status)) {
                                tvTip.setVisibility(View.VISIBLE);
                                tvTip.setText("已评价");
                                btnOperation.setVisibility(View.GONE);
                            } else if ("7".equals(obj.status)) {
                                tvTip.setVisibility(View.VISIBLE);
                                tvTip.setText("已关闭");
                                btnOperation.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String retCode, String resultNote) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(resultNote);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errorNo, byte[] errorResponse,
                                        Map<String, String> headers) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    /**
     * Returns early while doctorId is empty, so the header card stays hidden. This method is the
     * only place that makes the card visible.
     */
    public void getDoctorInfo() {
        if (Utils.isEmpty(doctorId))
            return;
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("doctor_id", doctorId);
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "4004", map,
                DoctorInfoResponse.class, new
                JsonHttpRepSuccessListener<DoctorInfoResponse>() {
                    @Override
                    public void onRequestSuccess(DoctorInfoResponse obj, String msg) {
                        try {
                            layoutDocInfo.setVisibility(View.VISIBLE);
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            Utils.showImage(QuestionDetailsActivity.this, obj.imagepath, R.drawable.ys, ivHead);
                            tvName.setText(obj.doctor_name);
                            tvPosition.setText("[" + obj.jobtitle + "]");
                            // Hospital and department are separated by a full-width space.
                            tvInfo.setText(obj.hospital_name + "　" + obj.deptname);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String retCode, String resultNote) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(resultNote);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errorNo, byte[] errorResponse,
                                        Map<String, String> headers) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the evaluation screen opened from onClick. A RESULT_OK return
        // re-fetches only the status, so the tip and button reflect the new state.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                getQuestionStatus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_question_details_operation:
                // Only status "5" opens the evaluation screen. With status "1" the button is
                // visible but a click does nothing here.
                if (obj.status.equals("5")) {
                    mSwipeBackHelper.forward(new Intent(this, SubmitEvaluateActivity.class)
                            .putExtra("questionId", questionId), 0);
                }
                break;
            case R.id.layout_question_details_info:
                // Opens the doctor's profile with isAsk set to true, using doctorId as filled in
                // by the details response.
                mSwipeBackHelper.forward(new Intent(this, DoctorInfoActivity.class)
                        .putExtra("doctorId", doctorId).putExtra("isAsk", true));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Turning the overlay off before reloading keeps the list visible while the pull header
        // shows progress. The flag is never set back.
        showLoadDataLayout = false;
        getQuestionDetails();
    }

    @Override
    public void onLoadMore() {
    }
}
