/*
 * Builds a scrolling home screen: a pull-to-refresh list whose header holds a banner carousel, a
 * two-page pager of body measurements with step icons for a service's progress, a grid of today's
 * videos, three weekly lesson cards, lesson and service lists, an ad image, and an ask-a-doctor
 * button that flips between an avatar and text. Each section is filled by its own asynchronous
 * POST to the same endpoint, told apart by a code string, and the success callback writes into the
 * lists, adapters and views that initView created, so initView must run before any request.
 * Sections that don't depend on the user load once when the view is first built. The banner,
 * my-service and user-info sections reload on every onResume, and pull-to-refresh reloads the
 * banner and most of the one-time sections. Clicks go through the host activity's
 * mSwipeBackHelper, and many targets first send a logged-out user, meaning an empty
 * preferences.getUserId(), to LoginActivity.
 */
package com.oblatra.xwjk.kroom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.LoginActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.Adapter10Bg;
import com.oblatra.xwjk.adapter.AdapterHomeLesson;
import com.oblatra.xwjk.adapter.AdapterHomeService;
import com.oblatra.xwjk.adapter.AdapterHomeToday;
import com.oblatra.xwjk.adapter.AdapterViewPager;
import com.oblatra.xwjk.appointment.DoctorInfoActivity;
import com.oblatra.xwjk.mine.FatCountActivity;
import com.oblatra.xwjk.mine.SelectDeviceActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.BannerResponse;
import com.oblatra.xwjk.response.HomeADResponse;
import com.oblatra.xwjk.response.HomeDoctorResponse;
import com.oblatra.xwjk.response.HomeLessonResponse;
import com.oblatra.xwjk.response.HomeMyServiceResponse;
import com.oblatra.xwjk.response.HomeServiceResponse;
import com.oblatra.xwjk.response.HomeTodayResponse;
import com.oblatra.xwjk.response.UserInfoResponse;
import com.oblatra.xwjk.tools.GlideImageLoader;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.MyGridView;
import com.oblatra.xwjk.view.MyListView;
import com.oblatra.xwjk.view.RoundImageView;
import com.oblatra.xwjk.view.XListView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Implementing OnBannerListener routes banner taps to OnBannerClick, and IXListViewListener routes
 * the list's pull gestures to onRefresh and onLoadMore.
 */
public class RecommendFragment extends BaseFragment implements OnBannerListener, XListView.IXListViewListener {

    /**
     * Root view, kept across onCreateView calls so the hierarchy is inflated once and the one-time
     * loads are not repeated when the fragment's view is requested again.
     */
    private View view;
    private XListView xListView;

    private CircularImage ivAskHead;
    private TextView tvAsk;
    /**
     * Drives the avatar/text flip. It is created in initView, first posted by getHomeDoctor, and
     * cleared in onDestroy.
     */
    private Handler mHandler;
    /**
     * Reposts itself after every run, so the flip loop keeps going until removeCallbacks is
     * called.
     */
    private Runnable runnable;
    /**
     * Stays null until getHomeDoctor receives a non-empty doctor_id. Its emptiness decides whether
     * the ask button opens the doctor's page or the plain ask form.
     */
    private String doctorId;

    private RoundImageView ivEvery666;
    private TextView tvEvery666;
    private ViewPager viewPager;
    /**
     * The first four sit on pager page one (current weight, BMI label and value, fat rate). The
     * last four are the same ids on page two (initial weight, lost label and value, target
     * weight).
     */
    private TextView tvWeight, tvBMI1, tvBMI2, tvRate, tvInit, tvRemove1, tvRemove2, tvTarget;

    private ImageView tvBecomeVip;
    private LinearLayout layoutDoc;
    /**
     * Index of the dot now drawn blue. It starts at 0 because initDot makes the first dot the
     * selected one.
     */
    private int oldItem = 0;

    //  banner
    private List<BannerResponse> bannerList;
    /**
     * OnBannerClick looks up bannerList by the tapped position, so bannerList must keep the same
     * order as the image list handed to this banner.
     */
    private Banner banner;
    private LinearLayout layoutServiceMain;
    private LinearLayout layoutMyService;
    private LinearLayout layoutFat;
    /**
     * Set from serveData.id in getHomeMyService and placed in the my-service page URL. getUserInfo
     * only shows layoutMyService once this is non-null.
     */
    private String serviceId;

