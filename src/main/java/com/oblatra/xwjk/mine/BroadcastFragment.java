/*
 * Shows the broadcast message list in a fragment, fetching pages of 20 entries by POSTing action
 * "8065". Each element of the returned JSON array is converted into a BroadcastListResponse with
 * Gson. The inflated view is cached in a field, so the views are wired and the first fetch runs
 * once per fragment instance, and later onCreateView calls return the same view. Page number and
 * loading flag work as in the member lesson list: a refresh resets to page 1 and replaces the
 * list, and load-more appends the next page. After each successful load the message activity's
 * unread count is refreshed.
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
import com.google.gson.Gson;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.AdapterBroadCast;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.BroadcastListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Describe : 小五广播
 */

public class BroadcastFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Root view kept across onCreateView calls. Non-null means initView and the first fetch have
     * already run.
     */
    private View view;

    private XListView xListView;
    private List<BroadcastListResponse> list;
    private AdapterBroadCast adapterBroadCast;
    private LoadDataLayout loadDataLayout;//数据提示
    private TextView tvEmpty;

    private int page = 1;
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Inflated with a null parent, so the layout root's own layout parameters are not
            // resolved against the container.
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);
            getBroadcastList();
        }

        return view;
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.lv_list);
        list = new ArrayList<>();
        // The inherited activity field is the context for the adapter, the dp conversion and
        // navigation.
        adapterBroadCast = new AdapterBroadCast(activity, list);
        xListView.setAdapter(adapterBroadCast);
        // A transparent divider 10dp high leaves gaps between the rows instead of drawing lines.
        xListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        xListView.setDividerHeight(Utils.dp2px(activity, 10.0F));
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getBroadcastList();
            }
        });
        tvEmpty = (TextView) view.findViewById(R.id.empty);
        // Custom empty text for this list. The same view is registered as the list's empty view
        // only after the first successful load.
        tvEmpty.setText("还没有消息哟！\n快去给喜欢的内容点评吧");
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBroadcastList();
            }
        });
    }

    /**
     * 小五广播列表
     */
    public void getBroadcastList() {
        // The loading overlay appears only until the first refresh or load-more turns the flag off
        // for good.
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);

        Map<String, String> map = new HashMap<>();
        map.put("currentPage", String.valueOf(page));
        map.put("showCount", "20");

        // The response is requested as a raw JSONArray and parsed element by element below.
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "8065", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray result, String message) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // The list is cleared before parsing. If an element fails to parse, the rows
                    // added before it stay in the list and notifyDataSetChanged is skipped,
                    // because the catch takes over.
                    if (page == 1)
                        list.clear();
                    int length = result.length();
                    // The raw element count is reported before parsing. Example: 20 elements on
                    // page 2 gives Utils.onLoad(true, 20, xListView).
                    Utils.onLoad(true, length, xListView);
                    for (int i = 0; i < length; i++) {
                        // A new Gson is built for every element, and each element goes through its
                        // JSON string form.
                        BroadcastListResponse response = new Gson().fromJson(result.getJSONObject(i).toString(), BroadcastListResponse.class);
                        list.add(response);
                    }
                    adapterBroadCast.notifyDataSetChanged();
                    xListView.setEmptyView(tvEmpty);
                    // Refreshes the unread count through MsgActivity's static instance. If that
                    // instance is null the call throws and the catch logs it, after the list has
                    // already been updated.
                    MsgActivity.instance.getUnreadNum();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String message) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(message);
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
        // Only rows with a non-empty url open anything, and the title passed to the web page is
        // always the same.
        BroadcastListResponse response = (BroadcastListResponse) parent.getItemAtPosition(position);
        if (response != null && !Utils.isEmpty(response.url))
            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).putExtra("title", "小五广播").putExtra("url", response.url));
    }

    @Override
    public void onRefresh() {
        // Refresh hides the overlay and goes back to page 1, so the success handler replaces the
        // list.
        showLoadDataLayout = false;
        page = 1;

        getBroadcastList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        page++;

        getBroadcastList();
    }

}
