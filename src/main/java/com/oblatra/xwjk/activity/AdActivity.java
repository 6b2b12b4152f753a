/*
 * Shows a launch advertisement, either a video or an image, with a seconds countdown, and then
 * forwards to MainAc2. The JSON array in the "adData" intent extra is read once in onCreate, and
 * its first element's times value seeds the counter that a single Handler runnable decrements once
 * a second. The countdown starts only when the media is ready: when the player is prepared for
 * videos, or when Glide reports the resource ready for images. Countdown end, video end, skip and
 * restart all remove the pending runnable before forwarding, so a later tick cannot forward a
 * second time.
 */
package com.oblatra.xwjk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.source.UrlSource;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.WelcomeDataResponse;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.StatusBarUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdActivity extends BaseActivity {

    private ImageView ivPic;
    private AliyunVodPlayerView mAliyunVodPlayerView = null;
    private TextView tvTime;
    /**
     * Seconds left on the countdown. It is set from the ad's times value and shown as two digits.
     */
    private int secondValue = 0;
    private final Handler handler = new Handler();
    /**
     * Ticks once per second. With times 3 the label reads 03, then 02, 01 and 00 after three
     * ticks, at which point it stops reposting and forwards.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            secondValue--;
            tvTime.setText(String.format("%02d", secondValue));
            if (secondValue > 0) {
                handler.postDelayed(this, 1000);
            } else {
                stopThenHome();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_ad);
        initViews();
        showAdData();
    }

    private void initViews() {
        StatusBarUtil.translucentStatusBar(this, true);
        StatusBarUtil.setLightMode(this);
        ivPic = findViewById(R.id.iv_ad_pic);
        mAliyunVodPlayerView = findViewById(R.id.video_view2);
        mAliyunVodPlayerView.setRes(true);
        tvTime = findViewById(R.id.tv_ad_time);

        findViewById(R.id.tv_ad_skip).setOnClickListener(this);

        preferences.setAd(true);
    }

    private void showAdData() {
        try {
            String adData = getIntent().getStringExtra("adData");
            JSONArray jsonArray = new JSONArray(adData);
            // An empty array means there is no ad, so the screen forwards at once instead of
            // waiting on a countdown.
            if (jsonArray.length() == 0) {
                stopThenEnter();
                return;
            }
            // Only the first ad is used; any further elements are ignored.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            WelcomeDataResponse banner = new Gson().fromJson(jsonObject.toString(), WelcomeDataResponse.class);

            // The label shows the full count right away. The first decrement happens one second
            // after the media is ready.
            secondValue = banner.times;
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(String.format("%02d", secondValue));

            // Type 4 is a video ad: the player is shown with its title and control bars hidden,
            // and the image view is removed from the layout.
            if (banner.eventType == 4) {
                mAliyunVodPlayerView.setVisibility(View.VISIBLE);
                ivPic.setVisibility(View.GONE);
                mAliyunVodPlayerView.setAutoPlay(true);//自动播放
                mAliyunVodPlayerView.setTitleBarCanShow(false);//不能显示标题
                mAliyunVodPlayerView.setControlBarCanShow(false);//不能显示控制栏
                mAliyunVodPlayerView.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        // The countdown starts only once the video is ready to play, so time spent
                        // preparing does not count against the ad's seconds.
                        handler.postDelayed(runnable, 1000);
                    }
                });
                mAliyunVodPlayerView.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        // A video shorter than the countdown leaves early here, and stopThenHome
                        // cancels the pending tick.
                        stopThenHome();
                    }
                });
                changePlayLocalSource(banner.img, "");
            } else {
                mAliyunVodPlayerView.setVisibility(View.GONE);
                ivPic.setVisibility(View.VISIBLE);
                Glide.with(AdActivity.this)
                        .load(banner.img)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide apply the error drawable. The
                                // countdown is started only from onResourceReady, so it does not
                                // start here.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide set the drawable on ivPic itself.
                                handler.postDelayed(runnable, 1000);
                                return false;
                            }
                        })
                        .apply(OptionsDefaultLogo(AdActivity.this, 0))
                        .into(ivPic);

                ivPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the image halts the countdown whatever the type. Only type 1
                        // then opens the ad's url in WebAc; for other types the screen stays until
                        // skip is pressed.
                        handler.removeCallbacks(runnable);

                        //1：广告链接 4：视频
                        if (banner.eventType == 1) {
                            mSwipeBackHelper.forward(new Intent(AdActivity.this, WebAc.class)
                                    .putExtra("title", "")
                                    .putExtra("url", banner.url));
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure in parsing or setup is only logged, which leaves the screen without a
            // running countdown.
            e.printStackTrace();
        }
    }

    /**
     * Wraps the url and title in a UrlSource and hands it to the player, which was set to autoplay
     * above.
     */
    private void changePlayLocalSource(String url, String title) {
        //设置播放源
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(url);
        urlSource.setTitle(title);
        mAliyunVodPlayerView.setLocalSource(urlSource);
    }

    /**
     * Builds Glide options that use the given resource as both placeholder and error image, with
     * high priority and both source and transformed images cached on disk. The head_sign
     * preference serves as the cache signature, so changing it makes earlier cached entries miss.
     */
    public RequestOptions OptionsDefaultLogo(Context context, int defaultLogoId) {
        String head_sign = MyPreferences.getInstance(context).getHead_sign();
        return new RequestOptions()
                .placeholder(defaultLogoId) //图片加载出来前，显示的图片
                .error(defaultLogoId) //图片加载失败后，显示的图片
                .signature(new ObjectKey(head_sign))
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * Same steps as stopThenHome; this one is used when there is no ad to show.
     */
    private void stopThenEnter() {
        handler.removeCallbacks(runnable);
        mSwipeBackHelper.forwardAndFinish(MainAc2.class);
    }

    /**
     * Removing the runnable first prevents a later tick from forwarding again.
     */
    private void stopThenHome() {
        handler.removeCallbacks(runnable);
        mSwipeBackHelper.forwardAndFinish(MainAc2.class);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this activity, for example after the WebAc opened by an image tap, forwards
        // straight to MainAc2 instead of resuming the ad.
        handler.removeCallbacks(runnable);
        mSwipeBackHelper.forwardAndFinish(MainAc2.class);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ad_skip) {
            stopThenHome();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending tick so it cannot touch views or navigate after destruction. The
        // player is then released and its field nulled.
        handler.removeCallbacks(runnable);
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onDestroy();
            mAliyunVodPlayerView = null;
        }
        super.onDestroy();
    }

}
