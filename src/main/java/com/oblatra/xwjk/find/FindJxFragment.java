/*
 * Builds and drives a discovery screen with a rounded image banner, a card for the latest radio
 * episode, a horizontal strip of recommended topics and a paged, filterable feed of posts. getData
 * starts the banner, radio, topic and first feed requests, and onResume reloads the radio data
 * each time the screen returns. Feed paging runs through the shared pageNum: refresh, filter
 * changes and the refresh bus event reset it to 1, load-more raises it, and failures roll it back.
 * dynamicList backs the feed adapter, so like, collect and follow responses edit entries in place
 * and then notify the adapter. Two LiveDataBus channels let other screens trigger a refresh or
 * push follow-state changes into the loaded posts.
 */
package com.oblatra.xwjk.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.bean.DynamicBean;
import com.oblatra.xwjk.bean.RadioBean;
import com.oblatra.xwjk.bean.RadioListBean;
import com.oblatra.xwjk.bean.RecommendTalkBean;
import com.oblatra.xwjk.bean.UserCareBusBean;
import com.oblatra.xwjk.common.livedatas.LiveDataBus;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.netnew.ApiDal;
import com.oblatra.xwjk.netnew.MyObserver;
import com.oblatra.xwjk.recyHelper.RecycleHolder;
import com.oblatra.xwjk.recyHelper.RecyclerAdapter;
import com.oblatra.xwjk.tools.GlideImageLoader;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.UIUtils;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.InterestDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;

public class FindJxFragment extends BaseFragment {
    /**
     * Root view, cached across onCreateView calls so the layout, its listeners and the first data
     * load are set up once per fragment instance.
     */
    public View view;
    private RecyclerView recy, recy_tui;
    private TextView tv_dynamic_type, tv_null;
    private SmartRefreshLayout refresh_layout;
    private NestedScrollView scroll_view;

    /**
     * pageNum is the feed page the next or current request asks for, starting at 1; pageSize is
     * both the request size and the threshold that decides whether more pages may exist.
     */
    private int pageNum = 1, pageSize = 10;
    /**
     * Created on the first tap of the type selector and reused afterwards, so its listeners are
     * built only once.
     */
    PopupWindow popupWindow;
    /**
     * Feed filter flags passed to the dynamic list request; empty means no filter, and the popup
     * sets at most one of them to "1" at a time.
     */
    String isAuthority = "", isFollow = "", isHot = "";
    /**
     * Backing list of the feed adapter; the adapter keeps this same instance, so every change here
     * must be followed by an adapter notify to appear.
     */
    List<DynamicBean.DynamicData.Dynamic> dynamicList = new ArrayList<>();

