/*
 * Shows a paged list of comment messages in a pull-to-refresh list and opens the matching detail
 * screen when a row is tapped. The view is built once and kept in a field, and building it sends
 * the first request. getMsgPraiseList posts the current page; its success handler replaces the
 * rows when page is 1 and appends them otherwise, then asks MsgActivity for a new unread count.
 * onRefresh and onLoadMore only change page and the loading flag before calling the same request,
 * so all paths share page, list and the adapter.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.adapter.AdapterMsgPraise;
import com.oblatra.xwjk.circle.TopicDetailsActivity;
import com.oblatra.xwjk.kroom.ArticleDetailsActivity;
import com.oblatra.xwjk.kroom.VideoListActivity2;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.MsgCommentListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgCommentRightFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private View view;
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private List<MsgCommentListResponse.MsgCommentList> list;
    private AdapterMsgPraise adapterMsgPraise;
    private int page = 1;
    private TextView tvEmpty;
    /**
     * Starts true. Either pull gesture sets it false and nothing sets it back, so later reload or
     * empty-label taps also skip the full-screen loading state.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and loads; later calls return the cached view, which keeps
        // its rows and current page.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);
            getMsgPraiseList();
        }
        return view;
    }

    private void initView(View view) {
        xListView = view.findViewById(R.id.lv_list);
        list = new ArrayList<>();
        // The adapter holds this same list instance, so rows change by mutating list and calling
        // notifyDataSetChanged, never by replacing the field.
        adapterMsgPraise = new AdapterMsgPraise(activity, list);
        xListView.setAdapter(adapterMsgPraise);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMsgPraiseList();
            }
        });

        tvEmpty = view.findViewById(R.id.empty);
        tvEmpty.setText("还没有消息哟！\n快去给喜欢的内容点评吧");
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMsgPraiseList();
            }
        });
    }

    public void getMsgPraiseList() {
        // Pull gestures call with the flag already false, so the full-screen loading state shows
        // only for loads that run while it is still true.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", String.valueOf(page));
        params.put("showCount", "20");
        params.put("type", "2");
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "8063",
                params, MsgCommentListResponse.class, new JsonHttpRepSuccessListener<MsgCommentListResponse>() {
                    @Override
                    public void onRequestSuccess(MsgCommentListResponse response, String msg) {
                        // Status is set to SUCCESS first, so if anything below throws, such as a
                        // null response.list or a missing MsgActivity instance, the loading state
                        // still ends and the exception is only printed.
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Page 1 means a fresh load, so old rows go; after onLoadMore moves
                            // page from 1 to 2, the new rows follow the first page's.
                            if (page == 1) list.clear();
                            Utils.onLoad(true, response.list.size(), xListView);
                            list.addAll(response.list);
                            adapterMsgPraise.notifyDataSetChanged();
                            // The empty label is attached only after a success, so before the
                            // first success an empty list shows no prompt.
                            xListView.setEmptyView(tvEmpty);
                            // Runs after every successful load, load-more pages included.
                            MsgActivity.instance.getUnreadNum();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // Server-reported failure shows its message in the error state; rows
                        // already loaded stay in list.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int status, byte[] data, Map<String, String> responseHeaders) {
                        // Any transport failure shows the no-network state; isNoNet, status and
                        // the body are not read.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MsgCommentListResponse.MsgCommentList msgCommentList = (MsgCommentListResponse.MsgCommentList) parent.getItemAtPosition(position);
        // Type "1" opens an article, "2" a video list with collect set, "3" and "4" the same topic
        // screen; any other type does nothing. Each branch casts the host to BaseFragmentActivity,
        // so the fragment must live in one.
        if (msgCommentList.type.equals("1")) {
            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, ArticleDetailsActivity.class)
                    .putExtra("articleId", msgCommentList.main_id));
        } else if (msgCommentList.type.equals("2")) {//课程
            Bundle bundle = new Bundle();
            bundle.putBoolean("collect", true);
            bundle.putString("id", msgCommentList.main_id);
            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, VideoListActivity2.class).putExtras(bundle));
        } else if (msgCommentList.type.equals("3") || msgCommentList.type.equals("4")) {//话题
            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, TopicDetailsActivity.class)
                    .putExtra("topicId", msgCommentList.main_id).putExtra("commentNow", false));
        }

    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // Back to page 1 so the success handler clears the old rows before adding the new first
        // page.
        page = 1;
        getMsgPraiseList();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Moved before the request, so the request asks for the next page and its rows are
        // appended.
        page++;
        getMsgPraiseList();
    }
}
