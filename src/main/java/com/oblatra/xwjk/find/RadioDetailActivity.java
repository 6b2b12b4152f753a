/*
 * Plays a list of audio items one at a time with an AliPlayer, showing the current item's title,
 * listener count and HTML content in a WebView. A caller passes the serializable list and a start
 * index through startAction. initView reads them, wires the previous, play and next buttons, and
 * calls setAudio. setAudio loads the item's text, builds a new player for its URL, toggles
 * playback on and posts a listen-count update. Player callbacks drive the seek bar and time
 * labels, while the playing and isComplete flags, shared by the callbacks and the buttons, keep
 * the button icon in step with the player.
 */
package com.oblatra.xwjk.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.bean.RadioListBean;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.section.base.BaseInitActivity;
import com.oblatra.xwjk.tools.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RadioDetailActivity extends BaseInitActivity {

    TextView tv_title;

    TextView tv_num;

    SurfaceView surfaceView;
    SeekBar progress;
    TextView tv_time_now;
    TextView tv_time_all;
    ImageView iv_previous;
    ImageView iv_play;
    ImageView iv_next;

    WebView webView;

    /**
     * Current player instance; initPlayer replaces it on every item change and onDestroy stops and
     * releases it.
     */
    private AliPlayer aliyunVodPlayer = null;
    private String currentResourceUrl;
    /**
     * Items received from the intent. Every lookup is radioList.get(index), so index must stay
     * within 0..size-1.
     */
    private List<RadioListBean.Radio> radioList = new ArrayList<>();
    /**
     * True while the play button shows the pause icon; playing() reads it to choose between pause
     * and start.
     */
    private boolean playing;
    /**
     * Set by the completion callback and cleared on start, so the next press re-prepares the
     * finished source before starting it.
     */
    private boolean isComplete;
    private int index = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_radio_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitlesNoBar("小五电台");
        tv_title = findViewById(R.id.tv_title);
        tv_num = findViewById(R.id.tv_num);
        surfaceView = findViewById(R.id.surfaceView);
        progress = findViewById(R.id.progress);
        tv_time_now = findViewById(R.id.tv_time_now);
        tv_time_all = findViewById(R.id.tv_time_all);
        iv_previous = findViewById(R.id.iv_previous);
        iv_play = findViewById(R.id.iv_play);
        iv_next = findViewById(R.id.iv_next);
        webView = findViewById(R.id.webView);
        // Lets scripts inside the item's HTML content run when it is loaded into this WebView.
        webView.getSettings().setJavaScriptEnabled(true);

        // The extra must be present and hold a list of Radio items, as put by startAction. The
        // cast is unchecked, and a missing extra would make addAll throw.
        radioList.addAll((List<RadioListBean.Radio>) getIntent().getSerializableExtra("radioList"));
        // Defaults to 0 when no index was passed, which selects the first item.
        index = getIntent().getIntExtra("index",0);

        setAudio();

        iv_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only steps back from index 1 or more; at index 0 it shows a toast instead. The
                // icon is reset before setAudio starts the earlier item.
                if(index>0){
                    playing = false;
                    iv_play.setImageDrawable(getResources().getDrawable(R.mipmap.ic_audio_play));
                    index -= 1;
                    setAudio();
                }else {
                    ToastUtils.show(mContext,"没有上一期了");
                }
            }
        });

        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 items, index 2 fails 2 < 2, so the toast is shown instead of moving past
                // the last item.
                if(index < radioList.size() - 1){
                    playing = false;
                    iv_play.setImageDrawable(getResources().getDrawable(R.mipmap.ic_audio_play));
                    index += 1;
                    setAudio();
                }else {
                    ToastUtils.show(mContext,"没有下一期了");
                }
            }
        });

        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playing();
            }
        });
    }

    /**
     * The list must be Serializable to travel as an intent extra; initView reads it back under the
     * same "radioList" and "index" keys.
     */
    public static void startAction(Context context, Serializable radioList,int index) {
        Intent intent = new Intent(context, RadioDetailActivity.class);
        intent.putExtra("radioList", radioList);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    private void setAudio() {
        // The URL must be stored before initPlayer runs, because its play() call reads
        // currentResourceUrl as the data source.
        currentResourceUrl = radioList.get(index).getAudio();
        tv_title.setText(radioList.get(index).getTitle());
        tv_num.setText(radioList.get(index).getListenTotal()+"人收听");

        // Passing null for both the base URL and the history URL loads the content as a standalone
        // HTML string.
        webView.loadDataWithBaseURL(null, radioList.get(index).getContent(), "text/html", "UTF-8", null);
        // Order matters: initPlayer leaves playing false, so the following playing() call takes
        // the start branch.
        initPlayer();
        playing();
        addJilu();
    }

    /**
     * Posts the current item's id as "rid" to the listen-count endpoint. A successful result is
     * ignored. Only failures surface, as a toast with the server's description or a network
     * message.
     */
    private void addJilu(){
        try{
            JSONObject object = new JSONObject();
            object.put("rid",radioList.get(index).getId());
            AsynHttpRequest.httpPost(
                    false,
                    this,
                    "https://api.app.example/member/api/v1/member/updateRadioStationCount",
                    object,
                    Object.class,
                    new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object result, String descr) {

                        }

                        @Override
                        public void onRequestFail(String errCode, String descr) {
                            Utils.showToast(RadioDetailActivity.this,descr);
                        }
                    },
                    new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNetworkError, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                            Utils.showToast(RadioDetailActivity.this,"网络开小差啦");
                        }
                    });
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Replaces any previous player with a fresh one for the current URL. The old one is detached
     * from the surface, stopped, reset and released before the field is overwritten.
     */
    private void initPlayer() {
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.setSurface(null);
            aliyunVodPlayer.stop();
            aliyunVodPlayer.reset();
            aliyunVodPlayer.release();
            surfaceView.setBackgroundColor(getResources().getColor(R.color.white));
            aliyunVodPlayer = null;
        }
        playing = false;
        // Built from the application instance rather than this activity.
        aliyunVodPlayer = AliPlayerFactory.createAliPlayer(DemoApplication.getInstance());
        aliyunVodPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Marks the item finished and shows the play icon, so the next press re-prepares
                // the source and replays it from the start.
                isComplete = true;
                playing = false;
                iv_play.setImageDrawable(getResources().getDrawable(R.mipmap.ic_audio_play));
            }
        });
        aliyunVodPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });
        aliyunVodPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // The surface is attached and the seek bar scaled only after the source reports it
                // is prepared.
                aliyunVodPlayer.setSurface(surfaceView.getHolder().getSurface());
                setMediaMaxProgress();
            }
        });
        aliyunVodPlayer.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                Log.e("onVideoSizeChanged", "width:" + width + "height:" + height);
            }
        });
        aliyunVodPlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                Log.e("onRenderingStart", "rendering");
            }
        });
        aliyunVodPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                //信息相关回调
                if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    // The extra value is treated as the position in milliseconds, the same unit as
                    // the seek bar max taken from getDuration. The two labels are refreshed on
                    // each position update.
                    progress.setProgress((int) infoBean.getExtraValue());
                    tv_time_now.setText(formatTimeWithMin((int) infoBean.getExtraValue()));
                    tv_time_all.setText(formatTimeWithMin((int)aliyunVodPlayer.getDuration()));
                }
            }
        });
        aliyunVodPlayer.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
            }

            @Override
            public void onLoadingProgress(int i, float v) {
            }

            @Override
            public void onLoadingEnd() {
            }
        });
        aliyunVodPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {

            }
        });
        aliyunVodPlayer.setOnSubtitleDisplayListener(new IPlayer.OnSubtitleDisplayListener() {
            @Override
            public void onSubtitleHide(long id) {
            }

            @Override
            public void onSubtitleShow(long id, String data) {

            }
        });
        aliyunVodPlayer.setOnTrackChangedListener(new IPlayer.OnTrackChangedListener() {
            @Override
            public void onChangedSuccess(TrackInfo trackInfo) {

            }

            @Override
            public void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo) {

            }
        });
        aliyunVodPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int newState) {
            }
        });
        aliyunVodPlayer.setOnSnapShotListener(new IPlayer.OnSnapShotListener() {
            @Override
            public void onSnapShot(Bitmap bitmap, int width, int height) {

            }
        });
        // Registers the surface callbacks and the seek bar listener, then sets and prepares the
        // new source.
        initSurfaceView();
        play();
    }

    private void initSurfaceView() {
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                aliyunVodPlayer.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                aliyunVodPlayer.redraw();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                aliyunVodPlayer.setDisplay(null);
            }
        });
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the user releases the thumb. Progress is on the same millisecond
                // scale as the max, so it passes straight to seekTo.
                aliyunVodPlayer.seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * Only sets and prepares the source; starting playback is left to playing().
     */
    private void play() {
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(currentResourceUrl);
        aliyunVodPlayer.setDataSource(urlSource);
        aliyunVodPlayer.prepare();
    }

    /**
     * Turns milliseconds into mm:ss, folding hours into minutes. For example, 3725000 gives second
     * 3725, hour 1, min 2 and second 5, and returns 62:05. Zero or negative input returns 00:00.
     */
    private String formatTimeWithMin(int duration) {
        Integer hour = 0;
        Integer min = 0;
        Integer second = 0;

        if (duration <= 0) {
            return String.format(Locale.US, "%02d:%02d", min, second);
        }

        second = duration / 1000;
        hour = second / 3600;
        min = (second / 60) % 60;
        second = second % 60;

        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d", (hour * 60 + min), second);
        } else {
            return String.format(Locale.US, "%02d:%02d", min, second);
        }
    }

    private void setMediaMaxProgress() {
        // The duration is cast to int to fit the SeekBar's int range, and the position and both
        // labels restart at zero.
        progress.setMax((int) aliyunVodPlayer.getDuration());
        progress.setProgress(0);
        tv_time_now.setText(formatTimeWithMin(0));
        tv_time_all.setText(formatTimeWithMin((int)aliyunVodPlayer.getDuration()));
    }

    /**
     * Toggles between pause and start, keeping playing and the icon in step, and re-prepares a
     * finished item first. The flags change only after the player call returns, so a throwing call
     * leaves them unchanged and only shows a toast.
     */
    private void playing() {
        try {
            if (playing) {
                aliyunVodPlayer.pause();
                playing = false;
                iv_play.setImageDrawable(getResources().getDrawable(R.mipmap.ic_audio_play));
            } else {
                if (isComplete) {
                    aliyunVodPlayer.prepare();
                }
                aliyunVodPlayer.start();
                playing = true;
                isComplete = false;
                iv_play.setImageDrawable(getResources().getDrawable(R.mipmap.ic_audio_pause));
            }
        } catch (Exception e) {
            ToastUtils.show(mContext, "播放失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the last player built by initPlayer, if one was created.
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.stop();
            aliyunVodPlayer.release();
        }
    }
}
