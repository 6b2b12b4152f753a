/*
 * Shows a paged list of radio episodes fetched from the server, lets the user sort it by period or
 * by listener count, and plays episode audio through the shared MediaManager. Pull-to-refresh and
 * the sort tabs reset pageNum to 1, and load-more increments it; then getRadioList fetches that
 * page and hands the result to initRecy. initRecy replaces the list on page one, which also stops
 * playback and clears playingIndex, and appends on later pages. The bottom play button and each
 * row's status icon share playingIndex and each item's playing flag, then call
 * notifyDataSetChanged so the rows redraw from that state.
 */
package com.oblatra.xwjk.find;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.bean.RadioListBean;
import com.oblatra.xwjk.netnew.ApiDal;
import com.oblatra.xwjk.netnew.MyObserver;
import com.oblatra.xwjk.recyHelper.RecycleHolder;
import com.oblatra.xwjk.recyHelper.RecyclerAdapter;
import com.oblatra.xwjk.section.base.BaseInitActivity;
import com.oblatra.xwjk.tools.MediaManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//听电台列表
public class RadioListActivity extends BaseInitActivity {

    /**
     * tv_num shows the online count from the latest response, and tv_null replaces the list when
     * page one comes back empty.
     */
    TextView tv_num, tv_all, tv_qishu, tv_shouting, tv_play, tv_null;
    RecyclerView recy;
    SmartRefreshLayout refresh_layout;
    /**
     * pageNum is the page most recently requested. pageSize is sent with each request and also
     * decides when the last page has been reached.
     */
    int pageNum = 1, pageSize = 10;
    /**
     * An empty string means that sort is off. After any tab click at most one of the two is
     * non-empty.
     */
    String isQuestionperiodAsc = "", isListenTotalAsc = "";
    /**
     * Handed to the adapter and to the detail screen. It is cleared and refilled in place, never
     * reassigned.
     */
    List<RadioListBean.Radio> radioList = new ArrayList<>();
    /**
     * Index into radioList of the item last started; -1 means nothing has been started since the
     * list was last loaded from page one.
     */
    int playingIndex = -1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitlesNoBar("小五电台");
        tv_num = findViewById(R.id.tv_num);
        tv_all = findViewById(R.id.tv_all);
        tv_qishu = findViewById(R.id.tv_qishu);
        tv_shouting = findViewById(R.id.tv_shouting);
        tv_play = findViewById(R.id.tv_play);
        refresh_layout = findViewById(R.id.refresh_layout);
        recy = findViewById(R.id.recy);
        tv_null = findViewById(R.id.tv_null);

