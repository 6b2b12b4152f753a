package com.oblatra.xwjk.circle;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.adapter.AdapterDiscovery;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.DiscoveryListResponse;
import com.oblatra.xwjk.response.HotTopicListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.LineBreakLayout;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The discovery feed, with a hot-topic header. Each full load fetches the topics first, and the
 * post list only after they arrive.
 */
public class DiscoveryFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener,LineBreakLayout.OnTextClickListener{

    private View view;
    private int page = 1;
    private List<HotTopicListResponse.HotTopicList> topicList;
    private List<DiscoveryListResponse.DiscoveryList> list;
    private AdapterDiscovery adapterDiscovery;
    private LoadDataLayout loadDataLayout;
    private boolean showLoadDataLayout = true;
    private XListView xListView;
    private LineBreakLayout lblHot;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Const.requestTopic is static and is also read by DynamicFragment. Whichever fragment
        // resumes first clears it, so only that one reloads from page 1.
        if (Const.requestTopic) {
            Const.requestTopic = false;
            xListView.setSelection(0);
            showLoadDataLayout = false;
            page = 1;
            getHotTopicList();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so the first request goes out only when the view is first created.
        if(view==null){
            view = inflater.inflate(R.layout.fragment_list,null);
            initView(view);
            getHotTopicList();
        }
        return view;
    }

    private void initView(View view) {
        View headView = getLayoutInflater().inflate(R.layout.view_discovery_head,null);
        lblHot = (LineBreakLayout) headView.findViewById(R.id.lbl_discovery_hot_topic);
        lblHot.setTextOnClickListener(this);
        xListView = (XListView) view.findViewById(R.id.lv_list);

        topicList = new ArrayList<>();
        list = new ArrayList<>();
        adapterDiscovery = new AdapterDiscovery(activity,list);
        // The header sits at position 0, so list positions are offset by one from indexes into
        // list. onItemClick uses getItemAtPosition for that reason.
        xListView.addHeaderView(headView);
        xListView.setAdapter(adapterDiscovery);
        xListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        xListView.setDividerHeight(Utils.dp2px(activity,10));
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        headView.findViewById(R.id.layout_discovery_hot_topic).setOnClickListener(this);

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int status) {
                getHotTopicList();
            }
        });
        view.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHotTopicList();
            }
        });
    }


    /**
     * Refresh and retry start here, so topics and page 1 are both reloaded. Status 10 is set only
     * on the first load, because refresh and paging clear showLoadDataLayout.
     */
    public void getHotTopicList() {
        if(showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        HashMap<String,String> map = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity, "https://service.example/base/version1.0/app", "9001", map, HotTopicListResponse.class,
                new JsonHttpRepSuccessListener<HotTopicListResponse>() {

                    @Override
                    public void onRequestSuccess(HotTopicListResponse response, String msg) {
                        // If response.list is null, an exception is thrown here and logged. The
                        // topics then stay as they were, and getDiscoveryList is not called.
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            topicList.clear();
                            topicList.addAll(response.list);
                            lblHot.setTopics(topicList);
                            // The list is fetched only after topics succeed. A failed topic
                            // request leaves the list untouched.
                            getDiscoveryList();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String statusCode, String msg) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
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

    public void getDiscoveryList() {
        if(showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String,String> map = new HashMap<>();
        // Pages are 1-based, with 20 items each.
        map.put("currentPage",String.valueOf(page));
        map.put("showCount","20");
        AsynHttpRequest.httpPost(false, activity, "https://service.example/base/version1.0/app", "9003", map, DiscoveryListResponse.class,
                new JsonHttpRepSuccessListener<DiscoveryListResponse>() {

                    @Override
                    public void onRequestSuccess(DiscoveryListResponse response, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Page 1 replaces the list, and later pages append to it.
                            if(page==1){
                                list.clear();
                            }
                            // This receives the count for this page before it is merged into list.
                            Utils.onLoad(true,response.list.size(),xListView);

                            list.addAll(response.list);
                            adapterDiscovery.notifyDataSetChanged();
                            // The empty view is attached only after a response arrives. Before
                            // that, an empty list does not show the empty layout.
                            xListView.setEmptyView(view.findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String statusCode, String msg) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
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


    /**
             * xlistView的item点击事件
             */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item, such as a tap on the header, is ignored.
        DiscoveryListResponse.DiscoveryList data = (DiscoveryListResponse.DiscoveryList) parent.getItemAtPosition(position);
        if (data == null) {
            return;
        }
        ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity,TopicDetailsActivity.class)
                .putExtra("topicId",data.id).putExtra("commentNow",false));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getHotTopicList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        page = page + 1;
        getDiscoveryList();
    }

    @Override
    public void onClick(int position, boolean isChecked, CompoundButton button) {
        // position is used as an index into topicList, the same list that was handed to
        // lblHot.setTopics.
        String topicStr = topicList.get(position).name;
        int clockType = topicList.get(position).clock_type;
        int topicType = topicList.get(position).post_type;
        ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity,TopicClassicActivity.class)
                .putExtra("topicStr",topicStr)
                .putExtra("clock_type",clockType)
                .putExtra("post_type",topicType)
        );
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.layout_discovery_hot_topic:
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(HotTopicActivity.class);
                break;
        }
    }
}
