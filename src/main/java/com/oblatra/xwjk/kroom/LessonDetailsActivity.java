/*
 * Shows one lesson: it loads the lesson by the id passed in the intent, fills a header with the
 * title, intro, speaker, favourite state, an advert and a video list, and plays the selected video
 * in an Aliyun player view. Picking a video first posts the current video's watch progress, and
 * then clickRefreshData swaps the prices, the buy bar, the preview limit and the player source.
 * Buying goes through a balance lookup, a pay dialog and a pay-info request that hands off to
 * Alipay or WeChat, and a completed payment reopens this screen for the same lesson. A paged list
 * of recommended lessons fills the body of the pull-to-refresh list. Small static listener classes
 * relay player events back to the activity through weak references.
 */
package com.oblatra.xwjk.kroom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidSts;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.aliyun.vodplayerview.constants.PlayParameter;
import com.aliyun.vodplayerview.listener.OnChangeQualityListener;
import com.aliyun.vodplayerview.listener.OnStoppedListener;
import com.aliyun.vodplayerview.utils.Common;
import com.aliyun.vodplayerview.utils.ScreenUtils;
import com.aliyun.vodplayerview.utils.VidStsUtil;
import com.aliyun.vodplayerview.utils.database.DatabaseManager;
import com.aliyun.vodplayerview.view.choice.AlivcShowMoreDialog;
import com.aliyun.vodplayerview.view.control.ControlView;
import com.aliyun.vodplayerview.view.gesturedialog.BrightnessDialog;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.LoginActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.AdapterLessonDetails;
import com.oblatra.xwjk.adapter.AdapterLessonItem;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AmountInfoResponse;
import com.oblatra.xwjk.response.GetPointResponse;
import com.oblatra.xwjk.response.LessonAmazingResponse;
import com.oblatra.xwjk.response.LessonDetailsResponse;
import com.oblatra.xwjk.response.PayInfoResponse;
import com.oblatra.xwjk.response.ShareToFiverResponse;
import com.oblatra.xwjk.tools.PayResult;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.MyListView;
import com.oblatra.xwjk.view.PayLessonDialog;
import com.oblatra.xwjk.view.ShareDialog;
import com.oblatra.xwjk.view.XListView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程详情
 */
