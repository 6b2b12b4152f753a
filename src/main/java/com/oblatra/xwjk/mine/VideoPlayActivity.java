/*
 * Plays one video from the "url" extra in a VideoView with a media controller. startAct is the
 * entry point that builds the intent. The address goes through Const.url because the media player
 * makes its own connection outside the app's request code. onPause pauses playback and onDestroy
 * stops it, which releases the player.
 */
package com.oblatra.xwjk.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.tools.Utils;

/**
 * 播放聊天里的视频（extra "url"）
 */
public class VideoPlayActivity extends BaseActivity {
    private VideoView videoView;

    public static void startAct(Context context, String url) {
        Intent intent = new Intent(context, VideoPlayActivity.class).putExtra("url", url);
        // Starting an activity from a context that is not an Activity requires NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_video_play);
        initView();
    }

    private void initView() {
        setTitles("视频");
        videoView = findViewById(R.id.vv_video_play);
        String url = getIntent().getStringExtra("url");
        // With no address, only a toast is shown and the page stays open with an empty player.
        if (Utils.isEmpty(url)) {
            Utils.showToast(this, "视频地址为空");
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Utils.showToast(VideoPlayActivity.this, "视频播放失败");
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog, and the toast is the only message.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(Const.url(url)));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null)
            videoView.pause();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null)
            videoView.stopPlayback();
        super.onDestroy();
    }
}
