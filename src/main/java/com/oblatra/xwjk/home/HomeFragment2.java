package com.oblatra.xwjk.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.common.PermissionHelper;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.CustomCameraAc;
import com.oblatra.xwjk.activity.LoginDoneAc;
import com.oblatra.xwjk.activity.LoginWayAc;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.DianAdapter;
import com.oblatra.xwjk.adapter.KeAdapter;
import com.oblatra.xwjk.adapter.TuiAdapter;
import com.oblatra.xwjk.adapter.YinAdapter;
import com.oblatra.xwjk.bean.RadioListBean;
import com.oblatra.xwjk.common.utils.PreferenceManager;
import com.oblatra.xwjk.find.RadioDetailActivity;
import com.oblatra.xwjk.find.RadioListActivity;
import com.oblatra.xwjk.mine.ChartAc;
import com.oblatra.xwjk.mine.DetailsInfoAc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.netnew.ApiDal;
import com.oblatra.xwjk.netnew.MyObserver;
import com.oblatra.xwjk.response.ChatDocResponse;
import com.oblatra.xwjk.response.DigitalResponse;
import com.oblatra.xwjk.response.HomeMenuResponse;
import com.oblatra.xwjk.response.PlanProgressResponse;
import com.oblatra.xwjk.response.RadioStationResponse;
import com.oblatra.xwjk.response.RecommendBannerResponse;
import com.oblatra.xwjk.response.RecommendListResponse;
import com.oblatra.xwjk.response.SearchResponse;
import com.oblatra.xwjk.response.ServiceExamResponse2;
import com.oblatra.xwjk.response.TeacherSayResponse2;
import com.oblatra.xwjk.response.UnReadNumResponse;
import com.oblatra.xwjk.response.UserDataResponse;
import com.oblatra.xwjk.tools.GlideImageLoader;
import com.oblatra.xwjk.tools.GlideUtils;
import com.oblatra.xwjk.tools.MediaPlayerManager;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.oblatra.xwjk.view.HorizontalScrollBar;
import com.oblatra.xwjk.view.TabHorizontalScrollView;
import com.sunfusheng.marqueeview.MarqueeView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment2 extends BaseFragment implements OnBannerListener {

    private View view;
    private ImageView ivChuFang;

    private HorizontalScrollBar mScrollBar;
    private TabHorizontalScrollView mScrollView2;
    private TextView tvMsgNum;

    private MarqueeView tvSearch;
    private Banner banner2;
    private List<RecommendBannerResponse> bannerList;
    private RecyclerView tuiRecycler;
    private TuiAdapter tuiAdapter;

    private RecyclerView dianRecycler;
    private DianAdapter dianAdapter;

    private RecyclerView yinRecycler;
    private YinAdapter yinAdapter;

    private KeAdapter keAdapter;
    private RecyclerView keRecycler;

    private String docId, chatId, groupId;
    private final int REQUEST_CODE = 84;

    public HomeFragment2() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so the loads below run only on first creation; going back
        // to this fragment reuses the view and skips them, and only onResume refreshes data.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home2, null);
            initView(view);
            getHomeBanner();
            getSearchData();
            getRecommendList();
            getServiceExam();
            getTeacherSay();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These requests run on every resume so the radio list, profile, unread badge, plan data
        // and prescription entry pick up changes made on other screens.
        getRadioStation();
        getUserDataForUpdate();
        getUnReadNoticeNum();
        getPlanProgress();
        isShowFangAn();
        getRadioList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing or hiding with a fragment transaction does not call onResume, so the badge and
        // the prescription entry are refreshed here when the fragment becomes visible again.
        if (!hidden) {
            getUnReadNoticeNum();
            isShowFangAn();
        }
    }

    private void initView(View view) {
        tvSearch = view.findViewById(R.id.tv_home_search);

        bannerList = new ArrayList<>();
        banner2 = view.findViewById(R.id.b_home_banner2);
        // Rounds the banner corners by 10dp. The outline only clips content together with
        // setClipToOutline(true) below; without it the images would keep square corners.
        banner2.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Utils.dp2px(requireContext(), 10));
            }
        });
        banner2.setClipToOutline(true);
        tvTitle = view.findViewById(R.id.tv_home_se_title);
        ivChuFang = view.findViewById(R.id.iv_home_chufang);
        ivChuFang.setOnClickListener(this);
        view.findViewById(R.id.layout_home_search).setOnClickListener(this);
        view.findViewById(R.id.layout_home_msg).setOnClickListener(this);
        tvMsgNum = view.findViewById(R.id.tv_home_msg_num);
        view.findViewById(R.id.layout_home_can).setOnClickListener(this);
        view.findViewById(R.id.ivZiXun).setOnClickListener(this);

        mScrollView2 = view.findViewById(R.id.scroll_view2);
        mScrollBar = view.findViewById(R.id.scroll_bar);
        mScrollBar.attachScrollView(mScrollView2);
        getHomeMenuList();

        tuiRecycler = view.findViewById(R.id.tuiRecycler);
        // Each adapter is created and attached once here; the loaders below replace the adapter
        // lists with setList.
        tuiAdapter = new TuiAdapter(getActivity(), this.preferences);
        tuiRecycler.setAdapter(tuiAdapter);

        dianRecycler = view.findViewById(R.id.dianRecycler);
        dianAdapter = new DianAdapter(getActivity(), this.preferences);
        dianRecycler.setAdapter(dianAdapter);
        view.findViewById(R.id.dianLookAll).setOnClickListener(this);


        dianAdapter.setOnItemClickListener(new DianAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RadioStationResponse bean) {

            }

            @Override
            public void onPay(View view, RadioStationResponse bean) {
                // A null tag counts as a broken audio source: the toast is shown and the player is
                // left as it is.
                if (view.getTag() != null) {
                    // Audio is loaded again only when nothing is loaded or the loaded source
                    // differs from this item's tag. After that the call toggles, so tapping the
                    // item that is playing pauses it, and tapping it again resumes it.
                    if (MediaPlayerManager.INSTANCE.getSourse() != null && !MediaPlayerManager.INSTANCE.getSourse().equals(view.getTag())) {
                        MediaPlayerManager.INSTANCE.playMp3(bean.audio, false);
                    } else if (MediaPlayerManager.INSTANCE.getSourse() == null) {
                        MediaPlayerManager.INSTANCE.playMp3(bean.audio, false);
                    }
                    if (MediaPlayerManager.INSTANCE.getPlayStatus() != MediaPlayerManager.Status.PLAY) {
                        MediaPlayerManager.INSTANCE.play();
                    } else {
                        MediaPlayerManager.INSTANCE.pause();
                    }
                } else {
                    ToastUtils.show(requireContext(), "音频文件错误");
                }

            }

            @Override
            public void onItemClick(View view, RadioStationResponse bean, int pos) {
                // radioList stays empty until getRadioList succeeds, so taps before then do
                // nothing.
                if (!radioList.isEmpty()) {
                    RadioDetailActivity.startAction(activity, (Serializable) radioList, radioList.size() - pos - 2);
                }
            }
        });

        keRecycler = (RecyclerView) view.findViewById(R.id.keRecycler);
        keAdapter = new KeAdapter(getActivity(), this.preferences);
        keRecycler.setAdapter(keAdapter);
        view.findViewById(R.id.kp_more).setOnClickListener(this);


        yinRecycler = (RecyclerView) view.findViewById(R.id.yinRecycler);
        yinAdapter = new YinAdapter(getActivity(), this.preferences);
        yinRecycler.setAdapter(yinAdapter);
        view.findViewById(R.id.tv_home_yyss_more2).setOnClickListener(this);

    }

    /**
     * Filled by getRadioList and passed whole to RadioDetailActivity when a station item is
     * tapped.
     */
    List<RadioListBean.Radio> radioList = new ArrayList<>();

    private void getRadioList() {
        // Runs on the io scheduler, and the result is delivered on the main thread, where
        // radioList is read by the click handler.
        ApiDal.getInstance().getUserService().getRadioList("", "1", "200", "", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<RadioListBean>() {
                    @Override
                    public void onSuccesss(RadioListBean radioListBean) {
                        // The list is cleared before adding, so the call on every resume replaces
                        // the contents instead of appending to them.
                        radioList.clear();
                        radioList.addAll(radioListBean.getData().getList());
                    }
                });
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // Only the first grant result is checked. An empty result array counts as a denial.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //申请成功
                startActivity(new Intent(getActivity(), CustomCameraAc.class));
            } else {
                //申请失败
                ToastUtils.show(getActivity(), "权限开启失败");
            }
        }
    }

    /**
     * Builds the horizontal menu. An empty response or any failure leaves the menu as it was.
     */
    private void getHomeMenuList() {
        Map<String, String> map = new HashMap<>();
        map.put("isPosition", "0");
        AsynHttpRequest.httpGet(false, activity, "https://service.example/xwjk-member/api/v1/member/appMenu", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    if (length > 0) {
                        List<HomeMenuResponse> menuList = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = obj.getJSONObject(i);
                            HomeMenuResponse response = new Gson().fromJson(object.toString(), HomeMenuResponse.class);
                            menuList.add(response);
                        }
                        mScrollView2.setListData(menuList, new TabHorizontalScrollView.CallBack() {
                            @Override
                            public void clickBack(HomeMenuResponse bean) {
                                // isOutside chooses the target: 1 opens redictUrl in WebAc, 2
                                // launches a WeChat mini program, and anything else routes on
                                // eventKey.
                                switch (bean.isOutside) {
                                    case 1:
                                        if (bean.redictUrl == null || TextUtils.isEmpty(bean.redictUrl)) {
                                            com.blankj.utilcode.util.ToastUtils.showShort("h5链接不能为空");
                                            return;
                                        }
                                        // The raw redictUrl goes through Utils.getJumpUrl with
                                        // preferences before WebAc loads it.
                                        String url = Utils.getJumpUrl(bean.redictUrl, preferences);
                                        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class)
                                                .putExtra("title", bean.title)
                                                .putExtra("url", url), 0);
                                        break;
                                    case 2:
                                        // The mini program path needs a login first. Logged-out
                                        // users are sent to LoginWayAc and nothing else happens.
                                        if (Utils.isEmpty(preferences.getToken())) {
                                            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginWayAc.class);
                                            return;
                                        }
                                        // The user confirms in a dialog before WeChat opens, and
                                        // the mini program starts only when the dialog was not
                                        // cancelled. A toast is shown instead if WeChat is not
                                        // installed.
                                        if (Utils.isWeixinAvilible(requireActivity())) {
                                            ConfirmDialog dialog = new ConfirmDialog(activity, "该功能为微信小程序内容，应用请求打开微信小程序，是否允许", "取消", "确定");
                                            dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                                                @Override
                                                public void onCancelDone(boolean isCancel) {
                                                    if (!isCancel) {
                                                        IWXAPI wxapi = WXAPIFactory.createWXAPI(requireContext(), "YOUR_WX_APP_ID");
                                                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                                        // appId and pagePath come from the menu item, and
                                                        // the release build of the mini program is always
                                                        // launched.
                                                        req.userName = bean.appId;
                                                        req.path = bean.pagePath;
                                                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                                                        wxapi.sendReq(req);
                                                    }
                                                }
                                            });
                                            dialog.show();
                                        } else {
                                            Utils.showToast(requireContext(), "请先安装微信");
                                        }
                                        break;
                                    default:
                                        // Known eventKey values open native screens. Any other key
                                        // falls back to redictUrl in WebAc.
                                        if (bean.eventKey.equals("article")) {
                                            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(KPAc.class);
                                        } else if (bean.eventKey.equals("station")) {
                                            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, RadioListActivity.class));
                                        } else if (bean.eventKey.equals("vipclass") || bean.eventKey.equals("weekclass") || bean.eventKey.equals("wonderfulclass")) {
                                            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, ClassListActivity.class));
                                        } else {
                                            if (bean.redictUrl == null || TextUtils.isEmpty(bean.redictUrl)) {
                                                return;
                                            }
                                            if (bean.redictUrl == null || TextUtils.isEmpty(bean.redictUrl)) {
                                                com.blankj.utilcode.util.ToastUtils.showShort("h5链接不能为空");
                                                return;
                                            }
                                            // url is the local declared under case 1. All switch
                                            // cases share one scope, so it is assigned here before
                                            // use. Wrapping case 1 in braces would break this
                                            // line.
                                            url = Utils.getJumpUrl(bean.redictUrl, preferences);
                                            ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class)
                                                    .putExtra("title", bean.title)
                                                    .putExtra("url", url), 0);
                                        }
                                        break;
                                }
                            }
                        });
                        // The scroll bar appears only when there are more than 8 menu items, for
                        // example 9 or more.
                        mScrollBar.setVisibility(menuList.size() <= 8 ? View.GONE : View.VISIBLE);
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
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
            }
        });
    }

    /**
     * Loads the home banner (type 3). An empty result hides the banner; a failure leaves it
     * unchanged.
     */
    private void getHomeBanner() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "3");
        AsynHttpRequest.httpGet(false, activity, "https://service.example/xwjk-member/api/v1/member/banner", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    if (length > 0) {
                        banner2.setVisibility(View.VISIBLE);
                        List<String> bannerUrls = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = obj.getJSONObject(i);
                            RecommendBannerResponse response = new Gson().fromJson(object.toString(), RecommendBannerResponse.class);
                            // Entries are appended to bannerList in the same order as bannerUrls,
                            // because OnBannerClick uses the banner position as an index into
                            // bannerList.
                            bannerList.add(response);
                            bannerUrls.add(response.img);
                        }
                        // Banner clicks go to this fragment's OnBannerClick.
                        banner2.setImages(bannerUrls).setImageLoader(new GlideImageLoader()).setOnBannerListener(HomeFragment2.this).start();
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
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
            }
        });
    }

    /**
     * Fills the search marquee with article titles. An empty result or a failure leaves it
     * unchanged.
     */
    private void getSearchData() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://service.example/xwjk-member/api/v1/member/articleSearch", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    if (length > 0) {
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = obj.getJSONObject(i);
                            SearchResponse response = new Gson().fromJson(object.toString(), SearchResponse.class);
                            list.add(response.title);
                        }
                        tvSearch.startWithList(list, R.anim.anim_bottom_in, R.anim.anim_top_out);
                        // Tapping any marquee item opens the search screen; the position and text
                        // are not used.
                        tvSearch.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, TextView textView) {
                                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(SearchAc.class);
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
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
            }
        });
    }

    /**
     * Shows at most 3 articles. subList(0, 3) is a view backed by the local list, which is not
     * changed afterwards.
     */
    private void getServiceExam() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://service.example/xwjk-member/api/v1/member/article", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    if (length > 0) {
                        List<ServiceExamResponse2> articleList = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = obj.getJSONObject(i);
                            ServiceExamResponse2 response = new Gson().fromJson(object.toString(), ServiceExamResponse2.class);
                            articleList.add(response);
                        }
                        // For example, 5 items from the server show the first 3, and 2 items show
                        // both.
                        if (articleList.size() > 3) {
                            keAdapter.setList(articleList.subList(0, 3));
                        } else {
                            keAdapter.setList(articleList);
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
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
            }
        });
    }

    /**
     * The whole recommend list is shown, with no cap. An empty result or a failure keeps the
     * previous list.
     */
    private void getRecommendList() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://service.example/xwjk-member/api/v1/member/appRecommend", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    if (length > 0) {
                        List<RecommendListResponse> recommendList = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = obj.getJSONObject(i);
                            RecommendListResponse response = new Gson().fromJson(object.toString(), RecommendListResponse.class);
                            recommendList.add(response);
                        }
                        tuiAdapter.setList(recommendList);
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
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
            }
        });
    }

    /**
     * Called on every resume. Shows at most 3 radio stations, the same cap as getServiceExam.
     */
    private void getRadioStation() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://service.example/xwjk-member/api/v1/member/radioStation", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    if (length > 0) {
                        List<RadioStationResponse> stationList = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = obj.getJSONObject(i);
                            RadioStationResponse response = new Gson().fromJson(object.toString(), RadioStationResponse.class);
                            stationList.add(response);
                        }
                        if (stationList.size() > 3) {
                            dianAdapter.setList(stationList.subList(0, 3));
                        } else {
                            dianAdapter.setList(stationList);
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
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
            }
        });
    }

    /**
     * Shows at most 2 entries, for example the first 2 of 4.
     */
    private void getTeacherSay() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://service.example/xwjk-member/api/v1/member/post", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    if (length > 0) {
                        List<TeacherSayResponse2> postList = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = obj.getJSONObject(i);
                            TeacherSayResponse2 response = new Gson().fromJson(object.toString(), TeacherSayResponse2.class);
                            postList.add(response);
                        }
                        if (postList.size() > 2) {
                            yinAdapter.setList(postList.subList(0, 2));
                        } else {
                            yinAdapter.setList(postList);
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
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
            }
        });
    }

    /**
     * Loads banner type 4 for the prescription entry image. isShowFangAn calls it only when
     * isDigitalShow is 1.
     */
    private void getRecommendBanner() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "4");
        AsynHttpRequest.httpGet(false, activity, "https://service.example/xwjk-member/api/v1/member/banner", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    if (length > 0) {
                        List<String> bannerUrls = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = obj.getJSONObject(i);
                            RecommendBannerResponse response = new Gson().fromJson(object.toString(), RecommendBannerResponse.class);
                            // These type 4 entries are appended to the same bannerList that
                            // OnBannerClick indexes.
                            bannerList.add(response);
                            bannerUrls.add(response.img);
                        }
                        if (bannerUrls.size() > 0) {
                            ivChuFang.setVisibility(View.VISIBLE);
                            // Only the first image is used for ivChuFang.
                            GlideUtils.loadImage(bannerUrls.get(0), ivChuFang);
                        } else {
                            ivChuFang.setVisibility(View.GONE);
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
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
            }
        });
    }

    /**
     * Skipped when logged out. Runs on every resume so the stored name and avatar follow server
     * changes.
     */
    private void getUserDataForUpdate() {
        if (Utils.isEmpty(preferences.getToken()))
            return;
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://service.example/xwjk-member/api/member/userinfo", map, UserDataResponse.class, new JsonHttpRepSuccessListener<UserDataResponse>() {
            @Override
            public void onRequestSuccess(UserDataResponse obj, String describe) {
                try {
                    // The display name falls back from nickname to realname to "匿名用户".
                    String nickName = "匿名用户";
                    if (!Utils.isEmpty(obj.nickname)) {
                        nickName = obj.nickname;
                    } else if (!Utils.isEmpty(obj.realname)) {
                        nickName = obj.realname;
                    }
                    preferences.setName(nickName);
                    preferences.setHead(obj.gyhHeadimg);
                    PreferenceManager.getInstance().setCurrentUserNick(nickName);

                    // When isfinish is "0", the user is sent to LoginDoneAc. Because this runs on
                    // every resume, the redirect comes back each time until the server reports
                    // another value.
                    if (obj.isfinish != null && obj.isfinish.equals("0")) {
                        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginDoneAc.class, 0);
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
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
            }
        });
    }

    /**
     * Skipped when logged out. The badge shows notice and chat unread counts together, so the chat
     * request runs only after this one has finished.
     */
    public void getUnReadNoticeNum() {
        if (Utils.isEmpty(preferences.getToken()))
            return;
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://service.example/xwjk-member/api/member/message/notice/unread", map, UnReadNumResponse.class, new JsonHttpRepSuccessListener<UnReadNumResponse>() {
            @Override
            public void onRequestSuccess(UnReadNumResponse obj, String describe) {
                try {
                    // For example, total 2, myHaveMealsCount 1 and mySystemMsg.total 3 give 6
                    // notices, which are then added to the chat count.
                    int totalNum = obj.total + obj.myHaveMeals.myHaveMealsCount + obj.mySystemMsg.total;
                    getUnReadChatNum(totalNum);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the notice fields cannot be read, for example a missing nested object,
                    // the chat count is still fetched and the notice part counts as 0.
                    getUnReadChatNum(0);
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {

            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
            }
        });
    }

    /**
     * noticeNum comes from getUnReadNoticeNum. The badge changes only when this request succeeds.
     */
    private void getUnReadChatNum(final int noticeNum) {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://service.example/xwjk-member/api/member/message/chat/unread", map, UnReadNumResponse.class, new JsonHttpRepSuccessListener<UnReadNumResponse>() {
            @Override
            public void onRequestSuccess(UnReadNumResponse obj, String describe) {
                try {
                    int totalNum = obj.total + noticeNum;
                    // A sum of 0 or less hides the badge instead of showing "0".
                    if (totalNum > 0) {
                        tvMsgNum.setVisibility(View.VISIBLE);
                        tvMsgNum.setText(String.valueOf(totalNum));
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
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
            }
        });
    }

    //点击咨询
    private void getChatDoc() {
        try {
            JSONObject object = new JSONObject();
            // Sends an empty JSON body. On success ChartAc opens with the chatId from the
            // response.
            AsynHttpRequest.httpPost(true, activity, "https://service.example/xwjk-im/api/im/users/chat", object, ChatDocResponse.class, new JsonHttpRepSuccessListener<ChatDocResponse>() {
                @Override
                public void onRequestSuccess(ChatDocResponse obj, String describe) {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, ChartAc.class)
                            .putExtra("cid", obj.chatId)
                    );
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    Utils.showToast(activity, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
                    Utils.showToast(activity, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from ivZiXun when no doctor is bound. An empty expect field sends the user to
     * PurposeChatAc first; otherwise chat opens through getChatDoc.
     */
    private void getUserData() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://service.example/xwjk-member/api/member/userinfo", map, UserDataResponse.class, new JsonHttpRepSuccessListener<UserDataResponse>() {
            @Override
            public void onRequestSuccess(UserDataResponse obj, String describe) {
                try {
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
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
                Utils.showToast(activity, "网络开小差啦");
            }
        });
    }

    /**
     * Skipped when logged out. Stores the bound doctor's ids that the ivZiXun click checks.
     */
    private void getPlanProgress() {
        if (Utils.isEmpty(preferences.getToken()))
            return;
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://service.example/xwjk-member/api/member/user-recipe/recipe", map, PlanProgressResponse.class, new JsonHttpRepSuccessListener<PlanProgressResponse>() {
            @Override
            public void onRequestSuccess(PlanProgressResponse obj, String describe) {
                if (obj != null) {
                    try {
                        // If doctorInofVo is missing, this throws before any field is assigned,
                        // and the catch keeps the previous values.
                        docId = obj.doctorInofVo.doctorId;
                        Log.e("hserv", "hs=====+++" + obj.servId);
                        // servId is stored app-wide on DemoApplication, not in this fragment.
                        DemoApplication.getInstance().setServId(obj.servId);
                        // chatId and groupId are updated only when docId is non-empty. Otherwise
                        // the values from an earlier response are kept.
                        if (!Utils.isEmpty(docId)) {
                            chatId = obj.doctorInofVo.chatId;
                            groupId = obj.doctorInofVo.groupId;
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
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
            }
        });
    }

    // Shows the diet prescription entry only when the server enables it
    private void isShowFangAn() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://service.example/xwjk-member/api/v1/member/digital", map, DigitalResponse.class, new JsonHttpRepSuccessListener<DigitalResponse>() {
            @Override
            public void onRequestSuccess(DigitalResponse obj, String describe) {
                try {
                    if (obj != null) {
                        // 0 hides the entry and any other value shows it, but only 1 also loads
                        // its image.
                        ivChuFang.setVisibility(obj.isDigitalShow == 0 ? View.GONE : View.VISIBLE);
                        if (obj.isDigitalShow == 1) {
                            getRecommendBanner();
                        }
                    } else {
                        // A null body, a parse error, a server failure or a network error all hide
                        // the entry.
                        ivChuFang.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ivChuFang.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestFail(String code, String describe) {
                ivChuFang.setVisibility(View.GONE);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
                ivChuFang.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and then the switch below handles this
        // fragment's own ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.dianLookAll: {
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, RadioListActivity.class));
            }
            break;
            case R.id.ivZiXun: {
                // Logged-out users are sent to LoginWayAc and the click stops there. Most cases
                // below use the same check.
                if (Utils.isEmpty(preferences.getToken())) {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginWayAc.class);
                    return;
                }
                // With all three ids set by getPlanProgress, the doctor details screen opens in
                // chat mode. If any one is empty, getUserData decides between the purpose screen
                // and a new chat.
                if (!TextUtils.isEmpty(docId) && !TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(groupId)) {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, DetailsInfoAc.class)
                            .putExtra("docId", this.docId)
                            .putExtra("chatId", this.chatId)
                            .putExtra("groupId", this.groupId)
                            .putExtra("isChat", true));
                } else {
                    getUserData();
                }
            }
            break;
            case R.id.layout_home_msg: {
                if (Utils.isEmpty(preferences.getToken())) {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginWayAc.class);
                    return;
                }
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(MsgAc2.class);
            }
            break;
            case R.id.layout_home_can: {
                if (Utils.isEmpty(preferences.getToken())) {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginWayAc.class);
                    return;
                }
                // The camera screen opens only after the storage and camera permissions are
                // allowed.
                PermissionHelper.getStorageAndCameraPermission(getActivity(), new PermissionHelper.PermissionListener() {
                    @Override
                    public void allow() {
                        startActivity(new Intent(getActivity(), CustomCameraAc.class));
                    }
                });
            }
            break;
            case R.id.iv_home_chufang: {
                if (Utils.isEmpty(preferences.getToken())) {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginWayAc.class);
                    return;
                }
                // The web page gets the login token and the user id in the query string. The user
                // id is passed three times, as uid, zfg_id and userid.
                String url = "https://service.example/app/index.html#/pages/digitalMedical/firstPage/index?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId() + "&userid=" + preferences.getUserId();
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class)
                        .putExtra("title", "健康饮食处方")
                        .putExtra("url", url), 0);
            }
            break;
            // Search needs no login.
            case R.id.layout_home_search: {
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(SearchAc.class);
            }
            break;
            case R.id.tv_home_yyss_more2: {
                if (Utils.isEmpty(preferences.getToken())) {
                    ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(LoginWayAc.class);
                    return;
                }
                // The token and user id are passed in the query string, and currentNum is always
                // 1.
                String url = "https://web.example/agyx/index.html#/pages/newDiscover/index?from=app&SOURCE=APP&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId() + "&currentNum=" + 1;
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class)
                        .putExtra("title", "营养师说")
                        .putExtra("url", url), 0);
            }
            break;
            case R.id.kp_more: {
                Log.e("====", "=======kp");
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(KPAc.class);
            }
            break;
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // position is an index into bannerList, filled in the same order as the banner images.
        bannerJump(bannerList, position);
    }

    @Override
    public void onDestroy() {
        // The listeners are cleared first so the shared player no longer calls back into this
        // fragment once it is destroyed.
        MediaPlayerManager.INSTANCE.playStartStatusListener(null);
        MediaPlayerManager.INSTANCE.progressListener(null);
        // The shared player is released only when it is not playing.
        if (MediaPlayerManager.INSTANCE.getPlayStatus() != MediaPlayerManager.Status.PLAY) {
            MediaPlayerManager.INSTANCE.releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Playback is paused when the fragment pauses. A later tap on the same item resumes it
        // through the toggle in onPay.
        if (MediaPlayerManager.INSTANCE.getPlayStatus() == MediaPlayerManager.Status.PLAY) {
            MediaPlayerManager.INSTANCE.pause();
        }
        super.onPause();
    }

    /**
     * Posts the station id rid. Failures only show a toast, and success does nothing here.
     */
    private void updateNumber(String rid) {
        try {
            JSONObject object = new JSONObject();
            object.put("rid", rid);
            AsynHttpRequest.httpPost(true, activity, "https://service.example/xwjk-member/api/v1/member/updateRadioStationCount", object, Object.class, new JsonHttpRepSuccessListener<Object>() {

                @Override
                public void onRequestSuccess(Object obj, String describe) {
                }

                @Override
                public void onRequestFail(String code, String describe) {
                    Utils.showToast(activity, describe);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> header) {
                    Utils.showToast(activity, "网络开小差啦");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
