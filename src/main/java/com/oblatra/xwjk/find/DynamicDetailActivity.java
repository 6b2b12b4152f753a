/*
 * Shows the details of one feed post, which arrives through the intent as a serialized Dynamic. It
 * fills the header, text, images, video and counters from that object, then loads first-level
 * comments page by page. Likes, favourites, follows, comments, replies, deletion and marking each
 * send an ApiDal request on the io scheduler and handle the result on the main thread. Success
 * handlers write the new state back into the same dynamic object, so later taps read the updated
 * flags. pageNum and commentList together hold the paging state. initView dereferences dynamic, so
 * initIntent must have run first.
 */
package com.oblatra.xwjk.find;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JzvdStd;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.bean.CommentBean;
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
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.CommentInputDialog;
import com.oblatra.xwjk.view.DeleteDyDialog;
import com.oblatra.xwjk.view.InterestDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class DynamicDetailActivity extends BaseInitActivity {
    private SmartRefreshLayout refresh_layout;
    private CircularImage iv_header;//发布者头像
    private TextView tv_name;//发布者名字
    private TextView tv_yys;//发布者标签
    private TextView tv_guanfang;//是否官方
    private TextView tv_care;//关注取消关注
    private TextView tv_time;//发布时间
    private ImageView iv_more;//右上角更多操作
    private TextView tv_content;//内容
    private RecyclerView recy_pic;//图片列表
    private JzvdStd jzvdstd;//视频
    private TextView tv_tag;//标签
    private RecyclerView recy_comment;//评论列表
    private TextView tv_null;//无评论提示
    private TextView tv_comment;//评论
    private TextView tv_zan_num;//点赞
    private TextView tv_collect_num;//收藏

    /**
     * The only source of post data for this screen. It is read when building the views and in
     * every click handler, and it is changed in place after successful like, favourite and follow
     * requests.
     */
    DynamicBean.DynamicData.Dynamic dynamic;

    /**
     * The extra is cast to DynamicBean.DynamicData.Dynamic in initIntent, so any other
     * Serializable passed here fails with a ClassCastException when that cast runs.
     */
    public static void startAction(Context context, Serializable serializable) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("dynamic", serializable);
        context.startActivity(intent);
    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);

        dynamic = (DynamicBean.DynamicData.Dynamic) intent.getSerializableExtra("dynamic");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitlesNoBar("动态详情");

        refresh_layout = findViewById(R.id.refresh_layout);
        iv_header = findViewById(R.id.iv_header);
        tv_name = findViewById(R.id.tv_name);
        tv_yys = findViewById(R.id.tv_yys);
        tv_guanfang = findViewById(R.id.tv_guanfang);
        tv_time = findViewById(R.id.tv_time);
        tv_care = findViewById(R.id.tv_care);
        iv_more = findViewById(R.id.iv_more);
        tv_content = findViewById(R.id.tv_content);
        recy_pic = findViewById(R.id.recy_pic);
        jzvdstd = findViewById(R.id.jzvdstd);
        tv_tag = findViewById(R.id.tv_tag);
        recy_comment = findViewById(R.id.recy_comment);
        tv_null = findViewById(R.id.tv_null);
        tv_comment = findViewById(R.id.tv_comment);
        tv_zan_num = findViewById(R.id.tv_zan_num);
        tv_collect_num = findViewById(R.id.tv_collect_num);

        // Only the comment list gets its layout manager here. The picture list gets its grid
        // manager further down, and only when there are images.
        recy_comment.setLayoutManager(new LinearLayoutManager(this));

        //填充数据
        Glide.with(mContext).load(dynamic.getGyhHeadimg()).apply(new RequestOptions().error(R.drawable.default_head)).into(iv_header);
        tv_name.setText(dynamic.getRealname());
        tv_time.setText(dynamic.getCreateTime());
        //是否已关注
        tv_care.setText("1".equals(dynamic.getIsFollow()) ? "已关注" : "关注");
        // The content is parsed as HTML, so markup in the post is rendered rather than shown as
        // raw text.
        tv_content.setText(Html.fromHtml(dynamic.getContent()));
        if (dynamic.getIsAuthority() != null && dynamic.getIsAuthority().equals("1")) {
            tv_guanfang.setVisibility(View.VISIBLE);
        } else {
            tv_guanfang.setVisibility(View.GONE);
        }
        // The role badge appears only for role "1" (dietitian) and "6" (health manager). Every
        // other role, empty or null, hides it.
        if (!TextUtils.isEmpty(dynamic.getRole())) {
            tv_yys.setVisibility(View.VISIBLE);
            if (dynamic.getRole().equals("1")) {
                tv_yys.setText("营养师");
            } else if (dynamic.getRole().equals("6")) {
                tv_yys.setText("健康管理师");
            } else {
                tv_yys.setVisibility(View.GONE);
            }
        } else {
            tv_yys.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(dynamic.getTopic())) {
            tv_tag.setVisibility(View.GONE);
        } else {
            tv_tag.setVisibility(View.VISIBLE);
            tv_tag.setText(dynamic.getTopic());
        }

        //点赞数量
        if (TextUtils.isEmpty(dynamic.getPraiseTotal()) || dynamic.getPraiseTotal().equals("0")) {
            tv_zan_num.setText("点赞");
        } else {
            tv_zan_num.setText(dynamic.getPraiseTotal());
        }
        //是否已点赞
        if (dynamic.getIsPraise().equals("1")) {
            tv_zan_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_zan_true, 0, 0, 0);
        } else {
            tv_zan_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_zan, 0, 0, 0);
        }
        //收藏数量
        if (TextUtils.isEmpty(dynamic.getCollectTotal()) || dynamic.getCollectTotal().equals("0")) {
            tv_collect_num.setText("收藏");
        } else {
            tv_collect_num.setText(dynamic.getCollectTotal());
        }
        //是否已收藏
        if (dynamic.getIsCollect().equals("1")) {
            tv_collect_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_xing_true, 0, 0, 0);
        } else {
            tv_collect_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_xing, 0, 0, 0);
        }

        //图片列表
        if (dynamic.getImgList() == null || dynamic.getImgList().isEmpty()) {
            recy_pic.setVisibility(View.GONE);
        } else {
            recy_pic.setVisibility(View.VISIBLE);
            recy_pic.setLayoutManager(new GridLayoutManager(mContext, 3));
            recy_pic.setAdapter(new RecyclerAdapter<String>(mContext, dynamic.getImgList(), R.layout.item_dynamic_img) {
                @Override
                public void convert(RecycleHolder holder, String imgUrl, int position) {
                    String url = imgUrl.replace("https", "http");

                    ImageView iv_img = (ImageView) holder.getView(R.id.iv_img);
                    if (dynamic.getImgList().size() == 1) {//只有一张图片时按实际宽高调整：宽不小于高时宽度最多为屏幕宽减30dp；宽小于高时宽为200dp，高度不超过屏幕高的1/3，超出则裁剪。

                        // With a single image, the drawable is loaded into a SimpleTarget rather
                        // than straight into the view, so its intrinsic width and height are known
                        // before the view's size is set.
                        Glide.with(mContext).load(url).apply(new RequestOptions().error(R.drawable.ic_img_default)).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                int w = resource.getIntrinsicWidth();
                                int h = resource.getIntrinsicHeight();
                                Log.e("=====", "======--w:" + w);
                                Log.e("=====", "======--h:" + h);

                                if (w >= h) {//宽大于等于高
                                    // Wide images are capped at the screen width minus 30dp. For
                                    // example, a 1080px screen at density 3 gives 1080 - 90 =
                                    // 990px: a 1200px-wide image is drawn at 990px, while an
                                    // 800px-wide one keeps its own 800px width.
                                    if (w >= UIUtils.getScreenWidth(mContext) - UIUtils.dip2px(mContext, 30)) {//宽大于屏幕
                                        ViewGroup.LayoutParams la = iv_img.getLayoutParams();
                                        la.width = UIUtils.getScreenWidth(mContext) - UIUtils.dip2px(mContext, 30);
                                        la.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        iv_img.setLayoutParams(la);
                                        iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                    } else {//宽小于屏幕
                                        ViewGroup.LayoutParams la = iv_img.getLayoutParams();
                                        la.width = w;
                                        la.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        iv_img.setLayoutParams(la);
                                        iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                    }
                                } else {//宽小于高
                                    // dw is the height the image would have if scaled to a width
                                    // of 200dp. For example, with w=400, h=800 and 200dp = 600px,
                                    // dw = 800*600/400 = 1200. On a 2400px-tall screen the limit
                                    // is 800, so the view is fixed at 600x800 and cropped from the
                                    // centre.
                                    int dw = h * UIUtils.dip2px(mContext, 200) / w;
                                    if (dw > UIUtils.getScreenHeight(mContext) / 3) {
                                        ViewGroup.LayoutParams la = iv_img.getLayoutParams();
                                        la.width = UIUtils.dip2px(mContext, 200);
                                        la.height = UIUtils.getScreenHeight(mContext) / 3;
                                        iv_img.setLayoutParams(la);
                                        iv_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    } else {
                                        ViewGroup.LayoutParams la = iv_img.getLayoutParams();
                                        la.width = UIUtils.dip2px(mContext, 200);
                                        la.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        iv_img.setLayoutParams(la);
                                        iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                    }
                                }
                                iv_img.setImageDrawable(resource);
                            }
                        });


                    } else {
                        // When there are several images, each cell loads through the holder's
                        // helper with no custom sizing.
                        holder.imgNet(R.id.iv_img, url);
                    }
                }
            }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                @Override
                public void OnItemClickListener(View view, int position) {
                    // The full image list goes to the viewer through the shared static
                    // Const.listPics, and only the tapped index travels in the intent. The list is
                    // cleared first so pictures from an earlier post do not remain.
                    Const.listPics.clear();
                    Const.listPics.addAll(dynamic.getImgList());
                    mSwipeBackHelper.forward(new Intent(mContext, ImageCheckActivity.class).putExtra("index", position));
                }
            }));
        }

        //视频
        if (TextUtils.isEmpty(dynamic.getVideo())) {
            jzvdstd.setVisibility(View.GONE);
        } else {
            jzvdstd.setVisibility(View.VISIBLE);
            // The player is set up with an empty title and starts playing as soon as the screen is
            // built. onPause releases it again.
            jzvdstd.setUp(dynamic.getVideo(), "");
            jzvdstd.startVideo();
        }

        tv_zan_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while the request is in flight, so a second tap cannot
                // send an opposite or duplicate request. like() re-enables it on success, failure
                // and error.
                tv_zan_num.setClickable(false);
                // The request asks for the opposite of the current state: "0" to undo an existing
                // like, "1" to add one.
                if (dynamic.getIsPraise().equals("1")) {
                    like("0");
                } else {
                    like("1");
                }
            }
        });
        tv_collect_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the like button. collect() restores clickability in every
                // callback.
                tv_collect_num.setClickable(false);
                if (dynamic.getIsCollect().equals("1")) {
                    collect("0");
                } else {
                    collect("1");
                }
            }
        });
        tv_care.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow state is toggled the same way. careUser() re-enables the button whatever
                // the outcome.
                tv_care.setClickable(false);
                if (dynamic.getIsFollow().equals("1")) {
                    careUser("0");
                } else {
                    careUser("1");
                }
            }
        });
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post owner is decided by comparing the post's user id with the logged-in
                // user's id. The owner gets the delete dialog and everyone else gets the marking
                // dialog.
                if (dynamic.getUserid().equals(MyPreferences.getInstance(mContext).getUserId())) {
                    DeleteDyDialog deleteDyDialog = new DeleteDyDialog(mContext);
                    deleteDyDialog.toggleDialog();
                    deleteDyDialog.setListener(new DeleteDyDialog.OnSureListener() {
                        @Override
                        public void sure(String s) {
                            // The delete request is sent before the dialog closes. On success
                            // delete() finishes the activity.
                            delete();
                            deleteDyDialog.toggleDialog();
                        }
                    });
                } else {
                    InterestDialog interestDialog = new InterestDialog(mContext);
                    interestDialog.toggleDialog();
                    interestDialog.setListener(new InterestDialog.OnSureListener() {
                        @Override
                        public void sure(int position) {
                            // The marking request always sends type "1".
                            interest("1");
                            interestDialog.toggleDialog();
                        }
                    });
                }
            }
        });
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentInputDialog inputDialog = new CommentInputDialog(mContext);
                inputDialog.toggleDialog();
                inputDialog.setListener(new CommentInputDialog.OnSendListener() {
                    @Override
                    public void send(String content) {
                        // The input dialog closes before the request goes out. On success
                        // addComment1 reloads from page 1, so the new comment shows up in the
                        // refreshed list.
                        inputDialog.toggleDialog();
                        addComment1(content);
                    }
                });
            }
        });
        tv_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The copied text is the rendered content from the TextView, not the raw HTML from
                // the post. Returning false leaves the long press unconsumed.
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(tv_content.getText());
                ToastUtils.show(mContext, "已复制到剪切板");
                return false;
            }
        });

        // Pull-to-refresh is turned off, so the layout is used only for paging more comments at
        // the bottom.
        refresh_layout.setEnableRefresh(false);
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number goes up before the request. If the request fails,
                // getCommentList's failure handlers step it back, so the next swipe asks for the
                // same page again.
                pageNum++;
                getCommentList();
            }
        });
    }

    /**
     * Current comment page, starting at 1. initCRecy uses it to choose between replacing the list
     * (page 1) and appending to it (later pages).
     */
    int pageNum = 1;

    @Override
    protected void initData() {
        super.initData();
        // The page is reset so that initData always loads the first page and replaces the list.
        pageNum = 1;
        getCommentList();
    }

    //获取一级评论列表
    private void getCommentList() {
        // Requests ten comments per page for this post and user. The page size 10 matches the
        // end-of-list check below.
        ApiDal.getInstance().getUserService()
                .getCommentList(MyPreferences.getInstance(this).getUserId(), dynamic.getId(), pageNum, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<CommentBean>() {
                    @Override
                    public void onSuccesss(CommentBean commentBean) {
                        // The load-more spinner is stopped in every callback, including success,
                        // failure and error.
                        refresh_layout.finishLoadMore(0);
                        if (pageNum == 1) {
                            // An empty first page shows the "no comments" text, hides the list and
                            // turns off paging. It returns before initCRecy, so commentList is
                            // left as it was.
                            if (commentBean.getData().getList().isEmpty()) {
                                tv_null.setVisibility(View.VISIBLE);
                                recy_comment.setVisibility(View.GONE);
                                refresh_layout.setEnableLoadMore(false);
                                return;
                            } else {
                                tv_null.setVisibility(View.GONE);
                                recy_comment.setVisibility(View.VISIBLE);
                            }
                        }

                        // A page shorter than ten items means there is nothing more to load. For
                        // example, 7 results turn paging off, while exactly 10 leave it on and the
                        // next request may return an empty page, which is then appended as
                        // nothing.
                        if (commentBean.getData().getList().size() < 10) {
                            refresh_layout.setEnableLoadMore(false);
                        }

                        initCRecy(commentBean.getData().getList());
                    }

                    @Override
                    protected void onFaild(int code, String msg) {
                        super.onFaild(code, msg);
                        refresh_layout.finishLoadMore(0);
                        // Undoes the increment from onLoadMore. For example, a failed request for
                        // page 3 leaves pageNum at 2, so the next load-more asks for page 3 again.
                        // Page 1 is never stepped below 1.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refresh_layout.finishLoadMore(0);
                        if (pageNum > 1) {
                            pageNum--;
                        }
                    }
                });
    }

    /**
     * Every comment loaded so far, across all pages. Reply taps and addComment2 use an adapter
     * position as an index into this list.
     */
    List<CommentBean.CommentData.Comment> commentList = new ArrayList<>();

    /**
     * On page 1 the list is replaced and the adapter is created only the first time. After that,
     * the same commentList is refilled and the existing adapter is notified. Later pages are
     * appended and a full redraw is requested.
     */
    private void initCRecy(List<CommentBean.CommentData.Comment> list) {
        if (pageNum == 1) {
            commentList.clear();
            commentList.addAll(list);
            if (recy_comment.getAdapter() == null) {
                recy_comment.setAdapter(new RecyclerAdapter<CommentBean.CommentData.Comment>(mContext, commentList, R.layout.item_comment1) {
                    @Override
                    public void convert(RecycleHolder holder, CommentBean.CommentData.Comment data, int position) {
                        holder.imgNetCUser(R.id.iv_header, data.getUrl());
                        holder.t(R.id.tv_name, data.getName());
                        holder.t(R.id.tv_comment, data.getContentText());
                        holder.t(R.id.tv_time, data.getDate());

                        RecyclerView view = (RecyclerView) holder.getView(R.id.recy_comment_item);
                        view.setLayoutManager(new LinearLayoutManager(mContext));
                        // Each comment row builds a new nested adapter for that comment's replies
                        // every time the row is bound. That is why notifyItemChanged on the row is
                        // enough to show a newly added reply.
                        view.setAdapter(new RecyclerAdapter<CommentBean.CommentData.Comment.Reply>(mContext, commentList.get(position).getReplyList(), R.layout.item_comment2) {
                            @Override
                            public void convert(RecycleHolder holder, CommentBean.CommentData.Comment.Reply data, int position) {
                                TextView tv_name = (TextView) holder.getView(R.id.tv_name_item);

                                holder.t(R.id.tv_comment_item, data.getContentStr());
                                tv_name.setText(data.getName());
                            }
                        });

                        holder.click(R.id.tv_reply, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommentInputDialog inputDialog = new CommentInputDialog(mContext);
                                inputDialog.toggleDialog();
                                inputDialog.setListener(new CommentInputDialog.OnSendListener() {
                                    @Override
                                    public void send(String content) {
                                        inputDialog.toggleDialog();
                                        // The bound position is captured here and passed on.
                                        // addComment2 uses it as an index into commentList when it
                                        // sends the request and when it updates the list
                                        // afterwards.
                                        addComment2(content, position);
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                recy_comment.getAdapter().notifyDataSetChanged();
            }
        } else {
            commentList.addAll(list);
            recy_comment.getAdapter().notifyDataSetChanged();
        }
    }

    //发表一级评论
    private void addComment1(String content) {
        // Parent id "0" marks this as a top-level comment. addComment2 sends the id of the comment
        // being replied to instead.
        ApiDal.getInstance().getUserService()
                .addCommment(MyPreferences.getInstance(mContext).getUserId(), dynamic.getId(), "0", content)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        ToastUtils.show(mContext, "评论成功");
                        // After a successful comment, the list is reloaded from page 1 rather than
                        // inserting locally, so ordering follows the server.
                        pageNum = 1;
                        getCommentList();
                    }
                });
    }

    //回复一级评论
    private void addComment2(String content, int position) {
        ApiDal.getInstance().getUserService()
                .addCommment(MyPreferences.getInstance(mContext).getUserId(), dynamic.getId(), commentList.get(position).getId(), content)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        ToastUtils.show(mContext, "回复成功");
                        // Reply is a chain of non-static inner classes, so each enclosing object
                        // has to be created to build one. Only name and content are filled in for
                        // the local entry.
                        CommentBean.CommentData.Comment.Reply data = new CommentBean().new CommentData().new Comment().new Reply();
                        data.setName(MyPreferences.getInstance(mContext).getName());
                        data.setContentStr(content);
                        // A comment with no replies may have a null list, so one is created before
                        // the new reply is added.
                        if (commentList.get(position).getReplyList() == null) {
                            commentList.get(position).setReplyList(new ArrayList<>());
                        }
                        // The new reply goes at the top of that comment's replies. Only that row
                        // is redrawn, with no reload from the server.
                        commentList.get(position).getReplyList().add(0, data);
                        recy_comment.getAdapter().notifyItemChanged(position);
                    }
                });
    }

    //关注
    private void careUser(String type) {
        ApiDal.getInstance().getUserService()
                .careUser(MyPreferences.getInstance(this).getUserId(), dynamic.getUserid(), type)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        // Clickability comes back first, so the button works again even if a later
                        // step fails.
                        tv_care.setClickable(true);
                        if (type.equals("1")) {
                            dynamic.setIsFollow("1");
                            tv_care.setText("已关注");
                        } else {
                            dynamic.setIsFollow("0");
                            tv_care.setText("关注");
                        }
                        // The new follow state is posted on the "care" LiveDataBus channel with
                        // the author's id, so any observer of that channel can update. setValue is
                        // called from the main thread, because the response is observed there.
                        LiveDataBus.get().with("care").setValue(new UserCareBusBean(dynamic.getUserid(), dynamic.getIsFollow()));
                    }

                    @Override
                    protected void onFaild(int code, String msg) {
                        super.onFaild(code, msg);
                        tv_care.setClickable(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        tv_care.setClickable(true);
                    }
                });
    }

    //收藏
    private void collect(String type) {
        ApiDal.getInstance().getUserService().collect(MyPreferences.getInstance(this).getUserId(), dynamic.getId(), type)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        tv_collect_num.setClickable(true);
                        if (type.equals("1")) {
                            dynamic.setIsCollect("1");
                            // The local count is adjusted instead of fetched. For example, "5"
                            // becomes "6" on favouriting, and "1" becomes "0" on unfavouriting,
                            // after which the label shows the word instead of a number.
                            dynamic.setCollectTotal((parseCount(dynamic.getCollectTotal())+1)+"");
                        } else {
                            dynamic.setIsCollect("0");
                            dynamic.setCollectTotal((parseCount(dynamic.getCollectTotal())-1)+"");
                        }
                        // The label and icon are redrawn with the same rules initView used, based
                        // on the updated dynamic.
                        if (TextUtils.isEmpty(dynamic.getCollectTotal()) || dynamic.getCollectTotal().equals("0")) {
                            tv_collect_num.setText("收藏");
                        } else {
                            tv_collect_num.setText(dynamic.getCollectTotal());
                        }
                        if (dynamic.getIsCollect().equals("1")) {
                            tv_collect_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_xing_true, 0, 0, 0);
                        } else {
                            tv_collect_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_xing, 0, 0, 0);
                        }
                    }

                    @Override
                    protected void onFaild(int code, String msg) {
                        super.onFaild(code, msg);
                        // On failure or error only clickability is restored. The favourite flag
                        // and count stay as they were.
                        tv_collect_num.setClickable(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        tv_collect_num.setClickable(true);
                    }
                });
    }

    //点赞
    private void like(String type) {
        ApiDal.getInstance().getUserService().like(MyPreferences.getInstance(this).getUserId(), dynamic.getId(), type, "1", "0")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        tv_zan_num.setClickable(true);
                        if (type.equals("1")) {
                            dynamic.setIsPraise("1");
                            // Same local counter update as for favourites. For example, "12"
                            // becomes "13" on like and "13" becomes "12" on unlike.
                            dynamic.setPraiseTotal((parseCount(dynamic.getPraiseTotal())+1)+"");
                        } else {
                            dynamic.setIsPraise("0");
                            dynamic.setPraiseTotal((parseCount(dynamic.getPraiseTotal())-1)+"");
                        }
                        if (TextUtils.isEmpty(dynamic.getPraiseTotal()) || dynamic.getPraiseTotal().equals("0")) {
                            tv_zan_num.setText("点赞");
                        } else {
                            tv_zan_num.setText(dynamic.getPraiseTotal());
                        }
                        if (dynamic.getIsPraise().equals("1")) {
                            tv_zan_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_zan_true, 0, 0, 0);
                        } else {
                            tv_zan_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_zan, 0, 0, 0);
                        }
                    }

                    @Override
                    protected void onFaild(int code, String msg) {
                        super.onFaild(code, msg);
                        // A failed like request changes nothing except re-enabling the button.
                        tv_zan_num.setClickable(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        tv_zan_num.setClickable(true);
                    }
                });
    }

    //删除
    private void delete() {
        ApiDal.getInstance().getUserService().deleteDynamic("11005", MyPreferences.getInstance(this).getUserId(), dynamic.getId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        ToastUtils.show(mContext, "删除成功");
                        // After a successful delete the screen closes, because the post it shows
                        // no longer exists.
                        finish();
                    }
                });
    }

    //标记动态
    private void interest(String type) {
        ApiDal.getInstance().getUserService().interest(MyPreferences.getInstance(this).getUserId(), dynamic.getId(), type)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        // Only a toast is shown. No local state changes after marking.
                        ToastUtils.show(mContext, "标记成功");
                    }
                });
    }


    /**
     * An empty or null count is treated as 0. Any other value goes through Integer.parseInt, so a
     * non-numeric string throws NumberFormatException.
     */
    private int parseCount(String count) {
        return TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
    }

    @Override
    public void onBackPressed() {
        // JzvdStd.backPress returns true when the player handled the back press itself. In that
        // case the activity stays open.
        if (JzvdStd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All players are released when the screen is paused, so the video does not keep playing
        // in the background.
        JzvdStd.releaseAllVideos();
    }
}
