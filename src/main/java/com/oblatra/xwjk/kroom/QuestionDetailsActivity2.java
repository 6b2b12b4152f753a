/*
 * Shows one question's thread with a doctor and lets the user reply to it. getQuestionDetails
 * loads the question and its replies, puts the question itself in as the first row, and then
 * chains getQuestionStatus and getDoctorInfo to set the bottom bar and the doctor card. A reply
 * can be text, emoji, a photo, or a held-down voice recording. Media first goes through doUpload,
 * which stores the returned image id or voice path in imgID or mFileName2 and then calls
 * chatSubmit. chatSubmit posts the reply, clears those fields and time, sends a group text message
 * through EMClient and reloads the thread. Incoming chat SDK messages and pull-to-refresh also
 * reload the whole thread.
 */
package com.oblatra.xwjk.kroom;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.AdapterQuestionDetails;
import com.oblatra.xwjk.appointment.DoctorInfoActivity;
import com.oblatra.xwjk.chat.DoctorListActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.net.MultipartRequest;
import com.oblatra.xwjk.response.CircleMsgResponse;
import com.oblatra.xwjk.response.DoctorInfoResponse;
import com.oblatra.xwjk.response.QuestionDetailsResponse;
import com.oblatra.xwjk.response.QuestionStatusResponse;
import com.oblatra.xwjk.response.UploadResponse;
import com.oblatra.xwjk.tools.KeyboardUtil;
import com.oblatra.xwjk.tools.MediaManager;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.XListView;
import com.oblatra.xwjk.view.emoji.EmojiWidget;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TextWatcher switches between the send and add buttons as the input changes, and the XListView
 * listener turns pull-to-refresh into a full reload of the thread.
 */
public class QuestionDetailsActivity2 extends BaseActivity implements TextWatcher, XListView.IXListViewListener {

    public static final String KEY_BUNDLE = "bundle";

    public static final String KEY_URL = "url";

    /**
     * Holds the current instance from onCreate until onDestroy, and is null otherwise.
     */
    public static QuestionDetailsActivity2 ac;

    public static boolean get;

    private EditText etInput;

    private ImageView ivAdd;

    private TextView btnSend;

    /**
     * Photo and camera panel. Whether it or the emoji panel is visible decides whether the
     * viewEmpty overlay is shown.
     */
    private LinearLayout llayoutPics;

    /**
     * Overlay view whose click hides the keyboard and both panels. It is shown while the keyboard
     * or either panel is open.
     */
    private View viewEmpty;

    private CheckBox cbChart;

    private TextView tvYuyin;

    /**
     * Backing list of the adapter. Index 0 is always the synthesized question row and the server
     * replies follow it. The list is cleared and refilled on every reload.
     */
    public List<QuestionDetailsResponse.QuestionChat> listChat;

    /**
     * Replies from the server list whose imagelist is not empty, in list order. A row's index here
     * is the index handed to the image viewer.
     */
    public List<QuestionDetailsResponse.QuestionChat> listPic;

    private AdapterQuestionDetails adapterQuestionDetails;

    private AnimationDrawable animationDrawableLeft;

    private AnimationDrawable animationDrawableRight;

    /**
     * Voice icon of the left-hand row now playing. It is cleared when another row is tapped, so a
     * late completion callback no longer resets that view.
     */
    private ImageView ivLeft;

    private ImageView ivRight;

    private InputMethodManager imm;

    private TextView tvTip;

    private Button btnOperation;

    /**
     * Last status response, set by getQuestionStatus and read when the operation button is
     * clicked. It stays null until a status call succeeds.
     */
    private QuestionStatusResponse obj;

    private LinearLayout layoutInput;

    private ProgressDialog progressDialog;

    private LinearLayout layoutDocInfo;

    private CircularImage ivHead;

    private TextView tvName;

    private TextView tvPosition;

    private TextView tvInfo;

    /**
     * Whether lifting the finger should upload the recording. It is set true on press and false
     * once the finger moves more than 100 px vertically or the gesture is cancelled.
     */
    private boolean submit;

    // 按下录音按钮时的纵坐标
    private float startY;

