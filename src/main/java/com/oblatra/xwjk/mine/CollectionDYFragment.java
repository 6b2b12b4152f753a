/*
 * Loads the user's collected dynamic posts from a paged feed endpoint into a pull-to-refresh list,
 * 20 rows per page. Every trigger sets page and calls getDYData: resume, pull-down, load-more,
 * tapping the empty text and the overlay's reload. The callbacks of getDYData either replace or
 * append the rows, then report to Utils.onLoad and set the status overlay. Tapping a row opens its
 * detail screen.
 */
package com.oblatra.xwjk.mine;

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
import com.oblatra.xwjk.adapter.AdapterDy;
import com.oblatra.xwjk.bean.DynamicBean;
import com.oblatra.xwjk.find.DynamicDetailActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏-动态
 */
public class CollectionDYFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private View view;
    private XListView xListView;
    private TextView tvEmpty;
    private List<DynamicBean.DynamicData.Dynamic> list;
    private AdapterDy adapter;
    private LoadDataLayout loadDataLayout;
    /**
     * Starts true so the first load shows the LOADING overlay. onRefresh and onLoadMore set it
     * false and nothing sets it back, so later loads skip the overlay.
     */
    private boolean showLoadDataLayout = true;
    /**
     * 1-based page number sent as pageNum. It is reset to 1 for a full reload and incremented by
     * onLoadMore, and the callbacks read it again when the reply arrives.
     */
    private int page=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and then returned again. This means the
        // adapter, its rows and the listeners survive repeated onCreateView calls.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests again on every resume, starting over from page 1 so the list is replaced.
        page=1;
        getDYData();
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterDy(activity, list);
        xListView.setDivider(new ColorDrawable(0xFF999999));
        xListView.setDividerHeight(2);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = (TextView) view.findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page=1;
                getDYData();
            }
        });
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page=1;
                getDYData();
            }
        });
    }

    private void getDYData(){
        if (showLoadDataLayout){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String,String> params=new HashMap<>();
        params.put("action", "11001");
        params.put("isAuthority", "");
        params.put("isHot", "");
        params.put("keyword", "");
        params.put("postType", "");
        params.put("isFollow", "");
        params.put("isCollect", "1");
        params.put("code", "11001");
        params.put("operate_source", "H5");
        params.put("pageSize", "20");
        params.put("pageNum", page + "");
        AsynHttpRequest.httpGet(false, activity, true, "https://wx.app.example/feedapi/api/v2/front/feed", params, DynamicBean.DynamicData.class, new JsonHttpRepSuccessListener<DynamicBean.DynamicData>() {
            @Override
            public void onRequestSuccess(DynamicBean.DynamicData obj, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Page 1 replaces the rows and later pages append. For example, after pages 1
                    // and 2 with 20 rows each, the list holds 40.
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(obj.getList());
                    adapter.notifyDataSetChanged();
                    // Receives this reply's row count, not the list total, so a full second page
                    // passes 20 even though the list holds 40.
                    Utils.onLoad(true, obj.getList().size(), xListView);
                    // Set only after a successful reply, so the empty text cannot appear before
                    // the first load finishes.
                    xListView.setEmptyView(tvEmpty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                // Server-reported failure: the overlay shows the describe text from the reply, and
                // Utils.onLoad gets a false flag and zero rows.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> headers) {
                // Any transport error shows the NO_NETWORK state, whether isNoNet is true or an
                // HTTP status came back.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row through the parent's adapter rather than indexing list directly, so any
        // header rows in the list are accounted for.
        DynamicBean.DynamicData.Dynamic dynamic=(DynamicBean.DynamicData.Dynamic)parent.getItemAtPosition(position);
        DynamicDetailActivity.startAction(activity,dynamic);
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout=false;
        page=1;
        getDYData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout=false;
        page++;
        getDYData();
    }
}
