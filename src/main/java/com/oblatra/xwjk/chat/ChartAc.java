/*
 * Runs a group chat screen that loads the history of the chat whose id comes in the intent, shows
 * it in a pull-to-refresh list, and sends text, image, video and push-to-talk voice messages.
 * Media is sent in two steps. doUploadTest posts the local files as a multipart request and stores
 * the returned id or path in a field chosen by uploadType. It then calls submitChat, which posts
 * the message with those fields and clears them. After a send succeeds, a text message built from
 * type and cid goes through the EMClient chat manager to groupID, and msgListener answers incoming
 * messages by calling getChatRecord to append newer records. Paging state is kept in times and
 * endTimes, which getChatRecord sets from the first and last entries of list.
 */
package com.oblatra.xwjk.chat;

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
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.net.MultipartRequest;
import com.oblatra.xwjk.response.ChartResponse;
import com.oblatra.xwjk.response.CircleMsgResponse;
import com.oblatra.xwjk.response.UploadResponse;
import com.oblatra.xwjk.tools.KeyboardUtil;
import com.oblatra.xwjk.tools.MediaManager;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.oblatra.xwjk.view.XListView;
import com.oblatra.xwjk.view.emoji.EmojiWidget;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.iceteck.silicompressorr.SiliCompressor;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own TextWatcher to switch between the send and add buttons, and as the XListView
 * listener so that a pull-down loads older messages.
 */
