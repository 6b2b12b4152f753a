/*
 * Shows one replay: an Aliyun player view on top and two tab fragments, video details and index,
 * below it. onCreate reads the replay id from the intent, sets up the views and the player, then
 * requests the replay details. Their success handler fills the title and description, checks the
 * details tab (which builds its fragment through onCheckedChanged), asks for the index list and
 * starts the video URL. Player callbacks arrive through static nested listeners that hold weak
 * references and forward to private methods. A one-second Handler countdown started in onCreate
 * reports replay points once, and lifecycle methods forward to the player.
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
import android.view.ViewGroup;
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
import com.oblatra.xwjk.response.ReplayDetailsResponse;
import com.oblatra.xwjk.response.ReplayIndexResponse;
import com.oblatra.xwjk.response.ShareToFiverResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ShareDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own RadioGroup listener, so checking either tab button swaps the fragment
 * shown in the shared container.
 */
public class ReplayActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * aliPlayer
     */
    private static final String DEFAULT_URL = "http://player.alicdn.com/video/aliyunmedia.mp4";
    private Common commenUtils;

    /**
     * 分享
     */
    private ShareDialog shareDialog;
    private AlivcShowMoreDialog showMoreDialog;
    /**
     * Static reference assigned in onCreate to the most recently created instance of this screen.
     */
    public static ReplayActivity instance;
    /**
     * Set from the intent extra in initView and sent as review_id or id in every request and
     * fragment bundle; getStringExtra yields null when the extra is absent, so the initial empty
     * string does not survive initView in that case.
     */
    public String replayId = "";//回播id
    /**
     * HTML description taken from the details response; it must be assigned before the details
     * fragment is first created, because that fragment's bundle copies it once.
     */
    public String replayInfo = "";//回播描述
    private RadioGroup radioGroup;
    private ReplayVideoDetailsFragment replayVideoDetailsFragment;//视频详情fragment
    private ReplayIndexFragment replayIndexFragment;//回播目录fragment
    public RadioButton rbVideoDetails;
    private TextView tvTitle;
    /**
     * Last successful details response; stays null until getReplayDetails succeeds, and
     * showShareDialog returns early while it is null.
     */
    private ReplayDetailsResponse obj;
    private boolean inRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that it applies to the
        // inflated layout; devices for which isStrangePhone returns true keep the default theme.
        if (!isStrangePhone()) {
            setTheme(R.style.NoActionTheme);
        }
        DatabaseManager.getInstance().createDataBase(this);
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is visible, on top of setKeepScreenOn
        // on the player view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_replay);
        // Views and the player must exist before getReplayDetails, because its success handler
        // writes to tvTitle, rbVideoDetails and mAliyunVodPlayerView.
        initView();
        initAliyunPlayerView();
        getReplayDetails();
        // Starts the points countdown; the first tick runs one second after creation, whether or
        // not the video is playing.
        handler.postDelayed(runnable, 1000);
    }

    private void initView() {
        replayId = getIntent().getStringExtra("replayId");
        rbVideoDetails = (RadioButton) findViewById(R.id.rb_replay_video_details);
        radioGroup = (RadioGroup) findViewById(R.id.rg_replay);
        // Registering the listener here means the later setChecked(true) in the details callback
        // builds the details fragment.
        radioGroup.setOnCheckedChangeListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_replay_title);

    }

    /**
     * 判定添加回播积分
     */
    public void getPointCallBack(String type) {
        // Only signed-in users report points: an empty user id, as judged by Utils.isEmpty, ends
        // the call with no request.
        if (Utils.isEmpty(preferences.getUserId())) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", type);//类型
        map.put("id", replayId);//播放id
        map.put("order_sn", "");//订单sn
        map.put("invitation_no", "");//邀请号
        // Posts the given type and the replay id with blank order and invitation fields; all three
        // callbacks are empty, so success, server failure and network errors are all ignored and
        // nothing is retried.
        AsynHttpRequest.httpPost(false, ReplayActivity.this, "https://api.example/base/version1.0/app", "8042", map, GetPointResponse.class,
                new JsonHttpRepSuccessListener<GetPointResponse>() {
                    @Override
                    public void onRequestSuccess(GetPointResponse obj, String message) {
                    }

                    @Override
                    public void onRequestFail(String errorCode, String message) {
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetError, int httpErrorCode, byte[] responseBody, Map<String, String> servHeaders) {
                    }
                });
    }

    //===============================请求网络=====================================
    public void getReplayDetails() {
        Map<String, String> map = new HashMap<>();
        // The replay id is the only parameter; if initView left it null, the request is sent with
        // that value as is.
        map.put("review_id", replayId);
        AsynHttpRequest.httpPost(false, ReplayActivity.this, "https://api.example/base/version1.0/app", "5008", map, ReplayDetailsResponse.class,
                new JsonHttpRepSuccessListener<ReplayDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(ReplayDetailsResponse obj, String message) {
                        try {
                            // Kept for showShareDialog, which needs the cover image, title,
                            // description and share link.
                            ReplayActivity.this.obj = obj;
                            tvTitle.setText(obj.review_details.title);
                            // replayInfo is assigned before the tab is checked, so the details
                            // fragment created through onCheckedChanged receives the fetched
                            // description in its bundle.
                            replayInfo = obj.review_details.describe;
                            rbVideoDetails.setChecked(true);
                            // The index request is chained here, so the tab row's visibility is
                            // only decided after the details have loaded.
                            getReplayIndexList();

                            // PlayParameter fields are static and shared with the player code;
                            // this overwrites the URL set in initAliyunPlayerView with the
                            // replay's video_url.
                            PlayParameter.PLAY_PARAM_TYPE = "localSource";
                            PlayParameter.PLAY_PARAM_URL = obj.review_details.video_url;
                            mAliyunVodPlayerView.updateScreenShow();
                            changePlayLocalSource(PlayParameter.PLAY_PARAM_URL, obj.review_details.title);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Server-side failures are ignored: the title stays as laid out, no tab is
                    // selected and no video source is set.
                    @Override
                    public void onRequestFail(String errorCode, String message) {
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetError, int httpErrorCode, byte[] responseBody, Map<String, String> servHeaders) {
                    }
                });
    }

    public void getReplayIndexList() {
        Map<String, String> map = new HashMap<>();
        map.put("review_id", replayId);
        AsynHttpRequest.httpPost(false, ReplayActivity.this, "https://api.example/base/version1.0/app", "5013", map, ReplayIndexResponse.class,
                new JsonHttpRepSuccessListener<ReplayIndexResponse>() {
                    @Override
                    public void onRequestSuccess(ReplayIndexResponse obj, String message) {
                        try {
                            // With exactly one index entry there is nothing to switch to, so the
                            // whole tab row is hidden; zero or several entries keep it visible.
                            radioGroup.setVisibility(obj.list.size() == 1 ? View.GONE : View.VISIBLE);
                        } catch (Exception e) {
                            // A null list throws a NullPointerException that is caught here,
                            // leaving the tab row's visibility unchanged.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String message) {
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetError, int httpErrorCode, byte[] responseBody, Map<String, String> servHeaders) {
                    }
                });
    }

    //=====================================end======================================


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 视频详情fragment
     */
    private void initReplayVideoDetailsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // The first selection creates and adds the fragment; any later selection reuses and
        // refreshes the existing instance instead of adding a second copy.
        if (replayVideoDetailsFragment == null) {
            replayVideoDetailsFragment = new ReplayVideoDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("replayId", replayId);
            bundle.putString("replayInfo", replayInfo);
            replayVideoDetailsFragment.setArguments(bundle);
            // Both fragments are added to the same layout_replay container and kept alive;
            // hideFragment then leaves only the selected one visible, so each keeps its state
            // between switches.
            transaction.add(R.id.layout_replay, replayVideoDetailsFragment);
        } else {
            // Refresh path: reloads the stored HTML description, resets the id, scrolls to the
            // top, resets paging to page 1 and refetches the chat list; it assumes tvInfo and
            // xListView are already set on the fragment.
            replayVideoDetailsFragment.tvInfo.loadDataWithBaseURL(null, replayInfo, "text/html", "UTF-8", null);
            replayVideoDetailsFragment.replayId = replayId;
            replayVideoDetailsFragment.xListView.setSelection(0);
            replayVideoDetailsFragment.page = 1;
            replayVideoDetailsFragment.getReplayChatList();
        }
        hideFragment(transaction);
        transaction.show(replayVideoDetailsFragment);
        // This transaction can be triggered from the network callback, so commitAllowingStateLoss
        // is used; it lets the commit go ahead after the activity's state has been saved, where
        // plain commit would throw IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 回播目录fragment
     */

    private void initReplayIndexFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Created once with the replay id; unlike the details fragment, it is not refreshed when
        // shown again.
        if (replayIndexFragment == null) {
            replayIndexFragment = new ReplayIndexFragment();
            Bundle bundle = new Bundle();
            bundle.putString("replayId", replayId);
            replayIndexFragment.setArguments(bundle);
            transaction.add(R.id.layout_replay, replayIndexFragment);
        }
        hideFragment(transaction);
        transaction.show(replayIndexFragment);
        // Plain commit here throws IllegalStateException if it runs after onSaveInstanceState; it
        // is reached when the index tab button becomes checked.
        transaction.commit();
    }

    /**
     * Hides whichever fragments exist so that the caller's following show call leaves exactly one
     * visible; null fragments have not been created yet and are skipped.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (replayVideoDetailsFragment != null) {
            transaction.hide(replayVideoDetailsFragment);
        }
        if (replayIndexFragment != null) {
            transaction.hide(replayIndexFragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Only the two tab button ids are handled; any other id changes nothing.
        switch (checkedId) {
            case R.id.rb_replay_video_details:
                initReplayVideoDetailsFragment();
                break;
            case R.id.rb_replay_index:
                initReplayIndexFragment();
                break;
        }
    }

    /**
     * 显示分享dialog
     */
    private void showShareDialog() {
        // Sharing needs the loaded details, so a tap before getReplayDetails has succeeded does
        // nothing.
        if (obj == null) {
            return;
        }
        // The dialog is built once from the details loaded at that time and reused for every later
        // share.
        if (shareDialog == null) {
            ShareToFiverResponse shareToFiverResponse = new ShareToFiverResponse();
            shareToFiverResponse.link_snsid = replayId;//该分享配置id
            shareToFiverResponse.link_coverimg = obj.review_details.imgurl;// 封面
            shareToFiverResponse.link_title = "【回播】" + obj.review_details.title;// 标题
            shareToFiverResponse.link_type = "4";
            shareToFiverResponse.link_description = "分享回播至小五圈";// 内容描述
            shareToFiverResponse.link_url = obj.review_details.share_url;// 分享链接
            shareToFiverResponse.link_content = obj.review_details.describe;
            shareDialog = new ShareDialog(this, shareToFiverResponse, "replay");
        }

        shareDialog.show();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }


    private void setWindowBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Maps the 0 to 255 brightness from the player gesture to the 0.0 to 1.0 window range, for
        // example 128 / 255.0 = about 0.502 and 255 gives 1.0.
        float value = brightness / 255.0f;
        lp.screenBrightness = value;
        window.setAttributes(lp);
    }

    private AliyunVodPlayerView mAliyunVodPlayerView = null;
    private PlayerHandler playerHandler;

    /**
     * 初始化播放器view
     */
    private void initAliyunPlayerView() {
        mAliyunVodPlayerView = (AliyunVodPlayerView) findViewById(R.id.video_view);
        mAliyunVodPlayerView.setKeepScreenOn(true);

        // Overwritten with the replay's video_url in the details success handler before any source
        // is set.
        PlayParameter.PLAY_PARAM_URL = "http://player.alicdn.com/video/aliyunmedia.mp4";
        /**
         * 设置播放缓存路径
         */
        String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_save_cache";
        // The cache folder sits under the external storage root; the first argument is false.
        mAliyunVodPlayerView.setPlayingCache(false, cacheDir, 60 * 60, 300);

        mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue);

        // With autoplay on, changePlayLocalSource does not need a separate start call; onStop
        // turns it off and onResume turns it back on.
        mAliyunVodPlayerView.setAutoPlay(true);

        // Every listener below is a wrapper holding only a weak reference to this activity, so the
        // player view does not keep a destroyed activity reachable.
        mAliyunVodPlayerView.setNetConnectedListener(new MyNetConnectedListener(this));
        mAliyunVodPlayerView.setOnFirstFrameStartListener(new MyFrameInfoListener(this));

        mAliyunVodPlayerView.setOnChangeQualityListener(new MyChangeQualityListener(this));

        mAliyunVodPlayerView.setOnStoppedListener(new MyStoppedListener(this));

        mAliyunVodPlayerView.setmOnPlayerViewClickListener(new MyPlayViewClickListener(this));

        mAliyunVodPlayerView.setOrientationChangeListener(new MyOrientationChangeListener(this));

        mAliyunVodPlayerView.setOnTimeExpiredErrorListener(new MyOnTimeExpiredErrorListener(this));
        mAliyunVodPlayerView.setOnShowMoreClickListener(new MyShowMoreClickLisener(this));

        mAliyunVodPlayerView.setOnPlayStateBtnClickListener(new MyPlayStateBtnClickListener(this));
        mAliyunVodPlayerView.setOnSeekStartListener(new MySeekStartListener(this));

        mAliyunVodPlayerView.setOnScreenBrightness(new MyOnScreenBrightnessListener(this));
        // The player's brightness control starts from the activity's current brightness rather
        // than a fixed level.
        mAliyunVodPlayerView.setScreenBrightness(BrightnessDialog.getActivityBrightness(this));

        mAliyunVodPlayerView.setSeiDataListener(new MyOnSeiDataListener(this));
        mAliyunVodPlayerView.enableNativeLog();
    }

    /**
     * Wraps the URL and title in a UrlSource; giving it to the player replaces whatever source it
     * had before.
     */
    private void changePlayLocalSource(String path, String title) {
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(path);
        urlSource.setTitle(title);
        mAliyunVodPlayerView.setLocalSource(urlSource);
    }

    /**
     * Wrapper pattern used by the listeners below: a static nested class with a WeakReference, so
     * if the activity has been collected the callback is dropped.
     */
    private static class MyStoppedListener implements OnStoppedListener {
        private WeakReference<ReplayActivity> activityWeakReference;

        public MyStoppedListener(ReplayActivity activity) {
            activityWeakReference = new WeakReference<ReplayActivity>(activity);
        }

        @Override
        public void onStop() {
            // get returns null once the activity is no longer reachable, and the stop event is
            // then ignored.
            ReplayActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onStopped();
            }
        }
    }

    private static class MyChangeQualityListener implements OnChangeQualityListener {
        private WeakReference<ReplayActivity> activityWeakReference;

        public MyChangeQualityListener(ReplayActivity activity) {
            activityWeakReference = new WeakReference<ReplayActivity>(activity);
        }

        @Override
        public void onChangeQualitySuccess(final String finalQuality) {
            final ReplayActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onChangeQualitySuccess(finalQuality);
            }
        }

        @Override
        public void onChangeQualityFail(int code, String msg) {
            final ReplayActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onChangeQualityFail(code, msg);
            }
        }
    }

    private static class MyPrepareListener implements IPlayer.OnPreparedListener {
        private WeakReference<ReplayActivity> activityWeakReference;

        public MyPrepareListener(ReplayActivity activity) {
            activityWeakReference = new WeakReference<ReplayActivity>(activity);
        }

        @Override
        public void onPrepared() {
            ReplayActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onPrepared();
            }
        }
    }

    private static class MyCompletionListener implements IPlayer.OnCompletionListener {
        private WeakReference<ReplayActivity> activityWeakReference;

        public MyCompletionListener(ReplayActivity activity) {
            activityWeakReference = new WeakReference<ReplayActivity>(activity);
        }

        @Override
        public void onCompletion() {
            ReplayActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onCompletion();
            }
        }
    }

    /**
     * 播放结束
     */
    private void onCompletion() {
        Utils.loge("5454545454545454545");
        "vidsts".equals(PlayParameter.PLAY_PARAM_TYPE);
    }

    private void onPrepared() {

    }

    private void onStopped() {
    }

    void onChangeQualityFail(int code, String msg) {

    }

    private void onChangeQualitySuccess(final String finalQuality) {

    }

    private static class MyFrameInfoListener implements IPlayer.OnRenderingStartListener {
        private WeakReference<ReplayActivity> activityWeakReference;

        public MyFrameInfoListener(ReplayActivity activity) {
            activityWeakReference = new WeakReference<ReplayActivity>(activity);
        }

        @Override
        public void onRenderingStart() {
            ReplayActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onFirstFrameStart();
            }
        }
    }

    /**
     * 第一帧开始时间
     */
    private void onFirstFrameStart() {
        // The debug info map is read only once the player view exists and returns a non-null map.
        if (mAliyunVodPlayerView != null) {
            Map<String, String> debugInfo = mAliyunVodPlayerView.getAllDebugInfo();
            if (debugInfo == null) {
                return;
            }
            // Each timing key that is present is parsed with Double.parseDouble, which throws
            // NumberFormatException on text that is not a number; absent keys leave the value at
            // 0.
            double createPts = 0;
            if (debugInfo.get("create_player") != null) {
                String time = debugInfo.get("create_player");
                createPts = (Double.parseDouble(time));
            }
            double prepareTime = 0;
            if (debugInfo.get("open-url") != null) {
                String time = debugInfo.get("open-url");
                prepareTime = (Double.parseDouble(time));
            }
            double firstFinish = 0;
            if (debugInfo.get("find-stream") != null) {
                String time = debugInfo.get("find-stream");
                firstFinish = (Double.parseDouble(time));
            }
            double startBufferTime = 0;
            if (debugInfo.get("open-stream") != null) {
                String time = debugInfo.get("open-stream");
                startBufferTime = (Double.parseDouble(time));
            }
        }
    }

    private static class MyNetConnectedListener implements AliyunVodPlayerView.NetConnectedListener {
        WeakReference<ReplayActivity> weakReference;

        public MyNetConnectedListener(ReplayActivity activity) {
            weakReference = new WeakReference<ReplayActivity>(activity);
        }

        @Override
        public void onReNetConnected(boolean isReconnect) {

        }

        @Override
        public void onNetUnConnected() {

        }
    }

    /**
     * Unlike the other wrappers this is an inner class, and it reads oldTime and
     * mAliyunVodPlayerView from the activity directly rather than through its weak reference.
     */
    private class MyPlayViewClickListener implements AliyunVodPlayerView.OnPlayerViewClickListener {
        private WeakReference<ReplayActivity> weakReference;

        public MyPlayViewClickListener(ReplayActivity activity) {
            weakReference = new WeakReference<ReplayActivity>(activity);
        }

        @Override
        public void onClick(AliyunScreenMode screenMode, AliyunVodPlayerView.PlayViewType viewType) {
            long time = System.currentTimeMillis();
            // Drops clicks within 1000 ms of the last accepted one: if the previous click was at
            // 5000 ms, one at 5800 ms is ignored and one at 6001 ms is accepted.
            if (time - oldTime <= 1000) {
                return;
            }
            oldTime = time;
            if (viewType == AliyunVodPlayerView.PlayViewType.Download && mAliyunVodPlayerView != null) {
                MediaInfo mediaInfo = mAliyunVodPlayerView.getCurrentMediaInfo();
                // The STS parameters are assembled only when the media now playing has the same
                // video id as the one stored in PlayParameter.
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

    @Override
    public void onResume() {
        super.onResume();
        // The orientation may have changed while the activity was away, so the player layout is
        // recomputed on each resume.
        updatePlayerViewMode();
        if (mAliyunVodPlayerView != null) {
            // Turns autoplay back on after onStop disabled it, then lets the player view resume.
            mAliyunVodPlayerView.setAutoPlay(true);
            mAliyunVodPlayerView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAliyunVodPlayerView != null) {
            // Autoplay is turned off first so that nothing starts playing while the activity is
            // stopped.
            mAliyunVodPlayerView.setAutoPlay(false);
            mAliyunVodPlayerView.onStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePlayerViewMode();
    }

    private void updatePlayerViewMode() {
        if (mAliyunVodPlayerView != null) {
            // Only portrait and landscape are handled; any other orientation value leaves the
            // layout unchanged.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                //转为竖屏了。
                //显示状态栏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                //设置view的布局，宽高之类
                LinearLayout.LayoutParams aliVcVideoViewLayoutParams = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                // Keeps a 16:9 frame at full width, for example 1080 px * 9 / 16 = 607.5, cast to
                // 607 px high.
                float height =
                        ScreenUtils.getWidth(this) * 9.0f / 16.0f;
                aliVcVideoViewLayoutParams.height = (int) height;
                aliVcVideoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //转到横屏了。
                //隐藏状态栏
                if (!isStrangePhone()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                //设置view的布局，宽高
                LinearLayout.LayoutParams aliVcVideoViewLayoutParams = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                aliVcVideoViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                aliVcVideoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * Last screen mode seen by the two dialog-hiding methods; it starts as Small, which matches
     * the portrait layout.
     */
    private AliyunScreenMode currentScreenMode = AliyunScreenMode.Small;

    private static class MyOrientationChangeListener implements AliyunVodPlayerView.OnOrientationChangeListener {

        private final WeakReference<ReplayActivity> weakReference;

        public MyOrientationChangeListener(ReplayActivity activity) {
            super();
            weakReference = new WeakReference<ReplayActivity>(activity);
        }

        @Override
        public void orientationChange(boolean fromPortraitToLand, AliyunScreenMode currentMode) {
            ReplayActivity activity = weakReference.get();
            if (activity != null) {
                // The download check runs first, so it compares against the mode stored before
                // hideShowMoreDialog can update it.
                activity.hideDownloadDialog(fromPortraitToLand, currentMode);
                activity.hideShowMoreDialog(fromPortraitToLand, currentMode);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player and clears the field, so later callbacks that check
        // mAliyunVodPlayerView for null skip their work.
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onDestroy();
            mAliyunVodPlayerView = null;
        }
        if (playerHandler != null) {
            // Drops pending DOWNLOAD_ERROR messages so that no toast is shown after the screen is
            // gone.
            playerHandler.removeMessages(DOWNLOAD_ERROR);
            playerHandler = null;
        }
        if (commenUtils != null) {
            commenUtils.onDestroy();
            commenUtils = null;
        }
        super.onDestroy();
        // Removing the runnable stops the countdown, so getPointCallBack cannot fire for a
        // destroyed activity.
        handler.removeCallbacks(runnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the player view reports the key as not handled, this returns false without calling
        // the superclass, so the activity's default key handling, such as Back, is skipped.
        if (mAliyunVodPlayerView != null && !mAliyunVodPlayerView.onKeyDown(keyCode, event)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a system dialog, re-applies the full-screen or
        // portrait layout that may have been reset meanwhile.
        updatePlayerViewMode();
    }


    private Dialog downloadDialog = null;

    private void hideShowMoreDialog(boolean fromPortraitToLand, AliyunScreenMode currentMode) {
        // The more-options dialog is dismissed only when returning to Small mode, and
        // currentScreenMode is updated only in that case.
        if (showMoreDialog != null && currentMode == AliyunScreenMode.Small) {
            showMoreDialog.dismiss();
            currentScreenMode = currentMode;
        }
    }

    private void hideDownloadDialog(boolean fromPortraitToLand, AliyunScreenMode currentMode) {
        // Dismisses on any change of mode: with Small stored and Full reported, an open download
        // dialog closes and Full is recorded; the same mode again does nothing.
        if (downloadDialog != null && currentScreenMode != currentMode) {
            downloadDialog.dismiss();
            currentScreenMode = currentMode;
        }
    }

    private void onStsRetrySuccess(String vid, String accessKeyId, String accessKeySecret, String securityToken) {
        // Stores the refreshed credentials in the static PlayParameter fields, where other player
        // code that reads PlayParameter finds them too.
        PlayParameter.PLAY_PARAM_VID = vid;
        PlayParameter.PLAY_PARAM_AK_ID = accessKeyId;
        PlayParameter.PLAY_PARAM_AK_SECRE = accessKeySecret;
        PlayParameter.PLAY_PARAM_SCU_TOKEN = securityToken;
        inRequest = false;

        VidSts vidSts = new VidSts();
        vidSts.setVid(PlayParameter.PLAY_PARAM_VID);
        vidSts.setRegion(PlayParameter.PLAY_PARAM_REGION);
        vidSts.setAccessKeyId(PlayParameter.PLAY_PARAM_AK_ID);
        vidSts.setAccessKeySecret(PlayParameter.PLAY_PARAM_AK_SECRE);
        vidSts.setSecurityToken(PlayParameter.PLAY_PARAM_SCU_TOKEN);
        // Hands the player a new VidSts built from the refreshed values and the stored region, so
        // playback continues with the fresh token.
        mAliyunVodPlayerView.setVidSts(vidSts);
    }

    public static class MyOnTimeExpiredErrorListener implements AliyunVodPlayerView.OnTimeExpiredErrorListener {

        WeakReference<ReplayActivity> weakReference;

        public MyOnTimeExpiredErrorListener(ReplayActivity activity) {
            weakReference = new WeakReference<ReplayActivity>(activity);
        }

        @Override
        public void onTimeExpiredError() {
            ReplayActivity replayActivity = weakReference.get();
            if (replayActivity != null) {
                replayActivity.onTimExpiredError();
            }
        }
    }

    /**
     * Receives the result of VidStsUtil.getVidSts started by onTimExpiredError; success forwards
     * the four values to onStsRetrySuccess.
     */
    private static class RetryExpiredSts implements VidStsUtil.OnStsResultListener {
        private WeakReference<ReplayActivity> weakReference;

        public RetryExpiredSts(ReplayActivity activity) {
            weakReference = new WeakReference<ReplayActivity>(activity);
        }

        @Override
        public void onSuccess(String vid, String akid, String akSecret, String token) {
            ReplayActivity activity = weakReference.get();
            if (activity != null) {
                activity.onStsRetrySuccess(vid, akid, akSecret, token);
            }
        }

        @Override
        public void onFail() {

        }
    }

    private void onTimExpiredError() {
        // Expired credentials trigger a fresh STS request for the video id currently stored in
        // PlayParameter.
        VidStsUtil.getVidSts(PlayParameter.PLAY_PARAM_VID, new RetryExpiredSts(this));
    }

    private static class MyOnErrorListener implements IPlayer.OnErrorListener {

        private WeakReference<ReplayActivity> weakReference;

        public MyOnErrorListener(ReplayActivity activity) {
            weakReference = new WeakReference<ReplayActivity>(activity);
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            ReplayActivity activity = weakReference.get();
            if (activity != null) {
                activity.onError(errorInfo);
            }
        }
    }

    private static class MyOnSeiDataListener implements IPlayer.OnSeiDataListener {
        private WeakReference<ReplayActivity> weakReference;

        public MyOnSeiDataListener(ReplayActivity replayActivity) {
            weakReference = new WeakReference<ReplayActivity>(replayActivity);
        }

        @Override
        public void onSeiData(int type, byte[] data) {
            ReplayActivity activity = weakReference.get();
            // The payload is decoded with the platform default charset before it is logged.
            String s = new String(data);
            Log.e("SEI:", "type:" + type + ",content:" + s);
        }
    }

    private void onError(ErrorInfo errorInfo) {
        if (errorInfo.getCode().getValue() == ErrorCode.ERROR_SERVER_POP_UNKNOWN.getValue()) {

        } else {

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 播放器存在时不分发删除键
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DEL && mAliyunVodPlayerView != null) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    private static class MySeekCompleteListener implements IPlayer.OnSeekCompleteListener {
        WeakReference<ReplayActivity> weakReference;

        MySeekCompleteListener(ReplayActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onSeekComplete() {
            ReplayActivity activity = weakReference.get();
            if (activity != null) {
                activity.onSeekComplete();
            }
        }
    }

    private void onSeekComplete() {

    }

    private static class MySeekStartListener implements AliyunVodPlayerView.OnSeekStartListener {

        WeakReference<ReplayActivity> weakReference;

        MySeekStartListener(ReplayActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onSeekStart(int position) {
            ReplayActivity activity = weakReference.get();
        }
    }

    private static class MyPlayStateBtnClickListener implements AliyunVodPlayerView.OnPlayStateBtnClickListener {
        WeakReference<ReplayActivity> weakReference;

        MyPlayStateBtnClickListener(ReplayActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onPlayBtnClick(int playState) {
            ReplayActivity activity = weakReference.get();
        }
    }

    private static class MyShowMoreClickLisener implements ControlView.OnShowMoreClickListener {
        WeakReference<ReplayActivity> weakReference;

        MyShowMoreClickLisener(ReplayActivity replayActivity) {
            weakReference = new WeakReference<>(replayActivity);
        }

        @Override
        public void showMore() {
            ReplayActivity replayActivity = weakReference.get();
            if (replayActivity != null) {
                long time = System.currentTimeMillis();
                // oldTime is shared with MyPlayViewClickListener, so a click on either control
                // blocks the other for one second as well.
                if (time - replayActivity.oldTime <= 1000) {
                    return;
                }
                replayActivity.oldTime = time;
                // A share dialog is opened only once the details have loaded; see showShareDialog.
                replayActivity.showShareDialog();
            }
        }
    }

    private static class MyOnScreenBrightnessListener implements AliyunVodPlayerView.OnScreenBrightnessListener {

        private WeakReference<ReplayActivity> weakReference;

        public MyOnScreenBrightnessListener(ReplayActivity replayActivity) {
            weakReference = new WeakReference<ReplayActivity>(replayActivity);
        }

        @Override
        public void onScreenBrightness(int brightness) {
            ReplayActivity replayActivity = weakReference.get();
            if (replayActivity != null) {
                // The window brightness and the player view's own value are both updated, so the
                // next gesture starts from the level just applied.
                replayActivity.setWindowBrightness(brightness);
                if (replayActivity.mAliyunVodPlayerView != null) {
                    replayActivity.mAliyunVodPlayerView.setScreenBrightness(brightness);
                }
            }
        }
    }

    private static class PlayerHandler extends Handler {
        private final WeakReference<ReplayActivity> mActivty;

        public PlayerHandler(ReplayActivity activity) {
            mActivty = new WeakReference<ReplayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ReplayActivity theActivity = mActivty.get();
            // The base handler runs first; the message is then acted on only while the activity is
            // still reachable.
            super.handleMessage(msg);
            if (theActivity != null) {
                switch (msg.what) {
                    case DOWNLOAD_ERROR: {
                        // Reads the error text from the message bundle under DOWNLOAD_ERROR_KEY
                        // and shows it as a toast.
                        ToastUtils.show(theActivity, msg.getData().getString(DOWNLOAD_ERROR_KEY));
                        Log.d("donwload", msg.getData().getString(DOWNLOAD_ERROR_KEY));
                        break;
                    }
                }
            }
        }
    }


    private static final int DOWNLOAD_ERROR = 1;
    private static final String DOWNLOAD_ERROR_KEY = "error_key";

    /**
     * 判定添加回播积分
     */
    private int secondValue = 1800;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            secondValue--;
            if (secondValue != 0) {
                // Any value other than zero schedules the next tick one second later.
                handler.postDelayed(this, 1000);
            } else {
                // At zero no further tick is posted, so the countdown calls getPointCallBack at
                // most once per activity instance.
                handler.removeCallbacks(runnable);
                getPointCallBack("14");
            }
        }
    };

    /**
     * Time of the last accepted click in milliseconds; it starts at 0, so the first click always
     * passes the one-second check.
     */
    private long oldTime;

}
