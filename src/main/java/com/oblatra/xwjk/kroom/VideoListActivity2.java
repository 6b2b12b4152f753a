/*
 * Shows short videos in one of two modes chosen in onCreate: a single address played by the
 * layout's AliyunVodPlayerView, or a paged list played through one AliPlayer. In list mode,
 * getShortVideoList appends pages to both the videos list and the adapter, and the scroll listener
 * calls playAt. playAt moves the one SurfaceView into the settled page and restarts the player on
 * that page's address. operate and shared post praise, collect and share actions and refresh the
 * page with a payload. The lifecycle and key methods act on whichever player exists, each checking
 * for null because only one mode is set up.
 */
package com.oblatra.xwjk.kroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.apsara.alivclittlevideo.constants.ShortVideoListResponse;
import com.aliyun.apsara.alivclittlevideo.view.video.LittleVideoListAdapter;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.source.UrlSource;
import com.aliyun.vodplayerview.constants.PlayParameter;
import com.aliyun.vodplayerview.utils.database.DatabaseManager;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.GetPointResponse;
import com.oblatra.xwjk.response.ShareToFiverResponse;
import com.oblatra.xwjk.tools.StatusBarUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the single video whose address arrives in the "url" intent extra, through the
 * AliyunVodPlayerView from the layout. Without "url" it is the short-video list: one video a
 * page, played as its page comes into view, opening on the video whose id is the "id" extra.
 */