public class ChartAc extends BaseActivity implements TextWatcher, XListView.IXListViewListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it refers to the live screen only while that
     * screen exists.
     */
    public static ChartAc ac;
    public static boolean get;
    /**
     * Holds every message shown, oldest first. The adapter wraps this same list, so it must be
     * changed in place and then followed by notifyDataSetChanged, never replaced.
     */
    public List<ChartResponse.ChartMsg> list;
    /**
     * Collects only the loaded messages whose image field is not empty, in the order they were
     * loaded.
     */
    public List<ChartResponse.ChartMsg> listPic;
    private TextView tvName, tvPosition, tvTime, tvInfo;
    private CheckBox cbChart;
    private CircularImage ivHead;
    private XListView xListView;
    private ChartAdapter adapterChat;
    private String chatName;

    private EditText etInput;
    private View viewEmpty;
    private ImageView ivAdd;
    private ImageView ivLeft;
    private ImageView ivRight;
    /**
     * Set to true on finger down and cleared when the finger drags more than 100 pixels vertically
     * or the gesture is cancelled. On release it decides whether the recording is uploaded or
     * dropped.
     */
    private boolean submit;
    private LinearLayout llayoutPics, layoutInfo;
    private ConfirmDialog confirmDialog;
    private TextView tvYuyin, tvToast;
    private InputMethodManager imm;
    /**
     * Local file paths for the next upload. Each recording or picker result clears it before
     * adding, so one upload carries one batch.
     */
    private List<String> listLocal;

    public static final String KEY_BUNDLE = "bundle";
    public static final String KEY_URL = "url";

    private LoadingDialog ld;
    private RequestQueue requestQueue;
    /**
     * Message code that EmojiWidget sends through mUIHandler when its pages change.
     */
    private static final int ON_EMOJI_CHANGE = 0xc1;
    private EmojiWidget emojiWidget;
    /**
     * ll_emoji is the emoji panel. Its visibility, together with llayoutPics, decides whether the
     * tap-catching overlay viewEmpty is shown.
     */
    LinearLayout ll_emoji, emojiCursor;

    ImageView tv_chat_emoji;
    ViewPager emojiViewpage;

    // --------------------约定语音start-------------------//
    private PopupWindow popupWindow;
    private ProgressDialog progressDialog;
    /**
     * Null between recordings. startVoice creates a new recorder for each press and stopVoice
     * releases it.
     */
    private MediaRecorder mRecorder = null;
    /**
     * Path of the current recording. startVoice sets it to a fresh random name and the release
     * handler uploads it.
     */
    private String mFileName = "";
    /**
     * Voice path returned by the upload server. submitChat sends it with voice_len only when it is
     * not empty.
     */
    private String mFileName2 = "";
    /**
     * Video path returned by the upload server. When it is not empty, submitChat sends it with the
     * thumbnail id in mFileName4.
     */
    private String mFileName3 = "";
    private String mFileName4 = "";
    /**
     * Number of whole seconds recorded so far, counted by runnable. submitChat also sends it as
     * voice_len, so it is reset only after a send succeeds or a recording is dropped.
     */
    private int time = 0;
    // --------------------约定语音end-------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the application instance before the layout is built.
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_chart);
        ac = this;
        // initView must run before the first history request, because the success callback writes
        // into xListView and adapterChat.
        initView();
        // Adds the listener after the views exist, since every incoming message triggers
        // getChatRecord, which touches the list.
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
        // First load with isFresh and isNext both false: the newest page is fetched and the list
        // scrolls to its end.
        getChatRecord(false, false);

    }

    @Override
    public void onResume() {
        // Resumes any paused voice playback, then fetches the chat details again each time the
        // screen comes back, so the title and header reflect the server.
        super.onResume();
        MediaManager.resume();
        circleMsg();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared player, stops the upload queue if one was ever created, and removes
        // the chat listener so that later messages no longer start requests for a destroyed
        // screen.
        super.onDestroy();
        MediaManager.release();
        if (requestQueue != null)
            requestQueue.stop();
        ac = null;
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
    }

    /**
     * Reads the intent, binds the views and wires every listener. The intent extra showTop
     * controls whether circleMsg fills the member header, and a missing cid becomes an empty
     * string so that request maps never hold null.
     */
    void initView() {
        setTitles("");
        listLocal = new ArrayList<>();
        showTop = getIntent().getBooleanExtra("showTop", false);
        cid = getIntent().getStringExtra("cid");
        if (cid == null)
            cid = "";
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        etInput = (EditText) findViewById(R.id.et_chat);
        ivAdd = (ImageView) findViewById(R.id.iv_chat_add);
        btnSend = (TextView) findViewById(R.id.btn_chat_send);
        llayoutPics = (LinearLayout) findViewById(R.id.llayout_chat_pics);
        ivAdd.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        findViewById(R.id.tv_chat_take).setOnClickListener(this);
        findViewById(R.id.tv_chat_photos).setOnClickListener(this);
        findViewById(R.id.tv_chat_video).setOnClickListener(this);
        emojiViewpage = (ViewPager) findViewById(R.id.emoji_viewpage);
        emojiCursor = (LinearLayout) findViewById(R.id.emoji_cursor);
        ll_emoji = (LinearLayout) findViewById(R.id.ll_emoji);
        tv_chat_emoji = (ImageView) findViewById(R.id.tv_chat_emoji);
        tv_chat_emoji.setOnClickListener(this);
        etInput.addTextChangedListener(this);
        xListView = (XListView) findViewById(R.id.xlv_chat);
        list = new ArrayList<>();
        listPic = new ArrayList<>();
        // The adapter keeps a reference to list, which is why getChatRecord adds to list directly.
        adapterChat = new ChartAdapter(ChartAc.this, list);
        xListView.setAdapter(adapterChat);
        xListView.setXListViewListener(this);
        // Only pull-down refresh is enabled, and it loads older history through onRefresh.
        // Load-more is off, so onLoadMore does nothing.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        // Tapping a row plays its voice clip, if it has one, and animates the left or right
        // speaker icon until playback completes.
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
                // 播放音频
                // 播放完成之后需要暂停动画
                // 停止上次播放的动画
                if (ivLeft != null) {
                    // Before anything plays, the icon from the previous tap is reset to its still
                    // image and the reference is dropped. This keeps only one row animated at a
                    // time.
                    ivLeft.setImageResource(R.drawable.zfg_ic_yuyin_three);
                    ivLeft = null;
                }
                if (ivRight != null) {
                    ivRight.setImageResource(R.drawable.zfg_ic_yuyin_right_three);
                    ivRight = null;
                }
                // Adapter positions are one higher than indices in list, so tapping position 1
                // plays list.get(0).
                String url = list.get(i - 1).voice;
                // A relative voice path is turned into a full address by prefixing the server
                // host. Values that already start with http are used as they are.
                if (!Utils.isEmpty(url) && !url.startsWith("http")) {
                    url = "http://chat-api.example/" + url;
                }
                String voiceName = url;
                if (!Utils.isEmpty(voiceName)) {
                    // A message whose sid differs from the current user id animates the left icon.
                    // The user's own messages use the right icon.
                    if (!preferences.getUserId().equals(list.get(i - 1).sid)) {
                        ivLeft = (ImageView) view
                                .findViewById(R.id.iv_left_voice);
                        ivLeft.setImageResource(R.drawable.play_left);
                        animationDrawableLeft = (AnimationDrawable) ivLeft
                                .getDrawable();
                        animationDrawableLeft.start();
                        // On completion the animation stops and the icon is reset, but only if
                        // that row is still the current one. A later tap sets ivLeft to another
                        // view or to null.
                        MediaManager.playSound(voiceName,
                                new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // 播放完成之后需要暂停动画并且恢复初始status
                                        animationDrawableLeft.stop();
                                        if (ivLeft != null)
                                            ivLeft
                                                .setImageResource(R.drawable.zfg_ic_yuyin_three);

                                    }
                                });
                    } else {
                        ivRight = (ImageView) view
                                .findViewById(R.id.iv_right_voice);
                        ivRight.setImageResource(R.drawable.play_right);
                        animationDrawableRight = (AnimationDrawable) ivRight
                                .getDrawable();
                        animationDrawableRight.start();
                        MediaManager.playSound(voiceName,
                                new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        animationDrawableRight.stop();
                                        if (ivRight != null)
                                            ivRight
                                                .setImageResource(R.drawable.zfg_ic_yuyin_right_three);
                                    }
                                });
                    }
                }
            }
        });

        layoutInfo = (LinearLayout) findViewById(R.id.layout_question_details_info);
        ivHead = (CircularImage) findViewById(R.id.iv_question_details_head);
        tvName = (TextView) findViewById(R.id.tv_question_details_name);
        tvPosition = (TextView) findViewById(R.id.tv_question_details_position);
        tvInfo = (TextView) findViewById(R.id.tv_question_details_info);
        tvYuyin = (TextView) findViewById(R.id.tv_yuyin);
        // Push-to-talk. Press starts recording and a one-second ticker, dragging decides cancel or
        // send, and release or cancel stops recording and sends only recordings of three seconds
        // or more.
        tvYuyin.setOnTouchListener(new View.OnTouchListener() {
            private float downY = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each press resets the counter and creates a new popup, so tvTime and tvToast
                // point at the window now on screen.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    downY = motionEvent.getY();
                    submit = true;
                    time = 0;
                    showRecordWindow();
                    startVoice();
                    // The first tick comes after one second, so time counts whole seconds
                    // completed. For example, a release at 2.5 seconds leaves time at 2.
                    handler.postDelayed(runnable, 1000);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    float endY = motionEvent.getY();
                    // The distance is measured against the Y position at finger down. Moving 120
                    // pixels either way arms cancel, and moving back within 100 pixels re-arms
                    // sending.
                    if (Math.abs(downY - endY) > 100) {
                        //取消发送
                        tvToast.setText("松开手指，取消发送");
                        submit = false;
                    } else {
                        tvToast.setText("手指上滑，取消发送");
                        submit = true;
                    }
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    submit = false;
                }
                // The stop steps run for both release and system cancel. stopVoice is wrapped
                // because stopping a recorder that captured almost nothing can throw, and the
                // popup and ticker still have to be cleared.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (null != popupWindow && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    try {
                        stopVoice();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 需要判断发送还是取消
                    handler.removeCallbacks(runnable);
                    // Once the ticker is removed, time is frozen. Three seconds or more is needed
                    // to send, so 2 gives a "too short" toast and 3 uploads.
                    if (submit) {
                        // A short recording is dropped, but its file stays on storage. Only time
                        // is reset.
                        if (time < 3) {
                            Utils.showToast(ChartAc.this, "录音时间太短");
                            time = 0;
                        } else {
                            // Setting uploadType to 1 makes doUploadTest send the file as voice
                            // with an amr postfix, and makes its success handler store the
                            // returned path in mFileName2.
                            listLocal.clear();
                            listLocal.add(mFileName);
                            uploadType = 1;
                            doUploadTest();
                        }

                    } else {
                        //  取消发送
                        time = 0;
                    }
                }
                return true;
            }
        });
        cbChart = (CheckBox) findViewById(R.id.cb_chart_type);
        // Checked switches to voice mode: the hold-to-talk label replaces the text box, and the
        // keyboard and emoji panel are hidden. Unchecked brings back the text box.
        cbChart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    tvYuyin.setVisibility(View.VISIBLE);
                    findViewById(R.id.et_chat).setVisibility(View.GONE);
                    Utils.dismissInputPad(ChartAc.this, etInput);
                    ll_emoji.setVisibility(View.GONE);
                } else {
                    tvYuyin.setVisibility(View.GONE);
                    findViewById(R.id.et_chat).setVisibility(View.VISIBLE);
                }
            }
        });
        // Links tapped inside message text open in WebAc with an empty title.
        adapterChat.setUrlClickListener(new ChartAdapter.UrlClickListener() {
            @Override
            public void urlclick(String url) {
                mSwipeBackHelper.forward(new Intent(ChartAc.this, WebAc.class).putExtra("title", "").putExtra(
                        "url", url));
            }
        });
        // EmojiWidget inserts into etInput and reports page changes through mUIHandler with
        // ON_EMOJI_CHANGE.
        emojiWidget = new EmojiWidget(this, ON_EMOJI_CHANGE, mUIHandler,
                etInput, emojiViewpage, emojiCursor);
        // --------约定语音start-------//
        mRecorder = new MediaRecorder();
        // A recorder is set up here with the empty mFileName and then released. mRecorder is null
        // again before initView goes on, and only startVoice creates the recorder actually used.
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
        // --------约定语音end-------//

        viewEmpty = findViewById(R.id.flayout);
        // viewEmpty is the overlay behind the panels. Tapping it closes the keyboard, emoji panel
        // and media panel, through the flayout case in onClick.
        viewEmpty.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        // The second constructor call replaces the first dialog, so only the light-themed one is
        // configured and kept.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("加载中，请稍候...");
        // 键盘
        new KeyboardUtil(this).setOnKeyboardChangeListener(
                new KeyboardUtil.KeyboardChangeListener() {
                    // When the keyboard opens, the overlay is shown and the emoji panel hidden, so
                    // the two never take the bottom area together.
                    @Override
                    public void onKeyboardShow(int height) {
                        viewEmpty.setVisibility(View.VISIBLE);
                        ll_emoji.setVisibility(View.GONE);

                    }

                    @Override
                    public void onKeyboardHide() {
                        // When the keyboard closes, the overlay stays only if the media panel or
                        // the emoji panel is still open.
                        if (llayoutPics.getVisibility() == View.GONE
                                && ll_emoji.getVisibility() == View.GONE) {
                            viewEmpty.setVisibility(View.GONE);
                        } else {
                            viewEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                });

        findViewById(R.id.iv_question_details_tel).setOnClickListener(this);

    }

    /**
     * Hides the emoji panel. The emoji button uses it as the close path.
     */
    private void showInitStatus() {
        ll_emoji.setVisibility(View.GONE);
    }

    /**
     * Forwards only ON_EMOJI_CHANGE messages to the emoji widget and ignores every other code.
     */
    private Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == ON_EMOJI_CHANGE) {
                emojiWidget.refreshWidgetUI(msg);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pauses voice playback while the screen is in the background. onResume resumes it.
        MediaManager.pause();
    }

    public String times = "";//第一条消息的发送时间转换成时间戳类型的
    public String endTimes = "";//最后一条消息的发送时间转换成时间戳类型的
    public String chatId = "";//聊天组的id
    private boolean showTop;
    private AnimationDrawable animationDrawableLeft;
    private AnimationDrawable animationDrawableRight;
    private TextView btnSend;
    private CircleMsgResponse object;
    /**
     * Selects the kind of upload: 0 is image, 1 is voice and 2 is video. It is set before a picker
     * opens or a recording is sent, and read when the picker result and the upload response
     * arrive, so it must not change between those steps.
     */
    private int uploadType;

    /**
     * Fetches the chat's details. The success callback stores them for the member-list screen,
     * sets chatId and the title, and shows the menu icon when the chat has more than two members.
     * With showTop it fills the header from the first member whose role is "1" or "6", and that
     * member's mobile number enables the call button.
     */
    public void circleMsg() {
        Map<String, String> map = new HashMap<>();
        map.put("chatid", cid);
        AsynHttpRequest.httpPost(false, this, "https://chat-api.example/api/chat/base/version1.0/app", "8053", map,
                CircleMsgResponse.class, new JsonHttpRepSuccessListener<CircleMsgResponse>() {
                    @Override
                    public void onRequestSuccess(CircleMsgResponse data, String msg) {
                        try {
                            object = data;
                            // Any failure in parsing, such as a null cylist, is caught below,
                            // which leaves the title and header as they were.
                            chatId = data.id;
                            chatName = data.chat_name;
                            setTitles(chatName);
                            int size = data.cylist.size();
                            if (size > 2)
                                setRightIcon(R.drawable.btn_doc_menu);
                            if (showTop) {
                                for (int i = 0; i < size; i++) {
                                    CircleMsgResponse.CircleMerber ob = data.cylist.get(i);
                                    // The loop breaks on the first match, so at most one member is
                                    // shown even when several have a matching role.
                                    if ("1".equals(ob.role) || "6".equals(ob.role)) {
                                        layoutInfo.setVisibility(View.VISIBLE);
                                        Utils.showImage(ChartAc.this, ob.headimg, R.drawable.yys, ivHead);
                                        tvName.setText(ob.realname);
                                        tvPosition.setText("[" + ob.professional + "]");
                                        tvInfo.setText(ob.usummary);
                                        docMobile = ob.mobile;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String error_code, String error) {

                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statuCode, byte[] errorResponse, Map<String, String> header) {

                    }
                });
    }

    /**
     * Loads history in one of three modes. With isNext, a page older than times is put in front of
     * the list. With isFresh, records after endTimes are appended. With neither, the newest page
     * is put in front. Each mode then updates endTimes and times from the current list.
     */
    public void getChatRecord(final boolean isFresh, final boolean isNext) {
        Map<String, String> map = new HashMap<>();
        map.put("chatid", cid);
        // Without isNext, the upper bound is one day past now: 1000*60*60*24 is 86,400,000 ms,
        // which fits in an int before being added to the long timestamp. This keeps the newest
        // messages inside the window.
        map.put("times", isNext ? times : String.valueOf(System.currentTimeMillis() + 1000 * 60 * 60 * 24));
        // An empty endtimes asks for no lower bound. Only fresh loads pass the time of the last
        // message held.
        map.put("endtimes", isFresh ? endTimes : "");
        AsynHttpRequest.httpPost(false, this, "https://chat-api.example/api/chat/base/version1.0/app", "8051", map,
                ChartResponse.class, new JsonHttpRepSuccessListener<ChartResponse>() {
                    @Override
                    public void onRequestSuccess(final ChartResponse data, String msg) {
                        try {
                            // groupID is taken from the response whenever it is present, and
                            // submitChat needs it as the EMClient send target.
                            if (data.hx_map != null)
                                groupID = data.hx_map.groupid;
                            // Both the first load and pull-down paging put the new records in
                            // front, so older pages end up above the current ones.
                            if (!isFresh) {
                                try {
                                    xListView.stopRefresh();
                                    // The new page goes in at index 0, which keeps list in order
                                    // from oldest to newest.
                                    list.addAll(0, data.list);
                                    adapterChat.notifyDataSetChanged();
                                    int size = data.list.size();
                                    for (int i = 0; i < size; i++) {
                                        ChartResponse.ChartMsg chartMsg = data.list.get(i);
                                        if (!Utils.isEmpty(chartMsg.image))
                                            listPic.add(chartMsg);
                                    }
                                    // On a first load, endTimes comes from the newest message, so
                                    // a later fresh load asks only for what came after it.
                                    if (list.size() > 0) {
                                        endTimes = list.get(list.size() - 1).times;
                                    }
                                    // After paging, the view jumps to the last of the records just
                                    // added in front, which sits next to the messages shown
                                    // before. On a first load it jumps to the end.
                                    if (isNext) {
                                        xListView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                xListView.setSelection(data.list.size() - 1);
                                            }
                                        });
                                    } else {
                                        xListView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                xListView.setSelection(adapterChat.getCount() - 1);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // Fresh records are appended at the end, after the newest
                                    // message shown.
                                    list.addAll(data.list);
                                    adapterChat.notifyDataSetChanged();
                                    int size = data.list.size();
                                    for (int i = 0; i < size; i++) {
                                        ChartResponse.ChartMsg chartMsg = data.list.get(i);
                                        if (!Utils.isEmpty(chartMsg.image))
                                            listPic.add(chartMsg);
                                    }
                                    // With an empty page, get(-1) throws and the inner catch skips
                                    // the scroll, so endTimes keeps its old value.
                                    endTimes = data.list.get(data.list.size() - 1).times;
                                    xListView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            xListView.setSelection(adapterChat.getCount() - 1);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // times always follows the oldest message held, whichever branch ran,
                            // so the next pull-down asks for records before it.
                            if (list.size() > 0) {
                                times = list.get(0).times;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String error_code, String error) {
                        // Both failure paths stop the refresh spinner, so a failed pull-down does
                        // not stay stuck.
                        xListView.stopRefresh();
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statuCode, byte[] errorResponse, Map<String, String> header) {
                        xListView.stopRefresh();
                    }
                });
    }

    /**
     * Posts the current message fields to the server. Text comes from content, the image id from
     * imgID, voice and video only when their fields are not empty. On success it clears those
     * fields, tells group members through EMClient, and appends the new records with a fresh load.
     */
    private void submitChat() {
        Map map = new HashMap<String, String>();
        map.put("chatid", cid);
        map.put("content", content);
        map.put("image", imgID);
        // Voice and video keys are added only when an upload has filled them, so a plain text send
        // carries just chatid, content and image.
        if (!TextUtils.isEmpty(mFileName2)) {
            map.put("voice", mFileName2);
            map.put("voice_len", "" + time);
        }
        if (!TextUtils.isEmpty(mFileName3)) {
            map.put("video", mFileName3);
            map.put("video_thumb", mFileName4);
        }
        AsynHttpRequest.httpPost(false, this, "https://chat-api.example/api/chat/base/version1.0/app", "8052", map,
                ChartResponse.class, new JsonHttpRepSuccessListener<ChartResponse>() {
                    @Override
                    public void onRequestSuccess(final ChartResponse data, String msg) {
                        try {
                            // Every message field is reset only after the server accepts the send.
                            // If the send fails, the uploaded ids stay and go with the next send.
                            etInput.setText("");
                            if (llayoutPics.getVisibility() == View.VISIBLE)
                                llayoutPics.setVisibility(View.GONE);
                            content = "";
                            imgID = "";
                            mFileName2 = "";
                            mFileName3 = "";
                            mFileName4 = "";
                            time = 0;
                            // The EMClient text is type, the marker "-gyh_msg-" and cid, sent as a
                            // group chat to groupID. Receivers treat any message as a cue to call
                            // getChatRecord.
                            EMMessage message = EMMessage.createTxtSendMessage(type + "-gyh_msg-" + cid, groupID);
                            Utils.loge(type + "-gyh_msg-" + cid + "----------------" + groupID);
                            message.setChatType(EMMessage.ChatType.GroupChat);
                            EMClient.getInstance().chatManager().sendMessage(message);
                            // The sender's own new message appears through the same fresh load
                            // that other members run, not by being added here.
                            getChatRecord(true, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String error_code, String error) {

                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statuCode, byte[] errorResponse, Map<String, String> header) {

                    }
                });
    }

    public String cid = "";
    /**
     * Initialised to "1". It is only used as the first part of the EMClient notification text.
     */
    public String type = "1";
    public String content = "";//文字部分
    public String imgID = "";//图片部分
    public String groupID = "";//用于环信发送消息时用
    private String docMobile = "";

    /**
     * Listens for EMClient messages. Only onMessageReceived acts: it logs the text of the last
     * message when it is text, then appends newer history. The other callbacks are left empty.
     */
    EMMessageListener msgListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // The last element is read without checking for an empty list, so the callback expects
            // at least one message.
            if (messages.get(messages.size() - 1).getBody() instanceof EMTextMessageBody)
                Utils.loge("--------------" + ((EMTextMessageBody) messages.get(messages.size() - 1).getBody()).getMessage());
            getChatRecord(true, false);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_chat_add:
                // Toggles the media panel and hides the keyboard and emoji panel. The overlay is
                // then shown only if the media panel ended up open.
                llayoutPics.setVisibility(llayoutPics.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                ll_emoji.setVisibility(View.GONE);
                if (llayoutPics.getVisibility() == View.GONE
                        && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                break;
            // Tapping the overlay closes every panel and the keyboard.
            case R.id.flayout:
                llayoutPics.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                ll_emoji.setVisibility(View.GONE);
                viewEmpty.setVisibility(View.GONE);
                break;
            // The title opens the member list with the details object from circleMsg. That object
            // is null if circleMsg has not succeeded yet.
            case R.id.flayout_view_title:
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", object);
                intent = new Intent(ChartAc.this, DoctorListActivity.class);
                intent.putExtras(bundle);
                mSwipeBackHelper.forward(intent);
                break;
            case R.id.btn_chat_send:
                llayoutPics.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                ll_emoji.setVisibility(View.GONE);
                if (llayoutPics.getVisibility() == View.GONE
                        && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                // The text is read at tap time and sent with whatever imgID or media fields are
                // still left from a failed earlier send.
                content = etInput.getText().toString();
                submitChat();
                break;
            case R.id.tv_chat_emoji:
                llayoutPics.setVisibility(View.GONE);
                // The emoji panel opens 500 ms after the keyboard is asked to close, so the
                // keyboard's hide callback runs before the panel takes its place.
                if (ll_emoji.getVisibility() == View.GONE) {
                    Utils.dismissInputPad(ChartAc.this, etInput);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll_emoji.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                } else {
                    showInitStatus();
                }
                // This check runs right away, before the delayed show, so it sees the emoji panel
                // still hidden.
                if (llayoutPics.getVisibility() == View.GONE
                        && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_chat_take:
                ll_emoji.setVisibility(View.GONE);
                if (llayoutPics.getVisibility() == View.GONE
                        && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                takePhoto();
                break;
            case R.id.tv_chat_photos:
                ll_emoji.setVisibility(View.GONE);
                if (llayoutPics.getVisibility() == View.GONE
                        && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                selectPhoto();
                break;
            case R.id.tv_chat_video:
                ll_emoji.setVisibility(View.GONE);
                if (llayoutPics.getVisibility() == View.GONE
                        && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                selectVideo();
                break;
            // The call button does nothing until circleMsg has filled docMobile.
            case R.id.iv_question_details_tel:
                if (!Utils.isEmpty(docMobile))
                    showConfirmDialog();
                break;
            default:
                break;
        }
    }


    /**
     * Creates the confirm dialog once and reuses it. Choosing the confirming button, which reports
     * isCancel as false, dials docMobile.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "是否要给营养师拨打电话？", "否", "是");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        Utils.callPhone(ChartAc.this, docMobile);
                    }
                }
            });
        }
        confirmDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the media picker are handled. A loading dialog stays up, with back
        // blocked, until doUploadTest closes it.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            ld = new LoadingDialog(this);
            ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
            ld.show();
            listLocal.clear();
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (null != selectList && selectList.size() > 0) {
                // Images upload their compressed paths, since the pickers enable compress.
                if (uploadType == 0) {
                    for (LocalMedia bean : selectList) {
                        if (uploadType == 0) {
                            listLocal.add(bean.getCompressPath());
                        }
                    }
                    doUploadTest();
                } else if (uploadType == 2) {
                    // Each video is compressed on a new thread into the public Pictures directory,
                    // then uploaded from that thread once compression returns.
                    for (final LocalMedia bean : selectList) {
                        final String videoPath = bean.getPath();
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    // If compression throws URISyntaxException, no upload starts
                                    // and the loading dialog stays open.
                                    String filePath = SiliCompressor.with(ChartAc.this).compressVideo(videoPath, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
                                    listLocal.add(filePath);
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
    }

    /**
     * Uploads every path in listLocal as one multipart request named "files". Headers carry the
     * user id, token, and a type and postfix chosen by uploadType. On code "0", the first element
     * of data is parsed and its id or path goes into the field for that type, then submitChat
     * sends the message.
     */
    private void doUploadTest() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("userid", preferences.getUserId());
        headers.put("token", preferences.getToken());
        // For example, a voice recording with uploadType 1 sends type "Voice" and postfix "amr".
        // Any other uploadType value sends neither header.
        if (uploadType == 0) {
            headers.put("type", "images");
            headers.put("postfix", "jpg");
        } else if (uploadType == 1) {
            headers.put("type", "Voice");
            headers.put("postfix", "amr");
        } else if (uploadType == 2) {
            headers.put("type", "video");
            headers.put("postfix", "mp4");
        }
        // Files are built from paths only. Existence is not checked, so a missing file comes back
        // through the error listener or the server.
        int filesize = listLocal.size();
        List<File> filelist = new ArrayList<>();
        for (int i = 0; i < filesize; i++)
            filelist.add(new File(listLocal.get(i)));
        String url = "https://chat-api.example/api/chat/base/version1.0/app?12";
        MultipartRequest multipartRequest = new MultipartRequest(
                url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jb = new JSONObject(response);
                            // Only the first uploaded result is used, which fits the
                            // single-selection pickers and the one recording per press.
                            if (jb.getString("code").equals("0")) {
                                JSONArray data = jb.getJSONArray("data");
                                // UploadResponse is filled by Gson from that first element.
                                UploadResponse o = new Gson().fromJson(data.getJSONObject(0).toString(), UploadResponse.class);
                                if (ld != null)
                                    ld.close();
                                // The field filled here must match what submitChat reads: imgID
                                // for images, mFileName2 for voice, and mFileName3 with mFileName4
                                // for video.
                                if (uploadType == 0) {
                                    imgID = o.id;
                                } else if (uploadType == 1) {
                                    mFileName2 = o.voice;
                                } else if (uploadType == 2) {
                                    mFileName3 = o.video;
                                    mFileName4 = o.video_Thumb_id;
                                }
                                // Sending starts only after a successful upload, so a failed
                                // upload never posts a message.
                                submitChat();
                            } else {
                                // On a nonzero code, the loading dialog closes and the server's
                                // msg is shown as a toast.
                                if (ld != null)
                                    ld.close();
                                Utils.showToast(ChartAc.this, jb.getString("msg"));
                            }
                        } catch (Exception e) {
                            if (ld != null)
                                ld.close();
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    // Network or parsing errors close the loading dialog and show Volley's
                    // message.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (ld != null)
                            ld.close();
                        Utils.showToast(ChartAc.this, error.getMessage());
                    }
                },
                "files", filelist, headers);
        requestQueue.add(multipartRequest);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * An empty text box shows the add button in place of the send button. Any text swaps them.
     */
    @Override
    public void afterTextChanged(Editable s) {
        btnSend.setVisibility(Utils.isEmpty(s.toString()) ? View.GONE
                : View.VISIBLE);
        ivAdd.setVisibility(!Utils.isEmpty(s.toString()) ? View.GONE
                : View.VISIBLE);
    }

    /**
     * Pull-down loads the page older than times and puts it in front of the list.
     */
    @Override
    public void onRefresh() {

        getChatRecord(false, true);

    }

    /**
     * Left empty because load-more is turned off in initView.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Starts a recording into a new random .amr file under the external storage voice folder. An
     * unmounted card or a folder that can't be made is only logged, and recording is still tried.
     */
    private void startVoice() {
        // ----------发送语音消息start-------------//
        mFileName = Environment.getExternalStorageDirectory().getPath()
                + "/liverdoctor/voice/" + UUID.randomUUID().toString() + ".amr";
        // Ensure that the SD card directory exists
        String extStorageState = Environment.getExternalStorageState();
        // The state is checked for the log only. The method goes on even when storage is not
        // mounted.
        if (!extStorageState.equals(Environment.MEDIA_MOUNTED)) {
            Log.i("mRecorder", "SD Card is not mounted,It is  "
                    + extStorageState + ".");
        }
        // Parent folders are created on first use, so each recording file can be written.
        File path = new File(mFileName).getParentFile();
        if (!path.exists()) {
            // Make sure the path directory exists.
            if (!path.mkdirs()) {
                // Make it, check if it worked
                Log.i("mRecorder", "Path to file could not be created");
            }
        }

        // The format and encoder are both set to AMR narrow band, matching the amr postfix that
        // doUploadTest sends for voice.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // If prepare fails, the recorder is released and set to null, so stopVoice returns early
        // and no start is tried.
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("mRecorder", "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            return;
        }
        // Recording runs until stopVoice is called on finger release.
        mRecorder.start();

        // ----------发送语音消息end-------------//
    }

    /**
     * Stops and releases the recorder. It does nothing when prepare failed or no recording was
     * started.
     */
    private void stopVoice() {
        if (mRecorder == null)
            return;
        // stop can throw when too little was recorded. finally still releases the recorder and
        // clears the field, and the exception goes on to the touch handler's catch.
        try {
            mRecorder.stop();
        } finally {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Builds a full-screen popup for one press. It resets the seconds label to "0" and stores the
     * label and hint views so the ticker and drag handler update this window.
     */
    private void showRecordWindow() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.layout_yuyin, null);
        tvTime = (TextView) view
                .findViewById(R.id.tv_time);
        tvTime.setText("0");
        tvToast = (TextView) view.findViewById(R.id.tv_tishis);
        // A new window is made on every press. The release handler dismisses whichever one
        // popupWindow holds.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation((View) findViewById(R.id.chart_view),
                Gravity.CENTER, 0, 0);
    }

    /**
     * Main-thread handler that only the recording ticker uses.
     */
    private Handler handler = new Handler();

    /**
     * Ticks once a second while the finger is down, adding one to time and showing it in the
     * popup.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // 录音计时，每秒加一
            time++;
            tvTime.setText(time + "");
            // Reposts itself until the release handler calls removeCallbacks. Without that call
            // the count would keep going.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The title back button first closes an open emoji or media panel. It finishes the screen only
     * when neither panel is open.
     */
    @Override
    public void back(View v) {
        if (ll_emoji.getVisibility() == View.VISIBLE || llayoutPics.getVisibility() == View.VISIBLE) {
            llayoutPics.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
            ll_emoji.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as back and consumes the event in both
        // cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (ll_emoji.getVisibility() == View.VISIBLE || llayoutPics.getVisibility() == View.VISIBLE) {
                llayoutPics.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                ll_emoji.setVisibility(View.GONE);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void takePhoto() {
        // Sets uploadType to 0 so the result and upload steps treat the single captured photo as
        // an image.
        uploadType = 0;
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)// 主题样式
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 单选
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)
                .glideOverride(160, 160)// int glide 加载宽高
                .isGif(true)// 是否显示gif图片 true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .selectionMedia(null)// 是否传入已选图片 List<LocalMedia> list
                .minimumCompressSize(2048)
                .forResult(PictureConfig.CHOOSE_REQUEST);// 结果回调onActivityResult code
    }

    private void selectPhoto() {
        // A gallery pick of one image is handled like a camera photo, with uploadType 0.
        uploadType = 0;
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)// 主题样式
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 单选
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)
                .glideOverride(160, 160)// int glide 加载宽高
                .isGif(true)// 是否显示gif图片 true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .selectionMedia(null)// 是否传入已选图片 List<LocalMedia> list
                .minimumCompressSize(2048)
                .forResult(PictureConfig.CHOOSE_REQUEST);// 结果回调onActivityResult code
    }

    private void selectVideo() {
        // uploadType 2 sends the result down the compress-then-upload path. The picker allows one
        // video of at most 5 * 60 = 300 seconds.
        uploadType = 2;
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .theme(R.style.picture_default_style)// 主题样式
                .maxSelectNum(1)// 最大选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 单选
                .previewVideo(true)// 是否可预览视频 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 列表点击 缩放效果
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .synOrAsy(true)
                .glideOverride(160, 160)// int glide 加载宽高
                .isGif(true)// 是否显示gif图片 true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .selectionMedia(null)// 是否传入已选图片 List<LocalMedia> list
                .minimumCompressSize(2048)
                .videoMaxSecond(5 * 60)
                .forResult(PictureConfig.CHOOSE_REQUEST);// 结果回调onActivityResult code
    }
}
