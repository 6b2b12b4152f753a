package com.oblatra.xwjk.circle;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.adapter.AdapterDynamic;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.DiscoveryListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dynamic feed, fetched with command 9010 in pages of 20. It has no header, and it is reached
 * only once a user id is stored.
 */
public class DynamicFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
    private View view;
    private int page = 1;
    private List<DiscoveryListResponse.DiscoveryList> list;
    private AdapterDynamic adapterDynamic;
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shares the static Const.requestTopic flag with DiscoveryFragment. The first fragment to
        // resume clears it and reloads from page 1.
        if (Const.requestTopic) {
            Const.requestTopic = false;
            xListView.setSelection(0);
            showLoadDataLayout = false;
            page = 1;
            getDynamicList();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so the first request goes out only on first creation.
        if(view==null){
            view = inflater.inflate(R.layout.fragment_list,null);
            initView(view);
            getDynamicList();
        }
        return view;
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.lv_list);

        list = new ArrayList<>();
        adapterDynamic = new AdapterDynamic(activity,list);
        xListView.setAdapter(adapterDynamic);
        xListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        xListView.setDividerHeight(Utils.dp2px(activity,10));
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);


        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int status) {
                getDynamicList();
            }
        });
        view.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDynamicList();
            }
        });
    }


    /**
     * Status 10 is set only on the first load. Pull-to-refresh and load-more clear
     * showLoadDataLayout before they call this.
     */
    public void getDynamicList() {
        if(showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        Map<String,String> map = new HashMap<>();
        map.put("currentPage",String.valueOf(page));
        map.put("showCount","20");
        AsynHttpRequest.httpPost(false, activity, "https://service.example/base/version1.0/app", "9010", map, DiscoveryListResponse.class,
                new JsonHttpRepSuccessListener<DiscoveryListResponse>() {

                    @Override
                    public void onRequestSuccess(DiscoveryListResponse response, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Page 1 replaces the list, and later pages append to it.
                            if(page==1){
                                list.clear();
                            }
                            // This receives the size of this page before it is merged into list.
                            Utils.onLoad(true,response.list.size(),xListView);

                            list.addAll(response.list);
                            adapterDynamic.notifyDataSetChanged();
                            // Set only after a response, so the empty layout cannot appear before
                            // any data has arrived.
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
            // A null item is ignored and opens nothing.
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
        getDynamicList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page number is raised before the request, and getDynamicList reads it when building
        // the request.
        page = page + 1;
        getDynamicList();
    }
}
