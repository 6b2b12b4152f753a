/*
 * Builds the lesson tab: a pull-to-refresh list whose header holds a live-lesson banner, a non-VIP
 * or VIP block, up to two VIP lessons and a grid of featured lessons, followed by the paged lesson
 * rows. Loading runs as a chain of four posts, each started from the previous one's success
 * callback: getLessonLive, then getVipList, getAmazingList and getLessonList. A failure or an
 * exception at any step stops the later ones and shows an error state in the shared
 * LoadDataLayout. onRefresh restarts the chain at page 1, while onLoadMore raises page and repeats
 * only the last step, which appends. Separately, onResume asks for the user's membership to choose
 * which header block shows, and each tap on a lesson sends a user with no stored id to
 * LoginActivity first.
 */
package com.oblatra.xwjk.kroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.LoginActivity;
import com.oblatra.xwjk.adapter.AdapterLesson;
import com.oblatra.xwjk.adapter.AdapterLessonAmazing;
import com.oblatra.xwjk.adapter.AdapterLessonVip;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.LessonAmazingResponse;
import com.oblatra.xwjk.response.LessonListResponse;
import com.oblatra.xwjk.response.UserInfoResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CountDownLL;
import com.oblatra.xwjk.view.MyGridView;
import com.oblatra.xwjk.view.MyListView;
import com.oblatra.xwjk.view.RoundImageView;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Acts as its own row-tap listener and XListView refresh and load-more listener; header button
 * clicks reach onClick through setOnClickListener(this).
 */
