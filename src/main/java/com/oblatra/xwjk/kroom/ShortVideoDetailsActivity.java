/*
 * Shows one short video with its player, counters, a list of recommended videos and a paged
 * comment list, and lets the user comment, reply, like, collect, share, report comments and pay a
 * reward. onCreate binds views and reads the videoId extra in initView, then sends three
 * independent posts for details, recommendations and the first comment page. The details response
 * is kept in obj and is the shared state behind the counters: like, collect, share and comment
 * handlers change it locally only after the server accepts the change. Reward payment branches by
 * pay type into an Alipay worker thread that reports back through mHandler, a WeChat request whose
 * outcome is read in onRestart from static flags in Const, or an immediate completion, and each
 * success path reports point type 11 with orderNo. The player follows the activity lifecycle: its
 * position is saved in onPause and the player is rebuilt and seeked in onResume.
 */
package com.oblatra.xwjk.kroom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;
import com.dou361.ijkplayer.widget.PlayerView;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.LoginActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.AdapterCommentVideo;
import com.oblatra.xwjk.adapter.AdapterShortVideoDetailsRecommend;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AmountInfoResponse;
import com.oblatra.xwjk.response.CommentListResponse;
import com.oblatra.xwjk.response.GetPointResponse;
import com.oblatra.xwjk.response.PayInfoResponse;
import com.oblatra.xwjk.response.ShareToFiverResponse;
import com.oblatra.xwjk.response.ShortVideoDetailsResponse;
import com.oblatra.xwjk.response.VideoRecommendListResponse;
import com.oblatra.xwjk.tools.KeyboardUtil;
import com.oblatra.xwjk.tools.PayResult;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.MyListView;
import com.oblatra.xwjk.view.PayDoneDialog;
import com.oblatra.xwjk.view.PayVideoDialog;
import com.oblatra.xwjk.view.ReportDialog;
import com.oblatra.xwjk.view.ShareDialog;
import com.oblatra.xwjk.view.XListView;
import com.oblatra.xwjk.view.emoji.EmojiWidget;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * @description 短视频详情界面
 */

