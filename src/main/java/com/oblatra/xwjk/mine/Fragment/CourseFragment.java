/*
 * Shows the user's collected courses as a paged, pull-to-refresh list, and opens lesson details
 * for a tapped row. The view is inflated once in onCreateView, which also triggers the first
 * fetch. getCourseList sends the current page and appends the reply, except that page 1 first
 * empties the rows. onRefresh resets page to 1 and onLoadMore increments it, and both disable the
 * loading overlay before fetching. The reload button and empty text call getCourseList with the
 * page already stored.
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
import com.oblatra.xwjk.adapter.AdapterCollectCourse;
import com.oblatra.xwjk.kroom.LessonDetailsActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.CollectCourseResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.DelSlideListView2;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private View view;
    private DelSlideListView2 xListView;
    private List<CollectCourseResponse.CourseList> list;
    private AdapterCollectCourse adapterCollectCourse;
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;

    /**
     * Shared by the pull handlers and the success callback: 1 makes the next reply replace the
     * list, and any higher value appends to it.
     */
    private int page = 1;
    /**
     * Cleared for good by the first refresh or load-more, so the loading overlay is shown only
     * until the user first pulls the list.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caching the view means the course list is fetched only on the first call, not every time
        // the fragment's view is requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list_del, null);
            initView(view);
            getCourseList();
        }
        return view;
    }

    private void initView(View v) {
        xListView = (DelSlideListView2) v.findViewById(R.id.lv_list);
        list = new ArrayList<>();
        adapterCollectCourse = new AdapterCollectCourse(activity, list);
        xListView.setAdapter(adapterCollectCourse);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) v.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getCourseList();
            }
        });

        tvEmpty = (TextView) v.findViewById(R.id.empty);
        tvEmpty.setText("您还没有课程记录哟，赶快去收藏吧~");
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCourseList();
            }
        });
    }

    public void getCourseList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        Map<String, String> map = new HashMap<>();
        map.put("currentPage", String.valueOf(page));
        // Each request asks for a page of ten at the stored page number; a reload after two
        // load-mores still sends page 3.
        map.put("showCount", "10");

        AsynHttpRequest.httpPost(false, activity, "https://api.example/svc/base/version1.0/app", "6015",
                map, CollectCourseResponse.class, new JsonHttpRepSuccessListener<CollectCourseResponse>() {
                    @Override
                    public void onRequestSuccess(CollectCourseResponse bean, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // A page-1 reply wipes the old rows first. That is how a refresh
                            // replaces stale content, while later pages are added underneath.
                            if (page == 1) {
                                list.clear();
                            }
                            // The page's item count goes to Utils.onLoad. A null bean.list throws
                            // here, and the catch leaves the existing rows untouched after the
                            // layout was already set to success.
                            Utils.onLoad(true, bean.list.size(), xListView);
                            list.addAll(bean.list);
                            adapterCollectCourse.notifyDataSetChanged();
                            // The empty text is attached as the list's empty view only once a
                            // reply has arrived, so it cannot show during the first load.
                            xListView.setEmptyView(tvEmpty);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String errorDesc) {
                        // The error layout shows the server's own description, and the list is
                        // told the load ended with no items.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(errorDesc);
                        Utils.onLoad(false, 0, xListView);
                    }

                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                        // Any transport failure is reported as no network, regardless of isNoNet
                        // or the status code.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading the item from the parent view keeps positions right if the list view adds header
        // rows. The activity must be a BaseFragmentActivity.
        CollectCourseResponse.CourseList al = (CollectCourseResponse.CourseList) parent.getItemAtPosition(position);
        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, LessonDetailsActivity.class)
                .putExtra("lessonId", al.id));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getCourseList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Incrementing page before fetching makes the reply append; a failed request leaves the
        // incremented page in place.
        page++;
        getCourseList();
    }
}
