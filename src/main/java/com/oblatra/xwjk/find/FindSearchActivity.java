/*
 * Searches posts by keyword and shows the results as a paged list. On start it loads recommended
 * keywords into a wrapping tag list; tapping a tag fills the search box and presses the search
 * button, so tags and typed searches run the same path. A search resets pageNum to 1 and calls
 * getDynamicList, whose success handler decides between the empty-result text and the list, and
 * passes each page to initRecy. Pull-to-refresh and load-more reuse getDynamicList by changing
 * pageNum first. Like, collect and follow requests change dynamicList, the list behind the
 * adapter, only after the server reports success, then refresh the rows.
 */
package com.oblatra.xwjk.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.bean.DynamicBean;
import com.oblatra.xwjk.bean.SearchBean;
import com.oblatra.xwjk.bean.UserCareBusBean;
import com.oblatra.xwjk.common.livedatas.LiveDataBus;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.netnew.ApiDal;
import com.oblatra.xwjk.netnew.MyObserver;
import com.oblatra.xwjk.recyHelper.RecycleHolder;
import com.oblatra.xwjk.recyHelper.RecyclerAdapter;
import com.oblatra.xwjk.recyHelper.RecyclerAdapter.OnItemClickListener;
import com.oblatra.xwjk.section.base.BaseInitActivity;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.UIUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 逛一逛-搜索
 */
public class FindSearchActivity extends BaseInitActivity {

    /**
     * Page number sent with every list request, starting at 1. It is reset to 1 by a new search or
     * a refresh, raised by one before a load-more, and stepped back by one when a request fails.
     */
    private int pageNum = 1;
    /**
     * Rows asked for per page; a reply with fewer rows than this is taken as the last page.
     */
    private int pageSize = 10;
    private EditText et_search;
    private TextView tv_sure;
    private LinearLayout ll_tui;
    private RecyclerView recy_tui;
    private SmartRefreshLayout refresh_layout;
    private RecyclerView recy_dynamic;
    private TextView tv_null;
    /**
     * Rows shown by the results list. The first page replaces its contents, later pages append,
     * and the like, collect and follow handlers change its items in place before notifying the
     * adapter.
     */
    List<DynamicBean.DynamicData.Dynamic> dynamicList = new ArrayList<>();

    /**
     * Starts this screen from any Context, with no extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, FindSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_search;
    }

    /**
     * Binds the views, sets up both lists and wires refresh, load-more and the search button. The
     * listeners only read et_search when they fire, so the order of setup here does not matter.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitlesNoBar("搜索");
        et_search = findViewById(R.id.et_search);
        tv_sure = findViewById(R.id.tv_sure);
        ll_tui = findViewById(R.id.ll_tui);
        recy_tui = findViewById(R.id.recy_tui);
        refresh_layout = findViewById(R.id.refresh_layout);
        recy_dynamic = findViewById(R.id.recy_dynamic);
        tv_null = findViewById(R.id.tv_null);

        // Lays tags out left to right and wraps them to new rows; vertical scrolling is turned off
        // so the tag list never scrolls by itself and takes the height of its rows.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP) {
            @Override
            public boolean canScrollVertically() {//禁止上下滑动
                return false;
            }
        };
        //构造器中指定主轴排列方式
        recy_tui.setLayoutManager(flexboxLayoutManager);
        recy_dynamic.setLayoutManager(new LinearLayoutManager(this));

        // Refresh starts again from page 1. finishRefresh(1000) ends the animation after a fixed
        // delay and does not wait for the reply.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageNum = 1;
                getDynamicList();
                refreshLayout.finishRefresh(1000);
            }
        });
        // Load-more asks for the next page; if the request fails, the error handlers in
        // getDynamicList undo this increment.
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageNum++;
                getDynamicList();
                refreshLayout.finishLoadMore(1000);
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty text is stopped here; text made only of spaces still starts a search.
                if (TextUtils.isEmpty(et_search.getText())) {
                    ToastUtils.show(mContext, "请先输入搜索内容");
                    return;
                }
                // The loading dialog opened here is closed by each of the success, failure and
                // error handlers in getDynamicList.
                showLoading();
                // Hides the recommended keywords for good once a search runs; nothing in this
                // class shows them again.
                ll_tui.setVisibility(View.GONE);
                // A new search always starts from the first page, even if the previous search had
                // loaded more.
                pageNum = 1;
                getDynamicList();
            }
        });
    }

    /**
     * Starts the keyword request once the views from initView exist, because its reply fills
     * recy_tui.
     */
    @Override
    protected void initData() {
        super.initData();
        getSearchKey();
    }