    /**
     * Local path of the current recording. startVoice gives it a new random file name on each
     * press.
     */
    private String mFileName = "";
    /**
     * Server-side voice path returned by a voice upload. chatSubmit sends it and clears it after a
     * successful post.
     */
    private String mFileName2 = "";
    /**
     * Created fresh for each recording and null while idle. stopVoice relies on null to skip
     * stopping.
     */
    private MediaRecorder mRecorder = null;
    private PopupWindow popupWindow;
    private TextView tvTime;
    private TextView tvToast;
    /**
     * Seconds counted while the record button is held. It is sent as voice_len and reset to 0 when
     * a recording is too short or cancelled, or after a successful submit.
     */
    private int time = 0;
    private Handler handler = new Handler();
    /**
     * 0 for image uploads (camera or gallery) and 1 for voice. onActivityResult also accepts 2,
     * using original rather than compressed paths. The value picks the upload parameters and which
     * field receives the result.
     */
    private int uploadType;
    /**
     * Local file paths for the next doUpload. Callers clear it before filling it.
     */
    private List<String> listLocal;
    private LoadingDialog ld;
    private RequestQueue mRequestQueue;
    public String times = "";
    public String ivSilkHead = "";
    public String uid = "";
    public String pid = "";
    public String endTimes = "";
    /**
     * Adds one second to time, shows it in the popup and reschedules itself. It is first posted
     * one second after the press and removed on release. For example, a 3.5 s hold runs it at 1, 2
     * and 3 s, giving time 3, which passes the minimum-length check.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            time = time + 1;
            tvTime.setText(time + "");
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * cid, type and groupID build the group message sent after each successful reply. content
     * holds the text copied when send is pressed, and imgID holds the id of an uploaded image
     * waiting to be posted.
     */
    public String cid = "";
    public String type = "1";
    public String content = "";
    public String imgID = "";
    public String groupID = "";
    /**
     * Emoji panel, its pager and page cursor, and the button that toggles the panel.
     */
    LinearLayout ll_emoji;
    ViewPager emojiViewpage;
    LinearLayout emojiCursor;
    private CircleMsgResponse object;
    ImageView tv_chat_emoji;
    private XListView xListView;

    private EmojiWidget emojiWidget;
    /**
     * Message code passed to EmojiWidget. mUIHandler forwards only messages with this what value.
     */
    private static final int ON_EMOJI_CHANGE = 0xc1;

    /**
     * questionId comes from the launching intent. doctorId and chatId are filled from the details
     * response: getDoctorInfo needs doctorId, and chatSubmit posts to chatId.
     */
    private String questionId = "";
    private String doctorId = "";
    private String chatId = "";

    /**
     * initView runs before the chat listener is registered and the first request starts, because
     * both callbacks use the views and lists it creates. The listener is removed again in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_question_details2);
        ac = this;
        initView();

        EMClient.getInstance().chatManager().addMessageListener(msgListener);

        getQuestionDetails();
    }

    /**
     * Voice playback in MediaManager is paused and resumed along with the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        MediaManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaManager.resume();
    }

    /**
     * Clears the static instance and stops incoming messages from reloading this screen. It also
     * releases the player and stops the Volley queue, which exists only if an upload was ever
     * started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ac = null;

        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        MediaManager.release();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    /**
     * Reads questionId and wires every view: the adapter and its image and link callbacks,
     * tap-to-play voice, hold-to-record, the voice/text toggle, the emoji widget and the keyboard
     * listener.
     */
    void initView() {
        setTitles("问题详情");

        listLocal = new ArrayList<>();

        questionId = getIntent().getStringExtra("questionId");

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        etInput = (EditText) findViewById(R.id.et_chat);
        ivAdd = (ImageView) findViewById(R.id.iv_chat_add);
        btnSend = (TextView) findViewById(R.id.btn_chat_send);
        llayoutPics = (LinearLayout) findViewById(R.id.llayout_chat_pics);

        ivAdd.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        findViewById(R.id.tv_chat_take).setOnClickListener(this);
        findViewById(R.id.tv_chat_photos).setOnClickListener(this);

        emojiViewpage = (ViewPager) findViewById(R.id.emoji_viewpage);
        emojiCursor = (LinearLayout) findViewById(R.id.emoji_cursor);
        ll_emoji = (LinearLayout) findViewById(R.id.ll_emoji);
        tv_chat_emoji = (ImageView) findViewById(R.id.tv_chat_emoji);
        tv_chat_emoji.setOnClickListener(this);
        etInput.addTextChangedListener(this);
        xListView = (XListView) findViewById(R.id.xlv_chat);
        listChat = new ArrayList<>();
        listPic = new ArrayList<>();
        adapterQuestionDetails = new AdapterQuestionDetails(this, listChat);
        // Rebuilds the shared Const.listPics from the image strings in listPic, then opens the
        // viewer at the tapped row's index in listPic.
        adapterQuestionDetails.setCheckImageListener(new AdapterQuestionDetails.CheckImageListener() {
            @Override
            public void checkImage(QuestionDetailsResponse.QuestionChat obj) {
                int index = listPic.indexOf(obj);

                Const.listPics.clear();
                for (QuestionDetailsResponse.QuestionChat temp : listPic) {
                    Const.listPics.add(temp.imagelist);
                }

                mSwipeBackHelper.forward(new Intent(QuestionDetailsActivity2.this, ImageCheckActivity.class).putExtra("index", index));
            }
        });
        xListView.setAdapter(adapterQuestionDetails);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        // Any icon still animating is first reset to its static image, so only one row shows
        // playback. Row positions are one ahead of listChat indexes, so the row is read at
        // position - 1.
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ivLeft != null) {
                    ivLeft.setImageResource(R.drawable.zfg_ic_yuyin_three);
                    ivLeft = null;
                }
                if (ivRight != null) {
                    ivRight.setImageResource(R.drawable.zfg_ic_yuyin_right_three);
                    ivRight = null;
                }