public class LessonFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView xListView;
    private LoadDataLayout loadDataLayout;

    // 头部
    private RoundImageView ivOnePic;
    private LinearLayout layoutLive;
    private ImageView ivPic;
    private TextView tvIcon, tvTitle, tvWatch;
    private LinearLayout layoutAppointment;
    private CountDownLL countDownLL;
    private LinearLayout layoutNotVip, layoutIsVip;

    /**
     * The adapter holds this same list object, so rows are cleared and filled in place and then
     * notified; the field is assigned once, in initView.
     */
    private AdapterLesson adapterLesson;
    private List<LessonAmazingResponse> list;
    /**
     * 1-based page number sent as currentPage; onRefresh resets it to 1 and onLoadMore raises it.
     */
    private int page = 1;
    /**
     * Id of the first VIP lesson, set by getVipList and opened with isBuyH5 when the non-VIP item
     * is tapped; it stays null until a VIP list with at least one entry arrives.
     */
    private String oneId;

    private AdapterLessonVip adapterLessonVip;
    /**
     * Holds at most two entries, because getVipList caps what it copies.
     */
    private List<LessonAmazingResponse> listVip;

    private AdapterLessonAmazing adapterLessonAmazing;
    private List<LessonAmazingResponse> listAmazing;

    /**
     * Root view kept for the fragment's life, so the header and lists are built and the first load
     * is started once per fragment instance.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, wires the views and starts the chain; later calls return
        // the same view without reloading.
        if (view == null) {
            // With a null root, the layout_ attributes of the XML root are not applied at
            // inflation.
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);
            getLessonLive();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login or membership change made in another screen is
        // reflected when the user comes back.
        getBasicInfoList();
    }

    /**
     * Chooses between the non-VIP and VIP header blocks; with no stored user id it shows the
     * non-VIP block and sends no request.
     */
    public void getBasicInfoList() {
        String userId = preferences.getUserId();
        if (Utils.isEmpty(userId)) {
            layoutNotVip.setVisibility(View.VISIBLE);
            layoutIsVip.setVisibility(View.GONE);
            return;
        }
        // This shares loadDataLayout with the lesson chain, so its LOADING and SUCCESS states can
        // interleave with those of getLessonLive.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> mapmap = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity,
                "https://api.example/base/version1.0/app", "8032", mapmap, UserInfoResponse.class, new
                        JsonHttpRepSuccessListener<UserInfoResponse>() {

                            @Override
                            public void onRequestSuccess(UserInfoResponse bean, String msg) {
                                try {
                                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                    // Only both flags equal to "0" count as non-VIP; for example
                                    // course_vip "0" and serve_vip "1" shows the VIP block. A null
                                    // flag throws here, the exception is printed and both blocks
                                    // keep their previous visibility.
                                    if (bean.course_vip.equals("0") && bean.serve_vip.equals("0")) {
                                        layoutNotVip.setVisibility(View.VISIBLE);
                                        layoutIsVip.setVisibility(View.GONE);
                                    } else {
                                        layoutNotVip.setVisibility(View.GONE);
                                        layoutIsVip.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRequestFail(String code, String failMsg) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                                loadDataLayout.setErrorText(failMsg);
                            }

                        }, new JsonHttpRepFailListener() {

                            @Override
                            public void onError(boolean isNoNet, int statusCode,
                                                byte[] responseBody, Map<String, String> headers) {
                                // isNoNet and statusCode are not read; every transport error shows
                                // the no-network state.
                                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                            }
                        }
        );
    }

    /**
     * Starts true and is set to false by the first pull-refresh or load-more. Nothing sets it
     * back, so later getLessonLive calls, including onReload, skip setStatus(LoadDataLayout.LOADING).
     */
    private boolean showLoadDataLayout = true;

    private void initView(View view) {
        // The header views found below are the fields that the network callbacks later write to,
        // so they must be assigned before any request starts.
        xListView = (XListView) view.findViewById(R.id.lv_list);

        // 添加头部
        final View headView = getLayoutInflater().inflate(R.layout.view_lesson_head, null);

        layoutLive = (LinearLayout) headView.findViewById(R.id.layout_lesson_live);
        ivOnePic = (RoundImageView) headView.findViewById(R.id.iv_lesson_head_one_pic);
        ivPic = (ImageView) headView.findViewById(R.id.iv_lesson_pic);
        tvIcon = (TextView) headView.findViewById(R.id.tv_lesson_icon);
        tvTitle = (TextView) headView.findViewById(R.id.tv_lesson_title);
        tvWatch = (TextView) headView.findViewById(R.id.tv_lesson_watch);
        layoutAppointment = (LinearLayout) headView.findViewById(R.id.layout_lesson_appointment);
        countDownLL = (CountDownLL) headView.findViewById(R.id.cdll_lesson);

        layoutNotVip = (LinearLayout) headView.findViewById(R.id.layout_lesson_not_vip);
        layoutIsVip = (LinearLayout) headView.findViewById(R.id.layout_lesson_is_vip);

        // These clicks go to onClick below, where the two "more VIP" buttons share one branch.
        headView.findViewById(R.id.tv_lesson_head_more_vip).setOnClickListener(this);
        headView.findViewById(R.id.tv_lesson_head_more_vip2).setOnClickListener(this);
        headView.findViewById(R.id.layout_lesson_not_vip_item).setOnClickListener(this);
        headView.findViewById(R.id.tv_lesson_head_more_amazing).setOnClickListener(this);
        headView.findViewById(R.id.tv_lesson_head_more_fiver).setOnClickListener(this);

        // 精彩课程网格
        MyGridView gridAmazing = (MyGridView) headView.findViewById(R.id.mgv_lesson_head_amazing);
        // The grid adapter holds listAmazing itself, so getAmazingList refills this list and
        // notifies the adapter.
        listAmazing = new ArrayList<>();
        adapterLessonAmazing = new AdapterLessonAmazing(activity, listAmazing);
        gridAmazing.setAdapter(adapterLessonAmazing);
        gridAmazing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Login is checked at tap time, not at load time, so guests see the entries but
                // are sent to LoginActivity.
                String userId = preferences.getUserId();
                if (Utils.isEmpty(userId)) {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
                } else {
                    // The grid has no header views, so position maps straight to the tapped
                    // lesson.
                    LessonAmazingResponse bean = (LessonAmazingResponse) parent.getItemAtPosition(position);
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(
                            new Intent(activity, LessonDetailsActivity.class)
                                    .putExtra("lessonId", bean.id)
                    );
                }
            }
        });

        // vip列表
        MyListView listVipView = (MyListView) headView.findViewById(R.id.mlv_lesson_head_vip);
        listVip = new ArrayList<>();
        adapterLessonVip = new AdapterLessonVip(activity, listVip);
        listVipView.setAdapter(adapterLessonVip);
        listVipView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String userId = preferences.getUserId();
                if (Utils.isEmpty(userId)) {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
                } else {
                    LessonAmazingResponse bean = (LessonAmazingResponse) parent.getItemAtPosition(position);
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(
                            new Intent(activity, LessonDetailsActivity.class)
                                    .putExtra("lessonId", bean.id)
                    );
                }
            }
        });

        list = new ArrayList<>();
        adapterLesson = new AdapterLesson(activity, list);
        // Added before setAdapter, which older ListView versions require for header views.
        xListView.addHeaderView(headView);
        xListView.setAdapter(adapterLesson);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled. Only the Utils.onLoad calls of the chain touch the list's
        // loading state afterwards.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        // Retry restarts the whole lesson chain without resetting page, and does not rerun
        // getBasicInfoList.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getLessonLive();
            }
        });
    }

    // 查询直播
    public void getLessonLive() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // This request sends no parameters.
        Map<String, String> mapmap = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity,
                "https://api.example/base/version1.0/app", "6018", mapmap, LessonAmazingResponse.class, new
                        JsonHttpRepSuccessListener<LessonAmazingResponse>() {

                            @Override
                            public void onRequestSuccess(LessonAmazingResponse bean, String msg) {
                                try {
                                    // SUCCESS is shown as soon as this first step returns, while
                                    // the other three requests are still to come.
                                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                    // No live lesson, meaning a null body or an empty id, hides
                                    // the banner but still moves on to the VIP step.
                                    if (bean == null || Utils.isEmpty(bean.id)) {
                                        layoutLive.setVisibility(View.GONE);
                                        getVipList();
                                        return;
                                    }
                                    layoutLive.setVisibility(View.VISIBLE);
                                    Utils.showImage(activity, bean.coverimg, R.drawable.no_banner, ivPic);
                                    tvTitle.setText(bean.title);
                                    // cstatus "0" shows the appointment block with a countdown
                                    // from bean.countdown; any other value shows the live icon and
                                    // a watcher count, e.g. view_num 35 gives "35人正在观看". A null
                                    // cstatus throws, and the catch ends the chain before
                                    // getVipList.
                                    if (bean.cstatus.equals("0")) {
                                        tvIcon.setVisibility(View.GONE);
                                        tvWatch.setVisibility(View.GONE);
                                        layoutAppointment.setVisibility(View.VISIBLE);
                                        countDownLL.setCountDownNum(bean.countdown);
                                    } else {
                                        tvIcon.setVisibility(View.VISIBLE);
                                        tvWatch.setVisibility(View.VISIBLE);
                                        tvWatch.setText(bean.view_num + "人正在观看");
                                        layoutAppointment.setVisibility(View.GONE);
                                    }
                                    // The listener is replaced on each successful load and
                                    // captures this response's bean, so a tap opens the most
                                    // recent live lesson.
                                    layoutLive.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String userId = preferences.getUserId();
                                            if (Utils.isEmpty(userId)) {
                                                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
                                            } else {
                                                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(
                                                        new Intent(activity, LessonDetailsActivity.class)
                                                                .putExtra("lessonId", bean.id)
                                                );
                                            }
                                        }
                                    });
                                    // Next step of the chain; it sits inside the try, so any
                                    // exception above skips all the remaining requests.
                                    getVipList();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRequestFail(String code, String failMsg) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                                loadDataLayout.setErrorText(failMsg);
                                // Reports a failed load with zero items to Utils.onLoad for the
                                // list, as every failure path of the chain does.
                                Utils.onLoad(false, 0, xListView);
                            }

                        }, new JsonHttpRepFailListener() {

                            @Override
                            public void onError(boolean isNoNet, int statusCode,
                                                byte[] responseBody, Map<String, String> headers) {
                                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                                Utils.onLoad(false, 0, xListView);
                            }
                        }
        );
    }

    // 查询VIP课程列表
    public void getVipList() {
        // No parameters are sent; the returned VIP list is trimmed to two entries on the client.
        Map<String, String> mapmap = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity,
                "https://api.example/base/version1.0/app", "6001", mapmap, JSONArray.class, new
                        JsonHttpRepSuccessListener<JSONArray>() {

                            @Override
                            public void onRequestSuccess(JSONArray bean, String msg) {
                                try {
                                    // A null body leaves the previous VIP entries and oneId
                                    // untouched and goes on to the featured step.
                                    if (bean == null) {
                                        getAmazingList();
                                        return;
                                    }
                                    // Cleared on each successful response so a refresh replaces
                                    // the entries rather than adding to them.
                                    listVip.clear();
                                    // Caps the copy at two: 5 items gives 2, 1 item gives 1, an
                                    // empty array gives 0.
                                    int length = bean.length() > 2 ? 2 : bean.length();
                                    for (int i = 0; i < length; i++) {
                                        // Each element is turned back into JSON text with toString
                                        // and mapped by a newly built Gson.
                                        LessonAmazingResponse lesson = new Gson().fromJson(bean.get(i).toString(), LessonAmazingResponse.class);
                                        listVip.add(lesson);
                                    }
                                    adapterLessonVip.notifyDataSetChanged();
                                    // An empty result keeps the previous oneId and banner picture.
                                    if (!listVip.isEmpty()) {
                                        // The first VIP lesson feeds both the single-picture
                                        // banner and the target of the non-VIP item's click.
                                        oneId = listVip.get(0).id;
                                        Utils.showImage(activity, listVip.get(0).coverimg, R.drawable.no_banner, ivOnePic);
                                    }
                                    getAmazingList();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRequestFail(String code, String failMsg) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                                loadDataLayout.setErrorText(failMsg);
                                Utils.onLoad(false, 0, xListView);
                            }

                        }, new JsonHttpRepFailListener() {

                            @Override
                            public void onError(boolean isNoNet, int statusCode,
                                                byte[] responseBody, Map<String, String> headers) {
                                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                                Utils.onLoad(false, 0, xListView);
                            }
                        }
        );
    }

    // 查询精彩课程列表
    public void getAmazingList() {
        Map<String, String> mapmap = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity,
                "https://api.example/base/version1.0/app", "6002", mapmap, JSONArray.class, new
                        JsonHttpRepSuccessListener<JSONArray>() {

                            @Override
                            public void onRequestSuccess(JSONArray bean, String msg) {
                                try {
                                    if (bean == null) {
                                        getLessonList();
                                        return;
                                    }
                                    // Unlike the VIP list, every returned element is kept.
                                    listAmazing.clear();
                                    int length = bean.length();
                                    for (int i = 0; i < length; i++) {
                                        // getJSONObject throws if an element is not a JSON object;
                                        // the catch then stops the chain before getLessonList.
                                        LessonAmazingResponse lesson = new Gson().fromJson(bean.getJSONObject(i).toString(), LessonAmazingResponse.class);
                                        listAmazing.add(lesson);
                                    }
                                    adapterLessonAmazing.notifyDataSetChanged();
                                    getLessonList();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRequestFail(String code, String failMsg) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                                loadDataLayout.setErrorText(failMsg);
                                Utils.onLoad(false, 0, xListView);
                            }

                        }, new JsonHttpRepFailListener() {

                            @Override
                            public void onError(boolean isNoNet, int statusCode,
                                                byte[] responseBody, Map<String, String> headers) {
                                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                                Utils.onLoad(false, 0, xListView);
                            }
                        }
        );
    }

    // 分页查询课程列表
    public void getLessonList() {
        Map<String, String> mapmap = new HashMap<>();
        // page is read when the request is built, so onRefresh and onLoadMore set it before
        // calling here.
        mapmap.put("currentPage", String.valueOf(page));
        // Page size is fixed at 20 rows.
        mapmap.put("showCount", "20");
        AsynHttpRequest.httpPost(false, activity,
                "https://api.example/base/version1.0/app", "6003", mapmap, LessonListResponse.class, new
                        JsonHttpRepSuccessListener<LessonListResponse>() {

                            @Override
                            public void onRequestSuccess(LessonListResponse bean, String msg) {
                                try {
                                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                    // Page 1 replaces the rows; any later page appends, e.g. page
                                    // 3 adds rows 41 to 60 when the server returns full pages.
                                    if (page == 1) {
                                        list.clear();
                                    }
                                    // Called with the returned row count before the rows are
                                    // added; a null bean.list throws here and the catch skips the
                                    // update.
                                    Utils.onLoad(true, bean.list.size(), xListView);
                                    list.addAll(bean.list);
                                    adapterLesson.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRequestFail(String code, String failMsg) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                                loadDataLayout.setErrorText(failMsg);
                                Utils.onLoad(false, 0, xListView);
                            }

                        }, new JsonHttpRepFailListener() {

                            @Override
                            public void onError(boolean isNoNet, int statusCode,
                                                byte[] responseBody, Map<String, String> headers) {
                                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                                Utils.onLoad(false, 0, xListView);
                            }
                        }
        );
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only header ids are handled; any other id reaches only super.onClick.
        switch (v.getId()) {
            case R.id.tv_lesson_head_more_vip:
            case R.id.tv_lesson_head_more_vip2:
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(VipLessonActivity.class);
                break;
            case R.id.tv_lesson_head_more_amazing:
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(AmazingLessonActivity.class);
                break;
            case R.id.tv_lesson_head_more_fiver:
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(FiverLessonActivity.class);
                break;
            case R.id.layout_lesson_not_vip_item:
                String userId = preferences.getUserId();
                if (Utils.isEmpty(userId)) {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
                } else {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(
                            new Intent(activity, LessonDetailsActivity.class).putExtra("lessonId", oneId).putExtra("isBuyH5", true));
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String userId = preferences.getUserId();
        if (Utils.isEmpty(userId)) {
            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
        } else {
            // Uses getItemAtPosition rather than list.get(position), because header views take the
            // first positions of the list.
            LessonAmazingResponse bean = (LessonAmazingResponse) parent.getItemAtPosition(position);
            // A tap on the header outside its own buttons has no item.
            if (bean == null) {
                return;
            }
            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, LessonDetailsActivity.class).putExtra("lessonId", bean.id));
        }
    }

    @Override
    public void onRefresh() {
        // A pull gesture turns off the setStatus(LoadDataLayout.LOADING) display for the rest of this fragment's life.
        showLoadDataLayout = false;
        // Back to the first page so getLessonList clears the rows; a refresh also reloads every
        // header section.
        page = 1;
        getLessonLive();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The next page is asked for by getLessonList alone; the header sections are left as they
        // are.
        page++;
        getLessonList();
    }
}
