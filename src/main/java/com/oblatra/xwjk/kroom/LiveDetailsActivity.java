/*
 * Shows one live session. It reads liveId from the intent, asks the server for the session's
 * details, then plays the returned video URL in the embedded player and shows a details or a
 * comments fragment picked by a radio group. On create it also posts an entry report, logs into
 * the chat client and registers msgListener, which reloads both fragments' lists whenever messages
 * arrive. It also starts a one-second countdown that posts a point request after 1800 ticks. Most
 * player callbacks reach the activity through static listener classes holding weak references.
 * onDestroy releases the player, posts a leave report, stops the countdown and removes the chat
 * listener.
 */
package com.oblatra.xwjk.kroom;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.GetPointResponse;
import com.oblatra.xwjk.response.LiveDetailsResponse;
import com.oblatra.xwjk.response.ShareToFiverResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ShareDialog;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the tab group's checked-change listener, so every tab switch, including the
 * programmatic check after details load, ends in onCheckedChanged.
 */
public class LiveDetailsActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Assigned in onCreate to the newest instance; being public and static, it lets code outside
     * this class reach the activity without being handed a reference.
     */
    public static LiveDetailsActivity instance;

    /**
     * Starts as Small and is rewritten only by hideDownloadDialog and hideShowMoreDialog when they
     * dismiss a dialog; hideDownloadDialog compares the incoming mode against it to detect a real
     * mode change.
     */
    private AliyunScreenMode currentScreenMode = AliyunScreenMode.Small;

    /**
     * Cleared in onDestroy, after its pending DOWNLOAD_ERROR messages are removed.
     */
    private PlayerHandler playerHandler;

    /**
     * Message "what" value that PlayerHandler reacts to; messages with any other value are ignored
     * there.
     */
    private static final int DOWNLOAD_ERROR = 1;

    /**
     * Bundle key under which a DOWNLOAD_ERROR message carries the text to toast and log.
     */
    private static final String DOWNLOAD_ERROR_KEY = "error_key";

    /**
     * Built lazily on the first showShareDialog call and reused afterwards, so it keeps the share
     * data from the details response current at that moment.
     */
    private ShareDialog shareDialog;

    /**
     * Becomes null in onDestroy; callbacks that can still arrive afterwards check for null before
     * touching it.
     */
    private AliyunVodPlayerView mAliyunVodPlayerView = null;

    /**
     * Written into PlayParameter.PLAY_PARAM_URL during player setup and replaced there by the real
     * video URL once getLiveDetails succeeds.
     */
    private static final String DEFAULT_URL = "http://player.alicdn.com/video/aliyunmedia.mp4";

    /**
     * 更多选择弹窗
     */
    private AlivcShowMoreDialog showMoreDialog;

    /**
     * Last accepted click time in milliseconds, shared by the player-view click listener and the
     * show-more listener. A click within 1000 ms of the last accepted one from either source is
     * dropped: accepted at 5000, a click at 5800 is ignored, one at 6001 is accepted.
     */
    private long oldTime;

    private TextView tvTitle;

    /**
     * Checked by the details response handler, which fires onCheckedChanged and creates the
     * details fragment only after liveInfo and liveTime hold server values.
     */
    public RadioButton rbVideoDetails;

    /**
     * Both fragments are created lazily on their first tab selection and stay null until then,
     * which is why hideFragment, back, onKeyDown and msgListener all test for null.
     */
    private LiveVideoDetailsFragment liveVideoDetailsFragment;
    private LiveCommentFragment liveCommentFragment;

    /**
     * liveId comes from the intent; the other three are filled by the details response and copied
     * into fragment arguments when a fragment is first created, so a fragment created before the
     * response arrives keeps null for them.
     */
    private String liveId, liveInfo,liveTime,chatid_f;

    /**
     * Latest details response; showShareDialog does nothing while it is still null.
     */
    private LiveDetailsResponse obj;

    /**
     * Remaining seconds of the stay countdown; 1800 ticks at one per second is 30 minutes.
     */
    private int secondValue = 1800; //停留时间统计

    /**
     * Created when the activity is instantiated on the main thread, so the countdown runnable runs
     * on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * First runs 1000 ms after onCreate and decrements once per run. From 1800, the 1800th run
     * reaches 0, about 30 minutes in, and then sends the point request with type "14" exactly once
     * and stops reposting; otherwise it reposts itself one second later. onDestroy removes it, so
     * leaving earlier sends nothing.
     */
    private Runnable runnable  = new Runnable(){
        @Override
        public void run() {
            secondValue = secondValue - 1;

            if(secondValue == 0){
                handler.removeCallbacks(runnable);
                getPointCallBack("14");
            }else{
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The order matters: the theme, the database and the window flag are set before the layout is
     * inflated, views are bound before the player is set up, and the details request comes after
     * the player exists because its success handler uses the player view.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // A theme has to be applied before super.onCreate and setContentView to affect the
        // inflated views.
        if (!isStrangePhone()) {
            setTheme(R.style.NoActionTheme);
        }
        DatabaseManager.getInstance().createDataBase(this);
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance=this;
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_live_details);
        initView();
        initAliyunPlayerView();

        // Fire-and-forget entry report; it is paired with quitLiveCallBack in onDestroy.
        enterLiveCallBack();
        getLiveDetails();

        // Starts the stay countdown; see the runnable for the tick arithmetic.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Binds the title and tab views, registers the tab listener and starts the chat login. liveId
     * is read here, so every request and fragment argument built later depends on this running
     * first.
     */
    private void initView() {
        liveId=getIntent().getStringExtra("liveId");

        tvTitle=(TextView)findViewById(R.id.tv_live_title);
        rbVideoDetails=(RadioButton)findViewById(R.id.rb_live_details_details);
        ((RadioGroup)findViewById(R.id.rg_live_details)).setOnCheckedChangeListener(this);

        // The login account is built from a fixed prefix plus the stored user id. Success,
        // progress and error all register msgListener, so incoming messages are listened for even
        // when the login reports an error.
        EMClient.getInstance().login("zfg_patient_"+preferences.getUserId(), "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                EMClient.getInstance().chatManager().addMessageListener(msgListener);
            }

            @Override
            public void onProgress(int progress, String status) {
                EMClient.getInstance().chatManager().addMessageListener(msgListener);
            }

            @Override
            public void onError(int code, String message) {
                EMClient.getInstance().chatManager().addMessageListener(msgListener);
            }
        });
    }

    /**
     * Posts live_id with the code "5012"; success, failure and network errors are all ignored, so
     * the screen behaves the same whether or not the report reaches the server.
     */
    public void enterLiveCallBack() {
        Map<String, String>params = new HashMap<>();
        params.put("live_id",liveId);
        AsynHttpRequest.httpPost(false, this, "https://app-api.example/base/version1.0/app", "5012", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestFail(String json, String msg) {
            }

            @Override
            public void onRequestSuccess(Object arg0, String msg) {

            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int errorCode, byte[] errorBody,
                                Map<String, String> errorHeaders) {
            }
        });
    }

    /**
     * Same shape as enterLiveCallBack but with the code "5011". It is called from onDestroy, so it
     * must not depend on views that are already torn down.
     */
    public void quitLiveCallBack() {
        Map<String, String>params = new HashMap<>();
        params.put("live_id",liveId);
        AsynHttpRequest.httpPost(false, this, "https://app-api.example/base/version1.0/app", "5011", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestFail(String json, String msg) {
            }

            @Override
            public void onRequestSuccess(Object arg0, String msg) {

            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int errorCode, byte[] errorBody,
                                Map<String, String> errorHeaders) {
            }
        });
    }

    /**
     * Posts live_id with the code "5003" and parses the reply as LiveDetailsResponse. On success
     * it stores the response, fills the title and the fields later handed to fragments, selects
     * the details tab and plays the returned video URL. Request failures and network errors are
     * ignored, so the screen keeps the default URL and an empty title.
     */
    public void getLiveDetails() {
        Map<String,String> params = new HashMap<>();
        params.put("live_id",liveId);

        AsynHttpRequest.httpPost(false, this, "https://app-api.example/base/version1.0/app", "5003", params, LiveDetailsResponse.class, new JsonHttpRepSuccessListener<LiveDetailsResponse>(){
            @Override
            public void onRequestSuccess(LiveDetailsResponse obj, String msg) {
                // Any exception in the success path, for example a missing live_details object, is
                // only printed, and the steps after the failing line are skipped, including
                // playback.
                try{
                    LiveDetailsActivity.this.obj=obj;
                    tvTitle.setText(obj.live_details.title);
                    // These fields must be set before the tab is checked below, because that check
                    // creates the details fragment and copies them into its arguments.
                    liveInfo=obj.live_details.content;
                    liveTime=obj.live_details.return_time;
                    chatid_f=obj.live_details.chatid_f;

                    rbVideoDetails.setChecked(true);
                    // PlayParameter fields are static, so the source type and URL set here are
                    // visible to any other code that reads them later.
                    PlayParameter.PLAY_PARAM_TYPE = "localSource";
                    PlayParameter.PLAY_PARAM_URL = obj.live_details.video_url;
                    mAliyunVodPlayerView.updateScreenShow();
                    // The URL is passed straight from PlayParameter, so it is the value just
                    // assigned above.
                    changePlayLocalSource(PlayParameter.PLAY_PARAM_URL, obj.live_details.title);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onRequestFail(String resCode, String msg) {
            }
        }
                , new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] responseByte, Map<String, String> headers) {
                    }
                });
    }

    /**
     * Only delegates; the fragments and the playback position are not saved here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化直播详情Fragment
     */
    private void initKRoomFragment() {
        // Creates the details fragment once with liveId, liveInfo and liveTime, adds it to the
        // shared container, hides both fragments and then shows this one. The later show wins
        // within the same transaction, so only the details fragment ends up visible.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (liveVideoDetailsFragment == null) {
            liveVideoDetailsFragment = new LiveVideoDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("liveId",liveId);
            bundle.putString("liveInfo",liveInfo);
            bundle.putString("liveTime",liveTime);
            liveVideoDetailsFragment.setArguments(bundle);
            transaction.add(R.id.layout_live_details,liveVideoDetailsFragment);
        }
        hideFragment(transaction);
        transaction.show(liveVideoDetailsFragment);
        // commitAllowingStateLoss lets this commit even after state has been saved, which can
        // happen when the details response arrives while the activity is in the background.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 初始化评论Fragment
     */
    private void initCommentFragment() {
        // Mirror of initKRoomFragment for the comments tab, passing liveId and chatid_f. Plain
        // commit throws IllegalStateException if it runs after state is saved; here it only runs
        // from a tab change.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (liveCommentFragment == null) {
            liveCommentFragment = new LiveCommentFragment();
            Bundle bundle = new Bundle();
            bundle.putString("liveId",liveId);
            bundle.putString("chatid_f",chatid_f);
            liveCommentFragment.setArguments(bundle);
            transaction.add(R.id.layout_live_details, liveCommentFragment);
        }
        hideFragment(transaction);
        transaction.show(liveCommentFragment);
        transaction.commit();
    }

    /**
     * 隐藏Fragment
     *
     * @param transaction 描述一系列对片段的具体处理，如添加，删除，替换等等
     */
    private void hideFragment(FragmentTransaction transaction) {
        // The null checks are needed because either fragment may not have been created yet when a
        // tab is first chosen.
        if (liveVideoDetailsFragment != null) {
            transaction.hide(liveVideoDetailsFragment);
        }
        if (liveCommentFragment != null) {
            transaction.hide(liveCommentFragment);
        }
    }

    /**
     * Routes the two tab ids to their fragment initializers; any other id is ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_live_details_details:
                initKRoomFragment();
                break;
            case R.id.rb_live_details_comment:
                initCommentFragment();
                break;
            default:
                break;
        }
    }

    private void showShareDialog() {
        // Sharing needs the image, title and URLs from the details response, so the dialog stays
        // unavailable until getLiveDetails has succeeded.
        if(obj==null){
            return;
        }
        if(shareDialog==null){
            ShareToFiverResponse shareToFiverResponse = new ShareToFiverResponse();
            shareToFiverResponse.link_snsid = liveId;
            shareToFiverResponse.link_coverimg = obj.live_details.img_url;
            // The title gets a fixed prefix and link_type is the fixed value "3". link_snsid is
            // the live id, not a field from the response.
            shareToFiverResponse.link_title = "【直播】" + obj.live_details.title;
            shareToFiverResponse.link_type = "3";
            shareToFiverResponse.link_description = "分享直播至小五圈";
            shareToFiverResponse.link_url = obj.live_details.share_url;
            shareToFiverResponse.link_content = obj.live_details.content;
            shareDialog = new ShareDialog(this, shareToFiverResponse, "live");
            shareDialog.setOnShareDoneListener(new ShareDialog.OnShareDoneListener() {
                @Override
                public void onShareDone(String channel) {
                    // Each completed share sends a point request with type "5", once per share.
                    getPointCallBack("5");
                }
            });
        }
        shareDialog.show();
    }

    /**
     * Sends a point request with the given type and this live's id, leaving order_sn and
     * invitation_no empty, under the code "8042". It returns at once when no user id is stored,
     * and it ignores every response.
     */
    public void getPointCallBack(String type) {
        if(Utils.isEmpty(preferences.getUserId())){
            return;
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("type", type);
        param.put("id", liveId);
        param.put("order_sn", "");
        param.put("invitation_no", "");
        AsynHttpRequest.httpPost(false, this, "https://app-api.example/base/version1.0/app", "8042", param, GetPointResponse.class, new JsonHttpRepSuccessListener<GetPointResponse>() {
            @Override
            public void onRequestFail(String json, String msg) {
            }

            @Override
            public void onRequestSuccess(GetPointResponse obj, String msg) {

            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int errorCode, byte[]errorBody,
                                Map<String, String> errorHeaders) {
            }
        });
    }

    /**
     * 返回
     */
    @Override
    public void back(View v){
        // On the comments tab the emoji panel takes the first back press: when ll_emoji2 is open,
        // back only hides it, and the next press finishes. From any other state back finishes
        // immediately. onKeyDown repeats this logic for the hardware key.
        if (liveCommentFragment != null && liveCommentFragment.isVisible()) {
            if (liveCommentFragment.ll_emoji2.getVisibility() == View.GONE) {
                finish();
            } else {
                liveCommentFragment.ll_emoji2.setVisibility(View.GONE);
            }
        } else {
            finish();
        }
    }

    /**
     * Maps the 0–255 level to the 0.0–1.0 window scale, for example 128 → 128/255 ≈ 0.502, and
     * changes only this window's brightness, not the system setting.
     */
    private void setWindowBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness / 255f;
        window.setAttributes(lp);
    }

    /**
     * 初始化AliyunVodPlayer
     */
    private void initAliyunPlayerView() {
        // Configures the player view and registers all of its listeners. PLAY_PARAM_URL is reset
        // to the default URL here, so a URL left in the static field by an earlier screen does not
        // carry over.
        mAliyunVodPlayerView = (AliyunVodPlayerView)findViewById(R.id.video_view);
        mAliyunVodPlayerView.setKeepScreenOn(true);
        PlayParameter.PLAY_PARAM_URL = DEFAULT_URL;
        String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String savePath = sdDir + "/test_save_cache";
        // The first argument, false, leaves caching off; the path and limits passed along are 3600
        // seconds and 300 MB under external storage.
        mAliyunVodPlayerView.setPlayingCache(false, savePath, 60 * 60 /*时长, s */, 300L /*大小，MB*/);
        mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue);

        // Auto-play is switched on here and in onResume, and off in onStop, so playback follows
        // the activity's visible lifetime.
        mAliyunVodPlayerView.setAutoPlay(true);

        mAliyunVodPlayerView.setNetConnectedListener(new MyNetConnectedListener(this));

        mAliyunVodPlayerView.setOnFirstFrameStartListener(new MyFrameInfoListener(this));

        //设置切换清晰度事件
        mAliyunVodPlayerView.setOnChangeQualityListener(new MyChangeQualityListener(this));

        //设置播放停止事件
        mAliyunVodPlayerView.setOnStoppedListener(new MyStoppedListener(this));
        // MyPlayViewClickListener and MyNetConnectedListener are inner classes, unlike the other
        // listeners, and reach the activity's fields directly.
        mAliyunVodPlayerView.setmOnPlayerViewClickListener(new MyPlayViewClickListener(this));

        //设置切换全屏 或返回半屏监听
        mAliyunVodPlayerView.setOrientationChangeListener(new MyOrientationChangeListener(this));

        //当播放凭证过期，SDK内部会调用此回调。播放本地资源时不需实现
        mAliyunVodPlayerView.setOnTimeExpiredErrorListener(new MyOnTimeExpiredErrorListener(this));

        mAliyunVodPlayerView.setOnShowMoreClickListener(new MyShowMoreClickLisener(this));

        mAliyunVodPlayerView.setOnPlayStateBtnClickListener(new MyPlayStateBtnClickListener(this));

        //Seek开始监听
        mAliyunVodPlayerView.setOnSeekStartListener(new MySeekStartListener(this));

        mAliyunVodPlayerView.setOnScreenBrightness(new MyOnScreenBrightnessListener(this));
        // Seeds the player view with the current window brightness so its gesture brightness
        // starts from the level actually shown.
        int brightness = BrightnessDialog.getActivityBrightness(this);
        mAliyunVodPlayerView.setScreenBrightness(brightness);
        mAliyunVodPlayerView.setSeiDataListener(new MyOnSeiDataListener(this));

        mAliyunVodPlayerView.enableNativeLog();
    }

    /**
     * 播放url资源
     */
    private void changePlayLocalSource(String url, String title) {

        // Wraps the URL and title in a UrlSource and hands it to the player view; with auto-play
        // on, no separate start call is made here.
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(url);
        urlSource.setTitle(title);
        mAliyunVodPlayerView.setLocalSource(urlSource);
    }

    private void onCompletion (){
        "vidsts".equals(PlayParameter.PLAY_PARAM_TYPE);
    }

    /**
     * Runs on the first rendered frame. It returns early when the player is gone or no debug map
     * exists, and parses each of the four timing entries only if present. Double.parseDouble
     * throws NumberFormatException for a present but non-numeric value.
     */
    private void onFirstFrameStart(){

        //mAliyunVodPlayerView.getAllDebugInfo()可以获取到下面的调试信息
        if (mAliyunVodPlayerView != null) {
            final Map<String, String> debugInfo = mAliyunVodPlayerView.getAllDebugInfo();
            if (debugInfo == null) return;
            double createPlayerStart, openurlStart, findStreamStart, openStreamStart;

            if (debugInfo.get("create_player") != null) {
                createPlayerStart = Double.parseDouble(debugInfo.get("create_player"));
            }
            if (debugInfo.get("open-url") != null) {
                openurlStart = Double.parseDouble(debugInfo.get("open-url"));
            }
            if (debugInfo.get("find-stream") != null) {
                findStreamStart = Double.parseDouble(debugInfo.get("find-stream"));
            }
            if (debugInfo.get("open-stream")!= null)  {
                openStreamStart = Double.parseDouble(debugInfo.get("open-stream"));
            }
        }

    }

    /**
     * Recomputes the layout first so the player matches the current orientation, then turns
     * auto-play back on, undoing onStop, before resuming the player.
     */
    @Override
    public void onResume() {
        super.onResume();
        updatePlayerViewMode();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.setAutoPlay(true);
            mAliyunVodPlayerView.onResume();
        }
    }

    /**
     * Turns auto-play off before stopping so the player does not restart by itself while the
     * activity is hidden.
     */
    protected void onStop() {
        super.onStop();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.setAutoPlay(false);
            mAliyunVodPlayerView.onStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Recomputes the player size and fullscreen state whenever a configuration change is delivered
     * to this activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePlayerViewMode();
    }

    /**
     * 更新播放器模式
     */
    private void updatePlayerViewMode() {
        // Portrait: fullscreen is cleared and the player gets a 16:9 height from the screen width,
        // for example 1080 px → 1080 × 9 / 16 = 607.5, truncated to 607. Landscape: fullscreen and
        // immersive flags are set unless isStrangePhone() holds, and the player fills its parent.
        // The cast requires the player's parent to be a LinearLayout.
        if (mAliyunVodPlayerView != null) {
            int orientation = this.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                //设置view的布局，宽高
                LinearLayout.LayoutParams aliVcVideoViewLayoutParams = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                aliVcVideoViewLayoutParams.height = (int) (ScreenUtils.getWidth(this) * 9.0f / 16);
                aliVcVideoViewLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!isStrangePhone()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                LinearLayout.LayoutParams aliVcVideoViewLayoutParams = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                aliVcVideoViewLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                aliVcVideoViewLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

            }
        }
    }

    /**
     * Releases the player and handler messages before super.onDestroy, then reports leaving,
     * cancels the countdown so no point request is sent after leaving, and unregisters the chat
     * listener so later messages no longer touch the fragments.
     */
    @Override
    protected void onDestroy() {
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onDestroy();
            mAliyunVodPlayerView = null;
        }

        if (playerHandler != null) {
            playerHandler.removeMessages(DOWNLOAD_ERROR);
            playerHandler = null;
        }

        if (commenUtils != null) {
            commenUtils.onDestroy();
            commenUtils = null;
        }

        super.onDestroy();

        quitLiveCallBack();

        handler.removeCallbacks(runnable);

        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
    }

    /**
     * Forwards player errors to onError while the activity is still reachable; the weak reference
     * lets the activity be collected even if the player keeps this listener.
     */
    private static class MyOnErrorListener implements IPlayer.OnErrorListener {

        private WeakReference<LiveDetailsActivity> weakReference;

        public MyOnErrorListener(LiveDetailsActivity activity) {
            weakReference = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            LiveDetailsActivity playVideoActivity = weakReference.get();
            if (playVideoActivity != null) {
                playVideoActivity.onError(errorInfo);
            }
        }
    }

    private void onError(ErrorInfo errorInfo) {
        ErrorCode code = errorInfo.getCode();
        int tempCode = code.getValue();

        int errorNum = ErrorCode.ERROR_SERVER_POP_UNKNOWN.getValue();

    }

    /**
     * The player view sees every key first. If it returns false, this method returns false at once
     * and the back handling below is skipped. Back on key-down uses the same emoji-panel rule as
     * back and consumes the event; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAliyunVodPlayerView != null) {
            if (!mAliyunVodPlayerView.onKeyDown(keyCode, event)) {
                return false;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (liveCommentFragment != null && liveCommentFragment.isVisible()) {
                if (liveCommentFragment.ll_emoji2.getVisibility() == View.GONE) {
                    finish();
                } else {
                    liveCommentFragment.ll_emoji2.setVisibility(View.GONE);
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards playback completion to onCompletion through a weak reference.
     */
    private static class MyCompletionListener implements IPlayer.OnCompletionListener {

        private WeakReference<LiveDetailsActivity> activityWeakReference;

        public MyCompletionListener(LiveDetailsActivity activity) {
            activityWeakReference = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void onCompletion() {
            LiveDetailsActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onCompletion();
            }
        }
    }

    /**
     * 准备成功的监听
     */
    private static class MyPrepareListener implements IPlayer.OnPreparedListener {

        /**
         * Forwards the player's prepared event to onPrepared while the activity is still alive.
         */
        private WeakReference<LiveDetailsActivity> activityWeakReference;

        public MyPrepareListener(LiveDetailsActivity activity) {
            activityWeakReference = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void onPrepared() {
            LiveDetailsActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onPrepared();
            }
        }
    }

    private void onPrepared(){
    }

    /**
     * 播放开始的监听
     */
    private static class MyFrameInfoListener implements IPlayer.OnRenderingStartListener {

        /**
         * Registered as the first-frame listener, so onFirstFrameStart runs when rendering begins.
         */
        private WeakReference<LiveDetailsActivity> activityWeakReference;

        public MyFrameInfoListener(LiveDetailsActivity activity) {
            activityWeakReference = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void onRenderingStart() {
            LiveDetailsActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onFirstFrameStart();
            }
        }
    }

    /**
     * 网络连接监听
     */
    private class MyNetConnectedListener implements AliyunVodPlayerView.NetConnectedListener {
        /**
         * Registered in initAliyunPlayerView for network loss and reconnect events from the player
         * view.
         */
        WeakReference<LiveDetailsActivity> weakReference;

        public MyNetConnectedListener(LiveDetailsActivity activity) {
            weakReference = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void onReNetConnected(boolean isReconnect) {
            LiveDetailsActivity vodPlayerViewActivity = weakReference.get();
        }

        @Override
        public void onNetUnConnected() {
            LiveDetailsActivity vodPlayerViewActivity = weakReference.get();
        }
    }

    /**
     * 全屏和小屏切换监听
     */
    private static class MyOrientationChangeListener implements AliyunVodPlayerView.OnOrientationChangeListener {
        /**
         * On every full-screen/small-screen switch it calls hideDownloadDialog before
         * hideShowMoreDialog. The order matters because both may write currentScreenMode and the
         * first reads it. Example: recorded Small, new Full → an existing download dialog closes
         * and the mode becomes Full; the show-more dialog closes only on a switch back to Small.
         */
        private final WeakReference<LiveDetailsActivity> weakReference;

        public MyOrientationChangeListener(LiveDetailsActivity activity) {
            this.weakReference = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void orientationChange(boolean from, AliyunScreenMode currentMode) {
            LiveDetailsActivity activity = weakReference.get();
            if (activity != null) {
                activity.hideDownloadDialog(from, currentMode);
                activity.hideShowMoreDialog(from, currentMode);
            }
        }
    }

    /**
     * 播放停止
     */
    private static class MyStoppedListener implements OnStoppedListener {
        /**
         * Forwards the player view's stop event to onStopped.
         */
        private WeakReference<LiveDetailsActivity> activityWeakReference;

        public MyStoppedListener(LiveDetailsActivity activity) {
            activityWeakReference = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void onStop() {
            LiveDetailsActivity liveDetailsActivity = activityWeakReference.get();
            if (liveDetailsActivity != null){
                liveDetailsActivity.onStopped();
            }
        }
    }

    //停止播放
    private void onStopped(){
    }

    /**
     * 切换清晰度监听
     */
    private static class MyChangeQualityListener implements OnChangeQualityListener {
        /**
         * Relays quality-switch success and failure to the activity's handlers while the activity
         * is alive.
         */
        private WeakReference<LiveDetailsActivity> activityWeakReference;
        public MyChangeQualityListener(LiveDetailsActivity activity) {
            activityWeakReference = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void onChangeQualitySuccess(String finalQuality) {
            LiveDetailsActivity liveDetailsActivity = activityWeakReference.get();
            if (liveDetailsActivity != null){
                liveDetailsActivity.onChangeQualitySuccess(finalQuality);
            }
        }

        @Override
        public void onChangeQualityFail(int code, String msg) {
            LiveDetailsActivity liveDetailsActivity = activityWeakReference.get();
            if (liveDetailsActivity != null){
                liveDetailsActivity.onChangeQualityFail(code, msg);
            }
        }
    }

    private void onChangeQualitySuccess(final String finalQuality) {}

    void onChangeQualityFail(int code, String msg){}

    /**
     * Debounced by the shared oldTime. For the Download view type it builds VidSts credentials
     * from PlayParameter only when the current media's video id equals PLAY_PARAM_VID.
     */
    private class MyPlayViewClickListener implements AliyunVodPlayerView.OnPlayerViewClickListener {
        private WeakReference<LiveDetailsActivity> weakReference;

        public MyPlayViewClickListener(LiveDetailsActivity alivcVodPlayerActivity) {
            this.weakReference = new WeakReference<>(alivcVodPlayerActivity);
        }

        @Override
        public void onClick(AliyunScreenMode screenMode, AliyunVodPlayerView.PlayViewType viewType) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - oldTime <= 1000) {
                return;
            }
            oldTime = currentTime;

            if (viewType == AliyunVodPlayerView.PlayViewType.Download) {
                if (mAliyunVodPlayerView != null) {
                    MediaInfo mediaInfo = mAliyunVodPlayerView.getCurrentMediaInfo();
                    if (mediaInfo != null && mediaInfo.getVideoId().equals(PlayParameter.PLAY_PARAM_VID)) {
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
    }

    /**
     * 隐藏更多选择窗
     *
     * @param from
     * @param currentMode
     */
    private void hideShowMoreDialog(boolean from, AliyunScreenMode currentMode) {
        // Closes the more-options dialog only when the player returns to Small mode, and records
        // that mode.
        if (showMoreDialog != null && currentMode == AliyunScreenMode.Small) {
            showMoreDialog.dismiss();
            currentScreenMode = currentMode;
        }
    }

    /**
     * 隐藏下载弹窗
     *
     * @param from
     * @param currentMode
     */
    private void hideDownloadDialog(boolean from, AliyunScreenMode currentMode) {
        // Closes the download dialog only when the new mode differs from the recorded one, then
        // records the new mode; because this runs first, it also decides the value
        // hideShowMoreDialog may overwrite.
        if (downloadDialog != null && currentScreenMode != currentMode) {
            downloadDialog.dismiss();
            currentScreenMode = currentMode;
        }
    }

    /**
     * 获取STS鉴权重试
     */
    private static class RetryExpiredSts implements VidStsUtil.OnStsResultListener {
        /**
         * Receives refreshed STS credentials for a video id and hands them to onStsRetrySuccess; a
         * failed refresh leaves playback as it is.
         */
        private WeakReference<LiveDetailsActivity> weakReference;

        public RetryExpiredSts(LiveDetailsActivity activity) {
            weakReference = new WeakReference<LiveDetailsActivity>(activity);
        }
        @Override
        public void onSuccess(String vid, final String akid, final String akSecre, final String token) {
            LiveDetailsActivity activity = weakReference.get();
            if (activity != null) {
                activity.onStsRetrySuccess(vid, akid, akSecre, token);
            }
        }

        @Override
        public void onFail() {
        }
    }

    /**
     * Stores the new credentials in the static PlayParameter fields so later VidSts builds reuse
     * them, clears inRequest, then rebuilds a VidSts with the stored region and gives it to the
     * player to resume.
     */
    private void onStsRetrySuccess(String vid, final String akid, final String akSecre, final String token){
        PlayParameter.PLAY_PARAM_VID = vid;
        PlayParameter.PLAY_PARAM_AK_ID = akid;
        PlayParameter.PLAY_PARAM_AK_SECRE = akSecre;
        PlayParameter.PLAY_PARAM_SCU_TOKEN = token;
        inRequest = false;
        VidSts vidSts = new VidSts();
        vidSts.setVid(PlayParameter.PLAY_PARAM_VID);
        vidSts.setRegion(PlayParameter.PLAY_PARAM_REGION);
        vidSts.setAccessKeyId(PlayParameter.PLAY_PARAM_AK_ID);
        vidSts.setAccessKeySecret(PlayParameter.PLAY_PARAM_AK_SECRE);
        vidSts.setSecurityToken(PlayParameter.PLAY_PARAM_SCU_TOKEN);
        mAliyunVodPlayerView.setVidSts(vidSts);
    }

    /**
     * Calls onTimExpiredError when the player view reports expired playback credentials.
     */
    public static class MyOnTimeExpiredErrorListener implements AliyunVodPlayerView.OnTimeExpiredErrorListener {
        WeakReference<LiveDetailsActivity> weakReference;

        public  MyOnTimeExpiredErrorListener(LiveDetailsActivity activity) {
            weakReference = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void onTimeExpiredError() {
            LiveDetailsActivity activity = weakReference.get();
            if (activity != null) {
                activity.onTimExpiredError();
            }
        }
    }

    /**
     * Cleared when an STS refresh succeeds.
     */
    private boolean inRequest;

    /**
     * Requests fresh STS credentials for the current PLAY_PARAM_VID; the result comes back through
     * RetryExpiredSts.
     */
    private void onTimExpiredError(){
        // 播放器调用出错或者Sts过期，需要重新获取Sts
        VidStsUtil.getVidSts(PlayParameter.PLAY_PARAM_VID, new RetryExpiredSts(this));
    }

    /**
     * Released and nulled in onDestroy.
     */
    private Common commenUtils;

    /**
     * Handles DOWNLOAD_ERROR messages by toasting and logging the text stored under
     * DOWNLOAD_ERROR_KEY; once the activity has been collected, messages are dropped.
     */
    private static class PlayerHandler extends Handler {
        private final WeakReference<LiveDetailsActivity> mActivty;

        public PlayerHandler(LiveDetailsActivity activity) {
            mActivty = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveDetailsActivity activity = mActivty.get();
            super.handleMessage(msg);
            if (activity != null) {
                if (msg.what == DOWNLOAD_ERROR) {
                    ToastUtils.show(activity, msg.getData().getString(DOWNLOAD_ERROR_KEY));
                    Log.d("donwload", msg.getData().getString(DOWNLOAD_ERROR_KEY));
                }
            }
        }
    }
    /**
     * Seek开始监听
     */
    private static class MySeekStartListener implements AliyunVodPlayerView.OnSeekStartListener {

        /**
         * Receives the seek-start position from the player view.
         */
        WeakReference<LiveDetailsActivity> weakReference;

        MySeekStartListener(LiveDetailsActivity activity) {
            weakReference = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void onSeekStart(int position) {
            LiveDetailsActivity activity = weakReference.get();
        }

    }
    /**
     * 播放按钮点击监听
     */
    private static class MyPlayStateBtnClickListener implements AliyunVodPlayerView.OnPlayStateBtnClickListener {

        /**
         * Receives the play-state value when the player's play button is tapped.
         */
        WeakReference<LiveDetailsActivity> weakReference;

        MyPlayStateBtnClickListener(LiveDetailsActivity activity) {
            weakReference = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void onPlayBtnClick(int playState) {
            LiveDetailsActivity activity = weakReference.get();
        }

    }


    /**
     * Opens the share dialog from the player's "more" button. Being static, it debounces through
     * activity.oldTime, the same clock the player-view clicks use, so a tap within 1000 ms of
     * either kind of click is ignored.
     */
    private static class MyShowMoreClickLisener implements ControlView.OnShowMoreClickListener {

        WeakReference<LiveDetailsActivity> weakReference;

        MyShowMoreClickLisener(LiveDetailsActivity activity) {
            weakReference = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void showMore() {
            LiveDetailsActivity activity = weakReference.get();

            if (activity != null) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - activity.oldTime <= 1000) {
                    return;
                }
                activity.oldTime = currentTime;
                activity.showShareDialog();
            }

        }

    }


    /**
     * Seek完成监听
     */
    private static class MySeekCompleteListener implements IPlayer.OnSeekCompleteListener {

        /**
         * Forwards seek completion to onSeekComplete while the activity is alive.
         */
        WeakReference<LiveDetailsActivity> weakReference;

        MySeekCompleteListener(LiveDetailsActivity activity) {
            weakReference = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void onSeekComplete() {
            LiveDetailsActivity activity = weakReference.get();
            if (activity != null) {
                activity.onSeekComplete();
            }
        }

    }

    private void onSeekComplete(){
    }

    /**
     * 屏幕亮度监听
     */
    private static class MyOnScreenBrightnessListener implements AliyunVodPlayerView.OnScreenBrightnessListener {

        /**
         * Applies a gesture-chosen brightness to the window and mirrors it to the player view so
         * both show the same level; the player is checked for null because it may already be
         * destroyed.
         */
        private WeakReference<LiveDetailsActivity> weakReference;

        public MyOnScreenBrightnessListener(LiveDetailsActivity activity) {
            weakReference = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void onScreenBrightness(int brightness) {
            LiveDetailsActivity activity = weakReference.get();
            if (activity != null) {
                activity.setWindowBrightness(brightness);
                if (activity.mAliyunVodPlayerView != null){
                	activity.mAliyunVodPlayerView.setScreenBrightness(brightness);
                }
            }
        }

    }

    /**
     * SEI数据监听
     */
    private static class MyOnSeiDataListener implements IPlayer.OnSeiDataListener {

        /**
         * Logs each SEI payload with its type; new String(byte[]) decodes the bytes with the
         * platform default charset.
         */
        private WeakReference<LiveDetailsActivity> weakReference;

        public MyOnSeiDataListener(LiveDetailsActivity activity) {
            weakReference = new WeakReference<LiveDetailsActivity>(activity);
        }

        @Override
        public void onSeiData(int type, byte[] sei) {
            LiveDetailsActivity activity = weakReference.get();
            Log.e("SEI:","type:" + type + "," + "content:" + new String(sei));
        }
    }

    /**
     * Dismissed by hideDownloadDialog on a screen-mode change when not null.
     */
    private Dialog downloadDialog = null;

    /**
     * Any batch of new messages, from any conversation, makes both fragments reload from their
     * first page. The details fragment also hides its load-more layout and clears its liveTime
     * before fetching chat. The other message callbacks do nothing.
     */
    EMMessageListener msgListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // The null checks cover tabs not yet opened, since fragments are only created on first
            // selection.
            if(liveVideoDetailsFragment !=null){
                liveVideoDetailsFragment.showLoadDataLayout = false;
                liveVideoDetailsFragment.page = 1;
                // The details fragment's own liveTime is reset to empty here, separately from the
                // activity's liveTime passed in its arguments.
                liveVideoDetailsFragment.liveTime = "";
                liveVideoDetailsFragment.getLiveChatList();
            }
            if(liveCommentFragment!=null){
                liveCommentFragment.page = 1;
                liveCommentFragment.getLiveCommentList();
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };
}
