/*
 * Runs a group chat screen as a fragment. It loads paged history and newer messages over HTTP into
 * one shared list that an XListView adapter draws, and it opens a websocket controller for the
 * chat. Text, photos, videos and hold-to-record voice clips all go out the same way: media is
 * uploaded first as multipart, the returned server path is kept in a field, and submitChat posts a
 * message whose type follows whichever pending field is set. After a send or a "newmsg" bus event,
 * getUnReadChatRecord fetches messages newer than unReadTimes and appends the ones not already
 * shown. The media panel, emoji panel and quote bar share one overlay view, and tapping that
 * overlay closes them all.
 */
package com.oblatra.xwjk.mine;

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
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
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
import com.oblatra.xwjk.section.base.BaseInitActivity;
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
 * As a TextWatcher it swaps the send and add buttons while the user types. As an XListView
 * listener, pull-to-refresh loads the next older page of history.
 */
public class ChartAcF extends BaseFragment implements TextWatcher, XListView.IXListViewListener {

    public static final String KEY_BUNDLE = "bundle";
    public static final String KEY_URL = "url";

    /**
     * One-based history page. onRefresh increments it before each request, and a failed refresh
     * decrements it again, so the next pull asks for the same page.
     */
    private int page = 1;

    private View view;

    /**
     * Static handle to the live instance. It is set in onCreate and cleared in onDestroy, so it is
     * null whenever no chat screen exists.
     */
    public static ChartAcF ac;

    private EditText etInput;
    private ImageView ivRight;
    private ImageView ivAdd;
    private TextView btnSend;
    private TextView tvTime;
    private TextView tvYuyin;
    private FrameLayout fl_yuyin;
    private TextView tvToast;

    private LinearLayout llayoutPics;

    private XListView xListView;
    /**
     * Messages in display order, oldest at the top. The adapter holds this same list object, so
     * every change must be followed by notifyDataSetChanged.
     */
    public List<ChatHistoryResponse.ChatHistory> list;
    /**
     * Collects messages whose imgContent is non-empty, gathered as pages and polled messages
     * arrive.
     */
    public List<ChatHistoryResponse.ChatHistory> listPic;

    private ChartAdapter adapterChat;

    /**
     * Loading dialog for the current upload. A new one is created for each upload, and
     * doUploadTest's callbacks close it.
     */
    public LoadingDialog ld;

    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    protected static final int REQUEST_CODE_SELECT_VIDEO = 11;
    protected File cameraFile;
    /**
     * Upload kind: 0 is an image, 1 is a voice clip, 2 is a video. doUploadTest uses it to pick
     * the form fields and the source path, and again to decide which field receives the saved
     * server path.
     */
    public int uploadType;

    /**
     * Local path of the photo that was taken or picked. The compressed path is preferred, then the
     * real path, then the plain path.
     */
    private String imagePath;

    private InputMethodManager imm;

    /**
     * times value of the oldest message in list, refreshed after each load that leaves the list
     * non-empty.
     */
    public String times = "";
    /**
     * times value of the newest message in list.
     */
    public String endTimes = "";

    public String chatId = "";

    /**
     * Cutoff sent to the unread query. It advances to the newest message's times after each load,
     * and when it is empty the query falls back to 24 hours ago.
     */
    public String unReadTimes = "";
    /**
     * Animations of the voice icons that are playing now. Each one is stopped in its playback
     * completion callback.
     */
    private AnimationDrawable animationDrawableLeft, animationDrawableRight;

    private PopupWindow chatPopupWindow;

    LinearLayout ll_emoji;
    /**
     * Value of Message.what that the emoji widget posts to mUIHandler.
     */
    private static final int ON_EMOJI_CHANGE = 0xc1;
    private EmojiWidget emojiWidget;
    ImageView tv_chat_emoji;
    ViewPager emojiViewpage;

    LinearLayout emojiCursor;
    private CheckBox cbChart;

    private ConfirmDialog confirmDialog;

    private LinearLayout ll_yinyong;
    private TextView tv_yinyong_chat;
    private ImageView iv_yinyong_close;

    private ImageView ivLeft;
    private ImageView ivLeftYinYong, ivRightYinYong;

    /**
     * Created in initView and stopped and nulled in onDestroy.
     */
    public ChatSocketController chatSocketController;

    private CircleMsgResponse object;

    /**
     * Overlay shown while the keyboard, the media panel or the emoji panel is open. Tapping it
     * closes all three.
     */
    private View viewEmpty;

    private ProgressDialog progressDialog;

    public static boolean get = false;

    public ChartAcF() {

    }

    private final String docMobile = "";

    /**
     * Local file of the voice clip being recorded. startVoice gives it a fresh name each time.
     */
    private String mFileName = "";
    /**
     * Server path of the uploaded voice clip. When it is non-empty, submitChat sends a voice
     * message.
     */
    private String mFileName2 = "";
    /**
     * Server path of the uploaded video.
     */
    private String mFileName3 = "";
    /**
     * Server path of the uploaded video's thumbnail, sent together with the video.
     */
    private String mFileName4 = "";

    /**
     * Server path of the uploaded image.
     */
    private String imgUrl = "";

    /**
     * Local path of the picked video, used by doUploadTest when uploadType is 2.
     */
    public String videoPathSubmit = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance through the static field before the view is built.
        ac = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached. If the framework asks for the view again, the same tree
        // comes back, and initView, the first history load and the bus observers run only once per
        // fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.ac_chartf, null);
            initView(view);
            // First load, with isFresh false and isDown false. Page 1 is placed at the top of the
            // empty list and the list scrolls to the end.
            getChatRecord(false, false);

