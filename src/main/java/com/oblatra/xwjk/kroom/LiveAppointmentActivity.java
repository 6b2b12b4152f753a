/*
 * Shows one live session's details (cover image, title, countdown, booking count, HTML
 * description) and lets the user book, cancel or share it. getLiveDetails fills the screen, keeps
 * the response in obj and sets isAppointment and appointmentNum from it. showShareDialog builds
 * its payload from that stored response. appointmentSubmit sends the change the current state
 * implies and moves both fields by one step once the server accepts. onClick routes the book
 * button and the share icon to these two actions.
 */
package com.oblatra.xwjk.kroom;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.LiveDetailsResponse;
import com.oblatra.xwjk.response.ShareToFiverResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CountDownLL;
import com.oblatra.xwjk.view.MyWebView;
import com.oblatra.xwjk.view.ShareDialog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class LiveAppointmentActivity extends BaseActivity {
    private ImageView ivPic;
    private TextView tvTitle, tvNum;
    private CountDownLL countDownLL;
    private MyWebView wvInfo;
    private Button btnAppointment;
    private LoadDataLayout loadDataLayout;//加载数据布局

    /**
     * Read once from the "liveId" Intent extra; both requests send it as "live_id", and it becomes
     * the share item's id.
     */
    private String liveId;
    /**
     * Created on the first share tap and reused, so it keeps the details that were loaded at that
     * moment.
     */
    private ShareDialog shareDialog;

    /**
     * Chooses both the request type and the button look; it stays false until details load, so a
     * tap before then sends type "1".
     */
    private boolean isAppointment = false;//是否预约了
    private int appointmentNum = 0;//预约数量
    /**
     * Last successful details response; it stays null until one arrives, which is what
     * showShareDialog checks.
     */
    private LiveDetailsResponse obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_live_appointment);
        initView();
        // initView must run first, because it sets liveId and loadDataLayout, which this request
        // reads.
        getLiveDetails();
    }

    private void initView() {
        setStatusBarHeight();

        liveId = getIntent().getStringExtra("liveId");

        ivPic = (ImageView) findViewById(R.id.iv_live_appointment_pic);
        tvTitle = (TextView) findViewById(R.id.tv_live_appointment_title);
        countDownLL = (CountDownLL) findViewById(R.id.cdll_live_appointment);
        tvNum = (TextView) findViewById(R.id.tv_live_appointment_num);
        wvInfo = (MyWebView) findViewById(R.id.wv_live_appointment_info);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        WebSettings ws = wvInfo.getSettings();
        // Default zoom follows screen density: high gets FAR and low gets CLOSE. Medium and every
        // other density, xhdpi for example, get MEDIUM, and where the default label sits in the
        // switch does not change this.
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
            default:
                ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
            case DisplayMetrics.DENSITY_LOW:
                ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;
        }
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setSupportZoom(false);// 不能缩放
        ws.setBuiltInZoomControls(false);// 隐藏缩放控件啦
        // A clicked link loads in this same view; returning true marks the load as handled here.
        wvInfo.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        btnAppointment = (Button) findViewById(R.id.btn_live_appointment_submit);
        btnAppointment.setOnClickListener(this);
        findViewById(R.id.iv_live_appointment_share).setOnClickListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getLiveDetails();
            }
        });
    }


    public void getLiveDetails() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("live_id", liveId);
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "5003",
                params, LiveDetailsResponse.class, new JsonHttpRepSuccessListener<LiveDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(LiveDetailsResponse obj, String msg) {
                        try {
                            // SUCCESS is set before any field is read, so if a later access
                            // throws, the exception is only printed and the layout stays at
                            // SUCCESS with whatever views were filled.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Kept so the share dialog can later read img_url, title, share_url
                            // and content.
                            LiveAppointmentActivity.this.obj = obj;
                            Utils.showImage(LiveAppointmentActivity.this, LiveAppointmentActivity.this.obj.live_details.img_url, R.drawable.no_banner, ivPic);
                            tvTitle.setText(LiveAppointmentActivity.this.obj.live_details.title);
                            countDownLL.setCountDownNum(LiveAppointmentActivity.this.obj.live_details.countdown);
                            appointmentNum = LiveAppointmentActivity.this.obj.live_details.make_total;
                            tvNum.setText(appointmentNum + "人预约");
                            // ismake 0 means not booked, and any other value counts as booked;
                            // make_total 12 with ismake 1 shows "12人预约" and a gray "已预约" button.
                            isAppointment = LiveAppointmentActivity.this.obj.live_details.ismake == 0 ? false : true;
                            if (!isAppointment) {
                                btnAppointment.setText("立即预约");
                                btnAppointment.setTextColor(Color.parseColor("#FFFFFF"));
                                btnAppointment.setBackgroundResource(R.drawable.theme_bg_5dp);
                            } else {
                                btnAppointment.setText("已预约");
                                btnAppointment.setTextColor(Color.parseColor("#05AFAE"));
                                btnAppointment.setBackgroundResource(R.drawable.gray_bg_5dp);
                            }
                            // The description is HTML from the response, rendered with no base
                            // URL.
                            wvInfo.loadDataWithBaseURL(null, LiveAppointmentActivity.this.obj.live_details.content, "text/html", "UTF-8", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String json, String message) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(message);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] repData, Map<String, String> responseHeaders) {
                        // Every transport failure shows NO_NETWORK, whatever isNoNet or the status
                        // code says.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    private void showShareDialog() {
        // 详情尚未加载时无可分享内容
        if (this.obj == null) {
            return;
        }
        // The payload prefixes the title with "【直播】", sets link_type "3" and takes the cover,
        // share URL and content from the loaded details.
        if (shareDialog == null) {
            ShareToFiverResponse obj = new ShareToFiverResponse();
            obj.link_snsid = liveId;
            obj.link_coverimg = this.obj.live_details.img_url;
            obj.link_title = "【直播】" + this.obj.live_details.title;
            obj.link_type = "3";
            obj.link_description = "分享直播至小五圈";
            obj.link_url = this.obj.live_details.share_url;
            obj.link_content = this.obj.live_details.content;
            shareDialog = new ShareDialog(this, obj, "liveAppointment");
        }
        shareDialog.show();
    }

    /**
     * Local state changes only in the success callback, so a failed call leaves the button and the
     * count as they were.
     */
    public void appointmentSubmit() {
        Map<String, String> params = new HashMap<>();
        params.put("live_id", liveId);
        // Type "0" is sent while booked and "1" while not, the request for the opposite state.
        params.put("type", isAppointment ? "0" : "1");
        AsynHttpRequest.httpPost(true, this, "https://api.example/base/version1.0/app", "5007",
                params, Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String msg) {
                        try {
                            // The flag flips first, then the count follows it: cancelling takes
                            // one off and booking adds one. With 12 booked, a new booking turns
                            // isAppointment true and shows "13人预约".
                            isAppointment = !isAppointment;
                            if (!isAppointment) {
                                appointmentNum--;
                                btnAppointment.setText("立即预约");
                                btnAppointment.setTextColor(Color.parseColor("#FFFFFF"));
                                btnAppointment.setBackgroundResource(R.drawable.theme_bg_5dp);
                            } else {
                                appointmentNum++;
                                btnAppointment.setText("已预约");
                                btnAppointment.setTextColor(Color.parseColor("#05AFAE"));
                                btnAppointment.setBackgroundResource(R.drawable.gray_bg_5dp);
                            }
                            tvNum.setText(appointmentNum + "人预约");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String json, String message) {
                        // Only a toast appears, and state is unchanged, so the next tap sends the
                        // same type again.
                        Utils.showToast(LiveAppointmentActivity.this, message);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] repData, Map<String, String> responseHeaders) {
                        // Transport failures give a fixed toast, whatever the status code.
                        Utils.showToast(LiveAppointmentActivity.this, "网络开小差啦");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; ids other than these two get nothing more here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_live_appointment_submit:
                appointmentSubmit();
                break;
            case R.id.iv_live_appointment_share:
                showShareDialog();
                break;
        }
    }
}
