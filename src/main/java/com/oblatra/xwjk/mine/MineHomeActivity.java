/*
 * Shows the signed-in user's own profile: a header filled from one user-info request, and a paged
 * list of that user's posts loaded ten at a time as the user scrolls. initView binds the views and
 * wires load-more and edit. initData runs the header request and the first page request side by
 * side. Both requests and every row action work through two shared fields: pageNum, which picks
 * the page and decides between replace and append, and dynamicList, which backs the list adapter.
 * Like, collect and delete patch dynamicList in place and notify the adapter instead of reloading
 * the list.
 */
package com.oblatra.xwjk.mine;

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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.bean.DynamicBean;
import com.oblatra.xwjk.find.DynamicDetailActivity;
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
import com.oblatra.xwjk.view.DeleteDyDialog;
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
 * Profile screen whose layout, title bar and loading dialog come from BaseInitActivity hooks;
 * getLayoutId, initView and initData are overridden to supply this screen's content.
 */
public class MineHomeActivity extends BaseInitActivity {
    private Banner banner;
    private CircularImage iv_header;
    private TextView tv_edit;
    private TextView tv_job;
    private TextView tv_name;
    private TextView tv_level;
    private TextView tv_fensi_num;
    private TextView tv_guanzhu_num;
    private TextView tv_zan_num;
    private TextView tv_sign;
    /**
     * List of the user's posts. Its adapter is created once, on the first non-empty first page,
     * and later pages reuse it.
     */
    private RecyclerView recy_dy;
    /**
     * Empty-state text, shown in place of recy_dy when the first page or a delete leaves no posts.
     */
    private TextView tv_null;
    /**
     * Hosts recy_dy and provides only the load-more footer. Pull-to-refresh is switched off in
     * initView.
     */
    private SmartRefreshLayout refresh_layout;


