/*
 * Shows a paged feed of posts for one topic passed in through the intent, with pull-to-refresh and
 * load-more. Both gestures drive getDynamicList, which fetches a page and hands it to initRecy to
 * replace or extend the shared dynamicList. The list adapter is created once, on the first
 * non-empty first page. Every later change, including the like, collect and follow toggles,
 * mutates dynamicList in place and then notifies that same adapter. pageNum is the shared paging
 * cursor: the listeners move it before each request and the failure callbacks move it back.
 */
package com.oblatra.xwjk.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.bean.DynamicBean;
import com.oblatra.xwjk.bean.UserCareBusBean;
import com.oblatra.xwjk.common.livedatas.LiveDataBus;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.netnew.ApiDal;
import com.oblatra.xwjk.netnew.MyObserver;
import com.oblatra.xwjk.recyHelper.RecycleHolder;
import com.oblatra.xwjk.recyHelper.RecyclerAdapter;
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
 * 发现---动态---某一个主题动态列表
 */
public class FindDynamicActivity extends BaseInitActivity {
    private RecyclerView recy;
    private SmartRefreshLayout refresh_layout;
    private TextView tv_null;

    /**
     * pageNum starts at 1. pageSize is both the requested page length and the threshold below
     * which a reply is treated as the last page.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * The backing list is handed to the adapter by reference, so it is cleared and refilled rather
     * than replaced. Click handlers and the toggle methods index into it by adapter position.
     */
    List<DynamicBean.DynamicData.Dynamic> dynamicList = new ArrayList<>();


    /**
     * Topic name from the intent. It becomes the screen title and the topic argument of every list
     * request.
     */
    private String talk = "";

