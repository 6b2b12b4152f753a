/*
 * Fragment that shows a paged list of articles, twenty per request, and opens an article's details
 * when a row is tapped. Its root view is cached, so onCreateView inflates, wires the list and
 * starts the first load only once per fragment instance. getArticleList serves the first load,
 * reload, empty-view taps, pull-to-refresh and load-more, each of which first sets the shared page
 * and showLoadDataLayout fields. A response with page 1 replaces the rows and later pages are
 * appended.
 */
package com.oblatra.xwjk.kroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.adapter.AdapterArticle;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ArticleListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Cached root view; while it is non-null, onCreateView returns it as is, with the existing
     * rows and no new request.
     */
    private View view;
    private int page = 1;
    /**
     * Once onRefresh or onLoadMore sets this false, nothing sets it back, so all later loads skip
     * the LOADING status.
     */
    private boolean showLoadDataLayout = true;
    private List<ArticleListResponse.ArticleList> list;
    private XListView xListView;
    private AdapterArticle adapterArticle;
    private LoadDataLayout loadDataLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);
            getArticleList();
        }
        return view;
    }

    private void initView(View v) {
        xListView = (XListView) v.findViewById(R.id.lv_list);
        list = new ArrayList<>();
        // activity comes from BaseFragment and serves as the context for the adapter, the request
        // and navigation.
        adapterArticle = new AdapterArticle(activity, list);
        xListView.setAdapter(adapterArticle);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) v.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View root, int status) {
                getArticleList();
            }
        });
        v.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getArticleList();
            }
        });
    }


    /**
     * Posts request code 2001 with currentPage and showCount 20. For example, the first load sends
     * currentPage "1", and two load-mores later it sends "3".
     */
    public void getArticleList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", String.valueOf(page));
        params.put("showCount", "20");
        AsynHttpRequest.httpPost(false, activity, "https://api.service.example/base/version1.0/app",
                "2001", params,
                ArticleListResponse.class,
                new JsonHttpRepSuccessListener<ArticleListResponse>() {

                    @Override
                    public void onRequestSuccess(ArticleListResponse model,
                                                 String info) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Rows are cleared before Utils.onLoad runs, so a refresh drops every
                            // earlier page before the new rows are added.
                            if (page == 1) {
                                list.clear();
                            }
                            Utils.onLoad(true, model.list.size(), xListView);
                            list.addAll(model.list);
                            adapterArticle.notifyDataSetChanged();
                            xListView.setEmptyView(view
                                    .findViewById(R.id.empty));

                        } catch (Exception e) {
                            // An exception here only prints its stack trace; the SUCCESS status
                            // set above stays in place.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String rspCode, String rspInfo) {
                        // The server's rspInfo is shown as the error text, and the list is told
                        // the load failed with zero rows.
                        loadDataLayout
                                .setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(rspInfo);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {

            @Override
            public void onError(boolean isNoNet,
                                int httpStatusCode, byte[] responseBody,
                                Map<String, String> headers) {
                // Every transport failure is shown as NO_NETWORK, whatever isNoNet or the status
                // code says.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // No login check here; the cast needs the host to be a BaseFragmentActivity, whose
        // mSwipeBackHelper opens ArticleDetailsActivity with the articleId extra.
        ArticleListResponse.ArticleList model = (ArticleListResponse.ArticleList) parent
                .getItemAtPosition(position);
        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, ArticleDetailsActivity.class).putExtra("articleId", model.id));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // Page 1 makes the success callback replace the rows instead of appending them.
        page = 1;
        getArticleList();

    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // page is incremented before the request goes out, so the response is appended as the next
        // page.
        page++;
        getArticleList();
    }


}