public class LessonDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    /**
     * Holds the most recently created instance, assigned in onCreate, so other classes can reach
     * the running screen.
     */
    public static LessonDetailsActivity instance;
    /**
     * Last details response. getLessonDetails replaces it, and clickRefreshData, collectSubmit,
     * showShareDialog and the advert click all read classroom_detatils or advertList from it, so
     * those paths need a loaded response first.
     */
    public LessonDetailsResponse obj;
    /**
     * Course id read from the "lessonId" extra. It is sent as cid in every request and passed on
     * whenever this screen reopens itself.
     */
    private String lessonId;
    private XListView xListView;
    private TextView tvTitle, tvContent, tvDoctor, tvPrice, tvPoint, tvCollect;
    private ImageView ivAd, ivMore;
    private LinearLayout layoutBuy,layoutVideo;
    private RelativeLayout layoutRecommend;
    private AdapterLessonDetails adapterLessonDetails;
    private AdapterLessonItem adapterLessonItem;
    /**
     * Subset of videoAllList bound to the video list in the header: the first four when there are
     * more than four, otherwise all of them. The expand button swaps it between those two states.
     */
    private List<LessonDetailsResponse.VideoList> videoShowList;
    /**
     * Every video of the course, in server order. Element 0 is loaded into the player right after
     * the details arrive.
     */
    private List<LessonDetailsResponse.VideoList> videoAllList;
    /**
     * The video currently loaded into the player. The item click compares against it by reference,
     * and the buy bar, the pay request and the progress save all read it.
     */
    private LessonDetailsResponse.VideoList dataCur;
    /**
     * Recommended lessons backing the outer list; page 1 replaces the contents and later pages
     * append to them.
     */
    private List<LessonAmazingResponse> list;
    private int index = -1;
    /**
     * Time in milliseconds of the last accepted share or player-view click. Both listeners share
     * it, so any two taps within 1000 ms count only once.
     */
    private long oldTime;
    /**
     * Current page of the recommended list, starting at 1. onRefresh resets it, onLoadMore
     * increments it, and failed loads undo the increment.
     */
    private int page = 1;
    /**
     * Created on the first share and reused afterwards.
     */
    private ShareDialog shareDialog;//分享
    /**
     * Price and points for the current selection. clickRefreshData sets them from either the
     * course or the video, and the buy button, the player's buy action and the pay dialog all
     * reuse them.
     */
    private double lessonPrice = 0.0, lessonPoint = 0.0;
    private IWXAPI api;
    /**
     * Order type sent as "type" in the pay-info request. clickRefreshData derives it from the
     * course type, and it keeps its earlier value, initially "", when no branch matches.
     */
    private String lessonTypeForPay = "";
    /**
     * what-code that routes the Alipay result from the worker thread in payV2 to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult wraps the raw map returned by PayTask.payV2 so that the status can
                    // be read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(LessonDetailsActivity.this, "支付成功");
                        // Reopening this screen for the same lesson reloads the details, so the
                        // paid state, the buy bar and the preview limit reflect the purchase.
                        mSwipeBackHelper.forwardAndFinish(new Intent(LessonDetailsActivity.this, LessonDetailsActivity.class).putExtra("lessonId", lessonId));
                    } else {
                        Utils.showToast(LessonDetailsActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private PlayerHandler playerHandler;
    /**
     * When true, buying opens the web purchase page instead of the native pay dialog. The value is
     * read once from the "isBuyH5" extra.
     */
    private boolean isBuyH5 = false;
    private Dialog downloadDialog = null;


    // 以下是播放器相关变量
    private static final int DOWNLOAD_ERROR = 1;
    /**
     * Bundle key under which PlayerHandler reads the download error text.
     */
    private static final String DOWNLOAD_ERROR_KEY = "error_key";


    /**
     * Last screen mode seen by the orientation listener. hideDownloadDialog compares against it,
     * and both hide methods update it.
     */
    private AliyunScreenMode currentScreenMode = AliyunScreenMode.Small;

    /**
     * Fallback source set before any video loads; clickRefreshData replaces it.
     */
    private final static String DEFAULT_URL = "http://player.alicdn.com/video/aliyunmedia.mp4";

    private AlivcShowMoreDialog showMoreDialog;
    private Common commenUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate builds the window. Devices for which
        // isStrangePhone returns true keep the theme declared for the activity.
        if (!isStrangePhone()) {
            setTheme(R.style.NoActionTheme);
        }
        // Prepares the database of the player library's DatabaseManager before the layout is
        // inflated.
        DatabaseManager.getInstance().createDataBase(this);
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole window while this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;
        // Registers the activity with the application's activity list.
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_lesson_details);
        // The order matters. initView creates the adapters and lists, and initAliyunPlayerView
        // creates the player, and the details callback uses both when it calls clickRefreshData.
        initView();
        initAliyunPlayerView();
        getLessonDetails();
    }

    private void initView() {
        // Registers the app id with the WeChat API so that the sendReq call in wechatPay can
        // target it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        isBuyH5 = getIntent().getBooleanExtra("isBuyH5", false);
        lessonId = getIntent().getStringExtra("lessonId");
        xListView = (XListView) findViewById(R.id.xlv_lesson_details);
        // The header is inflated without a parent, so its views are looked up on headView. The
        // price, the points and the buy bar are looked up in the activity layout instead.
        View headView = getLayoutInflater().inflate(R.layout.view_lesson_details_head, null);
        layoutRecommend = headView.findViewById(R.id.layout_lesson_details_recommend);//今日推荐课程
        tvTitle = headView.findViewById(R.id.tv_lesson_details_title);//标题
        tvCollect = headView.findViewById(R.id.tv_lesson_details_collect);//收藏
        tvCollect.setOnClickListener(this);
        tvContent = headView.findViewById(R.id.tv_lesson_details_content);//课程简介
        tvDoctor = headView.findViewById(R.id.tv_lesson_details_doctor);//主讲人
        // Looked up in the activity layout rather than the header, so the price bar stays outside
        // the scrolling list.
        tvPrice = findViewById(R.id.tv_lesson_details_price);//课程价格
        tvPoint = findViewById(R.id.tv_lesson_details_point);//课程金币
        ivAd = headView.findViewById(R.id.iv_lesson_details_ad);//广告图片
        ivAd.setOnClickListener(this);
        layoutVideo = headView.findViewById(R.id.layout_lesson_details_videos);//视频列表
        ivMore = headView.findViewById(R.id.iv_lesson_details_more);//展开/收起
        ivMore.setOnClickListener(this);
        MyListView mlv = headView.findViewById(R.id.mlv_lesson_details_video_list);//视频列表
        videoShowList = new ArrayList<>();
        videoAllList = new ArrayList<>();
        adapterLessonItem = new AdapterLessonItem(this, videoShowList);
        mlv.setAdapter(adapterLessonItem);
        // Clicks here come from the inner video list. Taps on recommended lessons in the outer
        // list go to the activity's onItemClick instead.
        mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LessonDetailsResponse.VideoList obj = (LessonDetailsResponse.VideoList) parent.getItemAtPosition(position);
                // Reference comparison: tapping the video that is already playing is ignored. Any
                // other tap saves the progress of dataCur first, and the switch happens only after
                // that request finishes or fails.
                if (obj != dataCur) {
                    saveVideoProgress(position, obj);
                }
            }
        });
        list = new ArrayList<>();
        adapterLessonDetails = new AdapterLessonDetails(this, list);
        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        xListView.addHeaderView(headView);
        View footView = getLayoutInflater().inflate(R.layout.view_10_head, null);
        xListView.addFooterView(footView);
        xListView.setAdapter(adapterLessonDetails);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled. Utils.onLoad receives the item count after each page.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        layoutBuy = findViewById(R.id.layout_lesson_details_buy);
        headView.findViewById(R.id.tv_lesson_details_more).setOnClickListener(this);
        findViewById(R.id.btn_lesson_details_buy).setOnClickListener(this);
    }

    /**
     * 课程详情
     */
    public void getLessonDetails() {
        // Posts the course id and, on success, rebuilds the header, the video lists, the
        // recommendations and the player from the response. A failure or an error is ignored,
        // leaving the previous contents on screen.
        Map<String, String> map = new HashMap<>();
        map.put("cid", lessonId);
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "6006", map, LessonDetailsResponse.class, new JsonHttpRepSuccessListener<LessonDetailsResponse>() {
            @Override
            public void onRequestSuccess(LessonDetailsResponse result, String resultDesc) {
                // All steps run inside one try block. An exception from any step, such as get(0)
                // on an empty video list, prints the stack trace and skips every remaining step.
                try {
                    obj = result;
                    tvTitle.setText(obj.classroom_detatils.title);//标题
                    // Html.fromHtml renders the HTML markup of the intro as styled text.
                    tvContent.setText(Html.fromHtml(obj.classroom_detatils.content));//课程简介
                    tvDoctor.setText(obj.classroom_detatils.speaker + "　" + obj.classroom_detatils.jobtitle);//主讲人
                    tvCollect.setText(obj.classroom_detatils.is_collect == 0 ? "收藏" : "已收藏");//是否收藏
                    // The icon goes in the top slot (the order is left, top, right, bottom), so it
                    // sits above the label.
                    tvCollect.setCompoundDrawablesWithIntrinsicBounds(0, obj.classroom_detatils.is_collect == 0 ? R.drawable.icon_sc_false : R.drawable.icon_sc_true, 0, 0);
                    // Only the first advert is shown. The click handler reads the same index, and
                    // the image can be clicked only while it is visible.
                    if (obj.advertList.size() > 0) {
                        ivAd.setVisibility(View.VISIBLE);
                        Utils.showImage(LessonDetailsActivity.this, obj.advertList.get(0).img, R.drawable.no_banner, ivAd);//广告图片
                    } else {
                        ivAd.setVisibility(View.GONE);
                    }
                    videoShowList.clear();
                    videoAllList.clear();
                    videoAllList.addAll(obj.classroom_video_list);
                    int count = videoAllList.size();
                    // 视频是1个或者0个的时候没视频列表
                    if(count<=1){
                        layoutVideo.setVisibility(View.GONE);
                    }else{
                        layoutVideo.setVisibility(View.VISIBLE);
                        videoShowList.clear();
                        // With more than four videos, only the first four are shown and the expand
                        // button appears. For example, 7 videos show indices 0 to 3 with ivMore
                        // visible, while exactly 4 videos show all four with no button.
                        if (count > 4) {
                            ivMore.setVisibility(View.VISIBLE);
                            videoShowList.addAll(videoAllList.subList(0, 4));
                        } else {
                            ivMore.setVisibility(View.GONE);
                            videoShowList.addAll(videoAllList);
                        }
                    }
                    adapterLessonItem.notifyDataSetChanged();
                    //今日推荐课程
                    getRecommendList();
                    // The first video is selected and loaded, so after every details load the
                    // player starts from element 0, whatever was playing before.
                    adapterLessonItem.setSelectItem(0);
                    clickRefreshData(videoAllList.get(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String resultCode, String resultDesc) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isConnectionFail, int statusCode, byte[] content, Map<String, String> header) {

            }
        });
    }

    // 刷新数据
    private void clickRefreshData(LessonDetailsResponse.VideoList obj) {
        // Applies one video to the screen. It records the video as current, picks the price and
        // pay state, derives the pay type, points the player at the video's URL, sets up the
        // preview and resumes at the saved position.
        dataCur = obj;
        // A type 3 course is priced as a whole, so its price, points and pay state come from the
        // course. Every other type uses the selected video's own values.
        if (this.obj.classroom_detatils.type == 3) {
            lessonPrice = this.obj.classroom_detatils.course_price;
            lessonPoint = this.obj.classroom_detatils.gold_price;
            if (this.obj.classroom_detatils.is_pay.equals("0")) {
                layoutBuy.setVisibility(View.VISIBLE);
            } else {
                layoutBuy.setVisibility(View.GONE);
            }
        } else {
            lessonPrice = dataCur.course_price;
            lessonPoint = dataCur.gold_price;
            // The buy bar is shown only when is_free is 1 and is_pay is "0"; every other
            // combination hides it.
            if (dataCur.is_free == 1 && dataCur.is_pay.equals("0")) {
                layoutBuy.setVisibility(View.VISIBLE);
            } else {
                layoutBuy.setVisibility(View.GONE);
            }
        }
        tvPrice.setText("￥" + lessonPrice);
        // The points price is divided by 100, so a gold_price of 250 shows as 2.5. Prices use
        // Java's double formatting, so 99 shows as "￥99.0".
        tvPoint.setText("健康豆可抵扣" + lessonPoint / 100 + "元");
        // The mapping is: type 3 gives "1", type 1 gives "2", type 2 with type2 1 or 2 gives "4",
        // and type 2 with type2 3 or 4 gives "3". Any other combination keeps the earlier value.
        if (this.obj.classroom_detatils.type == 3) {
            lessonTypeForPay = "1";
        } else if (this.obj.classroom_detatils.type == 1) {
            lessonTypeForPay = "2";
        } else if (this.obj.classroom_detatils.type == 2 && (this.obj.classroom_detatils.type2 == 1 || this.obj.classroom_detatils.type2 == 2)) {
            lessonTypeForPay = "4";
        } else if (this.obj.classroom_detatils.type == 2 && (this.obj.classroom_detatils.type2 == 3 || this.obj.classroom_detatils.type2 == 4)) {
            lessonTypeForPay = "3";
        }
        // Redraws the inner list so that the selection made with setSelectItem shows.
        adapterLessonItem.notifyDataSetChanged();

        // These PlayParameter fields are static and shared across the player library, and each
        // video switch overwrites them.
        PlayParameter.PLAY_PARAM_TYPE = "localSource";
        PlayParameter.PLAY_PARAM_URL = dataCur.video;

        // The listener is replaced on every switch, so the player's buy action always uses the
        // latest lessonPrice and lessonPoint.
        mAliyunVodPlayerView.setOnBuyClickedListener(new AliyunVodPlayerView.OnBuyClickedListener() {
            @Override
            public void onBuyClicked() {
                if (isBuyH5) {
                    // Request code 0 routes the result back to onActivityResult, which reloads the
                    // details on RESULT_OK.
                    mSwipeBackHelper.forward(new Intent(LessonDetailsActivity.this, WebAc.class).putExtra("title", "购买会员课程").putExtra("url", "http://web.example/mall/com/healthyMall/vip/course.html")
                            .putExtra("lessonId", lessonId).putExtra("lessonPrice", lessonPrice).putExtra("lessonPoint", lessonPoint), 0);
                } else {
                    getAmountInfo();
                }
            }
        });
        // 试听
        if (this.obj.classroom_detatils.type == 3) {
            if (this.obj.classroom_detatils.is_pay.equals("0")) {
                // free_times is multiplied by 1000, so a value of 30 becomes 30000, and that limit
                // starts the preview overlay. The same condition that shows the buy bar decides
                // between preview and full playback.
                mAliyunVodPlayerView.startTrailersView(true, dataCur.free_times * 1 * 1000);
            } else {
                // 关闭试听界面
                mAliyunVodPlayerView.trailersClosed();
            }
        } else {
            if (dataCur.is_free == 1 && dataCur.is_pay.equals("0")) {
                mAliyunVodPlayerView.startTrailersView(true, dataCur.free_times * 1 * 1000);
            } else {
                // 关闭试听界面
                mAliyunVodPlayerView.trailersClosed();
            }
        }
        // Refreshes the player view after the preview state changes.
        mAliyunVodPlayerView.updateScreenShow();

        // The new source is set before the seek. is_view_rate is multiplied by 1000, so a saved
        // value of 125 seeks to 125000.
        changePlayLocalSource(PlayParameter.PLAY_PARAM_URL, dataCur.title);
        mAliyunVodPlayerView.seekTo(dataCur.is_view_rate * 1000);
    }

    /**
     * 今日推荐课程
     */
    public void getRecommendList() {
        // Requests page number `page` with 20 items. The response is a raw JSONArray that is
        // parsed item by item.
        Map<String, String> map = new HashMap<>();
        map.put("cid", lessonId);
        map.put("currentPage", String.valueOf(page));
        map.put("showCount", "20");
        AsynHttpRequest.httpPost(false, LessonDetailsActivity.this, "https://api.example/base/version1.0/app", "6007", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray result, String resultDesc) {
                try {
                    // Only page 1 clears the list. An empty first page hides the section and
                    // returns early, leaving the list empty.
                    if (page == 1) {
                        list.clear();
                        if (result.length() == 0) {
                            layoutRecommend.setVisibility(View.GONE);
                            Utils.onLoad(true, 0, xListView);
                            return;
                        } else {
                            layoutRecommend.setVisibility(View.VISIBLE);
                        }
                    }
                    int count = result.length();
                    // Reports the count to Utils.onLoad before appending, so the list view can end
                    // its refresh or load state.
                    Utils.onLoad(true, count, xListView);
                    for (int i = 0; i < count; i++) {
                        JSONObject o = result.getJSONObject(i);
                        // Each element is turned back into a JSON string and parsed by Gson into a
                        // LessonAmazingResponse.
                        LessonAmazingResponse obj = new Gson().fromJson(o.toString(), LessonAmazingResponse.class);
                        list.add(obj);
                    }
                    adapterLessonDetails.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String resultCode, String resultDesc) {
                // Undoes the increment from onLoadMore, so the next load-more asks for the same
                // page again. The page never drops below 1.
                if (page > 1) {
                    page--;
                }
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isConnectionFail, int statusCode, byte[] content, Map<String, String> header) {
                // Same rollback as in onRequestFail, for connection-level errors.
                if (page > 1) {
                    page--;
                }
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows added with addHeaderView or addFooterView carry no data and
        // return null, which is ignored here.
        LessonAmazingResponse obj = (LessonAmazingResponse) parent.getItemAtPosition(position);
        if (obj == null) {
            return;
        }
        // Opens the chosen lesson in a new instance of this screen and finishes the current one.
        mSwipeBackHelper.forwardAndFinish(new Intent(LessonDetailsActivity.this, LessonDetailsActivity.class).putExtra("lessonId", obj.id));
    }

    /**
     * 显示课程支付弹窗
     */
    private void showPayLessonDialog(double price, double point, double money, double total) {
        // The dialog receives the lesson's price and points plus the account money and points
        // total from getAmountInfo. On submit it passes the chosen pay type and the two entered
        // amounts to getPayInfo.
        PayLessonDialog payLessonDialog = new PayLessonDialog(this, price, point, money, total);
        payLessonDialog.setOnPaySubmitListener(new PayLessonDialog.OnPaySubmitListener() {
            @Override
            public void onPaySubmit(String type, String price_text, String point_text) {
                getPayInfo(type, price_text, point_text);
            }
        });
        payLessonDialog.show();
    }

    /**
     * 微信支付
     */
    private void wechatPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
        // Every field comes from the server's pay-info response, and packageValue is the fixed
        // value the WeChat SDK uses for app payments. The result does not come back here; onResume
        // checks Const.wx_pay and Const.wx_pay_done instead.
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.packageValue = "Sign=WXPay";
        request.sign = sign;
        request.extData = "app data";
        api.sendReq(request);
    }

    /**
     * 支付宝支付
     */
    public void payV2(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends. It therefore runs on a new thread and
        // posts its result map to mHandler, which handles it on the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(LessonDetailsActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 获取课程支付信息
     */
    private void getPayInfo(final String type, final String price_text, final String point_text) {
        // Builds the order. vid is "0" for types "1" and "3" and the current video's id otherwise,
        // while phone_code and gold_total carry the amount and points texts from the dialog.
        final Map<String, String> map = new HashMap<>();
        map.put("cid", lessonId);
        map.put("vid", lessonTypeForPay.equals("1") || lessonTypeForPay.equals("3") ? "0" : dataCur.id);
        map.put("pay_type", type);
        map.put("phone_code", price_text);
        map.put("gold_total", point_text);
        map.put("type", lessonTypeForPay);
        AsynHttpRequest.httpPost(true, LessonDetailsActivity.this, "https://api.example/base/version1.0/app", "6009", map, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
            @Override
            public void onRequestSuccess(PayInfoResponse result, String resultDesc) {
                try {
                    // Type "1" passes the signed order string to Alipay and type "2" passes the
                    // prepay fields to WeChat. For any other type, the server message is shown and
                    // the screen reopens to reload the paid state.
                    if (type.equals("1")) {
                        payV2(result.alipaypost);
                    } else if (type.equals("2")) {
                        wechatPay(result.appid, result.partnerid, result.prepayid, result.noncestr, result.timestamp, result.sign);
                    } else {
                        Utils.showToast(LessonDetailsActivity.this, resultDesc);
                        mSwipeBackHelper.forwardAndFinish(new Intent(LessonDetailsActivity.this, LessonDetailsActivity.class).putExtra("lessonId", lessonId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String resultCode, String resultDesc) {
                Utils.showToast(LessonDetailsActivity.this, resultDesc);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isConnectionFail, int statusCode, byte[] content, Map<String, String> header) {
                Utils.showToast(LessonDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    /**
     * 收藏
     */
    public void collectSubmit() {
        // Sends the opposite of the current state: "1" when the lesson is not collected and "0"
        // when it is.
        Map<String, String> map = new HashMap<>();
        map.put("cid", lessonId);
        map.put("type", obj.classroom_detatils.is_collect == 0 ? "1" : "0");
        AsynHttpRequest.httpPost(true, LessonDetailsActivity.this, "https://api.example/base/version1.0/app", "6010", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object result, String resultDesc) {
                try {
                    // The local state flips only after the server accepts the change, so a failure
                    // leaves the label and the icon unchanged.
                    obj.classroom_detatils.is_collect = obj.classroom_detatils.is_collect == 0 ? 1 : 0;
                    tvCollect.setText(obj.classroom_detatils.is_collect == 0 ? "收藏" : "已收藏");
                    tvCollect.setCompoundDrawablesWithIntrinsicBounds(0, obj.classroom_detatils.is_collect == 0 ? R.drawable.icon_sc_false : R.drawable.icon_sc_true, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String resultCode, String resultDesc) {
                Utils.showToast(LessonDetailsActivity.this, resultDesc);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isConnectionFail, int statusCode, byte[] content, Map<String, String> header) {
                Utils.showToast(LessonDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    // 秒数转为 mm:ss
    private String secondToTime(long second) {
        // Minutes are not capped at 59 and single digits get a leading zero. For example, 125
        // gives "02:05" and 3725 gives "62:05".
        long min = second / 60;
        second %= 60;
        return (min > 9 ? min : "0" + min) + ":" + (second > 9 ? second : "0" + second);
    }

    /**
     * 保存观看记录
     */
    public void saveVideoProgress(final int position, final LessonDetailsResponse.VideoList object) {
        // Reports progress for dataCur, the outgoing video, not for the newly chosen one. The
        // player position is read now in milliseconds and sent as whole seconds.
        Map<String, String> map = new HashMap<>();
        map.put("cid", lessonId);
        map.put("vid", dataCur.id);
        map.put("rate_times", String.valueOf(mAliyunVodPlayerView.getCurrentPosition() / 1000));
        // status is "1" only when the whole-second position as text exactly equals duration. For
        // example, 125900 ms gives "125", which matches a duration of "125". An empty duration
        // always sends "0".
        map.put("status", Utils.isEmpty(dataCur.duration) ? "0" : String.valueOf(mAliyunVodPlayerView.getCurrentPosition() / 1000).equals(dataCur.duration) ? "1" : "0");
        AsynHttpRequest.httpPost(false, LessonDetailsActivity.this, "https://api.example/base/version1.0/app", "6011", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object result, String resultDesc) {
                try {
                    // A position of -1, as passed from onDestroy, only records progress: the list
                    // selection and the video do not change.
                    if (position != -1) {
                        // Stores the watched time as mm:ss on the outgoing video so the list can
                        // show it. The position is read again when this callback runs.
                        dataCur.is_view_rate_format = secondToTime(mAliyunVodPlayerView.getCurrentPosition() / 1000);
                        adapterLessonItem.setSelectItem(position);
                        clickRefreshData(object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String resultCode, String resultDesc) {
                // On failure the switch still happens through switchVideo; only the watched-time
                // label is not updated.
                switchVideo(position, object);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isConnectionFail, int statusCode, byte[] content, Map<String, String> header) {
                switchVideo(position, object);
            }
        });
    }

    private void switchVideo(int position, LessonDetailsResponse.VideoList object) {
        // Performs the same switch as the success path, without updating is_view_rate_format. The
        // -1 guard stops the call from onDestroy from switching.
        try {
            if (position != -1) {
                adapterLessonItem.setSelectItem(position);
                clickRefreshData(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取账户余额和健康豆
     */
    public void getAmountInfo() {
        // Fetches the account balance and points with an empty parameter map, then opens the pay
        // dialog with them. A failure only shows a toast.
        AsynHttpRequest.httpPost(true, LessonDetailsActivity.this, "https://api.example/base/version1.0/app", "11", new HashMap<String, String>(), AmountInfoResponse.class, new JsonHttpRepSuccessListener<AmountInfoResponse>() {
            @Override
            public void onRequestSuccess(AmountInfoResponse result, String info) {
                try {
                    showPayLessonDialog(lessonPrice, lessonPoint, result.money, result.gold_total);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String errorInfo) {
                Utils.showToast(LessonDetailsActivity.this, errorInfo);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isConnectionFail, int statusCode, byte[] content, Map<String, String> header) {
                Utils.showToast(LessonDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    private void showShareDialog() {
        // Built only on the first call, from the details loaded at that time. Later calls reuse
        // it, even after the details reload.
        if (shareDialog == null) {
            ShareToFiverResponse obj = new ShareToFiverResponse();
            obj.link_snsid = lessonId;
            obj.link_coverimg = this.obj.classroom_detatils.coverimg;
            obj.link_title = this.obj.classroom_detatils.title;
            obj.link_type = "5";
            obj.link_description = "分享课程至小五圈";
            obj.link_url = this.obj.classroom_detatils.share_url;
            obj.link_content = this.obj.classroom_detatils.content;
            shareDialog = new ShareDialog(this, obj, "lesson");
            shareDialog.setOnShareDoneListener(new ShareDialog.OnShareDoneListener() {
                @Override
                public void onShareDone(String result) {
                    // A result of "0" claims reward type "11" and any other result claims type
                    // "6"; both go through getPointCallBack.
                    if (result.equals("0")) {
                        getPointCallBack("11");
                    } else {
                        getPointCallBack("6");
                    }
                }
            });
        }
        shareDialog.show();
    }

    /**
     * 分享后获取积分
     */
    public void getPointCallBack(String type) {
        // Only a user with a non-empty user id posts the claim; otherwise the method returns at
        // once.
        if (Utils.isEmpty(preferences.getUserId())) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("id", lessonId);
        map.put("order_sn", "");
        map.put("invitation_no", "");
        // Every response and error is ignored, so the claim is sent without waiting on its
        // outcome.
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "8042", map, GetPointResponse.class, new JsonHttpRepSuccessListener<GetPointResponse>() {
            @Override
            public void onRequestSuccess(GetPointResponse obj, String info) {
            }

            @Override
            public void onRequestFail(String errorCode, String errorInfo) {
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isConnectionFail, int statusCode, byte[] content, Map<String, String> header) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used when the web purchase page is opened.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            getLessonDetails();
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so that BaseActivity can handle its own shared views.
        super.onClick(v);
        switch (v.getId()) {
            // Makes the same choice as the player's buy action: the web page when isBuyH5 is true,
            // otherwise a balance lookup followed by the pay dialog.
            case R.id.btn_lesson_details_buy://购买
                if (isBuyH5) {
                    mSwipeBackHelper.forward(new Intent(LessonDetailsActivity.this, WebAc.class).putExtra("title", "购买会员课程").putExtra("url", "http://web.example/mall/com/healthyMall/vip/course.html")
                            .putExtra("lessonId", lessonId).putExtra("lessonPrice", lessonPrice).putExtra("lessonPoint", lessonPoint), 0);
                } else {
                    getAmountInfo();
                }
                break;
            case R.id.btn_lesson_details_evaluate://评价
                mSwipeBackHelper.forward(new Intent(LessonDetailsActivity.this, EvaluateLessonActivity.class).putExtra("lessonId", lessonId));
                break;
            case R.id.iv_lesson_details_ad://广告
                // Adverts with islogin set to "1" require a login, so guests are sent to
                // LoginActivity instead of the advert link.
                if (obj.advertList.get(0).islogin.equals("1") && Utils.isEmpty(preferences.getUserId())) {
                    mSwipeBackHelper.forward(LoginActivity.class);
                } else {
                    mSwipeBackHelper.forward(new Intent(LessonDetailsActivity.this, WebAc.class).putExtra("title", obj.advertList.get(0).title).putExtra("url", obj.advertList.get(0).url));
                }
                break;
            case R.id.iv_lesson_details_more://展开/收起
                // Toggles the list. At rotation 180 it shows every video and resets the rotation
                // to 0; otherwise it shows the first four and rotates to 180. subList(0, 4) needs
                // at least four items, and ivMore is visible, and so clickable, only when there
                // are more than four videos.
                if (ivMore.getRotation() == 180) {
                    ivMore.setRotation(0);
                    videoShowList.clear();
                    videoShowList.addAll(videoAllList);
                    adapterLessonItem.notifyDataSetChanged();
                } else {
                    ivMore.setRotation(180);
                    videoShowList.clear();
                    videoShowList.addAll(videoAllList.subList(0, 4));
                    adapterLessonItem.notifyDataSetChanged();
                }
                break;
            case R.id.tv_lesson_details_collect://收藏
                collectSubmit();
                break;
            case R.id.tv_lesson_details_more://更多精彩课程
                mSwipeBackHelper.forward(AmazingLessonActivity.class);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only the recommendations, starting from page 1; the lesson
        // details are not reloaded.
        page = 1;
        getRecommendList();
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request, and the failure callbacks roll it back.
        page++;
        getRecommendList();
    }

    // 以下是播放器的所有方法
    private AliyunVodPlayerView mAliyunVodPlayerView = null;

    private void setWindowBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Maps 0 to 255 onto the window's 0.0 to 1.0 range, so 128 becomes about 0.502.
        lp.screenBrightness = brightness / 255.0f;
        window.setAttributes(lp);
    }

    /**
     * Configures the player once: the default URL, caching turned off, the theme, autoplay and
     * every listener. clickRefreshData later replaces the source for each video.
     */
    private void initAliyunPlayerView() {
        //获取AliyunVodPlayerView
        mAliyunVodPlayerView = (AliyunVodPlayerView) findViewById(R.id.video_view);
        // Keeps the screen on while the player view is shown, alongside the window flag set in
        // onCreate.
        mAliyunVodPlayerView.setKeepScreenOn(true);

        //默认播放地址
        PlayParameter.PLAY_PARAM_URL = DEFAULT_URL;

        //缓存目录
        String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_save_cache";

        //设置边播边存（关闭）
        mAliyunVodPlayerView.setPlayingCache(false, cacheDir, 60 * 60, 300);

        //设置主题
        mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue);

        //设置自动播放
        mAliyunVodPlayerView.setAutoPlay(true);

        //设置网络变化监听
        mAliyunVodPlayerView.setNetConnectedListener(new MyNetConnectedListener(this));

        //设置首帧显示监听
        mAliyunVodPlayerView.setOnFirstFrameStartListener(new MyFrameInfoListener(this));

        //设置切换清晰度监听
        mAliyunVodPlayerView.setOnChangeQualityListener(new MyChangeQualityListener(this));

        //设置停止的监听
        mAliyunVodPlayerView.setOnStoppedListener(new MyStoppedListener(this));

        //设置播放器view的点击事件监听
        mAliyunVodPlayerView.setmOnPlayerViewClickListener(new MyPlayViewClickListener(this));

        //设置全屏切换监听
        mAliyunVodPlayerView.setOrientationChangeListener(new MyOrientationChangeListener(this));

        //设置Vid过期监听
        mAliyunVodPlayerView.setOnTimeExpiredErrorListener(new MyOnTimeExpiredErrorListener(this));

        // 设置分享监听
        mAliyunVodPlayerView.setOnShowMoreClickListener(new MyShowMoreClickLisener(this));

        // 设置暂停和播放的监听
        mAliyunVodPlayerView.setOnPlayStateBtnClickListener(new MyPlayStateBtnClickListener(this));

        // 快进的监听
        mAliyunVodPlayerView.setOnSeekStartListener(new MySeekStartListener(this));

        // 设置亮度的监听
        mAliyunVodPlayerView.setOnScreenBrightness(new MyOnScreenBrightnessListener(this));

        // 设置当前亮度
        mAliyunVodPlayerView.setScreenBrightness(BrightnessDialog.getActivityBrightness(this));

        // SEI data callbacks are only written to the log.
        mAliyunVodPlayerView.setSeiDataListener(new MyOnSeiDataListener(this));

        // Turns on the player's native logging.
        mAliyunVodPlayerView.enableNativeLog();
    }

    /**
     * Logs SEI payloads, decoding the bytes with the platform default charset.
     */
    private static class MyOnSeiDataListener implements IPlayer.OnSeiDataListener {
        /**
         * The weak reference lets the player hold this listener without keeping the activity
         * alive. The listener classes below follow the same pattern and return early once the
         * reference is cleared.
         */
        private WeakReference<LessonDetailsActivity> weakReference;

        public MyOnSeiDataListener(LessonDetailsActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onSeiData(int type, byte[] data) {
            LessonDetailsActivity activity = weakReference.get();
            Log.e("SEI:", "type:" + type + ",content:" + new String(data));
        }
    }

    /**
     * Forwards player errors to onError only while the activity is still reachable.
     */
    private static class MyOnErrorListener implements IPlayer.OnErrorListener {
        private WeakReference<LessonDetailsActivity> weakReference;

        public MyOnErrorListener(LessonDetailsActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onError(ErrorInfo arg0) {
            LessonDetailsActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            activity.onError(arg0);
        }
    }

    /**
     * Wraps the URL and title in a UrlSource and passes it to the player, replacing whatever was
     * loaded.
     */
    private void changePlayLocalSource(String url, String title) {
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(url);
        urlSource.setTitle(title);
        mAliyunVodPlayerView.setLocalSource(urlSource);
    }

    private void onCompletion() {
        if ("vidsts".equals(PlayParameter.PLAY_PARAM_TYPE)) {
        }
    }

    void onChangeQualityFail(int code, String msg) {
        //切换清晰度失败
    }

    private void onPrepared() {
        //已切换为prepare状态
    }

    /**
     * After the first rendered frame, reads the player's debug map and parses each timing entry
     * that is present. A null map ends the method.
     */
    private void onFirstFrameStart() {
        //首帧渲染后读取调试信息
        if (mAliyunVodPlayerView != null) {
            Map<String, String> debugInfo = mAliyunVodPlayerView.getAllDebugInfo();
            if (debugInfo == null) {
                return;
            }
            if (debugInfo.get("create_player") != null) {
                double create = Double.parseDouble(debugInfo.get("create_player"));
            }
            if (debugInfo.get("open-url") != null) {
                double openUrl = Double.parseDouble(debugInfo.get("open-url"));
            }
            if (debugInfo.get("find-stream") != null) {
                double findStream = Double.parseDouble(debugInfo.get("find-stream"));
            }
            if (debugInfo.get("open-stream") != null) {
                double openStream = Double.parseDouble(debugInfo.get("open-stream"));
            }
        }
    }

    /**
     * Fetches fresh STS credentials for the current vid; RetryExpiredSts applies them if the
     * activity still exists.
     */
    private void onTimExpiredError() {
        //VidStsUtil为获取STS方式
        VidStsUtil.getVidSts(PlayParameter.PLAY_PARAM_VID, new RetryExpiredSts(this));
    }

    /**
     * Registered in initAliyunPlayerView; relays the expiry to onTimExpiredError.
     */
    public static class MyOnTimeExpiredErrorListener implements AliyunVodPlayerView.OnTimeExpiredErrorListener {

        WeakReference<LessonDetailsActivity> weakReference;

        public MyOnTimeExpiredErrorListener(LessonDetailsActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onTimeExpiredError() {
            LessonDetailsActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            activity.onTimExpiredError();
        }
    }

    /**
     * Relays STS results to the activity. onFail does nothing, so playback stays as it was.
     */
    private static class RetryExpiredSts implements VidStsUtil.OnStsResultListener {

        private WeakReference<LessonDetailsActivity> weakReference;

        public RetryExpiredSts(LessonDetailsActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(String vid, String akid, String akSecret, String token) {
            LessonDetailsActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            activity.onStsRetrySuccess(vid, akid, akSecret, token);
        }

        @Override
        public void onFail() {

        }
    }

    private boolean inRequest;

    /**
     * Stores the new credentials in the shared PlayParameter fields, then builds a VidSts from
     * them, keeping the existing region, and sets it on the player.
     */
    private void onStsRetrySuccess(String vid, String akid, String akSecre, String token) {
        PlayParameter.PLAY_PARAM_VID = vid;
        PlayParameter.PLAY_PARAM_AK_ID = akid;
        PlayParameter.PLAY_PARAM_AK_SECRE = akSecre;
        PlayParameter.PLAY_PARAM_SCU_TOKEN = token;
        inRequest = false;

        VidSts vidsts = new VidSts();
        vidsts.setVid(PlayParameter.PLAY_PARAM_VID);
        vidsts.setRegion(PlayParameter.PLAY_PARAM_REGION);
        vidsts.setAccessKeyId(PlayParameter.PLAY_PARAM_AK_ID);
        vidsts.setAccessKeySecret(PlayParameter.PLAY_PARAM_AK_SECRE);
        vidsts.setSecurityToken(PlayParameter.PLAY_PARAM_SCU_TOKEN);
        //用新的sts重新设置
        mAliyunVodPlayerView.setVidSts(vidsts);
    }

    private void onStopped() {
        //停止后回调此函数
    }

    private void onSeekComplete() {
        //Seek完成之后回调此函数
    }

    /**
     * The activity reference is weak so that queued messages do not keep the activity alive.
     * onDestroy removes any pending DOWNLOAD_ERROR messages.
     */
    private static class PlayerHandler extends Handler {
        //Handler中的引用采用弱引用
        private final WeakReference<LessonDetailsActivity> mActivty;

        public PlayerHandler(LessonDetailsActivity activity) {
            mActivty = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LessonDetailsActivity activity = mActivty.get();
            super.handleMessage(msg);
            if (activity != null) {
                switch (msg.what) {
                    case DOWNLOAD_ERROR:
                        // The error text comes from the message's Bundle under DOWNLOAD_ERROR_KEY.
                        ToastUtils.show(activity, msg.getData().getString(DOWNLOAD_ERROR_KEY));
                        Log.d("donwload", msg.getData().getString(DOWNLOAD_ERROR_KEY));
                        break;
                    default:
                        break;

                }
            }
        }
    }

    /**
     * Both network callbacks only check that the activity is still reachable.
     */
    private static class MyNetConnectedListener implements AliyunVodPlayerView.NetConnectedListener {

        WeakReference<LessonDetailsActivity> weakReference;

        public MyNetConnectedListener(LessonDetailsActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onReNetConnected(boolean isReconnect) {
            LessonDetailsActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
        }

        @Override
        public void onNetUnConnected() {
            LessonDetailsActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
        }
    }


    /**
     * Calls onFirstFrameStart when the first frame is rendered.
     */
    private static class MyFrameInfoListener implements IPlayer.OnRenderingStartListener {
        private WeakReference<LessonDetailsActivity> activityWeakReference;

        public MyFrameInfoListener(LessonDetailsActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onRenderingStart() {
            LessonDetailsActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.onFirstFrameStart();


        }
    }

    /**
     * Relays quality-change results to the matching activity methods.
     */
    private static class MyChangeQualityListener implements OnChangeQualityListener {
        private WeakReference<LessonDetailsActivity> activityWeakReference;

        public MyChangeQualityListener(LessonDetailsActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onChangeQualitySuccess(String finalQuality) {
            LessonDetailsActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.onChangeQualitySuccess(finalQuality);
        }

        @Override
        public void onChangeQualityFail(int code, String msg) {
            LessonDetailsActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.onChangeQualityFail(code, msg);
        }
    }

    private void onChangeQualitySuccess(String finalQuality) {
        //完成清晰度切换时，调用此函数。
    }

    /**
     * 准备成功的监听
     */
    private static class MyPrepareListener implements IPlayer.OnPreparedListener {
        /**
         * Calls the activity's onPrepared when the player reports that it is prepared.
         */
        private WeakReference<LessonDetailsActivity> activityWeakReference;

        public MyPrepareListener(LessonDetailsActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onPrepared() {
            LessonDetailsActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.onPrepared();
        }
    }

    /**
     * Calls the activity's onCompletion when playback completes.
     */
    private static class MyCompletionListener implements IPlayer.OnCompletionListener {
        private WeakReference<LessonDetailsActivity> activityWeakReference;

        public MyCompletionListener(LessonDetailsActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onCompletion() {
            LessonDetailsActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.onCompletion();
        }
    }

    /**
     * Calls the activity's onStopped when the player stops.
     */
    private static class MyStoppedListener implements OnStoppedListener {

        private WeakReference<LessonDetailsActivity> activityWeakReference;

        public MyStoppedListener(LessonDetailsActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onStop() {
            LessonDetailsActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.onStopped();
        }
    }

    // 处理分享的逻辑
    private static class MyShowMoreClickLisener implements ControlView.OnShowMoreClickListener {

        WeakReference<LessonDetailsActivity> weakReference;

        public MyShowMoreClickLisener(LessonDetailsActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void showMore() {
            LessonDetailsActivity activity = weakReference.get();
            if (activity != null) {


                // Uses the same 1000 ms debounce as player-view clicks and shares activity.oldTime
                // with them. For example, a tap at 5000 ms after one accepted at 4200 ms is
                // dropped.
                long currentClickTime = System.currentTimeMillis();
                if ((currentClickTime - activity.oldTime) <= 1000) {
                    return;
                }
                activity.oldTime = currentClickTime;
                activity.showShareDialog();

            }
        }
    }

    /**
     * The play-state button callback only checks that the activity is reachable.
     */
    private static class MyPlayStateBtnClickListener implements AliyunVodPlayerView.OnPlayStateBtnClickListener {

        WeakReference<LessonDetailsActivity> weakReference;

        public MyPlayStateBtnClickListener(LessonDetailsActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onPlayBtnClick(int playerState) {
            LessonDetailsActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
        }
    }


    /**
     * Calls the activity's onSeekComplete after a seek finishes.
     */
    private static class MySeekCompleteListener implements IPlayer.OnSeekCompleteListener {
        WeakReference<LessonDetailsActivity> weakReference;

        MySeekCompleteListener(LessonDetailsActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onSeekComplete() {
            LessonDetailsActivity activity = weakReference.get();
            if (activity != null) {
                activity.onSeekComplete();
            }
        }
    }


    private static class MySeekStartListener implements AliyunVodPlayerView.OnSeekStartListener {
        WeakReference<LessonDetailsActivity> weakReference;

        MySeekStartListener(LessonDetailsActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onSeekStart(int position) {
            LessonDetailsActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
        }
    }


    // 亮度调节监听
    private static class MyOnScreenBrightnessListener implements AliyunVodPlayerView.OnScreenBrightnessListener {

        private WeakReference<LessonDetailsActivity> weakReference;

        public MyOnScreenBrightnessListener(LessonDetailsActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onScreenBrightness(int brightness) {
            LessonDetailsActivity activity = weakReference.get();
            if (activity != null) {
                // Applies the brightness to the window first, then to the player view so that its
                // own brightness state matches.
                activity.setWindowBrightness(brightness);
                if (activity.mAliyunVodPlayerView != null) {
                    activity.mAliyunVodPlayerView.setScreenBrightness(brightness);
                }
            }
        }
    }


    /**
     * As a non-static inner class, it reads oldTime and mAliyunVodPlayerView of the enclosing
     * activity directly rather than through its weak reference.
     */
    private class MyPlayViewClickListener implements AliyunVodPlayerView.OnPlayerViewClickListener {
        private WeakReference<LessonDetailsActivity> weakReference;

        public MyPlayViewClickListener(LessonDetailsActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onClick(AliyunScreenMode screenMode, AliyunVodPlayerView.PlayViewType viewType) {

            long currentClickTime = System.currentTimeMillis();
            // Drops a click that comes within 1000 ms of the last accepted click or share tap.
            if ((currentClickTime - oldTime) <= 1000) {
                return;
            }
            oldTime = currentClickTime;

            if (viewType == AliyunVodPlayerView.PlayViewType.Download) {
                if (mAliyunVodPlayerView != null) {
                    MediaInfo currentMediaInfo = mAliyunVodPlayerView.getCurrentMediaInfo();
                    // Download handling continues only when the player's current media has the
                    // same video id as the vid in PlayParameter.
                    if (currentMediaInfo == null || !currentMediaInfo.getVideoId().equals(PlayParameter.PLAY_PARAM_VID)) {

                    } else {
                        VidSts vidSts = new VidSts();
                        vidSts.setVid(PlayParameter.PLAY_PARAM_VID);
                        vidSts.setRegion(PlayParameter.PLAY_PARAM_REGION);
                        vidSts.setAccessKeyId(PlayParameter.PLAY_PARAM_AK_ID);
                        vidSts.setAccessKeySecret(PlayParameter.PLAY_PARAM_AK_SECRE);
                        vidSts.setSecurityToken(PlayParameter.PLAY_PARAM_SCU_TOKEN);

                    }
                }
            }

        }
    }

    // 横竖屏切换监听
    private static class MyOrientationChangeListener implements AliyunVodPlayerView.OnOrientationChangeListener {
        private final WeakReference<LessonDetailsActivity> weakReference;

        public MyOrientationChangeListener(LessonDetailsActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void orientationChange(boolean from, AliyunScreenMode currentMode) {
            LessonDetailsActivity activity = weakReference.get();
            if (activity != null) {
                // Both dialogs are checked on every orientation change. The download check runs
                // first and may already update currentScreenMode.
                activity.hideDownloadDialog(from, currentMode);
                activity.hideShowMoreDialog(from, currentMode);
            }
        }
    }

    private void hideShowMoreDialog(boolean from, AliyunScreenMode currentMode) {
        // Dismisses the dialog only when returning to the small screen mode.
        if (showMoreDialog != null && currentMode == AliyunScreenMode.Small) {
            showMoreDialog.dismiss();
            currentScreenMode = currentMode;
        }
    }

    private void hideDownloadDialog(boolean from, AliyunScreenMode currentMode) {
        // Dismisses the dialog when the mode differs from the last recorded one.
        if (downloadDialog != null && currentScreenMode != currentMode) {
            downloadDialog.dismiss();
            currentScreenMode = currentMode;
        }
    }


    private void onError(ErrorInfo errorInfo) {

        int errorCode = errorInfo.getCode().getValue();
        if (errorCode == ErrorCode.ERROR_SERVER_POP_UNKNOWN.getValue()) {
        }
    }


    /**
     * 监听键盘事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null event goes straight to super.
        if (event != null) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DEL:
                    if (mAliyunVodPlayerView == null) {
                        break;
                    }
                    // While the player exists, the delete key is reported as unhandled and is not
                    // dispatched further. Without a player, the key falls through to super.
                    return false;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes re-apply the layout for the current orientation.
        updatePlayerViewMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePlayerViewMode();
        if (mAliyunVodPlayerView != null) {
            // Turns autoplay back on, because onStop turned it off.
            mAliyunVodPlayerView.setAutoPlay(true);
            mAliyunVodPlayerView.onResume();
        }

        // WeChat results arrive outside this activity. The shared Const flags are checked and
        // cleared here, and a completed payment reopens the screen for the same lesson.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                mSwipeBackHelper.forwardAndFinish(new Intent(LessonDetailsActivity.this, LessonDetailsActivity.class).putExtra("lessonId", lessonId));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAliyunVodPlayerView != null) {
            // Autoplay is turned off while the activity is not visible; onResume turns it back on.
            mAliyunVodPlayerView.setAutoPlay(false);
            // 调用onStop
            mAliyunVodPlayerView.onStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePlayerViewMode();

    }

    /**
     * Sizes the player for the current orientation. Portrait uses the full width and a 16:9
     * height, so a 1080 px width gives 607.5, cast to 607 px. Landscape fills the screen and,
     * except when isStrangePhone returns true, hides the status and navigation bars.
     */
    private void updatePlayerViewMode() {
        if (mAliyunVodPlayerView != null) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                //设置view的竖屏状态
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mAliyunVodPlayerView.setSystemUiVisibility(View.VISIBLE);
                // The cast requires the player's parent to be a LinearLayout; the existing params
                // object is changed in place.
                LinearLayout.LayoutParams aliVcVideoViewLayoutParams = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                //按16:9计算高度
                aliVcVideoViewLayoutParams.height = (int) (ScreenUtils.getWidth(this) * 9.0f / 16.0f);
                aliVcVideoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //设置view的横屏状态，并隐藏虚拟按键
                if (!isStrangePhone()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                }

                LinearLayout.LayoutParams aliVcVideoViewLayoutParams = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                aliVcVideoViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                aliVcVideoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Progress is saved first, while the player still exists, because saveVideoProgress reads
        // the player position as soon as it is called. A position of -1 stops the callbacks from
        // switching video.
        if (dataCur != null) {
            saveVideoProgress(-1, null);
        }
        if (mAliyunVodPlayerView != null) {
            // Releases the player and clears the field, so later checks for a null player skip it.
            mAliyunVodPlayerView.onDestroy();
            mAliyunVodPlayerView = null;
        }
        if (playerHandler != null) {
            playerHandler.removeMessages(DOWNLOAD_ERROR);
            playerHandler = null;
        }

        if (commenUtils != null) {
            commenUtils.onDestroy();
            commenUtils = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the player view's onKeyDown returns false, the activity returns false and super's
        // default key handling does not run.
        if (mAliyunVodPlayerView != null && !mAliyunVodPlayerView.onKeyDown(keyCode, event)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
