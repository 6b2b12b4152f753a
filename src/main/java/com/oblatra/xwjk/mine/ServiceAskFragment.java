/*
 * Shows a paged list of service inquiries in a pull-to-refresh list, 20 entries a page, and opens
 * a chat for the one tapped. The list reloads from page 1 on every onResume, on pull-to-refresh,
 * and from the retry and empty-view taps. Load-more increments page and appends. page and
 * showLoadDataLayout are shared by these entry points and the response callbacks. After each
 * successful load it asks MsgActivity to refresh its unread count. Opening a chat first requests
 * the record-audio permission.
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
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.adapter.AdapterServiceAsk;
import com.oblatra.xwjk.chat.ChartAc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ServiceAskListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceAskFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private View view;
    private AdapterServiceAsk adapterServiceAsk;
    private List<ServiceAskListResponse.ServiceAskList> list;
    /**
     * Public, as is page, so code outside this class can reach the list and paging state.
     */
    public XListView xListView; // 自定义下拉刷新列表，上拉加载更多
    /**
     * One-based page number, sent as currentPage; only a response for page 1 clears the list.
     */
    public int page = 1;
    private LoadDataLayout loadDataLayout;
    /**
     * True until the first successful load; after that, reloads keep the current list on screen
     * instead of covering it with the loading state.
     */
    public boolean showLoadDataLayout = true;
    private TextView tvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so inflation and initView run only once even when
        // onCreateView is called again.
        if (view ==null){
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume, including a return from a chat, restarts at page 1, so the reply replaces
        // the list rather than extending it.
        page = 1;
        getServiceAskList();
    }

    private void initView(View view){
        xListView = (XListView) view.findViewById(R.id.lv_list);
        View headView = getLayoutInflater().inflate(R.layout.view_10_head,null);
        list = new ArrayList<>();
        adapterServiceAsk = new AdapterServiceAsk(activity,list);
        // The header is added before setAdapter, as ListView on older platform versions requires.
        // It occupies position 0, which is why a tap on it yields no data item.
        xListView.addHeaderView(headView);
        xListView.setAdapter(adapterServiceAsk);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; it is never enabled in this class itself.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getServiceAskList();
            }
        });

        tvEmpty = (TextView) view.findViewById(R.id.empty);
        // The empty message doubles as a retry button.
        tvEmpty.setText("还没有消息哟！\n快去给喜欢的内容点评吧");
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getServiceAskList();
            }
        });
    }

    // 获取服务咨询列表
    public void getServiceAskList(){
        if (showLoadDataLayout){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("currentPage",String.valueOf(page));
        params.put("showCount","20");
        AsynHttpRequest.httpPost(false, activity, "https://api.example/app_service/base/version1.0/app", "8061", params, ServiceAskListResponse.class,
                new JsonHttpRepSuccessListener<ServiceAskListResponse>() {
            @Override
            public void onRequestSuccess(ServiceAskListResponse response, String msg) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Cleared only on success, so a failed first load still shows the loading
                    // state on the next retry.
                    showLoadDataLayout = false;
                    // 停止或刷新结束，做些操作（加载进度等）
                    Utils.onLoad(true,response.list.size(), xListView);
                    // Example: after two pages (40 items) a pull-to-refresh sets page to 1, so the
                    // list is cleared and refilled with at most 20.
                    if (page==1){
                        list.clear();
                    }

                    list.addAll(response.list);
                    adapterServiceAsk.notifyDataSetChanged();

                    // The empty view is attached only after a response, so the empty text cannot
                    // appear before data arrives. The unread-count call that follows also runs
                    // inside this try, and anything it throws lands in the catch below.
                    xListView.setEmptyView(tvEmpty);

                    // 获取未读消息数
                    MsgActivity.instance.getUnreadNum();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception, such as a null response.list, ends the refresh or load as
                    // failed with a count of 0.
                    Utils.onLoad(false,0, xListView);
                }
            }

            @Override
            public void onRequestFail(String code, String message) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(message);
                // 停止或刷新结束，做些操作（加载进度等）
                Utils.onLoad(false,0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseByte, Map<String, String> headers) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                // 停止或刷新结束，做些操作（加载进度等）
                Utils.onLoad(false,0, xListView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ServiceAskListResponse.ServiceAskList data = (ServiceAskListResponse.ServiceAskList) parent.getItemAtPosition(position);
        // 点击头部视图时没有数据
        if (data == null){
            return;
        }
        // The permission is requested on every tap; the chat opens only through hasPermission.
        XXPermissions.with(activity)
                .permission("android.permission.RECORD_AUDIO")
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity,ChartAc.class).putExtra("cid", data.id));
                    }
                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        Utils.showToast(activity, "有权限未申请成功，可能导致app无法正常使用");
                    }
                });
    }

    @Override
    public void onRefresh() {
        // 下拉刷新
        showLoadDataLayout = false;
        page = 1;
        getServiceAskList();
    }

    @Override
    public void onLoadMore() {
        // 上拉加载更多
        showLoadDataLayout = false;
        // Example: with page 1 shown, load-more sends currentPage 2 and its items are appended.
        page++;
        getServiceAskList();
    }
}
