/*
 * Home screen fragment that shows the user's weight-goal progress, today's calorie balance, six
 * record cards, a promotional banner and a text menu. All of its data comes from asynchronous GET
 * requests whose success callbacks write straight into the views found in onViewCreated. The
 * banner and menu load once per view, while the target, health, record-card and plan data reload
 * on every onResume and whenever the fragment is shown again after being hidden. Taps either open
 * an in-app web page, built from the stored token, user id and today's date, or start a native
 * activity. The six record cards live in one list that is filled with placeholders first and then
 * patched by index.
 */
package com.oblatra.xwjk.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.common.PermissionHelper;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.Gson;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.CustomCameraAc;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.RecordAdapter;
import com.oblatra.xwjk.adapter.TxtAdapter;
import com.oblatra.xwjk.mine.FatCountActivity;
import com.oblatra.xwjk.mine.SelectDeviceActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.HomeMenuResponse;
import com.oblatra.xwjk.response.MyDimensionResponse;
import com.oblatra.xwjk.response.MyHealthyResponse;
import com.oblatra.xwjk.response.MyTargetResponse;
import com.oblatra.xwjk.response.PlanProgressResponse;
import com.oblatra.xwjk.response.RecommendBannerResponse;
import com.oblatra.xwjk.response.RecordBean;
import com.oblatra.xwjk.response.UserInfoBean;
import com.oblatra.xwjk.tools.GlideImageLoader;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ProcessLineView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页V2
 */
public class HealthRecordFragment2 extends BaseFragment implements OnBannerListener {

    /**
     * Card list shared by initData, the adapter and getMyDimension. Its order is fixed (girth,
     * urine ketone, blood sugar, blood pressure, water, sleep) because getMyDimension updates
     * entries by position 0 to 5.
     */
    private final List<RecordBean> recordList = new ArrayList<>();
    /**
     * Found in onViewCreated; the request callbacks write to these and assume they are already
     * set.
     */
    private TextView tvCurrent, tvGlob, tvHot, tvJianYi, tv1;
    private RecordAdapter recordAdapter;
    private Banner banner2;
    /**
     * Banner entries kept in the same order as the image URLs handed to the banner, so a click
     * position indexes straight into this list.
     */
    private List<RecommendBannerResponse> bannerList;
    private TextView tvCreate;
    private TextView txTxt;
    private RecyclerView txtRecycler;
    private TxtAdapter txtAdapter;
    private ProcessLineView viewProcess;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout_ attributes are not resolved
        // against the container. initData runs before any view exists so the adapter made in
        // onViewCreated starts with all six placeholder cards.
        View layout = inflater.inflate(R.layout.ac_health_record2, null);
        initData();
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStatusBarHeight(view);
        tvCreate = view.findViewById(R.id.tvCreate);
        tvCurrent = view.findViewById(R.id.tvCurrent);
        tvGlob = view.findViewById(R.id.tvGlob);
        tv1 = view.findViewById(R.id.tv1);
        tvHot = view.findViewById(R.id.tvHot);
        tvJianYi = view.findViewById(R.id.tvJianYi);
        viewProcess = view.findViewById(R.id.viewProcess);

        // Each of these views reports taps to this fragment's onClick, which switches on the view
        // id.
        view.findViewById(R.id.tvPot).setOnClickListener(this);
        view.findViewById(R.id.tvCheng).setOnClickListener(this);
        view.findViewById(R.id.tvShouChen).setOnClickListener(this);
        view.findViewById(R.id.tvZao).setOnClickListener(this);
        view.findViewById(R.id.tvWu).setOnClickListener(this);
        view.findViewById(R.id.tvWan).setOnClickListener(this);
        view.findViewById(R.id.tvJia).setOnClickListener(this);
        view.findViewById(R.id.tvYun).setOnClickListener(this);
        view.findViewById(R.id.tvJianYi).setOnClickListener(this);
        view.findViewById(R.id.tvTake).setOnClickListener(this);
        view.findViewById(R.id.clRecord).setOnClickListener(this);
        RecyclerView recordRecycler = view.findViewById(R.id.recordRecycler);
        // The adapter gets the same list object that getMyDimension later mutates and hands back
        // through setList.
        recordRecycler.setAdapter(recordAdapter = new RecordAdapter(requireContext(), preferences));
        recordAdapter.setList(recordList);

