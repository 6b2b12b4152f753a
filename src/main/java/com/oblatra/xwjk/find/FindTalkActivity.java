/*
 * Topic browser with two vertical lists, one of categories and one of the topics in the selected
 * category. initData fetches the user's followed topics and then the categories, one request after
 * the other. initTypeRecy then puts a synthetic "followed" category at index 0, built from the
 * first response. Tapping a category marks it selected and shows its topics, and index 0 refetches
 * the followed list first. Tapping a topic's follow label toggles the follow state on the server
 * and updates the row once the server confirms.
 */
package com.oblatra.xwjk.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.bean.TalkCareBean;
import com.oblatra.xwjk.bean.TalkTypeBean;
import com.oblatra.xwjk.netnew.ApiDal;
import com.oblatra.xwjk.netnew.MyObserver;
import com.oblatra.xwjk.recyHelper.RecycleHolder;
import com.oblatra.xwjk.recyHelper.RecyclerAdapter;
import com.oblatra.xwjk.section.base.BaseInitActivity;
import com.oblatra.xwjk.tools.MyPreferences;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FindTalkActivity extends BaseInitActivity {

    private RecyclerView recy_type, recy;
    private TextView tv_null;

    /**
     * Followed topics from the latest followed-topics response; they are converted into Talk items
     * for the index-0 category.
     */
    TalkCareBean mTalkCareBean;
    /**
     * Categories from the server, with the followed category inserted at index 0 once initTypeRecy
     * runs; every category index used below refers to this shifted list.
     */
    TalkTypeBean mTalkTypeBean;

    public static void startAction(Context context) {
        context.startActivity(new Intent(context, FindTalkActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_talk;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitlesNoBar("话题");

        recy_type = findViewById(R.id.recy_type);
        recy = findViewById(R.id.recy);
        tv_null = findViewById(R.id.tv_null);

        recy_type.setLayoutManager(new LinearLayoutManager(mContext));
        recy.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    protected void initData() {
        super.initData();
        //获取我关注的
        ApiDal.getInstance().getUserService().getCareTalk(MyPreferences.getInstance(this).getUserId(), "1", "100")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<TalkCareBean>() {
                    @Override
                    public void onSuccesss(TalkCareBean bean) {
                        mTalkCareBean = bean;

                        ApiDal.getInstance().getUserService().getTalkType(MyPreferences.getInstance(mContext).getUserId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new MyObserver<TalkTypeBean>() {
                                    @Override
                                    public void onSuccesss(TalkTypeBean bean2) {
                                        mTalkTypeBean = bean2;
                                        initTypeRecy();
                                    }
                                });
                    }
                });
    }

    private void initTypeRecy() {
        //我关注的
        TalkTypeBean tt = new TalkTypeBean();
        // Synthetic category with id "0". Each followed topic becomes a Talk marked followed ("1")
        // with category id "0", copying the image, id and name. The Talk objects are inner-class
        // instances, so they need an enclosing object, hence tt.new.
        TalkTypeBean.TalkType tp = tt.new TalkType();
        tp.setId("0");
        tp.setName("我关注的");
        List<TalkTypeBean.TalkType.Talk> ttl = new ArrayList<>();
        for (int i = 0; i < mTalkCareBean.getData().getList().size(); i++) {
            TalkTypeBean.TalkType.Talk t = tt.new TalkType().new Talk();
            t.setIs_follow("1");
            t.setIcon(mTalkCareBean.getData().getList().get(i).getImage());
            t.setId(mTalkCareBean.getData().getList().get(i).getId());
            t.setName(mTalkCareBean.getData().getList().get(i).getName());
            t.setCategoryid("0");
            ttl.add(t);
        }
        tp.setTopicList(ttl);

        // Inserting at 0 shifts the server's categories so they start at index 1.
        mTalkTypeBean.getData().add(0, tp);

        // The first server category, now at index 1, starts selected, and its topics, not the
        // followed list, are shown at the end of this method.
        mTalkTypeBean.getData().get(1).setSelect(true);

        recy_type.setAdapter(new RecyclerAdapter<TalkTypeBean.TalkType>(mContext, mTalkTypeBean.getData(), R.layout.item_find_talk_type) {
            @Override
            public void convert(RecycleHolder hh, TalkTypeBean.TalkType data, int pos) {
                TextView tv_type = hh.getView(R.id.tv_type);
                tv_type.setText(data.getName());

                // Both states use size 15, so only the text and background colours mark the
                // selected row.
                if (data.isSelect()) {
                    tv_type.setTextSize(15);
                    tv_type.setTextColor(Color.parseColor("#55DBDA"));
                    tv_type.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    tv_type.setTextSize(15);
                    tv_type.setTextColor(Color.parseColor("#333333"));
                    tv_type.setBackgroundColor(Color.parseColor("#f4f4f4"));
                }
            }
        }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClickListener(View view, int pos) {
                // Single selection: only the tapped index stays selected, and then the whole list
                // is redrawn.
                for (int i = 0; i < mTalkTypeBean.getData().size(); i++) {
                    if (pos == i) {
                        mTalkTypeBean.getData().get(i).setSelect(true);
                    } else {
                        mTalkTypeBean.getData().get(i).setSelect(false);
                    }
                }
                recy_type.getAdapter().notifyDataSetChanged();
                //加载当前话题下的数据
                if (pos == 0) {
                    getCareTalk();
                } else {
                    setTalkRecy(mTalkTypeBean.getData().get(pos).getTopicList());
                }
            }
        }));

        setTalkRecy(mTalkTypeBean.getData().get(1).getTopicList());
    }

    /**
     * Requests the followed topics again, rebuilds them as Talk items the same way initTypeRecy
     * does, replaces the index-0 category's list with them and shows it.
     */
    private void getCareTalk() {
        ApiDal.getInstance().getUserService().getCareTalk(MyPreferences.getInstance(this).getUserId(), "1", "100")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<TalkCareBean>() {
                    @Override
                    public void onSuccesss(TalkCareBean bean) {
                        mTalkCareBean = bean;

                        List<TalkTypeBean.TalkType.Talk> ttl = new ArrayList<>();
                        for (int i = 0; i < mTalkCareBean.getData().getList().size(); i++) {
                            TalkTypeBean tt = new TalkTypeBean();
                            TalkTypeBean.TalkType.Talk t = tt.new TalkType().new Talk();
                            t.setIs_follow("1");
                            t.setIcon(mTalkCareBean.getData().getList().get(i).getImage());
                            t.setId(mTalkCareBean.getData().getList().get(i).getId());
                            t.setName(mTalkCareBean.getData().getList().get(i).getName());
                            t.setCategoryid("0");
                            ttl.add(t);
                        }
                        mTalkTypeBean.getData().get(0).setTopicList(ttl);

                        setTalkRecy(mTalkTypeBean.getData().get(0).getTopicList());
                    }
                });
    }

    /**
     * Backing list shared with the topic adapter. It is cleared and refilled rather than replaced,
     * so the adapter created once in setTalkRecy always sees the current items.
     */
    List<TalkTypeBean.TalkType.Talk> talkList = new ArrayList<>();

    /**
     * Copies the given topics into talkList, shows the empty label when there are none, and
     * creates the adapter only on the first call; later calls just signal a full data change. Only
     * the list is copied, so the Talk objects are shared with the category, and a follow change
     * made through talkList is also seen there.
     */
    private void setTalkRecy(List<TalkTypeBean.TalkType.Talk> list) {
        talkList.clear();
        talkList.addAll(list);

        if (talkList.isEmpty()) {
            tv_null.setVisibility(View.VISIBLE);
            recy.setVisibility(View.GONE);
        } else {
            tv_null.setVisibility(View.GONE);
            recy.setVisibility(View.VISIBLE);
        }

        if (recy.getAdapter() == null) {
            recy.setAdapter(new RecyclerAdapter<TalkTypeBean.TalkType.Talk>(mContext, talkList, R.layout.item_find_talk) {
                @Override
                public void convert(RecycleHolder hh, TalkTypeBean.TalkType.Talk data, int pos) {
                    hh.imgNet(R.id.iv_talk, data.getIcon());
                    hh.t(R.id.tv_name, data.getName());
                    // The second text line shows the name with every "#" removed.
                    hh.t(R.id.tv_time, data.getName().replace("#", ""));

                    TextView tv_care = hh.getView(R.id.tv_care);
                    tv_care.setText(data.getIs_follow().equals("1") ? "已关注" : "关注");

                    tv_care.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the opposite of the current flag: "0" becomes "1", and any
                            // other value becomes "0". pos is the adapter position at bind time.
                            careTalk(data.getId(), data.getIs_follow().equals("0") ? "1" : "0", pos);
                        }
                    });
                }
            }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                @Override
                public void OnItemClickListener(View view, int pos) {
                    // Opens the post list for the tapped topic, passing its name.
                    FindDynamicActivity.startAction(mContext, talkList.get(pos).getName());
                }
            }));
        } else {
            recy.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Sends the follow change for topic id with type "1" or "0"; this method changes no local
     * state unless the request succeeds.
     */
    private void careTalk(String id, String type, int index) {
        TalkTypeBean.TalkType.Talk item = talkList.get(index);
        ApiDal.getInstance().getUserService().careTalk(MyPreferences.getInstance(mContext).getUserId(), id, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<JSONObject>() {
                    @Override
                    public void onSuccesss(JSONObject bean) {
                        // The local state changes only after the server confirms. The item taken
                        // at tap time is updated, and its row is refreshed only if it is still shown.
                        item.setIs_follow(type);
                        int current = talkList.indexOf(item);
                        if (current >= 0) {
                            recy.getAdapter().notifyItemChanged(current);
                        }
                    }
                });
    }
}