                //播放语音
                String path = listChat.get(position - 1).voice;
                if (!Utils.isEmpty(path)) {
                    // Rows of type "0" use the left-hand voice view and all other types the
                    // right-hand one. The synthesized question row has type "1", so it is a
                    // right-hand row.
                    if (listChat.get(position - 1).type.equals("0")) {
                        ivLeft = (ImageView) view.findViewById(R.id.iv_adapter_question_details_left_voice);
                        ivLeft.setImageResource(R.drawable.play_left);
                        animationDrawableLeft = (AnimationDrawable) ivLeft.getDrawable();
                        animationDrawableLeft.start();

                        // When playback finishes, the animation stops, and the static icon comes
                        // back only if no other tap has cleared ivLeft in the meantime.
                        MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                animationDrawableLeft.stop();
                                if (ivLeft != null)
                                    ivLeft.setImageResource(R.drawable.zfg_ic_yuyin_three);
                            }
                        });
                    } else {
                        ivRight = (ImageView) view.findViewById(R.id.iv_adapter_question_details_right_voice);
                        ivRight.setImageResource(R.drawable.play_right);
                        animationDrawableRight = (AnimationDrawable) ivRight.getDrawable();
                        animationDrawableRight.start();

                        MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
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

        tvYuyin = (TextView) findViewById(R.id.tv_yuyin);
        // Press shows the popup, starts recording and starts the counter. Move arms or disarms
        // cancelling, and cancel forces no submit. Release or cancel dismisses the popup and stops
        // both recorder and counter, then uploads only if submit is still true and at least 3
        // seconds were counted. Returning true consumes every event, so move and up keep arriving.
        tvYuyin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startY = event.getY();
                    submit = true;
                    showRecordWindow();
                    startVoice();
                    handler.postDelayed(runnable, 1000);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float end = event.getY();
                    float moveDistance = Math.abs(startY - end);
                    // For example, a press at y 500 moved to 380 gives a distance of 120, which
                    // arms cancel. Moving back to 450 gives 50, and sending is armed again.
                    if (moveDistance > 100) {
                        tvToast.setText("松开手指，取消发送");
                        submit = false;
                    } else {
                        tvToast.setText("手指上滑，取消发送");
                        submit = true;
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    submit = false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    stopVoice();
                    handler.removeCallbacks(runnable);
                    if (submit) {
                        // Too short: time is reset and nothing is uploaded. On the long-enough
                        // path time is kept so chatSubmit can send it as voice_len.
                        if (time < 3) {
                            Utils.showToast(QuestionDetailsActivity2.this, "录音时间太短");
                            time = 0;
                        } else {
                            // The voice file is sent through the same upload path as images, with
                            // uploadType 1. The upload callback stores the server path in
                            // mFileName2 and then submits.
                            listLocal.clear();
                            listLocal.add(mFileName);
                            uploadType = 1;
                            doUpload();
                        }
                    } else {
                        time = 0;
                    }
                }
                return true;
            }
        });
        cbChart = (CheckBox) findViewById(R.id.cb_chart_type);
        // Checking the box swaps the text field for the hold-to-talk button, and also hides the
        // keyboard and the emoji panel. Unchecking brings the text field back.
        cbChart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvYuyin.setVisibility(View.VISIBLE);
                    EditText editText = (EditText) findViewById(R.id.et_chat);
                    editText.setVisibility(View.GONE);
                    Utils.dismissInputPad(QuestionDetailsActivity2.this, etInput);
                    ll_emoji.setVisibility(View.GONE);
                } else {
                    tvYuyin.setVisibility(View.GONE);
                    EditText editText = (EditText) findViewById(R.id.et_chat);
                    editText.setVisibility(View.VISIBLE);
                }
            }
        });
        adapterQuestionDetails.setUrlClickListener(new AdapterQuestionDetails.UrlClickListener() {
            @Override
            public void urlclick(String url) {
                mSwipeBackHelper.forward(new Intent(QuestionDetailsActivity2.this, WebAc.class).putExtra("title", "").putExtra(KEY_URL, url));
            }
        });
        // The widget posts ON_EMOJI_CHANGE messages to mUIHandler, which hands them back to
        // refreshWidgetUI.
        emojiWidget = new EmojiWidget(this, ON_EMOJI_CHANGE, mUIHandler, etInput, emojiViewpage, emojiCursor);
        //语音
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("mRecorder", "prepare() failed");
        }

        mRecorder.release();
        mRecorder = null;

        viewEmpty = findViewById(R.id.flayout);
        viewEmpty.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("加载中，请稍候...");

        // The overlay appears whenever the keyboard opens, and the emoji panel closes then. When
        // the keyboard hides, the overlay stays only while the picture or emoji panel is still
        // open.
        new KeyboardUtil(this).setOnKeyboardChangeListener(new KeyboardUtil.KeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int keyBoardHeight) {
                viewEmpty.setVisibility(View.VISIBLE);
                ll_emoji.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHide() {
                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
            }
        });

        layoutDocInfo = (LinearLayout) findViewById(R.id.layout_question_details_info);
        layoutDocInfo.setOnClickListener(this);
        tvTip = (TextView) findViewById(R.id.tv_question_details_tip);
        btnOperation = (Button) findViewById(R.id.btn_question_details_operation);
        btnOperation.setOnClickListener(this);
        layoutInput = (LinearLayout) findViewById(R.id.layout_question_details_input);
        ivHead = (CircularImage) findViewById(R.id.iv_question_details_head);
        tvName = (TextView) findViewById(R.id.tv_question_details_name);
        tvPosition = (TextView) findViewById(R.id.tv_question_details_position);
        tvInfo = (TextView) findViewById(R.id.tv_question_details_info);
    }

    /**
     * Returns the input area to its default state by hiding the emoji panel.
     */
    private void showInitStatus() {
        ll_emoji.setVisibility(View.GONE);
    }

    /**
     * Each panel branch changes the panels first and then recomputes the overlay: it is visible
     * exactly when the picture panel or the emoji panel is visible.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.flayout:
                llayoutPics.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                ll_emoji.setVisibility(View.GONE);
                viewEmpty.setVisibility(View.GONE);
                break;
            case R.id.iv_chat_add:
                // Toggles the picture panel. The keyboard and emoji panel are always closed so
                // that only one input surface is open.
                llayoutPics.setVisibility(llayoutPics.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                ll_emoji.setVisibility(View.GONE);
                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_chat_send:
                llayoutPics.setVisibility(View.GONE);

                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);

                ll_emoji.setVisibility(View.GONE);

                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }

                // The text is copied into content, but chatSubmit reads the input field again
                // itself.
                content = etInput.getText().toString();

                chatSubmit();

                break;
            // The button's action follows the order type in the last status response. Type "5"
            // opens the evaluation screen.
            case R.id.btn_question_details_operation:
                if (obj.ordertype.equals("1")) {

                } else if (obj.ordertype.equals("5")) {
                    mSwipeBackHelper.forward(SubmitEvaluateActivity.class, 0);
                }
                break;
            case R.id.layout_question_details_info:
                ll_emoji.setVisibility(View.GONE);
                mSwipeBackHelper.forward(new Intent(this, DoctorInfoActivity.class).putExtra("doctorId", doctorId).putExtra("isAsk", true));
                break;
            case R.id.flayout_view_title:
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", object);
                mSwipeBackHelper.forward(new Intent(this, DoctorListActivity.class).putExtras(bundle));
                break;
            case R.id.tv_chat_photos:
                ll_emoji.setVisibility(View.GONE);

                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                selectPhoto();
                break;
            case R.id.tv_chat_take:
                ll_emoji.setVisibility(View.GONE);

                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                takePhoto();
                break;
            // When the emoji panel opens, the keyboard is dismissed first and the panel appears
            // 500 ms later, so the two are not on screen together. The overlay check below runs at
            // once, before the delayed show.
            case R.id.tv_chat_emoji://  表情
                llayoutPics.setVisibility(View.GONE);
                if (ll_emoji.getVisibility() == View.GONE) {
                    Utils.dismissInputPad(QuestionDetailsActivity2.this, etInput);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll_emoji.setVisibility(View.VISIBLE);
                        }
                    }, 500);

                } else {
                    showInitStatus();

                }

                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Posts questions_id. On success it records doctorId and chatId, ends the refresh indicator
     * and rebuilds listChat and listPic. It then scrolls to the end and chains the status and
     * doctor-info requests. Failure and network error only end the refresh indicator, and
     * exceptions in the success path are caught and printed.
     */
    public void getQuestionDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("questions_id", questionId);
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "4007", params, QuestionDetailsResponse.class, new JsonHttpRepSuccessListener<QuestionDetailsResponse>() {
            @Override
            public void onRequestSuccess(QuestionDetailsResponse obj, String msg) {
                try {
                    doctorId = obj.doctor_id;
                    chatId = obj.chatid;
                    Utils.onLoad(false, 0, xListView);
                    listChat.clear();
                    listPic.clear();
                    // The question is shown as a chat row built from the top-level response
                    // fields. Its images are joined into one comma-separated string, and the
                    // current user's id marks it as the user's own row.
                    QuestionDetailsResponse.QuestionChat ques = new QuestionDetailsResponse.QuestionChat();
                    ques.voice = "";
                    ques.headimg = obj.headimg;
                    ques.info_id = "";
                    ques.isread = "";
                    ques.imagelist = getImageListString(obj.imagelist);
                    ques.type = "1";
                    ques.id = "";
                    ques.content = obj.content;
                    ques.user_name = "提问者";
                    ques.username = "";
                    ques.times = "";
                    ques.create_time = obj.create_time;
                    ques.images = "";
                    ques.user_id = preferences.getUserId();
                    ques.voice_len = "";
                    ques.sex = obj.sex;
                    ques.age = obj.age;
                    ques.tagname = obj.tagname;

                    listChat.add(ques);
                    listChat.addAll(obj.hflist);
                    adapterQuestionDetails.notifyDataSetChanged();
                    // Only reply rows are scanned, so the question's own images never enter
                    // listPic.
                    for (int i = 0, len = obj.hflist.size(); i < len; i++) {
                        QuestionDetailsResponse.QuestionChat temp = obj.hflist.get(i);
                        if (!Utils.isEmpty(temp.imagelist)) {
                            listPic.add(temp);
                        }
                    }
                    // Status and doctor info are requested only after a successful load, so
                    // getDoctorInfo sees the doctorId just set. Each refresh runs them again.
                    scrollMyListViewToBottom();
                    getQuestionStatus();
                    getDoctorInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean offline, int status, byte[] data, Map<String, String> headers) {
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    /**
     * Posted to the list so the selection is applied after the new data is laid out. Selecting at
     * the item count brings the last row into view.
     */
    private void scrollMyListViewToBottom() {
        xListView.post(new Runnable() {
            @Override
            public void run() {
                xListView.setSelection(adapterQuestionDetails.getCount());
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Exactly one of the two buttons is visible: send when there is text, add when the field is
     * empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        btnSend.setVisibility(Utils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
        ivAdd.setVisibility(Utils.isEmpty(s.toString()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Joins each ipath with commas and no trailing comma. For example, ipaths a.jpg and b.jpg give
     * "a.jpg,b.jpg", and an empty list gives "".
     */
    private String getImageListString(List<QuestionDetailsResponse.ImageList> list) {
        int size = list.size();
        if (size == 0) {
            return "";
        } else {
            StringBuilder temp = new StringBuilder();
            for (int i = 0; i < size; i++) {
                temp.append(list.get(i).ipath);
                if (i != size - 1) {
                    temp.append(",");
                }
            }
            return temp.toString();
        }
    }

    /**
     * Pull-to-refresh reloads the question, status and doctor card. Load-more is turned off in
     * initView, so onLoadMore has nothing to do.
     */
    @Override
    public void onRefresh() {
        getQuestionDetails();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Stores the response for the operation button and sets the bottom bar by status. Statuses "1"
     * to "7" all hide the input bar. "1" and "5" show the button as pay or evaluate, and the
     * others show a tip text. Any other status leaves the views as they were, and failures are
     * ignored.
     */
    public void getQuestionStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("questions_id", questionId);
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "4007", params, QuestionStatusResponse.class, new JsonHttpRepSuccessListener<QuestionStatusResponse>() {
            @Override
            public void onRequestSuccess(QuestionStatusResponse obj, String msg) {
                try {
                    QuestionDetailsActivity2.this.obj = obj;
                    if ("1".equals(obj.status)) {
                        layoutInput.setVisibility(View.GONE);
                        tvTip.setVisibility(View.GONE);
                        btnOperation.setVisibility(View.VISIBLE);
                        btnOperation.setText("立即支付");
                    } else if ("2".equals(obj.status)) {
                        layoutInput.setVisibility(View.GONE);
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText("待回复");
                        btnOperation.setVisibility(View.GONE);
                    } else if ("3".equals(obj.status)) {
                        layoutInput.setVisibility(View.GONE);
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText("24小时未回复自动退款");
                        btnOperation.setVisibility(View.GONE);
                    } else if ("4".equals(obj.status)) {
                        layoutInput.setVisibility(View.GONE);
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText("48小时多次追问");
                        btnOperation.setVisibility(View.GONE);
                    } else if ("5".equals(obj.status)) {
                        layoutInput.setVisibility(View.GONE);
                        tvTip.setVisibility(View.GONE);
                        btnOperation.setVisibility(View.VISIBLE);
                        btnOperation.setText("立即评价");
                    } else if ("6".equals(obj.status)) {
                        layoutInput.setVisibility(View.GONE);
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText("已评价");
                        btnOperation.setVisibility(View.GONE);
                    } else if ("7".equals(obj.status)) {
                        layoutInput.setVisibility(View.GONE);
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText("已关闭");
                        btnOperation.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {

            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean offline, int status, byte[] data, Map<String, String> headers) {

            }
        });
    }

    /**
     * Skips the request when no doctor id has been loaded. On success the doctor card is shown,
     * with the job title in brackets and hospital and department separated by a full-width space.
     */
    public void getDoctorInfo() {
        if (Utils.isEmpty(doctorId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("doctor_id", doctorId);
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "4004", params, DoctorInfoResponse.class, new JsonHttpRepSuccessListener<DoctorInfoResponse>() {
            @Override
            public void onRequestSuccess(DoctorInfoResponse obj, String msg) {
                try {
                    layoutDocInfo.setVisibility(View.VISIBLE);

                    Utils.showImage(QuestionDetailsActivity2.this, obj.imagepath, R.drawable.ys, ivHead);
                    tvName.setText(obj.doctor_name);
                    tvPosition.setText("[" + obj.jobtitle + "]");
                    tvInfo.setText(obj.hospital_name + "　" + obj.deptname);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {

            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean offline, int status, byte[] data, Map<String, String> headers) {

            }
        });
    }
    /**
     * For every incoming batch, the text of the last message is logged and the whole thread is
     * reloaded from the server, rather than appending the received message.
     */
    EMMessageListener msgListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //收到消息
            EMMessage emMessage = messages.get(messages.size() - 1);
            if (emMessage.getBody() instanceof EMTextMessageBody) {
                EMTextMessageBody body = (EMTextMessageBody) emMessage.getBody();
                Utils.loge("--------------"+body.getMessage());
            }
            getQuestionDetails();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //收到透传消息
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
            //收到已读回执
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
            //收到已送达回执
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
        }
    };

    /**
     * Needs at least one of text, an uploaded image id or an uploaded voice path, so after an
     * upload any typed text goes out in the same post. images is always sent, possibly empty, and
     * voice and voice_len only when a voice path is set. On success it resets the input and the
     * pending attachment fields, sends the group notice and reloads. Server failure shows the
     * server message and network error a generic toast.
     */
    public void chatSubmit() {
        String content = etInput.getText().toString();
        if (Utils.isEmpty(content) && Utils.isEmpty(imgID) && Utils.isEmpty(mFileName2)) {
            Utils.showToast(this, "请输入内容");
            return;
        }
        Utils.dismissInputPad(this, etInput);
        Map<String, String> params = new HashMap<>();
        params.put("chatid", chatId);
        params.put("content", content);
        params.put("images", imgID);

        if (!TextUtils.isEmpty(mFileName2)) {
            params.put("voice", mFileName2);
            // Length in whole counted seconds: a hold counted to 5 sends "5".
            params.put("voice_len", time+"");
        }

        AsynHttpRequest.httpPost(true, this, "https://api.example/base/version1.0/app", "4008", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String msg) {
                try {
                    etInput.setText("");

                    if (llayoutPics.getVisibility() == View.VISIBLE) {
                        llayoutPics.setVisibility(View.GONE);
                    }

                    QuestionDetailsActivity2.this.content = "";
                    imgID = "";
                    mFileName2 = "";
                    time = 0;
                    // With the defaults, type "1" and an empty cid give the text "1-gyh_msg-",
                    // sent to groupID as a group chat message.
                    EMMessage message = EMMessage.createTxtSendMessage(type + "-gyh_msg-" + cid, groupID);
                    Utils.loge(type + "-gyh_msg-" + cid + "----------------" + groupID);
                    message.setChatType(EMMessage.ChatType.GroupChat);
                    EMClient.getInstance().chatManager().sendMessage(message);
                    getQuestionDetails();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(QuestionDetailsActivity2.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean offline, int status, byte[] data, Map<String, String> headers) {
                Utils.showToast(QuestionDetailsActivity2.this, "网络开小差啦");
            }
        });
    }

    /**
     * Builds a unique .amr path under the external storage directory. A storage state other than
     * mounted, or a directory that cannot be made, is only logged and recording is still
     * attempted. If prepare fails the recorder is released and set to null, so stopVoice skips it,
     * while the popup and counter still run.
     */
    private void startVoice() {
        mFileName = Environment.getExternalStorageDirectory().getPath() + "/liverdoctor/voice/" + UUID.randomUUID().toString() + ".amr";
        String state = android.os.Environment.getExternalStorageState();
        if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            Log.i("mRecorder", "SD Card is not mounted,It is  " + state
                    + ".");

        }

        File directory = new File(mFileName).getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            Log.i("mRecorder", "Path to file could not be created");
        }

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("mRecorder", "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            return;
        }

        mRecorder.start();
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for example
     * after a very short press. That is caught so the recorder is always released and set to null.
     */
    private void stopVoice() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e("mRecorder", "stop() failed");
        }
        mRecorder.release();
        mRecorder = null;
    }

    /**
     * A new full-screen popup is made for each press, and tvTime and tvToast are rebound to it, so
     * the counter and the move handler update the popup now showing.
     */
    private void showRecordWindow() {
        View lin = LayoutInflater.from(this).inflate(R.layout.layout_yuyin, null);
        tvTime = (TextView) lin.findViewById(R.id.tv_time);
        tvTime.setText("0");
        tvToast = (TextView) lin.findViewById(R.id.tv_tishis);
        popupWindow = new PopupWindow(lin, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation((View) findViewById(R.id.chart_view), Gravity.CENTER, 0, 0);
    }

    /**
     * If a panel is open, the first back press only collapses the panels and the keyboard, and a
     * second press finishes the screen.
     */
    @Override
    public void back(View v) {
        // 表情或图片面板展开时先收起面板
        if (ll_emoji.getVisibility() == View.VISIBLE || llayoutPics.getVisibility() == View.VISIBLE) {
            llayoutPics.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
            ll_emoji.setVisibility(View.GONE);
            return;
        }
        finish();
    }

    /**
     * Hardware back follows the same two-step rule as back() and always consumes the event. Other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 表情或图片面板展开时先收起面板
            if (ll_emoji.getVisibility() == View.VISIBLE || llayoutPics.getVisibility() == View.VISIBLE) {
                llayoutPics.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                ll_emoji.setVisibility(View.GONE);
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only successful results for the picture request are handled. The loading dialog shows before
     * paths are collected: compressed paths for uploadType 0, original paths for 2. An upload
     * starts only when at least one item came back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调
                ld = new LoadingDialog(QuestionDetailsActivity2.this);
                ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                ld.show();
                listLocal.clear();
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                if (selectList != null && selectList.size() > 0) {
                    for (LocalMedia media : selectList) {
                        if (uploadType == 0) {
                            listLocal.add(media.getCompressPath());
                        } else if (uploadType == 2) {
                            listLocal.add(media.getPath());
                        }
                    }
                    doUpload();
                }
            }
        }
    }

    /**
     * Creates the Volley queue on first use. It sends user id, token and source, plus type and
     * postfix for image (0) or voice (1), and puts every path in listLocal into the multipart
     * field "files". When code is "0", the first entry of data.list supplies the image id or voice
     * path, and chatSubmit follows. Any other code closes the dialog and shows msg, and a Volley
     * error does the same with the error message.
     */
    private void doUpload() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        Map<String, String> params = new HashMap<>();
        params.put("userid", preferences.getUserId());
        params.put("token", preferences.getToken());
        if (uploadType == 0) {
            params.put("type", "images");
            params.put("postfix", "jpg");
        } else if (uploadType == 1) {
            params.put("type", "Voice");
            params.put("postfix", "amr");
        }
        params.put("source", "1");
        int len = listLocal.size();
        List<File> list = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            list.add(new File(listLocal.get(i)));
        }

        mRequestQueue.add(new MultipartRequest("https://api.example/base/version1.0/app?12", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Utils.loge("---" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        JSONObject obj = jsonObject.getJSONObject("data");
                        JSONArray array = obj.getJSONArray("list");
                        UploadResponse uploadResponse = new Gson().fromJson(array.getJSONObject(0).toString(), UploadResponse.class);
                        if (ld != null) {
                            ld.close();
                        }
                        if (uploadType == 0) {
                            imgID = uploadResponse.id;
                        } else if (uploadType == 1) {
                            mFileName2 = uploadResponse.voice;
                        }
                        chatSubmit();
                    } else {
                        if (ld != null) {
                            ld.close();
                        }
                        Utils.showToast(QuestionDetailsActivity2.this, jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (ld != null) {
                    ld.close();
                }
                Utils.showToast(QuestionDetailsActivity2.this, error.getMessage());
            }
        }, "files", list, params));
    }

    private void takePhoto() {
        // uploadType is set before the camera opens, so onActivityResult takes the compressed path
        // of the single captured image.
        uploadType = 0;
        // 打开相机拍照
        PictureSelector.create(QuestionDetailsActivity2.this)
                .openCamera(PictureMimeType.ofImage())// 仅图片
                .theme(R.style.picture_default_style)// 主题样式设置
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 单选
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩
                .glideOverride(160, 160)// int glide 加载宽高
                .isGif(true)// 是否显示gif图片 true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .selectionMedia(null)// 是否传入已选图片 List<LocalMedia> list
                .minimumCompressSize(2048)// 小于2048kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    private void selectPhoto() {
        // Same single-image, compressed flow as takePhoto, but starting from the gallery, and the
        // result arrives under the same request code.
        uploadType = 0;
        // 进入相册
        PictureSelector.create(QuestionDetailsActivity2.this)
                .openGallery(PictureMimeType.ofImage())// 仅图片
                .theme(R.style.picture_default_style)// 主题样式设置
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 单选
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩
                .glideOverride(160, 160)// int glide 加载宽高
                .isGif(true)// 是否显示gif图片 true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .selectionMedia(null)// 是否传入已选图片 List<LocalMedia> list
                .minimumCompressSize(2048)// 小于2048kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * Handles only ON_EMOJI_CHANGE, passing it to the emoji widget. Other messages are ignored.
     */
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ON_EMOJI_CHANGE) {
                emojiWidget.refreshWidgetUI(msg);
            }
        }

    };
}
