/*
 * Shows another user's profile page: the header with follow state, avatar, counts, signature,
 * cover carousel, name and role, and below it a paged list of that user's posts. initView finds
 * the views and installs the load-more and follow listeners, and initData then fires the header
 * request and the first page request asynchronously. The fields pid, pageNum and dynamicList are
 * shared by the request callbacks, and dynamicList is also the list the row adapter draws. Like,
 * collect and follow actions call the server first and change local state and the screen only in
 * the success callback.
 */
package com.oblatra.xwjk.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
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
import com.oblatra.xwjk.tools.GlideImageLoader;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.UIUtils;
import com.oblatra.xwjk.view.CircularImage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.youth.banner.Banner;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * initData's callbacks write to views that initView looks up, so initView must have run before
 * initData for those callbacks to find non-null fields.
 */
public class DynamicPersonPageActivity extends BaseInitActivity {

    /**
     * Carousel filled from the header response's coverImgs array.
     */
    private Banner banner;
    private CircularImage iv_header;
    /**
     * The text of tv_care also serves as the follow state: the click handler sends unfollow when
     * it reads "已关注" and follow for any other text, so every place that sets this text also sets
     * what the next click does.
     */
    private TextView tv_care,tv_job,tv_name,tv_level,tv_fensi_num,tv_guanzhu_num,tv_zan_num,tv_sign;
    private RecyclerView recy_dy;
    private TextView tv_null;
    private SmartRefreshLayout refresh_layout;
    /**
     * Id of the profile owner, read from the "pid" extra and sent with the header, post list and
     * follow requests.
     */
    private String pid = "";
    /**
     * pageNum is 1-based; load-more increments it before requesting and a failed request rolls it
     * back. pageSize is both the request size and the threshold for detecting the last page.
     */
    int pageNum = 1,pageSize =10;

    /**
     * The row adapter is built on this same list object, so rows are changed by mutating it and
     * then calling a notify method rather than by handing the adapter a new list.
     */
    List<DynamicBean.DynamicData.Dynamic> dynamicList = new ArrayList<>();
    /**
     * Optional extras; when name is non-empty, the header name and role come from these instead of
     * from the server response.
     */
    private String name = "",role = "";

    /**
     * Starts the page with only "pid", so the "name" and "role" extras are absent and read back as
     * null, which leaves the header name and role to the server response.
     */
    public static void startAction(Context context,String pid){
        Intent intent = new Intent(context,DynamicPersonPageActivity.class);
        intent.putExtra("pid", pid);
        context.startActivity(intent);
    }

