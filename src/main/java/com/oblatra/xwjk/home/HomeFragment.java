/*
 * Drives the home screen: it inflates the view once and then loads the top banner, an article
 * ticker, two service-case and three teacher-post previews, and the bottom recommendation banners.
 * On each resume it refreshes the user profile, the current plan's progress and the unread-message
 * badge. The plan-progress request is the hub. On success it stores planId, servId and the doctor
 * ids, then chains the day's meal list and weight-chart requests that need planId. When the user
 * is logged out or the request fails, it switches the menu to a compact four-entry layout. A meal
 * photo goes from the picker dialog through camera or gallery, a square crop and a background
 * upload, and ends in a post that reuses the servId, time and foodType left by the meal request.
 */
package com.oblatra.xwjk.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.svideo.common.PermissionHelper;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoHelper;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.LoginWayAc;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.AdapterHomeFood;
import com.oblatra.xwjk.common.utils.PreferenceManager;
import com.oblatra.xwjk.mine.ChartAc;
import com.oblatra.xwjk.mine.DetailsInfoAc;
import com.oblatra.xwjk.mine.FatCountActivity;
import com.oblatra.xwjk.mine.SelectDeviceActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ChatDocResponse;
import com.oblatra.xwjk.response.DoctorDataResponse;
import com.oblatra.xwjk.response.HomeDataResponse;
import com.oblatra.xwjk.response.HomeFoodResponse;
import com.oblatra.xwjk.response.PlanDetailsResponse;
import com.oblatra.xwjk.response.PlanProgressResponse;
import com.oblatra.xwjk.response.RecommendBannerResponse;
import com.oblatra.xwjk.response.SearchHealthResponse;
import com.oblatra.xwjk.response.ServiceExamResponse;
import com.oblatra.xwjk.response.TeacherSayResponse;
import com.oblatra.xwjk.response.UnReadNumResponse;
import com.oblatra.xwjk.response.UploadResponse;
import com.oblatra.xwjk.response.UserDataResponse;
import com.oblatra.xwjk.tools.GlideImageLoader;
import com.oblatra.xwjk.tools.PhaseReportChart2;
import com.oblatra.xwjk.tools.UploadImage;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.HorizontalScrollBar;
import com.oblatra.xwjk.view.MyListView;
import com.oblatra.xwjk.view.RoundImageView;
import com.oblatra.xwjk.view.SelectPictureDialog;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMUserInfo;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseCompat;
import com.hyphenate.easeui.utils.EaseFileUtils;
import com.hyphenate.util.PathUtil;
import com.sunfusheng.marqueeview.MarqueeView;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;
import com.yalantis.ucrop.UCrop;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements OnBannerListener, SelectPictureDialog.OnSelectPictureListener, UploadImage.OnUploadImageDoneListener {

    /**
     * Root view cached on the fragment. Once it is set, later onCreateView calls return the same
     * view without inflating it again or repeating the one-time section loads.
     */
    private View view;
    private TextView tvFxpg, tvJkkp, tvBgjd, tvMzyy, tvJkcp, tvJkzx, tvTitle, tvContent, tvTitle2, tvContent2, tvMsgNum;
    private TextView tvSay, tvSay2, tvSay3, tvDocName, tvDocJobTitle, tvDocHospital, tvDocDepart, tvDocCare, tvFoodType;
    private TextView tvPlanType, tvPlanTitle, tvPlanStatus, tvPlanWeekDay, tvPlanProgress;
    private ImageView ivChuFang;
    private RoundImageView ivDocHead;
    private LinearLayout layoutRecommendAll, layoutRecommend, layoutPlan, layoutFood, layoutAsk, llChart, layoutData, layoutChart;
    private MyListView mlvFood;
    private MarqueeView tvSearch;
    private FrameLayout layoutDoc;
    private ProgressBar progressBar;
    private TextView tvWeight, tvFat, tvRate, tvBMI;
    /**
     * Spacer view that is shown only while a plan is loaded. Both the logged-out and the failure
     * paths of getPlanProgress hide it.
     */
    private View vTemp;

    private AdapterHomeFood adapterHomeFood;
    private List<HomeFoodResponse.HomeFood> foodList;
    /**
     * Shared state filled by the network callbacks and read later. planId is sent by getFoodData
     * and getSevenData, servId and time go into the meal photo post, and docId, chatId and groupId
     * are passed when the doctor card is clicked. Each stays null until the request that sets it
     * succeeds. chatId and groupId are set only when the plan carries a non-empty doctor id.
     */
    private String servId, time, planId, docId, chatId, groupId;
    /**
     * Meal type of the first item in today's meal list. It is set only as a side effect of
     * getFoodType and stays 0 until meals load, and saveFoodPic posts it as the photo's meal type.
     */
    private int foodType;
    /**
     * Target file of the camera capture. It is held in a field because the camera writes the photo
     * to this file and onActivityResultForCamera reads it from here, not from the result Intent.
     */
    protected File cameraFile;
    /**
     * Request codes handled by this fragment's onActivityResult: 2 for the camera and 3 for the
     * gallery. The crop step uses UCrop's own code and is started from the activity, so its result
     * does not come here.
     */
    public static final int REQUEST_CODE_CAMERA = 2;
    public static final int REQUEST_CODE_LOCAL = 3;
    /**
     * Path of the cropped image. cropDone hands it to the UploadPic background task through this
     * field; the argument passed to execute carries nothing.
     */
    private String filePathForUpload;

    //上传
    public LoadingDialog ld;
    /**
     * Picture-source dialog, created on first use by showPhotoDialog and reused afterwards; this
     * fragment receives its choice in onSelectDone.
     */
    private SelectPictureDialog selectPictureDialog;
    /**
     * Top-banner entries, kept in the same order as the image list handed to banner2, so the click
     * position in OnBannerClick indexes straight into this list. Only getHomeBanner adds to it.
     */
    private List<RecommendBannerResponse> bannerList;

    private UploadImage uploadImage;
    private HorizontalScrollBar mScrollBar;
    private Banner banner2;
    /**
     * One chart object reused for the whole fragment life. getSevenData overwrites its data arrays
     * and adds a fresh view built by execute.
     */
    private PhaseReportChart2 reportChart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check makes inflation and the five one-time requests happen once per fragment
        // instance. Sections that must stay current are reloaded in onResume instead.
        if (view == null) {
            // With a null parent, the layout params on the XML root are not applied when the
            // layout is inflated.
            view = inflater.inflate(R.layout.fragment_home, null);
            initView(view);
            // These five sections do not depend on the plan or the login state, so they load only
            // here and not on resume.
            getHomeBanner();
            getSearchData();
            getServiceExam();
            getTeacherSay();
            getRecommendBanner();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the profile, plan card and badge reflect changes made on
        // screens opened from here. The first two calls check the token themselves, and
        // getUnReadNoticeNum returns early when there is none.
        getUserDataForUpdate();
        getPlanProgress();
        getUnReadNoticeNum();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden is false when the host shows this fragment again. Only the badge is refreshed
        // here; the plan data waits for the next onResume.
        if (!hidden) {
            getUnReadNoticeNum();
        }
    }

    private void initView(View view) {
        setStatusBarHeight(view);
        tvSearch = view.findViewById(R.id.tv_home_search);
        bannerList = new ArrayList<>();
        banner2 = view.findViewById(R.id.b_home_banner2);
        LinearLayout.LayoutParams params;
        // The banner spans the screen minus 20dp on each side, and its height keeps a 335:97
        // width-to-height ratio. For example, a 1080px screen at density 3 gives width 1080 - 120
        // = 960 and height 960 * 97 / 335 = 277 after integer division.
        int bannerWidth = Utils.getScreenWidth(activity) - Utils.dp2px(activity, 40);
        int bannerHeight = bannerWidth * 97 / 335;
        int dp20 = Utils.dp2px(activity, 20);
        params = new LinearLayout.LayoutParams(bannerWidth, bannerHeight);
        // Left, top and right margins of 20dp match the 40dp subtracted from the width above;
        // there is no bottom margin.
        params.setMargins(dp20, dp20, dp20, 0);
        banner2.setLayoutParams(params);
        // Every view whose listener is this fragment goes through onClick, which sends a
        // logged-out user to the login screen before any other action.
        view.findViewById(R.id.layout_home_jkzx).setOnClickListener(this);
        view.findViewById(R.id.layout_home_jkpc).setOnClickListener(this);

        tvFxpg = view.findViewById(R.id.tv_home_fxpg);
        tvFxpg.setOnClickListener(this);
        tvJkkp = view.findViewById(R.id.tv_home_jkkp);
        tvJkkp.setOnClickListener(this);
        tvBgjd = view.findViewById(R.id.tv_home_bgjd);
        tvBgjd.setOnClickListener(this);
        tvMzyy = view.findViewById(R.id.tv_home_mzyy);
        tvMzyy.setOnClickListener(this);
        tvJkcp = view.findViewById(R.id.tv_home_jkcp);
        tvJkcp.setOnClickListener(this);

        tvTitle = view.findViewById(R.id.tv_home_se_title);
        tvContent = view.findViewById(R.id.tv_home_se_content);

        tvTitle2 = view.findViewById(R.id.tv_home_se_title2);
        tvContent2 = view.findViewById(R.id.tv_home_se_content2);

        tvSay = view.findViewById(R.id.tv_home_say);
        tvSay2 = view.findViewById(R.id.tv_home_say2);
        tvSay3 = view.findViewById(R.id.tv_home_say3);

        ivChuFang = view.findViewById(R.id.iv_home_chufang);
        // Loads a fixed remote image into the prescription entry, with the no-banner drawable as
        // placeholder. The entry's visibility is later set by getPlanProgress.
        Utils.showImage(activity, "https://files.healthapp.example/zxwapp/shuziyiliaoganyu.png", R.drawable.no_banner, ivChuFang);
        ivChuFang.setOnClickListener(this);

        layoutAsk = view.findViewById(R.id.layout_home_ask);
        layoutDoc = view.findViewById(R.id.layout_home_doc);
        layoutDoc.setOnClickListener(this);
        ivDocHead = view.findViewById(R.id.iv_home_my_doc_head);
        tvDocName = view.findViewById(R.id.tv_home_my_doc_name);
        tvDocJobTitle = view.findViewById(R.id.tv_home_my_doc_job_title);
        tvDocHospital = view.findViewById(R.id.tv_home_my_doc_hospital);
        tvDocDepart = view.findViewById(R.id.tv_home_my_doc_depart);
        tvDocCare = view.findViewById(R.id.tv_home_my_doc_care);

        view.findViewById(R.id.layout_home_search).setOnClickListener(this);
        view.findViewById(R.id.tv_home_search_submit).setOnClickListener(this);
        view.findViewById(R.id.layout_home_msg).setOnClickListener(this);

        layoutRecommendAll = view.findViewById(R.id.layout_home_recommend_all);
        layoutRecommend = view.findViewById(R.id.layout_home_recommend);


        layoutPlan = view.findViewById(R.id.layout_home_plan);
        layoutPlan.setOnClickListener(this);
        tvJkzx = view.findViewById(R.id.tv_home_jkzx);
        tvJkzx.setOnClickListener(this);

        progressBar = view.findViewById(R.id.progressbar_home);
        tvPlanType = view.findViewById(R.id.tv_home_plan_type);
        tvPlanTitle = view.findViewById(R.id.tv_home_plan_title);
        tvPlanStatus = view.findViewById(R.id.tv_home_plan_status);
        tvPlanWeekDay = view.findViewById(R.id.tv_home_plan_week_day);
        tvPlanProgress = view.findViewById(R.id.tv_home_plan_progress);

        layoutFood = view.findViewById(R.id.layout_home_food);
        mlvFood = view.findViewById(R.id.mlv_home_food);
        foodList = new ArrayList<>();
        // The adapter keeps the same list instance that getFoodData clears and refills, so
        // notifyDataSetChanged is enough to refresh the list.
        adapterHomeFood = new AdapterHomeFood(activity, foodList);
        mlvFood.setAdapter(adapterHomeFood);

        tvMsgNum = view.findViewById(R.id.tv_home_msg_num);
        tvFoodType = view.findViewById(R.id.tv_home_food_type);
        layoutChart = view.findViewById(R.id.layout_home_chart);
        llChart = view.findViewById(R.id.ll_chart);

        //初始化图表
        reportChart = new PhaseReportChart2();
        // The axis label is set before the first execute. getSevenData reuses this object, so the
        // label carries over to every later chart.
        reportChart.type = "体重(kg)";
        // Adds a chart with no data yet. getSevenData removes it when real data arrives.
        llChart.addView(reportChart.execute(activity));
        tvWeight = view.findViewById(R.id.tv_home_weight);
        tvFat = view.findViewById(R.id.tv_home_fat);
        tvRate = view.findViewById(R.id.tv_home_rate);
        tvBMI = view.findViewById(R.id.tv_home_bmi);
        layoutData = view.findViewById(R.id.layout_home_data);

        TextView tvUpload = view.findViewById(R.id.tv_home_upload);
        // setFlags replaces every paint flag, including anti-aliasing, so the next line turns
        // anti-aliasing back on after the underline is set.
        tvUpload.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUpload.getPaint().setAntiAlias(true);
        tvUpload.setOnClickListener(this);
        view.findViewById(R.id.tv_home_check).setOnClickListener(this);
        // Each instance of this fragment has its own uploadImage, which reports to it through
        // onUpLoadImageDone.
        uploadImage = new UploadImage(activity);
        uploadImage.setOnUploadImageDoneListener(this);

        view.findViewById(R.id.tv_home_fwal_more).setOnClickListener(this);
        view.findViewById(R.id.tv_home_yyss_more).setOnClickListener(this);

        view.findViewById(R.id.layout_home_se).setOnClickListener(this);
        view.findViewById(R.id.layout_home_se2).setOnClickListener(this);
        view.findViewById(R.id.layout_home_yyss).setOnClickListener(this);
        view.findViewById(R.id.layout_home_yyss2).setOnClickListener(this);
        view.findViewById(R.id.layout_home_yyss3).setOnClickListener(this);

        view.findViewById(R.id.btn_home_fat).setOnClickListener(this);
        view.findViewById(R.id.btn_home_fat2).setOnClickListener(this);

        // Each of the six menu entries is a quarter of the screen wide, so four fit at once and
        // the rest scroll horizontally; 1080px gives 270px per entry. When checkMenuMode(true)
        // hides tvJkcp and getPlanProgress hides tvJkzx, the remaining four fill the width
        // exactly, which is why the scroll bar is hidden in that mode.
        int screenWidth = Utils.getScreenWidth(activity);
        int screenUnit = screenWidth / 4;
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(screenUnit, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvFxpg.setLayoutParams(params1);
        tvJkkp.setLayoutParams(params1);
        tvBgjd.setLayoutParams(params1);
        tvMzyy.setLayoutParams(params1);
        tvJkcp.setLayoutParams(params1);
        tvJkzx.setLayoutParams(params1);

        mScrollBar = view.findViewById(R.id.scroll_bar);
        HorizontalScrollView scrollView = view.findViewById(R.id.scroll_view);
        // The custom bar follows the horizontal menu's scroll position. checkMenuMode shows or
        // hides it.
        mScrollBar.attachScrollView(scrollView);

        vTemp = view.findViewById(R.id.v_home_temp);
    }

    /**
     * 查询健康方案
     */
    private void getPlanList() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://api.healthapp.example/xwjk-member/api/member/user-recipe/list", map, PlanProgressResponse.class, new JsonHttpRepSuccessListener<PlanProgressResponse>() {
            @Override
            public void onRequestSuccess(PlanProgressResponse obj, String describe) {
            }

            @Override
            public void onRequestFail(String code, String describe) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
            }
        });
    }

    /**
     * 查询健康周报详情
     */
    private void getPlanDetails() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://api.healthapp.example/xwjk-member/api/member/user-recipe/last_week", map, PlanDetailsResponse.class, new JsonHttpRepSuccessListener<PlanDetailsResponse>() {
            @Override
            public void onRequestSuccess(PlanDetailsResponse obj, String describe) {
                try {

                    tvWeight.setText("体重↑" + 0 + "kg");
                    tvWeight.setText("体重↑" + 0 + "kg");
                    tvFat.setText("脂肪↓" + 0 + "kg");
                    tvFat.setText("脂肪↓" + 0 + "kg");
                    tvRate.setText("体脂率↓" + 0 + "%");
                    tvRate.setText("体脂率↓" + 0 + "%");
                    tvBMI.setText("BMI↓" + 0);
                    tvBMI.setText("BMI↓" + 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
            }
        });
    }

    /**
     * Maps the plan status code to its display label. "0" to "3" each have a label, and any other
     * code gives an empty string. A null code throws NullPointerException, because switching on a
     * String dereferences it; the caller's catch handles that.
     */
    private String getStatusStr(String data) {
        String state = "";
        switch (data) {
            case "0":
                state = "待执行";
                break;
            case "1":
                state = "执行中";
                break;
            case "2":
                state = "执行结束";
                break;
            case "3":
                state = "暂停";
                break;
        }
        return state;
    }

    /**
     * 检查菜单的显示
     *
     * @param flag 为true时隐藏滚动条和健康测评入口
     */
    private void checkMenuMode(boolean flag) {
        // Padding is worked out in pixels from 20dp, so the spacing scales with screen density.
        int dp20 = Utils.dp2px(activity, 20);
        // Compact mode, used when there is no plan: the scroll bar and the assessment entry are
        // hidden, and the entries lose their bottom padding. Non-compact mode restores the bar,
        // the entry and the bottom padding.
        if (flag) {
            mScrollBar.setVisibility(View.GONE);
            tvJkcp.setVisibility(View.GONE);
            tvFxpg.setPadding(0, dp20, 0, 0);
            tvJkkp.setPadding(0, dp20, 0, 0);
            tvBgjd.setPadding(0, dp20, 0, 0);
            tvMzyy.setPadding(0, dp20, 0, 0);
            tvJkcp.setPadding(0, dp20, 0, 0);
            tvJkzx.setPadding(0, dp20, 0, 0);
        } else {
            mScrollBar.setVisibility(View.VISIBLE);
            tvJkcp.setVisibility(View.VISIBLE);
            tvFxpg.setPadding(0, dp20, 0, dp20);
            tvJkkp.setPadding(0, dp20, 0, dp20);
            tvBgjd.setPadding(0, dp20, 0, dp20);
            tvMzyy.setPadding(0, dp20, 0, dp20);
            tvJkcp.setPadding(0, dp20, 0, dp20);
            tvJkzx.setPadding(0, dp20, 0, dp20);
        }
    }

    /**
     * 查询健康方案进度，您的健康管理进度
     */
    private void getPlanProgress() {
        // Logged-out layout: the plan card and consult entry are hidden, while the ask section and
        // prescription image are shown. The failure callbacks below apply the same layout, so the
        // screen looks the same whether there is no token or the request failed.
        if (Utils.isEmpty(preferences.getToken())) {
            layoutPlan.setVisibility(View.GONE);
            tvJkzx.setVisibility(View.GONE);
            layoutAsk.setVisibility(View.VISIBLE);
            ivChuFang.setVisibility(View.VISIBLE);
            vTemp.setVisibility(View.GONE);
            checkMenuMode(true);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // The token is not put in the map. The request relies on AsynHttpRequest for
        // authentication.
        AsynHttpRequest.httpGet(false, activity, "https://api.healthapp.example/xwjk-member/api/member/user-recipe/recipe", map, PlanProgressResponse.class, new JsonHttpRepSuccessListener<PlanProgressResponse>() {
            @Override
            public void onRequestSuccess(PlanProgressResponse obj, String describe) {
                try {
                    // A null body leaves every view as it was, neither switching to the plan
                    // layout nor to the logged-out layout.
                    if (obj != null) {
                        layoutPlan.setVisibility(View.VISIBLE);
                        tvJkzx.setVisibility(View.VISIBLE);
                        layoutAsk.setVisibility(View.GONE);
                        vTemp.setVisibility(View.VISIBLE);
                        checkMenuMode(false);
                        planId = obj.id;
                        // schemeType 0 selects the plan label, and any other value selects the
                        // prescription label.
                        tvPlanType.setText(obj.schemeType == 0 ? "我的方案" : "我的干预处方");
                        tvPlanTitle.setText(obj.title);
                        tvPlanStatus.setText(getStatusStr(obj.status));

                        // The prescription image is shown only for status "2". This differs from
                        // the logged-out path, where it is always shown.
                        ivChuFang.setVisibility(obj.status.equals("2") ? View.VISIBLE : View.GONE);

                        tvPlanWeekDay.setText("第" + obj.week + "周第" + obj.day + "天");
                        // schedule arrives as a percentage string. "42.5%" becomes 42.5, and both
                        // the bar and the text show 42 after truncation. A non-numeric value
                        // throws, and the catch then skips everything below: the doctor card,
                        // servId and the meal and chart requests.
                        double progress = Double.parseDouble(obj.schedule.replace("%", ""));
                        progressBar.setProgress((int) progress);
                        tvPlanProgress.setText("进度" + ((int) progress) + "%");

                        // The data row is hidden when every change floors to zero. Because floor
                        // rounds toward negative infinity, a gain of 0.4 floors to 0 but a loss of
                        // 0.4 floors to -1. So changes of 0.4, 0.2, 0.1 and 0.05 hide the row,
                        // while a weight change of -0.4 shows it.
                        if ((int) Math.floor(obj.bodyWeightChanges.weight) == 0 &&
                                (int) Math.floor(obj.bodyWeightChanges.fatWeight) == 0 &&
                                (int) Math.floor(obj.bodyWeightChanges.visceralFatPercentage) == 0 &&
                                (int) Math.floor(obj.bodyWeightChanges.bmi) == 0) {
                            layoutData.setVisibility(View.GONE);
                        } else {
                            layoutData.setVisibility(View.VISIBLE);
                            // The kg unit is appended only when the value is not the no-change
                            // label; the direction arrow and its colour come from the isVar code,
                            // not from the sign of the value.
                            String s1 = getDataCharValue(obj.bodyWeightChanges.weight);
                            tvWeight.setText(getDataChar(obj.bodyWeightChanges.isVarWeight) + s1 + (s1.equals("不变") ? "" : "kg"));
                            tvWeight.setTextColor(getDataCharColor(obj.bodyWeightChanges.isVarWeight));
                            String s2 = getDataCharValue(obj.bodyWeightChanges.fatWeight);
                            tvFat.setText(getDataChar(obj.bodyWeightChanges.isVarFatWeight) + s2 + (s2.equals("不变") ? "" : "kg"));
                            tvFat.setTextColor(getDataCharColor(obj.bodyWeightChanges.isVarFatWeight));
                            String s3 = getDataCharValue(obj.bodyWeightChanges.visceralFatPercentage);
                            // The fat-rate value uses % as its unit, with the same rule of
                            // omitting the unit for the no-change label.
                            tvRate.setText(getDataChar(obj.bodyWeightChanges.isVarFatVisceralFatPercentage) + s3 + (s3.equals("不变") ? "" : "%"));
                            tvRate.setTextColor(getDataCharColor(obj.bodyWeightChanges.isVarFatVisceralFatPercentage));
                            // BMI has no unit, so the label check used for the other three values
                            // is not needed here.
                            tvBMI.setText(getDataChar(obj.bodyWeightChanges.isVarBmi) + getDataCharValue(obj.bodyWeightChanges.bmi));
                            tvBMI.setTextColor(getDataCharColor(obj.bodyWeightChanges.isVarBmi));
                        }

                        // The doctor card is shown only when the plan carries a doctor id. A null
                        // doctorInofVo throws here, and the catch then skips servId and the two
                        // chained requests.
                        docId = obj.doctorInofVo.doctorId;
                        if (!Utils.isEmpty(docId)) {
                            layoutDoc.setVisibility(View.VISIBLE);
                            Utils.showImage(activity, obj.doctorInofVo.headImg, R.drawable.mrtx, ivDocHead);
                            tvDocName.setText(obj.doctorInofVo.doctorName);
                            tvDocJobTitle.setText(obj.doctorInofVo.jobTitle);
                            tvDocHospital.setText(obj.doctorInofVo.hospitalName);
                            tvDocDepart.setText(obj.doctorInofVo.department);
                            tvDocCare.setText("已服务 " + obj.doctorInofVo.serveTotal + "人");

                            // These two ids are set only on this path. When a later load has no
                            // doctor, they keep their earlier values.
                            chatId = obj.doctorInofVo.chatId;
                            groupId = obj.doctorInofVo.groupId;
                        } else {
                            layoutDoc.setVisibility(View.GONE);
                        }

                        // planId is assigned above before these calls, because both requests send
                        // it as recipeId. servId is stored for the meal photo post.
                        servId = obj.servId;
                        getFoodData();
                        getSevenData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                // A server-side failure takes the same logged-out layout as a missing token.
                layoutPlan.setVisibility(View.GONE);
                tvJkzx.setVisibility(View.GONE);
                layoutAsk.setVisibility(View.VISIBLE);
                ivChuFang.setVisibility(View.VISIBLE);
                vTemp.setVisibility(View.GONE);
                checkMenuMode(true);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                // Transport errors, whether there is no network or an HTTP error, also fall back
                // to the logged-out layout.
                layoutPlan.setVisibility(View.GONE);
                tvJkzx.setVisibility(View.GONE);
                layoutAsk.setVisibility(View.VISIBLE);
                ivChuFang.setVisibility(View.VISIBLE);
                vTemp.setVisibility(View.GONE);
                checkMenuMode(true);
            }
        });
    }

    /**
     * 转换改变值符号的颜色
     */
    private int getDataCharColor(int data) {
        // Colour for a change direction code, sharing its codes with getDataChar: 1 gives red and
        // an up arrow, 2 gives green and a down arrow, and 0 or any other value gives dark grey
        // with no arrow.
        String state = "#333333";
        switch (data) {
            case 0:
                state = "#333333";
                break;
            case 1:
                state = "#FF0000";//红
                break;
            case 2:
                state = "#1EB5B0";//绿
                break;
        }
        return Color.parseColor(state);
    }

    /**
     * 改变值
     */
    private String getDataCharValue(double data) {
        // Exactly zero gives the no-change label. Any other value is formatted to one decimal with
        // the default locale, so 2.34 becomes "2.3" and -1.06 becomes "-1.1".
        return data == 0 ? "不变" : String.format("%.1f", data);
    }

    private String getFoodType(int type) {
        // Side effect: the given type is stored as foodType, even when it is not one of 1 to 4,
        // and saveFoodPic later sends that stored value. Types 1 to 4 pick a meal label, and
        // anything else gets the generic meal label.
        foodType = type;
        String state = "餐食";
        if (type == 1) {
            state = "早餐";
        } else if (type == 2) {
            state = "午餐";
        } else if (type == 3) {
            state = "加餐";
        } else if (type == 4) {
            state = "晚餐";
        }
        return state;
    }

    /**
     * 健康周报信息-获取一天的信息（当天日期）
     */
    private void getFoodData() {
        Map<String, String> map = new HashMap<>();
        // Asks for today's meals, using the local date in yyyy-MM-dd, for this user and the plan
        // id stored by getPlanProgress.
        map.put("dateTime", Utils.initTime(System.currentTimeMillis(), "yyyy-MM-dd"));
        map.put("uid", preferences.getUserId());
        map.put("recipeId", planId);
        AsynHttpRequest.httpGet(false, activity, "https://api.healthapp.example/xwjk-member/api/member/user-recipe/today", map, HomeFoodResponse.class, new JsonHttpRepSuccessListener<HomeFoodResponse>() {
            @Override
            public void onRequestSuccess(HomeFoodResponse obj, String describe) {
                try {
                    // An empty list leaves the section's visibility and the previous items
                    // unchanged. A null body throws inside the try and is only logged.
                    if (obj.zfgRecipeCycleItems.size() > 0) {
                        layoutFood.setVisibility(View.VISIBLE);
                        foodList.clear();
                        foodList.addAll(obj.zfgRecipeCycleItems);
                        // The meal time and type are taken from the first item only. saveFoodPic
                        // uses them to tag the next uploaded photo.
                        time = foodList.get(0).time;
                        tvFoodType.setText("今日" + getFoodType(foodList.get(0).type));
                        // The data set changed in place, so notifying the adapter redraws the
                        // list.
                        adapterHomeFood.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
            }
        });
    }

    private String[] getXval(List<String> tongji) {
        // Turns each 8-character date such as yyyyMMdd into "MM-dd" from characters 4-5 and 6-7.
        // Entries of any other length become "-", so the label array always has one entry per
        // input.
        String[] xval = new String[tongji.size()];
        String date;
        for (int i = 0; i < tongji.size(); i++) {
            date = tongji.get(i);
            // Only the length is checked, so any 8-character string is split the same way.
            if (date.length() == 8) {
                xval[i] = date.substring(4, 6) + "-" + date.substring(6, 8);
            } else {
                xval[i] = "-";
            }
        }
        return xval;
    }

    /**
     * X positions are just the indices 0 to n-1, so points are spaced evenly whatever their dates.
     * Three values give 0, 1 and 2. The list is used only for its size.
     */
    private double[] getXvalue(List<Double> tongji) {
        double[] xvalue = new double[tongji.size()];
        for (int i = 0; i < tongji.size(); i++) {
            xvalue[i] = i;
        }
        return xvalue;
    }

    /**
     * Copies the boxed values into a primitive array. A null element throws on unboxing, and the
     * catch in getSevenData handles it.
     */
    private double[] getYal(List<Double> tongji) {
        double[] yal = new double[tongji.size()];
        for (int i = 0; i < tongji.size(); i++) {
            yal[i] = tongji.get(i);
        }
        return yal;
    }

    /**
     * 健康周报信息-获取7天的信息（只有曲线和体重尺寸）
     */
    private void getSevenData() {
        Map<String, String> map = new HashMap<>();
        // Needs the planId stored by getPlanProgress; this request is only sent from that
        // callback.
        map.put("recipeId", planId);
        AsynHttpRequest.httpGet(false, activity, "https://api.healthapp.example/xwjk-member/api/member/user-recipe/userWeightChange", map, HomeDataResponse.class, new JsonHttpRepSuccessListener<HomeDataResponse>() {
            @Override
            public void onRequestSuccess(HomeDataResponse obj, String describe) {
                try {
                    int size = obj.xAxis.size();
                    int size1 = obj.series.size();

                    // Both lists must be non-empty. Because the same index is used to pick from
                    // both, they are expected to be the same length.
                    if (size > 0 && size1 > 0) {
                        layoutChart.setVisibility(View.VISIBLE);
                        //均匀取7个数据点
                        llChart.removeAllViews();
                        List<String> xVal = new ArrayList<>();
                        List<Double> yVal = new ArrayList<>();
                        // Samples at most seven points evenly from the weight series. The picks
                        // are indices (i + 1) * size / 7 - 1 for i from 0 to 6, so the last pick
                        // is always the newest point. For 30 points indices 3, 7, 11, 16, 20, 24
                        // and 29 are drawn. For 14 points the last pick is index 13. Fewer than
                        // seven points gives site 0, and every point is drawn.
                        int site = size / 7;
                        if (site >= 1) {
                            for (int i = 0; i < 7; i++) {
                                xVal.add(obj.xAxis.get((i + 1) * size / 7 - 1));
                                yVal.add(obj.series.get((i + 1) * size / 7 - 1));
                            }
                        } else {
                            xVal.addAll(obj.xAxis);
                            yVal.addAll(obj.series);
                        }
                        //更换图表
                        reportChart.xVal = getXval(xVal);
                        reportChart.yValue = getYal(yVal);
                        reportChart.xValue = getXvalue(yVal);

                        // execute builds a new view from the updated arrays; the reused
                        // reportChart keeps the label set in initView.
                        llChart.addView(reportChart.execute(activity));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {

            }
        });
    }

    /**
     * 个人信息-获取个人详情（咨询医生）
     */
    private void getDoctorData() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://api.healthapp.example/xwjk-member/api/member/doctor/ask/last", map, DoctorDataResponse.class, new JsonHttpRepSuccessListener<DoctorDataResponse>() {
            @Override
            public void onRequestSuccess(DoctorDataResponse obj, String describe) {
                if (obj != null) {
                    try {
                        //显示我的咨询医生
                        layoutDoc.setVisibility(View.VISIBLE);
                        Utils.showImage(activity, obj.img, R.drawable.mrtx, ivDocHead);
                        tvDocName.setText(obj.realname);
                        tvDocJobTitle.setText(obj.professional);
                        tvDocHospital.setText(obj.hospital);
                        tvDocDepart.setText(obj.department);
                        tvDocCare.setText("已服务 " + obj.followNum + "人");
                        docId = obj.doctorId;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
            }
        });
    }

    /**
     * 首页顶部banner
     */
    private void getHomeBanner() {
        Map<String, String> map = new HashMap<>();
        // Type "3" selects the top carousel banners; getRecommendBanner uses type "2" on the same
        // endpoint.
        map.put("type", "3");
        AsynHttpRequest.httpGet(false, activity, "https://api.healthapp.example/xwjk-member/api/member/banner", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int size = obj.length();
                    // An empty array hides the carousel. A failed request leaves it as the layout
                    // declares it.
                    if (size > 0) {
                        banner2.setVisibility(View.VISIBLE);
                        List<String> images = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject = obj.getJSONObject(i);
                            // Each element is parsed into the same response type used for the
                            // bottom banners. The entry and its image are added at the same
                            // position, which OnBannerClick depends on.
                            RecommendBannerResponse response = new Gson().fromJson(jsonObject.toString(), RecommendBannerResponse.class);
                            bannerList.add(response);
                            images.add(response.img);
                        }
                        // The fragment is the carousel's click listener, so taps go to
                        // OnBannerClick with the page position.
                        banner2.setImages(images).
                                setImageLoader(new GlideImageLoader()).
                                setOnBannerListener(HomeFragment.this).
                                start();
                    } else {
                        // Also reached when the array is empty after a reload; bannerList is not
                        // cleared here.
                        banner2.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
            }
        });
    }

    /**
     * 查询搜索健康资讯，跑马灯显示
     */
    private void getSearchData() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://api.healthapp.example/xwjk-member/api/member/article/list/roll", map, SearchHealthResponse.class, new JsonHttpRepSuccessListener<SearchHealthResponse>() {
            @Override
            public void onRequestSuccess(SearchHealthResponse obj, String describe) {
                try {
                    List<SearchHealthResponse.SearchHealth> data = obj.data;
                    int size = data.size();
                    // Only the titles are shown in the vertical marquee; the items' other fields
                    // are not kept.
                    List<String> infos = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        infos.add(data.get(i).title);
                    }
                    tvSearch.startWithList(infos, R.anim.anim_bottom_in, R.anim.anim_top_out);

                    tvSearch.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, TextView textView) {
                            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(Utils.isEmpty(preferences.getToken()) ? LoginWayAc.class : SearchAc.class);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
            }
        });
    }

    /**
     * 服务案例-推荐
     */
    private void getServiceExam() {
        Map<String, String> map = new HashMap<>();
        // Requests page 1 with two items, one for each service-case slot on the page.
        map.put("pageSize", "2");
        map.put("currentPage", "1");
        AsynHttpRequest.httpGet(false, activity, "https://api.healthapp.example/xwjk-member/api/member/recipe/index", map, ServiceExamResponse.class, new JsonHttpRepSuccessListener<ServiceExamResponse>() {
            @Override
            public void onRequestSuccess(ServiceExamResponse obj, String describe) {
                try {
                    // Slots are filled in order, and a missing item leaves its slot's text and tag
                    // unchanged. A null tag makes the matching onClick case return without opening
                    // anything.
                    if (obj.data.size() > 0) {
                        tvTitle.setText(obj.data.get(0).title);
                        tvContent.setText(obj.data.get(0).summary);
                        // The tag carries the case id that onClick appends to the detail page
                        // address, cast to String.
                        tvTitle.setTag(obj.data.get(0).scienceId);
                    }
                    if (obj.data.size() > 1) {
                        tvTitle2.setText(obj.data.get(1).title);
                        tvContent2.setText(obj.data.get(1).summary);
                        tvTitle2.setTag(obj.data.get(1).scienceId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
            }
        });
    }

    /**
     * 老师说-推荐
     */
    private void getTeacherSay() {
        Map<String, String> map = new HashMap<>();
        // Page 1 with three items, one for each teacher-post slot; slots are filled in order as
        // above.
        map.put("pageSize", "3");
        map.put("currentPage", "1");
        AsynHttpRequest.httpGet(false, activity, "https://api.healthapp.example/xwjk-member/api/member/post/list/index", map, TeacherSayResponse.class, new JsonHttpRepSuccessListener<TeacherSayResponse>() {
            @Override
            public void onRequestSuccess(TeacherSayResponse obj, String describe) {
                try {
                    if (obj.data.size() > 0) {
                        tvSay.setText(obj.data.get(0).content);
                        // The post id is kept as a tag and read back as a String by onClick when
                        // building the detail page address.
                        tvSay.setTag(obj.data.get(0).id);
                    }
                    if (obj.data.size() > 1) {
                        tvSay2.setText(obj.data.get(1).content);
                        tvSay2.setTag(obj.data.get(1).id);
                    }
                    if (obj.data.size() > 2) {
                        tvSay3.setText(obj.data.get(2).content);
                        tvSay3.setTag(obj.data.get(2).id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
            }
        });
    }

    /**
     * 首页底部banner
     */
    private void getRecommendBanner() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "2");
        AsynHttpRequest.httpGet(false, activity, "https://api.healthapp.example/xwjk-member/api/member/banner", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    // One layout params object with a 20dp top margin is shared by every inflated
                    // banner image; each image stretches to the parent's width.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = Utils.dp2px(activity, 20);
                    int size = obj.length();
                    ImageView iv;
                    // An empty array leaves the whole section as the layout declares it. This
                    // method is only called from the first onCreateView, so images are not added
                    // twice for the same view.
                    if (size > 0) {
                        layoutRecommendAll.setVisibility(View.VISIBLE);
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject = obj.getJSONObject(i);
                            RecommendBannerResponse banner = new Gson().fromJson(jsonObject.toString(), RecommendBannerResponse.class);
                            // Inflated without a parent, so the root's XML layout params are
                            // dropped and the shared params are set just below.
                            iv = (ImageView) LayoutInflater.from(activity).inflate(R.layout.view_home_recommend, null);
                            iv.setLayoutParams(params);
                            Utils.showImage(activity, banner.img, R.drawable.no_banner, iv);
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Login is checked when the image is tapped, so logging in
                                    // later makes existing banners open directly.
                                    if (Utils.isEmpty(preferences.getToken())) {
                                        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginWayAc.class);
                                        return;
                                    }
                                    // Routing: "article" opens the article detail with eventValue;
                                    // an empty eventKey opens the web page with the banner's title
                                    // and url; any other key opens the course detail with
                                    // eventValue. Each listener captures its own parsed banner.
                                    if ("article".equals(banner.eventKey)) {
                                        //文章类型
                                        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, KPDetailsAc.class).putExtra("articleId", banner.eventValue));
                                    } else {
                                        if (Utils.isEmpty(banner.eventKey)) {
                                            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                                                    putExtra("title", banner.title).
                                                    putExtra("url", banner.url));
                                        } else {
                                            //其他类型
                                            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, KCDetailsAc.class).putExtra("kcId", banner.eventValue));
                                        }
                                    }
                                }
                            });
                            // Images are appended in array order below any views already in the
                            // container.
                            layoutRecommend.addView(iv);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
            }
        });
    }

    /**
     * 更新个人信息
     */
    private void getUserDataForUpdate() {
        // Without a token there is no profile to load, and the stored name and avatar are left as
        // they are.
        if (Utils.isEmpty(preferences.getToken())) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://api.healthapp.example/xwjk-member/api/member/userinfo", map, UserDataResponse.class, new JsonHttpRepSuccessListener<UserDataResponse>() {
            @Override
            public void onRequestSuccess(UserDataResponse obj, String describe) {
                try {
                    // The display name prefers the nickname, then the real name, then a fixed
                    // fallback label, so an empty nickname with a real name set shows the real
                    // name.
                    String name = "匿名用户";
                    if (!Utils.isEmpty(obj.nickname)) {
                        name = obj.nickname;
                    } else if (!Utils.isEmpty(obj.realname)) {
                        name = obj.realname;
                    }
                    // The name and avatar are stored in the app preferences and in the chat
                    // PreferenceManager; an empty avatar is also stored as it came.
                    preferences.setName(name);
                    preferences.setHead(obj.gyhHeadimg);
                    PreferenceManager.getInstance().setCurrentUserNick(name);
                    // The chat profile is updated only for a non-empty avatar. The local avatar
                    // copies change only after EMClient reports success; on error nothing is
                    // changed.
                    if (!Utils.isEmpty(obj.gyhHeadimg)) {
                        EMClient.getInstance().userInfoManager().updateOwnInfoByAttribute(EMUserInfo.EMUserInfoType.AVATAR_URL, obj.gyhHeadimg, new EMValueCallBack<String>() {
                            @Override
                            public void onSuccess(String value) {
                                PreferenceManager.getInstance().setCurrentUserAvatar(obj.gyhHeadimg);
                                DemoHelper.getInstance().getUserProfileManager().updateUserAvatar(obj.gyhHeadimg);
                            }

                            @Override
                            public void onError(int error, String errorMsg) {
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {

            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {

            }
        });
    }

    /**
     * 未读通知数量
     */
    public void getUnReadNoticeNum() {
        // Logged out: no request is made and the badge keeps its current state.
        if (Utils.isEmpty(preferences.getToken())) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://api.healthapp.example/xwjk-member/api/member/message/notice/unread", map, UnReadNumResponse.class, new JsonHttpRepSuccessListener<UnReadNumResponse>() {
            @Override
            public void onRequestSuccess(UnReadNumResponse obj, String describe) {
                try {
                    // The two counts are fetched in sequence. The chat request starts only after
                    // the notice count arrives, and it receives that count. If the notice request
                    // fails, the badge is not updated.
                    getUnReadChatNum(obj.total);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
            }
        });
    }

    /**
     * 未读聊天数量
     */
    private void getUnReadChatNum(final int num1) {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://api.healthapp.example/xwjk-member/api/member/message/chat/unread", map, UnReadNumResponse.class, new JsonHttpRepSuccessListener<UnReadNumResponse>() {
            @Override
            public void onRequestSuccess(UnReadNumResponse obj, String describe) {
                try {
                    int num2 = obj.total;
                    // The badge shows the sum: 3 notices and 2 chats show "5". A sum of 0 or less
                    // hides it.
                    int num = num1 + num2;
                    if (num > 0) {
                        tvMsgNum.setVisibility(View.VISIBLE);
                        tvMsgNum.setText(String.valueOf(num));
                    } else {
                        tvMsgNum.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
            }
        });
    }

    /**
     * 获取咨询会话并进入聊天
     */
    private void getChatDoc() {
        try {
            JSONObject object = new JSONObject();
            // Posts an empty JSON body; the server answers with the consultation chat to open.
            // This call passes true as the first argument, unlike the GETs in this class.
            AsynHttpRequest.httpPost(true, activity, "https://api.healthapp.example/xwjk-im/api/im/users/chat", object, ChatDocResponse.class, new JsonHttpRepSuccessListener<ChatDocResponse>() {
                @Override
                public void onRequestSuccess(ChatDocResponse obj, String describe) {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, ChartAc.class)
                            .putExtra("cid", obj.chatId));
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    // Server failures show the server's message; transport errors show a fixed
                    // network message.
                    Utils.showToast(activity, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    Utils.showToast(activity, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 健康顾问个人问题
     */
    private void getUserData() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://api.healthapp.example/xwjk-member/api/member/userinfo", map, UserDataResponse.class, new JsonHttpRepSuccessListener<UserDataResponse>() {
            @Override
            public void onRequestSuccess(UserDataResponse obj, String describe) {
                try {
                    // An empty expect field sends the user to PurposeChatAc first. Otherwise
                    // getChatDoc opens the consultation directly, so the consult entry costs one
                    // or two requests.
                    if (Utils.isEmpty(obj.expect)) {
                        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(PurposeChatAc.class);
                    } else {
                        getChatDoc();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                Utils.showToast(activity, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(activity, "网络开小差啦");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. Then a missing token sends every click here to
        // login, including the fat-scale, web and upload entries.
        super.onClick(v);
        if (Utils.isEmpty(preferences.getToken())) {
            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginWayAc.class);
            return;
        }
        String url = "";
        switch (v.getId()) {
            case R.id.btn_home_fat:
            case R.id.btn_home_fat2:
                // A stored device selection opens the measuring screen. Otherwise device selection
                // opens with isFirst set to true.
                if (!Utils.isEmpty(preferences.getDeviceSelect())) {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(FatCountActivity.class);
                } else {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, SelectDeviceActivity.class).putExtra("isFirst", true));
                }
                break;
            case R.id.layout_home_jkpc:
                //健康评测
                url = "https://api.healthapp.example/h5/index.html#/pages/tools/healthAssess/healthAssess?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "健康评测").
                        putExtra("url", url), 0);
                break;
            case R.id.layout_home_jkzx:
            case R.id.tv_home_jkzx:
                //健康咨询
                getUserData();
                break;
            case R.id.layout_home_plan:
                url = "https://api.healthapp.example/h5/index.html#/pages/project/proList/proList?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "我的方案").
                        putExtra("url", url), 0);
                break;
            case R.id.tv_home_fxpg:
                //风险评估
                url = "https://wx.healthapp.example/agyx/index.html#/pages/fxpj/fxpj?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "风险评估").
                        putExtra("url", url), 0);
                break;
            case R.id.tv_home_jkcp:
                //健康测评
                url = "https://api.healthapp.example/h5/index.html#/pages/tools/healthAssess/healthAssess?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "健康测评").
                        putExtra("url", url), 0);
                break;
            case R.id.tv_home_mzyy:
                //门诊预约
                url = "https://wx.healthapp.example/agyx/index.html#/pages/zzz/appointment/appointment?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "门诊预约").
                        putExtra("url", url), 0);
                break;
            case R.id.tv_home_bgjd:
                //报告解读
                url = "https://api.healthapp.example/h5/index.html#/pages/project/reportRead/reportRead?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "报告解读").
                        putExtra("url", url), 0);
                break;
            case R.id.iv_home_chufang:
                //健康饮食处方
                url = "https://api.healthapp.example/h5/index.html#/pages/digitalMedical/firstPage/index?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId() + "&userid=" + preferences.getUserId();
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "健康饮食处方").
                        putExtra("url", url), 0);
                break;
            case R.id.layout_home_doc:
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, DetailsInfoAc.class).
                        putExtra("docId", docId).
                        putExtra("chatId", chatId).
                        putExtra("groupId", groupId).
                        putExtra("isChat", true));
                break;
            case R.id.tv_home_jkkp:
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(KPAc.class);
                break;
            case R.id.layout_home_search:
            case R.id.tv_home_search_submit:
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(SearchAc.class);
                break;
            case R.id.layout_home_msg:
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(MsgAc2.class);
                break;
            case R.id.tv_home_check:
                //查看全部
                url = "https://api.healthapp.example/h5/index.html#/pages/project/proList/proList?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "我的方案").
                        putExtra("url", url), 0);
                break;
            case R.id.tv_home_upload:
                //上传餐品
                PermissionHelper.getStorageAndCameraPermission(activity, new PermissionHelper.PermissionListener() {
                    @Override
                    public void allow() {
                        showPhotoDialog();
                    }
                });
                break;
            case R.id.tv_home_fwal_more:
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "服务案例").
                        putExtra("url", "https://www.healthapp.example/gyh_weixin/healthweek/activityIndex.htm"), 0);
                break;
            case R.id.tv_home_yyss_more:
                // Same pattern as the other web entries, with a fixed currentNum of 1 appended.
                url = "https://wx.healthapp.example/agyx/index.html#/pages/newDiscover/index?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId() + "&currentNum=" + 1;
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "营养师说").
                        putExtra("url", url), 0);
                break;
            case R.id.layout_home_se:
                // A slot whose preview never loaded has no tag, and the click is ignored.
                if (tvTitle.getTag() == null) {
                    return;
                }
                url = "https://www.healthapp.example/gyh_weixin/healthweek/knowdetail.htm?id=" + (String) tvTitle.getTag();
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "服务案例").
                        putExtra("url", url), 0);
                break;
            case R.id.layout_home_se2:
                if (tvTitle2.getTag() == null) {
                    return;
                }
                url = "https://www.healthapp.example/gyh_weixin/healthweek/knowdetail.htm?id=" + (String) tvTitle2.getTag();
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "服务案例").
                        putExtra("url", url), 0);
                break;
            case R.id.layout_home_yyss:
                if (tvSay.getTag() == null) {
                    return;
                }
                // Tags are set by getTeacherSay and cast back to String to form the id parameter.
                String tag1 = (String) tvSay.getTag();
                url = "https://wx.healthapp.example/agyx/index.html#/pages/newDiscover/topic/topic_dy_detail/topic_dy_detail?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId() + "&id=" + tag1;
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "营养师说").
                        putExtra("url", url), 0);
                break;
            case R.id.layout_home_yyss2:
                if (tvSay2.getTag() == null) {
                    return;
                }
                String tag2 = (String) tvSay2.getTag();
                url = "https://wx.healthapp.example/agyx/index.html#/pages/newDiscover/topic/topic_dy_detail/topic_dy_detail?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId() + "&id=" + tag2;
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "营养师说").
                        putExtra("url", url), 0);
                break;
            case R.id.layout_home_yyss3:
                if (tvSay3.getTag() == null) {
                    return;
                }
                String tag3 = (String) tvSay3.getTag();
                url = "https://wx.healthapp.example/agyx/index.html#/pages/newDiscover/topic/topic_dy_detail/topic_dy_detail?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId() + "&id=" + tag3;
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "营养师说").
                        putExtra("url", url), 0);
                break;
        }
    }

    private void showPhotoDialog() {
        // The dialog is built on first use and reused afterwards, so the listener is registered
        // once.
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(activity);
            selectPictureDialog.setOnSelectPictureListener(this);
        }
        selectPictureDialog.show();
    }

    @Override
    public void OnBannerClick(int position) {
        // The position indexes bannerList, which getHomeBanner fills in the same order as the
        // images.
        RecommendBannerResponse response = bannerList.get(position);
        // Login is required only when the banner's isLogin is 1; other banners open even when
        // logged out.
        if (Utils.isEmpty(preferences.getToken()) && response.isLogin == 1) {
            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginWayAc.class);
            return;
        }
        if (!Utils.isEmpty(response.eventKey)) {
            // eventType 1 is checked before the eventKey values, so a banner with eventType 1 and
            // eventKey "article" opens its url in WebAc rather than the article screen.
            if (response.eventType == 1) {
                //跳转H5页面
                String url = response.url;
                // #USERID# is replaced with the ECS user id and #SOURCE# with "app". Each
                // replacement runs only when the placeholder is present.
                if (!Utils.isEmpty(url) && url.contains("#USERID#")) {
                    String ecsUserId = preferences.getECSUserId();
                    url = url.replace("#USERID#", ecsUserId);
                }
                if (!Utils.isEmpty(url) && url.contains("#SOURCE#")) {
                    url = url.replace("#SOURCE#", "app");
                }
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", response.title).
                        putExtra("url", url));
            } else if (response.eventKey.equals("article")) {
                //跳转资讯页面
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, KPDetailsAc.class).
                        putExtra("articleId", response.eventValue));
            } else if (response.eventKey.equals("mall")) {
                // The mall page mixes both ids: uid is the ECS user id, while zfg_id is the app
                // user id; the goods id comes from eventValue.
                String url = "https://api.healthapp.example/h5/index.html#pages/mall/goodsDetail/goodsDetail?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getECSUserId() + "&zfg_id=" + preferences.getUserId() + "&goodsId=" + response.eventValue;
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", "商城").
                        putExtra("url", url));
            } else {
                //跳转详情页
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, KCDetailsAc.class).putExtra("kcId", response.eventValue));
            }
        } else {
            // With no eventKey the url opens with an empty title, or for eventType 1 with its title
            // and placeholders filled. With no url, nothing happens.
            if (!Utils.isEmpty(response.url)) {
                //跳转H5页面
                String url = response.url;
                // Replacing a placeholder that is absent leaves the string unchanged, so both
                // replacements can be chained without a presence check.
                if (response.eventType == 1) {
                    url = url.replace("#USERID#", preferences.getECSUserId()).replace("#SOURCE#", "app");
                }
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).
                        putExtra("title", response.eventType == 1 ? response.title : "").
                        putExtra("url", url));
            }
        }
    }

    //部分环信

    /**
     * select pic from camera
     */
    protected void selectPicFromCamera() {
        // Without external storage the capture is not started and cameraFile keeps its previous
        // value.
        if (!checkSdCardExist()) {
            return;
        }
        // The file name joins the current chat user name and the current time in milliseconds, so
        // each capture gets a new file in the chat image directory.
        cameraFile = new File(PathUtil.getInstance().getImagePath(), EMClient.getInstance().getCurrentUser()
                + System.currentTimeMillis() + ".jpg");
        // Creates the directory chain so the camera app can write the file.
        cameraFile.getParentFile().mkdirs();
        // EXTRA_OUTPUT tells the camera to write the photo to cameraFile through a content Uri.
        // The result Intent is therefore not needed to find the image.
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        EaseCompat.getUriForFile(activity, cameraFile)),
                REQUEST_CODE_CAMERA);
    }

    protected boolean checkSdCardExist() {
        return EaseCommonUtils.isSdcardExist();
    }

    /**
     * select local image
     */
    protected void selectPicFromLocal() {
        // Opens the system picker. Its result comes back to onActivityResult with code 3.
        EaseCompat.openImage(this, REQUEST_CODE_LOCAL);
    }

    public void onActivityResultForCamera(Intent data) {
        // The file exists only if the camera wrote to it; otherwise the crop is not started and
        // nothing is uploaded.
        if (cameraFile != null && cameraFile.exists()) {
            startCrop(Uri.fromFile(cameraFile));
        }
    }

    /**
     * get local image
     */
    public void onActivityResultForLocalPhotos(Intent data) {
        // The picker returns the chosen image's Uri in the data field; a null Intent or Uri starts
        // nothing.
        if (data != null) {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                startCrop(selectedImage);
            }
        }
    }

    private void startCrop(Uri sourceUri) {
        // Crops to a 1:1 square of at most 500x500 pixels into a fixed file in the cache
        // directory, so each crop overwrites the previous one.
        UCrop.of(
                (sourceUri),
                Uri.fromFile(new File(activity.getCacheDir(), "SampleCropImage.jpeg")))
                .withAspectRatio(1, 1)
                .withMaxResultSize(500, 500)
                .start(activity, UCrop.REQUEST_CROP);
    }

    public void cropDone(Intent data) {
        // Reads the cropped image's Uri from the crop result and resolves it to a file path.
        final Uri resultUri = UCrop.getOutput(data);
        String filePath = EaseFileUtils.getFilePath(activity, resultUri);
        // An unresolvable path or a missing file stops here without showing the dialog or
        // uploading.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                // A new loading dialog is made for each upload. Back presses are intercepted while
                // it shows, and onUpLoadImageDone closes it.
                ld = new LoadingDialog(activity);
                ld.setInterceptBack(true).
                        setLoadingText("加载中...").
                        setLoadStyle(0);
                ld.show();
                filePathForUpload = filePath;
                // The path goes to the task through filePathForUpload; the empty-string argument
                // is not read.
                new UploadPic().execute("");
            }
        }
    }

    /**
     * Background task that runs the blocking upload off the main thread. Its result is delivered
     * through onUpLoadImageDone, not through the return value.
     */
    class UploadPic extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Upload exceptions are caught and only logged.
                uploadImage.upload(filePathForUpload);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSelectDone(boolean type) {
        if (type) {
            selectPicFromCamera();
        } else {
            selectPicFromLocal();
        }
    }

    @Override
    public void onUpLoadImageDone(String data) {
        // ld is expected to be non-null here, since cropDone creates it before the upload starts.
        // A response whose code is not "0", or an empty response, closes the dialog and shows the
        // failure toast.
        ld.close();
        try {
            // The expected response is a JSON object whose "code" is "0" on success, with the
            // uploaded file's url under "data".
            if (!Utils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                String code = jsonObject.getString("code");
                if (code.equals("0")) {
                    JSONObject dataResult = jsonObject.getJSONObject("data");
                    String json = dataResult.toString();
                    UploadResponse response = new Gson().fromJson(json, UploadResponse.class);
                    // The uploaded image's url is then attached to the current meal in a second
                    // request.
                    saveFoodPic(response.url);
                } else {
                    Utils.showToast(activity, "上传图片失败");
                }
            } else {
                Utils.showToast(activity, "上传图片失败");
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; by then the dialog is already closed and no toast is
            // shown.
            e.printStackTrace();
        }
    }

    /**
     * 餐品上传
     */
    private void saveFoodPic(String url) {
        try {
            long timeMillis = System.currentTimeMillis();
            JSONObject object = new JSONObject();
            // The payload carries today's date, the meal type and time from the first meal item,
            // and the servId from the plan. If meals or the plan never loaded, type is "0";
            // org.json's put with a null value removes the key, so a null time or servId is left
            // out of the body.
            object.put("dateTime", Utils.initTime(timeMillis, "yyyy-MM-dd"));
            object.put("type", String.valueOf(foodType));
            object.put("img", url);
            object.put("serveId", servId);
            object.put("time", time);
            AsynHttpRequest.httpPost(false, activity, "https://api.healthapp.example/xwjk-member/api/member/recipe/img/upload", object, Object.class, new JsonHttpRepSuccessListener<Object>() {
                @Override
                public void onRequestSuccess(Object obj, String describe) {
                    // The null check guards each callback; the dialog may already have been closed
                    // in onUpLoadImageDone.
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(activity, "上传餐图成功");
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(activity, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(activity, "网络开小差啦");
                }
            });
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. The crop result does not arrive here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA: // capture new image
                    onActivityResultForCamera(data);
                    break;
                case REQUEST_CODE_LOCAL:  // send local image
                    onActivityResultForLocalPhotos(data);
                    break;
            }
        }
    }

    /**
     * 获取改变值
     */
    private String getDataChar(int data) {
        // Arrow for a change direction code: 1 gives up, 2 gives down, and any other value gives
        // an empty string. It uses the same codes as getDataCharColor.
        String state = "";
        switch (data) {
            case 1:
                state = "↑";
                break;
            case 2:
                state = "↓";
                break;
        }
        return state;
    }

    private String getDayStr(int i) {
        String s = "日";
        if (i == 1) {
            s = "一";
        } else if (i == 2) {
            s = "二";
        } else if (i == 3) {
            s = "三";
        } else if (i == 4) {
            s = "四";
        } else if (i == 5) {
            s = "五";
        } else if (i == 6) {
            s = "六";
        } else if (i == 7) {
            s = "日";
        }
        return s;
    }
}
