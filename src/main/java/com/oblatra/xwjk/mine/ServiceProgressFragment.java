/*
 * Shows a paged list of service progress entries, 20 a page, in a pull-to-refresh list, and opens
 * an entry's url in a web screen. The first page is fetched once, when the view is first built,
 * and not again on resume. Pull-to-refresh resets page to 1, load-more increments it, and the
 * response callback clears the list only for page 1. Unlike the inquiry list, a successful load
 * does not clear showLoadDataLayout. Only refresh and load-more do, so the reload and empty-view
 * taps show the loading state until one of them runs.
 */
package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.AdapterServiceProgress;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ServiceProgressListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceProgressFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private View view;
    private XListView xListView;
    private AdapterServiceProgress adapterServiceProgress;
    private List<ServiceProgressListResponse.ServiceProgressList> list;
    /**
     * One-based page number sent as currentPage; not reset anywhere but onRefresh.
     */
    private int page = 1;
    private LoadDataLayout loadDataLayout;
    private boolean showLoadDataLayout = true;
    private TextView tvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caching the view keeps both initView and the first fetch to a single run per fragment
        // instance.
        if (view ==null){
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);
            getServiceProgressList();
        }
        return view;
    }

    private void initView(View view){
        xListView = (XListView) view.findViewById(R.id.lv_list);
        list = new ArrayList<>();
        adapterServiceProgress = new AdapterServiceProgress(activity, list);
        xListView.setAdapter(adapterServiceProgress);

        xListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // Transparent dividers 10 dp tall leave gaps between items; dp2px turns the dp value into
        // pixels for this screen.
        xListView.setDividerHeight(Utils.dp2px(activity,10));

        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled and is not enabled in this class itself.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getServiceProgressList();
            }
        });

        tvEmpty = (TextView) view.findViewById(R.id.empty);
        tvEmpty.setText("还没有消息哟！\n快去给喜欢的内容点评吧");
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getServiceProgressList();
            }
        });
    }

    // 获取服务进度列表
    public void getServiceProgressList(){
        // The loading state covers the list only until a refresh or load-more has set this flag to
        // false.
        if (showLoadDataLayout){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("currentPage",String.valueOf(page));
        params.put("showCount","20");
        AsynHttpRequest.httpPost(false, activity, "https://api.example/app_service/base/version1.0/app", "8062", params, ServiceProgressListResponse.class,
                new JsonHttpRepSuccessListener<ServiceProgressListResponse>() {
            @Override
            public void onRequestSuccess(ServiceProgressListResponse response, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // 停止或刷新结束，做些操作（加载进度等）
                    Utils.onLoad(true,response.list.size(), xListView);
                    // Page 1 replaces the entries; later pages append, so page 3 after pages 1 and
                    // 2 gives up to 60 items.
                    if (page==1){
                        list.clear();
                    }

                    list.addAll(response.list);
                    adapterServiceProgress.notifyDataSetChanged();

                    // The empty view is set only after a response. This try also calls MsgActivity
                    // to refresh the unread count, and anything thrown there or by a null
                    // response.list ends the load as failed in the catch below.
                    xListView.setEmptyView(tvEmpty);

                    // 获取未读消息数
                    MsgActivity.instance.getUnreadNum();
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.onLoad(false,0, xListView);
                }
            }

            @Override
            public void onRequestFail(String code, String message) {
                // A server-side failure shows its message on the error state and ends any pull or
                // load as failed.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(message);
                // 停止或刷新结束，做些操作（加载进度等）
                Utils.onLoad(false,0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseByte, Map<String, String> headers) {
                // Every transport failure shows the no-network state, whatever isNoNet says.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                // 停止或刷新结束，做些操作（加载进度等）
                Utils.onLoad(false,0, xListView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ServiceProgressListResponse.ServiceProgressList serviceProgressList = (ServiceProgressListResponse.ServiceProgressList) parent.getItemAtPosition(position);
        // A null item, as from a position with no data entry, is ignored.
        if (serviceProgressList == null){
            return;
        }
        // Entries without a url cannot be opened, so the tap does nothing.
        if (Utils.isEmpty(serviceProgressList.url)){
            return;
        }
        ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity,WebAc.class)
                .putExtra("title","服务进度")
                .putExtra("url", serviceProgressList.url));
    }

    @Override
    public void onRefresh() {
        // 下拉刷新
        showLoadDataLayout = false;
        // Reset to page 1 so the reply replaces the whole list.
        page = 1;
        getServiceProgressList();
    }

    @Override
    public void onLoadMore() {
        // 上拉加载更多
        showLoadDataLayout = false;
        // Incremented before the request, so the next page is sent as currentPage.
        page++;
        getServiceProgressList();
    }
}
