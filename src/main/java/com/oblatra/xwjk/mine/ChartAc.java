/*
 * Runs a one-to-one chat screen. It loads message history page by page from an HTTP endpoint into
 * one list shared with ChartAdapter, and fetches newer messages when a "newmsg" event arrives on
 * LiveDataBus. It also opens a WebSocket through ChatSocketController. Typed text goes straight to
 * submitChat. Photos, gallery images, videos and hold-to-talk voice clips are first sent by
 * doUploadTest, whose success stores the returned server path in one media field and then calls
 * submitChat. The fields content, imgUrl, mFileName2 and mFileName3 act as a one-message outbox
 * that submitChat reads in that order and that both success paths empty.
 */
package com.oblatra.xwjk.mine;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.svideo.common.PermissionHelper;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.ChartAdapter;
import com.oblatra.xwjk.common.livedatas.LiveDataBus;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.net.MultipartRequest;
import com.oblatra.xwjk.response.ChatHistoryResponse;
import com.oblatra.xwjk.response.CircleMsgResponse;
import com.oblatra.xwjk.response.UploadResponse;
import com.oblatra.xwjk.socket.ChatInitModel;
import com.oblatra.xwjk.socket.ChatSocketController;
import com.oblatra.xwjk.tools.GlideEngine;
import com.oblatra.xwjk.tools.KeyboardUtil;
import com.oblatra.xwjk.tools.MediaManager;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.oblatra.xwjk.view.XListView;
import com.oblatra.xwjk.view.emoji.EmojiWidget;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that is also the input field's TextWatcher, used to swap the send and add buttons, and
 * XListView's listener, used to page in older history on pull-down. Clicks from the layout and
 * from the attachment panel all reach onClick through setOnClickListener(this).
 */
public class ChartAc extends BaseActivity implements TextWatcher, XListView.IXListViewListener {
    /**
     * Message code handed to EmojiWidget; mUIHandler forwards only messages whose what equals this
     * value back to the widget.
     */
    private static final int ON_EMOJI_CHANGE = 193;
    public final static String KEY_BUNDLE = "bundle";
    public final static String KEY_URL = "url";

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy; readVoice passes
     * it as the request context.
     */
    public static ChartAc ac;
    public static boolean get;
    public LoadingDialog ld;
    private InputMethodManager imm;
    private LinearLayout llayoutPics;
    private View viewEmpty;
    private EditText etInput;
    private XListView xListView;
    /**
     * Backing list of the adapter, kept oldest first. Every loader inserts into this same instance
     * and then calls notifyDataSetChanged, so assigning a new list here would leave the adapter
     * showing the old one.
     */
    public List<ChatHistoryResponse.ChatHistory> list;
    /**
     * Collects each loaded message whose imgContent is non-empty, in the order the loaders add
     * them.
     */
    public List<ChatHistoryResponse.ChatHistory> listPic;

    private TextView btnSend;
    private ImageView ivAdd;
    private boolean showTop;
    private String chatName;

    private TextView tvToast;
    private TextView tvTime;
    private FrameLayout fl_yuyin;
    private PopupWindow popupWindow;
    private PopupWindow chatPopupWindow;
    private ChartAdapter adapterChat;
    private ConfirmDialog confirmDialog;
    /**
     * Time of the first (oldest) message in list, rewritten after each history or unread load.
     */
    public String times = "";
    /**
     * Time of the last (newest) message in list; unReadTimes holds the same value and is the
     * cursor that getUnReadChatRecord sends to the server.
     */
    public String endTimes = "";
    public String chatId = "";
    public String unReadTimes = "";

    private String mFileName = ""; //本地录音文件
    /**
     * Unlike mFileName, which is a local recording path, mFileName2, mFileName3, mFileName4 and
     * imgUrl hold server values (savePath or videoThumb) written by a successful upload and read
     * by submitChat.
     */
    private String mFileName2 = ""; //音频
    private String mFileName3 = ""; //视频
    private String mFileName4 = ""; //视频封面
    private String imgUrl = ""; //图片
    /**
     * Local path of the picked video; doUploadTest reads it only when uploadType is 2.
     */
    public String videoPathSubmit = "";
    /**
     * Created on the first upload and reused; onDestroy stops it and sets it back to null.
     */
    private RequestQueue uploadQueue;

    private String imagePath;
    private String docMobile = "";
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_SELECT_VIDEO = 11;
    protected static final int REQUEST_CODE_LOCAL = 3;
    protected File cameraFile;
    private ImageView ivLeft;
    private ImageView ivRight;
    private ImageView ivLeftYinYong;
    private ImageView ivRightYinYong;

    private AnimationDrawable animationDrawableLeft;
    private AnimationDrawable animationDrawableRight;
    /**
     * Selects what doUploadTest sends and where the result goes: 0 image (imagePath, jpg), 1 voice
     * (mFileName, amr), 2 video (videoPathSubmit, mp4). It has to be set before doUploadTest runs.
     */
    public int uploadType;

    /**
     * Page number for history requests, starting at 1; onRefresh raises it before each pull-down
     * fetch.
     */
    private int page = 1;
    private CircleMsgResponse object;
    private CheckBox cbChart;
    private TextView tvYuyin;

    private MediaRecorder mRecorder = null;
    /**
     * Seconds recorded so far, counted by runnable. submitChat sends it as voiceLen, and each send
     * or failed upload sets it back to 0.
     */
    private int time = 0;
    private Handler handler = new Handler();

