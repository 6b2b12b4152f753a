// Stand-in for the Aliyun player demo's vodplayerview module (com.aliyun.vodplayerview, not served here): the members the app calls.
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidSts;
import com.aliyun.vodplayerview.listener.OnChangeQualityListener;
import com.aliyun.vodplayerview.listener.OnStoppedListener;
import com.aliyun.vodplayerview.view.control.ControlView;

import java.util.HashMap;
import java.util.Map;

/**
 * A FrameLayout holding one {@link AliPlayer} (see its notes: nothing is decoded) over a black SurfaceView, and
 * two words: "更多" (calls the show-more listener; hidden by hideMoreButton or setControlBarCanShow(false)) and,
 * when a trailer's time is used up, "试看结束，点击购买" (calls the buy listener). A click on the view pauses or
 * resumes and reports it to the play-button listener. A source set with setLocalSource/setVidSts is prepared at
 * once and started when prepared if auto-play is on. The view stays small-screen: no orientation, quality,
 * network, STS-expiry, brightness-gesture or SEI events happen here; those listeners are only kept.
 */
public class AliyunVodPlayerView extends FrameLayout {
    public enum Theme { Blue }

    public enum PlayViewType { Download }

    public interface NetConnectedListener {
        void onReNetConnected(boolean isReconnect);

        void onNetUnConnected();
    }

    public interface OnPlayStateBtnClickListener { void onPlayBtnClick(int playerState); }

    public interface OnSeekStartListener { void onSeekStart(int position); }

    public interface OnScreenBrightnessListener { void onScreenBrightness(int brightness); }

    public interface OnTimeExpiredErrorListener { void onTimeExpiredError(); }

    public interface OnOrientationChangeListener { void orientationChange(boolean fromPort, AliyunScreenMode currentMode); }

    public interface OnPlayerViewClickListener { void onClick(AliyunScreenMode screenMode, PlayViewType viewType); }

    public interface OnBuyClickedListener { void onBuyClicked(); }

    private final AliPlayer player;
    private final TextView moreButton;
    private final TextView buyButton;

    private Object source;
    private int playerState = IPlayer.STATE_IDLE;
    private long position;
    private boolean autoPlay;
    private boolean resumeOnResume;
    private int trailerLimitMs = -1;
    private boolean moreButtonHidden;
    private boolean controlBarCanShow = true;
    private boolean titleBarCanShow = true;
    private boolean res;
    private boolean nativeLog;
    private int screenBrightness;
    private Theme theme;
    private boolean cacheEnabled;
    private String cacheDir;
    private int cacheMaxSeconds;
    private long cacheMaxMB;

