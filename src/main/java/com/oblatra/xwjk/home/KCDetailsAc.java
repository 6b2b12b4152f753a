/*
 * Shows one course page: a video player on top and, below it, a list of the course's lessons under
 * a header with title, speaker, description, collect and share controls. onCreate sets up the
 * views and the player, then getKCDetails fetches the course by its kcId extra; on success it
 * fills the header and list and passes the first lesson to clickRefreshData, which sets the
 * current lesson, its prices, the order type and the trial limit, then starts playback by URL.
 * Switching lessons goes through saveVideoProgress, which posts the outgoing lesson's position and
 * calls clickRefreshData for the new one from its callbacks. The player's buy button runs
 * getAmountInfo, then PayLessonDialog, then getPayInfo to create an order, then pay: Alipay
 * results come back through mHandler from a worker thread, WeChat results through Const flags read
 * in onResume, and other pay types reopen the page at once. Player events reach the page through
 * static nested listeners that hold it by WeakReference.
 */
package com.oblatra.xwjk.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidSts;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.aliyun.vodplayerview.constants.PlayParameter;
import com.aliyun.vodplayerview.listener.OnChangeQualityListener;
import com.aliyun.vodplayerview.listener.OnStoppedListener;
import com.aliyun.vodplayerview.utils.Common;
import com.aliyun.vodplayerview.utils.ScreenUtils;
import com.aliyun.vodplayerview.utils.VidStsUtil;
import com.aliyun.vodplayerview.utils.database.DatabaseManager;
import com.aliyun.vodplayerview.view.choice.AlivcShowMoreDialog;
import com.aliyun.vodplayerview.view.control.ControlView;
import com.aliyun.vodplayerview.view.gesturedialog.BrightnessDialog;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.LoginWayAc;
import com.oblatra.xwjk.adapter.AdapterKcVideo;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AmountInfoResponse;
import com.oblatra.xwjk.response.CreateOrderResponse;
import com.oblatra.xwjk.response.GetPointResponse;
import com.oblatra.xwjk.response.LessonDetailsResponse;
import com.oblatra.xwjk.response.PayInfoResponse;
import com.oblatra.xwjk.tools.PayResult;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.PayLessonDialog;
import com.oblatra.xwjk.view.ShareDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Page state lives in a few shared fields: kcId from the intent, obj holding the latest details
 * response, and dataCur holding the playing lesson. Most methods read these rather than taking
 * parameters, so the details request must have succeeded before clicks, payment or progress saving
 * can work.
 */
public class KCDetailsAc extends BaseActivity {

    /**
     * The message code used to carry an Alipay result from the worker thread in payV2 to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Built with the no-argument Handler constructor while the activity is created, so it is bound
     * to the main thread's looper, and pay results are handled there, where toasts and starting
     * activities are allowed.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw result map returned by PayTask.payV2; PayResult reads the
                    // status and result text from it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(KCDetailsAc.this, "支付成功");
                        // On success the page reopens itself with the same kcId and finishes this
                        // instance, so getKCDetails runs again and the trial and lock state comes
                        // from the server's updated pay flags.
                        mSwipeBackHelper.forwardAndFinish(new Intent(KCDetailsAc.this, KCDetailsAc.class).putExtra("kcId", kcId));
                    } else {
                        Utils.showToast(KCDetailsAc.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Course id taken from the "kcId" intent extra in initView; every request in this page sends
     * it as "cid".
     */
    public String kcId;

    private TextView tvTitle, tvSpeaker, tvCollection, tvContent;
    private ListView listView;
    private ImageView ivTop;

    /**
     * Backing data for the adapter. Because the header view is added to the ListView, the lesson
     * at list index i sits at ListView position i + 1.
     */
    private List<LessonDetailsResponse.VideoList> list;
    private AdapterKcVideo adapter;
    /**
     * Latest course details response; it stays null until getKCDetails succeeds. clickRefreshData,
     * onClick and showShareDialog dereference it without a check.
     */
    public LessonDetailsResponse obj;

    private IWXAPI api;
    private ShareDialog shareDialog;
    /**
     * Put into PlayParameter.PLAY_PARAM_URL during player setup and replaced by the lesson's video
     * URL in clickRefreshData.
     */
    private final static String DEFAULT_URL = "http://player.alicdn.com/video/aliyunmedia.mp4";
    private PlayerHandler playerHandler;

    private Common commenUtils;
    private AlivcShowMoreDialog showMoreDialog;
    private final Dialog downloadDialog = null;
    /**
     * The screen mode last recorded by hideShowMoreDialog or hideDownloadDialog; it starts as
     * Small to match the portrait layout.
     */
    private AliyunScreenMode currentScreenMode = AliyunScreenMode.Small;
    private AliyunVodPlayerView mAliyunVodPlayerView = null;
    /**
     * Static reference to the most recently created page, set in onCreate and set back to null in
     * onDestroy.
     */
    public static KCDetailsAc instance;
    /**
     * Time in milliseconds of the last accepted "more" or player-view click. Both click listeners
     * share it, so a click on one within 1000 ms of an accepted click on the other is dropped too.
     */
    private long oldTime;

