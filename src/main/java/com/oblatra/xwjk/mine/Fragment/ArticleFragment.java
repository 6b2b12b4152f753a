/*
 * Shows the user's collected articles as a paged list with pull-to-refresh, and opens an article's
 * details when a row is tapped. onCreateView builds the view once and fetches the first page.
 * getArticleList posts the page request; on success it clears the rows only when page is 1 and
 * then appends, so the shared page counter decides between replace and append. onRefresh and
 * onLoadMore set that counter and turn off the full-screen loading state before calling
 * getArticleList. The reload and empty-text handlers refetch with whatever page is current.
 */
package com.oblatra.xwjk.mine.Fragment;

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
import com.oblatra.xwjk.adapter.AdapterCollectArticle;
import com.oblatra.xwjk.kroom.ArticleDetailsActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.CollectArticleResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.DelSlideListView2;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private View view;
    private DelSlideListView2 xListView;
    private List<CollectArticleResponse.ArticleList> list;
    private AdapterCollectArticle adapterCollectArticle;
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;

    /**
     * 1-based page number sent as currentPage. A value of 1 means the next success replaces the
     * rows; higher values append.
     */
    private int page = 1;
    /**
     * True only until the first pull gesture. onRefresh and onLoadMore set it to false and nothing
     * sets it back, so later requests, reloads included, no longer switch the layout to its
     * loading state.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned on later calls, so initView and the
        // first fetch run once per fragment instance rather than each time a view is requested.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list_del, null);
            initView(view);
            getArticleList();
        }
        return view;
    }

    private void initView(View v) {
        xListView = (DelSlideListView2) v.findViewById(R.id.lv_list);
        list = new ArrayList<>();
        adapterCollectArticle = new AdapterCollectArticle(activity, list);
        xListView.setAdapter(adapterCollectArticle);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) v.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getArticleList();
            }
        });

        tvEmpty = (TextView) v.findViewById(R.id.empty);
        tvEmpty.setText("您还没有收藏文章哟，赶快去收藏吧~");
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getArticleList();
            }
        });
    }

    public void getArticleList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        Map<String, String> map = new HashMap<>();
        // The request carries the page number and a fixed page size of ten; for example, a refresh
        // followed by two load-mores sends currentPage "3".
        map.put("currentPage", String.valueOf(page));
        map.put("showCount", "10");

        AsynHttpRequest.httpPost(false, activity, "https://api.example/svc/base/version1.0/app", "2012",
                map, CollectArticleResponse.class, new JsonHttpRepSuccessListener<CollectArticleResponse>() {
                    @Override
                    public void onRequestSuccess(CollectArticleResponse bean, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Clearing only on page 1 is what makes refresh replace the rows; from
                            // page 2 on, new items go below the existing ones.
                            if (page == 1) {
                                list.clear();
                            }
                            // Utils.onLoad receives the count of items in this page. If bean.list
                            // is null this call throws, the catch prints it, and the rows stay
                            // unchanged while the layout already reports success.
                            Utils.onLoad(true, bean.list.size(), xListView);
                            list.addAll(bean.list);
                            adapterCollectArticle.notifyDataSetChanged();
                            // The empty view is attached only after a reply, so the empty prompt
                            // does not appear while the first page is still loading.
                            xListView.setEmptyView(tvEmpty);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String errorDesc) {
                        // A server-reported failure shows the error layout with the server's
                        // description, and Utils.onLoad is told the load failed with zero items.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(errorDesc);
                        Utils.onLoad(false, 0, xListView);
                    }

                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                        // Every transport error is shown as the no-network state, whatever isNoNet
                        // says.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read through the parent view rather than by indexing list, so any header rows
        // the list view adds are accounted for. The host activity must be a BaseFragmentActivity
        // for the cast below to succeed.
        CollectArticleResponse.ArticleList al = (CollectArticleResponse.ArticleList) parent.getItemAtPosition(position);
        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, ArticleDetailsActivity.class)
                .putExtra("articleId", al.id));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getArticleList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Advancing page before the fetch makes the reply append. The counter is not stepped back
        // if the request fails.
        page++;
        getArticleList();
    }
}
