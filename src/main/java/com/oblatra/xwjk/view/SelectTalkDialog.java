/*
 * Lets the user pick a topic from a two-pane bottom dialog: a left list of topic types and a right
 * list of topics for the selected type. initData fetches the user's followed topics, and only
 * inside that request's success callback fetches the types, so initTypeRecy has both beans when it
 * runs. initTypeRecy puts a synthetic "followed" type, built from the followed list, at the front,
 * selects the first server type and wires type clicks. setTalkRecy swaps the contents of the right
 * pane's shared list. Tapping a topic sends its name to the OnSureListener.
 */
package com.oblatra.xwjk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.common.BaseDialog;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.bean.TalkCareBean;
import com.oblatra.xwjk.bean.TalkTypeBean;
import com.oblatra.xwjk.netnew.ApiDal;
import com.oblatra.xwjk.netnew.MyObserver;
import com.oblatra.xwjk.recyHelper.RecycleHolder;
import com.oblatra.xwjk.recyHelper.RecyclerAdapter;
import com.oblatra.xwjk.tools.MyPreferences;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SelectTalkDialog extends BaseDialog implements View.OnClickListener {

    private OnSureListener onSureListener;
    private RecyclerView recy_type;
    private RecyclerView recy;
    private TextView tv_null;
    /**
     * Set by the types request; initTypeRecy inserts the followed entry at index 0, so server
     * types start at index 1 afterwards.
     */
    TalkTypeBean mTalkTypeBean;
    /**
     * Last followed-topics response; it is overwritten each time a followed-topics request
     * succeeds.
     */
    TalkCareBean mTalkCareBean;
    private ImageView iv_close;
    /**
     * Backing list of the right-hand adapter; setTalkRecy refills it in place so the adapter
     * created on first use stays bound to this one instance.
     */
    List<TalkTypeBean.TalkType.Talk> talkList = new ArrayList<>();


    public SelectTalkDialog(@NonNull Context mContext) {
        super(mContext, R.layout.dialog_select_talk, Gravity.BOTTOM, true, true);
        context = mContext;
        initView();
    }


    public void setListener(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }

    private Context context;


    private void initView() {
        recy_type = (RecyclerView) getView(R.id.recy_type);
        recy = (RecyclerView) getView(R.id.recy);
        tv_null = (TextView) getView(R.id.tv_null);
        iv_close = (ImageView) getView(R.id.iv_close);
        iv_close.setOnClickListener(this);
        setCancelable(true);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        recy_type.setLayoutManager(new LinearLayoutManager(mContext));
        recy.setLayoutManager(new LinearLayoutManager(mContext));
        initData();
    }

    protected void initData() {
        // Requests page "1" with up to "100" followed topics for the stored user id; the type
        // request starts only from this request's success callback, so initTypeRecy runs only
        // after both have succeeded.
        ApiDal.getInstance().getUserService().getCareTalk(MyPreferences.getInstance(mContext).getUserId(), "1", "100")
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
                                    public void onSuccesss(TalkTypeBean talkTypeBean) {
                                        mTalkTypeBean = talkTypeBean;
                                        initTypeRecy();
                                    }
                                });
                    }
                });

    }

    private void initTypeRecy() {

        // Non-static inner classes need an enclosing instance, hence the throwaway TalkTypeBean
        // and TalkType objects here and for each Talk.
        TalkTypeBean.TalkType talkType = new TalkTypeBean().new TalkType();
        talkType.setId("0");
        talkType.setName("我关注的");

        // This local list shadows the field of the same name; it becomes the followed type's own
        // topic list, separate from the adapter's list.
        List<TalkTypeBean.TalkType.Talk> talkList = new ArrayList<>();
        // Each followed item is mapped to a Talk marked followed ("1") with category "0", matching
        // the synthetic type's id "0".
        for (int i = 0; i < mTalkCareBean.getData().getList().size(); i++) {
            TalkTypeBean.TalkType.Talk talk = new TalkTypeBean().new TalkType().new Talk();
            talk.setIs_follow("1");
            talk.setIcon(mTalkCareBean.getData().getList().get(i).getImage());
            talk.setId(mTalkCareBean.getData().getList().get(i).getId());
            talk.setName(mTalkCareBean.getData().getList().get(i).getName());
            talk.setCategoryid("0");
            talkList.add(talk);

        }
        talkType.setTopicList(talkList);
        // Inserting at 0 moves every server type up by one, so the first server type now sits at
        // index 1; the get(1) calls require the server to return at least one type.
        mTalkTypeBean.getData().add(0, talkType);
        // The first server type starts out highlighted rather than the followed entry.
        mTalkTypeBean.getData().get(1).setSelect(true);
        recy_type.setAdapter(new RecyclerAdapter<TalkTypeBean.TalkType>(mContext, mTalkTypeBean.getData(), R.layout.item_find_talk_type) {
            @Override
            public void convert(RecycleHolder holder, TalkTypeBean.TalkType mData, int position) {
                TextView tv_type = (TextView) holder.getView(R.id.tv_type);
                tv_type.setText(mData.getName());
                if (mData.isSelect()) {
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
            public void OnItemClickListener(View view, final int position) {
                // Exactly one type, the one at the tapped position, ends up selected; the adapter
                // refresh redraws the highlight colors.
                for (int i = 0; i < mTalkTypeBean.getData().size(); i++) {
                    if (position == i) {
                        mTalkTypeBean.getData().get(i).setSelect(true);
                    } else {
                        mTalkTypeBean.getData().get(i).setSelect(false);
                    }
                }
                recy_type.getAdapter().notifyDataSetChanged();
                // The followed entry is fetched again on every tap so it reflects follows made
                // since the dialog opened; other types use the topic list already loaded.
                if (position == 0) {
                    getCareTalk();
                } else {
                    setTalkRecy(mTalkTypeBean.getData().get(position).getTopicList());
                }

            }
        }));
        // Fills the right pane with the first server type's topics to match the initial highlight.
        setTalkRecy(mTalkTypeBean.getData().get(1).getTopicList());
    }

    private void getCareTalk() {
        ApiDal.getInstance().getUserService().getCareTalk(MyPreferences.getInstance(mContext).getUserId(), "1", "100")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<TalkCareBean>() {
                    @Override
                    public void onSuccesss(TalkCareBean bean) {
                        mTalkCareBean = bean;

                        List<TalkTypeBean.TalkType.Talk> talkList = new ArrayList<>();
                        for (int i = 0; i < mTalkCareBean.getData().getList().size(); i++) {
                            TalkTypeBean.TalkType.Talk talk = new TalkTypeBean().new TalkType().new Talk();
                            talk.setIs_follow("1");
                            talk.setIcon(mTalkCareBean.getData().getList().get(i).getImage());
                            talk.setId(mTalkCareBean.getData().getList().get(i).getId());
                            talk.setName(mTalkCareBean.getData().getList().get(i).getName());
                            talk.setCategoryid("0");
                            talkList.add(talk);

                        }
                        // The fresh list replaces the followed type's topics, but the pane only
                        // changes if that type is still selected when the response arrives, so a
                        // response that lands after the user has tapped another type does not
                        // replace that type's topics.
                        mTalkTypeBean.getData().get(0).setTopicList(talkList);
                        if (mTalkTypeBean.getData().get(0).isSelect()) {
                            setTalkRecy(mTalkTypeBean.getData().get(0).getTopicList());
                        }

                    }
                });

    }

    private void setTalkRecy(List<TalkTypeBean.TalkType.Talk> topicList) {
        // Refilling the same list instance instead of assigning a new one keeps the existing
        // adapter's data reference valid.
        talkList.clear();
        talkList.addAll(topicList);
        // An empty list hides the recycler and shows the empty-state text instead.
        if (talkList.isEmpty()) {
            tv_null.setVisibility(View.VISIBLE);
            recy.setVisibility(View.GONE);
        } else {
            tv_null.setVisibility(View.GONE);
            recy.setVisibility(View.VISIBLE);
        }

        // The adapter is built only on the first call; later calls just notify it that the shared
        // list changed.
        if (recy.getAdapter() == null) {
            recy.setAdapter(new RecyclerAdapter<TalkTypeBean.TalkType.Talk>(mContext, talkList, R.layout.item_find_talk) {
                @Override
                public void convert(RecycleHolder holder, TalkTypeBean.TalkType.Talk mData, int position) {
                    holder.imgNet(R.id.iv_talk, mData.getIcon());
                    holder.t(R.id.tv_name, mData.getName());
                    // tv_time shows the topic name with every "#" removed.
                    holder.t(R.id.tv_time, mData.getName().replace("#", ""));
                    holder.setVisibility(R.id.tv_care, View.GONE);

                }
            }.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                @Override
                public void OnItemClickListener(View view, final int position) {
                    // Reports the name at the tapped position from the current contents of
                    // talkList.
                    onSureListener.sure(talkList.get(position).getName());
                }
            }));
        } else {
            recy.getAdapter().notifyDataSetChanged();


        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
           case R.id.iv_close:
               // Close is the only click handled here; it calls toggleDialog.
               toggleDialog();
               break;
        }
    }

    public interface OnSureListener {
        void sure(String name);
    }


}
