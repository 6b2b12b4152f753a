/*
 * Video playback screen that reads a title, url, pay flag and time from the launching intent,
 * builds a PlayerView from them and starts playing. Lifecycle callbacks are forwarded to the
 * player. onPause saves the play position in index, and a later onResume destroys that player,
 * builds an identical one and seeks back to the saved position. The buy and full-screen callbacks
 * both close the activity.
 */
package com.oblatra.xwjk.kroom;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.dou361.ijkplayer.widget.PlayerView;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.tools.Utils;

/**
 * 播放界面
 */
public class FullActivity extends BaseActivity {


    private String title;
    private String url;
    private boolean isPay;
    private int time;
    private PlayerView play;
    /**
     * Holds -1 until onPause saves a position, so the first onResume after onCreate keeps the
     * player that initView built.
     */
    private int index =-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_full);
        initView();
    }

    private void initView() {
        // If an extra is missing, the strings are null, isPay is false and time is 0.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        isPay = getIntent().getBooleanExtra("isPay",false);
        time = getIntent().getIntExtra("time",0);
        play =
                new PlayerView(this)
                        .setTitle(title)
                        .setScaleType(0)
                        .setNetWorkTypeTie(true)
                        .hideMenu(true)
                        .forbidTouch(false)
                        .setPlaySource(url);
        // time is handed to the player only when isPay is true.
        if(isPay){
            play.setChargeTie(true,time);
        }
        // Both the buy and the full-screen click just finish this activity and return to the
        // caller.
        play.setOnBuyClickedListener(new PlayerView.OnBuyClickedListener() {
            @Override
            public void onBuyClicked() {
            finish();
            }
        });
        play.setOnFullClickedListener(new PlayerView.OnFullClickedListener() {
            @Override
            public void onFullClicked() {
            finish();
            }
        });

        play.startPlay();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (play != null) {
            play.onConfigurationChanged(newConfig);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The player is rebuilt only when a title exists and a position was saved. For example, if
        // onPause stored 42000, the new player starts and then seeks to 42000.
        if(!Utils.isEmpty(title)&&index!=-1){
            if (play != null) {
                // Releases the old player before the field is replaced with the new one.
                play.onDestroy();
            }
            play =
                    new PlayerView(this)
                            .setTitle(title)
                            .setScaleType(0)
                            .setNetWorkTypeTie(true)
                            .hideMenu(true)
                            .forbidTouch(false)
                            .setPlaySource(url);
            if(isPay){
                play.setChargeTie(true,time);
            }
            play.setOnBuyClickedListener(new PlayerView.OnBuyClickedListener() {
                @Override
                public void onBuyClicked() {
                    finish();
                }
            });
            play.setOnFullClickedListener(new PlayerView.OnFullClickedListener() {
                @Override
                public void onFullClicked() {
                    finish();
                }
            });

            play.startPlay();
            // Seeks only after startPlay, using the position that onPause saved.
            play.seekTo(index);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (play != null) {
            // The position is read before pausing so that onResume can restore it.
            index = play.getCurrentPosition();
            play.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (play != null) {
            play.stopPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (play != null) {
            // Releases the player when the activity is destroyed.
            play.onDestroy();
        }
    }
}
