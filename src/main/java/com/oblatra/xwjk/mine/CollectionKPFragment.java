/*
 * Shows the member's collected articles, paged 20 at a time from the article collection endpoint,
 * in a pull-to-refresh list. Every load path sets page and calls getKPData. Its success callback
 * replaces or appends rows by page, and each callback sets the shared status overlay and reports
 * to Utils.onLoad. Row taps forward to the article detail screen, passing the id under articleId.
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
import com.oblatra.xwjk.adapter.AdapterCKP;
import com.oblatra.xwjk.home.KPDetailsAc2;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.KpDataResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏-科普
 */
public class CollectionKPFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.IXListViewListener {
    private View view;
    private XListView xListView;
    private TextView tvEmpty;
    private List<KpDataResponse.KpData> list;
    private AdapterCKP adapter;
    private LoadDataLayout loadDataLayout;
    /**
     * Cleared by the first pull-down or load-more and never set again, so the LOADING overlay
     * appears only for loads before that.
     */
    private boolean showLoadDataLayout = true;
    /**
     * Shared by every load path and read again inside the callbacks, so a reply is merged using
     * the page value current when it arrives.
     */
    private int page=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second onCreateView call returns the cached view without re-running initView, so
        // listeners and the adapter are attached only once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests again on every resume, starting from page 1 so the reply replaces the rows.
        page=1;
        getKPData();
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterCKP(activity, list);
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
                getKPData();
            }
        });
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        // Like the empty-text tap, the overlay's reload restarts at page 1, so the reply replaces
        // any rows.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page=1;
                getKPData();
            }
        });
    }

    private void getKPData() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", "20");
        params.put("operateSource", "H5");
        params.put("currentPage", page + "");
        AsynHttpRequest.httpGet(false, activity, "https://apis.app.example/app-member/api/member/collect/list/article",params, KpDataResponse.class, new JsonHttpRepSuccessListener<KpDataResponse>() {
            @Override
            public void onRequestSuccess(KpDataResponse obj, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // On page 1 the reply replaces the rows. On page 3, after two full pages, it
                    // is appended after row 40.
                    if (page==1) {
                        list.clear();
                    }
                    list.addAll(obj.data);
                    adapter.notifyDataSetChanged();
                    // The count passed is this page's size, so a short last page gives a number
                    // below 20.
                    Utils.onLoad(true, obj.data.size(), xListView);
                    // Setting the empty view only here keeps the empty text from showing while the
                    // first request is still running.
                    xListView.setEmptyView(tvEmpty);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                // Server-reported failure: the status is set to ERROR, with the reply's describe
                // text as its message.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
                Utils.onLoad(false,0,xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> headers) {
                // Every transport failure maps to NO_NETWORK, whatever isNoNet and httpStatusCode
                // hold.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false,0,xListView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The host must be a BaseFragmentActivity for the cast that follows, and the articleId key
        // must match what KPDetailsAc2 reads.
        KpDataResponse.KpData kpData=(KpDataResponse.KpData)parent.getItemAtPosition(position);
        ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity, KPDetailsAc2.class).putExtra("articleId",kpData.id));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout=false;
        page=1;
        getKPData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout=false;
        // Incremented before the request, so the success callback appends instead of replacing.
        page++;
        getKPData();
    }
}
