/*
 * Shows a paged, pull-to-refresh list of task entries loaded from the member task-list endpoint
 * with type "1" and 20 rows per page. onCreateView builds the view once and sends the first
 * request. Pull-to-refresh, load-more, a tap on the empty text and the status layout's reload each
 * set page and then call getTaskData. Its success callback clears the shared list on page 1 or
 * appends to it otherwise, then refreshes the adapter and the list view.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.adapter.AdapterTask;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.TaskDataResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新手任务
 */

public class TaskNewFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Root view cached across onCreateView calls; while it is non-null the layout is not inflated
     * again and no new request is sent, so the list keeps its rows when the fragment's view is
     * recreated.
     */
    private View view;

    private XListView xListView;
    private List<TaskDataResponse.TaskData> list;
    private AdapterTask adapter;
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;

    /**
     * True only until the first refresh or load-more; after that the loading state is never shown
     * again, including for retries from the empty text or the reload button.
     */
    private boolean showLoadDataLayout = true;
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);
            getTaskData();
        }
        return view;
    }

    private void initView(View view) {
        xListView = view.findViewById(R.id.xlv_list);

        list = new ArrayList<>();

        adapter = new AdapterTask(activity, list);

        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);

        xListView.setOnItemClickListener(this);
        tvEmpty = view.findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                getTaskData();
            }
        });

        loadDataLayout = view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getTaskData();
            }
        });
    }

    private void getTaskData() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        Map<String, String> maps = new HashMap<>();
        maps.put("type", "1");
        maps.put("pageSize", "20");
        maps.put("currentPage", String.valueOf(page));
        final int requestPage = page;

        AsynHttpRequest.httpGet(false, activity, "https://api.service.example/xwjk-member/api/member/task/list", maps, TaskDataResponse.class,
                new JsonHttpRepSuccessListener<TaskDataResponse>() {
                    @Override
                    public void onRequestSuccess(TaskDataResponse obj, String describe) {
                        // A reply whose requested page no longer matches the live field is
                        // dropped. For example, if page 2 was requested and a refresh then reset
                        // page to 1, the late page-2 rows are not appended to the fresh list.
                        if (requestPage != page) {
                            return;
                        }
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            if (page == 1) {
                                list.clear();
                            }
                            // A null data list is treated as an empty page.
                            if (obj.data != null) {
                                list.addAll(obj.data);
                            }
                            adapter.notifyDataSetChanged();
                            // Passes the success flag and the number of rows received to
                            // Utils.onLoad, with 0 for a null list.
                            Utils.onLoad(true, obj.data == null ? 0 : obj.data.size(), xListView);
                            // The empty view is registered with the list here, after a successful
                            // reply, rather than in initView.
                            xListView.setEmptyView(tvEmpty);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        // On a server-side failure the status layout shows the error state with
                        // the server's description.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                        Utils.onLoad(false, 0, xListView);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        // Every transport failure is shown as the no-network state; isNoNet and
                        // the status code are not read.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getTaskData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Advances the page before fetching, so the reply is appended because page is then above
        // 1.
        page++;
        getTaskData();
    }
}