        txTxt = view.findViewById(R.id.txTxt);
        txtRecycler = view.findViewById(R.id.txtRecycler);
        txtRecycler.setAdapter(txtAdapter = new TxtAdapter(requireContext(), preferences));

        // A fresh list for each created view, so getHomeBanner, which only appends, starts from
        // empty.
        bannerList = new ArrayList<>();
        banner2 = view.findViewById(R.id.banner2);
        // Gives the banner a rounded-rectangle outline with a 10dp corner radius, sized from the
        // view's current width and height.
        banner2.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Utils.dp2px(requireContext(), 10));
            }
        });
        // Without clipping, the outline would only affect shadows, and the banner images would
        // keep square corners.
        banner2.setClipToOutline(true);


        getUserInfo();

        // The banner and menu are fetched only here, once per view; the per-day figures are
        // refreshed in onResume and onHiddenChanged instead.
        getHomeBanner();
        getHomeMenuList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The four requests are independent and may finish in any order; each callback only
        // touches its own views or its own card entries.
        getMyTarget();
        getMyHealthy();
        getMyDimension();
        getPlanProgress();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // With show/hide fragment transactions onResume does not run again, so this refreshes the
        // same four data sets when the fragment becomes visible.
        if (!hidden) {
            getMyTarget();
            getMyHealthy();
            getMyDimension();
            getPlanProgress();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Query parameter names, used when building the plan and diet-record URLs below.
        String token = "token";
        String uid = "uid";
        String url = "";
        String title = "";
        // Each web case sets a title and a URL. The device and camera cases start their own
        // activities and leave the URL empty, so the method returns early at the check below.
        switch (v.getId()) {
            case R.id.tvZao://早餐
                title = "添加早餐";
                // The type parameter tells the page which meal is meant: breakfast 1, lunch 2,
                // dinner 4, snack 3. The date is the current time formatted as yyyy-MM-dd.
                url = "https://apis.health.example/h5/index.html#/pages/tools/recordFood/addFood?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&type=1&date=" + TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd");
                break;
            case R.id.tvWu://午餐
                title = "添加午餐";
                url = "https://apis.health.example/h5/index.html#/pages/tools/recordFood/addFood?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&type=2&date=" + TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd");
                break;
            case R.id.tvWan://晚餐
                title = "添加晚餐";
                url = "https://apis.health.example/h5/index.html#/pages/tools/recordFood/addFood?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&type=4&date=" + TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd");
                break;
            case R.id.tvJia://加餐
                title = "添加加餐";
                url = "https://apis.health.example/h5/index.html#/pages/tools/recordFood/addFood?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&type=3&date=" + TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd");
                break;
            case R.id.tvYun://运动
                title = "添加运动";
                url = "https://apis.health.example/h5/index.html#/pages/tools/recordFood/addSport?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&date=" + TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd");
                break;
            case R.id.tvShouChen://记录体重
                title = "记录体重";
                // The zfg_id parameter is given the same stored user id as uid.
                url = "https://apis.health.example/h5/index.html#/pages/tools/recordWeight/recordWeight?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId()
                        + "&zfg_id=" + preferences.getUserId();
                break;
            case R.id.tvCheng://成份体检
                // If a device selection is stored (non-empty per Utils.isEmpty), FatCountActivity
                // opens with fromCheng set. Otherwise the device picker opens with isFirst set.
                if (!Utils.isEmpty(preferences.getDeviceSelect())) {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, FatCountActivity.class).putExtra("fromCheng", true));
                } else {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, SelectDeviceActivity.class).putExtra("isFirst", true));
                }
                break;
            case R.id.tvPot://健康报告
                url = "https://apis.health.example/h5/index.html#/pages/project/summReport/summReport";
                title = "健康报告";
                // Unlike the other pages, this URL gets its login parameters from Utils.getJumpUrl
                // rather than inline concatenation.
                url = Utils.getJumpUrl(url, preferences);
                break;
            case R.id.tvJianYi://健康方案
                url = "https://apis.health.example/h5/index.html#/pages/project/proList/proList?from=app&SOURCE=APP&"+token+"="+ preferences.getToken() +"&"+uid+"=" + preferences.getUserId()+ "&" + "zfg_id=" + preferences.getUserId();
                title = "我的方案";
                break;
            case R.id.clRecord://饮食记录
                title = getString(R.string.record_title);
                url = "https://apis.health.example/h5/index.html#/pages/tools/recordFood/recordFood?from=app&SOURCE=APP&" + token + "=" + preferences.getToken() + "&"
                        +  uid + "=" + preferences.getUserId() + "&date=" + TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd");
                break;
            case R.id.tvTake:
                // The camera screen opens only from the listener's allow callback, so a denied
                // permission simply leaves the user on this screen.
                PermissionHelper.getStorageAndCameraPermission(getActivity(), new PermissionHelper.PermissionListener() {
                    @Override
                    public void allow() {
                        startActivity(new Intent(getActivity(), CustomCameraAc.class));
                    }
                });
                break;
        }
        // Stops for the device and camera cases and for any id not listed, since none of them set
        // a URL.
        if (Utils.isEmpty(url)) return;
        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).putExtra("title", title).putExtra("url", url), 0);
    }

    /**
     * 获取我的目标
     */
    private void getMyTarget() {
        // No query parameters are sent; the request carries only what AsynHttpRequest adds itself.
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://apis.health.example/member-api/api/v1/member/myTarget", map,
                MyTargetResponse.class, new JsonHttpRepSuccessListener<MyTargetResponse>() {
                    @Override
                    public void onRequestSuccess(MyTargetResponse obj, String describe) {
                        try {
                            // Concatenating with an empty string turns each number into text, so
                            // setText receives a CharSequence.
                            tvCreate.setText("" + obj.startWeight);
                            tvCurrent.setText("" + obj.weight);
                            tvGlob.setText("" + obj.targetWeight);
                            // 计算百分比进度，低于目标体重时视为已完成
                            double progress = 1;
                            if (obj.weight <= 0 || obj.weight > obj.startWeight) {
                                progress = 0;
                            } else if (obj.weight >= obj.targetWeight && obj.startWeight > obj.targetWeight) {
                                // The start weight being above the target keeps the divisor
                                // non-zero, and the result is clamped to 0..1. With start 80,
                                // target 60 and current 70, (80-70)/(80-60) gives 0.5. A current
                                // weight of 55, below the target, skips both branches and stays at
                                // 1.
                                progress = Math.min(Math.max((obj.startWeight - obj.weight) / (obj.startWeight - obj.targetWeight), 0), 1);
                            }
                            viewProcess.setProgress(progress);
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
     * 我的健康
     */
    private void getMyHealthy() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://apis.health.example/member-api/api/v1/member/myHealthy", map,
                MyHealthyResponse.class, new JsonHttpRepSuccessListener<MyHealthyResponse>() {
                    @Override
                    public void onRequestSuccess(MyHealthyResponse obj, String describe) {
                        if (obj != null) {
                            try {
                                // A non-negative calorie value is shown with the label meaning
                                // "can still eat". A negative one is shown as its absolute value
                                // with the label meaning "ate too much", so -150 displays as 150.
                                if (obj.calorie >= 0) {
                                    tvHot.setText("" + obj.calorie);
                                    tv1.setText("还可吃 ");
                                } else {
                                    tvHot.setText("" + Math.abs(obj.calorie));
                                    tv1.setText("多吃了 ");
                                }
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
     * 记录维度
     */
    private void getMyDimension() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://apis.health.example/member-api/api/v1/member/myDimension", map,
                MyDimensionResponse.class, new JsonHttpRepSuccessListener<MyDimensionResponse>() {
                    @Override
                    public void onRequestSuccess(MyDimensionResponse obj, String describe) {
                        if (obj != null) {
                            try {
                                // Restores the six placeholder cards if the list has been emptied,
                                // so the index guards below can match.
                                if (recordList.size() <= 0) {
                                    initData();
                                }
                                // Each card is updated only if its index exists and the server
                                // value is usable. A zero girth, ketone or sleep value leaves the
                                // card's earlier text, while water also accepts 0. Because the
                                // list is not reset between refreshes, a card can keep text from
                                // an earlier response.
                                if (recordList.size() > 0) {
                                    if (obj.dimension > 0) {
                                        recordList.get(0).content = "连续测量" + obj.dimension + "天";
                                    }
                                }
                                if (recordList.size() > 1) {
                                    if (obj.urone > 0) {
                                        recordList.get(1).content = "连续测量" + obj.urone + "天";
                                    }
                                }
                                if (recordList.size() > 2) {
                                    if (obj.bloodSugar != null) {
                                        // Blank readings are shown as 0. For example, fbs "5.6"
                                        // with an empty fbsAfter gives fasting 5.6mmol/L on the
                                        // first line and two-hours-after-meal 0mmol/L on the
                                        // second.
                                        recordList.get(2).content = "空腹 " + (TextUtils.isEmpty(obj.bloodSugar.fbs) ? 0 : obj.bloodSugar.fbs) + "mmol/L\n饭后两小时 " + (TextUtils.isEmpty(obj.bloodSugar.fbsAfter) ? 0 : obj.bloodSugar.fbsAfter) + "mmol/L";
                                    }
                                }
                                if (recordList.size() > 3) {
                                    if (obj.bloodPressure != null) {
                                        recordList.get(3).content = "收缩压 " + (TextUtils.isEmpty(obj.bloodPressure.systolic) ? 0 : obj.bloodPressure.systolic) + "mmHg\n舒张压 " + (TextUtils.isEmpty(obj.bloodPressure.diastolic) ? 0 : obj.bloodPressure.diastolic) + "mmHg";
                                    }
                                }
                                if (recordList.size() > 4) {
                                    if (obj.water >= 0) {
                                        recordList.get(4).content = "还要喝 " + obj.water + " 毫升";
                                    }
                                }
                                if (recordList.size() > 5) {
                                    if (obj.sleep > 0) {
                                        recordList.get(5).content = "平均 " + obj.sleep + " 小时";
                                    }
                                }
                                // Hands the mutated list back to the adapter so the updated card
                                // texts can be drawn.
                                recordAdapter.setList(recordList);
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
     * 获取用户的计划进度
     */
    private void getPlanProgress() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://apis.health.example/member-api/api/member/user-recipe/recipe", map,
                PlanProgressResponse.class, new JsonHttpRepSuccessListener<PlanProgressResponse>() {
                    @Override
                    public void onRequestSuccess(PlanProgressResponse obj, String describe) {
                        if (obj != null) {
                            try {
                                // The plan entry is shown only for scheme types 0 and 1. Any other
                                // type, a server failure or a network error hides it.
                                if (obj.schemeType == 0 || obj.schemeType == 1) {
                                    tvJianYi.setVisibility(View.VISIBLE);
                                } else {
                                    tvJianYi.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        tvJianYi.setVisibility(View.GONE);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        tvJianYi.setVisibility(View.GONE);
                    }
                });
    }

    private void initData() {
        // Clearing first keeps exactly six cards in the fixed order that getMyDimension indexes
        // into, however often this runs.
        recordList.clear();
        recordList.add(new RecordBean("记围度", "近期未记录", R.drawable.ic_re_item1));
        recordList.add(new RecordBean("记尿酮", "近期未记录", R.drawable.ic_re_item2));
        recordList.add(new RecordBean("记血糖", "近期未记录", R.drawable.ic_re_item3));
        recordList.add(new RecordBean("记血压", "近期未记录", R.drawable.ic_re_item4));
        recordList.add(new RecordBean("喝水记录", "近期未记录", R.drawable.ic_re_item5));
        recordList.add(new RecordBean("睡眠记录", "近期未记录", R.drawable.ic_re_item6));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for REQUEST_CODE are handled. An empty result array, as when the request is
        // cancelled, counts as a denial, and only the first permission's result is checked.
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(getActivity(), "权限开启失败");
            } else {
                startActivity(new Intent(getActivity(), CustomCameraAc.class));
            }
        }

    }

    /**
     * 获取首页横幅
     */
    private void getHomeBanner() {
        Map<String, String> map = new HashMap<>();
        // Asks the banner endpoint for entries filtered by the type parameter.
        map.put("type", "5");
        AsynHttpRequest.httpGet(false, activity, "https://apis.health.example/member-api/api/v1/member/banner", map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            // A null array throws here and is only logged. An empty one hides the
                            // banner, so no blank space is left.
                            int bannerLen = obj.length();
                            if (bannerLen > 0) {
                                banner2.setVisibility(View.VISIBLE);
                                List<String> list = new ArrayList<>();
                                for (int i = 0; i < bannerLen; i++) {
                                    JSONObject jb = obj.getJSONObject(i);
                                    // Each JSON object is converted to a bean with Gson. Its image
                                    // URL is added to the display list at the same index as the
                                    // bean in bannerList.
                                    RecommendBannerResponse bean = new Gson().fromJson(jb.toString(), RecommendBannerResponse.class);
                                    bannerList.add(bean);
                                    list.add(bean.img);
                                }
                                // Uses the Glide-based loader for the images and this fragment as
                                // the click listener, then starts the banner.
                                banner2.setImages(list).setImageLoader(new GlideImageLoader()).setOnBannerListener(HealthRecordFragment2.this).start();
                            } else {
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

    @Override
    public void OnBannerClick(int position) {
        // Looks up the clicked entry by position in bannerList, whose order matches the images,
        // and lets BaseFragment's bannerJump handle navigation.
        bannerJump(bannerList, position);
    }

    /**
     * 用户基本信息
     */
    private void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        // Sends the stored user id as the userid query parameter.
        map.put("userid", preferences.getUserId());
        AsynHttpRequest.httpGet(false, activity, "https://apis.health.example/member-api/api/member/user-base/findUserInfo", map,
                UserInfoBean.class, new JsonHttpRepSuccessListener<UserInfoBean>() {
                    @Override
                    public void onRequestSuccess(UserInfoBean obj, String describe) {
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
     * 设置用户基本信息
     */
    private void saveUserInfo(UserInfoBean bean) {
        // Builds the JSON body from six profile fields. If a put throws, the exception is logged
        // and the body keeps only the fields added before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sex", bean.sex);
            jsonObject.put("birthday", bean.birthday);
            jsonObject.put("height", bean.height);
            jsonObject.put("weight", bean.weight);
            jsonObject.put("userName", bean.userName);
            jsonObject.put("targetWeight", bean.targetWeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsynHttpRequest.httpPost(false, activity, "https://apis.health.example/member-api/api/member/user-base/setting", jsonObject,
                Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        try {
                            // Calling onResume re-runs the target, health, record-card and plan
                            // requests, so the saved weight and target show up on screen.
                            onResume();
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
     * Request code matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE = 84;

    /**
     * 获取首页菜单项
     */
    private void getHomeMenuList() {
        Map<String, String> map = new HashMap<>();
        // Sends isPosition as a query parameter to select which menu items are returned.
        map.put("isPosition", "1");
        AsynHttpRequest.httpGet(false, activity, "https://apis.health.example/member-api/api/v1/member/appMenu", map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            // A non-empty array is converted item by item with Gson and shown
                            // together with its heading. An empty array, a parse exception, a
                            // server failure or a network error all hide both the heading and the
                            // list.
                            int len = obj.length();
                            if (len > 0) {
                                List<HomeMenuResponse> data = new ArrayList<>();
                                for (int i = 0; i < len; i++) {
                                    JSONObject jb = obj.getJSONObject(i);
                                    HomeMenuResponse bean = new Gson().fromJson(jb.toString(), HomeMenuResponse.class);
                                    data.add(bean);
                                }
                                // The heading and list are made visible only after the adapter has
                                // its data, so they never appear empty.
                                txtAdapter.setList(data);
                                txTxt.setVisibility(View.VISIBLE);
                                txtRecycler.setVisibility(View.VISIBLE);
                            } else {
                                txTxt.setVisibility(View.GONE);
                                txtRecycler.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            txTxt.setVisibility(View.GONE);
                            txtRecycler.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        txTxt.setVisibility(View.GONE);
                        txtRecycler.setVisibility(View.GONE);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        txTxt.setVisibility(View.GONE);
                        txtRecycler.setVisibility(View.GONE);
                    }
                });
    }
}