    private MyGridView mgvToday;
    /**
     * The three weekly-pick cards. The times text views also carry each lesson's id as their tag,
     * which onClick reads back.
     */
    private ImageView ivThisWeekOne, ivThisWeekTwo, ivThisWeekThree;
    private TextView tvThisWeekTimesOne, tvThisWeekTimesTwo, tvThisWeekTimesThree;
    private TextView tvThisWeekTitleOne, tvThisWeekTitleTwo, tvThisWeekTitleThree;
    /**
     * Cleared and refilled in place by getHomeToday, never reassigned, with notifyDataSetChanged
     * called after each refill. The lesson and service lists below follow the same pattern.
     */
    private List<HomeTodayResponse> todayList;
    private AdapterHomeToday adapterHomeToday;
    private AdapterHomeLesson adapterHomeLesson;
    private AdapterHomeService adapterHomeService;
    private List<HomeLessonResponse> lessonList;
    private List<HomeServiceResponse> serviceList;
    private MyListView mlvLesson, mlvService;
    private ImageView ivAd;
    /**
     * Null until getHomeAD gets a non-empty array. It supplies the image, the islogin flag, the
     * title and the url used when the ad is tapped.
     */
    private HomeADResponse homeADResponse;

    /**
     * Five connector bars and six step labels, colored and given icons by showProgress according
     * to the service status.
     */
    private View viewOne, viewTwo, viewThree, viewFour, viewFive;
    private TextView tvProgressOne, tvProgressTwo, tvProgressThree, tvProgressFour, tvProgressFive, tvProgressSix;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only the first call inflates and starts the six loads. Later calls return the cached view
     * without refetching.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_kroom, null);
            initView(view);
            // These calls must follow initView, because each callback writes into lists, adapters
            // and views that initView creates.
            getHomeToday();
            getThisWeek();
            getHomeLesson();
            getHomeService();
            getHomeDoctor();
            getHomeAD();
        }
        return view;
    }

    /**
     * The base class handles the click first. Every branch casts the host to BaseFragmentActivity
     * to reach mSwipeBackHelper, so the fragment must sit in that activity type.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_kroom_ad:
                // Login is required only when the ad's islogin is "1". Otherwise the web page
                // opens even for a logged-out user.
                if (homeADResponse.islogin.equals("1") && Utils.isEmpty(preferences.getUserId()))
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
                else
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class)
                            .putExtra("title", homeADResponse.title)
                            .putExtra("url", homeADResponse.url));
                break;
            case R.id.layout_kroom_ask:
                // With a known doctor, DoctorInfoActivity opens in ask mode (isAsk true). Without
                // one, the user goes straight to SubmitAskActivity.
                if (!Utils.isEmpty(doctorId))
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, DoctorInfoActivity.class)
                            .putExtra("doctorId", doctorId)
                            .putExtra("isAsk", true));
                else
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(SubmitAskActivity.class);
                break;
            case R.id.tv_mine_become_vip:
                // A logged-out user is sent to login. A logged-in user gets a web page whose query
                // carries getECUid as user_id and getUserId as zfg_id.
                if (Utils.isEmpty(preferences.getUserId()))
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
                else {
                    String url = "http://web.example/healthyMall/vip/scheme.html?user_id="
                            + preferences.getECUid() + "&zfg_id=" + preferences.getUserId();
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class)
                            .putExtra("title", "开通VIP")
                            .putExtra("url", url));
                }
                break;
            case R.id.tv_kroom_more_short_video:
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(VideoListActivity2.class);
                break;
            // Both "more lesson" links share one action: they check rbLesson on the static
            // HomeFragment.instance, which needs that fragment to exist already.
            case R.id.tv_kroom_more_lesson_new:
            case R.id.tv_kroom_more_lesson:
                HomeFragment.instance.rbLesson.setChecked(true);
                break;
            case R.id.layout_kroom_my_service:
                // The page query joins the current user id with serviceId. This layout only
                // becomes visible after getHomeMyService or getUserInfo has seen service data.
                String url = "http://wx.example//h5/serve_1.htm?openid=&accountId=&uid="
                        + preferences.getUserId() + "&id=" + serviceId + "&theme=1";
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class)
                        .putExtra("title", "我的服务")
                        .putExtra("url", url));
                break;
            case R.id.layout_kroom_my_fat:
                // A saved device selection opens the fat counter directly. Without one, the device
                // picker opens with isFirst true.
                if (!Utils.isEmpty(preferences.getDeviceSelect()))
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(FatCountActivity.class);
                else ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, SelectDeviceActivity.class)
                        .putExtra("isFirst", true));
                break;
            // The lesson id comes from the tag that getThisWeek put on the matching times view. If
            // that slot was never filled, the tag is null and String.valueOf turns it into the
            // text "null". The same holds for the next two cards.
            case R.id.layout_kroom_this_week_one:
                if (Utils.isEmpty(preferences.getUserId()))
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
                else
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, LessonDetailsActivity.class)
                            .putExtra("lessonId", String.valueOf(tvThisWeekTimesOne.getTag())));
                break;
            case R.id.layout_kroom_this_week_two:
                if (Utils.isEmpty(preferences.getUserId()))
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
                else
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, LessonDetailsActivity.class)
                            .putExtra("lessonId", String.valueOf(tvThisWeekTimesTwo.getTag())));
                break;
            case R.id.layout_kroom_this_week_three:
                if (Utils.isEmpty(preferences.getUserId()))
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
                else
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, LessonDetailsActivity.class)
                            .putExtra("lessonId", String.valueOf(tvThisWeekTimesThree.getTag())));
                break;

        }
    }

    /**
     * Adds exactly two dots of 15 by 7.5 dp, blue first and gray second, one per pager page.
     * onPageSelected fetches dots by page index, so the dot count must equal the page count.
     */
    private void initDot() {
        ImageView ivSelect = new ImageView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (Utils.dp2px(activity, 15), Utils.dp2px(activity, 7.5f));
        ivSelect.setImageResource(R.drawable.blue_round_bg);
        ivSelect.setLayoutParams(layoutParams);

        ImageView ivUnSelect = new ImageView(activity);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams
                (Utils.dp2px(activity, 15), Utils.dp2px(activity, 7.5f));
        ivUnSelect.setImageResource(R.drawable.gray_round_bg);
        ivUnSelect.setLayoutParams(layoutParams1);

        layoutDoc.addView(ivSelect);
        layoutDoc.addView(ivUnSelect);
    }

    /**
     * Builds the whole list header, then attaches it to xListView. The ask-area views are the one
     * part looked up on the fragment root instead of the header.
     */
    private void initView(View view) {
        xListView = view.findViewById(R.id.xlv_home_main);

        // Inflated without a parent. It is attached later through xListView.addHeaderView.
        View headView = getLayoutInflater().inflate(R.layout.view_kroom_head, null);

        viewOne = headView.findViewById(R.id.v_kroom_one);
        viewTwo = headView.findViewById(R.id.v_kroom_two);
        viewThree = headView.findViewById(R.id.v_kroom_three);
        viewFour = headView.findViewById(R.id.v_kroom_four);
        viewFive = headView.findViewById(R.id.v_kroom_five);
        tvProgressOne = headView.findViewById(R.id.tv_kroom_one);
        tvProgressTwo = headView.findViewById(R.id.tv_kroom_two);
        tvProgressThree = headView.findViewById(R.id.tv_kroom_three);
        tvProgressFour = headView.findViewById(R.id.tv_kroom_four);
        tvProgressFive = headView.findViewById(R.id.tv_kroom_five);
        tvProgressSix = headView.findViewById(R.id.tv_kroom_six);

        viewPager = headView.findViewById(R.id.vp_kroom_service);
        layoutDoc = headView.findViewById(R.id.layout_kroom_doc);
        tvBecomeVip = headView.findViewById(R.id.tv_mine_become_vip);
        tvBecomeVip.setOnClickListener(this);

        // Runs before the pages are built, so the dot count is fixed at two to match the two pages
        // added below.
        initDot();

        // The same page layout is inflated twice. The four ids therefore resolve to different
        // views on each page, which is why each page gets its own set of fields.
        View pagerOne = getLayoutInflater().inflate(R.layout.view_home_service, null);
        tvWeight = pagerOne.findViewById(R.id.tv_home_service_one);
        tvBMI1 = pagerOne.findViewById(R.id.tv_home_service_two_1);
        tvBMI2 = pagerOne.findViewById(R.id.tv_home_service_two_2);
        tvRate = pagerOne.findViewById(R.id.tv_home_service_three);

        View pagerTwo = getLayoutInflater().inflate(R.layout.view_home_service, null);
        tvInit = pagerTwo.findViewById(R.id.tv_home_service_one);
        tvRemove1 = pagerTwo.findViewById(R.id.tv_home_service_two_1);
        tvRemove2 = pagerTwo.findViewById(R.id.tv_home_service_two_2);
        tvTarget = pagerTwo.findViewById(R.id.tv_home_service_three);

        List<View> pagerList = new ArrayList<>();
        pagerList.add(pagerOne);
        pagerList.add(pagerTwo);
        // List order fixes page indices: 0 shows current measurements and 1 shows initial, lost
        // and target weight. These indices match the dot children.
        AdapterViewPager adapterViewPager = new AdapterViewPager(pagerList);
        viewPager.setAdapter(adapterViewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Turns the previous dot gray and the new one blue, then records the new index.
                // For example, swiping from page 0 to page 1 grays child 0, colors child 1 and
                // sets oldItem to 1.
                ImageView ivOld = (ImageView) layoutDoc.getChildAt(oldItem);
                ivOld.setImageResource(R.drawable.gray_round_bg);
                ImageView ivNew = (ImageView) layoutDoc.getChildAt(position);
                ivNew.setImageResource(R.drawable.blue_round_bg);
                oldItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //  banner
        bannerList = new ArrayList<>();
        banner = headView.findViewById(R.id.b_home_banner);
        // The banner spans the screen less 10 dp on each side, at a 16:9 ratio using integer math.
        // If dp2px gives 60 px for 20 dp and 30 px for 10 dp on a 1080 px screen, the width is
        // 1020, the height is 1020*9/16 = 573, and each margin is 30.
        int width = Utils.getScreenWidth(activity) - Utils.dp2px(activity, 20);
        int margin = Utils.dp2px(activity, 10);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width, width * 9 / 16);
        layoutParam.leftMargin = margin;
        layoutParam.rightMargin = margin;
        layoutParam.topMargin = margin;
        banner.setLayoutParams(layoutParam);

        layoutServiceMain = headView.findViewById(R.id.layout_kroom_my_service_main);
        layoutMyService = headView.findViewById(R.id.layout_kroom_my_service);
        layoutMyService.setOnClickListener(this);
        layoutFat = headView.findViewById(R.id.layout_kroom_my_fat);
        layoutFat.setOnClickListener(this);

        mgvToday = headView.findViewById(R.id.mgv_home_today);
        todayList = new ArrayList<>();
        adapterHomeToday = new AdapterHomeToday(activity, todayList);
        mgvToday.setAdapter(adapterHomeToday);
        // Opens the video list for the tapped item with collect true and its id. Unlike the lesson
        // list, this needs no login.
        mgvToday.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeTodayResponse homeTodayResponse = (HomeTodayResponse) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putBoolean("collect", true);
                bundle.putString("id", homeTodayResponse.id);
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, VideoListActivity2.class).putExtras(bundle));
            }
        });

        //  本周推荐
        ivThisWeekOne = headView.findViewById(R.id.iv_kroom_this_week_one);
        ivThisWeekTwo = headView.findViewById(R.id.iv_kroom_this_week_two);
        ivThisWeekThree = headView.findViewById(R.id.iv_kroom_this_week_three);
        // Each card is half of the screen less 30 dp. The first image is 9/7 as tall as it is
        // wide, and the other two are 4/7, so one large card sits beside two short ones. For
        // example, with 90 px for 30 dp on a 1080 px screen, the width is 495, the first height is
        // 495*9/7 = 636, and the others are 495*4/7 = 282.
        int itemWidth = (Utils.getScreenWidth(activity) - Utils.dp2px(activity, 30)) / 2;
        FrameLayout.LayoutParams parentParam = new FrameLayout.LayoutParams(itemWidth, itemWidth * 9 / 7);
        ivThisWeekOne.setLayoutParams(parentParam);
        FrameLayout.LayoutParams childLayout = new FrameLayout.LayoutParams(itemWidth, itemWidth * 4 / 7);
        ivThisWeekTwo.setLayoutParams(childLayout);
        // The second and third images share one LayoutParams object, so changing it resizes both.
        ivThisWeekThree.setLayoutParams(childLayout);

        tvThisWeekTitleOne = headView.findViewById(R.id.tv_kroom_this_week_title_one);
        tvThisWeekTitleTwo = headView.findViewById(R.id.tv_kroom_this_week_title_two);
        tvThisWeekTitleThree = headView.findViewById(R.id.tv_kroom_this_week_title_three);
        tvThisWeekTimesOne = headView.findViewById(R.id.tv_kroom_this_week_times_one);
        tvThisWeekTimesTwo = headView.findViewById(R.id.tv_kroom_this_week_times_two);
        tvThisWeekTimesThree = headView.findViewById(R.id.tv_kroom_this_week_times_three);

        //  最新课程
        mlvLesson = headView.findViewById(R.id.mlv_home_lesson);
        lessonList = new ArrayList<>();
        adapterHomeLesson = new AdapterHomeLesson(activity, lessonList);
        mlvLesson.setAdapter(adapterHomeLesson);
        // A tapped lesson opens its details by id, but only for a logged-in user. Otherwise the
        // user goes to login.
        mlvLesson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeLessonResponse lessonResponse = (HomeLessonResponse) parent.getItemAtPosition(position);
                if (Utils.isEmpty(preferences.getUserId()))
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
                else
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, LessonDetailsActivity.class)
                            .putExtra("lessonId", lessonResponse.id));
            }
        });

        mlvService = headView.findViewById(R.id.mlv_home_service);
        serviceList = new ArrayList<>();
        adapterHomeService = new AdapterHomeService(activity, serviceList);
        mlvService.setAdapter(adapterHomeService);
        // The service url may hold a "#userid#" placeholder, which is replaced with the current
        // user id before the web page opens. No login is checked here.
        mlvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeServiceResponse serviceResponse = (HomeServiceResponse) parent.getItemAtPosition(position);
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class)
                        .putExtra("title", serviceResponse.title)
                        .putExtra("url", serviceResponse.url.replace("#userid#", preferences.getUserId())));
            }
        });

        ivAd = headView.findViewById(R.id.iv_kroom_ad);
        ivAd.setOnClickListener(this);

        // These two come from the fragment's root view, not from headView, so they sit outside the
        // scrolling header.
        ivAskHead = view.findViewById(R.id.iv_kroom_head);
        tvAsk = view.findViewById(R.id.tv_kroom_ask);
        mHandler = new Handler();
        // Alternates the doctor head and the ask text every 3 seconds
        runnable = new Runnable() {
            @Override
            public void run() {
                // Whichever of the two is showing gets hidden and the other shown. getHomeDoctor
                // makes the avatar visible before posting, so the first run switches straight to
                // the text.
                if (ivAskHead.getVisibility() == View.VISIBLE) {
                    ivAskHead.setVisibility(View.GONE);
                    tvAsk.setVisibility(View.VISIBLE);
                } else {
                    ivAskHead.setVisibility(View.VISIBLE);
                    tvAsk.setVisibility(View.GONE);
                }
                // Each run schedules the next one 3000 ms later. This self-repost is what keeps
                // the alternation going.
                mHandler.postDelayed(this, 3000);
            }
        };

        headView.findViewById(R.id.tv_kroom_more_short_video).setOnClickListener(this);
        headView.findViewById(R.id.tv_kroom_more_lesson_new).setOnClickListener(this);
        headView.findViewById(R.id.layout_kroom_this_week_one).setOnClickListener(this);
        headView.findViewById(R.id.layout_kroom_this_week_two).setOnClickListener(this);
        headView.findViewById(R.id.layout_kroom_this_week_three).setOnClickListener(this);
        headView.findViewById(R.id.tv_kroom_more_lesson).setOnClickListener(this);
        view.findViewById(R.id.layout_kroom_ask).setOnClickListener(this);

        // The header carries nearly all content. Adapter10Bg supplies the list body,
        // pull-to-refresh calls onRefresh, and load-more is off, which is why onLoadMore is empty.
        xListView.addHeaderView(headView);
        xListView.setAdapter(new Adapter10Bg(activity));
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
    }

    /**
     * These three depend on who is logged in, so they rerun on every resume and a login or logout
     * made elsewhere shows up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        getHomeBanner();
        getHomeMyService();
        getUserInfo();
    }

    /**
     * Removing the pending runnable stops the 3-second loop, which would otherwise keep touching
     * the ask views after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Posts with an empty parameter map and expects a JSON array. An empty array hides the banner.
     * Otherwise each element is parsed with Gson into bannerList and its image URL is collected,
     * and the banner restarts with those images and this fragment as click listener.
     */
    public void getHomeBanner() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "1011",
                map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray result, String msg) {
                        try {
                            int size = result.length();
                            // On an empty result bannerList is left as it was, which is harmless
                            // because the hidden banner can't be tapped.
                            if (size == 0) banner.setVisibility(View.GONE);
                            else {
                                banner.setVisibility(View.VISIBLE);
                                // bannerList and images are rebuilt in the same loop, so a banner
                                // position always indexes the matching BannerResponse.
                                bannerList.clear();
                                List<String> images = new ArrayList<>();
                                for (int x = 0; x < size; x++) {
                                    BannerResponse bannerResponse = new Gson().
                                            fromJson(result.getJSONObject(x).toString(), BannerResponse.class);
                                    bannerList.add(bannerResponse);
                                    images.add(bannerResponse.img);
                                }
                                banner.setImages(images).setImageLoader(new GlideImageLoader())
                                        .setOnBannerListener(RecommendFragment.this).start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A server-side failure shows the server's message. The onError listener below
                    // shows a fixed network toast whether or not isNoNet is set. Every request in
                    // this class handles failures the same way.
                    @Override
                    public void onRequestFail(String failCode, String msg) {
                        Utils.showToast(activity, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errorCode, byte[] responseBody, Map<String, String> headers) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    /**
     * Checks run in order. First, islogin "1" with no user goes to login. Next, event_type "1"
     * opens the url in a web page. Otherwise event_key picks a native screen, with event_value
     * passed as that screen's id. An unknown key does nothing.
     */
    @Override
    public void OnBannerClick(int position) {
        BannerResponse bannerResponse = bannerList.get(position);
        if (bannerResponse.islogin.equals("1") && Utils.isEmpty(preferences.getUserId()))
            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
        else if (bannerResponse.event_type.equals("1"))
            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class)
                    .putExtra("title", bannerResponse.title)
                    .putExtra("url", bannerResponse.url));
        else {
            switch (bannerResponse.event_key) {
                // "wonderfulclass", "vipclass" and "weekclass" all open LessonDetailsActivity with
                // event_value as lessonId, each behind its own login check.
                case "wonderfulclass":
                    if (Utils.isEmpty(preferences.getUserId()))
                        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
                    else
                        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, LessonDetailsActivity.class)
                                .putExtra("lessonId", bannerResponse.event_value));
                    break;
                // Opens the video list the same way as a tap in the today grid, with collect true
                // and the id. No login is required.
                case "shortvideo":
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("collect", true);
                    bundle.putString("id", bannerResponse.event_value);
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, VideoListActivity2.class).putExtras(bundle));
                    break;
                case "live":
                    // Live details need a logged-in user even when the banner's own islogin flag
                    // is not "1".
                    if (Utils.isEmpty(preferences.getUserId()))
                        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
                    else
                        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, LiveDetailsActivity.class)
                                .putExtra("liveId", bannerResponse.event_value));
                    break;
                case "vipclass":
                    if (Utils.isEmpty(preferences.getUserId()))
                        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
                    else
                        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, LessonDetailsActivity.class)
                                .putExtra("lessonId", bannerResponse.event_value));
                    break;
                // Replays and articles open without any login check.
                case "review":
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, ReplayActivity.class)
                            .putExtra("replayId", bannerResponse.event_value));
                    break;
                case "article":
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, ArticleDetailsActivity.class)
                            .putExtra("articleId", bannerResponse.event_value));
                    break;
                case "weekclass":
                    if (Utils.isEmpty(preferences.getUserId()))
                        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginActivity.class);
                    else
                        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, LessonDetailsActivity.class)
                                .putExtra("lessonId", bannerResponse.event_value));
                    break;
            }
        }
    }

    /**
     * A logged-out user just gets the VIP button hidden, and no request is sent.
     */
    public void getUserInfo() {
        if (Utils.isEmpty(preferences.getUserId())) {
            tvBecomeVip.setVisibility(View.GONE);
            return;
        }
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "8032",
                map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse result, String msg) {
                        try {
                            // serve_vip "1" hides the button. So does course_vip "1" with
                            // serve_vip "0". Any other pair, for example both "0", shows the
                            // service section, shows my-service when serviceId is known, and shows
                            // the button.
                            if (result.serve_vip.equals("1"))
                                tvBecomeVip.setVisibility(View.GONE);
                            else if (result.course_vip.equals("1") && result.serve_vip.equals("0"))
                                tvBecomeVip.setVisibility(View.GONE);
                            else {
                                // getHomeMyService starts alongside this request in onResume and
                                // may set layoutServiceMain to GONE, so whichever response arrives
                                // last decides this section's visibility.
                                layoutServiceMain.setVisibility(View.VISIBLE);
                                if (serviceId != null) layoutMyService.setVisibility(View.VISIBLE);
                                tvBecomeVip.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String msg) {
                        Utils.showToast(activity, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errorCode, byte[] responseBody, Map<String, String> headers) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    /**
     * A logged-out user gets the section hidden without a request. Otherwise the response carries
     * serveData for a purchased service and scaleData for scale readings, and either one can be
     * missing.
     */
    public void getHomeMyService() {
        if (Utils.isEmpty(preferences.getUserId())) {
            layoutServiceMain.setVisibility(View.GONE);
            return;
        }
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "1012",
                map, HomeMyServiceResponse.class, new JsonHttpRepSuccessListener<HomeMyServiceResponse>() {
                    @Override
                    public void onRequestSuccess(HomeMyServiceResponse result, String msg) {
                        try {
                            // The outer section shows if at least one of the two parts has data.
                            // It hides only when rStatus and weight are both null.
                            layoutServiceMain.setVisibility(result.serveData.rStatus == null
                                    && result.scaleData.weight == null ? View.GONE : View.VISIBLE);
                            // A non-null rStatus means a service exists. Its id is kept for the
                            // my-service link and its status drives the progress icons.
                            if (result.serveData.rStatus != null) {
                                layoutMyService.setVisibility(View.VISIBLE);
                                serviceId = result.serveData.id;
                                showProgress(result.serveData.rStatus);
                            } else layoutMyService.setVisibility(View.GONE);
                            if (result.scaleData.weight != null) {
                                layoutFat.setVisibility(View.VISIBLE);
                                // Every reading is a string parsed with Double.valueOf. A
                                // non-numeric value throws, and the catch below leaves any text
                                // already set in place.
                                String weight = "体重\n" + Utils.getNum(Double.valueOf(result.scaleData.weight)) + "kg";
                                tvWeight.setText(weight);
                                tvBMI1.setText("BMI");
                                tvBMI2.setText(Utils.getNum(Double.valueOf(result.scaleData.bmi)));
                                String rate = "体脂率\n" + Utils.getNum(Double.valueOf(result.scaleData.fatPercentage)) + "%";
                                tvRate.setText(rate);
                                String init = "初始体重\n" + Utils.getNum(Double.valueOf(result.scaleData.initial_weight)) + "kg";
                                tvInit.setText(init);
                                tvRemove1.setText("已减去");
                                // Lost weight is initial minus current. For example, initial "80"
                                // and weight "72.5" pass 7.5 to Utils.getNum before "kg" is
                                // appended. A weight gain would give a negative number.
                                tvRemove2.setText(Utils.getNum(Double.valueOf(result.scaleData.initial_weight) -
                                        Double.valueOf(result.scaleData.weight)) + "kg");
                                tvRemove2.setTextColor(activity.getResources().getColor(R.color.red));
                                String target = "目标体重\n" + Utils.getNum(Double.valueOf(result.scaleData.standard_weight)) + "kg";
                                tvTarget.setText(target);
                            } else layoutFat.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String msg) {
                        Utils.showToast(activity, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errorCode, byte[] responseBody, Map<String, String> headers) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    /**
     * Parses the status and lights each step whose threshold it reaches. Icons light at 1, 2, 3,
     * 4, 6 and 7. Connectors light at 2, 3, 4, 6 and 7, each alongside the step it leads to. No
     * threshold is 5, so status 5 looks the same as 4. For example, status 4 lights icons one to
     * four and connectors one to three. A non-numeric status throws on parsing, and the catch
     * leaves the previous colors.
     */
    private void showProgress(String number) {
        try {
            int rStatus = Integer.valueOf(number);

            viewOne.setBackgroundColor(getResources().getColor(rStatus >= 2 ? R.color.theme_blue : R.color.nine));
            viewTwo.setBackgroundColor(getResources().getColor(rStatus >= 3 ? R.color.theme_blue : R.color.nine));
            viewThree.setBackgroundColor(getResources().getColor(rStatus >= 4 ? R.color.theme_blue : R.color.nine));
            viewFour.setBackgroundColor(getResources().getColor(rStatus >= 6 ? R.color.theme_blue : R.color.nine));
            viewFive.setBackgroundColor(getResources().getColor(rStatus >= 7 ? R.color.theme_blue : R.color.nine));

            tvProgressOne.setCompoundDrawablesWithIntrinsicBounds
                    (0, rStatus >= 1 ? R.drawable.icon_tjda_s : R.drawable.icon_tjda_n, 0, 0);
            tvProgressTwo.setCompoundDrawablesWithIntrinsicBounds
                    (0, rStatus >= 2 ? R.drawable.icon_fxpg_s : R.drawable.icon_fxpg_n, 0, 0);
            tvProgressThree.setCompoundDrawablesWithIntrinsicBounds
                    (0, rStatus >= 3 ? R.drawable.icon_fazd_s : R.drawable.icon_fazd_n, 0, 0);
            tvProgressFour.setCompoundDrawablesWithIntrinsicBounds
                    (0, rStatus >= 4 ? R.drawable.icon_zxz_s : R.drawable.icon_zxz_n, 0, 0);
            tvProgressFive.setCompoundDrawablesWithIntrinsicBounds
                    (0, rStatus >= 6 ? R.drawable.icon_cxq_s : R.drawable.icon_cxq_n, 0, 0);
            tvProgressSix.setCompoundDrawablesWithIntrinsicBounds
                    (0, rStatus >= 7 ? R.drawable.icon_yjs_s : R.drawable.icon_yjs_n, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces todayList with the parsed array and refreshes the grid. An empty array empties the
     * grid.
     */
    public void getHomeToday() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "1013",
                map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray result, String msg) {
                        try {
                            todayList.clear();
                            int size = result.length();
                            for (int x = 0; x < size; x++) {
                                HomeTodayResponse homeTodayResponse = new Gson().
                                        fromJson(result.getJSONObject(x).toString(), HomeTodayResponse.class);
                                todayList.add(homeTodayResponse);
                            }
                            adapterHomeToday.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String msg) {
                        Utils.showToast(activity, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errorCode, byte[] responseBody, Map<String, String> headers) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    /**
     * Fills only the first three weekly cards, by index. Any extra entries are ignored, and with
     * fewer than three the remaining cards keep their previous content and tag.
     */
    public void getThisWeek() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "1015",
                map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray result, String msg) {
                        try {
                            int size = result.length();
                            for (int x = 0; x < size; x++) {
                                HomeLessonResponse homeLessonResponse = new Gson().
                                        fromJson(result.getJSONObject(x).toString(), HomeLessonResponse.class);
                                if (x == 0) {
                                    Utils.showImage(activity, homeLessonResponse.coverimg, R.drawable.no_banner, ivThisWeekOne);
                                    tvThisWeekTitleOne.setText(homeLessonResponse.title);
                                    tvThisWeekTimesOne.setText(homeLessonResponse.view_num + "次学习");
                                    // The lesson id is stored as the tag so onClick can open this
                                    // card's lesson later. Cards two and three do the same below.
                                    tvThisWeekTimesOne.setTag(homeLessonResponse.id);
                                } else if (x == 1) {
                                    Utils.showImage(activity, homeLessonResponse.coverimg, R.drawable.no_banner, ivThisWeekTwo);
                                    tvThisWeekTitleTwo.setText(homeLessonResponse.title);
                                    tvThisWeekTimesTwo.setText(homeLessonResponse.view_num + "次学习");
                                    tvThisWeekTimesTwo.setTag(homeLessonResponse.id);
                                } else if (x == 2) {
                                    Utils.showImage(activity, homeLessonResponse.coverimg, R.drawable.no_banner, ivThisWeekThree);
                                    tvThisWeekTitleThree.setText(homeLessonResponse.title);
                                    tvThisWeekTimesThree.setText(homeLessonResponse.view_num + "次学习");
                                    tvThisWeekTimesThree.setTag(homeLessonResponse.id);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String msg) {
                        Utils.showToast(activity, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errorCode, byte[] responseBody, Map<String, String> headers) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    /**
     * Replaces lessonList with the parsed array and refreshes the lesson list. The id of each
     * entry feeds the item click.
     */
    public void getHomeLesson() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "1016",
                map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray result, String msg) {
                        try {
                            lessonList.clear();
                            int size = result.length();
                            for (int x = 0; x < size; x++) {
                                HomeLessonResponse homeLessonResponse = new Gson().
                                        fromJson(result.getJSONObject(x).toString(), HomeLessonResponse.class);
                                lessonList.add(homeLessonResponse);
                            }
                            adapterHomeLesson.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String msg) {
                        Utils.showToast(activity, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errorCode, byte[] responseBody, Map<String, String> headers) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    /**
     * Replaces serviceList with the parsed array. Each entry's title and url are used by the
     * service item click.
     */
    public void getHomeService() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "1017",
                map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray result, String msg) {
                        try {
                            serviceList.clear();
                            int size = result.length();
                            for (int x = 0; x < size; x++) {
                                HomeServiceResponse homeServiceResponse = new Gson().
                                        fromJson(result.getJSONObject(x).toString(), HomeServiceResponse.class);
                                serviceList.add(homeServiceResponse);
                            }
                            adapterHomeService.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String msg) {
                        Utils.showToast(activity, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errorCode, byte[] responseBody, Map<String, String> headers) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    /**
     * Only the first element is used. An empty array hides the ad, and homeADResponse then keeps
     * whatever it held before.
     */
    public void getHomeAD() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "1019",
                map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray result, String msg) {
                        try {
                            if (result.length() > 0) {
                                ivAd.setVisibility(View.VISIBLE);
                                homeADResponse = new Gson().fromJson(result.getJSONObject(0).toString(), HomeADResponse.class);
                                Utils.showImage(activity, homeADResponse.img, R.drawable.no_banner, ivAd);
                            } else ivAd.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String msg) {
                        Utils.showToast(activity, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errorCode, byte[] responseBody, Map<String, String> headers) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    /**
     * Loads the featured doctor once per view creation, since onRefresh does not call it. The
     * avatar is set up first and then the flip loop starts.
     */
    public void getHomeDoctor() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "1018",
                map, HomeDoctorResponse.class, new JsonHttpRepSuccessListener<HomeDoctorResponse>() {
                    @Override
                    public void onRequestSuccess(HomeDoctorResponse result, String msg) {
                        try {
                            // With no doctor, the default head image shows and doctorId keeps its
                            // old value, so the ask button opens SubmitAskActivity.
                            if (result == null || Utils.isEmpty(result.doctor_id)) {
                                tvAsk.setVisibility(View.GONE);
                                ivAskHead.setVisibility(View.VISIBLE);
                                ivAskHead.setImageResource(R.drawable.default_head);
                            } else {
                                doctorId = result.doctor_id;
                                tvAsk.setVisibility(View.GONE);
                                ivAskHead.setVisibility(View.VISIBLE);
                                Utils.showImage(activity, result.imagepath, R.drawable.default_head, ivAskHead);
                            }
                            // Starts the flip loop only after the avatar is ready. Each successful
                            // response posts the runnable again.
                            mHandler.post(runnable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String msg) {
                        Utils.showToast(activity, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errorCode, byte[] responseBody, Map<String, String> headers) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    /**
     * Reruns the banner and five of the one-time loads. The doctor and user-dependent sections are
     * not reloaded here. Utils.onLoad is called right after the requests are started, not from
     * their callbacks.
     */
    @Override
    public void onRefresh() {
        //下拉刷新一次性加载
        getHomeBanner();
        getHomeToday();
        getThisWeek();
        getHomeLesson();
        getHomeService();
        getHomeAD();
        Utils.onLoad(false, 0, xListView);
    }

    /**
     * Left empty because setPullLoadEnable(false) in initView turns load-more off.
     */
    @Override
    public void onLoadMore() {
    }

}
