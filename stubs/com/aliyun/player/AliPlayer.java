// Stand-in for the Aliyun player SDK (com.aliyun.player, a player SDK not served here): the members the app calls.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidSts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Nothing is decoded here. The player keeps its data source, state and play position: prepare() reports
 * onPrepared; start() reports onRenderingStart, then the position (onInfo CurrentPosition) once a second, and
 * onCompletion when the position reaches the source's duration, or at once when no duration is known. A source's
 * duration is what a test or a run puts in {@link #sourceDurations}. Listeners are called on the main thread.
 */
public class AliPlayer implements IPlayer {
    /** Hook: duration in milliseconds of each source, keyed by its URL (UrlSource) or video id (VidSts). */
    public static final Map<String, Long> sourceDurations = new ConcurrentHashMap<>();

    private static final long TICK_MS = 1000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private String source;
    private int state = STATE_IDLE;
    private long duration;
    private long basePosition;
    private long startedAt;
    private boolean renderingStarted;
    private int generation;
    private SurfaceHolder display;
    private Surface surface;

    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnLoadingStatusListener onLoadingStatus;
    private OnPreparedListener onPrepared;
    private OnRenderingStartListener onRenderingStart;
    private OnSeekCompleteListener onSeekComplete;
    private OnSnapShotListener onSnapShot;
    private OnStateChangedListener onStateChanged;
    private OnSubtitleDisplayListener onSubtitleDisplay;
    private OnTrackChangedListener onTrackChanged;
    private OnVideoSizeChangedListener onVideoSizeChanged;

    /**
     * The context is ignored here and nothing is set up to decode, unlike the SDK's player, which
     * decodes and renders the real media.
     */
    AliPlayer(Context context) {
    }

    public void setDataSource(UrlSource urlSource) {
        setSource(urlSource == null ? null : urlSource.getUri());
    }

    public void setDataSource(VidSts vidSts) {
        setSource(vidSts == null ? null : vidSts.getVid());
    }

    private void setSource(String key) {
        cancel();
        source = key;
        duration = 0;
        basePosition = 0;
        setState(STATE_INITIALIZED);
    }

    public void prepare() {
        cancel();
        if (source == null || source.isEmpty()) {
            setState(STATE_ERROR);
            post(() -> {
                if (onError != null) {
                    onError.onError(new ErrorInfo(ErrorCode.ERROR_DATASOURCE_EMPTY, "no data source"));
                }
            });
            return;
        }
        // The duration comes only from the hook map, never from the media, so an unlisted source
        // gets 0; the SDK's player reads the duration from the stream while preparing.
        Long known = sourceDurations.get(source);
        duration = known == null ? 0 : Math.max(0, known);
        basePosition = 0;
        renderingStarted = false;
        setState(STATE_PREPARED);
        post(() -> {
            if (onPrepared != null) {
                onPrepared.onPrepared();
            }
        });
    }

    public void start() {
        if (state == STATE_COMPLETION) {
            basePosition = 0;
        } else if (state != STATE_PREPARED && state != STATE_PAUSED) {
            return;
        }
        startedAt = SystemClock.uptimeMillis();
        setState(STATE_STARTED);
        if (!renderingStarted) {
            renderingStarted = true;
            post(() -> {
                if (onRenderingStart != null) {
                    onRenderingStart.onRenderingStart();
                }
            });
        }
        main.removeCallbacks(tick);
        // With no known duration the first tick comes at once and ends playback, where the SDK's
        // player would play the stream to its real end.
        main.postDelayed(tick, duration <= 0 ? 0 : Math.min(TICK_MS, duration - basePosition));
    }

    public void pause() {
        if (state != STATE_STARTED) {
            return;
        }
        basePosition = position();
        main.removeCallbacks(tick);
        setState(STATE_PAUSED);
    }

    public void stop() {
        if (state == STATE_STARTED) {
            basePosition = position();
        }
        cancel();
        if (state != STATE_IDLE) {
            setState(STATE_STOPPED);
        }
    }

    public void reset() {
        cancel();
        source = null;
        duration = 0;
        basePosition = 0;
        setState(STATE_IDLE);
    }

    /** Stops the player for good: its source and state are dropped. */
    public void release() {
        reset();
    }

    /** Moves the position (milliseconds, within the duration) and reports onSeekComplete. */
    public void seekTo(long positionMs) {
        if (state != STATE_PREPARED && state != STATE_STARTED && state != STATE_PAUSED && state != STATE_COMPLETION) {
            return;
        }
        long to = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
        basePosition = to;
        if (state == STATE_STARTED) {
            startedAt = SystemClock.uptimeMillis();
            main.removeCallbacks(tick);
            main.postDelayed(tick, duration <= 0 ? 0 : Math.min(TICK_MS, Math.max(0, duration - to)));
        }
        post(() -> {
            if (onSeekComplete != null) {
                onSeekComplete.onSeekComplete();
            }
        });
    }

    /** The source's duration in milliseconds, known once prepared; 0 when unknown. */
    public long getDuration() {
        return duration;
    }

    /**
     * The holder is only kept and never drawn on, while the SDK's player renders the video's
     * frames to it.
     */
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    /**
     * Kept only, like the holder: no frame ever reaches this surface.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** Nothing is drawn here. */
    public void redraw() {
    }

    private long position() {
        if (state != STATE_STARTED) {
            return basePosition;
        }
        long pos = basePosition + SystemClock.uptimeMillis() - startedAt;
        // With no known duration the position never moves here, while the SDK's player reports
        // real progress.
        return duration > 0 ? Math.min(pos, duration) : basePosition;
    }

    private void tick() {
        if (state != STATE_STARTED) {
            return;
        }
        long pos = position();
        if (onInfo != null) {
            onInfo.onInfo(new InfoBean(InfoCode.CurrentPosition, pos));
        }
        if (duration <= 0 || pos >= duration) {
            basePosition = duration;
            setState(STATE_COMPLETION);
            if (onCompletion != null) {
                onCompletion.onCompletion();
            }
        } else {
            main.postDelayed(tick, Math.min(TICK_MS, duration - pos));
        }
    }

    /** Drops the ticks and the callbacks posted so far. */
    private void cancel() {
        main.removeCallbacks(tick);
        generation++;
    }

    private void post(Runnable r) {
        final int posted = generation;
        main.post(() -> {
            if (posted == generation) {
                r.run();
            }
        });
    }

    private void setState(final int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        post(() -> {
            if (onStateChanged != null) {
                onStateChanged.onStateChanged(newState);
            }
        });
    }

    public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    public void setOnErrorListener(OnErrorListener l) { onError = l; }
    public void setOnInfoListener(OnInfoListener l) { onInfo = l; }
    /**
     * Never called here, since nothing buffers; the SDK's player reports loading begin, progress
     * and end while it buffers.
     */
    public void setOnLoadingStatusListener(OnLoadingStatusListener l) { onLoadingStatus = l; }
    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    public void setOnRenderingStartListener(OnRenderingStartListener l) { onRenderingStart = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }
    public void setOnSnapShotListener(OnSnapShotListener l) { onSnapShot = l; }
    public void setOnStateChangedListener(OnStateChangedListener l) { onStateChanged = l; }
    public void setOnSubtitleDisplayListener(OnSubtitleDisplayListener l) { onSubtitleDisplay = l; }
    public void setOnTrackChangedListener(OnTrackChangedListener l) { onTrackChanged = l; }
    /**
     * Kept only, like the subtitle and track listeners: no video size is ever reported here, while
     * the SDK's player reports the video's width and height once it knows them.
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChanged = l; }
}