    /**
     * Layout that must contain every view id looked up in initView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_home;
    }

    /**
     * Binds the header and list views, then sets up paging and the edit button. It runs before
     * initData, so the views exist when the network callbacks fill them.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitlesNoBar("个人主页");
        banner = findViewById(R.id.banner);
        iv_header = findViewById(R.id.iv_header);
        tv_edit = findViewById(R.id.tv_edit);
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

        // Only load-more is used; the first page is loaded by initData, not by pull-to-refresh.
        refresh_layout.setEnableRefresh(false);
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number is raised before the request. The failure callbacks in
                // getDynamicList lower it again, so the next scroll retries the same page.
                pageNum++;
                getDynamicList();
                // Ends the footer animation after 1000 ms whether or not the response has arrived.
                refresh_layout.finishLoadMore(1000);
            }
        });


          // Opens the profile editor through the swipe-back helper.
          tv_edit.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  mSwipeBackHelper.forward(MineEditActivity.class);
              }
          });

    }

    /**
     * Starts two independent requests: the profile header and the first page of posts. Their
     * results may arrive in either order, because each callback touches only its own views.
     */
    @Override
    protected void initData() {
        super.initData();
        // The current user id is sent twice, so the server returns this user's own home data as
        // seen by the same user.
        ApiDal.getInstance().getUserService().getUserInfoHome(MyPreferences.getInstance(this).getUserId(), MyPreferences.getInstance(this).getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        // All header fields are read from the "data" object; a missing image falls
                        // back to default_head.
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        Glide.with(mContext)
                                .load(jsonObject1.getString("headImg"))
                                .apply(new RequestOptions().error(R.drawable.default_head))
                                .into(iv_header);

                        // A missing count shows "0", a missing signature shows a placeholder text,
                        // and a missing name shows an empty string.
                        tv_fensi_num.setText(jsonObject1.getString("fansTotal") == null ? "0" : jsonObject1.getString("fansTotal"));
                        tv_guanzhu_num.setText(jsonObject1.getString("followTotal") == null ? "0" : jsonObject1.getString("followTotal"));
                        tv_zan_num.setText(jsonObject1.getString("praiseTotal") != null ? jsonObject1.getString("praiseTotal") : "0");
                        tv_sign.setText(jsonObject1.getString("sign") == null ? "暂无签名" : jsonObject1.getString("sign"));

                        // Collects the cover image URLs for the banner, replacing every "https" in
                        // each URL with "http".
                        List<String> list = new ArrayList<>();
                        JSONArray jsonArray = jsonObject1.getJSONArray("coverImgs");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            list.add(jsonArray.getString(i).replace("https", "http"));
                        }

                        // The banner loads the collected URLs through GlideImageLoader and starts
                        // cycling.
                        banner.setImages(list).setImageLoader(new GlideImageLoader()).start();

                        tv_name.setText(jsonObject1.getString("userName") == null ? "" : jsonObject1.getString("userName"));

                        // The job label appears only for role "1" or "6", each with its own text.
                        // An empty or any other role hides it. The same mapping is used for each
                        // row's tv_yys.
                        if (TextUtils.isEmpty(jsonObject1.getString("role"))) {
                            tv_job.setVisibility(View.GONE);
                        } else {
                            tv_job.setVisibility(View.VISIBLE);
                            if ("1".equals(jsonObject1.getString("role"))) {
                                tv_job.setText("营养师");
                            } else if ("6".equals(jsonObject1.getString("role"))) {
                                tv_job.setText("健康管理师");
                            } else {
                                tv_job.setVisibility(View.GONE);
                            }
                        }

                    }
                });

        // Resets to the first page so getDynamicList replaces rather than appends.
        pageNum = 1;
        getDynamicList();
    }


    /**
     * Current page, starting at 1. It is raised by load-more, lowered again on failure, and read
     * by getDynamicList and initRecy to choose between replacing and appending.
     */
    int pageNum = 1;
    /**
     * Page size sent to the server. A page shorter than this is taken as the last one.
     */
    int pageSize = 10;

    /**
     * Requests page pageNum of the user's posts and hands the result to initRecy. The empty string
     * and "0" arguments are passed unchanged on every call.
     */
    private void getDynamicList() {
        ApiDal.getInstance().getUserService().getDynamicList(MyPreferences.getInstance(this).getUserId(), "", "0", pageNum, pageSize, MyPreferences.getInstance(this).getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<DynamicBean>() {
                    @Override
                    public void onSuccesss(DynamicBean dynamicBean) {
                        // An empty first page shows the empty text, hides the list, turns off
                        // load-more and returns before initRecy, so no adapter is created.
                        if (pageNum == 1) {
                            if (dynamicBean.getData().getList().isEmpty()) {
                                tv_null.setVisibility(View.VISIBLE);
                                recy_dy.setVisibility(View.GONE);
                                refresh_layout.setEnableLoadMore(false);
                                return;
                            } else {
                                tv_null.setVisibility(View.GONE);
                                recy_dy.setVisibility(View.VISIBLE);
                            }
                        }

                        // A short page ends paging. For example, 7 items with pageSize 10 turns
                        // load-more off. A full page of 10 leaves it on, even if no more posts
                        // follow.
                        if (dynamicBean.getData().getList().size() < pageSize) {
                            refresh_layout.setEnableLoadMore(false);
                        }
                        initRecy(dynamicBean.getData().getList());
                    }

                    // A failed response undoes the increment made in onLoadMore. Page 1 is never
                    // lowered below 1.
                    @Override
                    protected void onFaild(int errorCode, String msg) {
                        super.onFaild(errorCode, msg);
                        if (pageNum > 1) pageNum--;
                    }

                    // Same rollback for transport errors, so pageNum always names the last page
                    // that loaded.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (pageNum > 1) pageNum--;
                    }
                });
    }

    /**
     * Backing list shared with the adapter. It must be changed in place, never reassigned, because
     * the adapter holds this same instance and the notify calls assume it.
     */
    List<DynamicBean.DynamicData.Dynamic> dynamicList = new ArrayList<>();

    /**
     * On page 1, replaces the contents of dynamicList and either creates the adapter or refreshes
     * it. On later pages, appends and reports only the inserted range.
     */
    private void initRecy(List<DynamicBean.DynamicData.Dynamic> list) {
        if (pageNum == 1) {
            dynamicList.clear();
            dynamicList.addAll(list);
            // The adapter is built only once. Later first-page loads just refresh the existing
            // one.
            if (recy_dy.getAdapter() == null) {
                recy_dy.setAdapter(new RecyclerAdapter<DynamicBean.DynamicData.Dynamic>(mContext, dynamicList, R.layout.item_find_dynamic) {

                    @Override
                    public void convert(RecycleHolder holder, DynamicBean.DynamicData.Dynamic data, int position) {
                        // Binds one post row. The click listeners below capture this row's
                        // position, so they stay correct only while the row is rebound after items
                        // shift.
                        holder.imgNetCUser(R.id.iv_header, data.getGyhHeadimg());
                        holder.t(R.id.tv_name, data.getRealname());
                        holder.t(R.id.tv_time, data.getCreateTime());
                        TextView tv_content = holder.getView(R.id.tv_content);
                        // Post content is parsed as HTML markup, not shown as plain text.
                        tv_content.setText(Html.fromHtml(data.getContent()));
                        TextView tv_care = holder.getView(R.id.tv_care);
                        // The follow button is always hidden here, because every post belongs to
                        // the user viewing the page.
                        tv_care.setVisibility(View.GONE);
                        TextView tv_zan_num = holder.getView(R.id.tv_zan_num);
                        TextView tv_comment_num = holder.getView(R.id.tv_comment_num);
                        TextView tv_collect_num = holder.getView(R.id.tv_collect_num);
                        RecyclerView recy_pic = holder.getView(R.id.recy_pic);
                        FrameLayout fl_v = holder.getView(R.id.fl_v);
                        ImageView iv_play = holder.getView(R.id.iv_play);

                        ImageView iv_v = holder.getView(R.id.iv_v);

                        // The official badge shows only when isAuthority is exactly "1"; null
                        // hides it.
                        holder.setVisibility(R.id.tv_guanfang, data.getIsAuthority() != null && data.getIsAuthority().equals("1") ? View.VISIBLE : View.GONE);


                        if (!TextUtils.isEmpty(data.getRole())) {
                            TextView tv_yys = holder.getView(R.id.tv_yys);
                            tv_yys.setVisibility(View.VISIBLE);
                            if ("1".equals(data.getRole())) {
                                tv_yys.setText("营养师");
                            } else if ("6".equals(data.getRole())) {
                                tv_yys.setText("健康管理师");
                            } else {
                                tv_yys.setVisibility(View.GONE);
                            }
                        } else {
                            holder.setVisibility(R.id.tv_yys, View.GONE);
                        }

                        TextView tv_tag = holder.getView(R.id.tv_tag);
                        if (TextUtils.isEmpty(data.getTopic())) {
                            tv_tag.setVisibility(View.GONE);
                        } else {
                            tv_tag.setVisibility(View.VISIBLE);
                            tv_tag.setText(data.getTopic());
                        }


                        // Counts show as numbers only when non-empty and not "0". Otherwise a text
                        // label is shown. The filled icon follows the user's own flag ("1"),
                        // separate from the count.
                        if (!TextUtils.isEmpty(data.getPraiseTotal()) && !data.getPraiseTotal().equals("0")) {
                            tv_zan_num.setText(data.getPraiseTotal());
                        } else {
                            tv_zan_num.setText("点赞");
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

                        // A post with a video shows a thumbnail frame; tapping it opens the post
                        // detail.
                        if (TextUtils.isEmpty(data.getVideo())) {
                            fl_v.setVisibility(View.GONE);
                        } else {
                            fl_v.setVisibility(View.VISIBLE);
                            // frame(0L) makes Glide decode the frame at time 0 of the video as the
                            // thumbnail.
                            Glide.with(mContext).load(data.getVideo()).apply(new RequestOptions().frame(0L).centerCrop()).into(iv_v);
                            fl_v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads the current item at position, so the tap opens the
                                    // post bound to this row.
                                    DynamicDetailActivity.startAction(mContext, dynamicList.get(position));
                                }
                            });
                        }
                        // Image posts get a three-column grid. A null or empty image list hides
                        // the grid.
                        if (data.getImgList() == null || data.getImgList().isEmpty()) {
                            recy_pic.setVisibility(View.GONE);
                        } else {
                            recy_pic.setVisibility(View.VISIBLE);
                            recy_pic.setLayoutManager(new GridLayoutManager(mContext, 3));
                            recy_pic.setAdapter(new RecyclerAdapter<String>(mContext, data.getImgList(), R.layout.item_dynamic_img) {
                                @Override
                                public void convert(RecycleHolder holder, String img, int position) {
                                    // Each image URL has every "https" replaced with "http" before
                                    // loading.
                                    final String s = img.replace("https", "http");
                                    final ImageView iv_img = holder.getView(R.id.iv_img);
                                    // A single image gets custom sizing from its real size. With
                                    // two or more images, each cell uses the standard loader.
                                    if (data.getImgList().size() == 1) {

                                        Glide.with(mContext).load(s).apply(new RequestOptions().error(R.drawable.ic_img_default)).into(new SimpleTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {


                                                // Sizes come from the decoded drawable, so the view
                                                // is resized only after loading completes.
                                                int imgWith = resource.getIntrinsicWidth();
                                                int imgHeight = resource.getIntrinsicHeight();

                                                // A tall image is scaled to a 200dp width. If the
                                                // height that results is more than a third of the
                                                // screen, the view is capped and cropped.
                                                // Multiplying before dividing keeps integer
                                                // precision. Example: 400x1200 px, 200dp = 600 px,
                                                // so the height is 1200*600/400 = 1800. On a 2400 px
                                                // screen the cap is 800, so the view becomes 600x800
                                                // with CENTER_CROP. A square image goes to the wide
                                                // branch.
                                                if (imgWith < imgHeight) {
                                                    //高图片
                                                    if (imgHeight * UIUtils.dip2px(mContext, 200) / imgWith > UIUtils.getScreenHeight(mContext) / 3) {
                                                        ViewGroup.LayoutParams lp = iv_img.getLayoutParams();
                                                        lp.width = UIUtils.dip2px(mContext, 200);
                                                        lp.height = UIUtils.getScreenHeight(mContext) / 3;
                                                        iv_img.setLayoutParams(lp);
                                                        iv_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                    } else {
                                                        ViewGroup.LayoutParams lp = iv_img.getLayoutParams();
                                                        lp.width = UIUtils.dip2px(mContext, 200);
                                                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                        iv_img.setLayoutParams(lp);
                                                        iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                                    }
                                                } else {
                                                    //宽图片
                                                    if (imgWith < UIUtils.getScreenWidth(mContext) - UIUtils.dip2px(mContext, 30)) {
                                                        //宽度小于一屏幕
                                                        ViewGroup.LayoutParams lp = iv_img.getLayoutParams();
                                                        // A wide image narrower than the screen minus 30dp
                                                        // keeps its own width. Example: on a 1080 px screen
                                                        // with 30dp = 90 px, the limit is 990, so an 800 px
                                                        // image stays 800 wide.
                                                        lp.width = imgWith;
                                                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                        iv_img.setLayoutParams(lp);
                                                        iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                                    } else {
                                                        //宽图片
                                                        ViewGroup.LayoutParams lp = iv_img.getLayoutParams();
                                                        // A wider image is capped at screen width minus 30dp
                                                        // (990 px in the example above), and the height
                                                        // wraps.
                                                        lp.width = UIUtils.getScreenWidth(mContext) - UIUtils.dip2px(mContext, 30);
                                                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                        iv_img.setLayoutParams(lp);
                                                        iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                                    }
                                                }

                                                // The drawable is set by hand, because a custom
                                                // target does not place the image into the view
                                                // itself.
                                                iv_img.setImageDrawable(resource);
                                            }
                                        });

                                    } else {
                                        // Multi-image cells load through the holder's standard
                                        // network image helper.
                                        holder.imgNet(R.id.iv_img, s);
                                    }
                                }
                            }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                                @Override
                                public void OnItemClickListener(View view, int index) {
                                    // Fills the shared Const.listPics with this post's images,
                                    // then opens the viewer with the tapped index as the "index"
                                    // extra.
                                    Const.listPics.clear();
                                    Const.listPics.addAll(dynamicList.get(position).getImgList());
                                    mSwipeBackHelper.forward(new Intent(mContext, ImageCheckActivity.class).putExtra("index", index));
                                }
                            }));
                        }

                        // Toggles the like: an existing like ("1") sends "0" to remove it,
                        // otherwise "1" to add it. The row's state only changes when the server
                        // replies.
                        tv_zan_num.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (data.getIsPraise().equals("1")) {
                                    //点过赞
                                    like(position, "0");
                                } else {
                                    //没点过赞
                                    like(position, "1");
                                }
                            }
                        });

                        // Same toggle for collect, based on the isCollect flag.
                        tv_collect_num.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (data.getIsCollect().equals("1")) {
                                    //点过收藏
                                    collect(position, "0");
                                } else {
                                    //没点过收藏
                                    collect(position, "1");
                                }
                            }
                        });

                        // The more button opens a confirmation dialog. Confirming deletes the post
                        // at this position and calls toggleDialog again.
                        holder.click(R.id.iv_more, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DeleteDyDialog dialog = new DeleteDyDialog(mContext);
                                dialog.toggleDialog();

                                dialog.setListener(new DeleteDyDialog.OnSureListener() {
                                    @Override
                                    public void sure(String reasonStr) {
                                        delete(position);
                                        dialog.toggleDialog();
                                    }
                                });
                            }
                        });
                    }
                }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void OnItemClickListener(View view, int position) {
                        // Tapping a row outside its inner controls opens that post's detail.
                        DynamicDetailActivity.startAction(mContext, dynamicList.get(position));
                    }
                }));
            } else {
                // The adapter already exists, so the replaced contents are redrawn in full.
                recy_dy.getAdapter().notifyDataSetChanged();
            }
        } else {
            // Later pages append. The insert starts at the old size. Example: 10 items plus 10 new
            // gives start 10 and count 10.
            dynamicList.addAll(list);
            recy_dy.getAdapter().notifyItemRangeInserted(dynamicList.size() - list.size(), list.size());
        }
    }

    /**
     * Deletes the post at position on the server, then removes it locally without reloading.
     */
    private void delete(int position) {
        // The first argument is a fixed value sent on every delete call.
        ApiDal.getInstance().getUserService().deleteDynamic("11005", MyPreferences.getInstance(this).getUserId(), dynamicList.get(position).getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        ToastUtils.show(mContext, "删除成功");
                        // The item is removed only after the server confirms, so a failed delete
                        // leaves the list unchanged.
                        dynamicList.remove(position);
                        recy_dy.getAdapter().notifyItemRemoved(position);
                        // Rebinds every row after the removed one so their captured positions
                        // shift down. Example: deleting index 1 from 5 items rebinds indices 1 to
                        // 3 (count 3). Without this, later taps would act on the wrong post.
                        recy_dy.getAdapter().notifyItemRangeChanged(position, dynamicList.size() - position);
                        // Deleting the last post switches to the empty state.
                        if (dynamicList.size() == 0) {
                            tv_null.setVisibility(View.VISIBLE);
                            recy_dy.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Adds (type "1") or removes (any other type) the post at pos from the user's collection, then
     * updates the local flag and count. A loading dialog covers the request and is closed on
     * success, failure or error.
     */
    private void collect(final int pos, final String type) {
        showLoading();
        ApiDal.getInstance().getUserService().collect(MyPreferences.getInstance(this).getUserId(), dynamicList.get(pos).getId(), type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        dismissLoading();
                        if (type.equals("1")) {
                            dynamicList.get(pos).setIsCollect("1");
                            // Raises the stored count by one as text. Example: "4" becomes "5",
                            // and an empty count becomes "1".
                            dynamicList.get(pos).setCollectTotal(parseCount(dynamicList.get(pos).getCollectTotal()) + 1 + "");
                        } else {
                            dynamicList.get(pos).setIsCollect("0");
                            dynamicList.get(pos).setCollectTotal(parseCount(dynamicList.get(pos).getCollectTotal()) - 1 + "");
                        }
                        // Rebinds only this row, so its label and icon reflect the new state.
                        recy_dy.getAdapter().notifyItemChanged(pos);
                    }

                    // Both failure paths only close the loading dialog; the local state is left
                    // unchanged.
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
     * Turns a count string into an int, treating an empty string as 0. Text that is not a number
     * makes Integer.parseInt throw NumberFormatException.
     */
    private static int parseCount(String count) {
        return TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
    }

    /**
     * Adds (type "1") or removes the like on the post at pos. It follows the same pattern as
     * collect: a loading dialog, then a local flag and count update only after the server replies.
     */
    private void like(final int pos, final String type) {
        showLoading();
        // The last two arguments are fixed values sent with every like request.
        ApiDal.getInstance().getUserService().like(MyPreferences.getInstance(this).getUserId(), dynamicList.get(pos).getId(), type, "1", "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        dismissLoading();
                        if (type.equals("1")) {
                            dynamicList.get(pos).setIsPraise("1");
                            // Example: a praise count of "0" becomes "1", which convert then shows
                            // as a number instead of the label.
                            dynamicList.get(pos).setPraiseTotal(parseCount(dynamicList.get(pos).getPraiseTotal()) + 1 + "");
                        } else {
                            dynamicList.get(pos).setIsPraise("0");
                            dynamicList.get(pos).setPraiseTotal(parseCount(dynamicList.get(pos).getPraiseTotal()) - 1 + "");
                        }
                        // Rebinds only this row so its like icon and count update.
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

}