        recy.setLayoutManager(new LinearLayoutManager(this));
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Load-more is re-enabled here because reaching the last page in getRadioList
                // turns it off.
                pageNum = 1;
                refresh_layout.setEnableLoadMore(true);
                getRadioList();
                // Closes the refresh indicator after a fixed delay, whether or not the request has
                // finished.
                refreshLayout.finishRefresh(1000);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before fetching; getRadioList rolls it back if this page fails.
                pageNum++;
                getRadioList();
                refreshLayout.finishLoadMore(1000);
            }
        });

        pageNum = 1;
        getRadioList();

        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_all.setBackgroundResource(R.drawable.theme_bg_20);
                tv_qishu.setBackgroundResource(0);
                tv_shouting.setBackgroundResource(0);
                tv_all.setTextColor(Color.parseColor("#ffffff"));
                tv_qishu.setTextColor(Color.parseColor("#333333"));
                tv_shouting.setTextColor(Color.parseColor("#333333"));
                // Clears both sorts. autoRefresh runs the refresh listener, so the list reloads
                // from page one.
                isListenTotalAsc = "";
                isQuestionperiodAsc = "";
                refresh_layout.autoRefresh();
            }
        });
        tv_qishu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_qishu.setBackgroundResource(R.drawable.theme_bg_20);
                tv_all.setBackgroundResource(0);
                tv_shouting.setBackgroundResource(0);
                tv_qishu.setTextColor(Color.parseColor("#ffffff"));
                tv_all.setTextColor(Color.parseColor("#333333"));
                tv_shouting.setTextColor(Color.parseColor("#333333"));
                isListenTotalAsc = "";
                // From the initial empty value the first tap gives "0", then taps alternate "1",
                // "0", "1". The listener-count sort is cleared so only this one is sent.
                isQuestionperiodAsc = isQuestionperiodAsc.equals("0")?"1":"0";
                refresh_layout.autoRefresh();
            }
        });
        tv_shouting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_shouting.setBackgroundResource(R.drawable.theme_bg_20);
                tv_qishu.setBackgroundResource(0);
                tv_all.setBackgroundResource(0);
                tv_shouting.setTextColor(Color.parseColor("#ffffff"));
                tv_qishu.setTextColor(Color.parseColor("#333333"));
                tv_all.setTextColor(Color.parseColor("#333333"));
                // Same toggle as the period tab: "" becomes "0", then alternates between "1" and
                // "0", with the period sort cleared.
                isListenTotalAsc = isListenTotalAsc.equals("0")?"1":"0";
                isQuestionperiodAsc = "";
                refresh_layout.autoRefresh();
            }
        });

        tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to play yet
                if (radioList.isEmpty()) {
                    return;
                }
                // Nothing started since the last reload, so the first item is started.
                if (playingIndex < 0) {
                    playingIndex = 0;
                    radioList.get(0).setPlaying(true);
                    tv_play.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_pause_alist, 0, 0, 0);
                    radioList.get(playingIndex).setPlaying(true);
                    // Releases any previous player first, so only one episode plays at a time.
                    MediaManager.release();
                    MediaManager.playSound(radioList.get(playingIndex).getAudio(), new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Reads playingIndex when playback finishes, not when it started.
                            radioList.get(playingIndex).setPlaying(false);
                            tv_play.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_play_alist, 0, 0, 0);
                            recy.getAdapter().notifyDataSetChanged();
                        }
                    });
                } else {
                    // An item is already current: the button pauses or resumes it depending on
                    // MediaManager.isPause and keeps that item's flag in step.
                    if (MediaManager.isPause) {
                        MediaManager.resume();
                        tv_play.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_pause_alist, 0, 0, 0);
                        radioList.get(playingIndex).setPlaying(true);
                    } else {
                        MediaManager.pause();
                        tv_play.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_play_alist, 0, 0, 0);
                        radioList.get(playingIndex).setPlaying(false);
                    }
                }
                // Redraws every row so the row icons match the new playing flags.
                recy.getAdapter().notifyDataSetChanged();
            }
        });
    }

    private void getRadioList() {
        // Captured so a response can be matched against the page that was current when it was
        // requested.
        final int requestPage = pageNum;
        // Page number and size go out as strings, and both sort values are always sent, empty or
        // not.
        ApiDal.getInstance().getUserService().getRadioList("", pageNum + "", pageSize + "", isQuestionperiodAsc, isListenTotalAsc).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<RadioListBean>() {
                    @Override
                    public void onSuccesss(RadioListBean radioListBean) {
                        // Drops a stale response. Example: page 2 is loading when the user
                        // refreshes and pageNum becomes 1; the page 2 result arrives with
                        // requestPage 2 ≠ 1 and is ignored.
                        if (requestPage != pageNum)
                            return;
                        if (pageNum == 1) {
                            // An empty first page shows tv_null and returns before initRecy.
                            // radioList, the playback state and tv_num keep their earlier values.
                            if (radioListBean.getData().getList().isEmpty()) {
                                tv_null.setVisibility(View.VISIBLE);
                                recy.setVisibility(View.GONE);
                                return;
                            }
                            tv_null.setVisibility(View.GONE);
                            recy.setVisibility(View.VISIBLE);
                        }
                        // Fewer items than pageSize marks the last page, e.g. 7 < 10. A last page
                        // of exactly 10 leaves load-more on, and the next load appends nothing.
                        if (radioListBean.getData().getList().size() < pageSize)
                            refresh_layout.setEnableLoadMore(false);
                        initRecy(radioListBean.getData().getList());
                        tv_num.setText(radioListBean.getData().getListenTotal() + "人在线");
                    }

                    @Override
                    protected void onFaild(int code, String msg) {
                        super.onFaild(code, msg);
                        // Rolls back only when this request is still the current one and was past
                        // page one. Example: page 3 fails, pageNum returns to 2, and the next
                        // load-more asks for 3 again.
                        if (requestPage > 1 && pageNum == requestPage)
                            pageNum = requestPage - 1;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Same rollback as onFaild, for errors that reach onError.
                        if (requestPage > 1 && pageNum == requestPage)
                            pageNum = requestPage - 1;
                    }
                });
    }

    private void initRecy(List<RadioListBean.Radio> list) {
        // Page one replaces the contents; any later page is appended.
        if (pageNum == 1) {
            // Playback stops on reload because playingIndex refers to positions in the old list.
            MediaManager.release();
            playingIndex = -1;
            tv_play.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_play_alist, 0, 0, 0);
            radioList.clear();
            radioList.addAll(list);
            // The adapter is built once, on the first non-empty page one, and later reloads only
            // notify it.
            if (recy.getAdapter() == null) {
                recy.setAdapter(new RecyclerAdapter<RadioListBean.Radio>(mContext, radioList, R.layout.item_audio) {
                    @Override
                    public void convert(RecycleHolder holder, RadioListBean.Radio data, int position) {
                        ImageView iv_status = (ImageView) holder.getView(R.id.iv_status);
                        TextView view1 = (TextView) holder.getView(R.id.tv_name);
                        TextView view2 = (TextView) holder.getView(R.id.tv_num);
                        view1.setText("第" + data.getQuestionperiod() + "期|" + data.getTitle());
                        view2.setText(data.getListenTotal() + "人收听");
                        // The current row keeps its grey title even while paused. The icon below
                        // follows the item's own playing flag instead.
                        if (playingIndex == position) {
                            view1.setTextColor(Color.parseColor("#999999"));
                        } else {
                            view1.setTextColor(Color.parseColor("#333333"));
                        }
                        if (data.isPlaying()) {
                            iv_status.setImageResource(R.mipmap.ic_pause_alist_big);
                        } else {
                            iv_status.setImageResource(R.mipmap.ic_play_alist_big);
                        }
                        iv_status.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap on the current row toggles pause and resume, updating this
                                // row's icon and the bottom button together.
                                if (playingIndex == position) {
                                    if (MediaManager.isPause) {
                                        MediaManager.resume();
                                        data.setPlaying(true);
                                        iv_status.setImageResource(R.mipmap.ic_pause_alist_big);
                                        tv_play.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_pause_alist, 0, 0, 0);
                                    } else {
                                        MediaManager.pause();
                                        data.setPlaying(false);
                                        iv_status.setImageResource(R.mipmap.ic_play_alist_big);
                                        tv_play.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_play_alist, 0, 0, 0);
                                    }
                                } else {
                                    // A tap on another row makes it current and sets the playing
                                    // flag on this item alone, clearing it on all others.
                                    playingIndex = position;
                                    for (int i = 0; i < radioList.size(); i++) {
                                        if (playingIndex == i) {
                                            radioList.get(i).setPlaying(true);
                                        } else {
                                            radioList.get(i).setPlaying(false);
                                        }
                                    }
                                    tv_play.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_pause_alist, 0, 0, 0);
                                    // The old player is released before the new audio starts.
                                    MediaManager.release();
                                    MediaManager.playSound(data.getAudio(), new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            // playingIndex is read when playback ends, so it
                                            // refers to whichever item is current at that moment.
                                            radioList.get(playingIndex).setPlaying(false);
                                            tv_play.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_play_alist, 0, 0, 0);
                                            recy.getAdapter().notifyDataSetChanged();
                                        }
                                    });
                                }
                                // Redraws all rows so the previously playing row loses its pause
                                // icon and grey title.
                                recy.getAdapter().notifyDataSetChanged();
                            }
                        });
                    }
                }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void OnItemClickListener(View view, int position) {
                        // Passes the whole list and the tapped position to the detail screen.
                        // radioList is created as an ArrayList, which implements Serializable, so
                        // the cast holds at runtime.
                        RadioDetailActivity.startAction(RadioListActivity.this, (Serializable) radioList, position);
                    }
                }));
            } else {
                recy.getAdapter().notifyDataSetChanged();
            }
        } else {
            // Appending leaves existing positions unchanged, so playingIndex still points at the
            // same item.
            radioList.addAll(list);
            recy.getAdapter().notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback when the screen is destroyed.
        MediaManager.release();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_radio_list;
    }
}