    private void getSearchKey() {
        // Fetches recommended keywords for the current user and passes them to initSRecy on the
        // main thread; failures are left to MyObserver's default handling.
        ApiDal.getInstance().getUserService().getSearchKey(MyPreferences.getInstance(this).getUserId(), "0", "3")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<SearchBean>() {
                    @Override
                    public void onSuccesss(@NonNull SearchBean searchBeanBaseResp) {
                        initSRecy(searchBeanBaseResp.getData());
                    }
                });
    }

    /**
     * Shows each keyword as a tag. Tapping one puts its text in the search box and calls
     * performClick on the search button, so the empty check, the loading dialog and the page reset
     * all run exactly as for a typed search.
     */
    private void initSRecy(List<SearchBean.Search> list) {
        recy_tui.setAdapter(new RecyclerAdapter<SearchBean.Search>(mContext, list,
                R.layout.item_search_recommend) {

            @Override
            public void convert(final RecycleHolder holder, SearchBean.Search info, int position) {
                holder.setText2(R.id.tv_tag, info.getKeyword());
            }
        }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClickListener(View view, int position) {
                et_search.setText(list.get(position).getKeyword());
                tv_sure.performClick();
            }
        }));
    }


    /**
     * Requests page pageNum of posts matching the text in the search box. Refresh and load-more
     * also call this, and it repeats the empty check because those paths skip the button's check.
     */
    private void getDynamicList() {
        if (TextUtils.isEmpty(et_search.getText())) {
            ToastUtils.show(mContext, "请先输入搜索内容");
            return;
        }
        ApiDal.getInstance().getUserService().getDynamicList(MyPreferences.getInstance(this).getUserId(),
                        et_search.getText().toString(), "0", pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<DynamicBean>() {
                    @Override
                    public void onSuccesss(@NonNull DynamicBean dynamicBean) {
                        // Closes the loading dialog on every success, including the empty-result
                        // case that returns early below.
                        dismissLoading();
                        // The first page decides between the empty text and the list. An empty
                        // first page shows tv_null, hides the refresh layout and returns before
                        // initRecy, so dynamicList and the adapter keep their old contents.
                        if (pageNum == 1) {
                            if (dynamicBean.getData().getList().isEmpty()) {
                                tv_null.setVisibility(View.VISIBLE);
                                refresh_layout.setVisibility(View.GONE);
                                return;
                            } else {
                                tv_null.setVisibility(View.GONE);
                                refresh_layout.setVisibility(View.VISIBLE);
                                // a new first page may have more pages again
                                refresh_layout.setEnableLoadMore(true);
                            }
                        }
                        // Example with pageSize 10: a reply of 7 rows switches load-more off,
                        // while a reply of exactly 10 leaves it on and the next load-more may come
                        // back empty.
                        if (dynamicBean.getData().getList().size() < pageSize) {
                            refresh_layout.setEnableLoadMore(false);
                        }
                        initRecy(dynamicBean.getData().getList());
                    }

                    @Override
                    protected void onFaild(int errorCodes, String baseresp) {
                        super.onFaild(errorCodes, baseresp);
                        dismissLoading();
                        // Steps pageNum back after a failed load-more so the next attempt asks for
                        // the same page again; page 1 is never lowered.
                        if (pageNum > 1) pageNum--;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                        if (pageNum > 1) pageNum--;
                    }
                });
    }

    /**
     * Puts one page of results into dynamicList. Page 1 replaces the contents and builds the
     * adapter on the first call only; later calls and later pages change dynamicList and notify
     * the same adapter.
     */
    private void initRecy(List<DynamicBean.DynamicData.Dynamic> data) {
        if (pageNum == 1) {
            dynamicList.clear();
            dynamicList.addAll(data);
            if (recy_dynamic.getAdapter() == null) {
                recy_dynamic.setAdapter(new RecyclerAdapter<DynamicBean.DynamicData.Dynamic>(mContext, dynamicList, R.layout.item_find_dynamic) {

                    // Fills one post row. The click listeners set here keep the info and position
                    // of this bind, so they act on the item that was shown when the row was last
                    // bound.
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void convert(RecycleHolder holder, DynamicBean.DynamicData.Dynamic info, int position) {
                        holder.imgNetCUser(R.id.iv_header, info.getGyhHeadimg());
                        holder.setText2(R.id.tv_name, info.getRealname());//显示姓名
                        holder.setText2(R.id.tv_time, info.getCreateTime());
                        TextView tv_content = holder.getView(R.id.tv_content);
                        // Renders the post text as HTML markup, not as plain text.
                        tv_content.setText(Html.fromHtml(info.getContent()));
                        // The more button is always hidden on this screen.
                        holder.setVisibility(R.id.iv_more, View.GONE);
                        TextView tv_care = holder.getView(R.id.tv_care);
                        TextView tv_zan_num = holder.getView(R.id.tv_zan_num);
                        TextView tv_comment_num = holder.getView(R.id.tv_comment_num);
                        TextView tv_collect_num = holder.getView(R.id.tv_collect_num);
                        RecyclerView recy_pic = holder.getView(R.id.recy_pic);
                        FrameLayout fl_v = holder.getView(R.id.fl_v);
                        ImageView iv_play = holder.getView(R.id.iv_play);
                        ImageView iv_v = holder.getView(R.id.iv_v);

                        // The label for tv_guanfang shows only when isAuthority is exactly "1"; a
                        // null value hides it like any other value.
                        if (info.getIsAuthority() != null && info.getIsAuthority().equals("1")) {
                            holder.setVisibility(R.id.tv_guanfang, View.VISIBLE);
                        } else {
                            holder.setVisibility(R.id.tv_guanfang, View.GONE);
                        }

                        // A role of "1" or "6" shows its matching label; any other non-empty role
                        // hides tv_yys, the same as an empty role.
                        if (!TextUtils.isEmpty(info.getRole())) {
                            TextView tv_yys = holder.getView(R.id.tv_yys);
                            tv_yys.setVisibility(View.VISIBLE);
                            if (info.getRole().equals("1"))
                                tv_yys.setText("营养师");
                            else if (info.getRole().equals("6"))
                                tv_yys.setText("健康管理师");
                            else tv_yys.setVisibility(View.GONE);
                        } else {
                            holder.setVisibility(R.id.tv_yys, View.GONE);
                        }

                        TextView tv_tag = holder.getView(R.id.tv_tag);
                        if (TextUtils.isEmpty(info.getTopic())) {
                            tv_tag.setVisibility(View.GONE);
                        } else {
                            tv_tag.setVisibility(View.VISIBLE);
                            tv_tag.setText(info.getTopic());
                        }

                        //点赞数
                        if (TextUtils.isEmpty(info.getPraiseTotal()) || info.getPraiseTotal().equals("0")) {
                            // A count that is empty or "0" shows the action label; any other value
                            // is shown as given.
                            tv_zan_num.setText("点赞");
                        } else {
                            tv_zan_num.setText(info.getPraiseTotal());
                        }
                        // Every flag below is compared with "1" to choose the active or inactive
                        // text or icon.
                        if (info.getIsFollow().equals("1")) {
                            tv_care.setText("已关注");
                        } else {
                            tv_care.setText("关注");
                        }
                        if (info.getIsPraise().equals("1")) {
                            tv_zan_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_zan_true, 0, 0, 0);
                        } else {
                            tv_zan_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_zan, 0, 0, 0);
                        }
                        if (TextUtils.isEmpty(info.getCommentTotal()) || info.getCommentTotal().equals("0")) {
                            tv_comment_num.setText("留言");
                        } else {
                            tv_comment_num.setText(info.getCommentTotal());
                        }
                        if (info.getIsComment().equals("1")) {
                            tv_comment_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_msg_true, 0, 0, 0);
                        } else {
                            tv_comment_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_msg, 0, 0, 0);
                        }
                        if (TextUtils.isEmpty(info.getCollectTotal()) || info.getCollectTotal().equals("0")) {
                            tv_collect_num.setText("收藏");
                        } else {
                            tv_collect_num.setText(info.getCollectTotal());
                        }
                        if (info.getIsCollect().equals("1")) {
                            tv_collect_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_xing_true, 0, 0, 0);
                        } else {
                            tv_collect_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_xing, 0, 0, 0);
                        }

                        // A post with a video shows one thumbnail; frame(0) asks Glide for the
                        // first frame of the video, cropped to fill iv_v.
                        if (TextUtils.isEmpty(info.getVideo())) {
                            fl_v.setVisibility(View.GONE);
                        } else {
                            fl_v.setVisibility(View.VISIBLE);
                            RequestOptions requestOptions = new RequestOptions()
                                    .frame(0)
                                    .centerCrop();
                            Glide.with(mContext).load(info.getVideo()).apply(requestOptions).into(iv_v);
                            fl_v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the video opens the post's detail screen, the same
                                    // target as tapping the row.
                                    DynamicDetailActivity.startAction(mContext, dynamicList.get(position));
                                }
                            });
                        }

                        // Images go in a three-column grid. A new layout manager and adapter are
                        // set on every bind, so a recycled row never keeps the images of an
                        // earlier post.
                        if (info.getImgList() != null && !info.getImgList().isEmpty()) {
                            recy_pic.setVisibility(View.VISIBLE);
                            recy_pic.setLayoutManager(new GridLayoutManager(mContext, 3));
                            recy_pic.setAdapter(new RecyclerAdapter<String>(mContext, info.getImgList(), R.layout.item_dynamic_img) {

                                @Override
                                public void convert(RecycleHolder holder, String img, int position) {
                                    // Every "https" in the address is replaced with "http" before
                                    // it is loaded.
                                    String imgUrl = img.replace("https","http");
                                    ImageView iv_img = holder.getView(R.id.iv_img);
                                    // A single image is sized from its own dimensions. Two or more
                                    // images go through holder.imgNet and keep the layout size
                                    // from item_dynamic_img.
                                    if (info.getImgList().size() == 1) {
                                        Glide.with(mContext).load(imgUrl).apply(new RequestOptions().error(R.drawable.ic_img_default)).into(new SimpleTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                // Sizing uses the intrinsic pixel size of the loaded
                                                // drawable, so the views can only be sized after the
                                                // load finishes.
                                                int w = resource.getIntrinsicWidth();
                                                int h = resource.getIntrinsicHeight();
                                                // Images that are wide or square keep their own
                                                // width, capped at the screen width minus 30dp.
                                                // Example at density 3 on a 1080 px screen: the cap
                                                // is 1080 - 90 = 990, so a 1200x800 image is drawn
                                                // 990 wide and a 600x400 one 600 wide.
                                                if (w >= h) {
                                                    if (w >= UIUtils.getScreenWidth(mContext) - UIUtils.dip2px(mContext, 30)) {
                                                        ViewGroup.LayoutParams layoutParams = iv_img.getLayoutParams();
                                                        layoutParams.width = UIUtils.getScreenWidth(mContext) - UIUtils.dip2px(mContext, 30);
                                                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                        iv_img.setLayoutParams(layoutParams);
                                                        iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                                    } else {
                                                        ViewGroup.LayoutParams layoutParams = iv_img.getLayoutParams();
                                                        layoutParams.width = w;
                                                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                        iv_img.setLayoutParams(layoutParams);
                                                        iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                                    }
                                                } else {
                                                    // Tall images are 200dp wide. If scaling to that
                                                    // width would make them taller than a third of the
                                                    // screen, the height is capped and the image is
                                                    // cropped. Example at density 3: a 400x1000 image
                                                    // gives 1000*600/400 = 1500, which is more than
                                                    // 2340/3 = 780, so the view becomes 600x780 with
                                                    // CENTER_CROP.
                                                    if (h * UIUtils.dip2px(mContext, 200) / w > UIUtils.getScreenHeight(mContext) / 3) {
                                                        ViewGroup.LayoutParams layoutParams = iv_img.getLayoutParams();
                                                        layoutParams.width = UIUtils.dip2px(mContext, 200);
                                                        layoutParams.height = UIUtils.getScreenHeight(mContext) / 3;
                                                        iv_img.setLayoutParams(layoutParams);
                                                        iv_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                    } else {
                                                        ViewGroup.LayoutParams layoutParams = iv_img.getLayoutParams();
                                                        layoutParams.width = UIUtils.dip2px(mContext, 200);
                                                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                        iv_img.setLayoutParams(layoutParams);
                                                        iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                                    }
                                                }
                                                // The image is set by hand because a custom target
                                                // receives the drawable in place of the ImageView.
                                                iv_img.setImageDrawable(resource);
                                            }
                                        });
                                    } else {
                                        holder.imgNet(R.id.iv_img, imgUrl);
                                    }
                                }
                            }.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void OnItemClickListener(View view, int p) {
                                    // Refills the shared Const.listPics with every image of this
                                    // post before opening the viewer, and passes the tapped index
                                    // p as "index".
                                    Const.listPics.clear();
                                    Const.listPics.addAll(dynamicList.get(position).getImgList());
                                    mSwipeBackHelper.forward(new Intent(mContext, ImageCheckActivity.class).putExtra("index", p));
                                }
                            }));
                        } else {
                            recy_pic.setVisibility(View.GONE);
                        }

                        // Each toggle sends the opposite of the current flag, so "1" sends "0" and
                        // anything else sends "1". The row only changes after the server call
                        // succeeds.
                        tv_zan_num.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (info.getIsPraise().equals("1"))
                                    like(position, "0");
                                else
                                    like(position, "1");
                            }
                        });
                        tv_collect_num.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (info.getIsCollect().equals("1"))
                                    collect(position, "0");
                                else
                                    collect(position, "1");
                            }
                        });
                        tv_care.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (info.getIsFollow().equals("1"))
                                    careUser(position, "0");
                                else
                                    careUser(position, "1");
                            }
                        });

                        // Tapping the author area opens that user's page with their id, name and
                        // role.
                        holder.click(R.id.ll_user, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//查看他人主页
                                DynamicPersonPageActivity.startAction(mContext, info.getUserid(), info.getRealname(),info.getRole());
                            }
                        });
                    }
                }.setOnItemClickListener(new OnItemClickListener() {
                    // Tapping anywhere else on a row opens that post's detail screen.
                    @Override
                    public void OnItemClickListener(View view, int position) {
                        DynamicDetailActivity.startAction(mContext, dynamicList.get(position));
                    }
                }));
            } else {
                recy_dynamic.getAdapter().notifyDataSetChanged();
            }
        } else {
            // Later pages are appended, so rows already on screen keep their positions.
            dynamicList.addAll(data);
            recy_dynamic.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Follows or unfollows the author of the post at pos. On success, every loaded post by the
     * same user gets the new flag, because one author can have several rows in the results.
     */
    private void careUser(int pos, String type) {
        ApiDal.getInstance().getUserService().careUser(MyPreferences.getInstance(mContext).getUserId(),
                        dynamicList.get(pos).getUserid(), type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(@NonNull JSONObject jsonObject) {
                        if (type.equals("1"))
                            for (int i = 0; i < dynamicList.size(); i++) {
                                // Each item's user id is compared with the id of the item at pos,
                                // so every row by the same author changes along with it.
                                if (dynamicList.get(pos).getUserid().equals(dynamicList.get(i).getUserid())) {
                                    dynamicList.get(i).setIsFollow("1");
                                }
                            }
                        else
                            for (int i = 0; i < dynamicList.size(); i++) {
                                if (dynamicList.get(pos).getUserid().equals(dynamicList.get(i).getUserid())) {
                                    dynamicList.get(i).setIsFollow("0");
                                }
                            }
                        // The whole list is refreshed because the loop may have changed rows other
                        // than pos.
                        recy_dynamic.getAdapter().notifyDataSetChanged();
                        // Posts the user id and new state under the "care" key so screens watching
                        // that key can update their own follow state.
                        LiveDataBus.get().with("care").setValue(new UserCareBusBean(dynamicList.get(pos).getUserid(), type));
                    }

                    @Override
                    protected void onFaild(int errorCodes, String baseresp) {
                        super.onFaild(errorCodes, baseresp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Collects or uncollects the post at pos, where type "1" collects. On success it updates the
     * local flag and count and rebinds only that row.
     */
    private void collect(int pos, String type) {
        ApiDal.getInstance().getUserService().collect(MyPreferences.getInstance(mContext).getUserId(),
                        dynamicList.get(pos).getId(), type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(@NonNull JSONObject jsonObject) {
                        if (type.equals("1")) {
                            dynamicList.get(pos).setIsCollect("1");
                            // The stored count is text. For example, empty becomes "1" and "5"
                            // becomes "6"; uncollecting takes one away the same way.
                            dynamicList.get(pos).setCollectTotal((parseCount(dynamicList.get(pos).getCollectTotal()) + 1) + "");
                        } else {
                            dynamicList.get(pos).setIsCollect("0");
                            dynamicList.get(pos).setCollectTotal((parseCount(dynamicList.get(pos).getCollectTotal()) - 1) + "");
                        }
                        recy_dynamic.getAdapter().notifyItemChanged(pos);
                    }

                    @Override
                    protected void onFaild(int errorCodes, String baseresp) {
                        super.onFaild(errorCodes, baseresp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Reads a count kept as text: null or empty gives 0, and any other value goes to
     * Integer.parseInt, which throws NumberFormatException for text that is not a number.
     */
    private static int parseCount(String count) {
        return TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
    }

    /**
     * Likes or unlikes the post at pos, where type "1" likes. Like collect, it changes the flag
     * and count only after success and rebinds only that row.
     */
    private void like(int pos, String type) {
        ApiDal.getInstance().getUserService().like(MyPreferences.getInstance(mContext).getUserId(),
                        dynamicList.get(pos).getId(), type, "1", "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(@NonNull JSONObject jsonObject) {
                        if (type.equals("1")) {
                            dynamicList.get(pos).setIsPraise("1");
                            // Example: a praise total of "0" becomes "1", and the next bind shows
                            // the number in place of the label.
                            dynamicList.get(pos).setPraiseTotal((parseCount(dynamicList.get(pos).getPraiseTotal()) + 1) + "");
                        } else {
                            dynamicList.get(pos).setIsPraise("0");
                            dynamicList.get(pos).setPraiseTotal((parseCount(dynamicList.get(pos).getPraiseTotal()) - 1) + "");
                        }
                        // Only this row is rebound; its listeners then hold the new flag, so the
                        // next tap sends the opposite type.
                        recy_dynamic.getAdapter().notifyItemChanged(pos);
                    }

                    @Override
                    protected void onFaild(int errorCodes, String baseresp) {
                        super.onFaild(errorCodes, baseresp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }
}