public class ShortVideoDetailsActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Comment list with pull-to-refresh; the inflated header holding the ad image, the comment
     * count and the recommendation tip sits above the comments.
     */
    private XListView xListView;
    /**
     * 1-based comment page sent as currentPage; onRefresh and a new comment reset it to 1,
     * onLoadMore increments it, and a failed load rolls it back so it never drops below 1.
     */
    private int page = 1;
    private TextView tvResource, tvCollect, tvComment, tvPraise, tvShare, tvCount, tvTip;
    private ImageView ivAd;
    private ImageView ivReward, ivEmoji;
    private Button btnSend;
    private List<CommentListResponse.CommentList> commentList;
    private AdapterCommentVideo adapterCommentVideo;
    private EditText etInput;
    /**
     * Set by the reply callback to the prefix it writes into etInput; every send strips this exact
     * text first, so a reply holding only the prefix counts as empty.
     */
    private String atContent = "";//@的人和内容
    /**
     * Sent as the "parent" of a new comment, where "0" means a top-level comment; it returns to
     * "0" after a successful send or when the reply prefix is deleted.
     */
    private String atId = "0";//@的人ID
    private String videoId;
    /**
     * Details response, null until request 3002 succeeds; share, collect and praise return early
     * while it or its shortvideo_details is null, and player callbacks read it when they fire.
     */
    private ShortVideoDetailsResponse obj;
    private ShareDialog shareDialog;
    private MyListView myListView;
    private List<VideoRecommendListResponse> recommendList;
    private AdapterShortVideoDetailsRecommend adapterShortVideoDetailsRecommend;
    /**
     * Order number of the latest reward request, taken from order_sn for Alipay and from orderno
     * otherwise, and sent with point type 11 once payment is seen as done.
     */
    private String orderNo;
    private IWXAPI api;
    /**
     * Ads from the details response; only the first entry is shown in ivAd and used by its click
     * handler.
     */
    private List<ShortVideoDetailsResponse.AdvertList> adList;
    /**
     * Created only after details load, so every use is null-checked; onResume replaces it with a
     * fresh instance after a pause.
     */
    private PlayerView play;
    /**
     * Playback position saved in onPause; it stays -1 until the first pause, which keeps onResume
     * from rebuilding the player during the initial start.
     */
    private int index = -1;
    private LinearLayout ll_emoji2;//表情面板
    private ViewPager emoji_viewpage2;
    private EmojiWidget emojiWidget2;
    private LinearLayout emoji_cursor2; //表情包小圆点布局
    /**
     * Message id that EmojiWidget receives together with mUIHandler2; the handler refreshes the
     * widget only for this value.
     */
    private static final int ON_EMOJI_CHANGE2 = 194;
    /**
     * Set when the emoji button opens the panel so the keyboard-hide callback does not reset the
     * input bar to its idle state.
     */
    private boolean isEmojiClicked = false;

    /**
     * initView runs before the three requests because they read videoId and their callbacks write
     * into the views and lists it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this page is open, so it does not dim during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_short_video_details);

        initView();
        getShortVideoDetails();
        getVideoRecommendList();
        getCommentList();
    }

    /**
     * Returning here after leaving the app, a pending WeChat payment result is read from the
     * static flags in Const; each flag is cleared before acting, so one payment is reported and
     * the thank-you dialog shown once.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                // Reports point type 11 with the order number stored by getPayInfo before the app
                // was left.
                getPointCallBack("11", orderNo);
                showPayDoneDialog();
            }
        }
    }

    /**
     * Binds views, wires input, reply, emoji and keyboard listeners, and sets up both list
     * adapters over lists that the network callbacks later fill.
     */
    private void initView() {
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        // Registering the app id lets the later api.sendReq in wechatPay reach WeChat.
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        videoId = getIntent().getStringExtra("videoId");
        // A copy of the current video id is also kept in the static Const.video_id.
        Const.video_id = videoId;

        xListView = findViewById(R.id.xlv_short_video_details);
        tvResource = findViewById(R.id.tv_video_details_resource);
        tvCollect = findViewById(R.id.tv_video_details_collect);
        tvCollect.setOnClickListener(this);
        tvComment = findViewById(R.id.tv_video_details_comment);
        tvComment.setOnClickListener(this);
        tvPraise = findViewById(R.id.tv_video_details_praise);
        tvPraise.setOnClickListener(this);
        tvShare = findViewById(R.id.tv_video_details_share);
        tvShare.setOnClickListener(this);
        // Header views are inflated without a parent and attached with addHeaderView further down,
        // before the adapter is set.
        View view = getLayoutInflater().inflate(R.layout.view_short_video_details_head, null);
        ivAd = view.findViewById(R.id.iv_short_video_details_ad);
        ivAd.setOnClickListener(this);
        tvCount = view.findViewById(R.id.tv_short_video_details_count);
        tvTip = view.findViewById(R.id.tv_short_video_details_tip);
        etInput = findViewById(R.id.et_short_video_details_input);
        adList = new ArrayList<>();
        commentList = new ArrayList<>();
        adapterCommentVideo = new AdapterCommentVideo(this, commentList);
        adapterCommentVideo.setOnReplyClickListener(new AdapterCommentVideo.OnReplyClickListener() {
            @Override
            public void onReplyDone(String nickName, String id) {
                // Builds the reply prefix from the nickname; for nickName "Ann" the input becomes
                // "回复Ann： " with the cursor at its end, and atId takes the comment id so the next
                // send is posted as a reply.
                atContent = "回复" + nickName + "： ";
                etInput.setText(atContent);
                etInput.setSelection(etInput.getText().toString().length());
                atId = id;
                Utils.showInputPad(ShortVideoDetailsActivity.this, etInput);
            }

            @Override
            public void onReportDone(String id) {
                showReportDialog(id);
            }

            @Override
            public void onPraiseDone(CommentListResponse.CommentList data) {
                praiseItemSubmit(data);
            }
        });
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Only the text typed after the prefix counts; if the user leaves "回复Ann： "
                    // untouched the stripped text is empty and a toast is shown instead of
                    // sending.
                    if (Utils.isEmpty(etInput.getText().toString().replace(atContent, ""))) {
                        Utils.showToast(ShortVideoDetailsActivity.this, "请输入评论内容");
                    } else {
                        // The input bar is reset to its idle layout before commentSubmit, which
                        // also closes the keyboard.
                        showInitStatus();
                        commentSubmit();
                    }
                    // Returning true consumes the send action; any other action goes on to the
                    // default handling.
                    return true;
                }
                return false;
            }
        });
        etInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    String input = etInput.getText().toString();
                    if (!Utils.isEmpty(input)) {
                        // A delete press while the text still starts with "回复" and ends with a
                        // space clears the whole reply prefix at once and turns the next send back
                        // into a top-level comment; returning false lets the key continue, which
                        // deletes nothing more from the now empty field.
                        if (input.startsWith("回复") && input.endsWith(" ")) {
                            etInput.setText("");
                            atId = "0";
                        }
                    }
                }

                return false;
            }
        });
        xListView.addHeaderView(view);
        xListView.setAdapter(adapterCommentVideo);
        xListView.setXListViewListener(this);
        // Pull-to-refresh is on and load-more starts off; each comment response passes its success
        // flag and item count to Utils.onLoad together with this list.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);

        myListView = findViewById(R.id.mlv_short_video_details_recommend);
        recommendList = new ArrayList<>();
        adapterShortVideoDetailsRecommend = new AdapterShortVideoDetailsRecommend(this, recommendList);
        myListView.setAdapter(adapterShortVideoDetailsRecommend);
        // Picking a recommendation opens a new instance of this activity for that video and
        // finishes the current one, so all state here is discarded rather than reloaded.
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VideoRecommendListResponse obj = (VideoRecommendListResponse) adapterView.getItemAtPosition(i);
                mSwipeBackHelper.forwardAndFinish(new Intent(ShortVideoDetailsActivity.this, ShortVideoDetailsActivity.class).putExtra("videoId", obj.id));
            }
        });
        ivReward = findViewById(R.id.iv_short_video_details_pay);
        ivReward.setOnClickListener(this);
        ivEmoji = findViewById(R.id.iv_short_video_details_emoji);
        ivEmoji.setOnClickListener(this);
        btnSend = findViewById(R.id.btn_short_video_details_send);
        btnSend.setOnClickListener(this);
        ll_emoji2 = findViewById(R.id.ll_emoji2);
        emoji_viewpage2 = findViewById(R.id.emoji_viewpage2);
        emoji_cursor2 = findViewById(R.id.emoji_cursor2);
        // The widget is given etInput, the pager and the dot layout, and refreshes through
        // mUIHandler2 with the ON_EMOJI_CHANGE2 message id.
        emojiWidget2 = new EmojiWidget(this, ON_EMOJI_CHANGE2, mUIHandler2, etInput, emoji_viewpage2, emoji_cursor2);
        new KeyboardUtil(ShortVideoDetailsActivity.this).setOnKeyboardChangeListener(new KeyboardUtil.KeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int height) {
                // While the keyboard is up the emoji panel and reward button hide and the emoji
                // and send buttons appear; the flag is cleared so a later hide resets the bar
                // again.
                isEmojiClicked = false;
                ll_emoji2.setVisibility(View.GONE);
                ivReward.setVisibility(View.GONE);
                ivEmoji.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardHide() {
                // A keyboard hide caused by opening the emoji panel keeps the panel layout; any
                // other hide returns the bar to its idle state.
                if (!isEmojiClicked) {
                    showInitStatus();
                }
            }
        });
    }

    /**
     * Posts request 3002 for this video, stores the result in obj, fills the counters and the
     * header ad, and builds and starts the player.
     */
    public void getShortVideoDetails() {
        Map<String, String> map = new HashMap<>();
        map.put("video_id", videoId);
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app",
                "3002", map, ShortVideoDetailsResponse.class, new JsonHttpRepSuccessListener<ShortVideoDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(ShortVideoDetailsResponse obj, String message) {
                        try {
                            // The field is set first because the thumbnail and full-screen
                            // listeners read it through the outer instance when they fire later.
                            ShortVideoDetailsActivity.this.obj = obj;

                            tvResource.setText(obj.shortvideo_details.author);
                            tvCollect.setText(String.valueOf(obj.shortvideo_details.collect_total));
                            // is_collect 0 shows the unfilled collect icon and any other value the
                            // filled one; the praise icon below follows the same rule with
                            // is_praise.
                            tvCollect.setCompoundDrawablesWithIntrinsicBounds(obj.shortvideo_details.is_collect == 0 ? R.drawable.icon_sc_n : R.drawable.icon_sc_s, 0, 0, 0);
                            tvComment.setText(String.valueOf(obj.shortvideo_details.comment_total));
                            tvCount.setText("全部评论（" + obj.shortvideo_details.comment_total + "）");
                            tvPraise.setText(String.valueOf(obj.shortvideo_details.praise_total));
                            tvPraise.setCompoundDrawablesWithIntrinsicBounds(obj.shortvideo_details.is_praise == 0 ? R.drawable.icon_pinglun_dz : R.drawable.icon_pinglun_dz_s, 0, 0, 0);
                            tvShare.setText(String.valueOf(obj.shortvideo_details.share_total));
                            // Ads are appended, not cleared, and the image is shown only when at
                            // least one arrived; with none the ad view is hidden.
                            adList.addAll(obj.advertList);
                            if (adList.size() > 0) {
                                ivAd.setVisibility(View.VISIBLE);
                                Utils.showImage(ShortVideoDetailsActivity.this, adList.get(0).img, R.drawable.no_banner, ivAd);

                            } else {
                                ivAd.setVisibility(View.GONE);
                            }
                            // The player is built with the video title, cover thumbnail and source
                            // URL; the same builder chain is repeated in onResume when the player
                            // is recreated.
                            play = new PlayerView(ShortVideoDetailsActivity.this)
                                    .setTitle(obj.shortvideo_details.title)
                                    .setScaleType(0)
                                    .setNetWorkTypeTie(true)
                                    .hideMenu(true)
                                    .forbidTouch(false)
                                    .showThumbnail(new OnShowThumbnailListener() {
                                        @Override
                                        public void onShowThumbnail(ImageView ivThumbnail) {
                                            Utils.showImage(ShortVideoDetailsActivity.this, ShortVideoDetailsActivity.this.obj.shortvideo_details.coverimg, R.drawable.no_banner, ivThumbnail);
                                        }
                                    })
                                    .setPlaySource(obj.shortvideo_details.video_url);
                            play.setOnFullClickedListener(new PlayerView.OnFullClickedListener() {
                                @Override
                                public void onFullClicked() {
                                    // Full screen opens FullActivity with the title and URL, which
                                    // it receives as extras.
                                    mSwipeBackHelper.forward(new Intent(ShortVideoDetailsActivity.this, FullActivity.class)
                                            .putExtra("title", ShortVideoDetailsActivity.this.obj.shortvideo_details.title)
                                            .putExtra("url", ShortVideoDetailsActivity.this.obj.shortvideo_details.video_url));
                                }
                            });
                            play.setOnPlayDoneListener(new PlayerView.OnPlayDoneListener() {
                                @Override
                                public void onPlayDone() {
                                    // Reaching the end of the video reports point type 2 with no
                                    // order number.
                                    getPointCallBack("2", "");
                                }
                            });
                            play.startPlay();
                        } catch (Exception e) {
                            // A failure anywhere in filling the page, such as a missing
                            // shortvideo_details, is caught here and shown as the generic network
                            // toast.
                            e.printStackTrace();
                            Utils.showToast(ShortVideoDetailsActivity.this, "网络开小差啦");
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(ShortVideoDetailsActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int state_code, byte[] data, Map<String, String> headers) {
                        Utils.showToast(ShortVideoDetailsActivity.this, "网络开小差啦");
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The player gets the new configuration only if it has been created.
        super.onConfigurationChanged(newConfig);
        if (play != null) {
            play.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // The player gets the first chance to handle back; only when it returns false does the
        // activity handle it.
        if (play != null && play.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is rebuilt only when details are loaded and a pause has saved a position; the
        // old instance is destroyed first, and the new one starts and then seeks to the saved
        // position.
        if (obj != null && index != -1) {
            if (play != null) {
                play.onDestroy();
            }
            play = new PlayerView(ShortVideoDetailsActivity.this)
                    .setTitle(obj.shortvideo_details.title)
                    .setScaleType(0)
                    .setNetWorkTypeTie(true)
                    .hideMenu(true)
                    .forbidTouch(false)
                    .showThumbnail(new OnShowThumbnailListener() {
                        @Override
                        public void onShowThumbnail(ImageView ivThumbnail) {
                            Utils.showImage(ShortVideoDetailsActivity.this, ShortVideoDetailsActivity.this.obj.shortvideo_details.coverimg, R.drawable.no_banner, ivThumbnail);
                        }
                    })
                    .setPlaySource(obj.shortvideo_details.video_url);
            play.setOnFullClickedListener(new PlayerView.OnFullClickedListener() {
                @Override
                public void onFullClicked() {
                    mSwipeBackHelper.forward(new Intent(ShortVideoDetailsActivity.this, FullActivity.class)
                            .putExtra("title", ShortVideoDetailsActivity.this.obj.shortvideo_details.title)
                            .putExtra("url", ShortVideoDetailsActivity.this.obj.shortvideo_details.video_url));
                }
            });
            play.setOnPlayDoneListener(new PlayerView.OnPlayDoneListener() {
                @Override
                public void onPlayDone() {
                    getPointCallBack("2", "");
                }
            });
            play.startPlay();
            play.seekTo(index);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (play != null) {
            // The position is captured before pausing so onResume can seek back to it.
            index = play.getCurrentPosition();
            play.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (play != null) {
            // Playback stops whenever the activity is no longer visible.
            play.stopPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (play != null) {
            play.onDestroy();
        }
    }

    //分享、打赏、播放完
    public void getPointCallBack(String point_type, String order_no) {
        // Nothing is reported when there is no stored user id, so a guest finishing a video or
        // sharing earns no points.
        if (Utils.isEmpty(preferences.getUserId())) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Point types sent from this activity are "2" at playback end, "4" after a share from the
        // dialog, "10" after request code 999 returns OK and "11" after a reward payment; the
        // responses are ignored.
        map.put("type", point_type);
        map.put("id", videoId);
        // The order number is empty for every type except "11".
        map.put("order_sn", order_no);
        map.put("invitation_no", "");
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app",
                "8042", map, GetPointResponse.class, new JsonHttpRepSuccessListener<GetPointResponse>() {
                    @Override
                    public void onRequestSuccess(GetPointResponse obj, String message) {
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int state_code, byte[] data, Map<String, String> headers) {
                    }
                });
    }

    /**
     * Posts request 3010 and replaces recommendList with the returned array, parsing each element
     * with Gson.
     */
    public void getVideoRecommendList() {
        Map<String, String> map = new HashMap<>();
        map.put("video_id", videoId);
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app",
                "3010", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray jsonArray, String message) {
                        try {
                            // Clearing before filling keeps a repeated call from duplicating
                            // entries.
                            recommendList.clear();
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                VideoRecommendListResponse obj = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), VideoRecommendListResponse.class);
                                recommendList.add(obj);
                            }
                            adapterShortVideoDetailsRecommend.notifyDataSetChanged();
                            // The recommendation list and its tip become visible only when at
                            // least one item arrived.
                            if (recommendList.size() > 0) {
                                myListView.setVisibility(View.VISIBLE);
                                tvTip.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int state_code, byte[] data, Map<String, String> headers) {
                    }
                });
    }

    /**
     * Posts request 3003 for the current page of 20 top-level comments (comment_id "0") of this
     * video.
     */
    public void getCommentList() {
        Map<String, String> map = new HashMap<>();
        map.put("currentPage", String.valueOf(page));
        map.put("showCount", "20");
        map.put("video_id", videoId);
        map.put("comment_id", "0");
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app",
                "3003", map, CommentListResponse.class, new JsonHttpRepSuccessListener<CommentListResponse>() {
                    @Override
                    public void onRequestSuccess(CommentListResponse obj, String message) {
                        try {
                            Utils.onLoad(true, obj.list.size(), xListView);
                            // Page 1 replaces the list, as on refresh or after a new comment;
                            // later pages append to it.
                            if (page == 1) {
                                commentList.clear();
                            }
                            commentList.addAll(obj.list);
                            adapterCommentVideo.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // A failed load undoes the increment from onLoadMore, so page 3 failing
                        // leaves page at 2 and the next load-more asks for 3 again; page 1 stays
                        // 1.
                        if (page > 1) {
                            --page;
                        }
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int state_code, byte[] data, Map<String, String> headers) {
                        if (page > 1) {
                            --page;
                        }
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 999 with RESULT_OK counts here: the share counter in obj is
        // incremented and shown, then point type 10 is reported.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            tvShare.setText(String.valueOf(++obj.shortvideo_details.share_total));
            getPointCallBack("10", "");
        }
    }

    /**
     * The share dialog is built once with the video's link data and reused by later taps, so its
     * content reflects the details at first use.
     */
    private void showShareDialog() {
        if (obj == null || obj.shortvideo_details == null) {
            return;
        }
        if (shareDialog == null) {
            ShareToFiverResponse shareToFiverResponse = new ShareToFiverResponse();
            shareToFiverResponse.link_snsid = videoId;
            shareToFiverResponse.link_coverimg = obj.shortvideo_details.coverimg;
            shareToFiverResponse.link_title = obj.shortvideo_details.title;
            shareToFiverResponse.link_type = "2";
            shareToFiverResponse.link_description = "分享短视频至小五圈";
            shareToFiverResponse.link_url = obj.shortvideo_details.share_url;
            shareToFiverResponse.link_content = obj.shortvideo_details.describe;
            shareDialog = new ShareDialog(ShortVideoDetailsActivity.this, shareToFiverResponse, "short");
            shareDialog.setOnShareDoneListener(new ShareDialog.OnShareDoneListener() {
                @Override
                public void onShareDone(String type) {
                    // Any share type other than "0" increments the share counter locally and
                    // reports point type 4.
                    if (!type.equals("0")) {
                        tvShare.setText(String.valueOf(++obj.shortvideo_details.share_total));
                        getPointCallBack("4", "");
                    }
                }
            });
        }
        shareDialog.show();
    }

    /**
     * The dialog is closed before the order request so the pay flow continues from getPayInfo.
     */
    private void showPayVideoDialog(double money, List<AmountInfoResponse.RewardList> list) {
        PayVideoDialog payVideoDialog = new PayVideoDialog(ShortVideoDetailsActivity.this, money, list);
        payVideoDialog.setOnPaySubmitListener(new PayVideoDialog.OnPaySubmitListener() {
            @Override
            public void onPaySubmit(String type, String phone_code, String total_fee) {
                payVideoDialog.dismiss();
                getPayInfo(type, phone_code, total_fee);
            }
        });
        payVideoDialog.show();
    }

    /**
     * Fills a WeChat PayReq from the server's order fields and sends it through the registered
     * api; the fixed packageValue "Sign=WXPay" is the value the WeChat SDK expects for app
     * payments.
     */
    private void wechatPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        req.extData = "app data"; // optional
        api.sendReq(req);
    }

    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.payV2 blocks until Alipay finishes, so it runs on a new thread and hands
                // its result map to mHandler tagged with SDK_PAY_FLAG.
                PayTask alipay = new PayTask(ShortVideoDetailsActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Posts request 3011 for a reward order and then starts the payment chosen by type, saving the
     * order number first so the completion report can send it.
     */
    private void getPayInfo(String type, String phone_code, String total_fee) {
        Map<String, String> map = new HashMap<>();
        map.put("video_id", videoId);
        map.put("pay_type", type);
        map.put("phone_code", phone_code);
        map.put("total_fee", total_fee);
        AsynHttpRequest.httpPost(true, this, "https://api.example/base/version1.0/app",
                "3011", map, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
                    @Override
                    public void onRequestSuccess(PayInfoResponse obj, String message) {
                        try {
                            // Type "1" pays with Alipay, type "2" with WeChat, and any other type
                            // is treated as already paid, reporting point type 11 and showing the
                            // thank-you dialog right away.
                            if (type.equals("1")) {
                                orderNo = obj.order_sn;
                                payV2(obj.alipaypost);
                            } else if (type.equals("2")) {
                                orderNo = obj.orderno;
                                wechatPay(obj.appid, obj.partnerid, obj.prepayid, obj.noncestr, obj.timestamp, obj.sign);
                            } else {
                                orderNo = obj.orderno;
                                getPointCallBack("11", orderNo);
                                showPayDoneDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(ShortVideoDetailsActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int state_code, byte[] data, Map<String, String> headers) {
                        Utils.showToast(ShortVideoDetailsActivity.this, "网络开小差啦");
                    }
                });
    }

    /**
     * @description 评论
     */

    public void commentSubmit() {
        // The reply prefix is stripped again here because the send button reaches this method
        // without the editor action's check.
        String content = etInput.getText().toString().replace(atContent, "");
        if (Utils.isEmpty(content)) {
            Utils.showToast(this, "请输入评论内容");
            return;
        }
        Utils.dismissInputPad(this, etInput);
        Map<String, String> map = new HashMap<>();
        map.put("video_id", videoId);
        // atId makes this a reply when a reply was started and a top-level comment when it is "0".
        map.put("parent", atId);
        map.put("content", content);
        AsynHttpRequest.httpPost(true, this, "https://api.example/base/version1.0/app",
                "3004", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String message) {
                        try {
                            Utils.showToast(ShortVideoDetailsActivity.this, message);
                            // The local comment total is incremented and shown in both the toolbar
                            // and the list header.
                            int comments = ++ShortVideoDetailsActivity.this.obj.shortvideo_details.comment_total;
                            tvComment.setText(String.valueOf(comments));
                            tvCount.setText("全部评论（" + comments + "）");
                            etInput.setText("");
                            atId = "0";

                            // After a successful post the list scrolls to the top and reloads from
                            // page 1 so the new comment appears.
                            xListView.setSelection(0);
                            page = 1;
                            getCommentList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(ShortVideoDetailsActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int state_code, byte[] data, Map<String, String> headers) {
                        Utils.showToast(ShortVideoDetailsActivity.this, "网络开小差啦");
                    }
                });
    }

    private void showPayDoneDialog() {
        PayDoneDialog payDoneDialog = new PayDoneDialog(ShortVideoDetailsActivity.this, "谢谢打赏");
        payDoneDialog.setOnCancelListener(new PayDoneDialog.OnCancelListener() {
            @Override
            public void onCancelDone() {

            }
        });
        payDoneDialog.show();
    }

    public void collectSubmit() {
        if (obj == null || obj.shortvideo_details == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("video_id", videoId);
        // Sends "1" to collect when not yet collected and "0" to remove; for collect_total 5 and
        // is_collect 0 the request sends "1", and on success the view shows 6 with the filled
        // icon.
        map.put("type", obj.shortvideo_details.is_collect == 0 ? "1" : "0");
        AsynHttpRequest.httpPost(true, this, "https://api.example/base/version1.0/app",
                "3006", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String message) {
                        try {
                            // State is flipped only after the server accepts, so a failed request
                            // leaves the count and icon unchanged.
                            if (ShortVideoDetailsActivity.this.obj.shortvideo_details.is_collect == 0) {
                                ShortVideoDetailsActivity.this.obj.shortvideo_details.is_collect = 1;
                                ++ShortVideoDetailsActivity.this.obj.shortvideo_details.collect_total;
                            } else {
                                ShortVideoDetailsActivity.this.obj.shortvideo_details.is_collect = 0;
                                --ShortVideoDetailsActivity.this.obj.shortvideo_details.collect_total;
                            }
                            tvCollect.setText(String.valueOf(ShortVideoDetailsActivity.this.obj.shortvideo_details.collect_total));
                            tvCollect.setCompoundDrawablesWithIntrinsicBounds(ShortVideoDetailsActivity.this.obj.shortvideo_details.is_collect == 0 ? R.drawable.icon_sc_n : R.drawable.icon_sc_s, 0, 0, 0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(ShortVideoDetailsActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int state_code, byte[] data, Map<String, String> headers) {
                        Utils.showToast(ShortVideoDetailsActivity.this, "网络开小差啦");
                    }
                });
    }

    public void praiseSubmit() {
        if (obj == null || obj.shortvideo_details == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("video_id", videoId);
        // Video praise uses the same toggle rule as collecting, with type2 "1" and comment_id "0"
        // marking the video itself rather than a comment.
        map.put("type", obj.shortvideo_details.is_praise == 0 ? "1" : "0");
        map.put("type2", "1");
        map.put("comment_id", "0");
        AsynHttpRequest.httpPost(true, this, "https://api.example/base/version1.0/app",
                "3007", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String message) {
                        try {
                            if (ShortVideoDetailsActivity.this.obj.shortvideo_details.is_praise == 0) {
                                ShortVideoDetailsActivity.this.obj.shortvideo_details.is_praise = 1;
                                ++ShortVideoDetailsActivity.this.obj.shortvideo_details.praise_total;
                            } else {
                                ShortVideoDetailsActivity.this.obj.shortvideo_details.is_praise = 0;
                                --ShortVideoDetailsActivity.this.obj.shortvideo_details.praise_total;
                            }
                            tvPraise.setText(String.valueOf(ShortVideoDetailsActivity.this.obj.shortvideo_details.praise_total));
                            tvPraise.setCompoundDrawablesWithIntrinsicBounds(ShortVideoDetailsActivity.this.obj.shortvideo_details.is_praise == 0 ? R.drawable.icon_pinglun_dz : R.drawable.icon_pinglun_dz_s, 0, 0, 0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(ShortVideoDetailsActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int state_code, byte[] data, Map<String, String> headers) {
                        Utils.showToast(ShortVideoDetailsActivity.this, "网络开小差啦");
                    }
                });
    }

    /**
     * 举报评论
     *
     * @param comment_id
     */

    private void showReportDialog(final String comment_id) {
        ReportDialog reportDialog = new ReportDialog(ShortVideoDetailsActivity.this);
        reportDialog.setOnCancelListener(new ReportDialog.OnCancelListener() {
            @Override
            public void onCancelDone(String type) {
                // A dialog result of "0" sends nothing; any other value is posted with the comment
                // id as the report type.
                if (!"0".equals(type)) {
                    reportVideo(comment_id, type);
                }
            }
        });
        reportDialog.show();
    }

    /**
     * Posts request 3009 for the reported comment and shows the server's message on success.
     */
    private void reportVideo(String comment_id, final String type) {
        Map<String, String> map = new HashMap<>();
        map.put("comment_id", comment_id);
        map.put("type", type);
        AsynHttpRequest.httpPost(true, this, "https://api.example/base/version1.0/app",
                "3009", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String message) {
                        try {
                            Utils.showToast(ShortVideoDetailsActivity.this, message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(ShortVideoDetailsActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int state_code, byte[] data, Map<String, String> headers) {
                        Utils.showToast(ShortVideoDetailsActivity.this, "网络开小差啦");
                    }
                });
    }

    /**
     * 评论点赞
     *
     * @param data
     */

    public void praiseItemSubmit(final CommentListResponse.CommentList data) {
        Map<String, String> map = new HashMap<>();
        map.put("video_id", videoId);
        // Comment praise sends type2 "2" with the comment's id; is_praise and praise_total are
        // strings, so "1" means already liked and the request sends "0" to undo.
        map.put("type", data.is_praise.equals("1") ? "0" : "1");
        map.put("type2", "2");
        map.put("comment_id", data.id);
        AsynHttpRequest.httpPost(true, this, "https://api.example/base/version1.0/app",
                "3007", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String message) {
                        try {
                            // For praise_total "3" and is_praise "0", success sets is_praise to
                            // "1" and praise_total to "4", then the adapter redraws the changed
                            // row.
                            if (data.is_praise.equals("1")) {
                                data.is_praise = "0";
                                data.praise_total = String.valueOf(Integer.valueOf(data.praise_total).intValue() - 1);
                            } else {
                                data.is_praise = "1";
                                data.praise_total = String.valueOf(Integer.valueOf(data.praise_total).intValue() + 1);
                            }
                            adapterCommentVideo.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(ShortVideoDetailsActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int state_code, byte[] data, Map<String, String> headers) {
                        Utils.showToast(ShortVideoDetailsActivity.this, "网络开小差啦");
                    }
                });
    }

    /**
     * 获取打赏规则及金额
     */

    public void getAmountInfo() {
        // Posts request 11 with no parameters and opens the reward dialog with the returned money
        // and reward_rule list.
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPost(true, this, "https://api.example/base/version1.0/app",
                "11", map, AmountInfoResponse.class, new JsonHttpRepSuccessListener<AmountInfoResponse>() {
                    @Override
                    public void onRequestSuccess(AmountInfoResponse obj, String message) {
                        try {
                            showPayVideoDialog(obj.money, obj.reward_rule);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(ShortVideoDetailsActivity.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int state_code, byte[] data, Map<String, String> headers) {
                        Utils.showToast(ShortVideoDetailsActivity.this, "网络开小差啦");
                    }
                });
    }

    /**
     * Idle input bar: emoji panel and emoji and send buttons hidden, reward button shown.
     */
    private void showInitStatus() {
        ll_emoji2.setVisibility(View.GONE);
        ivReward.setVisibility(View.VISIBLE);
        ivEmoji.setVisibility(View.GONE);
        btnSend.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Each action except the emoji toggle resets the input bar to its idle state before
        // acting.
        switch (view.getId()) {
            case R.id.tv_video_details_collect:
                showInitStatus();
                collectSubmit();
                break;
            case R.id.tv_video_details_comment:
                showInitStatus();
                // Focus and keyboard are delayed 100 ms after the bar reset before they are
                // requested.
                etInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etInput.requestFocus();
                        Utils.showInputPad(ShortVideoDetailsActivity.this, etInput);
                    }
                }, 100);
                break;
            case R.id.tv_video_details_praise:
                showInitStatus();
                praiseSubmit();
                break;
            case R.id.tv_video_details_share:
                showInitStatus();
                showShareDialog();
                break;
            case R.id.iv_short_video_details_ad:
                showInitStatus();
                // An ad flagged islogin "1" sends a guest to login; otherwise the ad's URL opens
                // in WebAc with its title.
                if (adList.get(0).islogin.equals("1") && Utils.isEmpty(preferences.getUserId())) {
                    mSwipeBackHelper.forward(LoginActivity.class);
                } else {
                    mSwipeBackHelper.forward(new Intent(ShortVideoDetailsActivity.this, WebAc.class)
                            .putExtra("title", adList.get(0).title)
                            .putExtra("url", adList.get(0).url));
                }
                break;
            case R.id.iv_short_video_details_pay:
                showInitStatus();
                getAmountInfo();
                break;
            case R.id.iv_short_video_details_emoji:
                // Opening the panel sets isEmojiClicked before closing the keyboard so the hide
                // callback leaves the layout alone, then shows the panel after 500 ms; tapping
                // again while it is open returns to idle.
                if (ll_emoji2.getVisibility() == View.GONE) {
                    isEmojiClicked = true;
                    Utils.dismissInputPad(ShortVideoDetailsActivity.this, etInput);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll_emoji2.setVisibility(View.VISIBLE);
                            ivReward.setVisibility(View.GONE);
                            ivEmoji.setVisibility(View.VISIBLE);
                            btnSend.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                } else {
                    showInitStatus();
                }
                break;
            case R.id.btn_short_video_details_send:
                showInitStatus();
                commentSubmit();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1, which makes the response replace the list.
        page = 1;
        getCommentList();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; getCommentList's failure paths lower it again.
        ++page;
        getCommentList();
    }

    @Override
    public void back(View view) {
        // The on-screen back control closes the emoji panel first and finishes only when it is
        // already hidden.
        if (ll_emoji2.getVisibility() == View.GONE) {
            finish();
        } else {
            ll_emoji2.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the emoji panel first, then lets the player handle it, and finishes only
        // when neither did; the back key-down is always consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (ll_emoji2.getVisibility() == View.GONE) {
                if (play == null || !play.onBackPressed()) {
                    finish();
                }
            } else {
                ll_emoji2.setVisibility(View.GONE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("HandlerLeak")
    private Handler mUIHandler2 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_EMOJI_CHANGE2:
                    emojiWidget2.refreshWidgetUI(msg);
                    break;
            }
        }
    };
    /**
     * Tag for the Alipay result message sent from payV2's worker thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The message carries the result map returned by PayTask.payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        getPointCallBack("11", orderNo);
                        // On status "9000" point type 11 is reported with the saved orderNo and
                        // the thank-you dialog appears; any other status shows a payment-failed
                        // toast.
                        showPayDoneDialog();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Utils.showToast(ShortVideoDetailsActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