    /**
     * Starts the page with a known name and role; a non-empty name makes initData show these at
     * once and ignore the server's userName and role.
     */
    public static void startAction(Context context,String pid,String name,String role){
        Intent intent = new Intent(context,DynamicPersonPageActivity.class);
        intent.putExtra("pid", pid);
        intent.putExtra("name", name);
        intent.putExtra("role", role);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_person_page;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        Log.e("====","======-个人主页");
        setTitlesNoBar("个人主页");
        banner = findViewById(R.id.banner);
        iv_header = findViewById(R.id.iv_header);
        tv_care = findViewById(R.id.tv_care);
        tv_job = findViewById(R.id.tv_job);
        tv_name = findViewById(R.id.tv_name);
        tv_level = findViewById(R.id.tv_level);
        tv_fensi_num = findViewById(R.id.tv_fensi_num);
        tv_guanzhu_num = findViewById(R.id.tv_guanzhu_num);
        tv_zan_num = findViewById(R.id.tv_zan_num);
        tv_sign = findViewById(R.id.tv_sign);
        recy_dy = findViewById(R.id.recy_dy);
        tv_null = findViewById(R.id.tv_null);
        refresh_layout = findViewById(R.id.refresh_layout);

        recy_dy.setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh is off, so new pages arrive only through load-more at the bottom of the
        // list.
        refresh_layout.setEnableRefresh(false);
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // pageNum is raised before the request; getDynamicList reads it again when the
                // response arrives, and its failure callbacks undo this increment.
                pageNum++;
                getDynamicList();
                // Closes the load-more indicator after a 1000 ms delay on its own, without waiting
                // for the request to finish.
                refreshLayout.finishLoadMore(1000);
            }
        });


        tv_care.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until careUser's callback re-enables it on success,
                // failure or error, so a second tap cannot send another request while one is
                // pending.
                tv_care.setClickable(false); //使按钮不可点击
                //已关注：0-未关注；1-已关注
                careUser(tv_care.getText().equals("已关注") ? "0": "1");
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        // getStringExtra gives null for a missing extra; TextUtils.isEmpty treats null as empty,
        // so a missing name falls back to the server values.
        pid = getIntent().getStringExtra("pid");
        name = getIntent().getStringExtra("name");
        role = getIntent().getStringExtra("role");
        Log.e("====","======-"+pid);
        //1.个人主页详情
        ApiDal.getInstance().getUserService()
                .getUserInfoHome(MyPreferences.getInstance(DynamicPersonPageActivity.this).getUserId(),pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<JSONObject>() {
            @Override
            public void onSuccesss(JSONObject jsonObject) {
                JSONObject data = jsonObject.getJSONObject("data");
                // isFollow "1" shows "已关注" and any other value shows "关注", which also sets what
                // the next tap on tv_care sends.
                tv_care.setText(data.getString("isFollow").equals("1") ? "已关注" : "关注" );
                // If the avatar fails to load, default_head is shown instead.
                Glide.with(mContext).load(data.getString("headImg")).apply(new RequestOptions().error(R.drawable.default_head)).into(iv_header);
                // A missing count is shown as "0" rather than left blank; the next two counts
                // follow the same rule.
                tv_fensi_num.setText(data.getString("fansTotal")==null ? "0" : data.getString("fansTotal") );
                tv_guanzhu_num.setText(data.getString("followTotal")==null ? "0" : data.getString("followTotal") );
                tv_zan_num.setText(data.getString("praiseTotal")!= null ? data.getString("praiseTotal") : "0" );
                // A missing signature shows the placeholder text instead.
                tv_sign.setText(data.getString("sign")==null ? "暂无签名" : data.getString("sign"));

                //轮播图
                List<String> list = new ArrayList<>();
                // The cover URLs are copied into a plain String list because Banner takes a List
                // of images and loads each one through GlideImageLoader.
                JSONArray jsonArray = data.getJSONArray("coverImgs");
                for (int i = 0; i < jsonArray.size(); i++) {
                    list.add(jsonArray.getString(i));
                }
                banner.setImages(list).setImageLoader(new GlideImageLoader()).start();

                // Only when no name extra was passed does the server's userName and role fill the
                // header. Role "1" shows the dietitian label, "6" the health-manager label, and
                // any other or empty role hides tv_job.
                if(TextUtils.isEmpty(name)){
                    tv_name.setText(data.getString("userName")==null ? "" : data.getString("userName"));
                    if(TextUtils.isEmpty(data.getString("role"))){
                        tv_job.setVisibility(View.GONE);
                    }else {
                        tv_job.setVisibility(View.VISIBLE);
                        if(data.getString("role").equals("1")){
                            tv_job.setText("营养师");
                        }else if(data.getString("role").equals("6")){
                            tv_job.setText("健康管理师");
                        }else {
                            tv_job.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // Resets to the first page so the response takes the first-page branch that picks between
        // the empty hint and the list.
        pageNum=1;
        getDynamicList();

        //有可能没得数据
        if(!TextUtils.isEmpty(name)){
            // This branch runs right after both requests are sent, before either response, so a
            // passed name appears at once; the header callback later leaves it untouched because
            // name is non-empty.
            tv_name.setText(name);
            if(TextUtils.isEmpty(role)){
                tv_job.setVisibility(View.GONE);
            }else {
                tv_job.setVisibility(View.VISIBLE);
                if(role.equals("1")){
                    tv_job.setText("营养师");
                }else if(role.equals("6")){
                    tv_job.setText("健康管理师");
                }else {
                    tv_job.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Requests page pageNum of pageSize posts for pid, with the current user's id. The success
     * callback reads pageNum when it runs, not when the request was made, so it decides the
     * first-page or append path from the current value.
     */
    private void getDynamicList() {
        ApiDal.getInstance().getUserService()
                .getDynamicList(MyPreferences.getInstance(DynamicPersonPageActivity.this).getUserId(),"","0",pageNum,pageSize,pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<DynamicBean>() {
            @Override
            public void onSuccesss(DynamicBean dynamicBean) {

                // Only page 1 switches between the empty hint and the list. An empty first page
                // turns load-more off and returns before initRecy, so the list and any
                // adapter are left as they were.
                if(pageNum==1){//第一页没数据的时候，显示空提示
                    if(dynamicBean.getData().getList().isEmpty()){
                        tv_null.setVisibility(View.VISIBLE);
                        recy_dy.setVisibility(View.GONE);
                        refresh_layout.setEnableLoadMore(false);
                        return;
                    }else {
                        tv_null.setVisibility(View.GONE);
                        recy_dy.setVisibility(View.VISIBLE);
                    }
                }

                // A page shorter than pageSize is taken as the last one: 7 items with pageSize 10
                // turn load-more off. If the total is an exact multiple of 10, one more request
                // returns 0 items, which appends nothing and then turns load-more off.
                if(dynamicBean.getData().getList().size()<pageSize){
                    refresh_layout.setEnableLoadMore(false);
                }

                // The first-page check above has already handled the empty case, so initRecy on
                // page 1 only sees a non-empty list.
                initRecy(dynamicBean.getData().getList());

            }

            @Override
            protected void onFaild(int errorCode, String msg) {
                super.onFaild(errorCode, msg);
                // Undoes the load-more increment so the next attempt asks for the same page again;
                // page 1 is never lowered.
                if(pageNum>1) pageNum--;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(pageNum>1) pageNum--;
            }
        });

    }

    /**
     * Page 1 replaces the list contents and builds the adapter if none exists yet; later pages
     * append and report only the inserted range.
     */
    private void initRecy(List<DynamicBean.DynamicData.Dynamic> list) {
        if(pageNum==1){
            dynamicList.clear();
            dynamicList.addAll(list);
            // The adapter is created once, on the first non-empty page; a later page-1 result
            // reuses it and redraws every row.
            if(recy_dy.getAdapter()==null){
                recy_dy.setAdapter(new RecyclerAdapter<DynamicBean.DynamicData.Dynamic>(mContext,dynamicList,R.layout.item_find_dynamic) {
                    // Binds one post to a recycled row view. Each branch below sets visibility
                    // both ways, so no value from the row's previous post can remain.
                    @Override
                    public void convert(RecycleHolder holder, DynamicBean.DynamicData.Dynamic data, int position) {
                        //基础数据
                        holder.imgNetCUser(R.id.iv_header,data.getGyhHeadimg());
                        holder.t(R.id.tv_name,data.getRealname());
                        holder.t(R.id.tv_time,data.getCreateTime());
                        TextView tv_content = holder.getView(R.id.tv_content);
                        // The post body is rendered as HTML through Html.fromHtml, not shown as
                        // plain text.
                        tv_content.setText(Html.fromHtml(data.getContent()));
                        // The row layout's more button and follow label are hidden on this page.
                        holder.setVisibility(R.id.iv_more,View.GONE);
                        //不显示关注
                        TextView tv_care = holder.getView(R.id.tv_care);
                        tv_care.setVisibility(View.GONE);

                        // Each counter shows its number when the value is non-empty and not "0",
                        // and otherwise a word label; its icon switches to the _true variant when
                        // the matching flag is "1".
                        TextView tv_zan_num = holder.getView(R.id.tv_zan_num);
                        TextView tv_comment_num = holder.getView(R.id.tv_comment_num);
                        TextView tv_collect_num = holder.getView(R.id.tv_collect_num);
                        RecyclerView recy_pic = holder.getView(R.id.recy_pic);
                        FrameLayout fl_v = holder.getView(R.id.fl_v);
                        ImageView iv_play = holder.getView(R.id.iv_play);
                        ImageView iv_v = holder.getView(R.id.iv_v);
                        //是否官方
                        holder.setVisibility(R.id.tv_guanfang,data.getIsAuthority()!= null && data.getIsAuthority().equals("1") ? View.VISIBLE :View.GONE);
                        //是否营养师、健康管理师
                        if(!TextUtils.isEmpty(data.getRole())){
                            // Same role mapping as the header: "1" and "6" get a label, any other
                            // value hides the view.
                            TextView tv_yys = holder.getView(R.id.tv_yys);
                            tv_yys.setVisibility(View.VISIBLE);
                            if(data.getRole().equals("1")){
                                tv_yys.setText("营养师");
                            }else if(data.getRole().equals("6")){
                                tv_yys.setText("健康管理师");
                            }else {
                                tv_yys.setVisibility(View.GONE);
                            }
                        }else {
                            holder.setVisibility(R.id.tv_yys,View.GONE);
                        }
                        //主题
                        TextView tv_tag = holder.getView(R.id.tv_tag);
                        if(TextUtils.isEmpty(data.getTopic())){
                            tv_tag.setVisibility(View.GONE);
                        }else {
                            tv_tag.setVisibility(View.VISIBLE);
                            tv_tag.setText(data.getTopic());
                        }
                        //0：否；1：是
                        if(!TextUtils.isEmpty(data.getPraiseTotal()) && !data.getPraiseTotal().equals("0")){
                            tv_zan_num.setText(data.getPraiseTotal());
                        }else {
                            tv_zan_num.setText("点赞");
                        }
                        // The isPraise flag that picks the icon here is the same one the click
                        // handler reads to choose between like and unlike.
                        if(data.getIsPraise().equals("1")){
                            tv_zan_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_zan_true, 0, 0, 0);
                        }else {
                            tv_zan_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_zan, 0, 0, 0);
                        }
                        if(!TextUtils.isEmpty(data.getCommentTotal())&&!data.getCommentTotal().equals("0")){
                            tv_comment_num.setText(data.getCommentTotal());
                        }else {
                            tv_comment_num.setText("留言");
                        }
                        if(data.getIsComment().equals("1")){
                            tv_comment_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_msg_true, 0, 0, 0);
                        }else {
                            tv_comment_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_msg, 0, 0, 0);
                        }
                        if(!TextUtils.isEmpty(data.getCollectTotal())&&!data.getCollectTotal().equals("0")){
                            tv_collect_num.setText(data.getCollectTotal());
                        }else {
                            tv_collect_num.setText("收藏");
                        }
                        if(data.getIsCollect().equals("1")){
                            tv_collect_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_xing_true, 0, 0, 0);
                        }else {
                            tv_collect_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_xing, 0, 0, 0);
                        }
                        //有视频时显示视频第一帧作为封面
                        if(TextUtils.isEmpty(data.getVideo())){
                            fl_v.setVisibility(View.GONE);
                        }else {
                            fl_v.setVisibility(View.VISIBLE);
                            // RequestOptions.frame(0) makes Glide decode the video's frame at time
                            // 0 and use it, center-cropped, as the cover image.
                            Glide.with(mContext).load(data.getVideo()).apply(new RequestOptions().frame(0).centerCrop()).into(iv_v);
                            // Tapping the video cover opens the detail page for this row's post,
                            // where the video is played.
                            fl_v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //打开详情播放视频
                                    DynamicDetailActivity.startAction(mContext,dynamicList.get(position));
                                }
                            });
                        }

                        // A post with a null or empty image list has its image grid hidden.
                        if(data.getImgList() == null || data.getImgList().isEmpty()){
                            recy_pic.setVisibility(View.GONE);
                        }else {
                            recy_pic.setVisibility(View.VISIBLE);

                            // Images are laid out three per row; a new layout manager and nested
                            // adapter are set on every bind of this row.
                            GridLayoutManager manager = new GridLayoutManager(mContext,3);
                            recy_pic.setLayoutManager(manager);

                            recy_pic.setAdapter(new RecyclerAdapter<String>(mContext,data.getImgList(),R.layout.item_dynamic_img) {
                                @Override
                                public void convert(final RecycleHolder holder, String img, int position) {
                                    String  url = img.replace("https","http");
                                    final ImageView iv_img = holder.getView(R.id.iv_img);
                                    //1.如果图片只有一张，根据图片高宽设置图片样式
                                    if(data.getImgList().size()==1){
                                        //imageView.setScaleType()在setImageDrawable()之前调用
                                        Glide.with(mContext).load(url).apply(new RequestOptions().error(R.drawable.ic_img_default)).into(new SimpleTarget<Drawable>() {
                                            // A single image is sized from its own pixel size
                                            // before it is set. Wide or square: width is capped at
                                            // screen width minus 30dp, so if that cap is 990px, a
                                            // 1200px wide image gets 990 and an 800px one keeps
                                            // 800. Tall: with 200dp as 600px and a screen 2340px
                                            // high (a third is 780), a 1000x2000 image scales to
                                            // 1200 high, which is over 780, so it becomes 600x780
                                            // center-cropped; a 1000x1200 image scales to 720 and
                                            // keeps wrap-content height.
                                            @Override
                                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                                int intrinsicWidth = resource.getIntrinsicWidth();
                                                int intrinsicHeight = resource.getIntrinsicHeight();
                                                //1.如果图片宽度大于高度
                                                if(intrinsicWidth>=intrinsicHeight){
                                                    if(intrinsicWidth>=UIUtils.getScreenWidth(mContext)- UIUtils.dip2px(mContext,30)){
                                                        ViewGroup.LayoutParams lp = iv_img.getLayoutParams();
                                                        lp.width = UIUtils.getScreenWidth(mContext)-UIUtils.dip2px(mContext,30);
                                                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                        iv_img.setLayoutParams(lp);
                                                        iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                                    }else {
                                                        ViewGroup.LayoutParams lp = iv_img.getLayoutParams();
                                                        lp.width = intrinsicWidth;
                                                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                        iv_img.setLayoutParams(lp);
                                                        iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                                    }
                                                }
                                                //2.如果图片高度大于宽度
                                                else {
                                                    //按宽200dp缩放后高度超过屏幕1/3时，限制高度并居中裁剪
                                                    if(Math.floor(intrinsicHeight*UIUtils.dip2px(mContext,200)/intrinsicWidth) > Math.floor(UIUtils.getScreenHeight(mContext)/3)){
                                                        ViewGroup.LayoutParams lp = iv_img.getLayoutParams();
                                                        lp.width = UIUtils.dip2px(mContext,200);
                                                        lp.height = UIUtils.getScreenHeight(mContext)/3;
                                                        iv_img.setLayoutParams(lp);
                                                        iv_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                    }else {
                                                        ViewGroup.LayoutParams lp = iv_img.getLayoutParams();
                                                        lp.width = UIUtils.dip2px(mContext,200);
                                                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                        iv_img.setLayoutParams(lp);
                                                        iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                                    }
                                                }
                                                iv_img.setImageDrawable(resource);
                                            }
                                        });
                                    }
                                    //2.否则一般显示
                                    else {
                                        // With two or more images each cell simply loads its URL
                                        // through the holder's image helper, with no sizing.
                                        holder.imgNet(R.id.iv_img,url);
                                    }
                                }
                            }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                                // Copies the post's images into the shared static Const.listPics,
                                // clearing it first so no earlier post's images remain, then opens
                                // the image viewer at the tapped index within the grid.
                                @Override
                                public void OnItemClickListener(View view, int index) {
                                    Const.listPics.clear();
                                    Const.listPics.addAll(dynamicList.get(position).getImgList());
                                    mSwipeBackHelper.forward(new Intent(mContext, ImageCheckActivity.class).putExtra("index",index));
                                }
                            }));
                        }

                        //点赞
                        tv_zan_num.setOnClickListener(new View.OnClickListener() {
                            // A tap sends the opposite of the current flag: liked ("1") sends "0"
                            // to unlike, anything else sends "1".
                            @Override
                            public void onClick(View v) {
                                if(data.getIsPraise().equals("1")){
                                    like(position,"0");
                                }else {
                                    like(position,"1");
                                }
                            }
                        });
                        //收藏
                        tv_collect_num.setOnClickListener(new View.OnClickListener() {
                            // The same toggle as the like button, driven by isCollect.
                            @Override
                            public void onClick(View v) {
                                if(data.getIsCollect().equals("1")){
                                    collect(position,"0");
                                }else {
                                    collect(position,"1");
                                }
                            }
                        });

                    }
                }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                    // Tapping anywhere else on a row opens the post detail for the item at that
                    // position in dynamicList.
                    @Override
                    public void OnItemClickListener(View view, int position) {
                        DynamicDetailActivity.startAction(mContext,dynamicList.get(position));
                    }
                }));
            }else {
                // A repeated first page with an existing adapter redraws every row instead of
                // rebuilding the adapter.
                recy_dy.getAdapter().notifyDataSetChanged();
            }
        }else {
            // New posts go after the existing ones, so the positions of rows already shown do not
            // change.
            dynamicList.addAll(list);
            // The inserted range begins at the old list size. For example, with 10 items already
            // shown and 10 new ones, the range starts at 20 - 10 = 10 and covers 10 items.
            recy_dy.getAdapter().notifyItemRangeInserted(dynamicList.size()-list.size(),list.size());
        }
    }

    /**
     * type "1" collects the post at pos and "0" removes it; the loading indicator stays up until
     * the success, failure or error callback dismisses it.
     */
    private void collect(final int pos,final String type) {
        showLoading();
        ApiDal.getInstance().getUserService()
                .collect(MyPreferences.getInstance(DynamicPersonPageActivity.this).getUserId(),dynamicList.get(pos).getId(),type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<JSONObject>() {
            @Override
            public void onSuccesss(JSONObject jsonObject) {
                dismissLoading();
                if(type.equals("1")){
                    dynamicList.get(pos).setIsCollect("1");
                    // An empty or missing count is taken as 0; any other count must be a decimal
                    // integer string.
                    // Local state changes only after the server succeeds, and then only row pos is
                    // redrawn.
                    dynamicList.get(pos).setCollectTotal((parseCount(dynamicList.get(pos).getCollectTotal())+1) + "");
                }else {
                    dynamicList.get(pos).setIsCollect("0");
                    // After a successful removal a count of "5" becomes "4".
                    dynamicList.get(pos).setCollectTotal((parseCount(dynamicList.get(pos).getCollectTotal())-1) + "");
                }
                // Only row pos is redrawn, which picks up both the new count text and the new
                // icon.
                recy_dy.getAdapter().notifyItemChanged(pos);
            }

            @Override
            protected void onFaild(int errorCode, String msg) {
                super.onFaild(errorCode, msg);
                dismissLoading();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoading();

            }
        });

    }

    /**
     * Converts a count string to an int: null or "" gives 0 and "12" gives 12; a non-numeric value
     * makes Integer.parseInt throw inside the success callback.
     */
    private static int parseCount(String count) {
        return TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
    }

    /**
     * Works like collect but on the praise flag and count; type "1" likes the post at pos and "0"
     * unlikes it.
     */
    private void like(final int pos,final String type) {
        showLoading();
        ApiDal.getInstance().getUserService()
                .like(MyPreferences.getInstance(DynamicPersonPageActivity.this).getUserId(),dynamicList.get(pos).getId(),type,"1","0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<JSONObject>() {
            @Override
            public void onSuccesss(JSONObject jsonObject) {
                dismissLoading();
                if(type.equals("1")){
                    dynamicList.get(pos).setIsPraise("1");
                    // A successful like turns "9" into "10"; an unlike in the next branch turns
                    // "10" back into "9".
                    dynamicList.get(pos).setPraiseTotal((parseCount(dynamicList.get(pos).getPraiseTotal())+1) + "");
                }else {
                    dynamicList.get(pos).setIsPraise("0");
                    dynamicList.get(pos).setPraiseTotal((parseCount(dynamicList.get(pos).getPraiseTotal())-1) + "");
                }
                // Redraws only row pos with the updated like text and icon.
                recy_dy.getAdapter().notifyItemChanged(pos);
            }

            @Override
            protected void onFaild(int errorCode, String msg) {
                super.onFaild(errorCode, msg);
                dismissLoading();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoading();

            }
        });

    }

    /**
     * type "1" follows pid and "0" unfollows. On success the button text, and with it the follow
     * state, is updated, and a UserCareBusBean for pid and type is posted on the "care" channel of
     * LiveDataBus; the callback runs on the main thread because of observeOn.
     */
    private void careUser(final String type) {
        ApiDal.getInstance().getUserService().careUser(MyPreferences.getInstance(DynamicPersonPageActivity.this).getUserId(),pid,type)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<JSONObject>() {
            @Override
            public void onSuccesss(JSONObject jsonObject) {
                tv_care.setClickable(true); //使按钮可点击
                // The new text decides the next tap: after a follow the button reads "已关注", so the
                // next tap sends "0".
                if(type.equals("1")){
                    tv_care.setText("已关注");
                }else {
                    tv_care.setText("关注");
                }
                LiveDataBus.get().with("care").setValue(new UserCareBusBean(pid,type));
            }

            @Override
            protected void onFaild(int errorCode, String msg) {
                super.onFaild(errorCode, msg);
                // On failure the text is left as it was, so the follow state shown and the next
                // tap's action stay the same.
                tv_care.setClickable(true); //使按钮可点击
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A thrown error also re-enables the button and leaves its text unchanged.
                tv_care.setClickable(true); //使按钮可点击
            }
        });
    }

}
