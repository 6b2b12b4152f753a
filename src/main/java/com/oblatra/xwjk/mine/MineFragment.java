package com.oblatra.xwjk.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.heytap.msp.push.HeytapPushManager;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.LoginDoneAc;
import com.oblatra.xwjk.activity.LoginWayAc;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.common.utils.PreferenceManager;
import com.oblatra.xwjk.home.MsgAc2;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.PlanProgressResponse;
import com.oblatra.xwjk.response.StatusDataResponse;
import com.oblatra.xwjk.response.UnReadNumResponse;
import com.oblatra.xwjk.response.UserDataResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

public class MineFragment extends BaseFragment {

    private View view;
    private CircularImage ivHead;
    private TextView tvName,tvVip,tvTime,tvDoc,tvPlan,tvDevice,tvMsgNum,tvKDNum;
    public TextView tvUnreadNum;//消息角标，旧版首页 MainActivity 也写它
    private TextView tvPlanType,tvPlanTitle,tvPlanStatus,tvPlanWeekDay,tvPlanProgress;
    private LinearLayout layoutPlan,layoutData;
    private ProgressBar progressBar;
    private TextView tvWeight,tvFat,tvRate,tvBMI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_mine, null);
            initView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getUserData();
        getStatusData();
        getUnReadNoticeNum();
        getPlanProgress();

        Log.e("==","=====jpush+:"+JPushInterface.getRegistrationID(getContext()));
        Log.e("==","=====mipush+:"+ MiPushClient.getRegId(DemoApplication.getInstance()));
        Log.e("==","=====oppopush+:"+ HeytapPushManager.getRegisterID());
        Log.e("==","=====vivopush+:"+ PushClient.getInstance(DemoApplication.getInstance()).getRegId());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            getUserData();
            getStatusData();
            getUnReadNoticeNum();
            getPlanProgress();
        }
    }

    private void initView(View view){
        setStatusBarHeight(view);
        ivHead = view.findViewById(R.id.iv_mine_head);
        tvName = view.findViewById(R.id.tv_mine_name);
        tvName.setOnClickListener(this);
        tvVip = view.findViewById(R.id.tv_mine_vip);
        tvTime = view.findViewById(R.id.tv_mine_vip_time);
        tvDoc = view.findViewById(R.id.tv_mine_doc);
        tvPlan = view.findViewById(R.id.tv_mine_plan);
        tvDevice = view.findViewById(R.id.tv_mine_device);
        tvKDNum = view.findViewById(R.id.tv_mine_kd_num);
        view.findViewById(R.id.tv_mine_home).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_vip_check).setOnClickListener(this);
        view.findViewById(R.id.layout_mine_set).setOnClickListener(this);
        view.findViewById(R.id.layout_mine_msg).setOnClickListener(this);
        view.findViewById(R.id.layout_mine_doc).setOnClickListener(this);
        view.findViewById(R.id.layout_mine_plan).setOnClickListener(this);
        view.findViewById(R.id.layout_mine_device).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_order).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_cart).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_address).setOnClickListener(this);
        view.findViewById(R.id.layout_mine_kd).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_collect).setOnClickListener(this);
        view.findViewById(R.id.layout_mine_files).setOnClickListener(this);
        view.findViewById(R.id.layout_mine_kc).setOnClickListener(this);

        tvUnreadNum = tvMsgNum = view.findViewById(R.id.tv_mine_msg_num);

        layoutPlan = view.findViewById(R.id.layout_home_plan);
        layoutPlan.setOnClickListener(this);
        progressBar = view.findViewById(R.id.progressbar_home);
        tvPlanType = view.findViewById(R.id.tv_home_plan_type);
        tvPlanTitle = view.findViewById(R.id.tv_home_plan_title);
        tvPlanStatus = view.findViewById(R.id.tv_home_plan_status);
        tvPlanWeekDay = view.findViewById(R.id.tv_home_plan_week_day);
        tvPlanProgress = view.findViewById(R.id.tv_home_plan_progress);
        layoutData = view.findViewById(R.id.layout_home_data);
        tvWeight = view.findViewById(R.id.tv_home_weight);
        tvFat = view.findViewById(R.id.tv_home_fat);
        tvRate = view.findViewById(R.id.tv_home_rate);
        tvBMI = view.findViewById(R.id.tv_home_bmi);
    }

    private void getUserData(){
        HashMap<String,String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://api.health.example/member-service/api/member/userinfo", map,UserDataResponse.class,
                new JsonHttpRepSuccessListener<UserDataResponse>() {
                    @Override
                    public void onRequestSuccess(UserDataResponse obj, String describe) {
                        try {
                            Utils.showImage(activity,obj.gyhHeadimg,R.drawable.mrtx,ivHead);
                            String name = "匿名用户";
                            if(!Utils.isEmpty(obj.nickname)){
                                name = obj.nickname;
                            }else if(!Utils.isEmpty(obj.realname)){
                                name = obj.realname;
                            }
                            tvName.setText(name);
                            preferences.setName(name);
                            preferences.setHead(obj.gyhHeadimg);
                            PreferenceManager.getInstance().setCurrentUserNick(name);
                            if(obj.isfinish != null && obj.isfinish.equals("0")){
                                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(LoginDoneAc.class,0);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        Utils.showToast(activity,describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpErrorCode, byte[] httpRawResponse, Map<String, String> responseHeaders) {
                        Utils.showToast(activity,"网络开小差啦");
                    }
                });
    }

    private void getStatusData(){
        HashMap<String,String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://api.health.example/member-service/api/member/my/data", map,StatusDataResponse.class,
                new JsonHttpRepSuccessListener<StatusDataResponse>() {
                    @Override
                    public void onRequestSuccess(StatusDataResponse obj, String describe) {
                        try {
                            tvDoc.setText("已互动"+obj.interactive+"次");
                            tvPlan.setText("第"+obj.week+"周第"+obj.day+"天");
                            tvDevice.setText("已测量"+obj.measurementNumber+"次");
                            tvKDNum.setText(String.valueOf(obj.integrationTotal));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        Utils.showToast(activity,describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpErrorCode, byte[] httpRawResponse, Map<String, String> responseHeaders) {
                        Utils.showToast(activity,"网络开小差啦");
                    }
                });
    }

    private void sign(){
        HashMap<String,String> map = new HashMap<>();
        AsynHttpRequest.httpGet(true, activity, "https://api.health.example/member-service/api/member/get/integral", map,Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        try {
                            Utils.showToast(activity,describe);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        Utils.showToast(activity,describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpErrorCode, byte[] httpRawResponse, Map<String, String> responseHeaders) {
                        Utils.showToast(activity,"网络开小差啦");
                    }
                });
    }

    //获取未读消息数量
    public void getUnReadNoticeNum() {
        if(Utils.isEmpty(preferences.getToken())){
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://api.health.example/member-service/api/member/message/notice/unread", map,UnReadNumResponse.class,
                new JsonHttpRepSuccessListener<UnReadNumResponse>() {
                    @Override
                    public void onRequestSuccess(UnReadNumResponse obj, String describe) {
                        try {
                            int unreadNotice = obj.total;
                            getUnReadChatNum(unreadNotice);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {

                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpErrorCode, byte[] httpRawResponse, Map<String, String> responseHeaders) {

                    }
                });
    }

    private void getUnReadChatNum(final int noticeNum){
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://api.health.example/member-service/api/member/message/chat/unread", map,UnReadNumResponse.class,
                new JsonHttpRepSuccessListener<UnReadNumResponse>() {
                    @Override
                    public void onRequestSuccess(UnReadNumResponse obj, String describe) {
                        try {
                            int unreadChat = obj.total;
                            int num = unreadChat+noticeNum;
                            if(num > 0){
                                tvMsgNum.setVisibility(View.VISIBLE);
                                tvMsgNum.setText(String.valueOf(num));
                            }else{
                                tvMsgNum.setVisibility(View.GONE);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {

                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpErrorCode, byte[] httpRawResponse, Map<String, String> responseHeaders) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_mine_vip_check: //签到
                sign();
                break;
            case R.id.tv_mine_home: //主页
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(MineHomeActivity.class);
                break;
            case R.id.layout_mine_set: //设置
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(SetAc.class);
                break;
            case R.id.layout_mine_msg:
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(MsgAc2.class);
                break;
            case R.id.tv_mine_name:
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(MineEditActivity.class);
                break;
            case R.id.layout_mine_doc:
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(DocAc.class);
                break;
            case R.id.layout_mine_plan: //我的方案
            case R.id.layout_home_plan: //我的方案
                String url = "https://api.health.example/h5/index.html#/pages/project/proList/proList?from=app&SOURCE=APP" + "&token=" + preferences.getToken() + "&uid=" + preferences.getUserId() + "&zfg_id=" + preferences.getUserId();
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).putExtra("title","我的方案").putExtra("url",url),0);
                break;
            case R.id.layout_mine_device: //智能设备
                if(!Utils.isEmpty(preferences.getDeviceSelect())){
                    ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity, FatCountActivity.class));
                }else {
                    ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(new Intent(activity, SelectDeviceActivity.class).putExtra("isFirst", true));
                }
                break;
            case R.id.tv_mine_order:
                if(Utils.isEmpty(preferences.getToken())){
                    ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(LoginWayAc.class);
                    return;
                }
                if(Utils.isWeixinAvilible(requireActivity())) {
                    ConfirmDialog dialog = new ConfirmDialog(activity, "该功能为微信小程序内容，应用请求打开微信小程序，是否允许", "取消", "确定");
                    dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                        @Override
                        public void onCancelDone(boolean isCancel) {
                            if(!isCancel){
                                IWXAPI api = WXAPIFactory.createWXAPI(requireContext(), "YOUR_WECHAT_APP_ID");
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                                req.path = "pages/order/index?type=0";  //拉起小程序页面的可带参路径
                                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                                api.sendReq(req);
                            }
                        }
                    });
                    dialog.show();
                }else  Utils.showToast(requireContext() , "请先安装微信");
                break;
            case R.id.tv_mine_cart:
                if(Utils.isEmpty(preferences.getToken())){
                    ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(LoginWayAc.class);
                    return;
                }
                if(Utils.isWeixinAvilible(requireActivity())) {
                    ConfirmDialog dialog = new ConfirmDialog(activity, "该功能为微信小程序内容，应用请求打开微信小程序，是否允许", "取消", "确定");
                    dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                        @Override
                        public void onCancelDone(boolean isCancel) {
                            if(!isCancel){
                                IWXAPI api = WXAPIFactory.createWXAPI(requireContext(), "YOUR_WECHAT_APP_ID");
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                                req.path = "pages/cart/index";  //拉起小程序页面的可带参路径
                                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                                api.sendReq(req);
                            }
                        }
                    });
                    dialog.show();
                }else  Utils.showToast(requireContext() , "请先安装微信");
                break;
            case R.id.tv_mine_address:
                if(Utils.isEmpty(preferences.getToken())){
                    ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(LoginWayAc.class);
                    return;
                }
                if(Utils.isWeixinAvilible(requireActivity())) {
                    ConfirmDialog dialog = new ConfirmDialog(activity, "该功能为微信小程序内容，应用请求打开微信小程序，是否允许", "取消", "确定");
                    dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                        @Override
                        public void onCancelDone(boolean isCancel) {
                            if(!isCancel){
                                IWXAPI api = WXAPIFactory.createWXAPI(requireContext(), "YOUR_WECHAT_APP_ID");
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                                req.path = "pages/user/myAddress/index?type=address";  //拉起小程序页面的可带参路径
                                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                                api.sendReq(req);
                            }
                        }
                    });
                    dialog.show();
                }else  Utils.showToast(requireContext() , "请先安装微信");
                break;
            case R.id.layout_mine_kd: //康到
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(KDAc.class);
                break;
            case R.id.tv_mine_collect: //收藏
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(CollectionAc.class);
                break;
            case R.id.layout_mine_files: //档案管理
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(FilesManageAc.class);
                break;
            case R.id.layout_mine_kc: //课程
                ((BaseFragmentActivity)activity).mSwipeBackHelper.forward(MyKCAc.class);
                break;
        }
    }

    private void getPlanProgress(){
        HashMap<String,String> map = new HashMap<>();
        AsynHttpRequest.httpGet(false, activity, "https://api.health.example/member-service/api/member/user-recipe/recipe", map,PlanProgressResponse.class,
                new JsonHttpRepSuccessListener<PlanProgressResponse>() {
                    @Override
                    public void onRequestSuccess(PlanProgressResponse obj, String describe) {
                        try {
                            if(obj != null){
                                layoutPlan.setVisibility(View.VISIBLE);
                                tvPlanType.setText(obj.schemeType == 0 ? "我的方案":"我的干预处方");
                                tvPlanTitle.setText(obj.title);
                                tvPlanStatus.setText(getStatusStr(obj.status));
                                tvPlanWeekDay.setText("第"+obj.week+"周第"+obj.day+"天");

                                double progress = Utils.isEmpty(obj.schedule) ? 0 : Double.parseDouble(obj.schedule.replace("%",""));
                                progressBar.setProgress((int)progress);
                                tvPlanProgress.setText("进度"+(int)progress+"%");

                                double weight = obj.bodyWeightChanges.weight;
                                double fatWeight = obj.bodyWeightChanges.fatWeight;
                                double visceralFatPercentage = obj.bodyWeightChanges.visceralFatPercentage;
                                double bmi = obj.bodyWeightChanges.bmi;

                                if(weight == 0 && fatWeight == 0 && visceralFatPercentage == 0 && bmi == 0){
                                    layoutData.setVisibility(View.GONE);
                                }else {
                                    layoutData.setVisibility(View.VISIBLE);
                                    // 0没变，1升高，2减低
                                    String strw = getDataCharValue(obj.bodyWeightChanges.weight);
                                    tvWeight.setText(getDataChar(obj.bodyWeightChanges.isVarWeight)+strw+(strw.equals("不变")?"":"kg"));
                                    tvWeight.setTextColor(getDataCharColor(obj.bodyWeightChanges.isVarWeight));
                                    String strf = getDataCharValue(obj.bodyWeightChanges.fatWeight);
                                    tvFat.setText(getDataChar(obj.bodyWeightChanges.isVarFatWeight)+strf+(strf.equals("不变")?"":"kg"));
                                    tvFat.setTextColor(getDataCharColor(obj.bodyWeightChanges.isVarFatWeight));
                                    String strv = getDataCharValue(obj.bodyWeightChanges.visceralFatPercentage);
                                    tvRate.setText(getDataChar(obj.bodyWeightChanges.isVarFatVisceralFatPercentage)+strv+(strv.equals("不变")?"":"%"));
                                    tvRate.setTextColor(getDataCharColor(obj.bodyWeightChanges.isVarFatVisceralFatPercentage));
                                    tvBMI.setText(getDataChar(obj.bodyWeightChanges.isVarBmi)+getDataCharValue(obj.bodyWeightChanges.bmi));
                                    tvBMI.setTextColor(getDataCharColor(obj.bodyWeightChanges.isVarBmi));
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            layoutData.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String describe) {
                        layoutPlan.setVisibility(View.GONE);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpErrorCode, byte[] httpRawResponse, Map<String, String> responseHeaders) {
                        layoutPlan.setVisibility(View.GONE);
                    }
                });
    }
    //获取状态 0待执行 1执行中 2执行结束 3暂停
    private String getStatusStr(String str){
        String s = "";
        switch (str){
            case "0":
                s = "待执行";
                break;
            case "1":
                s = "执行中";
                break;
            case "2":
                s = "执行结束";
                break;
            case "3":
                s = "暂停";
                break;
        }
        return s;
    }

    private int getDataCharColor(int index){
        String str = "#333333";
        // 0没变，1升高，2减低
        switch (index) {
            case 1:
                str = "#FF0000";
                break;
            case 2:
                str = "#1EB5B0";
                break;
        }
        return Color.parseColor(str);
    }

    private String getDataCharValue(double data){
        String str;
        if(data == 0){
            str = "不变";
        }else str = String.format("%.1f",data);
        return str;
    }

    private String getDataChar(int index){
        String str = "";
        // 0没变，1升高，2减低
        switch (index) {
            case 1:
                str = "\u2191";
                break;
            case 2:
                str = "\u2193";
                break;
        }
        return str;
    }
}
