/*
 * Shows a paged list of dynamic posts for the stored user id, with pull-to-refresh and load-more.
 * getData and the refresh listener set pageNum to 1 and call getDynamicList. Load-more raises
 * pageNum first, and a failed load-more steps it back. Each response that is accepted goes to
 * initRecy, which replaces dynamicList on page 1 and appends to it on later pages; it builds the
 * adapter once and only notifies it after that. Taps on a row call like, collect or careUser,
 * whose success callbacks change dynamicList in place and refresh rows, and a "care" event on
 * LiveDataBus updates follow flags the same way.
 */
package com.oblatra.xwjk.find;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.bean.DynamicBean;
import com.oblatra.xwjk.bean.UserCareBusBean;
import com.oblatra.xwjk.common.livedatas.LiveDataBus;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.netnew.ApiDal;
import com.oblatra.xwjk.netnew.MyObserver;
import com.oblatra.xwjk.recyHelper.RecycleHolder;
import com.oblatra.xwjk.recyHelper.RecyclerAdapter;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.UIUtils;
import com.oblatra.xwjk.view.InterestDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class FindYysFragment extends BaseFragment {
    private SmartRefreshLayout refresh_layout;
    private RecyclerView recy;
    private TextView tv_null;
    /**
     * The page most recently requested. A value of 1 means the list is being rebuilt, and initRecy
     * reads it to choose between replacing dynamicList and appending to it.
     */
    private int pageNum = 1;
    /**
     * Used both as the page size sent to the server and as the length a response must reach for
     * load-more to stay enabled.
     */
    private int pageSize = 10;

    /**
     * The one backing list given to the outer adapter. It is changed in place and never
     * reassigned, so the adapter sees each change after a notify call, and adapter positions index
     * straight into it.
     */
    List<DynamicBean.DynamicData.Dynamic> dynamicList = new ArrayList<>();

    public FindYysFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_find_yys, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh_layout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        recy = (RecyclerView) view.findViewById(R.id.recy);
        tv_null = (TextView) view.findViewById(R.id.tv_null);
        recy.setLayoutManager(new LinearLayoutManager(getActivity()));

        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh starts again at page 1 so that initRecy clears the old rows instead of
                // appending to them.
                pageNum = 1;
                getDynamicList();
                // Stops the refresh animation after 1000 ms on a timer. This is not linked to when
                // the request actually finishes.
                refreshLayout.finishRefresh(1000);
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // pageNum is raised before the request is built, so the request and its response
                // check both use the new page. The failure callbacks lower it again.
                pageNum = pageNum + 1;
                getDynamicList();
                refreshLayout.finishLoadMore(1000);
            }
        });

        // The first load starts as soon as the views exist.
        getData();

        // Listens for follow changes posted under the "care" key, with the activity as lifecycle
        // owner. Every post by the same user is updated, because one author can own several rows
        // in the list.
        LiveDataBus.get().with("care", UserCareBusBean.class).observe(activity, new Observer<UserCareBusBean>() {
            @Override
            public void onChanged(UserCareBusBean userCareBusBean) {
                // Any value other than "1" is treated as an unfollow. getIsFollow and getUserId
                // must not be null here, because equals is called on them.
                if (userCareBusBean.getIsFollow().equals("1")) {
                    for (int i = 0; i < dynamicList.size(); i++) {
                        if (userCareBusBean.getUserId().equals(dynamicList.get(i).getUserid())) {
                            dynamicList.get(i).setIsFollow("1");
                        }
                    }
                    // The adapter is null until the first non-empty page arrives, so an event that
                    // arrives earlier only updates the data.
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
     * Public entry point that reloads from page 1; its result replaces the whole list.
     */
    public void getData() {
        pageNum = 1;
        getDynamicList();
    }


    private void getDynamicList() {
        // Records the page this call asks for, so the callbacks can tell whether pageNum changed
        // while the request was in flight.
        final int requestPage = pageNum;
        // The request runs on the io scheduler and the callbacks run on the main thread, so they
        // can update views directly.
        ApiDal.getInstance().getUserService().getDynamicList(MyPreferences.getInstance(activity).getUserId(), "", "1", pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<DynamicBean>() {
                    @Override
                    public void onSuccesss(DynamicBean dynamicBean) {
                        // A response is used only if pageNum still equals the page it was sent
                        // for, so a load-more overtaken by a refresh is dropped.
                        if (requestPage != pageNum) {
                            return;
                        }
                        // Only page 1 chooses between the empty-state text and the list. An empty
                        // later page falls through: load-more is turned off and nothing is
                        // appended.
                        if (pageNum == 1) {
                            if (dynamicBean.getData().getList().isEmpty()) {
                                tv_null.setVisibility(View.VISIBLE);
                                recy.setVisibility(View.GONE);
                                // When page 1 is empty, load-more is turned off and initRecy is
                                // skipped, so dynamicList keeps whatever it held before.
                                refresh_layout.setEnableLoadMore(false);
                                return;
                            } else {
                                tv_null.setVisibility(View.GONE);
                                recy.setVisibility(View.VISIBLE);
                            }
                        }
                        // A page shorter than pageSize is taken as the last one, and load-more is
                        // switched off; a full page switches it on again. For example, 7 items
                        // with pageSize 10 ends paging.
                        refresh_layout.setEnableLoadMore(dynamicBean.getData().getList().size() >= pageSize);
                        initRecy(dynamicBean.getData().getList());
                    }

                    @Override
                    protected void onFaild(int errorCode, String msg) {
                        super.onFaild(errorCode, msg);
                        // Steps a failed load-more back by one page so the next load-more asks for
                        // that page again. For example, a failed request for page 3 leaves pageNum
                        // at 2. A failed page 1 is left as it is, and so is a failure already
                        // overtaken by a newer request.
                        if (requestPage > 1 && pageNum == requestPage) {
                            pageNum = requestPage - 1;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The same rollback as in onFaild, for errors that arrive through onError.
                        if (requestPage > 1 && pageNum == requestPage) {
                            pageNum = requestPage - 1;
                        }
                    }
                });
    }

    /**
     * Merges one page into dynamicList: page 1 replaces its contents and later pages append. The
     * adapter is created on the first page-1 call only, and later calls just notify it.
     */
    private void initRecy(List<DynamicBean.DynamicData.Dynamic> list) {
        if (pageNum == 1) {
            dynamicList.clear();
            dynamicList.addAll(list);
            if (recy.getAdapter() == null) {
                // The adapter holds dynamicList itself, so the clear and addAll calls change what
                // it shows without a new adapter being built.
                recy.setAdapter(new RecyclerAdapter<DynamicBean.DynamicData.Dynamic>(getActivity(), dynamicList, R.layout.item_find_dynamic) {
                    @Override
                    public void convert(RecycleHolder holder, DynamicBean.DynamicData.Dynamic data, int position) {
                        holder.imgNetCUser(R.id.iv_header, data.getGyhHeadimg());

                        holder.setText2(R.id.tv_name, data.getRealname());
                        holder.setText2(R.id.tv_time, data.getCreateTime());
                        ((TextView) holder.getView(R.id.tv_content)).setText(Html.fromHtml(data.getContent()));
                        holder.setVisibility(R.id.iv_more, View.GONE);

                        TextView tv_care = (TextView) holder.getView(R.id.tv_care);
                        TextView tv_tag = (TextView) holder.getView(R.id.tv_tag);
                        TextView tv_zan_num = (TextView) holder.getView(R.id.tv_zan_num);
                        TextView tv_comment_num = (TextView) holder.getView(R.id.tv_comment_num);
                        TextView tv_collect_num = (TextView) holder.getView(R.id.tv_collect_num);
                        RecyclerView recy_pic = (RecyclerView) holder.getView(R.id.recy_pic);
                        FrameLayout fl_v = (FrameLayout) holder.getView(R.id.fl_v);
                        ImageView iv_play = (ImageView) holder.getView(R.id.iv_play);
                        ImageView iv_v = (ImageView) holder.getView(R.id.iv_v);

                        // The badge shows only when isAuthority is exactly "1". The null check
                        // comes first, so a null value counts as not shown.
                        holder.setVisibility(R.id.tv_guanfang, data.getIsAuthority() != null && data.getIsAuthority().equals("1") ? View.VISIBLE : View.GONE);
                        // Role "1" and role "6" each get their own label in tv_yys. Any other
                        // non-empty role hides it, and so does an empty role.
                        if (!TextUtils.isEmpty(data.getRole())) {
                            TextView tv = (TextView) holder.getView(R.id.tv_yys);
                            tv.setVisibility(View.VISIBLE);
                            if (data.getRole().equals("1")) {
                                tv.setText("营养师");
                            } else if (data.getRole().equals("6")) {
                                tv.setText("健康管理师");
                            } else {
                                tv.setVisibility(View.GONE);
                            }
                        }else {
                            holder.setVisibility(R.id.tv_yys, View.GONE);
                        }

                        if (TextUtils.isEmpty(data.getTopic())) {
                            tv_tag.setVisibility(View.GONE);
                        } else {
                            tv_tag.setVisibility(View.VISIBLE);
                            tv_tag.setText(data.getTopic());
                        }

                        // A count that is empty or "0" shows a word label instead of a number. The
                        // comment and collect counts below follow the same pattern.
                        if (TextUtils.isEmpty(data.getPraiseTotal()) || data.getPraiseTotal().equals("0")) {
                            tv_zan_num.setText("点赞");
                        } else {
                            tv_zan_num.setText(data.getPraiseTotal());
                        }

                        // 是否关注
                        if (data.getIsFollow().equals("1")) {
                            tv_care.setText("已关注");
                        } else {
                            tv_care.setText("关注");
                        }
                        // A filled icon marks posts the current user has liked. isPraise,
                        // isComment, isCollect and isFollow must not be null, because equals is
                        // called on each of them.
                        if (data.getIsPraise().equals("1")) {
                            tv_zan_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_zan_true, 0, 0, 0);
                        } else {
                            tv_zan_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_zan, 0, 0, 0);
                        }

                        if (TextUtils.isEmpty(data.getCommentTotal()) || data.getCommentTotal().equals("0")) {
                            tv_comment_num.setText("留言");
                        } else {
                            tv_comment_num.setText(data.getCommentTotal());
                        }
                        if (data.getIsComment().equals("1")) {
                            tv_comment_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_msg_true, 0, 0, 0);
                        } else {
                            tv_comment_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_msg, 0, 0, 0);
                        }

                        if (TextUtils.isEmpty(data.getCollectTotal()) || data.getCollectTotal().equals("0")) {
                            tv_collect_num.setText("收藏");
                        } else {
                            tv_collect_num.setText(data.getCollectTotal());
                        }
                        if (data.getIsCollect().equals("1")) {
                            tv_collect_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_xing_true, 0, 0, 0);
                        } else {
                            tv_collect_num.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_find_xing, 0, 0, 0);
                        }

                        // 视频
                        if (TextUtils.isEmpty(data.getVideo())) {
                            fl_v.setVisibility(View.GONE);
                        } else {
                            fl_v.setVisibility(View.VISIBLE);
                            // frame(0) asks Glide for the frame at time 0 of the video, to use as
                            // the still cover image. These options apply to this one request
                            // only.
                            RequestOptions requestOptions = new RequestOptions()
                                    .frame(0)
                                    .centerCrop();
                            // Glide is bound to the activity, so this load follows the activity's
                            // lifecycle, not the fragment's.
                            Glide.with(activity)
                                    .load(data.getVideo())
                                    .apply(requestOptions)
                                    .into(iv_v);
                            // Tapping the video cover opens the detail screen for the post at this
                            // row's position in dynamicList.
                            fl_v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DynamicDetailActivity.startAction(getActivity(), dynamicList.get(position));
                                }
                            });
                        }

                        // 图片
                        if (data.getImgList() == null || data.getImgList().isEmpty()) {
                            recy_pic.setVisibility(View.GONE);
                        } else {
                            recy_pic.setVisibility(View.VISIBLE);
                            // A new 3-column grid manager and a new image adapter are set on every
                            // bind, so a recycled row never keeps the previous post's images.
                            recy_pic.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                            // The image adapter reads data.getImgList() from the post captured in
                            // the outer convert call.
                            recy_pic.setAdapter(new RecyclerAdapter<String>(getActivity(), data.getImgList(), R.layout.item_dynamic_img) {
                                @Override
                                public void convert(RecycleHolder holder, String img, int position) {
                                    final String s = img;

                                    ImageView iv_img = (ImageView) holder.getView(R.id.iv_img);
                                    // A single image is sized from its own pixel size. With two or
                                    // more images, each cell loads through holder.imgNet and keeps
                                    // the cell layout's size.
                                    if (data.getImgList().size() == 1) {
                                        RequestOptions options = new RequestOptions()
                                                .error(R.drawable.ic_img_default);
                                        // A custom target is used instead of loading straight into
                                        // the view, so the drawable's intrinsic size is known
                                        // before the view's layout params are chosen.
                                        Glide.with(getActivity())
                                                .load(s)
                                                .apply(options)
                                                .into(new SimpleTarget<Drawable>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                        int width = resource.getIntrinsicWidth();
                                                        int height = resource.getIntrinsicHeight();

                                                        Log.e("====wh", "====wh==" + width + "--" + height);
                                                        // A wide or square image has its width capped at the
                                                        // screen width minus dip2px(30), and its height
                                                        // wraps. For example, on a 1080 px screen where
                                                        // dip2px(30) returns 90, the cap is 990 px: an image
                                                        // 1200 px wide is shown at 990, and one 600 px wide
                                                        // keeps 600.
                                                        if (width >= height) {  // 横图
                                                            if (width >= UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(getActivity(), 30)) {
                                                                ViewGroup.LayoutParams layoutParams = iv_img.getLayoutParams();
                                                                layoutParams.width = UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(getActivity(), 30);
                                                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                                iv_img.setLayoutParams(layoutParams);
                                                                iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                                            } else {
                                                                ViewGroup.LayoutParams layoutParams = iv_img.getLayoutParams();
                                                                layoutParams.width = width;
                                                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                                iv_img.setLayoutParams(layoutParams);
                                                                iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                                            }
                                                        } else { // 竖图
                                                            // A tall image is shown dip2px(200) wide. The height
                                                            // it would need at that width is height *
                                                            // dip2px(200) / width, computed in int. For example,
                                                            // with dip2px(200) = 600, a 1000x2000 image needs
                                                            // 1200 px; on a 2400 px tall screen the limit is
                                                            // 800, so the view is fixed at 600x800 and
                                                            // center-cropped.
                                                            if ((height * UIUtils.dip2px(getActivity(), 200)) / width > (UIUtils.getScreenHeight(getActivity()) / 3)) {

                                                                ViewGroup.LayoutParams layoutParams = iv_img.getLayoutParams();
                                                                layoutParams.width = UIUtils.dip2px(getActivity(), 200);
                                                                layoutParams.height = UIUtils.getScreenHeight(getActivity()) / 3;
                                                                iv_img.setLayoutParams(layoutParams);
                                                                iv_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                            } else {
                                                                ViewGroup.LayoutParams layoutParams = iv_img.getLayoutParams();
                                                                layoutParams.width = UIUtils.dip2px(getActivity(), 200);
                                                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                                                iv_img.setLayoutParams(layoutParams);
                                                                iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                                            }
                                                        }

                                                        // The drawable is set by hand because a custom
                                                        // target does not put the image into any view.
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
                                    // The image viewer gets only the tapped index as an extra.
                                    // This post's image list is passed through the shared
                                    // Const.listPics, which is cleared and refilled first.
                                    Const.listPics.clear();
                                    Const.listPics.addAll(dynamicList.get(position).getImgList());
                                    Intent intent = new Intent(activity, ImageCheckActivity.class)
                                            .putExtra("index", p);
                                    activity.startActivity(intent);
                                }
                            }));
                        }

                        // Sends "0" to unlike a liked post and "1" otherwise. The row only changes
                        // after the server replies, in like's success callback.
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

                        // The collect toggle works the same way, using isCollect.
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
                                // The follow toggle works the same way, but it acts on the post's
                                // author rather than on the post.
                                careUser(position, data.getIsFollow().equals("1") ? "0" : "1");
                            }
                        });
                        
                        // Tapping the user area opens the author's page with the id, name and role
                        // taken from this post.
                        holder.click(R.id.ll_user, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DynamicPersonPageActivity.startAction(activity, data.getUserid(), data.getRealname(),data.getRole());
                            }
                        });

                        holder.click(R.id.iv_more, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The dialog's callback sends type "1" for this post whatever
                                // position it reports, then closes the dialog.
                                InterestDialog interestDialog = new InterestDialog(activity);
                                interestDialog.toggleDialog();
                                interestDialog.setListener(new InterestDialog.OnSureListener() {
                                    @Override
                                    public void sure(int position) {
                                        interest("1", data.getId());
                                        interestDialog.toggleDialog();
                                    }
                                });
                            }
                        });
                    }
                }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void OnItemClickListener(View view, int position) {
                        // Clicking a row opens the detail screen for the post at that position in
                        // dynamicList.
                        DynamicDetailActivity.startAction(getActivity(), dynamicList.get(position));
                    }
                }));
            } else {
                // If the adapter already exists, it only needs a notify, because dynamicList was
                // refilled above.
                recy.getAdapter().notifyDataSetChanged();
            }
        } else {
            // Later pages are appended. recy.getAdapter() must not be null here, and it is set by
            // an earlier page-1 call.
            dynamicList.addAll(list);
            recy.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 感兴趣
     */
    private void interest(String type, String newsId) {
        // Marks the post for the current user. A toast appears only on success; failures go to
        // MyObserver's default handling.
        ApiDal.getInstance().getUserService().interest(MyPreferences.getInstance(activity).getUserId(), newsId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject jsonObject) {
                        ToastUtils.show(activity, "标记成功");
                    }
                });
    }

    /**
     * 关注
     */
    private void careUser(int pos, String type) {
        // Follow state belongs to the author. On success, every post whose userid matches the one
        // at pos is updated, and then the whole list is redrawn.
        ApiDal.getInstance().getUserService().careUser(MyPreferences.getInstance(activity).getUserId(), dynamicList.get(pos).getUserid(), type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject stringObjectMap) {
                        // Type "1" follows the author; any other value unfollows.
                        if (type.equals("1")) {
                            for (int i = 0; i < dynamicList.size(); i++) {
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
     * 收藏
     */
    private void collect(int pos, String type) {
        // Collect state belongs to a single post, so only the row at pos changes. Its total is
        // changed locally by one instead of being read back from the server.
        ApiDal.getInstance().getUserService().collect(MyPreferences.getInstance(activity).getUserId(), dynamicList.get(pos).getId(), type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject stringObjectMap) {
                        if (type.equals("1")) {
                            dynamicList.get(pos).setIsCollect("1");
                            // For example, a total of "4" becomes "5" after a collect and "3"
                            // after an uncollect, and an empty total is read as 0, so a collect
                            // turns it into "1".
                            dynamicList.get(pos).setCollectTotal((parseTotal(dynamicList.get(pos).getCollectTotal()) + 1) + "");
                        } else {
                            dynamicList.get(pos).setIsCollect("0");
                            dynamicList.get(pos).setCollectTotal((parseTotal(dynamicList.get(pos).getCollectTotal()) - 1) + "");
                        }
                        // Only this row rebinds, which picks up the new icon and count.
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
     * An empty or null total reads as 0. Any text that is not a number makes Integer.parseInt
     * throw NumberFormatException.
     */
    private int parseTotal(String total) {
        return TextUtils.isEmpty(total) ? 0 : Integer.parseInt(total);
    }

    /**
     * 点赞
     */
    private void like(int pos, String type) {
        // Likes follow the same flow as collect, and the two trailing arguments are sent as fixed
        // values.
        ApiDal.getInstance().getUserService().like(MyPreferences.getInstance(activity).getUserId(), dynamicList.get(pos).getId(), type, "1", "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject stringObjectMap) {
                        if (type.equals("1")) {
                            dynamicList.get(pos).setIsPraise("1");
                            // Same arithmetic as collect: a "4" becomes "5" on like and "3" on
                            // unlike.
                            dynamicList.get(pos).setPraiseTotal((parseTotal(dynamicList.get(pos).getPraiseTotal()) + 1) + "");
                        } else {
                            dynamicList.get(pos).setIsPraise("0");
                            dynamicList.get(pos).setPraiseTotal((parseTotal(dynamicList.get(pos).getPraiseTotal()) - 1) + "");
                        }
                        // Only the changed row rebinds, which refreshes its like icon and count.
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

}
