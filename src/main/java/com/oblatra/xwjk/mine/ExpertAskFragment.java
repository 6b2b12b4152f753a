/*
 * Shows a paged list of expert questions in a pull-to-refresh list and opens a question's details
 * when a row is tapped. onCreateView builds the view once and starts the first fetch.
 * getExpertAskList posts the current page, and its callbacks replace the list for page 1 or append
 * to it otherwise, then refresh the shared adapter. onRefresh and onLoadMore set page and
 * showLoadDataLayout before fetching, so each request reads the state they set. Failures switch
 * the loading layout to an error or no-network state, and its reload calls the same fetch.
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
import com.oblatra.xwjk.adapter.AdapterExpertAsk;
import com.oblatra.xwjk.kroom.QuestionDetailsActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ExpertAskListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpertAskFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private View view;
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;
    private List<ExpertAskListResponse.ServiceAskList> list;
    private AdapterExpertAsk adapterExpertAsk;
    /**
     * 1-based page sent as currentPage. onRefresh resets it to 1 and onLoadMore increments it.
     */
    private int page = 1;
    /**
     * Set to false by the first refresh or load more and never set back, so every later fetch,
     * reloads included, skips the full-screen loading state.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so when the fragment's view is recreated the same
        // view is returned and the first fetch is not repeated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list, null);
            this.initView(view);
            getExpertAskList();
        }
        return view;
    }

    private void initView(View view) {
        xListView = view.findViewById(R.id.lv_list);
        // The header is added before setAdapter, because older ListView versions throw if a header
        // is added after the adapter.
        View mHeaderView = getLayoutInflater().inflate(R.layout.view_10_head, null);
        list = new ArrayList<>();
        adapterExpertAsk = new AdapterExpertAsk(activity, list);
        xListView.addHeaderView(mHeaderView);
        xListView.setAdapter(adapterExpertAsk);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int status) {
                getExpertAskList();
            }
        });

        tvEmpty = view.findViewById(R.id.empty);
        tvEmpty.setText("还没有消息哟！\n快去给喜欢的内容点评吧");
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getExpertAskList();
            }
        });
    }


    public void getExpertAskList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", String.valueOf(page));
        params.put("showCount", "20");
        // Captured because page can change before the response arrives. A refresh sent as page 1
        // still clears the list even if onLoadMore has since moved page to 2.
        final int requestPage = page;

        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "8064", params, ExpertAskListResponse.class, new JsonHttpRepSuccessListener<ExpertAskListResponse>() {
            @Override
            public void onRequestSuccess(ExpertAskListResponse result, String desc) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    Utils.onLoad(true, result.list.size(), xListView);
                    // Page 1 replaces the contents and later pages append. After a refresh
                    // returning 20 items the list holds 20, and a page-2 response of 5 brings it
                    // to 25.
                    if (requestPage == 1) {
                        list.clear();
                    }
                    list.addAll(result.list);
                    adapterExpertAsk.notifyDataSetChanged();
                    // The empty view is attached only after a successful load, so the empty hint
                    // cannot appear before any data has arrived.
                    xListView.setEmptyView(tvEmpty);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.onLoad(false, 0, xListView);
                }
            }

            @Override
            public void onRequestFail(String errorCode, String desc) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(desc);

                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);

                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with no data item, such as the header, return null and are ignored.
        ExpertAskListResponse.ServiceAskList item = (ExpertAskListResponse.ServiceAskList) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // The host activity must be a BaseFragmentActivity, or this cast throws
        // ClassCastException.
        BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
        baseFragmentActivity.mSwipeBackHelper.forward(new Intent(activity, QuestionDetailsActivity.class)
                .putExtra("questionId", item.qid));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getExpertAskList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        page++;
        getExpertAskList();
    }
}