    private IPlayer.OnPreparedListener onPrepared;
    private IPlayer.OnCompletionListener onCompletion;
    private IPlayer.OnRenderingStartListener onFirstFrameStart;
    private IPlayer.OnSeiDataListener seiDataListener;
    private NetConnectedListener netConnectedListener;
    private OnChangeQualityListener changeQualityListener;
    private OnStoppedListener stoppedListener;
    private OnPlayStateBtnClickListener playStateBtnClickListener;
    private OnSeekStartListener seekStartListener;
    private ControlView.OnShowMoreClickListener showMoreClickListener;
    private OnScreenBrightnessListener screenBrightnessListener;
    private OnTimeExpiredErrorListener timeExpiredErrorListener;
    private OnOrientationChangeListener orientationChangeListener;
    private OnPlayerViewClickListener playerViewClickListener;
    private OnBuyClickedListener buyClickedListener;

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        player = AliPlayerFactory.createAliPlayer(context);

        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                player.redraw();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                player.setDisplay(null);
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Only these two words are drawn over the picture. The real view builds a full control bar
        // over the player, with a play button, a seek bar and times, and a title bar as well.
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        moreButton = new TextView(context);
        moreButton.setText("更多");
        moreButton.setTextColor(Color.WHITE);
        moreButton.setPadding(pad, pad, pad, pad);
        moreButton.setOnClickListener(v -> {
            if (showMoreClickListener != null) {
                showMoreClickListener.showMore();
            }
        });
        addView(moreButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        buyButton = new TextView(context);
        buyButton.setText("试看结束，点击购买");
        buyButton.setTextColor(Color.WHITE);
        buyButton.setPadding(pad, pad, pad, pad);
        buyButton.setVisibility(GONE);
        buyButton.setOnClickListener(v -> {
            if (buyClickedListener != null) {
                buyClickedListener.onBuyClicked();
            }
        });
        addView(buyButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setOnClickListener(v -> togglePlay());

        player.setOnStateChangedListener(newState -> playerState = newState);
        player.setOnPreparedListener(() -> {
            if (onPrepared != null) {
                onPrepared.onPrepared();
            }
            if (autoPlay && !trailerUsedUp()) {
                player.start();
            }
        });
        player.setOnRenderingStartListener(() -> {
            if (onFirstFrameStart != null) {
                onFirstFrameStart.onRenderingStart();
            }
        });
        player.setOnInfoListener(info -> {
            if (info.getCode() == InfoCode.CurrentPosition) {
                position = info.getExtraValue();
                checkTrailer();
            }
        });
        player.setOnCompletionListener(() -> {
            if (onCompletion != null) {
                onCompletion.onCompletion();
            }
        });
    }

    // ---- source and playback

    public void setLocalSource(UrlSource urlSource) {
        source = urlSource;
        position = 0;
        player.setDataSource(urlSource);
        player.prepare();
    }

    public void setVidSts(VidSts vidSts) {
        source = vidSts;
        position = 0;
        player.setDataSource(vidSts);
        player.prepare();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void start() {
        if (!trailerUsedUp()) {
            player.start();
        }
    }

    /** Moves to the position in milliseconds (not past a trailer's end). */
    public void seekTo(int positionMs) {
        int to = trailerLimitMs >= 0 ? Math.min(positionMs, trailerLimitMs) : positionMs;
        position = Math.max(0, to);
        player.seekTo(position);
        checkTrailer();
    }

    /** The play position in milliseconds, as last reported by the player. */
    public long getCurrentPosition() {
        return position;
    }

    /** The video id of a VidSts source, "" for a URL source; null with no source. */
    public MediaInfo getCurrentMediaInfo() {
        // Only the video id is filled in here; the SDK's MediaInfo also carries the title,
        // duration and tracks once the source is prepared.
        if (source instanceof VidSts) {
            return new MediaInfo(((VidSts) source).getVid());
        }
        return source == null ? null : new MediaInfo("");
    }

    /** No decoder runs here, so there are no timings to report: an empty map. */
    public Map<String, String> getAllDebugInfo() {
        return new HashMap<>();
    }

    private void togglePlay() {
        int newState;
        if (playerState == IPlayer.STATE_STARTED) {
            player.pause();
            newState = IPlayer.STATE_PAUSED;
        } else if (trailerUsedUp()) {
            return;
        } else {
            player.start();
            newState = IPlayer.STATE_STARTED;
        }
        playerState = newState;
        if (playStateBtnClickListener != null) {
            playStateBtnClickListener.onPlayBtnClick(newState);
        }
    }

    // ---- trailer (a limited free preview)

    /** From now on playback pauses at trailerMs and the buy word shows; false ends the limit. */
    public void startTrailersView(boolean isTrailer, int trailerMs) {
        if (!isTrailer) {
            trailersClosed();
            return;
        }
        trailerLimitMs = Math.max(0, trailerMs);
        checkTrailer();
    }

    public void trailersClosed() {
        trailerLimitMs = -1;
        buyButton.setVisibility(GONE);
    }

    private boolean trailerUsedUp() {
        return trailerLimitMs >= 0 && position >= trailerLimitMs;
    }

    private void checkTrailer() {
        if (trailerUsedUp()) {
            player.pause();
            buyButton.setVisibility(VISIBLE);
        }
    }

    // ---- activity lifecycle

    public void onResume() {
        if (resumeOnResume) {
            resumeOnResume = false;
            player.start();
        }
    }

    public void onStop() {
        if (playerState == IPlayer.STATE_STARTED) {
            player.pause();
            resumeOnResume = true;
        }
    }

    public void onDestroy() {
        player.stop();
        player.reset();
        source = null;
        if (stoppedListener != null) {
            stoppedListener.onStop();
        }
    }

    /** Always small-screen here, so no key is the player's: true leaves every key to the activity. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    // ---- appearance and options (kept)

    public void updateScreenShow() {
        moreButton.setVisibility(moreButtonHidden || !controlBarCanShow ? GONE : VISIBLE);
    }

    public void hideMoreButton() {
        moreButtonHidden = true;
        updateScreenShow();
    }

    public void setControlBarCanShow(boolean canShow) {
        controlBarCanShow = canShow;
        updateScreenShow();
    }

    /**
     * Kept only: there is no title bar here to show or hide.
     */
    public void setTitleBarCanShow(boolean canShow) {
        titleBarCanShow = canShow;
    }

    public void setRes(boolean res) {
        this.res = res;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    /**
     * Kept only: nothing is cached or written to saveDir here, while the real view hands these
     * values to its player's cache settings.
     */
    public void setPlayingCache(boolean enable, String saveDir, int maxDurationS, long maxSizeMB) {
        cacheEnabled = enable;
        cacheDir = saveDir;
        cacheMaxSeconds = maxDurationS;
        cacheMaxMB = maxSizeMB;
    }

    public void setScreenBrightness(int brightness) {
        screenBrightness = brightness;
    }

    public void enableNativeLog() {
        nativeLog = true;
    }

    // ---- listeners

    public void setOnPreparedListener(IPlayer.OnPreparedListener l) { onPrepared = l; }
    public void setOnCompletionListener(IPlayer.OnCompletionListener l) { onCompletion = l; }
    public void setOnFirstFrameStartListener(IPlayer.OnRenderingStartListener l) { onFirstFrameStart = l; }
    public void setSeiDataListener(IPlayer.OnSeiDataListener l) { seiDataListener = l; }
    public void setNetConnectedListener(NetConnectedListener l) { netConnectedListener = l; }
    public void setOnChangeQualityListener(OnChangeQualityListener l) { changeQualityListener = l; }
    public void setOnStoppedListener(OnStoppedListener l) { stoppedListener = l; }
    public void setOnPlayStateBtnClickListener(OnPlayStateBtnClickListener l) { playStateBtnClickListener = l; }
    /**
     * Never called here, because there is no seek bar; the real view reports the start of a drag
     * on its seek bar through this listener.
     */
    public void setOnSeekStartListener(OnSeekStartListener l) { seekStartListener = l; }
    public void setOnShowMoreClickListener(ControlView.OnShowMoreClickListener l) { showMoreClickListener = l; }
    public void setOnScreenBrightness(OnScreenBrightnessListener l) { screenBrightnessListener = l; }
    public void setOnTimeExpiredErrorListener(OnTimeExpiredErrorListener l) { timeExpiredErrorListener = l; }
    public void setOrientationChangeListener(OnOrientationChangeListener l) { orientationChangeListener = l; }
    public void setmOnPlayerViewClickListener(OnPlayerViewClickListener l) { playerViewClickListener = l; }
    public void setOnBuyClickedListener(OnBuyClickedListener l) { buyClickedListener = l; }
}