public class VideoListActivity2 extends BaseActivity {
    /**
     * Set only in url mode, from initAliyunPlayerView until onDestroy nulls it; stays null in list
     * mode, which is what the lifecycle and key handlers test.
     */
    private AliyunVodPlayerView mAliyunVodPlayerView = null;
    private RecyclerView recyclerView;
    private LittleVideoListAdapter adapter;
    /**
     * Gets the same lists, in the same order, that the adapter is given, so its indexes are used
     * as adapter positions in playAt, operate and shared.
     */
    private final List<ShortVideoListResponse.ShortVideoList> videos = new ArrayList<>();
    /**
     * One player and one surface serve every page; playAt moves the surface to whichever page
     * plays.
     */
    private AliPlayer player;
    private SurfaceView surfaceView;
    /**
     * Next page to request; it starts at 1 and advances only on a successful response, so a failed
     * page is asked for again.
     */
    private int page = 1;
    /**
     * Adapter position now playing, or -1 before anything has played; getShortVideoList uses -1 to
     * tell the first load from later ones.
     */
    private int current = -1;
    /**
     * Turns false once a page returns fewer than 20 videos, which stops further fetches.
     */
    private boolean hasMore = true;
    /**
     * True while a page request is in flight, so playAt does not start a second one; every outcome
     * resets it.
     */
    private boolean loading;
    /**
     * Id of the video to open on; nulled once it is found among the loaded videos.
     */
    private String openId;
    /**
     * Position of the video whose share dialog was opened last; shared reads it, including when
     * the result comes back through onActivityResult.
     */
    private int sharePos;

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
        // Any non-null "url" extra, even an empty one, selects single-video mode.
        if (getIntent().getStringExtra("url") != null) {
            initAliyunPlayerView();
        } else {
            initVideoList();
        }
    }

    private void initVideoList() {
        findViewById(R.id.video_view3).setVisibility(View.GONE);
        openId = getIntent().getStringExtra("id");
        surfaceView = new SurfaceView(this);
        player = AliPlayerFactory.createAliPlayer(this);
        // The surface has no parent yet; playAt adds it to a page before anything is shown.
        player.setDisplay(surfaceView.getHolder());
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // playAt only calls prepare, so each new source starts here once it is ready.
                player.start();
            }
        });
        // The cover stays on until the video shows.
        player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                // playAt sets current before prepare, so this finds the page being played; the
                // holder is null if that page is no longer laid out.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(current);
                if (holder != null) {
                    ((LittleVideoListAdapter.MyHolder) holder).getCoverView().setVisibility(View.INVISIBLE);
                }
            }
        });

        recyclerView = findViewById(R.id.recycler_video_list);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Snaps scrolling to whole items, so one video fills the screen at a time.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        adapter = new LittleVideoListAdapter(this);
        adapter.setOnVideoOperation(new LittleVideoListAdapter.OnVideoOperation() {
            @Override
            public void onPraiseClick(int pos, LittleVideoListAdapter adapter, TextView view, ShortVideoListResponse.ShortVideoList video) {
                operate("3007", pos, video);
            }

            @Override
            public void onCommentClick(int pos, TextView view, ShortVideoListResponse.ShortVideoList video) {
                mSwipeBackHelper.forward(new Intent(VideoListActivity2.this, ShortVideoDetailsActivity.class)
                        .putExtra("videoId", video.id));
            }

            @Override
            public void onCollectionClick(int pos, LittleVideoListAdapter adapter, TextView view, ShortVideoListResponse.ShortVideoList video) {
                operate("3006", pos, video);
            }

            @Override
            public void onShareClick(int pos, TextView view, ShortVideoListResponse.ShortVideoList video) {
                ShareToFiverResponse share = new ShareToFiverResponse();
                share.link_snsid = video.id;
                share.link_coverimg = video.coverimg;
                share.link_title = video.title;
                share.link_type = "2";
                share.link_description = "分享短视频至小五圈";
                share.link_url = video.share_url;
                share.link_content = video.describe;
                sharePos = pos;
                ShareDialog dialog = new ShareDialog(VideoListActivity2.this, share, "short");
                dialog.setOnShareDoneListener(new ShareDialog.OnShareDoneListener() {
                    @Override
                    public void onShareDone(String type) {
                        // Any share type other than "0" counts as a share to another app, with
                        // point type 4.
                        if (!type.equals("0")) {
                            shared("4");
                        }
                    }
                });
                dialog.show();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Between pages no item is fully visible and the call returns -1, which playAt
                    // ignores.
                    playAt(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
                }
            }
        });
        getShortVideoList();
    }

    /**
     * The short videos, a page of 20 at a time; the next page is asked for when the last video
     * comes into view.
     */
    private void getShortVideoList() {
        loading = true;
        Map<String, String> map = new HashMap<>();
        map.put("currentPage", String.valueOf(page));
        map.put("showCount", "20");
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app",
                "3001", map, ShortVideoListResponse.class, new JsonHttpRepSuccessListener<ShortVideoListResponse>() {
                    @Override
                    public void onRequestSuccess(ShortVideoListResponse response, String message) {
                        loading = false;
                        // A page of 20 means more may follow, while a page of 13 ends the list; a
                        // last page of exactly 20 leads to one more request that comes back empty.
                        hasMore = response.list.size() == 20;
                        page++;
                        videos.addAll(response.list);
                        adapter.addMoreData(response.list);
                        // Once something is playing, later pages are only appended.
                        if (current >= 0) {
                            return;
                        }
                        int start = 0;
                        // The search scans every loaded video on each call; nulling openId ends
                        // the loop, so the first match is kept. For example, an id at index 25 is
                        // missed in the first 20, page 2 is fetched, and start becomes 25.
                        for (int i = 0; openId != null && i < videos.size(); i++) {
                            if (openId.equals(videos.get(i).id)) {
                                start = i;
                                openId = null;
                            }
                        }
                        // A video further down is looked for on the next page.
                        if (openId != null && hasMore) {
                            getShortVideoList();
                            return;
                        }
                        // If the id is never found and no pages remain, start stays 0 and the
                        // first video plays.
                        final int first = start;
                        recyclerView.scrollToPosition(first);
                        // playAt needs a laid-out holder, so it is posted to run after the scroll
                        // has taken effect; run at once, it would find no holder and return
                        // without playing.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                playAt(first);
                            }
                        });
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // Clearing the flag lets the next visit to the last page retry the same
                        // page number.
                        loading = false;
                        Utils.showToast(VideoListActivity2.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int state_code, byte[] data, Map<String, String> headers) {
                        loading = false;
                        Utils.showToast(VideoListActivity2.this, "网络开小差啦");
                    }
                });
    }

    private void playAt(int position) {
        // Ignores -1 from the scroll listener, the page already playing and positions past the
        // loaded videos.
        if (position < 0 || position == current || position >= videos.size()) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // current is left unchanged, so a later call for the same position can still start it.
            return;
        }
        current = position;
        // A view can have only one parent and adding it elsewhere would throw, so the surface is
        // detached from the previous page first.
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        ((LittleVideoListAdapter.MyHolder) holder).playerView.addView(surfaceView);
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(videos.get(position).video_url);
        // The previous video is stopped before its source is replaced; the prepared listener
        // starts the new one.
        player.stop();
        player.setDataSource(urlSource);
        player.prepare();
        // Reaching the last loaded video fetches the next page, e.g. with 20 loaded, settling on
        // position 19 asks for page 2.
        if (position == videos.size() - 1 && hasMore && !loading) {
            getShortVideoList();
        }
    }

    /**
     * 3007 praise and 3006 collect, as the video's details screen sends them; each toggles.
     */
    private void operate(final String action, final int pos, final ShortVideoListResponse.ShortVideoList video) {
        final boolean praise = action.equals("3007");
        Map<String, String> map = new HashMap<>();
        map.put("video_id", video.id);
        // Sends "1" to set the mark when the flag is 0 and "0" to clear it, e.g. is_praise 0 sends
        // type "1".
        map.put("type", (praise ? video.is_praise : video.is_collect) == 0 ? "1" : "0");
        // Only a praise carries type2 and comment_id.
        if (praise) {
            map.put("type2", "1");
            map.put("comment_id", "0");
        }
        AsynHttpRequest.httpPost(true, this, "https://api.example/base/version1.0/app",
                action, map, Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String message) {
                        if (praise) {
                            // Local counts change only after the server accepts; the flag flips
                            // between 0 and 1, e.g. is_praise 1 lowers praise_total by one and
                            // sets the flag to 0.
                            video.praise_total += video.is_praise == 0 ? 1 : -1;
                            video.is_praise = 1 - video.is_praise;
                        } else {
                            video.collect_total += video.is_collect == 0 ? 1 : -1;
                            video.is_collect = 1 - video.is_collect;
                        }
                        // With a payload the page keeps its holder, and so its player.
                        adapter.notifyItemChanged(pos, action);
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // On failure the video and its page are left as they were.
                        Utils.showToast(VideoListActivity2.this, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int state_code, byte[] data, Map<String, String> headers) {
                        Utils.showToast(VideoListActivity2.this, "网络开小差啦");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 999 with RESULT_OK counts as a share to 小五圈 of the video at sharePos.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            shared("10");
        }
    }

    /**
     * A share of the page's video counts on its page, and earns its points (8042) as on the
     * video's details screen: 4 to another app, 10 to 小五圈.
     */
    private void shared(String pointType) {
        ShortVideoListResponse.ShortVideoList video = videos.get(sharePos);
        video.share_total++;
        // The count shows on the page even without a logged-in user; only the points request needs
        // a user id.
        adapter.notifyItemChanged(sharePos, "share");
        if (Utils.isEmpty(preferences.getUserId())) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", pointType);
        map.put("id", video.id);
        map.put("order_sn", "");
        map.put("invitation_no", "");
        // The points response is not used: each listener is empty.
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

        // Non-null here, since onCreate enters this mode only when the extra is present.
        String statusUrl = getIntent().getStringExtra("url");
        // The title is always empty.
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
        // With autoplay turned on above, the view plays the source once it is ready.
        mAliyunVodPlayerView.setLocalSource(urlSource);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.setAutoPlay(true);
            mAliyunVodPlayerView.onResume();
        }
        // Nothing is started before the first playAt has chosen a video.
        if (player != null && current >= 0) {
            player.start();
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
        if (player != null) {
            // Pausing keeps the current source, so onResume can start it again without preparing.
            player.pause();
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
        if (player != null) {
            player.stop();
            // Nulling the field makes any later onResume or onStop call skip the released player.
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In list mode there is no player view and keys go straight to the default handling.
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

    // A null event skips the delete key check and is passed to super unchanged.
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