    /**
     * Recording timer: each tick adds a second, shows it, and schedules the next tick one second
     * later. While sending is still on, the level image cycles through (time % 5) + 1, e.g. second
     * 7 gives 3. From second 50 to 59 it shows the seconds left (second 52 shows 8), and at 60 it
     * stops the recorder.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            time++;
            tvTime.setText(time + "");
            handler.postDelayed(this, 1000);

            if (submit) {
                updateVoiceLevel((time % 5) + 1);
            }
            if (time >= 50 && time < 60) {
                // The countdown is not written while the slide-to-cancel prompt is shown, so the
                // cancel warning stays visible.
                if (!tvToast.getText().equals("松开手指，取消发送")) {
                    tvToast.setText("还可以录" + (60 - time) + "秒");
                }
            } else if (time == 60) {
                try {
                    stopVoice();
                    tvToast.setText("录音停止，松开自动发送");
                    // The next tick was already posted a few lines up, so it has to be removed
                    // here or the counter would keep running past 60.
                    handler.removeCallbacks(runnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };
    /**
     * Whether releasing the hold-to-talk button uploads the clip; sliding more than 100 px or a
     * cancelled gesture sets it to false.
     */
    private boolean submit = true;
    private float startY = 0;
    private LinearLayout ll_yinyong;
    private TextView tv_yinyong_chat;
    private ImageView iv_yinyong_close;
    public ChatSocketController chatSocketController;
    /**
     * Conversation id from the launching intent, sent as chatid with every request and as the
     * socket's chat target.
     */
    public String cid = "";
    public String type = "1";
    public String content = "";
    public String groupID = "";


    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_chart);
        // Set before initView and the first load so that readVoice, which passes ac as its
        // context, has a live instance.
        ac = this;

        initView();//配置页面信息，设置点击事件
        // First load: isFresh false and isLoadMore false put page 1 in front of the empty list and
        // then scroll toward the end.
        getChatRecord(false, false);//获取聊天记录

        // Bound to this activity's lifecycle; a true value pulls messages newer than unReadTimes
        // and appends them.
        LiveDataBus.get().with("newmsg", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean b) {
                if (b) {
                    getUnReadChatRecord();//获取未读消息记录
                }
            }
        });
        //删除消息的监听
        LiveDataBus.get().with("delmsg", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msgid) {
                if (list.size() > 0) {
                    for (int i = list.size()-1; i >= 0; i--) {
                        if (list.get(i).msgId.equals(msgid)) {
                            list.get(i).isdel = 2;
                        }
                    }
                    adapterChat.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaManager.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaManager.release();
        // Stopping the queue halts its dispatchers; dropping the reference means any later
        // doUploadTest would build a new queue.
        if (uploadQueue != null) {
            uploadQueue.stop();
            uploadQueue = null;
        }
        ac = null;
        //关闭socket链接
        chatSocketController.stopSocket();
        chatSocketController = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    void initView() {
        setTitles("健康咨询");
        // A missing extra becomes an empty string, so later map puts and comparisons get a
        // non-null value.
        cid = getIntent().getStringExtra("cid");//记录传过来的会话ID，用于获取聊天记录
        if (cid == null) cid = "";
        //socket启动
        ChatInitModel chatInitModel = new ChatInitModel();
        chatInitModel.setChatId(cid);
        chatInitModel.setChatType("single");
        chatInitModel.setFormUserHeadImg(preferences.getHead());
        chatInitModel.setFormUserName(preferences.getName());
        chatInitModel.setFrom(preferences.getUserId());
        chatInitModel.setTo(cid);
        chatSocketController = new ChatSocketController(this, chatInitModel);
        // Opens the WebSocket once per screen; onDestroy calls stopSocket on this same controller.
        chatSocketController.initSekot("wss://api.example/ws/websocket/" + preferences.getUserId());



        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        etInput = (EditText) findViewById(R.id.et_chat);
        ivAdd = (ImageView) findViewById(R.id.iv_chat_add);
        btnSend = (TextView) findViewById(R.id.btn_chat_send);
        llayoutPics = (LinearLayout) findViewById(R.id.llayout_chat_pics);

        ivAdd.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        findViewById(R.id.tv_chat_take).setOnClickListener(this); //拍摄
        findViewById(R.id.tv_chat_photos).setOnClickListener(this); //相册
        findViewById(R.id.tv_chat_video).setOnClickListener(this); // 视频
        findViewById(R.id.tv_chat_phone).setOnClickListener(this); //电话

        emojiViewpage = findViewById(R.id.emoji_viewpage);
        emojiCursor =  findViewById(R.id.emoji_cursor);
        ll_emoji =  findViewById(R.id.ll_emoji);
        tv_chat_emoji = (ImageView) findViewById(R.id.tv_chat_emoji);
        tv_chat_emoji.setOnClickListener(this);

        etInput.addTextChangedListener(this);

        xListView = (XListView) findViewById(R.id.xlv_chat);

        ll_yinyong = (LinearLayout) findViewById(R.id.ll_yinyong);
        tv_yinyong_chat = (TextView) findViewById(R.id.tv_yinyong);
        iv_yinyong_close = (ImageView) findViewById(R.id.iv_yinyong_close);
        iv_yinyong_close.setOnClickListener(this);

        // Both lists are created before the adapter, which is given this exact list instance to
        // display.
        list = new ArrayList<>();
        listPic = new ArrayList<>();
        adapterChat = new ChartAdapter(this, list);
        xListView.setAdapter(adapterChat);
        //设置listView支持下拉刷新，关闭上拉加载
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);


        tvYuyin = (TextView) findViewById(R.id.tv_yuyin);
        // Hold-to-talk gesture. Each touch event asks for audio permission and is handled inside
        // allow(). DOWN records the start height, opens the recording popup, starts the recorder
        // and schedules the first tick one second later. MOVE toggles cancel by distance. UP or
        // CANCEL closes the popup, stops the recorder and the timer, then uploads the clip or
        // throws it away.
        tvYuyin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                PermissionHelper.getAudioPermission(ChartAc.this, new PermissionHelper.PermissionListener() {
                    @Override
                    public void allow() {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            startY = motionEvent.getY();
                            submit = true;
                            showRecordWindow();
                            startVoice();
                            handler.postDelayed(runnable, 1000);
                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                            float endY = motionEvent.getY();
                            // Example: pressed at y 400 and moved to y 280 gives 120 px, which is
                            // over 100, so the clip is marked for cancel and the cancel image is
                            // shown; moving back to y 350 (50 px) turns sending on again. The
                            // distance is absolute, so moving down also cancels.
                            if (Math.abs(startY - endY) > 100) {
                                tvToast.setText("松开手指，取消发送");
                                submit = false;
                                updateVoiceLevel(0);
                            } else {
                                if (tvToast.getText().equals("松开手指，取消发送")) {
                                    tvToast.setText("手指上滑，取消发送");
                                }
                                submit = true;
                            }
                        }
                        // A cancelled gesture clears submit first and then falls into the release
                        // branch below, so the clip is discarded.
                        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                            submit = false;
                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            try {
                                stopVoice();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handler.removeCallbacks(runnable);
                            if (submit) {
                                // time is still 0 when the finger lifts before the first
                                // one-second tick, so such a clip is rejected as too short.
                                if (time < 1) {
                                    Utils.showToast(ChartAc.this, "录音时间太短");
                                    time = 0;
                                } else {
                                    // uploadType 1 makes doUploadTest send mFileName as amr voice;
                                    // time is left as it is so submitChat can send it as voiceLen.
                                    uploadType = 1;
                                    ld = new LoadingDialog(ChartAc.this);
                                    ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                                    ld.show();
                                    doUploadTest();
                                }
                            } else {
                                time = 0;
                            }
                        }
                    }
                });

                // Returning true consumes DOWN, so this view keeps receiving the MOVE and UP
                // events of the same gesture.
                return true;
            }
        });
        cbChart = (CheckBox) findViewById(R.id.cb_chart_type);
        //语音/键盘切换监听
        cbChart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvYuyin.setVisibility(View.VISIBLE);
                    findViewById(R.id.et_chat).setVisibility(View.GONE);
                    //关闭键盘
                    Utils.dismissInputPad(ChartAc.this, etInput);
                    ll_emoji.setVisibility(View.GONE);
                } else {
                    tvYuyin.setVisibility(View.GONE);
                    findViewById(R.id.et_chat).setVisibility(View.VISIBLE);
                }
            }
        });

        adapterChat.setUrlClickListener(new ChartAdapter.UrlClickListener() {
            @Override
            public void urlclick(String url) {
                //打开内置浏览器打开外部链接
                mSwipeBackHelper.forward(new Intent(ChartAc.this, WebAc.class).putExtra("title", "").putExtra("url", url));
            }
        });

        adapterChat.setMyChatLongClickListener(new ChartAdapter.MyChatLongClickListener() {
            @Override
            public void longclick(View view, int pos) {
                //弹起复制等框
                showPopupWindow(view, pos);
            }
        });
        // Voice playback. First every icon left from an earlier playback is set back to its still
        // image and its reference cleared, so only the tapped bubble animates. isYinYong chooses
        // the quoted message's clip over the message's own. Relative paths get the web host in
        // front, and the sender decides whether the left (other user) or right (current user) icon
        // plays.
        adapterChat.setVoiceClickListener(new ChartAdapter.VoiceClickListener() {
            @Override
            public void voice(View view, int pos, boolean isYinYong) {

                if (ivLeft != null) {
                    ivLeft.setImageResource(R.drawable.zfg_ic_yuyin_three);
                    ivLeft = null;
                }

                if (ivRight != null) {
                    ivRight.setImageResource(R.drawable.zfg_ic_yuyin_right_three);
                    ivRight = null;
                }

                if (ivLeftYinYong != null) {
                    ivLeftYinYong.setImageResource(R.drawable.zfg_ic_yuyin_three);
                    ivLeftYinYong = null;
                }
                if (ivRightYinYong != null) {
                    ivRightYinYong.setImageResource(R.drawable.zfg_ic_yuyin_right_three);
                    ivRightYinYong = null;
                }

                if (isYinYong) {
                    //引用信息
                    String yinyong = list.get(pos).citeUserChat.voice;
                    //补全链接
                    if (!Utils.isEmpty(yinyong) && !yinyong.startsWith("http") && !yinyong.startsWith("file")) {
                        yinyong = "https://web.example" + yinyong;
                    }
                    //如果不为空就播放
                    if (!Utils.isEmpty(yinyong)) {

                        //如果发送者不是当前用户
                        if (!preferences.getUserId().equals(list.get(pos).formUserId)) {
                            ivLeftYinYong = (ImageView) view.findViewById(R.id.iv_left_voice_yinyong);
                            //当view不为空
                            if (ivLeftYinYong != null) {
                                //播放动图
                                ivLeftYinYong.setImageResource(R.drawable.play_left);
                                animationDrawableLeft = (AnimationDrawable) ivLeftYinYong.getDrawable();
                                animationDrawableLeft.start();

                                //播放音频
                                MediaManager.playSound(yinyong, new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        animationDrawableLeft.stop();
                                        ivLeftYinYong.setImageResource(R.drawable.zfg_ic_yuyin_three);
                                    }
                                });
                            }
                        } else {
                            //当前用户
                            ivRightYinYong = (ImageView) view.findViewById(R.id.iv_right_voice_yinyong);
                            if (ivRightYinYong != null) {
                                ivRightYinYong.setImageResource(R.drawable.play_right);
                                animationDrawableRight = (AnimationDrawable) ivRightYinYong.getDrawable();
                                animationDrawableRight.start();

                                MediaManager.playSound(yinyong, new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        animationDrawableRight.stop();
                                        ivRightYinYong.setImageResource(R.drawable.zfg_ic_yuyin_right_three);
                                    }
                                });
                            }
                        }
                    }
                } else {

                    String voice = list.get(pos).voice;
                    if (!Utils.isEmpty(voice) && !voice.startsWith("http") && !voice.startsWith("file")) {
                        voice = "https://web.example" + voice;
                    }
                    if (!Utils.isEmpty(voice)) {

                        if (!preferences.getUserId().equals(list.get(pos).formUserId)) {

                            // An incoming clip whose read flag is empty or "0" is reported as
                            // read; the unread dot is hidden at once, whatever the server answers.
                            if (TextUtils.isEmpty(list.get(pos).read) || list.get(pos).read.equals("0")) {
                                readVoice(pos);
                            }

                            ImageView iv_voice_read = (ImageView) view.findViewById(R.id.iv_voice_read);
                            ivLeft = (ImageView) view.findViewById(R.id.iv_left_voice);
                            if (iv_voice_read != null) {
                                iv_voice_read.setVisibility(View.GONE);
                            }

                            if (ivLeft != null) {
                                ivLeft.setImageResource(R.drawable.play_left);
                                animationDrawableLeft = (AnimationDrawable) ivLeft.getDrawable();
                                animationDrawableLeft.start();

                                MediaManager.playSound(voice, new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        animationDrawableLeft.stop();
                                        ivLeft.setImageResource(R.drawable.zfg_ic_yuyin_three);
                                    }
                                });
                            }
                        } else {
                            ivRight = (ImageView) view.findViewById(R.id.iv_right_voice);
                            if (ivRight != null) {
                                ivRight.setImageResource(R.drawable.play_right);
                                animationDrawableRight = (AnimationDrawable) ivRight.getDrawable();
                                animationDrawableRight.start();

                                MediaManager.playSound(voice, new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        animationDrawableRight.stop();
                                        ivRight.setImageResource(R.drawable.zfg_ic_yuyin_right_three);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
        //自定义表情widget
        emojiWidget = new EmojiWidget(this, ON_EMOJI_CHANGE, mUIHandler, etInput, emojiViewpage, emojiCursor);
        //获取权限后预先初始化一次录音器
        PermissionHelper.getStorageAndCameraAndAudioPermission(this, new PermissionHelper.PermissionListener() {
            @Override
            public void allow() {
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
            }
        });

        // Overlay shown while the keyboard, the attachment panel or the emoji panel is open;
        // tapping it reaches the flayout case in onClick, which closes all three.
        viewEmpty = findViewById(R.id.flayout);
        viewEmpty.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setCanceledOnTouchOutside(false);//设置点击进度对话框外的区域对话框不消失
        progressDialog.setMessage("加载中，请稍候...");

        // When the keyboard shows, the overlay appears and the emoji panel is hidden. When it
        // hides, the overlay stays only while the attachment panel or the emoji panel is still
        // visible.
        KeyboardUtil util = new KeyboardUtil(this);
        util.setOnKeyboardChangeListener(new KeyboardUtil.KeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int height) {
                viewEmpty.setVisibility(View.VISIBLE);
                showInitStatus();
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

    }

    /**
     * Marks the message at pos as read on the server and, on success, sets its local flag to "1".
     * Failures change nothing, so the next play of an unread clip sends the request again.
     */
    public void readVoice(final int pos) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("msgId", list.get(pos).msgId);
            AsynHttpRequest.httpPost(false, ac, "https://api.example/xwjk-member/api/doctor/mark/read", jo, com.alibaba.fastjson.JSONObject.class, new JsonHttpRepSuccessListener<com.alibaba.fastjson.JSONObject>() {
                @Override
                public void onRequestSuccess(com.alibaba.fastjson.JSONObject responseMessage, String describe) {
                    list.get(pos).read = "1";
                }

                @Override
                public void onRequestFail(String code, String describe) {

                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new action popup under the long-pressed bubble each time. Copy is shown only for
     * messages with text content; the other three actions keep their layout visibility, and the
     * popup is closed again if all four end up hidden.
     */
    private void showPopupWindow(View anchorView, final int pos) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.view_chatpop, null);
        chatPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popupWindow为可获取焦点，才可响应back按键
        chatPopupWindow.setFocusable(true);
        //点击外部时消失
        chatPopupWindow.setOutsideTouchable(true);
        //设置透明背景，点击外部区域才能响应消失事件
        ColorDrawable colorDrawable = new ColorDrawable(0x00FFFFFF);
        chatPopupWindow.setBackgroundDrawable(colorDrawable);
        //设置popupWindow的展示动画
        chatPopupWindow.setAnimationStyle(R.style.picker_view_scale_anim);
        //在锚点view的下方弹出
        chatPopupWindow.showAsDropDown(anchorView);

        TextView tv_fuzhi = (TextView) contentView.findViewById(R.id.tv_fuzhi);
        TextView tv_shoucang = (TextView) contentView.findViewById(R.id.tv_shoucang);
        TextView tv_yinyong = (TextView) contentView.findViewById(R.id.tv_yinyong);
        TextView tv_chehui = (TextView) contentView.findViewById(R.id.tv_chehui);

        if (!TextUtils.isEmpty(list.get(pos).content)) {//复制按钮展现
            tv_fuzhi.setVisibility(View.VISIBLE);
        } else {
            tv_fuzhi.setVisibility(View.GONE);
        }

        if (tv_fuzhi.getVisibility() == View.GONE && tv_shoucang.getVisibility() == View.GONE && tv_yinyong.getVisibility() == View.GONE && tv_chehui.getVisibility() == View.GONE) {
            chatPopupWindow.dismiss();
        }

        //设置弹窗按钮点击事件
        //复制
        tv_fuzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPopupWindow.dismiss();
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(list.get(pos).content.trim());
                ToastUtils.show(ChartAc.this, "复制成功");
            }
        });
        //引用
        tv_yinyong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPopupWindow.dismiss();
                ll_yinyong.setVisibility(View.VISIBLE);

                etInput.requestFocus();
                //延时弹出键盘
                etInput.postDelayed(new Runnable() {

                    @Override

                    public void run() {
                        imm.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
                        etInput.setSelection(etInput.getText().length());
                    }
                }, 200);

                if (list.get(pos).msgType.equals("text")) {
                    tv_yinyong_chat.setText(list.get(pos).formUserName + ":" + list.get(pos).content);
                } else if (list.get(pos).msgType.equals("image")) {
                    tv_yinyong_chat.setText(list.get(pos).formUserName + ":[图片]");
                } else if (list.get(pos).msgType.equals("voice")) {
                    tv_yinyong_chat.setText(list.get(pos).formUserName + ":[音频]");
                } else if (list.get(pos).msgType.equals("video")) {
                    tv_yinyong_chat.setText(list.get(pos).formUserName + ":[视频]");
                } else if (list.get(pos).msgType.equals("link")) {
                    tv_yinyong_chat.setText(list.get(pos).formUserName + ":[链接]");
                } else if (list.get(pos).msgType.equals("richText")) {
                    tv_yinyong_chat.setText(list.get(pos).formUserName + ":[富文本]");
                } else if (list.get(pos).msgType.equals("imageText")) {
                    tv_yinyong_chat.setText(list.get(pos).formUserName + ":[餐图]");
                } else {
                    tv_yinyong_chat.setText(list.get(pos).formUserName + ":[消息]");
                }
                yinyongId = list.get(pos).msgId;
                yinyongPos = pos;
            }
        });
    }

    //更新语音
    public void updateVoiceLevel(int value) {
        if (value > 0 && value < 6) {
            if (popupWindow != null && popupWindow.isShowing()) {
                int resId = getResources().getIdentifier("yuyin_voice_" + value, "drawable", getPackageName());
                fl_yuyin.setBackgroundResource(resId);
            }
        } else {
            if (popupWindow != null && popupWindow.isShowing()) {
                int resId = getResources().getIdentifier("yuyin_cancel", "drawable", getPackageName());
                fl_yuyin.setBackgroundResource(resId);
            }
        }
    }

    private void showInitStatus() {
        ll_emoji.setVisibility(View.GONE);
    }

    //暂停音频播放
    @Override
    public void onPause() {
        super.onPause();
        MediaManager.pause();
    }

    LinearLayout emojiCursor;
    ViewPager emojiViewpage;
    LinearLayout ll_emoji;
    ImageView tv_chat_emoji;
    private ProgressDialog progressDialog;
    private EmojiWidget emojiWidget;
    /**
     * 处理从 EmojiWidget 返回的结果
     */
    private final Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ON_EMOJI_CHANGE) {
                emojiWidget.refreshWidgetUI(msg);
            }
        }
    };

    //获取聊天记录
    public void getChatRecord(boolean isFresh, boolean isLoadMore) {

        Map<String, String> params = new HashMap<>();
        params.put("chatid", cid);
        params.put("currentPage", String.valueOf(page));
        params.put("pageSize", "20");
        AsynHttpRequest.httpGet(false, ChartAc.this, "https://api.example/xwjk-im/api/im/users/userChatRecordsList", params,
                ChatHistoryResponse.class, new JsonHttpRepSuccessListener<ChatHistoryResponse>() {
                    @Override
                    public void onRequestSuccess(final ChatHistoryResponse obj, String describe) {
                        try {
                            if (obj.hx_map != null) {
                                // Stores the group id from the response when that part is present;
                                // otherwise the previous value stays.
                                groupID = obj.hx_map.groupid;
                            }
                            if (!isFresh) {

                                try {
                                    xListView.stopRefresh();
                                    List<ChatHistoryResponse.ChatHistory> list_temp = obj.list.data;
                                    // list_temp is the response list itself, so reversing it and
                                    // removing entries below also changes obj.list.data. The later
                                    // loops over obj.list.data therefore see only the new,
                                    // reversed entries.
                                    Collections.reverse(list_temp);
                                    // Walks backwards so removing an entry never shifts the
                                    // indexes still to be checked; entries already on screen are
                                    // dropped.
                                    for (int i = list_temp.size() - 1; i >= 0; i--) {
                                        if (isLoaded(list_temp.get(i))) {
                                            list_temp.remove(i);
                                        }
                                    }
                                    // Older history goes at index 0, above the messages already
                                    // shown.
                                    list.addAll(0, list_temp);
                                    adapterChat.notifyDataSetChanged();
                                    int size = obj.list.data.size();
                                    for (int i = 0; i < size; i++) {
                                        ChatHistoryResponse.ChatHistory obj1 = obj.list.data.get(i);
                                        if (!Utils.isEmpty(obj1.imgContent)) {
                                            listPic.add(obj1);
                                        }
                                    }
                                    if (list.size() > 0) {
                                        endTimes = list.get(list.size() - 1).times;
                                        unReadTimes = list.get(list.size() - 1).times;
                                    }
                                    // After a pull-down, selecting the last inserted row (index 19
                                    // when 20 rows were added) keeps the view next to where the
                                    // reader was instead of jumping to the top.
                                    if (isLoadMore) {
                                        xListView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                xListView.setSelection(obj.list.data.size() - 1);
                                            }
                                        });
                                    } else {
                                        xListView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                xListView.setSelection(xListView.getBottom());
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {

                                    List<ChatHistoryResponse.ChatHistory> list_temp = obj.list.data;
                                    Collections.reverse(list_temp);
                                    list.addAll(list_temp);
                                    adapterChat.notifyDataSetChanged();
                                    int size = obj.list.data.size();
                                    for (int i = 0; i < size; i++) {
                                        ChatHistoryResponse.ChatHistory obj1 = obj.list.data.get(i);
                                        if (!Utils.isEmpty(obj1.imgContent)) {
                                            listPic.add(obj1);
                                        }
                                    }
                                    endTimes = obj.list.data.get(obj.list.data.size() - 1).times;

                                    xListView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            xListView.setSelection(xListView.getBottom());
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The first element is the oldest loaded message after either path.
                            if (list.size() > 0) {
                                times = list.get(0).times;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        // Only a failed pull-down steps page back, so the next pull asks for the
                        // same page again.
                        if (isLoadMore) {
                            xListView.stopRefresh();
                            page -= 1;
                        }
                        Utils.showToast(ChartAc.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        if (isLoadMore) {
                            xListView.stopRefresh();
                            page -= 1;
                        }
                        Utils.showToast(ChartAc.this, "网络开小差啦");
                    }
                });
    }

    //获取未读消息记录
    public void getUnReadChatRecord() {

        Map<String, String> params = new HashMap<>();
        params.put("chatid", cid);
        params.put("times", Utils.isEmpty(unReadTimes) ? String.valueOf((System.currentTimeMillis() - 86400 * 1000) / 1000) : unReadTimes);

        AsynHttpRequest.httpGet(false, ChartAc.this, "https://api.example/xwjk-im/api/im/users/userChatUnReadList", params,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(final JSONArray obj, String describe) {
                        try {
                            int size = obj.length();
                            if (size < 1) {
                                return;
                            }
                            List<ChatHistoryResponse.ChatHistory> list1 = new ArrayList<>();
                            JSONObject jsonObject;
                            for (int i = 0; i < size; i++) {
                                jsonObject = obj.getJSONObject(i);
                                // Each array element is parsed with Gson into a ChatHistory;
                                // entries whose msgId is already in the list are skipped, so a
                                // message reached by two routes appears once.
                                ChatHistoryResponse.ChatHistory chatHistory = new Gson().fromJson(jsonObject.toString(), ChatHistoryResponse.ChatHistory.class);
                                if (!isLoaded(chatHistory)) {
                                    list1.add(chatHistory);
                                }
                            }
                            size = list1.size();
                            if (size < 1) {
                                return;
                            }
                            list.addAll(list1);
                            adapterChat.notifyDataSetChanged();
                            // Visits only the newly appended tail: with 30 entries before and 3
                            // added, i = 0..2 reads indexes 33 - 3 + i, that is 30 to 32.
                            for (int i = 0; i < size; i++) {
                                ChatHistoryResponse.ChatHistory obj1 = list.get(list.size() - size + i);
                                if (!Utils.isEmpty(obj1.imgContent)) {
                                    listPic.add(obj1);
                                }
                                Log.e("====", "====listp++" + listPic.size());
                            }
                            if (list.size() > 0) {
                                endTimes = list.get(list.size() - 1).times;
                                unReadTimes = list.get(list.size() - 1).times;
                            }
                            xListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Scrolls to the last row after layout so the new messages are
                                    // visible.
                                    xListView.setSelection(adapterChat.getCount() - 1);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs even when the parsing above fails, so times follows whatever the
                        // list holds.
                        if (list.size() > 0) {
                            times = list.get(0).times;
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        Utils.showToast(ChartAc.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(ChartAc.this, "网络开小差啦");
                    }
                });
    }

    /**
     * Linear scan by msgId. A null item or a null msgId counts as not loaded, so such entries are
     * always added.
     */
    private boolean isLoaded(ChatHistoryResponse.ChatHistory item) {
        if (item == null || item.msgId == null) {
            return false;
        }
        for (ChatHistoryResponse.ChatHistory old : list) {
            if (item.msgId.equals(old.msgId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id and position of the message being quoted; an empty or null id means no quote is attached.
     */
    String yinyongId;
    int yinyongPos;

    /**
     * 提交聊天信息
     */
    private void submitChat() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("chatId", cid);
            String msgType = "";
            if (!Utils.isEmpty(content)) {
                msgType = "text";
            } else if (!Utils.isEmpty(imgUrl)) {
                msgType = "image";
            } else if (!Utils.isEmpty(mFileName2)) {
                msgType = "voice";
            } else if (!Utils.isEmpty(mFileName3)) {
                msgType = "video";
            }

            jo.put("msgType", msgType);
            jo.put("formUserId", preferences.getUserId());
            jo.put("formUserName", preferences.getName());
            jo.put("formUserHeadImg", preferences.getHead());

            if (!Utils.isEmpty(content)) {
                jo.put("content", content);
            } else if (!Utils.isEmpty(imgUrl)) {
                jo.put("imgContent", imgUrl);
            } else if (!Utils.isEmpty(mFileName2)) {
                jo.put("voice", mFileName2);
                // voiceLen is the number of whole seconds the timer counted for this clip.
                jo.put("voiceLen", time + "");
            } else if (!Utils.isEmpty(mFileName3)) {
                jo.put("video", mFileName3);
                jo.put("videoThumb", mFileName4);
            }

            //引用
            if (!TextUtils.isEmpty(yinyongId)) {
                jo.put("citeMsgId", yinyongId);
            }

            AsynHttpRequest.httpPost(false, ChartAc.this, "https://api.example/xwjk-im/api/im/users/saveChatMessage", jo, com.alibaba.fastjson.JSONObject.class, new JsonHttpRepSuccessListener<com.alibaba.fastjson.JSONObject>() {
                @Override
                public void onRequestSuccess(final com.alibaba.fastjson.JSONObject object1, String describe) {
                    try {
                        btnSend.setClickable(true);
                        object1.getString("id").replace(".0", "");

                        // The catch below repeats this cleanup, so the outbox and quote are
                        // cleared and the list refreshed even if a step here throws.
                        etInput.setText("");
                        if (llayoutPics.getVisibility() == View.VISIBLE) {
                            llayoutPics.setVisibility(View.GONE);
                        }
                        content = "";
                        mFileName = "";
                        mFileName2 = "";
                        mFileName3 = "";
                        mFileName4 = "";
                        time = 0;
                        imgUrl = "";
                        // Fetches messages newer than unReadTimes, which should include the one
                        // just saved; isLoaded stops a duplicate if the socket path added it
                        // first.
                        getUnReadChatRecord();

                        if (!TextUtils.isEmpty(yinyongId)) {
                            ll_yinyong.setVisibility(View.GONE);
                            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                            yinyongId = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        etInput.setText("");
                        if (llayoutPics.getVisibility() == View.VISIBLE) {
                            llayoutPics.setVisibility(View.GONE);
                        }
                        content = "";
                        mFileName = "";
                        mFileName2 = "";
                        mFileName3 = "";
                        mFileName4 = "";
                        time = 0;
                        imgUrl = "";
                        getUnReadChatRecord();

                        if (!TextUtils.isEmpty(yinyongId)) {
                            ll_yinyong.setVisibility(View.GONE);
                            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                            yinyongId = "";
                        }
                    }
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    // On failure the outbox fields keep their values and only the send button is
                    // enabled again.
                    ToastUtils.show(ChartAc.this, "发送失败，请稍后再试");
                    btnSend.setClickable(true);

                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    ToastUtils.show(ChartAc.this, "发送失败，请稍后再试");
                    btnSend.setClickable(true);
                }
            });
        } catch (Exception e) {
            ToastUtils.show(ChartAc.this, "发送失败，请稍后再试");
            btnSend.setClickable(true);
            e.printStackTrace();
        }
    }

    /**
     * Each case updates the overlay rule: viewEmpty is visible only while the attachment panel or
     * the emoji panel is open.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_chat_send:
                // Sending closes the panels and keyboard, copies the input into content and
                // disables the send button until a submitChat callback enables it again. Both
                // panels were just hidden, so the check below sets the overlay to GONE.
                llayoutPics.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                ll_emoji.setVisibility(View.GONE);
                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                content = etInput.getText().toString();
                btnSend.setClickable(false);
                this.submitChat();

                break;
            case R.id.iv_chat_add:
                // Toggles the attachment panel and scrolls to the last row after a 100 ms delay,
                // once the panel has resized the list.
                xListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //调用方法，滑动到底部
                        xListView.setSelection(adapterChat.getCount() - 1);
                    }
                }, 100);//设置延迟时间，保证UI刷新完成
                llayoutPics.setVisibility(llayoutPics.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                ll_emoji.setVisibility(View.GONE);

                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_chat_phone:
                ll_emoji.setVisibility(View.GONE);
                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                Utils.callPhone(this, "10086");
                break;
            // The attachment-panel actions hide the emoji panel, update the overlay and then run
            // their own picker.
            case R.id.tv_chat_take:
                //拍照
                ll_emoji.setVisibility(View.GONE);
                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                takePhoto();
                break;
            case R.id.tv_chat_photos:
                //从相册中选取
                ll_emoji.setVisibility(View.GONE);
                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                selectPhoto();
                break;
            case R.id.tv_chat_video:
                ll_emoji.setVisibility(View.GONE);
                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                selectVideo();
                break;

            // Closing the quote bar clears yinyongId, so the next message is sent without
            // citeMsgId.
            case R.id.iv_yinyong_close:
                ll_yinyong.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                yinyongId = "";
                break;
            // Leaves voice mode and hides the attachment panel. Opening emoji first closes the
            // keyboard, shows the panel 100 ms later and scrolls to the end 100 ms after that; if
            // the panel was already open it is simply hidden.
            case R.id.tv_chat_emoji:
                cbChart.setChecked(false);
                llayoutPics.setVisibility(View.GONE);
                if (ll_emoji.getVisibility() == View.GONE) {
                    Utils.dismissInputPad(this, etInput);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            xListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //调用方法，滑动到底部
                                    xListView.setSelection(adapterChat.getCount() - 1);
                                }
                            }, 100);//设置延迟时间，保证UI刷新完成
                            ll_emoji.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                } else {
                    showInitStatus();
                }

                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                break;
            // Tapping the overlay closes the keyboard, both panels and the overlay itself.
            case R.id.flayout:
                llayoutPics.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                ll_emoji.setVisibility(View.GONE);
                viewEmpty.setVisibility(View.GONE);
                break;
            case R.id.flayout_view_title:
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", object);
                break;
        }
    }
    /**
     * 显示确认框
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "是否要给营养师拨打电话？", "否", "是");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        //跳转拨打电话界面
                        Utils.callPhone(ChartAc.this, "");
                    }
                }
            });

        }
        confirmDialog.show();
    }

    /**
     * 调用照相机返回图片文件
     *
     * @param data
     */
    protected void onActivityResultForCamera(Intent data) {
        if (cameraFile != null && cameraFile.exists()) {
            imagePath = cameraFile.getAbsolutePath();
            ld = new LoadingDialog(this);
            ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
            ld.show();
            doUploadTest();
        }
    }

    /**
     * 上传接口
     */
    public void doUploadTest() {
        String urlImg = "https://api.example/xwjk-member/api/member/uploaders/uploadFiles";
        // One request queue is shared by all uploads and stopped in onDestroy.
        if (uploadQueue == null) {
            uploadQueue = Volley.newRequestQueue(this);
        }
        Map<String, String> params = new HashMap<>();
        params.put("userid", preferences.getUserId());
        params.put("token", preferences.getToken());

        String filePath = "";
        if (uploadType == 0) {
            params.put("type", "images");
            params.put("postfix", "jpg");
            filePath = imagePath;
        } else if (uploadType == 1) {
            params.put("type", "voice");
            params.put("postfix", "amr");
            filePath = mFileName;
        } else if (uploadType == 2) {
            params.put("type", "video");
            params.put("postfix", "mp4");
            filePath = videoPathSubmit;
        }

        // Exactly one file is sent per request.
        List<File> fileList = new ArrayList<>();
        File file = new File(filePath);
        fileList.add(file);

        MultipartRequest request = new MultipartRequest(urlImg, new Response.Listener<String>() {//成功的回调
            @Override
            public void onResponse(String response) {

                try {
                    Utils.loge("====" + response);
                    org.json.JSONObject jo = new org.json.JSONObject(response);
                    String code = jo.getString("code");
                    if (code.equals("0")) {
                        JSONArray jsonArray = jo.getJSONArray("data");
                        // An empty data array makes this throw, which the catch below treats as a
                        // failed upload.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        UploadResponse response1 = new Gson().fromJson(jsonObject.toString(), UploadResponse.class);
                        if (ld != null) {
                            ld.close();
                        }
                        if (TextUtils.isEmpty(response1.savePath)) {
                            time = 0;
                            Utils.showToast(ChartAc.this, "上传失败");
                        } else {
                            // The whole outbox is cleared before one field is set, so submitChat
                            // picks the media just uploaded. After a voice upload only mFileName2
                            // is filled, so msgType becomes voice.
                            content = "";
                            imgUrl = "";
                            mFileName2 = "";
                            mFileName3 = "";
                            mFileName4 = "";
                            if (uploadType == 0) {
                                imgUrl = response1.savePath;
                            } else if (uploadType == 1) {
                                mFileName2 = response1.savePath;

                            } else if (uploadType == 2) {
                                mFileName3 = response1.savePath;
                                mFileName4 = response1.videoThumb;
                            }
                            submitChat();

                        }
                    } else {
                        if (ld != null) {
                            ld.close();
                        }
                        time = 0;
                        Utils.showToast(ChartAc.this, "上传失败");
                    }
                } catch (Exception e) {
                    if (ld != null) {
                        ld.close();
                    }
                    time = 0;
                    Utils.showToast(ChartAc.this, "上传失败");
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ld != null) {
                    ld.close();
                }
                time = 0;
                Utils.showToast(ChartAc.this, "上传失败");
            }
        }, "files", fileList, params);

        // 500 000 ms first timeout with one retry; with a multiplier of 1 Volley doubles the
        // timeout for the retry, so the second try waits up to 1 000 000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0F));
        uploadQueue.add(request);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shows the send button when the input has text and the add button when it is empty, so
     * exactly one of the two is visible.
     */
    @Override
    public void afterTextChanged(Editable s) {
        //根据输入状态显示相应
        btnSend.setVisibility(Utils.isEmpty(s.toString())?View.GONE:View.VISIBLE);
        ivAdd.setVisibility(Utils.isEmpty(s.toString())?View.VISIBLE:View.GONE);
    }

    //下拉加载
    @Override
    public void onRefresh() {
        // Incremented before fetching; a failed fetch steps it back, so page names the last page loaded.
        page += 1;
        // isFresh false with isLoadMore true: the older page is put in front and the view stays
        // where the reader was.
        getChatRecord(false, true);
    }

    /**
     * Left empty because pull-up loading is switched off in initView.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Records to a new randomly named amr file in a subfolder of the external cache directory,
     * creating the folders first. If prepare fails the recorder is released and left null without
     * starting; the callers wrap stopVoice in try/catch.
     */
    private void startVoice() {
        mFileName = getExternalCacheDir() + "/liverdoctor/voice/" + UUID.randomUUID().toString() + ".amr";
        File file = new File(mFileName);
        File folder = file.getParentFile();
        if (!folder.exists()) {
            folder.mkdirs();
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
     * The finally block releases the recorder and clears the field even when stop throws, which
     * MediaRecorder does when stopped without valid recorded data.
     */
    private void stopVoice() {
        try {
            mRecorder.stop();
        } finally {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Inflates a new full-screen popup for each press and points tvTime, fl_yuyin and tvToast at
     * its views. It must run before the first timer tick, because runnable and updateVoiceLevel
     * write to these fields.
     */
    private void showRecordWindow() {
        //加载布局
        View view = LayoutInflater.from(this).inflate(R.layout.layout_yuyin, null);
        //设置View的内容
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvTime.setText("0");
        fl_yuyin = (FrameLayout) view.findViewById(R.id.fl_yuyin);
        tvToast = (TextView) view.findViewById(R.id.tv_tishis);
        //创建PopwinWindow
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        //使用showATLocation方法设置popwinwindow的显示位置（按照重力显示）
        popupWindow.showAtLocation((View) findViewById(R.id.chart_view), Gravity.CENTER, 0, 0);

    }

    /**
     * Sets uploadType to 0 before asking for permission, then opens the camera at compression
     * quality 80 and uploads the first result.
     */
    private void takePhoto() {
        uploadType = 0;
        PermissionHelper.getCameraPermission(this, new PermissionHelper.PermissionListener() {
            @Override
            public void allow() {

                PictureSelector.create(ChartAc.this)
                        .openCamera(PictureMimeType.ofImage())
                        .compressQuality(80)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                if (result != null && !result.isEmpty()) {
                                    // Uses the compressed file when present, otherwise the real
                                    // path, and only then the raw path.
                                    imagePath = result.get(0).getCompressPath() != null ? result.get(0).getCompressPath() : result.get(0).getRealPath();
                                    if (imagePath == null) {
                                        imagePath = result.get(0).getPath();
                                    }
                                    ld = new LoadingDialog(ChartAc.this);
                                    ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                                    ld.show();
                                    doUploadTest();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });
    }

    /**
     * Single-image gallery pick without in-gallery camera, crop or drag frame; the chosen path is
     * uploaded as an image.
     */
    private void selectPhoto() {
        uploadType = 0;
        PermissionHelper.getStorageAndCameraPermission(this, new PermissionHelper.PermissionListener() {
            @Override
            public void allow() {

                PictureSelector.create(ChartAc.this)
                        .openGallery(PictureMimeType.ofImage())
                        .isCamera(false)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .selectionMode(PictureConfig.SINGLE)
                        .isEnableCrop(false)
                        .isDragFrame(false)
                        .compressQuality(80)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                if (result != null && !result.isEmpty()) {
                                    imagePath = result.get(0).getCompressPath() != null ? result.get(0).getCompressPath() : result.get(0).getRealPath();
                                    if (imagePath == null) {
                                        imagePath = result.get(0).getPath();
                                    }
                                    ld = new LoadingDialog(ChartAc.this);
                                    ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                                    ld.show();
                                    doUploadTest();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });
    }

    /**
     * Gallery video pick whose first result is uploaded as video.
     */
    private void selectVideo() {
        uploadType = 2;
        PermissionHelper.getStorageAndCameraPermission(this, new PermissionHelper.PermissionListener() {
            @Override
            public void allow() {
                PictureSelector.create(ChartAc.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .compressQuality(80)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                if (result != null && !result.isEmpty()) {
                                    // Sets uploadType to 2 again just before uploading, so
                                    // doUploadTest reads 2 even if the field changed while the
                                    // picker was open.
                                    uploadType = 2;
                                    videoPathSubmit = result.get(0).getCompressPath() != null ? result.get(0).getCompressPath() : result.get(0).getRealPath();
                                    if (videoPathSubmit == null) {
                                        videoPathSubmit = result.get(0).getPath();
                                    }
                                    ld = new LoadingDialog(ChartAc.this);
                                    ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                                    ld.show();
                                    doUploadTest();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });
    }
}