    /**
     * Stores the topic under the "talk" key that initView reads back, so the two keys must match.
     */
    public static void startAction(Context context, String talk) {
        Intent intent = new Intent(context, FindDynamicActivity.class);
        intent.putExtra("talk", talk);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_dynamic;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Read before setTitlesNoBar so the title shows the topic. A missing extra makes
        // getStringExtra return null, which replaces the empty default.
        talk = getIntent().getStringExtra("talk");
        setTitlesNoBar(talk);
        refresh_layout = findViewById(R.id.refresh_layout);
        recy = findViewById(R.id.recy);
        tv_null = findViewById(R.id.tv_null);
        recy.setLayoutManager(new LinearLayoutManager(this));
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts at page 1 and re-enables load-more, which an earlier short or
                // empty page may have turned off.
                pageNum = 1;
                refresh_layout.setEnableLoadMore(true);
                getDynamicList();
                // The refresh spinner is closed after a fixed 1000 ms delay, whatever the
                // request's outcome; load-more does the same below.
                refreshLayout.finishRefresh(1000);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The cursor advances before the request. If the request fails, the failure
                // callbacks step it back so the same page is requested next time.
                pageNum++;
                getDynamicList();
                refreshLayout.finishLoadMore(1000);
            }
        });
    }


    @Override
    protected void initData() {
        super.initData();
        // Initial load: page 1 makes initRecy build the adapter on the first non-empty reply.
        pageNum = 1;
        getDynamicList();
    }

    private void getDynamicList() {
        // Captures the page this request asks for, because a refresh or another load-more may
        // change pageNum before the reply arrives. The failure callbacks compare against this
        // value.
        final int requestedPage = pageNum;
        // The request runs on the IO scheduler and delivers on the main thread, so the callbacks
        // below can touch views directly. The empty string and "0" arguments are passed unchanged
        // on every call.
        ApiDal.getInstance().getUserService()
                .getDynamicList(MyPreferences.getInstance(this).getUserId(), "", "0", talk, pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<DynamicBean>(){
                    @Override
                    public void onSuccesss(DynamicBean dynamicBean) {
                        // When pageNum is 1, an empty reply switches to the empty-text view, hides
                        // the list and turns off load-more. It then returns before initRecy,
                        // leaving dynamicList as it was.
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
                        // A short page means no more data: for example, 7 items with pageSize 10
                        // disables load-more until the next refresh. A page of exactly 10 keeps
                        // load-more on; the next load-more then returns an empty page, which
                        // appends nothing and disables it.
                        if (dynamicBean.getData().getList().size() < pageSize) {
                            refresh_layout.setEnableLoadMore(false);
                        }
                        initRecy(dynamicBean.getData().getList());
                    }

                    @Override
                    protected void onFaild(int errorCode, String msg) {
                        super.onFaild(errorCode, msg);
                        // Rolls back only a load-more page, and only if no newer request has moved
                        // the cursor. Example: pageNum goes from 2 to 3 and page 3 fails, so
                        // pageNum returns to 2 and the next load-more asks for 3 again. If a
                        // refresh set it to 1 in the meantime, it is left alone.
                        if (requestedPage > 1 && pageNum == requestedPage) {
                            pageNum = requestedPage - 1;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Applies the same rollback rule as onFaild, on the error path.
                        if (requestedPage > 1 && pageNum == requestedPage) {
                            pageNum = requestedPage - 1;
                        }
                    }
                });
    }

    /**
     * On page 1, replaces the contents of dynamicList and either builds the adapter on first use
     * or refreshes the existing one. Later pages only append and refresh.
     */
    private void initRecy(List<DynamicBean.DynamicData.Dynamic> list) {
        if (pageNum == 1) {
            dynamicList.clear();
            dynamicList.addAll(list);
            // The adapter is created once and keeps a reference to dynamicList, so later reloads
            // only need notifyDataSetChanged.
            if (recy.getAdapter() == null) {
                recy.setAdapter(new RecyclerAdapter<DynamicBean.DynamicData.Dynamic>(mContext, dynamicList, R.layout.item_find_dynamic) {

                    @Override
                    public void convert(RecycleHolder holder, DynamicBean.DynamicData.Dynamic data, int position) {
                        // Binds one post into a recycled row. Each optional part below is set to
                        // visible or gone explicitly and each click listener is reassigned, so a
                        // row carries no state from the post it showed before.
                        holder.imgNetCUser(R.id.iv_header, data.getGyhHeadimg());
                        holder.t(R.id.tv_name, data.getRealname());
                        holder.t(R.id.tv_time, data.getCreateTime());
                        TextView tv_content = holder.getView(R.id.tv_content);
                        // The content is parsed as HTML, so markup in it is rendered rather than
                        // shown as text.
                        tv_content.setText(Html.fromHtml(data.getContent()));
                        holder.setVisibility(R.id.iv_more, View.GONE);
                        TextView tv_care = holder.getView(R.id.tv_care);
                        TextView tv_zan_num = holder.getView(R.id.tv_zan_num);
                        TextView tv_comment_num = holder.getView(R.id.tv_comment_num);
                        TextView tv_collect_num = holder.getView(R.id.tv_collect_num);
                        RecyclerView recy_pic = holder.getView(R.id.recy_pic);
                        FrameLayout fl_v = holder.getView(R.id.fl_v);
                        ImageView iv_play = holder.getView(R.id.iv_play);
                        ImageView iv_v = holder.getView(R.id.iv_v);
                        //官方账号
                        holder.setVisibility(R.id.tv_guanfang, (data.getIsAuthority() != null && data.getIsAuthority().equals("1")) ? View.VISIBLE : View.GONE);
                        //营养师
                        if (!TextUtils.isEmpty(data.getRole())) {
                            // A non-empty role shows the label, with text for role code "1" or
                            // "6", and hides it for any other code. An empty role hides it in the
                            // outer else branch.
                            TextView tv_yys = holder.getView(R.id.tv_yys);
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
                        //标签
                        TextView tv_tag = holder.getView(R.id.tv_tag);
                        if (TextUtils.isEmpty(data.getTopic())) {
                            tv_tag.setVisibility(View.GONE);
                        } else {
                            tv_tag.setVisibility(View.VISIBLE);
                            tv_tag.setText(data.getTopic());
                        }
                        //点赞
                        if (TextUtils.isEmpty(data.getPraiseTotal()) || data.getPraiseTotal().equals("0")) {
                            // A null, empty or "0" total shows the action word instead of a
                            // number. The comment and collect totals below follow the same rule.
                            tv_zan_num.setText("点赞");
                        } else {
                            tv_zan_num.setText(data.getPraiseTotal());
                        }
                        //关注
                        if (data.getIsFollow().equals("1")) {
                            // isFollow, isPraise, isComment and isCollect are checked by calling
                            // equals("1") on the value itself. This requires each of them to be
                            // non-null for every post.
                            tv_care.setText("已关注");
                        } else {
                            tv_care.setText("关注");
                        }
                        //点赞
                        if (data.getIsPraise().equals("1")) {
                            // The icon shows whether the current user has liked the post. It
                            // switches on the rebind that follows a successful like toggle.
                            tv_zan_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_zan_true, 0, 0, 0);
                        } else {
                            tv_zan_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_zan, 0, 0, 0);
                        }
                        //评论
                        if (TextUtils.isEmpty(data.getCommentTotal()) || data.getCommentTotal().equals("0")) {
                            tv_comment_num.setText("留言");
                        } else {
                            tv_comment_num.setText(data.getCommentTotal());
                        }
                        // The comment icon reflects isComment only; nothing in this screen changes
                        // that flag.
                        if (data.getIsComment().equals("1")) {
                            tv_comment_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_msg_true, 0, 0, 0);
                        } else {
                            tv_comment_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_msg, 0, 0, 0);
                        }
                        //收藏
                        if (TextUtils.isEmpty(data.getCollectTotal()) || data.getCollectTotal().equals("0")) {
                            tv_collect_num.setText("收藏");
                        } else {
                            tv_collect_num.setText(data.getCollectTotal());
                        }
                        // The collect icon switches on the rebind that follows a successful
                        // collect.
                        if (data.getIsCollect().equals("1")) {
                            tv_collect_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_xing_true, 0, 0, 0);
                        } else {
                            tv_collect_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_xing, 0, 0, 0);
                        }
                        //是否是视频
                        if (TextUtils.isEmpty(data.getVideo())) {
                            fl_v.setVisibility(View.GONE);
                        } else {
                            // Glide decodes frame 0 of the video URL as a center-cropped thumbnail
                            // in iv_v.
                            fl_v.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(data.getVideo())
                                    .apply(new RequestOptions().frame(0).centerCrop())
                                    .into(iv_v);
                            fl_v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the video area opens the same post detail as tapping
                                    // the row.
                                    DynamicDetailActivity.startAction(mContext, dynamicList.get(position));
                                }
                            });
                        }
                         //图片列表

                        if (data.getImgList() == null || data.getImgList().isEmpty()) {
                            recy_pic.setVisibility(View.GONE);
                        } else {
                            recy_pic.setVisibility(View.VISIBLE);
                            // Three-column grid. A new layout manager and image adapter are
                            // created on every bind of a post that has images.
                            recy_pic.setLayoutManager(new GridLayoutManager(mContext, 3));
                            RecyclerAdapter<String> adapter = new RecyclerAdapter<String>(mContext, data.getImgList(), R.layout.item_dynamic_img) {
                                @Override
                                public void convert(RecycleHolder holder, String img, final int position) {
                                    String s = img;
                                    ImageView iv_img = holder.getView(R.id.iv_img);
                                    // A single image is sized from its own dimensions once it
                                    // loads. With two or more images, each cell uses the holder's
                                    // standard loader.
                                    if (data.getImgList().size() == 1) {
                                        Glide.with(mContext)
                                                .load(s)
                                                .apply(new RequestOptions().error(R.drawable.ic_img_default))
                                                .into(new SimpleTarget<Drawable>() {
                                                    @Override
                                                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                                        //当一张图片的时候，图片高度最大为屏幕高度的三分之一
                                                        int imgWidth = resource.getIntrinsicWidth();
                                                        int imgHeight = resource.getIntrinsicHeight();
                                                        // Landscape or square images are drawn at full width
                                                        // up to the screen width minus 30 dp, with height
                                                        // wrapping. Example with a 1080×1920 px screen,
                                                        // dip2px(30) = 90 and dip2px(200) = 600: a 1200×800
                                                        // image hits the 990 px cap and is drawn 990 wide,
                                                        // while a 600×400 image keeps its width of 600.
                                                        if (imgWidth >= imgHeight) {
                                                            if (imgWidth >= UIUtils.getScreenWidth(mContext) - UIUtils.dip2px(mContext, 30)) {
                                                                //当照片宽度超过屏幕 且 宽度大于高度 ，显示完整的图片
                                                                ViewGroup.LayoutParams layoutParams = iv_img.getLayoutParams();
                                                                layoutParams.width = UIUtils.getScreenWidth(mContext) - UIUtils.dip2px(mContext, 30);
                                                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                                iv_img.setLayoutParams(layoutParams);
                                                                iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                                            } else {
                                                                //当照片宽度没有超过屏幕 且 宽度大于高度 ，显示完整的图片
                                                                ViewGroup.LayoutParams layoutParams = iv_img.getLayoutParams();
                                                                layoutParams.width = imgWidth;
                                                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                                iv_img.setLayoutParams(layoutParams);
                                                                iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                                            }
                                                        } else {
                                                            //宽度小于高度
                                                            if (imgHeight * UIUtils.dip2px(mContext, 200) / imgWidth > UIUtils.getScreenHeight(mContext) / 3) {
                                                                // Portrait branch: the image is drawn 200 dp wide,
                                                                // and its projected height imgHeight*600/imgWidth is
                                                                // capped at a third of the screen height. A 400×800
                                                                // image projects to 1200, which is over 640, so the
                                                                // view becomes 600×640, center-cropped. A 400×420
                                                                // image projects to 630, so it keeps a wrapped
                                                                // height.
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
                                                        // The drawable is set by hand because the result
                                                        // goes to a SimpleTarget, not the ImageView. It is
                                                        // applied only after the layout params above.
                                                        iv_img.setImageDrawable(resource);
                                                    }
                                                });
                                    } else {
                                        holder.imgNet(R.id.iv_img, s);
                                    }
                                }
                            }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                                @Override
                                public void OnItemClickListener(View view, int p) {
                                    // The image viewer reads from the static Const.listPics, so
                                    // the list is refilled from this post before the activity
                                    // starts. Here position is the post's row, and p is the index
                                    // of the tapped image.
                                    Const.listPics.clear();
                                    Const.listPics.addAll(dynamicList.get(position).getImgList());
                                    mSwipeBackHelper.forward(new Intent(mContext, ImageCheckActivity.class).putExtra("index", p));
                                }
                            });
                            // Each bind installs a fresh image adapter, so a recycled row never
                            // shows the previous post's images.
                            recy_pic.setAdapter(adapter);
                        }
                        //点赞
                        tv_zan_num.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles against the flag as last bound: a liked post sends "0"
                                // to unlike, otherwise "1". The row changes only after the server
                                // confirms.
                                if (data.getIsPraise().equals("1")) {
                                    like(position, "0");
                                } else {
                                    like(position, "1");
                                }
                            }
                        });
                        //收藏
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
                        //关注
                        tv_care.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Follow uses the same toggle rule. On success, the new state
                                // applies to every loaded post by the same author.
                                careUser(position, data.getIsFollow().equals("1") ? "0" : "1");
                            }
                        });
                        //点击块进入用户主页
                        holder.click(R.id.ll_user, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the author's page with the user id, name and role taken
                                // from this row.
                                DynamicPersonPageActivity.startAction(mContext,data.getUserid(),data.getRealname(),data.getRole());
                            }
                        });
                    }
                }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void OnItemClickListener(View view, int position) {
                        // A row tap opens the detail of the post at that adapter position in
                        // dynamicList.
                        DynamicDetailActivity.startAction(mContext, dynamicList.get(position));
                    }
                }));
            } else {
                // Page-1 reload with an existing adapter: the list was refilled above, so the
                // whole list is redrawn.
                recy.getAdapter().notifyDataSetChanged();
            }
        } else { //pagenum>1
            // Appending relies on the adapter built by an earlier non-empty page-1 reply.
            dynamicList.addAll(list);
            recy.getAdapter().notifyDataSetChanged();
        }
    }
    /**
     * Sends a follow ("1") or unfollow ("0") request for the author of the post at pos. On
     * success, the flag changes on every loaded post by that author, not only the tapped one. The
     * change is then published under the "care" key of LiveDataBus for any observer of that key.
     */
    private void careUser(final int pos, final String type) {
        ApiDal.getInstance().getUserService()
                .careUser(MyPreferences.getInstance(mContext).getUserId(), dynamicList.get(pos).getUserid(), type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>(){
                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        if (type.equals("1")) {
                            // Matching on user id covers several posts by one author: for example,
                            // three posts by the same user all show "已关注" after one follow.
                            for (int i = 0; i < dynamicList.size(); i++) {
                                if (dynamicList.get(pos).getUserid().equals(dynamicList.get(i).getUserid())) {
                                    dynamicList.get(i).setIsFollow("1");
                                }
                            }
                            // The whole list is redrawn because any number of rows may have
                            // changed.
                            recy.getAdapter().notifyDataSetChanged();
                        } else {
                            for (int i = 0; i < dynamicList.size(); i++) {
                                if (dynamicList.get(pos).getUserid().equals(dynamicList.get(i).getUserid())) {
                                    dynamicList.get(i).setIsFollow("0");
                                }
                            }
                            recy.getAdapter().notifyDataSetChanged();
                        }
                        //更新关注消息
                        LiveDataBus.get().with("care").setValue(new UserCareBusBean(dynamicList.get(pos).getUserid(), type));
                    }

                    @Override
                    protected void onFaild(int errorCode, String msg) {
                        super.onFaild(errorCode, msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Collect and like share one pattern. The request names the post id and the new state. On
     * success, the flag is set and the count moves by one locally instead of being fetched again,
     * and only that row is rebound.
     */
    private void collect(final int pos, final String type) {
        ApiDal.getInstance().getUserService()
                .collect(MyPreferences.getInstance(mContext).getUserId(), dynamicList.get(pos).getId(), type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>(){
                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        if (type.equals("1")) {
                            dynamicList.get(pos).setIsCollect("1");
                            // Counts are stored as strings: "4" parses to 4 and is stored back as
                            // "5". An empty count reads as 0, so the first collect stores "1".
                            dynamicList.get(pos).setCollectTotal((parseCount(dynamicList.get(pos).getCollectTotal()) + 1) + "");
                        } else {
                            dynamicList.get(pos).setIsCollect("0");
                            // Undo subtracts one. A result of "0" makes the row show the plain
                            // label again.
                            dynamicList.get(pos).setCollectTotal((parseCount(dynamicList.get(pos).getCollectTotal()) - 1) + "");
                        }
                        recy.getAdapter().notifyItemChanged(pos);
                    }

                    @Override
                    protected void onFaild(int errorCode, String msg) {
                        super.onFaild(errorCode, msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void like(final int pos, final String type) {
        // Besides the user, the post id and the new state, the like request always passes "1" and
        // "0".
        ApiDal.getInstance().getUserService()
                .like(MyPreferences.getInstance(mContext).getUserId(), dynamicList.get(pos).getId(), type, "1", "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        if (type.equals("1")) {
                            dynamicList.get(pos).setIsPraise("1");
                            dynamicList.get(pos).setPraiseTotal((parseCount(dynamicList.get(pos).getPraiseTotal()) + 1) + "");
                        } else {
                            dynamicList.get(pos).setIsPraise("0");
                            dynamicList.get(pos).setPraiseTotal((parseCount(dynamicList.get(pos).getPraiseTotal()) - 1) + "");
                        }
                        // Only the toggled row is rebound, since no other post's like state
                        // changes.
                        recy.getAdapter().notifyItemChanged(pos);
                    }

                    @Override
                    protected void onFaild(int errorCode, String msg) {
                        super.onFaild(errorCode, msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * A null or empty count reads as 0. Any other text goes to Integer.parseInt, which throws
     * NumberFormatException if the text is not a whole number.
     */
    private static int parseCount(String count) {
        return TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
    }

}
