// Stand-in for the ijkplayer view (com.dou361.ijkplayer, jjdxm-ijkplayer as the app customised it, not served here): the members the app calls.
package com.dou361.ijkplayer.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;

/**
 * The player of the activity's screen: a black 16:9 box put at the top of the screen's layout (one per screen,
 * reused by a later PlayerView) with the thumbnail, the title and the word "全屏" (calls the full-screen listener).
 * It plays through the Aliyun player stand-in, so nothing is decoded: its position advances while playing, and the
 * end of the source (see AliPlayer.sourceDurations) calls the play-done listener. With setChargeTie(true, seconds)
 * playing stops at that second and "试看结束，点击购买" calls the buy listener.
 */
public class PlayerView {
    public interface OnBuyClickedListener { void onBuyClicked(); }

    public interface OnFullClickedListener { void onFullClicked(); }

    public interface OnPlayDoneListener { void onPlayDone(); }

    private static final String TAG = "ijkplayer";
    private final AliPlayer player;
    private final ImageView thumbnail;
    private final TextView title;
    private final TextView buy;
    private String source;
    private boolean charged;
    private int freeSeconds;
    private long position;
    private OnBuyClickedListener onBuy;
    private OnFullClickedListener onFull;
    private OnPlayDoneListener onDone;

    public PlayerView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup root = content.getChildCount() > 0 && content.getChildAt(0) instanceof ViewGroup ? (ViewGroup) content.getChildAt(0) : content;
        FrameLayout box = root.findViewWithTag(TAG);
        if (box == null) {
            box = new FrameLayout(activity);
            box.setTag(TAG);
            box.setBackgroundColor(Color.BLACK);
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            if (root instanceof LinearLayout)
                root.addView(box, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 16));
            else
                root.addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 16));
        }
        box.removeAllViews();
        thumbnail = new ImageView(activity);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        box.addView(thumbnail, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        title = new TextView(activity);
        title.setTextColor(Color.WHITE);
        box.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        TextView full = new TextView(activity);
        full.setText("全屏");
        full.setTextColor(Color.WHITE);
        full.setOnClickListener(v -> {
            if (onFull != null)
                onFull.onFullClicked();
        });
        box.addView(full, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        buy = new TextView(activity);
        buy.setText("试看结束，点击购买");
        buy.setTextColor(Color.WHITE);
        buy.setVisibility(View.GONE);
        buy.setOnClickListener(v -> {
            if (onBuy != null)
                onBuy.onBuyClicked();
        });
        box.addView(buy, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        player = AliPlayerFactory.createAliPlayer(activity);
        player.setOnInfoListener(info -> {
            if (info.getCode() == InfoCode.CurrentPosition) {
                position = info.getExtraValue();
                if (charged && position >= freeSeconds * 1000L) {
                    player.pause();
                    buy.setVisibility(View.VISIBLE);
                }
            }
        });
        player.setOnCompletionListener(() -> {
            if (onDone != null)
                onDone.onPlayDone();
        });
    }

    public PlayerView setTitle(String text) {
        title.setText(text);
        return this;
    }

    /**
     * The type is ignored here, so the picture keeps no chosen scaling, whereas the library's
     * player applies the scale type to its video view.
     */
    public PlayerView setScaleType(int type) {
        return this;
    }

    /**
     * The flag is ignored in this stub, while the library's player uses it to stop and warn before
     * playing on a mobile network.
     */
    public PlayerView setNetWorkTypeTie(boolean tie) {
        return this;
    }

    /**
     * The flag is ignored here, whereas the library's player hides its top and bottom control bars
     * when asked.
     */
    public PlayerView hideMenu(boolean hide) {
        return this;
    }

    /**
     * Touch is never forbidden in this stub, whereas the library's player then ignores its gesture
     * controls.
     */
    public PlayerView forbidTouch(boolean forbid) {
        return this;
    }

    public PlayerView showThumbnail(OnShowThumbnailListener listener) {
        listener.onShowThumbnail(thumbnail);
        return this;
    }

    public PlayerView setPlaySource(String url) {
        source = url;
        return this;
    }

    public PlayerView setChargeTie(boolean charge, int seconds) {
        charged = charge;
        freeSeconds = seconds;
        return this;
    }

    public void setOnBuyClickedListener(OnBuyClickedListener l) { onBuy = l; }

    public void setOnFullClickedListener(OnFullClickedListener l) { onFull = l; }

    public void setOnPlayDoneListener(OnPlayDoneListener l) { onDone = l; }

    public PlayerView startPlay() {
        UrlSource url = new UrlSource();
        url.setUri(source);
        player.setDataSource(url);
        player.setOnPreparedListener(player::start);
        player.prepare();
        thumbnail.setVisibility(View.GONE);
        return this;
    }

    public void seekTo(int positionMs) {
        player.seekTo(positionMs);
    }

    public int getCurrentPosition() {
        return (int) position;
    }

    public void onPause() {
        player.pause();
    }

    public void stopPlay() {
        player.stop();
    }

    public void onDestroy() {
        player.stop();
        player.reset();
    }

    /** The box never goes full screen here, so back is never used up by the player. */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Does nothing on rotation here, whereas the library's player lays itself out again for
     * landscape or portrait.
     */
    public void onConfigurationChanged(Configuration config) {
    }
}
