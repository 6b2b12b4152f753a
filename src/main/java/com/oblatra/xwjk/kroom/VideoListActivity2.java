package com.oblatra.xwjk.kroom;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.aliyun.player.IPlayer;
import com.aliyun.player.source.UrlSource;
import com.aliyun.vodplayerview.constants.PlayParameter;
import com.aliyun.vodplayerview.utils.database.DatabaseManager;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.tools.StatusBarUtil;

/**
 * Plays the single video whose address arrives in the "url" intent extra, through the
 * AliyunVodPlayerView from the layout.
 */
public class VideoListActivity2 extends BaseActivity {
    private AliyunVodPlayerView mAliyunVodPlayerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme only takes effect when called before super.onCreate.
        if (!isStrangePhone()) {
            setTheme(R.style.NoActionTheme);
        }
        // Runs before super.onCreate and setContentView, so the database exists before the player
        // view in the layout is built.
        DatabaseManager.getInstance().createDataBase(this);
        super.onCreate(savedInstanceState);

        StatusBarUtil.setDarkMode(this);

        // 设置不息屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_video_list2);
        initAliyunPlayerView();
    }

    /*
     * 初始化播放器
     */
    private void initAliyunPlayerView() {
        mAliyunVodPlayerView = findViewById(R.id.video_view3);

        mAliyunVodPlayerView.setRes(false);
        mAliyunVodPlayerView.setAutoPlay(true);
        // 隐藏更多按钮
        mAliyunVodPlayerView.hideMoreButton();

        // A static field shared by every player in the process. It is set here before the source
        // is handed to the view.
        PlayParameter.PLAY_PARAM_TYPE = "localSource";

        mAliyunVodPlayerView.updateScreenShow();
        mAliyunVodPlayerView.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {

            }
        });
        mAliyunVodPlayerView.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {

            }
        });

        String statusUrl = getIntent().getStringExtra("url");
        // The title is always empty. A missing "url" extra passes a null URI.
        changePlayLocalSource(statusUrl,"");

    }

    /**
     * 播放本地视频
     * @param statusUrl
     */
    private void changePlayLocalSource(String statusUrl,String title) {
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(statusUrl);
        urlSource.setTitle(title);
        mAliyunVodPlayerView.setLocalSource(urlSource);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.setAutoPlay(true);
            mAliyunVodPlayerView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAliyunVodPlayerView != null) {
            // Autoplay is turned off while stopped, and onResume turns it back on before resuming
            // the player.
            mAliyunVodPlayerView.setAutoPlay(false);
            mAliyunVodPlayerView.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy. The field is nulled so that later key
        // events skip it.
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onDestroy();
            mAliyunVodPlayerView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(mAliyunVodPlayerView != null) {
            // If the player view reports the key as not handled, the activity returns false
            // without calling super, so the default handling is skipped.
            if (!mAliyunVodPlayerView.onKeyDown(keyCode, event)) {
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

    if(event!=null){
        int keyCode = event.getKeyCode();
        // While a player exists, returning false stops the delete key from reaching any view or
        // the activity.
        if(keyCode == KeyEvent.KEYCODE_DEL) {
            if(mAliyunVodPlayerView != null) {
                return false;
            }
        }
    }
        return super.dispatchKeyEvent(event);
    }
}