            // Observers are bound to the fragment's lifecycle. Only a
            // true value triggers a poll.
            LiveDataBus.get().with("newmsg", Boolean.class).observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    if (aBoolean) {
                        getUnReadChatRecord();
                    }

                }
            });


            // A deleted-message event marks every entry whose msgId matches with isdel = 2, then
            // redraws. Nothing happens while the list is empty.
            LiveDataBus.get().with("delmsg", String.class).observe(this, new Observer<String>() {
                @Override
                public void onChanged(String mId) {
                    if (list.size() > 0) {
                        for (int i = list.size() - 1; i >= 0; i--) {
                            if (list.get(i).msgId.equals(mId)) {
                                list.get(i).isdel = 2;
                            }
                        }
                        adapterChat.notifyDataSetChanged();
                        return;
                    }


                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes playback paused in onPause.
        MediaManager.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player, drops the static handle and stops the websocket before the fragment
        // goes away.
        MediaManager.release();
        ac = null;
        if (chatSocketController != null) {
            chatSocketController.stopSocket();
            chatSocketController = null;
        }
    }

    /**
     * Chat id taken from the arguments. It is used as the chatid query parameter and as the socket
     * target.
     */
    public String cid = "";
    /**
     * Phone number that the phone button dials.
     */
    public String yysPhone = "";
    public String type = "1";
    /**
     * Text pending for submitChat. It is read from the input on send and cleared after every send
     * attempt that reaches a callback.
     */
    public String content = "";
    /**
     * Group id from the arguments. A history response that carries hx_map overwrites it.
     */
    public String groupID = "";

    /**
     * Needs fragment arguments, because getArguments() is dereferenced directly. Missing cid and
     * groupId fall back to empty strings, but yysPhone is left as returned.
     */
    void initView(View view) {
        cid = getArguments().getString("cid");
        groupID = getArguments().getString("groupId");
        yysPhone = getArguments().getString("yysPhone");
        if (cid == null) {
            cid = "";
        }
        if (groupID == null) {
            groupID = "";
        }
        // Describes the socket session: a group chat from the current user to cid, carrying the
        // user's name and head image.
        ChatInitModel chatInitModel = new ChatInitModel();
        chatInitModel.setChatId(cid);
        chatInitModel.setChatType("group");
        chatInitModel.setFormUserHeadImg(preferences.getHead());
        chatInitModel.setFormUserName(preferences.getName());
        chatInitModel.setFrom(preferences.getUserId());
        chatInitModel.setTo(cid);
        chatSocketController = new ChatSocketController(activity, chatInitModel);
        // Opens the websocket, using an endpoint path that ends with the current user id.
        chatSocketController.initSekot("wss://apis.chatapp.example/ws/websocket/" + preferences.getUserId());
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        etInput = (EditText) view.findViewById(R.id.et_chat);
        ivAdd = (ImageView) view.findViewById(R.id.iv_chat_add);
        btnSend = (TextView) view.findViewById(R.id.btn_chat_send);
        llayoutPics = (LinearLayout) view.findViewById(R.id.llayout_chat_pics);
        // Clicks on these views are handled by onClick below.
        ivAdd.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        view.findViewById(R.id.tv_chat_take).setOnClickListener(this);
        view.findViewById(R.id.tv_chat_photos).setOnClickListener(this);
        view.findViewById(R.id.tv_chat_video).setOnClickListener(this);
        view.findViewById(R.id.tv_chat_phone).setOnClickListener(this);
        emojiViewpage = (ViewPager) view.findViewById(R.id.emoji_viewpage);
        emojiCursor = (LinearLayout) view.findViewById(R.id.emoji_cursor);
        ll_emoji = (LinearLayout) view.findViewById(R.id.ll_emoji);
        tv_chat_emoji = (ImageView) view.findViewById(R.id.tv_chat_emoji);
        tv_chat_emoji.setOnClickListener(this);
        // afterTextChanged switches between the send button and the add button.
        etInput.addTextChangedListener(this);
        xListView = (XListView) view.findViewById(R.id.xlv_chat);
        list = new ArrayList<>();
        listPic = new ArrayList<>();
        // The adapter shares list, so later edits to list show up after notifyDataSetChanged.
        adapterChat = new ChartAdapter(activity, list);
        xListView.setAdapter(adapterChat);
        xListView.setXListViewListener(this);
        // Pulling down loads older history. Load-more is turned off, so onLoadMore is never used.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        ll_yinyong = (LinearLayout) view.findViewById(R.id.ll_yinyong);
        tv_yinyong_chat = (TextView) view.findViewById(R.id.tv_yinyong);
        iv_yinyong_close = (ImageView) view.findViewById(R.id.iv_yinyong_close);
        iv_yinyong_close.setOnClickListener(this);
        tvYuyin = (TextView) view.findViewById(R.id.tv_yuyin);
        // Hold-to-talk button. Every touch event is handled inside the audio permission callback,
        // and the listener returns true so this view keeps receiving the whole gesture.
        tvYuyin.setOnTouchListener(new View.OnTouchListener() {
            // Y position at the moment of pressing, used to measure how far the finger has moved.
            private float tp = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                PermissionHelper.getAudioPermission(activity, new PermissionHelper.PermissionListener() {
                    @Override
                    public void allow() {
                        // On press: reset the second counter, allow sending, show the recording
                        // popup, start the recorder, and schedule the first tick one second later.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            tp = event.getY();// 当ACTION_DOWN时保存Y坐标
                            time = 0;
                            submit = true;
                            showRecordWindow();
                            startVoice();
                            handler.postDelayed(runnable, 1000);

                        }
                        /*when moving, judge to change the ui*/
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // Movement is measured in both directions. For example, a press at
                            // y=800 that moves to y=690 gives a distance of 110, which is over
                            // 100, so submit becomes false and the cancel image is shown.
                            if (Math.abs(tp - event.getY()) > 100) // 手指移动超过100像素，松开即取消发送
                            {
                                tvToast.setText("松开手指，取消发送");
                                submit = false;
                                updateVoiceLevel(0);
                            } else {
                                // The swipe hint is restored only when the cancel hint is showing,
                                // so a countdown text written by the timer is left alone.
                                if (tvToast.getText()
                                        .equals("松开手指，取消发送")) {
                                    tvToast.setText("手指上滑，取消发送");
                                }
                                submit = true;
                            }
                        }
                        // A cancelled gesture never sends. The release block below still stops the
                        // recorder and the popup.
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            submit = false;
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            // stopVoice can throw, for example when the recorder never started.
                            // The exception is caught so the timer is still removed below.
                            try
                            {
                                stopVoice();
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // Stops the per-second ticks, which leaves time at the number of whole
                            // seconds recorded.
                            handler.removeCallbacks(runnable);
                            if (submit) {
                                // time counts completed one-second ticks, so a release before the
                                // first tick counts as too short and is not uploaded.
                                if (time < 1) {
                                    Utils.showToast(activity, "录音时间太短");
                                    time = 0;

                                } else {
                                    // Type 1 makes doUploadTest send mFileName as an AMR voice
                                    // file. When the upload succeeds, submitChat sends the result
                                    // with voiceLen set to time.
                                    uploadType = 1;
                                    ld = new LoadingDialog(activity);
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

                return true;
            }
        });

        // Checked means voice mode: the hold button replaces the text field, and the keyboard and
        // emoji panel are closed.
        cbChart = view.findViewById(R.id.cb_chart_type);
        cbChart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    tvYuyin.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.et_chat).setVisibility(View.GONE);
                    Utils.dismissInputPad(activity, etInput);
                    ll_emoji.setVisibility(View.GONE);

                } else {
                    tvYuyin.setVisibility(View.GONE);
                    view.findViewById(R.id.et_chat).setVisibility(View.VISIBLE);
                }
            }
        });

        // Opens links in WebAc through the host's swipe-back helper, so the host activity must be
        // a BaseInitActivity.
        adapterChat.setUrlClickListener(new ChartAdapter.UrlClickListener() {
            @Override
            public void urlclick(String url) {
                Intent intent = new Intent(activity, WebAc.class);
                intent.putExtra("title", "");
                intent.putExtra("url", url);
                ((BaseInitActivity) activity).mSwipeBackHelper.forward(intent);
            }
        });

        adapterChat.setMyChatLongClickListener(new ChartAdapter.MyChatLongClickListener() {
            @Override
            public void longclick(View view, int pos) {
                showPopupWindow(view, pos);
            }
        });

        // Plays a voice message. First every icon left over from an earlier playback is reset to
        // its static image and forgotten, so only the tapped icon animates. When yinyong is true
        // the quoted message's clip plays, otherwise the message's own clip.
        adapterChat.setVoiceClickListener(new ChartAdapter.VoiceClickListener() {
            @Override
            public void voice(View view, int pos, boolean yinyong) {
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
                if (yinyong) {
                    String url = list.get(pos).citeUserChat.voice;
                    // A relative path gets the media host prefixed. Values that start with http or
                    // file are used as they are, and an empty value plays nothing.
                    if (!Utils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("file")) {
                        url = "https://media.chatapp.example" + url;
                    }
                    if (!Utils.isEmpty(url)) {
                        // For a quoted clip, messages from other users animate the left icon and
                        // the user's own messages animate the right icon.
                        if (!preferences.getUserId().equals(list.get(pos).formUserId)) {
                            ivLeftYinYong = view.findViewById(R.id.iv_left_voice_yinyong);
                            if (ivLeftYinYong != null) {
                                ivLeftYinYong.setImageResource(R.drawable.play_left);
                                // The play drawable is cast to AnimationDrawable, so play_left and
                                // play_right must be animation-list drawables.
                                animationDrawableLeft = (AnimationDrawable) ivLeftYinYong.getDrawable();
                                animationDrawableLeft.start();
                                MediaManager.playSound(url, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        animationDrawableLeft.stop();
                                        ivLeftYinYong.setImageResource(R.drawable.zfg_ic_yuyin_three);
                                    }
                                });

                            }
                        } else {
                            ivRightYinYong = view.findViewById(R.id.iv_right_voice_yinyong);
                            if (ivRightYinYong != null) {
                                ivRightYinYong.setImageResource(R.drawable.play_right);
                                animationDrawableRight = (AnimationDrawable) ivRightYinYong.getDrawable();
                                animationDrawableRight.start();
                                MediaManager.playSound(url, new MediaPlayer.OnCompletionListener() {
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
                    String url = list.get(pos).voice;
                    if (!Utils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("file")) {
                        url = "https://media.chatapp.example" + url;
                    }
                    if (!Utils.isEmpty(url)) {
                        // The user's own messages animate the right-side icon. Other users'
                        // messages take the branch that marks the clip as read.
                        if (preferences.getUserId().equals(list.get(pos).formUserId)) {
                            ivRight = view.findViewById(R.id.iv_right_voice);
                            if (ivRight != null) {
                                ivRight.setImageResource(R.drawable.play_right);
                                animationDrawableRight = (AnimationDrawable) ivRight.getDrawable();
                                animationDrawableRight.start();
                                MediaManager.playSound(url, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        animationDrawableRight.stop();
                                        ivRight.setImageResource(R.drawable.zfg_ic_yuyin_right_three);
                                    }
                                });

                            }
                        } else {
                            // The server is asked to mark the clip read only while read is empty
                            // or "0". The unread dot is hidden locally right away either way.
                            if (TextUtils.isEmpty(list.get(pos).read) || list.get(pos).read.equals("0")) {
                                readVoice(pos);
                            }
                            ImageView ivVoiceRead = view.findViewById(R.id.iv_voice_read);
                            ivLeft = view.findViewById(R.id.iv_left_voice);
                            if (ivVoiceRead != null) {
                                ivVoiceRead.setVisibility(View.GONE);
                            }
                            if (ivLeft != null) {
                                ivLeft.setImageResource(R.drawable.play_left);
                                animationDrawableLeft = (AnimationDrawable) ivLeft.getDrawable();
                                animationDrawableLeft.start();
                                MediaManager.playSound(url, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        animationDrawableLeft.stop();
                                        ivLeft.setImageResource(R.drawable.zfg_ic_yuyin_three);
                                    }
                                });

                            }
                        }
                    }
                }

            }
        });
        // The widget writes chosen emoji into etInput and posts ON_EMOJI_CHANGE messages to
        // mUIHandler.
        emojiWidget = new EmojiWidget(activity, ON_EMOJI_CHANGE, mUIHandler, etInput, emojiViewpage, emojiCursor);
        // Asks for storage, camera and audio permissions when the screen is set up.
        PermissionHelper.getStorageAndCameraAndAudioPermission(activity, new PermissionHelper.PermissionListener() {
            @Override
            public void allow() {
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                // 设置录音保存的文件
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
        // Overlay that closes the open panels when tapped. Its visibility is recomputed wherever a
        // panel changes.
        viewEmpty = view.findViewById(R.id.flayout);
        viewEmpty.setOnClickListener(this);
        progressDialog = new ProgressDialog(activity);
        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("加载中，请稍候...");
        // When the keyboard shows, the emoji panel closes and the overlay appears. When the
        // keyboard hides, the overlay stays only if the media panel or the emoji panel is still
        // open.
        new KeyboardUtil(activity).setOnKeyboardChangeListener(new KeyboardUtil.KeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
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
    }

    /**
     * Reports msgId as read to the server. Only a success sets read to "1" locally, so after any
     * failure the next tap on the clip sends the request again.
     */
    public void readVoice(final int pos) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msgId", list.get(pos).msgId);
            AsynHttpRequest.httpPost(false, this.getActivity(), "https://apis.chatapp.example/xwjk-member/api/doctor/mark/read", jsonObject, com.alibaba.fastjson.JSONObject.class, new JsonHttpRepSuccessListener<com.alibaba.fastjson.JSONObject>() {
                @Override
                public void onRequestSuccess(com.alibaba.fastjson.JSONObject jsonObject, String Message) {
                    list.get(pos).read = "1";
                }

                @Override
                public void onRequestFail(String errorCode, String Message) {

                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] errorResponse, Map<String, String> responseHeaders) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Long-press menu under the tapped row. Only the copy entry's visibility is set here, and only
     * for messages with text content. The other entries keep their layout visibility, and the
     * popup closes at once if every entry is hidden.
     */
    private void showPopupWindow(View anchor, int posi) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.view_chatpop, null);
        chatPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        chatPopupWindow.setFocusable(true);
        chatPopupWindow.setOutsideTouchable(true);
        // A background drawable lets outside touches and the back key dismiss the popup on older
        // Android versions.
        ColorDrawable dw = new ColorDrawable(0xffffff);
        chatPopupWindow.setBackgroundDrawable(dw);
        chatPopupWindow.setAnimationStyle(R.style.picker_view_scale_anim);
        chatPopupWindow.showAsDropDown(anchor);

        TextView tv_fuzhi = (TextView) contentView.findViewById(R.id.tv_fuzhi);
        TextView tv_shoucang = (TextView) contentView.findViewById(R.id.tv_shoucang);
        TextView tv_yinyong = (TextView) contentView.findViewById(R.id.tv_yinyong);
        TextView tv_chehui = (TextView) contentView.findViewById(R.id.tv_chehui);
        if (!TextUtils.isEmpty(list.get(posi).content)) {
            tv_fuzhi.setVisibility(View.VISIBLE);
        } else {
            tv_fuzhi.setVisibility(View.GONE);
        }
        if (tv_fuzhi.getVisibility() == View.GONE && tv_shoucang.getVisibility() == View.GONE && tv_yinyong.getVisibility() == View.GONE && tv_chehui.getVisibility() == View.GONE) {
            chatPopupWindow.dismiss();
        }

        // Copies the message text to the clipboard with leading and trailing whitespace removed.
        tv_fuzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPopupWindow.dismiss();
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                cm.setText(list.get(posi).content.trim());
                ToastUtils.show(getActivity(), "复制成功");
            }
        });

        // Starts a quoted reply. It shows the quote bar, focuses the input, then after 200 ms
        // opens the keyboard and moves the cursor to the end of the text.
        tv_yinyong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPopupWindow.dismiss();
                ll_yinyong.setVisibility(View.VISIBLE);
                etInput.requestFocus();
                etInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(etInput, 1);
                        etInput.setSelection(etInput.getText().length());
                    }
                }, 200);
                // The preview is the sender name, a colon, and then the text for text messages or
                // a bracketed label for other types. Any unlisted msgType gets the generic message
                // label.
                if (list.get(posi).msgType.equals("text")) {
                    tv_yinyong_chat.setText(list.get(posi).formUserName + ":" + list.get(posi).content);
                } else if (list.get(posi).msgType.equals("image")) {
                    tv_yinyong_chat.setText(list.get(posi).formUserName + ":[图片]");
                } else if (list.get(posi).msgType.equals("voice")) {
                    tv_yinyong_chat.setText(list.get(posi).formUserName + ":[音频]");
                } else if (list.get(posi).msgType.equals("video")) {
                    tv_yinyong_chat.setText(list.get(posi).formUserName + ":[视频]");
                } else if (list.get(posi).msgType.equals("link")) {
                    tv_yinyong_chat.setText(list.get(posi).formUserName + ":[链接]");
                } else if (list.get(posi).msgType.equals("richText")) {
                    tv_yinyong_chat.setText(list.get(posi).formUserName + ":[富文本]");
                } else if (list.get(posi).msgType.equals("imageText")) {
                    tv_yinyong_chat.setText(list.get(posi).formUserName + ":[餐图]");
                } else {
                    tv_yinyong_chat.setText(list.get(posi).formUserName + ":[消息]");
                }
                // submitChat sends this id as citeMsgId. It is cleared after a successful send or
                // when the quote bar is closed.
                yinyongId = list.get(posi).msgId;
                yinyongPos = posi;

            }
        });
    }

    String yinyongId;
    int yinyongPos;

    /**
     * Levels 1 to 5 select the drawable named yuyin_voice_ plus the level, so 3 gives
     * yuyin_voice_3. Any other value, including 0, shows yuyin_cancel. Nothing changes unless the
     * recording popup is showing, because fl_yuyin belongs to that popup.
     */
    public void updateVoiceLevel(int i) {
        if (!(i > 0 && i < 6)) {
            if (popupWindow != null && popupWindow.isShowing()) {
                int resId = ChartAcF.this.getResources().getIdentifier("yuyin_cancel", "drawable", activity.getPackageName());
                fl_yuyin.setBackgroundResource(resId);
            }
        } else {
            if (popupWindow != null && popupWindow.isShowing()) {
                int resId = ChartAcF.this.getResources().getIdentifier("yuyin_voice_" + i, "drawable", activity.getPackageName());
                fl_yuyin.setBackgroundResource(resId);
            }
        }

    }

    /**
     * 隐藏表情面板
     */
    private void showInitStatus() {
        ll_emoji.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses voice playback while the fragment is not in the foreground.
        MediaManager.pause();
    }

    /**
     * Loads one page of 20 records for cid at the current page. isFresh false prepends the page
     * as older history; true appends it. isDown only matters on the prepend path.
     */
    public void getChatRecord(final boolean isFresh, final boolean isDown) {
        Map<String, String> params = new HashMap<>();
        params.put("chatid", cid);
        params.put("currentPage", String.valueOf(page));
        // Page size is fixed at 20, so page n asks for records from (n-1)*20 onward in the
        // server's order.
        params.put("pageSize", "20");
        AsynHttpRequest.httpGet(false, activity, "https://apis.chatapp.example/xwjk-im/api/im/users/userChatRecordsList", params, ChatHistoryResponse.class, new JsonHttpRepSuccessListener<ChatHistoryResponse>() {
            @Override
            public void onRequestSuccess(final ChatHistoryResponse obj, String Message) {
                try {
                    // The response can carry a group id that replaces the one from the arguments.
                    if(obj.hx_map!=null){
                        groupID=obj.hx_map.groupid;
                    }
                    // Prepend path, used by the first load and by pull-to-refresh.
                    if (!isFresh) {
                        try {
                            xListView.stopRefresh();
                            List<ChatHistoryResponse.ChatHistory> temp = obj.list.data;
                            // The page is reversed in place before it is inserted, so its order in
                            // list is the opposite of the server's order.
                            Collections.reverse(temp);
                            // dropLoaded edits temp, which is the same object as obj.list.data.
                            // The listPic loop and the scroll index below therefore see only the
                            // entries that were really added.
                            dropLoaded(temp);
                            list.addAll(0, temp);
                            adapterChat.notifyDataSetChanged();
                            int m = obj.list.data.size();
                            for (int i = 0; i < m; i++) {
                                ChatHistoryResponse.ChatHistory chat = obj.list.data.get(i);
                                if (!Utils.isEmpty(chat.imgContent)) {
                                    listPic.add(chat);
                                }
                            }
                            // Both the newest-message cursor and the unread cutoff follow the last
                            // entry in list.
                            if (list.size() > 0) {
                                endTimes = list.get(list.size() - 1).times;
                                unReadTimes = list.get(list.size() - 1).times;
                            }
                            // After a pull, the last newly inserted row is selected, which keeps
                            // the view near where the old top used to be. For example, with 20
                            // older rows inserted, row 19 is selected.
                            if (isDown) {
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
                        // Append path. It adds the reversed page at the end of list without
                        // checking for entries already shown.
                        try {
                            List<ChatHistoryResponse.ChatHistory> temp = obj.list.data;
                            Collections.reverse(temp);
                            list.addAll(temp);
                            adapterChat.notifyDataSetChanged();
                            int m = obj.list.data.size();
                            for (int i = 0; i < m; i++) {
                                ChatHistoryResponse.ChatHistory chat = obj.list.data.get(i);
                                if (!Utils.isEmpty(chat.imgContent)) {
                                    listPic.add(chat);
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
                    // The oldest loaded message decides times.
                    if (list.size() > 0) {
                        times = list.get(0).times;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(String errorCode, String Message) {
                // Only the pull-to-refresh path stops the refresh header and steps page back. For
                // example, a failed request for page 3 sets page back to 2, so the next pull asks
                // for 3 again.
                if (isDown) {
                    xListView.stopRefresh();
                    page--;
                }
                Utils.showToast(activity, Message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] errorResponse, Map<String, String> responseHeaders) {
                if (isDown) {
                    xListView.stopRefresh();
                    page--;
                }
                Utils.showToast(activity, "网络开小差啦");
            }
        });
    }

    /**
     * Fetches messages newer than unReadTimes and appends the new ones to the end of the list.
     */
    public void getUnReadChatRecord() {
        Map<String, String> params = new HashMap<>();
        params.put("chatid", cid);
        // With no cutoff yet, the query uses 24 hours before now, in seconds. For example,
        // 1,700,000,000,000 ms gives (1,700,000,000,000 − 86,400,000) / 1000 = 1,699,913,600.
        params.put("times", Utils.isEmpty(unReadTimes) ? (System.currentTimeMillis() - 24 * 60 * 60 * 1000) / 1000 + "" : unReadTimes);
        AsynHttpRequest.httpGet(false, activity, "https://apis.chatapp.example/xwjk-im/api/im/users/userChatUnReadList", params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(final JSONArray obj, String Message) {
                try {
                    int length = obj.length();
                    // An empty result returns early, leaving the list and every cursor unchanged.
                    if (length < 1) {
                        return;
                    }
                    List<ChatHistoryResponse.ChatHistory> tempList = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        // Each array element is turned into a ChatHistory through its JSON text.
                        ChatHistoryResponse.ChatHistory chatHistory = new Gson().fromJson(jsonObject.toString(), ChatHistoryResponse.ChatHistory.class);
                        tempList.add(chatHistory);
                    }
                    // Polls after a send and from the newmsg bus can overlap, so messages already
                    // in list are removed from the batch before it is appended.
                    dropLoaded(tempList);
                    list.addAll(tempList);
                    adapterChat.notifyDataSetChanged();
                    for (int i = 0; i < tempList.size(); i++) {
                        ChatHistoryResponse.ChatHistory chat = tempList.get(i);
                        if (!Utils.isEmpty(chat.imgContent)) {
                            listPic.add(chat);
                        }
                    }
                    // Moves the cursor forward, so the next poll starts after the newest message
                    // shown.
                    if (list.size() > 0) {
                        endTimes = list.get(list.size() - 1).times;
                        unReadTimes = list.get(list.size() - 1).times;
                    }
                    // Scrolls to the last row once the list has laid out the new rows.
                    xListView.post(new Runnable() {
                        @Override
                        public void run() {
                            xListView.setSelection(adapterChat.getCount() - 1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (list.size() > 0) {
                    times = list.get(0).times;
                }
            }

            @Override
            public void onRequestFail(String errorCode, String Message) {
                Utils.showToast(activity, Message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] errorResponse, Map<String, String> responseHeaders) {
                Utils.showToast(activity, "网络开小差啦");
            }
        });
    }

    /**
     * Removes from incoming, in place, every message whose msgId already appears in list. It walks
     * backward so a removal cannot shift entries not yet checked, and messages with a null msgId
     * are always kept. For example, with list holding A and B, an incoming batch of B and C
     * becomes just C. Repeats inside incoming itself are not removed.
     */
    private void dropLoaded(List<ChatHistoryResponse.ChatHistory> incoming) {
        for (int i = incoming.size() - 1; i >= 0; i--) {
            String id = incoming.get(i).msgId;
            for (ChatHistoryResponse.ChatHistory c : list) {
                if (id != null && id.equals(c.msgId)) {
                    incoming.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Posts one message built from the pending fields. The message does not enter the list here: a
     * successful send triggers getUnReadChatRecord, which brings it in from the server.
     */
    private void submitChat() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chatId", cid);
            // Type priority is text, then image, then voice, then video. For example, when content
            // is empty and imgUrl is set the type is "image", and mFileName2 is ignored even if it
            // is set.
            jsonObject.put("msgType", !Utils.isEmpty(content) ? "text" : !Utils.isEmpty(imgUrl) ? "image" : !Utils.isEmpty(mFileName2) ? "voice" : !Utils.isEmpty(mFileName3) ? "video" : "");
            jsonObject.put("formUserId", preferences.getUserId());
            jsonObject.put("formUserName", preferences.getName());
            jsonObject.put("formUserHeadImg", preferences.getHead());
            if (!Utils.isEmpty(content)) {
                jsonObject.put("content", content);
            } else if (!Utils.isEmpty(imgUrl)) {
                jsonObject.put("imgContent", imgUrl);
            } else if (!Utils.isEmpty(mFileName2)) {
                jsonObject.put("voice", mFileName2);
                // voiceLen is the number of seconds counted by the recording timer.
                jsonObject.put("voiceLen", time + "");
            } else if (!Utils.isEmpty(mFileName3)) {
                jsonObject.put("video", mFileName3);
                jsonObject.put("videoThumb", mFileName4);
            }
            // A pending quoted reply adds the id of the quoted message.
            if (!TextUtils.isEmpty(yinyongId)) {
                jsonObject.put("citeMsgId", yinyongId);
            }

            AsynHttpRequest.httpPost(false, activity, "https://apis.chatapp.example/xwjk-im/api/im/users/saveChatMessage", jsonObject, com.alibaba.fastjson.JSONObject.class, new JsonHttpRepSuccessListener<com.alibaba.fastjson.JSONObject>() {
                @Override
                public void onRequestSuccess(com.alibaba.fastjson.JSONObject jsonObject, String Message) {
                    try {
                        // The send button was disabled when sending started and is enabled again
                        // here.
                        btnSend.setClickable(true);

                        jsonObject.getString("id").replace(".0", "");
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
                        // Pulls the new message, and anything else that arrived, into the list.
                        getUnReadChatRecord();
                        if (!TextUtils.isEmpty(yinyongId)) {
                            ll_yinyong.setVisibility(View.GONE);
                            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                            yinyongId = "";
                        }
                    } catch (Exception e) {
                        // If anything above throws, the same reset runs here, so the input, the
                        // pending fields and the quote bar are still cleared.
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
                public void onRequestFail(String errorCode, String Message) {
                    // A rejected send clears the pending content and uploaded paths but keeps the
                    // text in the input field. Pressing send again reads content from that field.
                    ToastUtils.show(activity, "发送失败，请稍后再试");
                    btnSend.setClickable(true);
                    content = "";
                    imgUrl = "";
                    mFileName2 = "";
                    mFileName3 = "";
                    mFileName4 = "";
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] errorResponse, Map<String, String> responseHeaders) {
                    ToastUtils.show(activity, "发送失败，请稍后再试");
                    btnSend.setClickable(true);
                    content = "";
                    imgUrl = "";
                    mFileName2 = "";
                    mFileName3 = "";
                    mFileName4 = "";
                }
            });
        } catch (Exception e) {
            // Reached when building the JSON body fails. Nothing has been sent, and the pending
            // fields are left as they are.
            ToastUtils.show(activity, "发送失败，请稍后再试");
            btnSend.setClickable(true);
            e.printStackTrace();
        }
    }


    /**
     * Each branch that changes a panel recomputes the overlay, which stays visible only while the
     * media panel or the emoji panel is open.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_chat_add:
                // Scrolls to the last row after 100 ms, once the panel toggle has resized the
                // list.
                xListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        xListView.setSelection(adapterChat.getCount() - 1);
                    }
                }, 100);
                llayoutPics.setVisibility(llayoutPics.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                ll_emoji.setVisibility(View.GONE);
                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                break;
            // Closes every panel and the keyboard, then sends the field's text. The button stays
            // disabled until a submitChat callback enables it.
            case R.id.btn_chat_send:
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
                submitChat();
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
            case R.id.tv_chat_video:
                ll_emoji.setVisibility(View.GONE);
                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                selectVideo();
                break;
            case R.id.tv_chat_phone:
                ll_emoji.setVisibility(View.GONE);
                if (llayoutPics.getVisibility() == View.GONE && ll_emoji.getVisibility() == View.GONE) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
                // Dials the yysPhone number taken from the arguments.
                Utils.callPhone(activity, yysPhone);
                break;
            // Leaves voice mode so the text field comes back. Opening the panel hides the keyboard
            // first and shows the panel 100 ms later, then scrolls to the end 100 ms after that.
            // Pressing the button again closes the panel.
            case R.id.tv_chat_emoji:
                cbChart.setChecked(false);
                llayoutPics.setVisibility(View.GONE);
                if (ll_emoji.getVisibility() == View.GONE) {
                    Utils.dismissInputPad(activity, etInput);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            xListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    xListView.setSelection(adapterChat.getCount() - 1);
                                }
                            }, 100);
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
            case R.id.flayout_view_title:
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", object);

                break;
            // Tapping the overlay closes the keyboard and both panels, then hides the overlay
            // itself.
            case R.id.flayout:
                llayoutPics.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                ll_emoji.setVisibility(View.GONE);
                viewEmpty.setVisibility(View.GONE);
                break;
            // Cancels the quoted reply, so the next send carries no citeMsgId.
            case R.id.iv_yinyong_close:
                ll_yinyong.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                yinyongId = "";
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is created once and reused. The phone call is made only when the callback reports
     * that the dialog was not cancelled.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {

            confirmDialog = new ConfirmDialog(activity, "是否要给营养师拨打电话？", "否", "是");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {

                @Override
                public void onCancelDone(boolean cancel) {
                    if (!cancel) {
                        Utils.callPhone(activity, docMobile);
                    }
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * Uploads one local file as multipart form data with the user id and token. On success, the
     * file's server path goes into the field that matches uploadType, then submitChat sends the
     * message. Each call makes its own RequestQueue and stops it in both callbacks.
     */
    public void doUploadTest() {
        RequestQueue mRequestQueue = Volley.newRequestQueue(this.activity);
        final String userId = preferences.getUserId();
        final String token = preferences.getToken();
        Map<String, String> map = new HashMap<>();
        map.put("userid", userId);
        map.put("token", token);
        String url = "";
        if (uploadType == 0) {
            map.put("type", "images");
            map.put("postfix", "jpg");
            url = imagePath;
        } else if (uploadType == 1) {
            map.put("type", "voice");
            map.put("postfix", "amr");
            url = mFileName;
        } else if (uploadType == 2) {
            map.put("type", "video");
            map.put("postfix", "mp4");
            url = videoPathSubmit;
        }
        Utils.loge("&&&&" + url);
        List<File> list = new ArrayList<>();
        list.add(new File(url));
        MultipartRequest multiRequest = new MultipartRequest(
                "https://apis.chatapp.example/xwjk-member/api/member/uploaders/uploadFiles",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mRequestQueue.stop();
                            if (ld != null) ld.close();
                            Utils.loge("====" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // The response code is compared as the string "0". On success, only
                            // the first element of data is read.
                            if (jsonObject.getString("code").equals("0")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                UploadResponse uploadResponse = new Gson().fromJson(jsonArray.getJSONObject(0).toString(), UploadResponse.class);
                                // A success response without savePath still counts as a failure,
                                // and no message is sent.
                                if (TextUtils.isEmpty(uploadResponse.savePath)) {
                                    Utils.showToast(activity, "上传失败");
                                } else {
                                    if (uploadType == 0) {
                                        imgUrl = uploadResponse.savePath;
                                    } else if (uploadType == 1) {
                                        mFileName2 = uploadResponse.savePath;

                                    } else if (uploadType == 2) {
                                        mFileName3 = uploadResponse.savePath;
                                        // Video uploads also return a thumbnail path, which is
                                        // sent as videoThumb.
                                        mFileName4 = uploadResponse.videoThumb;
                                    }
                                    submitChat();
                                }

                            } else {
                                Utils.showToast(activity, "上传失败");
                            }

                        } catch (Exception e) {
                            Utils.showToast(activity, "上传失败");
                            e.printStackTrace();

                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mRequestQueue.stop();
                if (ld != null) ld.close();
                Utils.showToast(activity, "上传失败");
            }
        }, "files", list, map);
        // Volley's retry policy, here with a 500,000 ms timeout and one retry. With a backoff
        // multiplier of 1.0 the retry waits 500,000 + 500,000 × 1.0 = 1,000,000 ms, and the retry
        // uploads the file again.
        multiRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        mRequestQueue.add(multiRequest);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Empty text, as judged by Utils.isEmpty, shows the add button. Any other text shows the send
     * button.
     */
    @Override
    public void afterTextChanged(Editable s) {

        btnSend.setVisibility(Utils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
        ivAdd.setVisibility(Utils.isEmpty(s.toString()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Advances to the next older page and prepends it with isDown true, so the view stays near the
     * join.
     */
    @Override
    public void onRefresh() {
        page++;
        getChatRecord(false, true);

    }

    @Override
    public void onLoadMore() {


    }

    /**
     * Recorder for the clip in progress. It is null when no recording is running.
     */
    private MediaRecorder mRecorder = null;
    /**
     * Whole seconds recorded so far. The timer increments it, submitChat sends it as voiceLen, and
     * it is reset after a send or a cancel.
     */
    private int time = 0;
    private final Handler handler = new Handler();
    /**
     * Ticks once a second while recording. It updates the counter, re-schedules itself, and cycles
     * the level image through (time % 5) + 1: 1 gives 2, 4 gives 5, 5 gives 1.
     */
    private final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            time++;
            tvTime.setText(time + "");
            handler.postDelayed(this, 1000);
            if (submit) {
                updateVoiceLevel((time % 5) + 1);
            }
            // From second 50 to 59 it shows the seconds left, so time 55 shows 5 remaining. It
            // does not overwrite the cancel hint. At 60 it stops the recorder and removes any tick
            // still pending.
            if (time >= 50 && time < 60) {
                if (!tvToast.getText()
                        .equals("松开手指，取消发送")) {
                    tvToast.setText("还可以录" + (60 - time) + "秒");
                }
            } else if (time == 60) {

                try {
                    stopVoice();
                    tvToast.setText("录音停止，松开自动发送");
                    handler.removeCallbacks(runnable);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    };
    /**
     * Whether releasing the button uploads the clip. It becomes false when the finger moves more
     * than 100 px or the gesture is cancelled.
     */
    private boolean submit = true;

    /**
     * Records AMR-NB from the microphone into a new UUID-named file inside the voice folder of the
     * external cache directory, creating the folder if needed. The setters follow MediaRecorder's
     * required order: source, format, output file, encoder, then prepare and start. If prepare
     * fails, the recorder is released and start is skipped.
     */
    private void startVoice() {
        mFileName = requireActivity().getExternalCacheDir() + "/liverdoctor/voice/" + UUID.randomUUID().toString() + ".amr";
        File file = new File(mFileName).getParentFile();
        if (!file.exists()) {
            file.mkdirs();
        }
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        // 设置录音保存的文件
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
     * Release runs in finally, so the recorder is freed even when stop throws. The exception still
     * reaches the caller.
     */
    private void stopVoice() {
        try {
            mRecorder.stop();
        } finally {
            mRecorder.release();
            mRecorder = null;
        }
    }

    private PopupWindow popupWindow;

    /**
     * Builds a new full-screen popup on each press and binds tvTime, fl_yuyin and tvToast. The
     * timer and the touch handler write to these views, so this must run before the first tick.
     */
    private void showRecordWindow() {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.layout_yuyin, null);
        tvTime = contentView.findViewById(R.id.tv_time);
        tvTime.setText("0");
        fl_yuyin = contentView.findViewById(R.id.fl_yuyin);
        tvToast = contentView.findViewById(R.id.tv_tishis);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation((View) view.findViewById(R.id.chart_view),
                Gravity.CENTER, 0, 0);
    }

    /**
     * Passes emoji widget messages to the widget on the thread that created this handler.
     */
    private Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ON_EMOJI_CHANGE:
                    emojiWidget.refreshWidgetUI(msg);
                    break;
            }
        }
    };

    /**
     * The type is set to image before the camera opens, so doUploadTest treats the shot as a JPG.
     */
    private void takePhoto() {
        uploadType = 0;
        PermissionHelper.getCameraPermission(activity, new PermissionHelper.PermissionListener() {
            @Override
            public void allow() {
                PictureSelector.create(activity)
                        .openCamera(PictureMimeType.ofImage())
                        .compressQuality(80)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                if (result != null && !result.isEmpty()) {
                                    // Path preference is the compressed file, then the real path,
                                    // then the plain path.
                                    imagePath = result.get(0).getCompressPath() != null ? result.get(0).getCompressPath() : result.get(0).getRealPath();
                                    if (imagePath == null) {
                                        imagePath = result.get(0).getPath();
                                    }
                                    ld = new LoadingDialog(activity);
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
     * Single image pick from the gallery, with no camera entry and no crop. The result uploads
     * through the same flow as a camera shot.
     */
    private void selectPhoto() {
        uploadType = 0;
        PermissionHelper.getStorageAndCameraPermission(activity, new PermissionHelper.PermissionListener() {
            @Override
            public void allow() {
                PictureSelector.create(activity)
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
                                    ld = new LoadingDialog(activity);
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

    private void selectVideo() {

        // Marks the next upload as a video. It is set again in the result callback, so the type is
        // still correct if it changed while the picker was open.
        uploadType = 2;
        PermissionHelper.getStorageAndCameraPermission(activity, new PermissionHelper.PermissionListener() {
            @Override
            public void allow() {
                PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofVideo())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .compressQuality(80)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                if (result != null && !result.isEmpty()) {
                                    uploadType = 2;
                                    // Uses the compressed path when there is one, otherwise the
                                    // real path, then the plain path.
                                    videoPathSubmit = result.get(0).getCompressPath() != null ? result.get(0).getCompressPath() : result.get(0).getRealPath();
                                    if (videoPathSubmit == null) {
                                        videoPathSubmit = result.get(0).getPath();
                                    }
                                    ld = new LoadingDialog(activity);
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
