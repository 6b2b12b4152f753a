/*
 * Plays one audio source at a time through a single static MediaPlayer that is reused between
 * calls. The static pause, resume and release calls act on that same player. An isPause flag
 * tracks whether pause was used.
 */
package com.oblatra.xwjk.tools;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 播放语音：同一时间只有一个 MediaPlayer
 */
public class MediaManager {

    private static MediaPlayer mediaPlayer;

    /**
     * True only after pause() stopped a playing player; resume() checks it.
     */
    public static boolean isPause;

    /**
     * 播放本地文件或网络地址，播放完回调 onCompletionListener
     */
    public static void playSound(String path, MediaPlayer.OnCompletionListener onCompletionListener) {
        // The first use creates the player. Later calls reset it, because setDataSource is only
        // allowed from the idle state.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes the platform call the completion listener after an
                    // error, so callers still see playback end.
                    mp.reset();
                    return false;
                }
            });
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Preparation runs in the background and playback begins in onPrepared, so this call
            // returns before any sound starts.
            mediaPlayer.prepareAsync();
            isPause = false;
        } catch (Exception e) {
            e.printStackTrace();
            // Setup failures, such as a bad path or a wrong state, report completion so the
            // caller's playing state is ended.
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mediaPlayer);
            }
        }
    }

    public static void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        if (mediaPlayer != null && isPause) {
            mediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling it makes the next playSound create a fresh player.
            mediaPlayer = null;
        }
        isPause = false;
    }
}