    /**
     * Assigned only in clickRefreshData; saveVideoProgress, getPayInfo and onResume read the
     * lesson's id, duration and pay flag from it.
     */
    private LessonDetailsResponse.VideoList dataCur;/*当前播放*/
    /**
     * Cash price and gold price shown in the pay dialog. For course type 3 they come from the
     * course, otherwise from the current lesson, and clickRefreshData recomputes them on every
     * lesson switch.
     */
    private double lessonPrice = 0, lessonPoint = 0;
    /**
     * The "type" sent when creating an order. It stays "" until clickRefreshData finds a matching
     * course type, and keeps its previous value for any type not covered there.
     */
    private String lessonTypeForPay = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme only takes effect if it runs before super.onCreate and before the content view
        // exists. The theme is skipped on devices where isStrangePhone returns true.
        if (!isStrangePhone()) {
            setTheme(R.style.NoActionTheme);
        }
        DatabaseManager.getInstance().createDataBase(this);
        super.onCreate(savedInstanceState);
        // The screen is kept on for the whole time this page's window is shown, not only while
        // video plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_list2);
        // initView must run first because it reads kcId and creates the list and adapter.
        // initAliyunPlayerView must also come before getKCDetails, since that request's success
        // path calls clickRefreshData, which uses mAliyunVodPlayerView.
        initView();
        initAliyunPlayerView();
        getKCDetails();

    }

    private void initView() {
        // The IWXAPI instance is created and registered once here; wechatPay later sends its
        // PayReq through it.
        api = WXAPIFactory.createWXAPI(KCDetailsAc.this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        kcId = getIntent().getStringExtra("kcId");
        listView = (ListView) findViewById(R.id.lv_list);
        list = new ArrayList<>();
        adapter = new AdapterKcVideo(KCDetailsAc.this, list);

        // The header is inflated with no parent and added to the ListView, so it scrolls with the
        // lessons and takes position 0.
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_kc_details_head, null);
        tvTitle = (TextView) headerView.findViewById(R.id.tv_kc_details_title);
        tvSpeaker = (TextView) headerView.findViewById(R.id.tv_kc_details_speaker);
        tvContent = (TextView) headerView.findViewById(R.id.tv_kc_details_content);
        tvCollection = (TextView) headerView.findViewById(R.id.tv_kc_details_collection);
        tvCollection.setOnClickListener(this);
        headerView.findViewById(R.id.tv_kc_details_share).setOnClickListener(this);
        ivTop = (ImageView) findViewById(R.id.iv_kc_details_top);
        ivTop.setOnClickListener(this);
        // The header is added before setAdapter, because older Android versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and is ignored. The lesson at position p is list index
                // p - 1, which is what saveVideoProgress receives for setSelectItem; for example,
                // tapping the second lesson gives position 2 and index 1.
                if (position != 0) {
                    LessonDetailsResponse.VideoList obj = (LessonDetailsResponse.VideoList) parent.getItemAtPosition(position);
                    // Both the tapped lesson and the one now playing are marked viewed, so the
                    // adapter can show them as watched after the refresh.
                    obj.is_view = 1;
                    dataCur.is_view = 1;
                    // Tapping the lesson already playing stops here. For any other lesson, the
                    // outgoing lesson's progress is posted first, and the switch itself happens in
                    // that request's callbacks.
                    if (obj != dataCur) saveVideoProgress(position - 1, obj);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 第一个可见项为头部时，根据是否滚到顶部切换返回顶部按钮
                if (firstVisibleItem == 0) {
                    // 获取第一项显示的view
                    View v = listView.getChildAt(0);
                    // getTop() is 0 only while the header's top edge sits at the list's top; any
                    // scroll makes it negative and shows the back-to-top button. When a lesson row
                    // is first visible, the button keeps whatever visibility it last had.
                    if (v != null && v.getTop() == 0) {
                        ivTop.setVisibility(View.GONE);
                    } else {
                        ivTop.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Loads the course by kcId. On success it fills the header, replaces the lesson list, selects
     * the first lesson and starts it. On a server or network failure it only shows a toast.
     */
    private void getKCDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("cid", kcId);
        AsynHttpRequest.httpGet(false, this, "https://api.example/xwjk-member/api/member/classroom/classroom-detail",
                params, LessonDetailsResponse.class, new JsonHttpRepSuccessListener() {
                    @Override
                    public void onRequestSuccess(Object objParam, String sucMsg) {
                        try {
                            // Any exception while filling the page is caught here. For example, an
                            // empty classroom_video_list makes list.get(0) throw, so the header
                            // shows but nothing plays.
                            obj = (LessonDetailsResponse) objParam;
                            tvTitle.setText(obj.classroom_detatils.title);
                            tvContent.setText(Html.fromHtml(obj.classroom_detatils.content));
                            tvSpeaker.setText("主讲人：" + obj.classroom_detatils.speaker);
                            // An is_collect of 0 gives a grey text colour and the outline icon;
                            // any other value gives the highlight colour and the filled icon.
                            // collection() applies the same mapping after a toggle.
                            tvCollection.setTextColor(Color.parseColor(obj.classroom_detatils.is_collect == 0 ? "#999999" : "#F14662"));
                            tvCollection.setCompoundDrawablesRelativeWithIntrinsicBounds(obj.classroom_detatils.is_collect == 0 ? R.drawable.collection_false : R.drawable.collection_true, 0, 0, 0);

                            // The list given to the adapter is refilled in place and the adapter
                            // notified, so a reload replaces the old lessons rather than adding to
                            // them.
                            list.clear();
                            list.addAll(obj.classroom_video_list);
                            adapter.notifyDataSetChanged();

                            // Index 0 matches the lesson passed to clickRefreshData just below, so
                            // the highlighted row and the playing video agree.
                            adapter.setSelectItem(0);

                            clickRefreshData(list.get(0));/*刷新data*/
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(KCDetailsAc.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean noNetwork, int statusCode, byte[] responseBody, Map<String, String> headers) {
                        Utils.showToast(KCDetailsAc.this, "网络开小差啦");
                    }
                });
    }

    /**
     * Makes the given lesson current and sets everything that depends on it: prices, order type,
     * buy handler, trial limit and playback source. It is called on first load, after a lesson
     * switch, and from onResume after a WeChat payment.
     */
    private void clickRefreshData(LessonDetailsResponse.VideoList obj) {
        dataCur = obj;
        // Course type 3 is priced as a whole course, so every lesson shows the course's
        // course_price and gold_price. Other types use the lesson's own prices; for example, a
        // lesson priced at 9.9 in a type 1 course gives lessonPrice 9.9.
        if (this.obj.classroom_detatils.type == 3) /* 课程价格取自课程*/ {
            lessonPrice = this.obj.classroom_detatils.course_price;
            lessonPoint = this.obj.classroom_detatils.gold_price;
        } else {/* 课程价格取自单课*/
            lessonPrice = dataCur.course_price;
            lessonPoint = dataCur.gold_price;
        }
        // Type 3 maps to "1", type 1 maps to "2", type 2 with type2 1 or 2 maps to "4", and type 2
        // with type2 3 or 4 maps to "3". getPayInfo sends vid "0" for "1" and "3", and sends the
        // lesson id for the rest.
        if (this.obj.classroom_detatils.type == 3) {
            lessonTypeForPay = "1";/*支付来源*/
        } else if (this.obj.classroom_detatils.type == 1) {
            lessonTypeForPay = "2";
        } else if (this.obj.classroom_detatils.type == 2 && (this.obj.classroom_detatils.type2 == 1 || this.obj.classroom_detatils.type2 == 2)) {
            lessonTypeForPay = "4";
        } else if (this.obj.classroom_detatils.type == 2 && (this.obj.classroom_detatils.type2 == 3 || this.obj.classroom_detatils.type2 == 4)) {
            lessonTypeForPay = "3";
        }

        adapter.notifyDataSetChanged();
        // PlayParameter holds static fields shared by the player package. The type is set to
        // "localSource" and the URL to this lesson's video before changePlayLocalSource reads it.
        PlayParameter.PLAY_PARAM_TYPE = "localSource";
        PlayParameter.PLAY_PARAM_URL = obj.video;

        /*跳转支付*/
        mAliyunVodPlayerView.setOnBuyClickedListener(new AliyunVodPlayerView.OnBuyClickedListener() {
            @Override
            public void onBuyClicked() {
                getAmountInfo();
            }
        });


        // Inside this method the parameter obj hides the field, so obj.free_times is the lesson's
        // value; both branches therefore take the trial length from the lesson. It is given in
        // seconds and passed in milliseconds: free_times 30 becomes 30000.
        if (this.obj.classroom_detatils.type == 3) {
            /* 是否试看自课程*/
            if (this.obj.classroom_detatils.is_pay.equals("0")) {
                mAliyunVodPlayerView.startTrailersView(true, 1 * obj.free_times * 1000);
            } else {
                mAliyunVodPlayerView.trailersClosed();
            }
        } else {
            /* 是否试看自单课*/
            if (dataCur.is_free == 1 && dataCur.is_pay.equals("0")) {
                mAliyunVodPlayerView.startTrailersView(true, 1 * dataCur.free_times * 1000);
            } else {
                mAliyunVodPlayerView.trailersClosed();
            }
        }

        // The new source is set before start(), so the player starts the new lesson rather than
        // the one that was loaded before.
        mAliyunVodPlayerView.updateScreenShow();
        changePlayLocalSource(PlayParameter.PLAY_PARAM_URL, dataCur.title);/*地址对应单课*/
        mAliyunVodPlayerView.start();
    }

    /*收藏*/
    private void collection(final String type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cid", kcId);
            jsonObject.put("type", type);/*1=收藏，0=取消收藏*/
            AsynHttpRequest.httpPost(false, this, "https://api.example/xwjk-member/api/member/classroom/collect",
                    jsonObject, Object.class, new JsonHttpRepSuccessListener() {
                        @Override
                        public void onRequestSuccess(Object objParam, String sucMsg) {
                            if (type.equals("1")) {
                                obj.classroom_detatils.is_collect = 1;
                                tvCollection.setTextColor(Color.parseColor("#F14662"));
                                tvCollection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.collection_true, 0, 0, 0);
                            } else {
                                obj.classroom_detatils.is_collect = 0;
                                tvCollection.setTextColor(Color.parseColor("#999999"));
                                tvCollection.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.collection_false, 0, 0, 0);
                            }
                        }

                        @Override
                        public void onRequestFail(String code, String msg) {
                            Utils.showToast(KCDetailsAc.this, msg);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean noNetwork, int statusCode, byte[] responseBody, Map<String, String> headers) {
                            Utils.showToast(KCDetailsAc.this, "网络开小差啦");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*分享*/
    private void showShareDialog() {
        // The dialog is built once and reused, so its title, text and image come from the details
        // loaded at the first share. A cover path that does not start with "http" gets the site's
        // base address put in front of it, and the HTML description is reduced to plain text for
        // sharing.
        if (shareDialog == null) {
            String imgUrl = obj.classroom_detatils.coverimg;
            if (!imgUrl.startsWith("http"))
                imgUrl = "https://www.example" + imgUrl;
            shareDialog = new ShareDialog(KCDetailsAc.this, "kp", obj.classroom_detatils.title,
                    Html.fromHtml(obj.classroom_detatils.content).toString(), imgUrl, obj.share_url);
        }
        shareDialog.show();
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's click handling runs first, then this page's own views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_kc_details_collection:
                // The request asks for the opposite of the current state: is_collect 1 sends "0",
                // and any other value sends "1".
                collection(obj.classroom_detatils.is_collect == 1 ? "0" : "1");
                break;
            case R.id.tv_kc_details_share:
                // Sharing needs a login token; with an empty token the user is sent to the login
                // screen and no dialog is built.
                if (Utils.isEmpty(preferences.getToken())) {
                    mSwipeBackHelper.forward(LoginWayAc.class);
                } else {
                    showShareDialog();
                }
                break;
            case R.id.iv_kc_details_top:
                // The button is hidden at once instead of waiting for onScroll, and
                // setSelection(0) jumps to the header.
                ivTop.setVisibility(View.GONE);
                listView.setSelection(0);
                break;
        }
    }

    /**
     * Scales a 0–255 brightness to the window's 0.0–1.0 range; for example, 128 gives about 0.502,
     * and 255 gives 1.0.
     */
    private void setWindowBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness / 255.0f;
        window.setAttributes(lp);
    }

    /**
     * Configures the player view once and wires up its listeners. Each listener holds the page
     * through a WeakReference, so the player does not keep a finished page in memory.
     */
    private void initAliyunPlayerView() {

        mAliyunVodPlayerView = (AliyunVodPlayerView) findViewById(R.id.video_view);

        mAliyunVodPlayerView.setRes(false);
        mAliyunVodPlayerView.setKeepScreenOn(true);

        //设置默认播放地址
        PlayParameter.PLAY_PARAM_URL = DEFAULT_URL;
        //设置缓存属性
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_save_cache";
        mAliyunVodPlayerView.setPlayingCache(false, savePath, 60 * 60, 300L);
        //主题切换
        mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue);
        // Autoplay is on so a newly set source starts without user action. onStop turns it off and
        // onResume turns it back on.
        mAliyunVodPlayerView.setAutoPlay(true);

        mAliyunVodPlayerView.setNetConnectedListener(new MyNetConnectedListener(this));

        mAliyunVodPlayerView.setOnFirstFrameStartListener(new MyFrameInfoListener(this));

        //设置切换清晰度事件
        mAliyunVodPlayerView.setOnChangeQualityListener(new MyChangeQualityListener(this));

        //设置停止时事件
        mAliyunVodPlayerView.setOnStoppedListener(new MyStoppedListener(this));

        //设置播放器view的点击事件
        mAliyunVodPlayerView.setmOnPlayerViewClickListener(new MyPlayViewClickListener(this));

        //设置横竖屏切换事件监听
        mAliyunVodPlayerView.setOrientationChangeListener(new MyOrientationChangeListener(this));

        //设置播放器地址过期事件
        mAliyunVodPlayerView.setOnTimeExpiredErrorListener(new MyOnTimeExpiredErrorListener(this));

        mAliyunVodPlayerView.setOnShowMoreClickListener(new MyShowMoreClickLisener(this));

        mAliyunVodPlayerView.setOnPlayStateBtnClickListener(new MyPlayStateBtnClickListener(this));

        mAliyunVodPlayerView.setOnSeekStartListener(new MySeekStartListener(this));

        /*设置亮度监听*/
        mAliyunVodPlayerView.setOnScreenBrightness(new MyOnScreenBrightnessListener(this));
        // The SDK's brightness starts from the activity's current brightness, so the first gesture
        // adjusts from the level actually shown.
        mAliyunVodPlayerView.setScreenBrightness(BrightnessDialog.getActivityBrightness(this));
        /**
         * 设置sei接收监听器
         */
        mAliyunVodPlayerView.setSeiDataListener(new MyOnSeiDataListener(this));
        mAliyunVodPlayerView.enableNativeLog();

        /* 隐藏更多*/
        mAliyunVodPlayerView.hideMoreButton();

    }

    /********************** 视频播放 回调 **********************/
    /**
     * 按地址播放
     */
    private void changePlayLocalSource(String uri, String movieName) {
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(uri);
        urlSource.setTitle(movieName);
        mAliyunVodPlayerView.setLocalSource(urlSource);
    }

    /**
     * 播放完成
     */
    private void onCompletion() {
        "vidsts".equals(PlayParameter.PLAY_PARAM_TYPE);
    }

    /**
     * 播放停止
     */
    private void onStopped() {

    }

    private void onSeekComplete() {

    }

    /**
     * 准备完成
     */
    private void onPrepared() {

    }

    /**
     * 首帧显示，读取各阶段耗时信息
     */
    private void onFirstFrameStart() {

        if (mAliyunVodPlayerView != null) {
            /**
             * 获取首帧时间信息
             */
            Map<String, String> timeInfo = mAliyunVodPlayerView.getAllDebugInfo();

            if (timeInfo == null) {
                return;
            }
            double createPlayer = 0.0;

            if (timeInfo.get("create_player") != null) {
                createPlayer = Double.parseDouble(timeInfo.get("create_player"));
            }
            double openUrl = 0.0;
            if (timeInfo.get("open-url") != null) {
                openUrl = Double.parseDouble(timeInfo.get("open-url"));
            }

            double findStream = 0.0;
            if (timeInfo.get("find-stream") != null) {
                findStream = Double.parseDouble(timeInfo.get("find-stream"));
            }

            double openStream = 0.0;
            if (timeInfo.get("open-stream") != null) {
                openStream = Double.parseDouble(timeInfo.get("open-stream"));
            }

        }

    }

    /**
     * 切换清晰度的成功回调
     *
     * @param quality 返回的清晰度
     */
    private void onChangeQualitySuccess(String quality) {

    }

    /**
     * 切换错误回调
     *
     * @param code 错误码
     * @param msg  错误消息
     */
    void onChangeQualityFail(int code, String msg) {

    }
    /********************** 视频播放 回调 END **********************/

    public void onResume() {
        // The layout is recomputed on every resume, because the orientation may have changed while
        // the page was in the background.
        super.onResume();
        updatePlayerViewMode();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.setAutoPlay(true);
            mAliyunVodPlayerView.onResume();
        }
        /*微信支付回调在这里*/
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                dataCur.is_pay = "1";
                clickRefreshData(dataCur);
                mSwipeBackHelper.forwardAndFinish(new Intent(this, KCDetailsAc.class).putExtra("kcId", kcId));
            }
        }
    }

    /**
     * Autoplay is switched off before the player stops, so a source prepared while the page is
     * hidden does not start on its own.
     */
    protected void onStop() {
        super.onStop();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.setAutoPlay(false);
            mAliyunVodPlayerView.onStop();
        }
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Recomputes the player size and fullscreen flags whenever the configuration changes while
     * this page is running.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePlayerViewMode();
    }

    /**
     * 页面销毁
     */
    @Override
    protected void onDestroy() {

        // Progress is posted with pos -1, so its callbacks do not switch lessons. It has to run
        // before the player is destroyed, because saveVideoProgress reads the player's current
        // position when it builds the request.
        if (dataCur != null)
            saveVideoProgress(-1, null);

        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onDestroy();
            mAliyunVodPlayerView = null;
        }
        if (playerHandler != null) {
            // Removing DOWNLOAD_ERROR stops a pending toast from firing after the page is gone.
            playerHandler.removeMessages(PlayerHandler.DOWNLOAD_ERROR);
            playerHandler = null;
        }

        if (commenUtils != null) {
            commenUtils.onDestroy();
            commenUtils = null;
        }
        instance = null;
        super.onDestroy();

    }

    /**
     * When the player exists and returns false, the key is reported as not handled and the
     * Activity default handling is skipped. When the player returns true, or there is no player,
     * the event still goes on to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 播放器不处理该按键时拦截
        if (mAliyunVodPlayerView != null && !mAliyunVodPlayerView.onKeyDown(keyCode, event)) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updatePlayerViewMode();
    }

    /**
     * In portrait the fullscreen flag is cleared and the player is sized to 16:9 of the screen
     * width; for example, a width of 1080 gives (int) 607.5 = 607. In landscape it fills its
     * parent, and fullscreen with immersive flags is set only when isStrangePhone returns false.
     * The cast requires the player's parent to be a LinearLayout.
     */
    private void updatePlayerViewMode() {
        if (mAliyunVodPlayerView != null) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                layoutParams.height = (int) (ScreenUtils.getWidth(this) * 9.0f / 16);
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!isStrangePhone()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;

            }
        }
    }

    /**
     * 横竖屏切换回调监听
     */
    private static class MyOrientationChangeListener implements AliyunVodPlayerView.OnOrientationChangeListener {

        private final WeakReference<KCDetailsAc> weakReference;

        public MyOrientationChangeListener(KCDetailsAc activity) {
            weakReference = new WeakReference<KCDetailsAc>(activity);
        }

        @Override
        public void orientationChange(boolean isLandscape, AliyunScreenMode currentMode) {
            KCDetailsAc quickPlayActivity = weakReference.get();
            if (quickPlayActivity != null) {
                quickPlayActivity.hideDownloadDialog(isLandscape, currentMode);
                quickPlayActivity.hideShowMoreDialog(isLandscape, currentMode);

            }
        }
    }

    /**
     * 隐藏更多dialog
     */
    private void hideShowMoreDialog(boolean isLand, AliyunScreenMode currentMode) {
        if (showMoreDialog != null && currentMode == AliyunScreenMode.Small) {
            showMoreDialog.dismiss();
            currentScreenMode = currentMode;
        }
    }

    /**
     * 隐藏缓存dialog
     */
    private void hideDownloadDialog(boolean isLand, AliyunScreenMode currentMode) {
        if (downloadDialog != null && currentScreenMode != currentMode) {
            downloadDialog.dismiss();
            currentScreenMode = currentMode;
        }
    }

    /**
     * sts重试服务鉴权成功获取上次播放信息后，设置到sdk中
     */
    private void onStsRetrySuccess(String vid, String akid, String aksecet, String token) {

        PlayParameter.PLAY_PARAM_VID = vid;
        PlayParameter.PLAY_PARAM_AK_ID = akid;
        PlayParameter.PLAY_PARAM_AK_SECRE = aksecet;
        PlayParameter.PLAY_PARAM_SCU_TOKEN = token;

        inRequest = false;

        VidSts vidSts = new VidSts();
        vidSts.setVid(PlayParameter.PLAY_PARAM_VID);
        vidSts.setRegion(PlayParameter.PLAY_PARAM_REGION);
        vidSts.setAccessKeyId(PlayParameter.PLAY_PARAM_AK_ID);
        vidSts.setAccessKeySecret(PlayParameter.PLAY_PARAM_AK_SECRE);
        vidSts.setSecurityToken(PlayParameter.PLAY_PARAM_SCU_TOKEN);
        //如果过期再重新设置，就会用上次的播放信息播放视频。
        mAliyunVodPlayerView.setVidSts(vidSts);
    }

    /**
     * Request-in-progress flag for the STS refresh; onStsRetrySuccess sets it back to false.
     */
    private boolean inRequest;

    /**
     * Receives the result of VidStsUtil.getVidSts. On success it passes the credentials to the
     * page if it still exists; onFail does nothing.
     */
    private static class RetryExpiredSts implements VidStsUtil.OnStsResultListener {

        private final WeakReference<KCDetailsAc> weakReference;

        public RetryExpiredSts(KCDetailsAc activity) {
            weakReference = new WeakReference<KCDetailsAc>(activity);
        }

        @Override
        public void onSuccess(String vid, String akid, String aksecet, String token) {
            KCDetailsAc activity = weakReference.get();
            if (activity != null) {
                activity.onStsRetrySuccess(vid, akid, aksecet, token);
            }
        }

        @Override
        public void onFail() {

        }
    }

    /**
     * 播放器地址鉴权过期重试回调
     */
    public static class MyOnTimeExpiredErrorListener implements AliyunVodPlayerView.OnTimeExpiredErrorListener {

        WeakReference<KCDetailsAc> weakReference;

        public MyOnTimeExpiredErrorListener(KCDetailsAc activity) {
            weakReference = new WeakReference<KCDetailsAc>(activity);
        }

        @Override
        public void onTimeExpiredError() {
            KCDetailsAc activity = weakReference.get();
            if (activity != null) {
                activity.onTimExpiredError();
            }
        }
    }

    /**
     * 播放器鉴权过期,去刷新sts。
     */
    private void onTimExpiredError() {
        //重试发起鉴权请求
        VidStsUtil.getVidSts(PlayParameter.PLAY_PARAM_VID, new RetryExpiredSts(this));
    }

    /**
     * 播放错误回调
     */
    private void onError(ErrorInfo errorInfo) {
        // getCode() returns an ErrorCode enum, and getValue() gives the number used for the
        // comparison.
        int code = errorInfo.getCode().getValue();

        if (ErrorCode.ERROR_SERVER_POP_UNKNOWN.getValue() == code) {
        }
    }

    /**
     * 亮度调整回调
     */
    private static class MyOnScreenBrightnessListener implements AliyunVodPlayerView.OnScreenBrightnessListener {
        private final WeakReference<KCDetailsAc> weakReference;

        public MyOnScreenBrightnessListener(KCDetailsAc activity) {
            weakReference = new WeakReference<KCDetailsAc>(activity);
        }

        @Override
        public void onScreenBrightness(int brightness) {
            KCDetailsAc activity = weakReference.get();
            if (activity != null) {
                //调整Activity亮度
                activity.setWindowBrightness(brightness);
                //调整SDK内部亮度
                if (activity.mAliyunVodPlayerView != null) {
                    activity.mAliyunVodPlayerView.setScreenBrightness(brightness);
                }
            }
        }
    }

    /**
     * 拖动滑动条时开始时间回调
     */
    private static class MySeekStartListener implements AliyunVodPlayerView.OnSeekStartListener {

        WeakReference<KCDetailsAc> weakReference;

        MySeekStartListener(KCDetailsAc activity) {
            weakReference = new WeakReference<KCDetailsAc>(activity);
        }

        @Override
        public void onSeekStart(int position) {
            KCDetailsAc activity = weakReference.get();
        }
    }

    /**
     * Seek完成时触发
     */
    private static class MySeekCompleteListener implements IPlayer.OnSeekCompleteListener {

        WeakReference<KCDetailsAc> weakReference;

        MySeekCompleteListener(KCDetailsAc activity) {
            weakReference = new WeakReference<KCDetailsAc>(activity);
        }

        @Override
        public void onSeekComplete() {
            KCDetailsAc activity = weakReference.get();
            if (activity != null) {
                activity.onSeekComplete();
            }
        }
    }

    /**
     * 播放状态按钮点击
     */
    private static class MyPlayStateBtnClickListener implements AliyunVodPlayerView.OnPlayStateBtnClickListener {

        WeakReference<KCDetailsAc> weakReference;

        MyPlayStateBtnClickListener(KCDetailsAc activity) {
            weakReference = new WeakReference<KCDetailsAc>(activity);
        }

        @Override
        public void onPlayBtnClick(int playerState) {
            KCDetailsAc activity = weakReference.get();
        }
    }

    //点击更多
    private static class MyShowMoreClickLisener implements ControlView.OnShowMoreClickListener {

        WeakReference<KCDetailsAc> weakReference;

        MyShowMoreClickLisener(KCDetailsAc activity) {
            weakReference = new WeakReference<KCDetailsAc>(activity);
        }

        @Override
        public void showMore() {
            KCDetailsAc activity = weakReference.get();
            if (activity != null) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - activity.oldTime <= 1000) {
                    return;
                }
                activity.oldTime = currentTime;

            }
        }
    }

    /**
     * 网络连接监听
     */
    private class MyNetConnectedListener implements AliyunVodPlayerView.NetConnectedListener {
        WeakReference<KCDetailsAc> weakReference;

        public MyNetConnectedListener(KCDetailsAc activity) {
            weakReference = new WeakReference<KCDetailsAc>(activity);
        }

        @Override
        public void onReNetConnected(boolean isReconnect) {
            KCDetailsAc activity = weakReference.get();
        }

        @Override
        public void onNetUnConnected() {
            KCDetailsAc activity = weakReference.get();
        }
    }

    /**
     * 播放完成监听
     */
    private static class MyCompletionListener implements IPlayer.OnCompletionListener {
        private final WeakReference<KCDetailsAc> activityWeakReference;

        public MyCompletionListener(KCDetailsAc vidListSkinActivity) {
            activityWeakReference = new WeakReference<KCDetailsAc>(vidListSkinActivity);
        }

        @Override
        public void onCompletion() {
            KCDetailsAc activity = activityWeakReference.get();
            if (activity != null) {
                activity.onCompletion();
            }
        }
    }

    /**
     * 准备成功监听
     */
    private static class MyPrepareListener implements IPlayer.OnPreparedListener {
        private final WeakReference<KCDetailsAc> activityWeakReference;

        public MyPrepareListener(KCDetailsAc vidListSkinActivity) {
            activityWeakReference = new WeakReference<KCDetailsAc>(vidListSkinActivity);
        }

        @Override
        public void onPrepared() {
            KCDetailsAc activity = activityWeakReference.get();
            if (activity != null) {
                activity.onPrepared();
            }
        }
    }

    /**
     * Registered as the first-frame listener; when rendering starts, it triggers the timing read
     * in onFirstFrameStart.
     */
    private static class MyFrameInfoListener implements IPlayer.OnRenderingStartListener {
        private final WeakReference<KCDetailsAc> activityWeakReference;

        public MyFrameInfoListener(KCDetailsAc vidListSkinActivity) {
            activityWeakReference = new WeakReference<KCDetailsAc>(vidListSkinActivity);
        }

        @Override
        public void onRenderingStart() {
            KCDetailsAc activity = activityWeakReference.get();
            if (activity != null) {
                activity.onFirstFrameStart();
            }
        }
    }

    /**
     * Forwards both outcomes of a quality switch to the page methods of the same name.
     */
    private static class MyChangeQualityListener implements OnChangeQualityListener {
        private final WeakReference<KCDetailsAc> activityWeakReference;

        public MyChangeQualityListener(KCDetailsAc vidListSkinActivity) {
            activityWeakReference = new WeakReference<KCDetailsAc>(vidListSkinActivity);
        }

        @Override
        public void onChangeQualitySuccess(String finalQuality) {
            KCDetailsAc activity = activityWeakReference.get();
            if (activity != null) {
                activity.onChangeQualitySuccess(finalQuality);
            }
        }

        @Override
        public void onChangeQualityFail(int code, String msg) {
            KCDetailsAc activity = activityWeakReference.get();
            if (activity != null) {
                activity.onChangeQualityFail(code, msg);
            }
        }
    }

    private static class MyOnSeiDataListener implements IPlayer.OnSeiDataListener {
        private final WeakReference<KCDetailsAc> weakReference;

        public MyOnSeiDataListener(KCDetailsAc activity) {
            weakReference = new WeakReference<KCDetailsAc>(activity);
        }

        @Override
        public void onSeiData(int i, byte[] bytes) {
            KCDetailsAc activity = weakReference.get();
            // The SEI payload is decoded with the platform's default charset just for logging.
            Log.e("SEI:", "type:" + i + ",content:" + new String(bytes));
        }
    }

    private static class MyStoppedListener implements OnStoppedListener {
        private final WeakReference<KCDetailsAc> activityWeakReference;

        public MyStoppedListener(KCDetailsAc vidListSkinActivity) {
            activityWeakReference = new WeakReference<KCDetailsAc>(vidListSkinActivity);
        }

        @Override
        public void onStop() {
            KCDetailsAc activity = activityWeakReference.get();
            if (activity != null) {
                activity.onStopped();
            }
        }
    }

    /**
     * Unlike the static listeners, this inner class reads the outer oldTime and
     * mAliyunVodPlayerView directly, and it uses the same 1000 ms throttle as the "more" button.
     */
    private class MyPlayViewClickListener implements AliyunVodPlayerView.OnPlayerViewClickListener {
        private final WeakReference<KCDetailsAc> weakReference;

        public MyPlayViewClickListener(KCDetailsAc activity) {
            weakReference = new WeakReference<KCDetailsAc>(activity);
        }

        @Override
        public void onClick(AliyunScreenMode viewLocation, AliyunVodPlayerView.PlayViewType viewType) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - oldTime <= 1000) {
                return;
            }
            oldTime = currentTime;
            if (viewType == AliyunVodPlayerView.PlayViewType.Download && mAliyunVodPlayerView != null) {/*下载*/
                MediaInfo currentMediaInfo = mAliyunVodPlayerView.getCurrentMediaInfo();
                // A VidSts is built from the shared PlayParameter credentials only when the media
                // now loaded has the same video id as PLAY_PARAM_VID.
                if (currentMediaInfo != null && currentMediaInfo.getVideoId().equals(PlayParameter.PLAY_PARAM_VID)) {
                    VidSts vidSts = new VidSts();
                    vidSts.setVid(PlayParameter.PLAY_PARAM_VID);
                    vidSts.setRegion(PlayParameter.PLAY_PARAM_REGION);
                    vidSts.setAccessKeyId(PlayParameter.PLAY_PARAM_AK_ID);
                    vidSts.setAccessKeySecret(PlayParameter.PLAY_PARAM_AK_SECRE);
                    vidSts.setSecurityToken(PlayParameter.PLAY_PARAM_SCU_TOKEN);
                }
            }
        }
    }

    /**
     * 播放错误的回调
     */
    private static class MyOnErrorListener implements IPlayer.OnErrorListener {

        private final WeakReference<KCDetailsAc> weakReference;

        public MyOnErrorListener(KCDetailsAc activity) {
            weakReference = new WeakReference<KCDetailsAc>(activity);
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            KCDetailsAc activity = weakReference.get();
            if (activity != null) {
                activity.onError(errorInfo);
            }
        }
    }

    /**
     * Handles DOWNLOAD_ERROR messages by showing the text stored under DOWNLOAD_ERROR_KEY in the
     * message's data, and only while the page is still reachable.
     */
    private static class PlayerHandler extends Handler {
        private final static int DOWNLOAD_ERROR = 1;
        private final static String DOWNLOAD_ERROR_KEY = "error_key";

        private final WeakReference<KCDetailsAc> mActivty;

        public PlayerHandler(KCDetailsAc activity) {
            mActivty = new WeakReference<KCDetailsAc>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            KCDetailsAc activity = mActivty.get();
            if (activity != null) {
                switch (msg.what) {
                    case DOWNLOAD_ERROR: {
                        String errorKey = msg.getData().getString(DOWNLOAD_ERROR_KEY);
                        ToastUtils.show(activity, errorKey);
                        // This reads the same value as errorKey above.
                        Log.d("donwload", msg.getData().getString(DOWNLOAD_ERROR_KEY));
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) { // 屏蔽删除键
        // While a player exists, the Delete key is consumed by returning false without calling
        // super, so it never reaches any view. Before the player is set up or after onDestroy
        // clears it, the key is dispatched normally.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            if (mAliyunVodPlayerView == null) {
                return super.dispatchKeyEvent(event);
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Formats seconds as minutes:seconds, padding each part to two digits. Minutes are not wrapped
     * into hours: 65 gives "01:05", 754 gives "12:34" and 6000 gives "100:00".
     */
    private String secondToTime(final long second) {
        //compute the minute.(60 seconds equals 1 minute)
        long minute = second / 60;
        //compute the second.(the remaining seconds except minutes )
        long remainSecond = second % 60;
        return (minute > 9 ? minute : "0" + minute) + ":" +
                (remainSecond > 9 ? remainSecond : "0" + remainSecond);
    }

    /*保存视频进度*/
    public void saveVideoProgress(final int pos, final LessonDetailsResponse.VideoList obj) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cid", kcId);
            jsonObject.put("vid", dataCur.id);
            jsonObject.put("rateTimes", String.valueOf(mAliyunVodPlayerView.getCurrentPosition() / 1000L));/*秒*/
            jsonObject.put("status", Utils.isEmpty(dataCur.duration) ?
                    "0" :
                    (String.valueOf(mAliyunVodPlayerView.getCurrentPosition() / 1000L).equals(dataCur.duration)) ?
                            "1" :
                            "0");
            AsynHttpRequest.httpPost(false, this, "https://api.example/xwjk-member/api/member/classroom/classroom-play/status",
                    jsonObject, Object.class, new JsonHttpRepSuccessListener() {
                        @Override
                        public void onRequestSuccess(Object objParam, String sucMsg) {
                            // Only a lesson switch from the list passes a position. If the save
                            // fails, the lesson is still switched.
                            if (pos != -1) {
                                // The outgoing lesson's formatted progress is read from the player
                                // again when the response arrives, so it can be slightly later
                                // than the rateTimes that was posted.
                                dataCur.is_view_rate_format = KCDetailsAc.this.secondToTime(mAliyunVodPlayerView.getCurrentPosition() / 1000L);/*记录切换前视频的进度*/
                                adapter.setSelectItem(pos);
                                clickRefreshData(obj);
                            }
                        }

                        @Override
                        public void onRequestFail(String code, String msg) {
                            if (pos != -1) {
                                adapter.setSelectItem(pos);
                                clickRefreshData(obj);
                            }
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean noNetwork, int statusCode, byte[] responseBody, Map<String, String> headers) {
                            if (pos != -1) {
                                adapter.setSelectItem(pos);
                                clickRefreshData(obj);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*获取用户积分接口*/
    public void getPointCallBack(String type) {
        // No request is sent when there is no stored user id. The order number and invitation
        // fields are sent empty.
        if (Utils.isEmpty(preferences.getUserId()))
            return;
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("id", kcId);
        params.put("order_sn", "");
        params.put("invitation_no", "");
        AsynHttpRequest.httpGet(false, this, "https://api.example/xwjk-member/api/member/gold/logs",
                params, GetPointResponse.class, new JsonHttpRepSuccessListener() {
                    @Override
                    public void onRequestFail(String code, String msg) {

                    }

                    @Override
                    public void onRequestSuccess(Object objParam, String sucMsg) {

                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean noNetwork, int statusCode, byte[] responseBody, Map<String, String> headers) {

                    }
                });
    }

    /*金额余额接口*/
    public void getAmountInfo() {
        Map<String, String> params = new HashMap<>();
        AsynHttpRequest.httpGet(false, this, "https://api.example/xwjk-member/api/member/money",
                params, AmountInfoResponse.class, new JsonHttpRepSuccessListener() {
                    @Override
                    public void onRequestSuccess(Object objParam, String sucMsg) {
                        try {
                            AmountInfoResponse obj = (AmountInfoResponse) objParam;
                            showPayLessonDialog(lessonPrice, lessonPoint, obj.money, obj.gold_total);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(KCDetailsAc.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean noNetwork, int statusCode, byte[] responseBody, Map<String, String> headers) {
                        Utils.showToast(KCDetailsAc.this, "网络开小差啦");
                    }
                });
    }

    /*购买支付dialog*/
    private void showPayLessonDialog(double price, double gold, double yuanMoney, double point) {
        // A new dialog is built on every buy click. On submit it passes the chosen pay type, phone
        // code and gold amount straight on to getPayInfo.
        PayLessonDialog payLessonDialog = new PayLessonDialog(KCDetailsAc.this, price, gold, yuanMoney, point);
        payLessonDialog.setOnPaySubmitListener(new PayLessonDialog.OnPaySubmitListener() {
            @Override
            public void onPaySubmit(String payType, String phoneCode, String gold) {
                getPayInfo(payType, phoneCode, gold);
            }
        });
        payLessonDialog.show();
    }

    /**
     * 微信支付
     */
    private void wechatPay(String appId, String partnerId, String prepayid, String nonce, String time, String sign) {
        // Every field except packageValue and extData comes from the server's pay response. The
        // result does not come back here; this page sees it only through the Const flags checked
        // in onResume.
        PayReq payReq = new PayReq();
        payReq.appId = appId;
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayid;
        payReq.nonceStr = nonce;
        payReq.timeStamp = time;
        payReq.packageValue = "Sign=WXPay";
        payReq.sign = sign;
        payReq.extData = "app data"; // optional
        api.sendReq(payReq);
    }

    /**
     * 支付宝支付
     */
    public void payV2(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result
        // map is posted to mHandler, which handles it on the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(KCDetailsAc.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /*获取支付信息*/
    private void getPayInfo(final String payType, String phoneCode, String gold) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", lessonTypeForPay);
            jsonObject.put("cid", kcId);
            // Course-level orders (type "1" or "3") send vid "0"; the rest send the current
            // lesson's id. For example, a type 1 course gives type "2" and sends dataCur.id.
            jsonObject.put("vid", (lessonTypeForPay.equals("1") || lessonTypeForPay.equals("3")) ? "0" : dataCur.id);
            jsonObject.put("payType", payType);
            jsonObject.put("goldTotal", gold);
            jsonObject.put("phoneCode", phoneCode);
            AsynHttpRequest.httpPost(true, this, "https://api.example/xwjk-member/api/member/classroom/classroom/create-order",
                    jsonObject, CreateOrderResponse.class, new JsonHttpRepSuccessListener() {
                        @Override
                        public void onRequestSuccess(Object objParam, String sucMsg) {
                            CreateOrderResponse obj = (CreateOrderResponse) objParam;
                            // The order number returned by the server starts the payment step in
                            // pay().
                            pay(obj.orderSn, payType);
                        }

                        @Override
                        public void onRequestFail(String code, String msg) {
                            Utils.showToast(KCDetailsAc.this, msg);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean noNetwork, int statusCode, byte[] responseBody, Map<String, String> headers) {
                            Utils.showToast(KCDetailsAc.this, "网络开小差啦");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*调用支付*/
    private void pay(String orderSn, final String payType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sn", orderSn);
            // Only payType "1" selects alipayPlugin; every other value selects wxpayPlugin.
            jsonObject.put("paymentPluginId", payType.equals("1") ? "alipayPlugin" : "wxpayPlugin");
            jsonObject.put("payMode", "normal");
            jsonObject.put("clientType", "NATIVE");
            jsonObject.put("tradeType", "CLASSROOM_ORDER");
            AsynHttpRequest.httpPost(true, this, "https://api.example/xwjk-pay/api/classroom/trade/" + orderSn,
                    jsonObject, PayInfoResponse.class, new JsonHttpRepSuccessListener() {
                        @Override
                        public void onRequestSuccess(Object objParam, String sucMsg) {
                            PayInfoResponse obj = (PayInfoResponse) objParam;
                            // "1" opens Alipay with the gateway string and "2" opens WeChat with
                            // the signed fields. Any other pay type is settled by this response
                            // alone: its message is shown and the page reopens to load the new pay
                            // state.
                            if (payType.equals("1")) {
                                payV2(obj.gateway_url);
                            } else if (payType.equals("2")) {
                                wechatPay(obj.appid, obj.partnerid, obj.prepayid, obj.noncestr, obj.timestamp, obj.sign);
                            } else {
                                Utils.showToast(KCDetailsAc.this, sucMsg);
                                mSwipeBackHelper.forwardAndFinish(new Intent(KCDetailsAc.this,KCDetailsAc.class).putExtra("kcId", kcId));
                            }
                        }

                        @Override
                        public void onRequestFail(String code, String msg) {
                            Utils.showToast(KCDetailsAc.this, msg);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean noNetwork, int statusCode, byte[] responseBody, Map<String, String> headers) {
                            Utils.showToast(KCDetailsAc.this, "网络开小差啦");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