    private Banner banner_find;
    private TextView tv_diantai_name, tv_diantai_play, tv_diantai_now_num, tv_diantai_now_name, tv_diantai_now_people;
    private LinearLayout ll_diantai_now;
    /**
     * Radio entries filled by getRadioList and handed whole to the detail screen when the
     * latest-episode card is tapped.
     */
    List<RadioListBean.Radio> radioList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the fragment's view is recreated, the same inflated view is returned, so initView
        // and its network calls do not run again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_find_jx, null);
            initView(view);
        }
        return view;
    }

    /**
     * Binds all views, sets up listeners and bus observers, then starts the first data load; it
     * must run once, because each call would register another set of LiveDataBus observers.
     */
    private void initView(View view) {
        banner_find = view.findViewById(R.id.banner_find);
        // Clips the banner to a rectangle with 10dp rounded corners; the outline reads the view's
        // size when it is queried, so it follows later layout changes.
        banner_find.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Utils.dp2px(requireContext(), 10f));
            }
        });
        banner_find.setClipToOutline(true);

        tv_diantai_name = view.findViewById(R.id.tv_diantai_name);
        tv_diantai_play = view.findViewById(R.id.tv_diantai_play);
        ll_diantai_now = view.findViewById(R.id.ll_diantai_now);
        tv_diantai_now_num = view.findViewById(R.id.tv_diantai_now_num);
        tv_diantai_now_name = view.findViewById(R.id.tv_diantai_now_name);
        tv_diantai_now_people = view.findViewById(R.id.tv_diantai_now_people);

        recy_tui = view.findViewById(R.id.recy_tui);
        tv_dynamic_type = view.findViewById(R.id.tv_dynamic_type);
        scroll_view = view.findViewById(R.id.scroll_view);
        refresh_layout = view.findViewById(R.id.refresh_layout);
        recy = view.findViewById(R.id.recy);
        tv_null = view.findViewById(R.id.tv_null);

        // Feed scrolls vertically while the recommended topics strip scrolls horizontally.
        recy.setLayoutManager(new LinearLayoutManager(getActivity()));
        recy_tui.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

        tv_diantai_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, RadioListActivity.class));
            }
        });
        tv_dynamic_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        // Pull-to-refresh restarts paging at page 1; the refresh indicator closes after a fixed
        // 1000 ms delay rather than waiting for the response.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageNum = 1;
                getDynamicList();
                refresh_layout.finishRefresh(1000);
            }
        });
        // Load-more is capped: once page 10 is loaded, further pulls only show a toast and close
        // the footer instead of requesting page 11.
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (pageNum == 10) {
                    ToastUtils.show(activity, "请去搜索查看更多");
                    refresh_layout.finishLoadMore(200);
                } else {
                    // pageNum is raised before the request so getDynamicList asks for the next
                    // page; its failure handlers step it back down.
                    pageNum++;
                    getDynamicList();
                    refresh_layout.finishLoadMore(1000);
                }
            }
        });

        // Observers use the activity as lifecycle owner, so they stay active as long as the host
        // activity rather than this fragment's view.
        getData();
        // A true value on the refresh channel scrolls back to the top and starts an animated
        // refresh, which in turn calls the refresh listener and reloads page 1.
        LiveDataBus.get().with("refresh", Boolean.class).observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    scroll_view.smoothScrollTo(0, 0);
                    refresh_layout.autoRefresh();
                }
            }
        });
        // Another screen reports a follow or unfollow; every loaded post by that user gets the new
        // follow flag, since one author can have several posts in the feed.
        LiveDataBus.get().with("care", UserCareBusBean.class).observe(activity, new Observer<UserCareBusBean>() {
            @Override
            public void onChanged(UserCareBusBean userCareBusBean) {
                if (userCareBusBean.getIsFollow().equals("1")) {
                    for (int i = 0; i < dynamicList.size(); i++) {
                        if (userCareBusBean.getUserId().equals(dynamicList.get(i).getUserid())) {
                            dynamicList.get(i).setIsFollow("1");
                        }
                    }
                    // The adapter may not exist yet if the first feed page has not arrived, so the
                    // notify is skipped in that case.
                    if (recy.getAdapter() != null) {
                        recy.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    for (int i = 0; i < dynamicList.size(); i++) {
                        if (userCareBusBean.getUserId().equals(dynamicList.get(i).getUserid())) {
                            dynamicList.get(i).setIsFollow("0");
                        }
                    }
                    if (recy.getAdapter() != null) {
                        recy.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Starts four independent requests whose responses arrive on the main thread in any order:
     * banner, latest radio episode, recommended topics and page 1 of the feed.
     */
    public void getData() {
        ApiDal.getInstance().getUserService().getBanner("1").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<JSONObject>() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccesss(JSONObject jsonObject) {
                // Banner entries are read from the response's data array; each one supplies an
                // image, a target URL and a title.
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                // The three lists are filled in the same order, so a banner position indexes the
                // matching image, URL and title.
                List<String> list = new ArrayList<>();
                List<String> urlList = new ArrayList<>();
                List<String> titleList = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    list.add(jsonArray.getJSONObject(i).getString("coverImg"));
                    urlList.add(jsonArray.getJSONObject(i).getString("url"));
                    titleList.add(jsonArray.getJSONObject(i).getString("title"));
                }
                banner_find
                        .setImages(list)
                        .setImageLoader(new GlideImageLoader())
                        .start();
                // A banner click opens the web screen with the title and URL at the clicked
                // position.
                banner_find.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).putExtra("title", titleList.get(position)).putExtra("url", urlList.get(position)));
                    }
                });
            }
        });
        getRadio();
        // Recommended topics are fetched for the stored user id and passed to initTalkRecy.
        ApiDal.getInstance().getUserService().getRecommendTalk(MyPreferences.getInstance(activity).getUserId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<RecommendTalkBean>() {
            @Override
            public void onSuccesss(RecommendTalkBean recommendTalkBean) {
                initTalkRecy(recommendTalkBean.getData());
            }
        });
        // Resets paging so the first feed request always asks for page 1.
        pageNum = 1;
        getDynamicList();
    }

    /**
     * Replaces radioList with the response's list; clearing first keeps repeated onResume calls
     * from stacking duplicate entries.
     */
    private void getRadioList() {
        ApiDal.getInstance().getUserService().getRadioList("", "1", "200", "", "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<RadioListBean>() {
            @Override
            public void onSuccesss(RadioListBean radioListBean) {
                radioList.clear();
                radioList.addAll(radioListBean.getData().getList());
            }
        });
    }

    /**
     * Reloads the radio list and the latest episode each time the screen resumes; on first display
     * getRadio runs from both getData and here.
     */
    @Override
    public void onResume() {
        super.onResume();
        getRadioList();
        getRadio();
    }

    /**
     * Fills the latest-episode card from the first element of the response data, showing its
     * period, title and listen total.
     */
    private void getRadio() {
        ApiDal.getInstance().getUserService().getRadioLast().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<RadioBean>() {
            @Override
            public void onSuccesss(RadioBean radioBean) {
                tv_diantai_now_num.setText("第" + radioBean.getData().get(0).getQuestionperiod() + "期");
                tv_diantai_now_name.setText(radioBean.getData().get(0).getTitle());
                tv_diantai_now_people.setText(radioBean.getData().get(0).getListenTotal() + "收听");
                Integer.parseInt(radioBean.getData().get(0).getQuestionperiod());

                // The card click opens the radio detail screen with the full radioList and its
                // last index, and does nothing while getRadioList has not yet filled the list.
                ll_diantai_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!radioList.isEmpty()) {
                            RadioDetailActivity.startAction(activity, (Serializable) radioList, radioList.size() - 1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the given id to the station count endpoint; failures surface only as toasts, and a
     * failure while building the JSON params is printed and swallowed.
     */
    private void updateNumber(String rids) {
        try {
            org.json.JSONObject params = new org.json.JSONObject();
            params.put("rid", rids);
            AsynHttpRequest.httpPost(true, activity, "https://api.example/member/api/v1/member/updateRadioStationCount", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestFail(String errorCode, String errorDesc) {
                    Utils.showToast(activity, errorDesc);

                }

                @Override
                public void onRequestSuccess(Object data, String msg) {
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int statusCode, byte[] errorResponse, Map<String, String> headers) {
                    Utils.showToast(activity, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one extra entry with an empty image and a fixed name to the received list, then
     * binds the whole list to the horizontal strip; the list passed in is changed in place.
     */
    private void initTalkRecy(List<RecommendTalkBean.RecommendTalk> list) {
        RecommendTalkBean.RecommendTalk talk = new RecommendTalkBean().new RecommendTalk();
        talk.setImage("");
        talk.setName("话题广场");
        list.add(talk);
        recy_tui.setAdapter(new RecyclerAdapter<RecommendTalkBean.RecommendTalk>(activity, list, R.layout.item_recommend_talk) {
            @Override
            public void convert(RecycleHolder holder, RecommendTalkBean.RecommendTalk data, int position) {
                // The appended entry has an empty image, so only real topics load a picture, with
                // 5dp rounded corners.
                if (!TextUtils.isEmpty(data.getImage())) {
                    ImageView imageView = (ImageView) holder.getView(R.id.iv_find_tui);
                    RequestOptions options = new RequestOptions().error(R.drawable.ic_img_default);
                    RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(UIUtils.dip2px(activity, 5)));
                    Glide.with(activity).asBitmap().load(data.getImage()).apply(requestOptions).into(imageView);
                }
                holder.setText2(R.id.tv_find_tui_name, data.getName());
                // The fixed name marks the appended entry, and only that entry shows the extra
                // icon.
                if (data.getName().equals("话题广场")) {
                    holder.setVisibility(R.id.iv_talk, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.iv_talk, View.GONE);
                }
            }
        }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClickListener(View v, int pos) {
                // The same name check routes clicks: the appended entry opens the topic list
                // screen, any other entry opens the post list for that topic's name.
                if (list.get(pos).getName().equals("话题广场")) {
                    FindTalkActivity.startAction(activity);
                } else {
                    FindDynamicActivity.startAction(activity, list.get(pos).getName());
                }
            }
        }));
    }

    /**
     * Requests one feed page using the current filter flags; the response either replaces the list
     * (page 1) or is appended, and load-more is switched on or off from its size.
     */
    private void getDynamicList() {
        // Captures the page number this call is for, so the response can tell whether pageNum has
        // moved on while it was in flight.
        final int requestPage = pageNum;
        ApiDal.getInstance().getUserService().getDynamicList(MyPreferences.getInstance(activity).getUserId(), "", "0", pageNum, pageSize, isAuthority, isFollow, isHot).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<DynamicBean>() {
            @Override
            public void onSuccesss(DynamicBean dynamicBean) {
                // A load-more overtaken by a refresh or a filter change is dropped.
                if (requestPage != pageNum) {
                    return;
                }
                // An empty first page shows the empty-state text, hides the list and disables
                // load-more; dynamicList keeps its earlier contents but stays hidden.
                if (pageNum == 1) {
                    if (dynamicBean.getData().getList().isEmpty()) {
                        tv_null.setVisibility(View.VISIBLE);
                        recy.setVisibility(View.GONE);
                        refresh_layout.setEnableLoadMore(false);
                        return;
                    } else {
                        tv_null.setVisibility(View.GONE);
                        recy.setVisibility(View.VISIBLE);
                    }
                }
                // A page shorter than pageSize is treated as the last one: with pageSize 10, a
                // page of 7 disables load-more, while a full page of 10 keeps it on.
                if (dynamicBean.getData().getList().size() < pageSize) {
                    refresh_layout.setEnableLoadMore(false);
                } else {
                    refresh_layout.setEnableLoadMore(true);
                }
                initRecy(dynamicBean.getData().getList());
            }

            // A failed request undoes the load-more increment so the next pull retries the same
            // page: a failure with pageNum 3 returns it to 2, and the next pull asks for 3 again.
            @Override
            protected void onFaild(int code, String message) {
                super.onFaild(code, message);
                if (pageNum > 1) pageNum--;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (pageNum > 1) pageNum--;
            }
        });
    }


    /**
     * Page 1 replaces dynamicList and builds the adapter once; later refreshes only notify it
     * because the adapter holds the same list instance.
     */
    private void initRecy(List<DynamicBean.DynamicData.Dynamic> list) {
        if (pageNum == 1) {
            dynamicList.clear();
            dynamicList.addAll(list);
            if (recy.getAdapter() == null) {
                // Binds one post card; because rows are recycled, every view state and click
                // listener is set on every bind rather than only when it differs.
                recy.setAdapter(new RecyclerAdapter<DynamicBean.DynamicData.Dynamic>(getActivity(), dynamicList, R.layout.item_find_dynamic) {
                    @Override
                    public void convert(RecycleHolder holder, DynamicBean.DynamicData.Dynamic data, int position) {
                        holder.imgNetCUser(R.id.iv_header, data.getGyhHeadimg());
                        holder.setText2(R.id.tv_name, data.getRealname());
                        holder.setText2(R.id.tv_time, data.getCreateTime());
                        ((TextView) holder.getView(R.id.tv_content)).setText(Html.fromHtml(data.getContent()));
                        TextView tv_tag = (TextView) holder.getView(R.id.tv_tag);
                        TextView tv_care = (TextView) holder.getView(R.id.tv_care);
                        TextView tv_zan_num = (TextView) holder.getView(R.id.tv_zan_num);
                        TextView tv_comment_num = (TextView) holder.getView(R.id.tv_comment_num);
                        TextView tv_collect_num = (TextView) holder.getView(R.id.tv_collect_num);
                        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recy_pic);
                        FrameLayout fl_v = (FrameLayout) holder.getView(R.id.fl_v);
                        ImageView iv_play = (ImageView) holder.getView(R.id.iv_play);
                        ImageView iv_v = (ImageView) holder.getView(R.id.iv_v);

                        // The official badge shows only when the authority flag is exactly "1"; a
                        // null flag hides it.
                        holder.setVisibility(R.id.tv_guanfang, (data.getIsAuthority() != null && data.getIsAuthority().equals("1")) ? View.VISIBLE : View.GONE);

                        // Role "1" and role "6" each get their own label; any other non-empty role
                        // hides the label, as does an empty role.
                        if (!TextUtils.isEmpty(data.getRole())) {
                            TextView tv_yys = (TextView) holder.getView(R.id.tv_yys);
                            tv_yys.setVisibility(View.VISIBLE);
                            if (data.getRole().equals("1")) {
                                tv_yys.setText("营养师");
                            } else if (data.getRole().equals("6")) {
                                tv_yys.setText("健康管理师");
                            } else {
                                tv_yys.setVisibility(View.GONE);
                            }
                        } else {
                            holder.setVisibility(R.id.tv_yys, View.GONE);
                        }
                        if (TextUtils.isEmpty(data.getTopic())) {
                            tv_tag.setVisibility(View.GONE);
                        } else {
                            tv_tag.setVisibility(View.VISIBLE);
                            tv_tag.setText(data.getTopic());
                        }
                        // Counts that are empty or "0" are replaced by the action's text label, so
                        // the icon never sits next to a zero.
                        if (!TextUtils.isEmpty(data.getPraiseTotal()) && !data.getPraiseTotal().equals("0")) {
                            tv_zan_num.setText(data.getPraiseTotal());
                        } else {
                            tv_zan_num.setText("点赞");
                        }
                        // Follow, praise, comment and collect flags are compared with "1"
                        // directly, so these fields are expected to be non-null.
                        if (data.getIsFollow().equals("1")) {
                            tv_care.setText("已关注");
                        }else {
                            tv_care.setText("关注");
                        }
                        if (data.getIsPraise().equals("1")) {
                            tv_zan_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_zan_true, 0, 0, 0);
                        } else {
                            tv_zan_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_zan, 0, 0, 0);
                        }
                        if (!TextUtils.isEmpty(data.getCommentTotal()) && !data.getCommentTotal().equals("0")) {
                            tv_comment_num.setText(data.getCommentTotal());
                        } else {
                            tv_comment_num.setText("留言");
                        }
                        if (data.getIsComment().equals("1")) {
                            tv_comment_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_msg_true, 0, 0, 0);
                        } else {
                            tv_comment_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_msg, 0, 0, 0);
                        }
                        if (!TextUtils.isEmpty(data.getCollectTotal()) && !data.getCollectTotal().equals("0")) {
                            tv_collect_num.setText(data.getCollectTotal());
                        } else {
                            tv_collect_num.setText("收藏");
                        }
                        if (data.getIsCollect().equals("1")) {
                            tv_collect_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_xing_true, 0, 0, 0);
                        } else {
                            tv_collect_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_xing, 0, 0, 0);
                        }
                        // A post with a video shows a frame grabbed at time 0 as its cover;
                        // tapping the cover opens the post detail screen.
                        if (TextUtils.isEmpty(data.getVideo())) {
                            fl_v.setVisibility(View.GONE);
                        } else {
                            fl_v.setVisibility(View.VISIBLE);


                            Glide.with(activity)
                                    .load(data.getVideo())
                                    .apply(new RequestOptions().frame(0).centerCrop())
                                    .into(iv_v);
                            fl_v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DynamicDetailActivity.startAction(getActivity(), dynamicList.get(position));
                                }
                            });
                        }
                        // Post images go into a nested three-column grid; a null or empty image
                        // list hides the grid.
                        if (data.getImgList() == null || data.getImgList().isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                            recyclerView.setAdapter(new RecyclerAdapter<String>(getActivity(), data.getImgList(), R.layout.item_dynamic_img) {
                                @Override
                                public void convert(RecycleHolder holder, String dataItem, int position) {
                                    ImageView imageView = (ImageView) holder.getView(R.id.iv_img);
                                    // Each image URL has its first-found "https" text replaced
                                    // before loading; this applies to single and multiple images
                                    // alike.
                                    String imgUrl = dataItem.replace("https", "http");
                                    // A lone image is sized from its own dimensions; with several
                                    // images the holder's standard network loader fills each cell.
                                    if (data.getImgList().size() == 1) {
                                        Glide.with(getActivity())
                                                .load(imgUrl)
                                                .apply(new RequestOptions().error(R.drawable.ic_img_default))
                                                .into(new SimpleTarget<Drawable>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                        int intrinsicWidth = resource.getIntrinsicWidth();
                                                        int intrinsicHeight = resource.getIntrinsicHeight();
                                                        // Wide or square image: its width is capped at
                                                        // screen width minus 30dp. For a 1080 px screen at
                                                        // density 3 the cap is 990 px, so a 1200x800 image
                                                        // is set to 990 px wide with wrap-content height,
                                                        // while a 600x400 image keeps 600 px.
                                                        if (intrinsicWidth >= intrinsicHeight) {
                                                            if (intrinsicWidth >= UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(getActivity(), 30)) {
                                                                ViewGroup.LayoutParams params;
                                                                params = imageView.getLayoutParams();
                                                                params.width = UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(getActivity(), 30);
                                                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                                imageView.setLayoutParams(params);
                                                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                                            } else {
                                                                ViewGroup.LayoutParams params;
                                                                params = imageView.getLayoutParams();
                                                                params.width = intrinsicWidth;
                                                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                                imageView.setLayoutParams(params);
                                                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                                                            }
                                                        } else {
                                                            // Tall image: scaled to a 200dp width, its height
                                                            // would be height times 200dp over width. A 600x1200
                                                            // image at density 3 gives 1200*600/600 = 1200 px,
                                                            // above a third of a 2340 px screen (780), so the
                                                            // view is fixed at 600x780 and centre-cropped.
                                                            if (intrinsicHeight * UIUtils.dip2px(getActivity(), 200) / intrinsicWidth > UIUtils.getScreenHeight(getActivity()) / 3) {
                                                                ViewGroup.LayoutParams params;
                                                                params = imageView.getLayoutParams();
                                                                params.width = UIUtils.dip2px(getActivity(), 200);
                                                                params.height = UIUtils.getScreenHeight(getActivity()) / 3;
                                                                imageView.setLayoutParams(params);
                                                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                                            } else {
                                                                ViewGroup.LayoutParams params;
                                                                params = imageView.getLayoutParams();
                                                                params.width = UIUtils.dip2px(getActivity(), 200);
                                                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                                imageView.setLayoutParams(params);
                                                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                                                            }
                                                        }
                                                        // The drawable is set by hand because a custom
                                                        // target receives it instead of the image view.
                                                        imageView.setImageDrawable(resource);
                                                    }
                                                });
                                    } else {
                                        holder.imgNet(R.id.iv_img, imgUrl);
                                    }
                                }
                            }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                                @Override
                                public void OnItemClickListener(View v, int pos) {
                                    // Image previews read from the shared static Const.listPics,
                                    // which is refilled with this post's images before the viewer
                                    // opens at the tapped index.
                                    Const.listPics.clear();
                                    Const.listPics.addAll(dynamicList.get(position).getImgList());
                                    Intent intent = new Intent(activity, ImageCheckActivity.class).putExtra("index", pos);
                                    activity.startActivity(intent);
                                }
                            }));
                        }

                        // Tapping the praise count sends the opposite of the current flag: "0" to
                        // undo an existing like, "1" to add one.
                        tv_zan_num.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (data.getIsPraise().equals("1")) {
                                    like(position, "0");
                                } else {
                                    like(position, "1");
                                }
                            }
                        });
                        tv_collect_num.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (data.getIsCollect().equals("1")) {
                                    collect(position, "0");
                                } else {
                                    collect(position, "1");
                                }
                            }
                        });
                        tv_care.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The follow button toggles the same way, sending "0" when the
                                // author is already followed and "1" otherwise.
                                careUser(position, data.getIsFollow().equals("1") ? "0" : "1");
                            }
                        });
                        holder.click(R.id.ll_user, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DynamicPersonPageActivity.startAction(activity, data.getUserid(), data.getRealname(), data.getRole());
                            }
                        });
                        // The more button opens the interest dialog; confirming sends a mark
                        // request of type "1" for this post and closes the dialog.
                        holder.click(R.id.iv_more, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InterestDialog dialog = new InterestDialog(activity);
                                dialog.toggleDialog();
                                dialog.setListener(new InterestDialog.OnSureListener() {
                                    @Override
                                    public void sure(int mode) {
                                        interest("1", data.getId());
                                        dialog.toggleDialog();
                                    }
                                });
                            }
                        });
                    }
                }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                    // Tapping anywhere else on a card opens its detail screen with the entry at
                    // that position in dynamicList.
                    @Override
                    public void OnItemClickListener(View v, int pos) {
                        DynamicDetailActivity.startAction(getActivity(), dynamicList.get(pos));
                    }
                }));
            } else {
                recy.getAdapter().notifyDataSetChanged();
            }
        } else {
            // A later page is appended and only its range is announced: with 10 rows already shown
            // and 10 new ones, the insert starts at index 10 with count 10.
            dynamicList.addAll(list);
            recy.getAdapter().notifyItemRangeInserted(dynamicList.size() - list.size(), list.size());
        }
    }

    /**
     * 标记动态
     */
    private void interest(String type, String id) {
        // Sends the mark type and post id for the stored user and only shows a toast on success.
        ApiDal.getInstance().getUserService().interest(MyPreferences.getInstance(activity).getUserId(), id, type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<JSONObject>() {
            @Override
            public void onSuccesss(JSONObject jsonObject) {
                ToastUtils.show(activity, "标记成功");
            }

        });
    }

    /**
     * Sends a follow (type "1") or unfollow ("0") for the author of the post at pos, then applies
     * the result to every loaded post by that same author.
     */
    private void careUser(final int pos, final String type) {
        ApiDal.getInstance().getUserService().careUser(MyPreferences.getInstance(activity).getUserId(), dynamicList.get(pos).getUserid(), type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<JSONObject>() {
            @Override
            public void onSuccesss(JSONObject jsonObject) {
                if (type.equals("1")) {
                    for (int i = 0; i < dynamicList.size(); i++) {
                        // Compares against the author of the tapped post, so duplicates of that
                        // author elsewhere in the list change too.
                        if (dynamicList.get(pos).getUserid().equals(dynamicList.get(i).getUserid())) {
                            dynamicList.get(i).setIsFollow("1");
                        }
                    }
                    recy.getAdapter().notifyDataSetChanged();
                } else {
                    for (int i = 0; i < dynamicList.size(); i++) {
                        if (dynamicList.get(pos).getUserid().equals(dynamicList.get(i).getUserid())) {
                            dynamicList.get(i).setIsFollow("0");
                        }
                    }
                    recy.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            protected void onFaild(int code, String message) {
                super.onFaild(code, message);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * 点赞
     */
    private void like(final int pos, final String type) {
        // Sends a like or unlike for the post at pos, then updates its flag and count locally
        // instead of reloading the page.
        ApiDal.getInstance().getUserService().like(MyPreferences.getInstance(activity).getUserId(), dynamicList.get(pos).getId(), type, "1", "0").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<JSONObject>() {
            @Override
            public void onSuccesss(JSONObject jsonObject) {
                if (type.equals("1")) {
                    dynamicList.get(pos).setIsPraise("1");
                    // The count is treated as 0 when empty and moved by one: "5" becomes "6" on
                    // like and "4" on unlike, and an empty count becomes "1" on like.
                    dynamicList.get(pos).setPraiseTotal(((TextUtils.isEmpty(dynamicList.get(pos).getPraiseTotal()) ? 0 : Integer.parseInt(dynamicList.get(pos).getPraiseTotal())) + 1) + "");
                } else {
                    dynamicList.get(pos).setIsPraise("0");
                    dynamicList.get(pos).setPraiseTotal(((TextUtils.isEmpty(dynamicList.get(pos).getPraiseTotal()) ? 0 : Integer.parseInt(dynamicList.get(pos).getPraiseTotal())) - 1) + "");
                }
                // Only the changed row is rebound, keeping the other cards and their nested image
                // grids as they are.
                recy.getAdapter().notifyItemChanged(pos);
            }

            @Override
            protected void onFaild(int code, String message) {
                super.onFaild(code, message);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Mirrors like: sends collect or uncollect for the post at pos, then flips the flag, moves the
     * count by one and rebinds that row.
     */
    private void collect(int pos, String type) {
        ApiDal.getInstance().getUserService().collect(MyPreferences.getInstance(activity).getUserId(), dynamicList.get(pos).getId(), type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<JSONObject>() {
            @Override
            public void onSuccesss(JSONObject jsonObject) {
                if (type.equals("1")) {
                    dynamicList.get(pos).setIsCollect("1");
                    // Same counting as for likes: an empty collect total counts as 0, so
                    // collecting it gives "1" and "3" becomes "4".
                    dynamicList.get(pos).setCollectTotal(((TextUtils.isEmpty(dynamicList.get(pos).getCollectTotal()) ? 0 : Integer.parseInt(dynamicList.get(pos).getCollectTotal())) + 1) + "");
                } else {
                    dynamicList.get(pos).setIsCollect("0");
                    dynamicList.get(pos).setCollectTotal(((TextUtils.isEmpty(dynamicList.get(pos).getCollectTotal()) ? 0 : Integer.parseInt(dynamicList.get(pos).getCollectTotal())) - 1) + "");
                }
                recy.getAdapter().notifyItemChanged(pos);
            }

            @Override
            protected void onFaild(int code, String message) {
                super.onFaild(code, message);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Toggles the feed type selector: the first call builds and shows the popup, later calls close
     * it if open or show it again otherwise.
     */
    private void showPopupWindow() {
        if (popupWindow == null) {
            @SuppressLint("InflateParams") View popContainView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_dynamic_type, null);
            popupWindow = new PopupWindow(popContainView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Focusable plus outside-touchable lets a tap outside the popup close it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable colorDrawable = new ColorDrawable(0xffffff);
            popupWindow.setBackgroundDrawable(colorDrawable);
            popupWindow.setAnimationStyle(R.style.picker_view_scale_anim);
            // The popup is anchored below the type label and is only shown while that label is
            // visible.
            if (tv_dynamic_type.getVisibility() == View.VISIBLE) {
                popupWindow.showAsDropDown(tv_dynamic_type);
            }
            TextView tv_all = (TextView) popContainView.findViewById(R.id.tv_all);
            TextView tv_hot = (TextView) popContainView.findViewById(R.id.tv_hot);
            TextView tv_care = (TextView) popContainView.findViewById(R.id.tv_care);
            TextView tv_official = (TextView) popContainView.findViewById(R.id.tv_official);
            // Each choice sets all three filter flags, so at most one is "1", updates the label,
            // resets paging to page 1 and reloads the feed.
            tv_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    tv_dynamic_type.setText("全部");
                    isAuthority = "";
                    isFollow = "";
                    isHot = "";
                    pageNum = 1;
                    getDynamicList();
                }
            });
            tv_hot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    tv_dynamic_type.setText("热门");
                    isAuthority = "";
                    isFollow = "";
                    isHot = "1";
                    pageNum = 1;
                    getDynamicList();
                }
            });
            tv_care.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    tv_dynamic_type.setText("关注");
                    isAuthority = "";
                    isFollow = "1";
                    isHot = "";
                    pageNum = 1;
                    getDynamicList();
                }
            });
            tv_official.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    tv_dynamic_type.setText("官方");
                    isAuthority = "1";
                    isFollow = "";
                    isHot = "";
                    pageNum = 1;
                    getDynamicList();
                }
            });
        } else if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            if (tv_dynamic_type.getVisibility() == View.VISIBLE) {
                popupWindow.showAsDropDown(tv_dynamic_type);
            }
        }
    }
}
