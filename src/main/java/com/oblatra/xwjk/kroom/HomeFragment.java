/*
 * Builds the home tab: a search bar whose marquee cycles keywords fetched from the server, an
 * unread-message badge, and a radio group that swaps one of four child fragments into the
 * layout_home container, while the short-video tab opens a separate screen. The inflated view is
 * cached in view, so initView, the first child transaction and the keyword request run once per
 * fragment instance. Each tab change goes through onCheckedChanged. It uses index to animate the
 * new and previous buttons, then calls one init method that creates its fragment on first use and,
 * in a single transaction, hides every created child and shows the chosen one. The static instance
 * lets other classes reach the live fragment, for example to update tvUnreadNum or call
 * showInitStatus.
 */
package com.oblatra.xwjk.kroom;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.LoginActivity;
import com.oblatra.xwjk.activity.MainActivity;
import com.oblatra.xwjk.mine.MsgActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.HomeHotWordsResponse;
import com.oblatra.xwjk.tools.StatusBarUtil;
import com.oblatra.xwjk.tools.Utils;
import com.sunfusheng.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 功能:首页
 */
public class HomeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Points at the fragment between onCreate and onDestroy and is null otherwise, so callers must
     * check it before use.
     */
    public static HomeFragment instance;

    /**
     * Root view kept across onCreateView calls; once set, later calls return it unchanged instead
     * of inflating again.
     */
    private View view;

    /**
     * Tab currently shown in place: 0 recommend, 1 live, 3 lesson, 4 article. The short-video tab
     * opens another screen and leaves this unchanged, so it still names the last in-place tab,
     * which showInitStatus relies on.
     */
    private int index = 0;

    /**
     * Child fragments are created on first selection and then reused; a null field means that tab
     * has never been shown, and hideFragment skips it.
     */
    private RecommendFragment recommendFragment;
    private LiveFragment liveFragment;
    private ShortVideoFragment shortVideoFragment;
    private LessonFragment lessonFragment;
    private ArticleFragment articleFragment;

    private MarqueeView marqueeView;

    /**
     * Public so other classes can refresh the unread count after the view is built.
     */
    public TextView tvUnreadNum;

    /**
     * Public tab buttons; showInitStatus checks one of them to restore the selection.
     */
    public RadioButton rbRecommend;
    public RadioButton rbLive;
    public RadioButton rbShortVideo;
    public RadioButton rbLesson;
    public RadioButton rbArticle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Show and hide transactions do not resume the fragment, so the light status bar is reapplied
     * here each time the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatusBarUtil.setLightMode(activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate and wire up only on the first call; the keyword request is also sent only then,
        // so the marquee is filled once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, null);
            initView(view);
            getHotWords(); //获取热词
        }
        return view;
    }

    private void initView(View view) {

        setStatusBarHeight(view);

        view.findViewById(R.id.layout_home_search).setOnClickListener(this);
        tvUnreadNum = (TextView) view.findViewById(R.id.tv_kroom_num);
        // Requires MainActivity.instance to be set when the view is built; a count of 0 hides the
        // badge, and any positive count shows it with that number.
        tvUnreadNum.setVisibility(MainActivity.instance.unreadTotal > 0 ? View.VISIBLE : View.GONE);
        tvUnreadNum.setText(String.valueOf(MainActivity.instance.unreadTotal));

        //Tab
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_home);
        radioGroup.setOnCheckedChangeListener(this);
        rbRecommend = (RadioButton) view.findViewById(R.id.rb_home_recommend);
        rbLive = (RadioButton) view.findViewById(R.id.rb_home_live);
        rbShortVideo = (RadioButton) view.findViewById(R.id.rb_home_short_video);
        rbLesson = (RadioButton) view.findViewById(R.id.rb_home_lesson);
        rbArticle = (RadioButton) view.findViewById(R.id.rb_home_article);

        // The first child is shown by calling this directly rather than through the radio
        // listener, so no scale animation runs; index already starts at 0 to match.
        initRecommendFragment();

        view.findViewById(R.id.tv_home_ask).setOnClickListener(this);
        view.findViewById(R.id.layout_kroom_msg).setOnClickListener(this);

        //热词
        marqueeView = (MarqueeView) view.findViewById(R.id.mv_home_search);

    }

    /**
     * 获取热词
     */
    public void getHotWords() {
        // Fetches keywords and, on success, fills the marquee; each failure path only shows a
        // toast and leaves the marquee as it was.
        Map<String, String> map = new HashMap<>();
        map.put("type", "6");

        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "1020", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray json, String msg) {
                try {
                    List<String> listArr = new ArrayList<>(); //所有热词
                    HomeHotWordsResponse data;
                    // Each array element is parsed on its own into HomeHotWordsResponse and only
                    // its keyword is kept, in server order; three objects give a marquee cycling
                    // three strings, and an empty array gives an empty list.
                    int size = json.length();
                    for (int i = 0; i < size; i++) {
                        data = new Gson().fromJson(json.getJSONObject(i).toString(), HomeHotWordsResponse.class);
                        listArr.add(data.keyword); //所有热词
                    }

                    // New items slide in from the bottom and old ones leave through the top, using
                    // the two animation resources.
                    marqueeView.startWithList(listArr, R.anim.anim_bottom_in, R.anim.anim_top_out);
                    // Every item opens the same search screen; the clicked position and text are
                    // not passed on.
                    marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, TextView textView) {
                            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(HomeSearchActivity.class);
                        }
                    });
                } catch (Exception e) {
                    // A parsing error on any element abandons the whole list, so the marquee is
                    // neither started nor given a click listener.
                    e.printStackTrace();
                }
            }

            // The server answered with a failure; its message is shown as is.
            @Override
            public void onRequestFail(String json, String msg) {
                Utils.showToast(activity, msg);
            }
        }, new JsonHttpRepFailListener() {
            // Transport-level error, including no network; one fixed message is shown whatever the
            // status code.
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] binaryData, Map<String, String> headers) {
                Utils.showToast(activity, "网络开小差啦");
            }
        });
    }

    /**
     * All five init methods follow one pattern: add the fragment to layout_home only when first
     * created, hide every existing child, then show the target, all in one committed transaction.
     * The children are added through the host activity's fragment manager, not a child manager.
     */
    private void initRecommendFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (recommendFragment == null) {
            recommendFragment = new RecommendFragment();
            transaction.add(R.id.layout_home, recommendFragment);
        }
        hideFragment(transaction);
        transaction.show(recommendFragment);
        transaction.commit();
    }

    private void initLiveFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (liveFragment == null) {
            liveFragment = new LiveFragment();
            transaction.add(R.id.layout_home, liveFragment);
        }
        hideFragment(transaction);
        transaction.show(liveFragment);
        transaction.commit();
    }

    private void initShortVideoFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (shortVideoFragment == null) {
            shortVideoFragment = new ShortVideoFragment();
            transaction.add(R.id.layout_home, shortVideoFragment);
        }
        hideFragment(transaction);
        transaction.show(shortVideoFragment);
        transaction.commit();
    }

    private void initLessonFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (lessonFragment == null) {
            lessonFragment = new LessonFragment();
            transaction.add(R.id.layout_home, lessonFragment);
        }
        hideFragment(transaction);
        transaction.show(lessonFragment);
        transaction.commit();
    }

    private void initArticleFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (articleFragment == null) {
            articleFragment = new ArticleFragment();
            transaction.add(R.id.layout_home, articleFragment);
        }
        hideFragment(transaction);
        transaction.show(articleFragment);
        transaction.commit();
    }

    /**
     * Hides each child created so far; the caller then shows its target in the same transaction,
     * so the target ends up as the visible child.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (recommendFragment != null) {
            transaction.hide(recommendFragment);
        }
        if (liveFragment != null) {
            transaction.hide(liveFragment);
        }
        if (shortVideoFragment != null) {
            transaction.hide(shortVideoFragment);
        }
        if (lessonFragment != null) {
            transaction.hide(lessonFragment);
        }
        if (articleFragment != null) {
            transaction.hide(articleFragment);
        }
    }

    /**
     * radioButton变大
     */
    private void initScaleBig(RadioButton rb) {
        // Grows the button from 90% to full size over 250 ms; initScaleSmall runs the reverse, so
        // the selected tab is drawn at full size and the others at 90%.
        ObjectAnimator.ofFloat(rb, "scaleX", 0.9f, 1.0f).setDuration(250).start();
        ObjectAnimator.ofFloat(rb, "scaleY", 0.9f, 1.0f).setDuration(250).start();
    }

    /**
     * radioButton变小
     */
    private void initScaleSmall(RadioButton rb) {
        ObjectAnimator.ofFloat(rb, "scaleX", 1.0f, 0.9f).setDuration(250).start();
        ObjectAnimator.ofFloat(rb, "scaleY", 1.0f, 0.9f).setDuration(250).start();
    }

    /**
     * Animates the newly checked button up and the one named by index down, swaps the visible
     * child, then stores the new index. Index is updated last because the shrink step needs the
     * previous value; for example, going from live to article shrinks rbLive because index is
     * still 1, then sets index to 4.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_home_recommend:
                initScaleBig(rbRecommend);
                if (this.index == 1) {
                    initScaleSmall(rbLive);
                } else if (this.index == 2) {
                    initScaleSmall(rbShortVideo);
                } else if (this.index == 3) {
                    initScaleSmall(rbLesson);
                } else if (this.index == 4) {
                    initScaleSmall(rbArticle);
                }
                initRecommendFragment();
                this.index = 0;
                break;
            case R.id.rb_home_live:
                initScaleBig(rbLive);
                if (this.index == 0) {
                    initScaleSmall(rbRecommend);
                } else if (this.index == 2) {
                    initScaleSmall(rbShortVideo);
                } else if (this.index == 3) {
                    initScaleSmall(rbLesson);
                } else if (this.index == 4) {
                    initScaleSmall(rbArticle);
                }
                initLiveFragment();
                this.index = 1;
                break;
            // Short video does not swap a child: it opens a separate screen and leaves index, the
            // animations and the shown child as they were, while the radio group stays checked on
            // this button until showInitStatus is called.
            case R.id.rb_home_short_video:
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(VideoListActivity2.class, 1000);
                break;
            case R.id.rb_home_lesson:
                initScaleBig(rbLesson);
                if (this.index == 0) {
                    initScaleSmall(rbRecommend);
                } else if (this.index == 1) {
                    initScaleSmall(rbLive);
                } else if (this.index == 2) {
                    initScaleSmall(rbShortVideo);
                } else if (this.index == 4) {
                    initScaleSmall(rbArticle);
                }
                initLessonFragment();
                this.index = 3;
                break;
            case R.id.rb_home_article:
                initScaleBig(rbArticle);
                if (this.index == 0) {
                    initScaleSmall(rbRecommend);
                } else if (this.index == 1) {
                    initScaleSmall(rbLive);
                } else if (this.index == 2) {
                    initScaleSmall(rbShortVideo);
                } else if (this.index == 3) {
                    initScaleSmall(rbLesson);
                }
                initArticleFragment();
                this.index = 4;
                break;
        }
    }

    /**
     * 按当前索引恢复选中的Tab
     */
    public void showInitStatus() {
        // Re-checks the button for index, which fires onCheckedChanged; if that button is already
        // checked the group reports no change and nothing is redone. With index 3 after the
        // short-video screen opened, this checks the lesson button again.
        if (index == 0) {
            rbRecommend.setChecked(true);
        } else if (index == 1) {
            rbLive.setChecked(true);
        } else if (index == 3) {
            rbLesson.setChecked(true);
        } else if (index == 4) {
            rbArticle.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The search bar opens the search screen, as tapping any marquee keyword does.
            case R.id.layout_home_search: //搜索
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(HomeSearchActivity.class);
                break;
            case R.id.layout_kroom_msg: //消息
                // A non-empty stored user id counts as logged in; otherwise the login screen opens
                // instead of messages.
                boolean isLogin = !Utils.isEmpty(preferences.getUserId());
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(isLogin ? MsgActivity.class : LoginActivity.class);
                break;
            case R.id.tv_home_ask: //提问
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(GoodDocAskActivity.class);
                break;
        }
    }
}
