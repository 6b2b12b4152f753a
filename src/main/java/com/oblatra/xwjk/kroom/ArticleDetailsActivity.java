/*
 * Shows one article, chosen by the "articleId" intent extra, as a pull-to-refresh list. A header
 * view holds the title, the HTML body in a WebView, the counters, an ad and recommended articles,
 * and the comments fill the list below it. onCreate starts three requests at once: details,
 * recommendations and the first comment page. Their callbacks share the LoadDataLayout, and `obj`
 * (the details response) must exist before either list callback marks the screen loaded. Collect,
 * praise, comment and share handlers then edit `obj` in place and redraw its counters. The bottom
 * bar switches between a collapsed state with the reward icon and an editing state with emoji and
 * send, driven by keyboard events and the emoji toggle. Rewards go through getAmountInfo, a dialog
 * and getPayInfo, then an Alipay thread, a WeChat request or an immediate finish, and each success
 * is reported through getPointCallBack.
 */
package com.oblatra.xwjk.kroom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.LoginActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.AdapterArticle;
import com.oblatra.xwjk.adapter.AdapterCommentArticle;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AmountInfoResponse;
import com.oblatra.xwjk.response.ArticleDetailsResponse;
import com.oblatra.xwjk.response.ArticleListResponse;
import com.oblatra.xwjk.response.CommentListResponse;
import com.oblatra.xwjk.response.GetPointResponse;
import com.oblatra.xwjk.response.PayInfoResponse;
import com.oblatra.xwjk.response.ShareToFiverResponse;
import com.oblatra.xwjk.tools.KeyboardUtil;
import com.oblatra.xwjk.tools.PayResult;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.MyListView;
import com.oblatra.xwjk.view.PayDoneDialog;
import com.oblatra.xwjk.view.PayVideoDialog;
import com.oblatra.xwjk.view.ReportDialog;
import com.oblatra.xwjk.view.ShareDialog;
import com.oblatra.xwjk.view.XListView;
import com.oblatra.xwjk.view.emoji.EmojiWidget;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ArticleDetailsActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private TextView tvTitle, tvCount;              // 标题，评论数量
    private TextView tvResource, tvTip;             // 来源，相关推荐
    private WebView myWebView;                      // 文章内容
    private ImageView ivAd;                         // 广告
    private TextView tvCollect, tvComment;          // 收藏数量，评论数量
    private TextView tvPraise, tvShare;             // 点赞数量，分享数量
    private XListView xListView;
    private AdapterCommentArticle adapterCommentArticle;
    /**
     * Same list instance the comment adapter was built with, so clearing or appending here and
     * then calling notifyDataSetChanged redraws the comments.
     */
    private List<CommentListResponse.CommentList> commentList;
    private MyListView myListView;
    private AdapterArticle adapterArticle;
    private List<ArticleListResponse.ArticleList> recommendList;
    private List<ArticleDetailsResponse.AdvertList> adList;
    /**
     * Null until the details request succeeds. Collect, praise, comment, share and ad handlers
     * read and change its article_details fields directly.
     */
    private ArticleDetailsResponse obj;
    private EditText etInput;
    private ImageView ivReward, ivEmoji;            // 打赏
    private Button btnSend;
    private LoadDataLayout loadDataLayout;
    private ShareDialog shareDialog;
    private LinearLayout ll_emoji2;
    private ViewPager emoji_viewpage2;
    private LinearLayout emoji_cursor2;
    private EmojiWidget emojiWidget2;
    /**
     * Message code the EmojiWidget posts to mUIHandler2 when it needs its UI refreshed.
     */
    private static final int ON_EMOJI_CHANGE2 = 194;
    /**
     * Message code payV2's background thread uses to hand the Alipay result to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private String articleId = "";
    /**
     * Order number saved by getPayInfo before a payment starts, so the later point callback can
     * send it.
     */
    private String orderNo = "";
    /**
     * 1-based comment page sent as currentPage. Page 1 replaces the list, and any higher page
     * appends to it.
     */
    private int page = 1;
    /**
     * Reply prefix put into the input when a comment's reply is tapped. It is stripped from the
     * text before the emptiness check and before sending.
     */
    private String atContent = "";
    /**
     * Sent as the comment's "parent". Reset to "0" after a successful send or when the reply
     * prefix is deleted.
     */
    private String atId = "0";
    private IWXAPI api;
    /**
     * Set when the emoji button hides the keyboard, so the keyboard-hide callback leaves the emoji
     * panel open instead of collapsing the bar.
     */
    private boolean isEmojiClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_article_details);
        // Must run before the three requests, because their callbacks write to views and to
        // loadDataLayout that initView looks up.
        initView();
        getArticleDetails();
        getArticleRecommendList();
        getCommentList();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Both are static flags in Const. Each is cleared before acting, so a later return to this
        // screen does not report the same WeChat payment again.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                // Rule type "11" with the saved order number, the same report that the Alipay and
                // direct payment paths send.
                getPointCallBack("11", orderNo);
                showPayDoneDialog();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        // Creates the WeChat API object and registers the app id. wechatPay uses it later to send
        // payment requests.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        titleTv = (TextView) findViewById(R.id.tv_view_title);
        titleTv.setText("科普图文");
        // Stored in a field and in Const.article_id. Every request from this screen sends it as
        // article_id.
        articleId = getIntent().getStringExtra("articleId");
        Const.article_id = articleId;
        xListView = (XListView) findViewById(R.id.xlv_article_details);
        // Inflated without a parent and added as the list header further down, so the article body
        // scrolls together with the comments.
        View view = getLayoutInflater().inflate(R.layout.view_article_details_head, null);
        tvCount = (TextView) view.findViewById(R.id.tv_article_details_count);
        tvTitle = (TextView) view.findViewById(R.id.tv_article_details_title);
        tvResource = (TextView) view.findViewById(R.id.tv_article_details_resource);
        myWebView = (WebView) view.findViewById(R.id.mwv_article_details_content);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        WebSettings webSettings = myWebView.getSettings();
        // The default zoom depends on screen density: low gives CLOSE, high gives FAR, and medium
        // or any other density gives MEDIUM. For example, an xhdpi screen (320 dpi) matches no
        // explicit case and lands on MEDIUM.
        switch (getResources().getDisplayMetrics().densityDpi) {
            case (DisplayMetrics.DENSITY_LOW):
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;
            case (DisplayMetrics.DENSITY_MEDIUM):
            default:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
            case (DisplayMetrics.DENSITY_HIGH):
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // Loads every clicked link in this same WebView and returns true, so navigation never
        // leaves the screen for an external browser.
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        tvCollect = (TextView) view.findViewById(R.id.tv_article_details_collect);
        tvComment = (TextView) view.findViewById(R.id.tv_article_details_comment);
        tvPraise = (TextView) view.findViewById(R.id.tv_article_details_praise);
        tvShare = (TextView) view.findViewById(R.id.tv_article_details_share);
        etInput = (EditText) findViewById(R.id.et_article_details_input);
        commentList = new ArrayList<CommentListResponse.CommentList>();
        adapterCommentArticle = new AdapterCommentArticle(this, commentList);
        adapterCommentArticle.setOnReplyClickListener(new AdapterCommentArticle.OnReplyClickListener() {
            @Override
            public void onReplyDone(String name, String id) {
                // Prefills the input with the reply prefix, moves the cursor to its end and
                // records the comment id as the parent for the next send.
                atContent = "回复" + name + "： ";
                etInput.setText(atContent);
                etInput.setSelection(etInput.getText().toString().length());
                atId = id;
                Utils.showInputPad(ArticleDetailsActivity.this, etInput);
            }

            @Override
            public void onReportDone(String id) {
                showReportDialog(id);
            }

            @Override
            public void onPraiseDone(CommentListResponse.CommentList data) {
                praiseItemSubmit(data);
            }
        });
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // The reply prefix is removed first, so an input holding only the prefix
                    // counts as empty and is not sent.
                    if (Utils.isEmpty(etInput.getText().toString().replace(atContent, ""))) {
                        Utils.showToast(ArticleDetailsActivity.this, "请输入评论内容");
                    } else {
                        showInitStatus();
                        commentSubmit();
                    }
                    return true;
                }
                return false;
            }
        });
        etInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On a delete key press, any text that starts with the reply marker and ends with
                // a space is cleared entirely and the parent resets to "0". For example, "回复Tom： "
                // disappears in one press. Returning false lets normal deletion run in all other
                // cases.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String text = etInput.getText().toString();
                    if (!Utils.isEmpty(text)) {
                        if (text.startsWith("回复") && text.endsWith(" ")) {
                            etInput.setText("");
                            atId = "0";
                        }
                    }
                }
                return false;
            }
        });
        xListView.addHeaderView(view);
        xListView.setAdapter(adapterCommentArticle);
        xListView.setXListViewListener(this);
        // Pull-to-refresh starts enabled and load-more starts disabled. Each comment response is
        // passed to Utils.onLoad with the list.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        myListView = (MyListView) view.findViewById(R.id.mlv_article_details_recommend);
        recommendList = new ArrayList<ArticleListResponse.ArticleList>();
        adapterArticle = new AdapterArticle(this, recommendList);
        myListView.setAdapter(adapterArticle);
        myListView.setOnItemClickListener(this);
        ivReward = (ImageView) findViewById(R.id.iv_article_details_pay);
        ivReward.setOnClickListener(this);
        ivEmoji = (ImageView) findViewById(R.id.iv_article_details_emoji);
        ivEmoji.setOnClickListener(this);
        btnSend = (Button) findViewById(R.id.btn_article_details_send);
        btnSend.setOnClickListener(this);
        ll_emoji2 = (LinearLayout) findViewById(R.id.ll_emoji2);
        emoji_viewpage2 = (ViewPager) findViewById(R.id.emoji_viewpage2);
        emoji_cursor2 = (LinearLayout) findViewById(R.id.emoji_cursor2);
        // The widget writes emoji into etInput and posts refresh messages with ON_EMOJI_CHANGE2
        // back to mUIHandler2.
        emojiWidget2 = new EmojiWidget(ArticleDetailsActivity.this, ON_EMOJI_CHANGE2, mUIHandler2, etInput, emoji_viewpage2, emoji_cursor2);
        // 软键盘的显示与隐藏
        KeyboardUtil keyboardUtil = new KeyboardUtil(this);
        keyboardUtil.setOnKeyboardChangeListener(new KeyboardUtil.KeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int height) {
                // Showing the keyboard always switches to the editing state and hides the emoji
                // panel. It also clears the emoji flag, so a later hide collapses the bar again.
                isEmojiClicked = false;
                ll_emoji2.setVisibility(View.GONE);
                ivReward.setVisibility(View.GONE);
                ivEmoji.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardHide() {
                if (!isEmojiClicked) {
                    showInitStatus();
                }
            }
        });
        tvTip = (TextView) view.findViewById(R.id.tv_article_details_tip);
        ivAd = (ImageView) view.findViewById(R.id.iv_article_details_ad);
        ivAd.setOnClickListener(this);
        adList = new ArrayList<ArticleDetailsResponse.AdvertList>();
        view.findViewById(R.id.layout_article_details_collect).setOnClickListener(this);
        view.findViewById(R.id.layout_article_details_comment).setOnClickListener(this);
        view.findViewById(R.id.layout_article_details_praise).setOnClickListener(this);
        view.findViewById(R.id.layout_article_details_share).setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Reload from the error or no-network view repeats all three initial requests.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getArticleDetails();
                getArticleRecommendList();
                getCommentList();
            }
        });
    }

    /**
     * Fetches the reward amounts with request code "11" and an empty body, then opens the reward
     * dialog with the returned money and reward_rule list. Failures only show a toast.
     */
    public void getAmountInfo() {
        String url = "https://api.example/base/version1.0/app";
        Map<String, String> request = new HashMap<String, String>();
        AsynHttpRequest.httpPost(true, this, url, "11", request, AmountInfoResponse.class, new JsonHttpRepSuccessListener<AmountInfoResponse>() {
            @Override
            public void onRequestSuccess(AmountInfoResponse result, String message) {
                try {
                    showPayVideoDialog(result.money, result.reward_rule);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String message) {
                Utils.showToast(ArticleDetailsActivity.this, message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] bytes, Map<String, String> map) {
                Utils.showToast(ArticleDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    /**
     * Collapsed bar: the reward icon is visible, and the emoji panel, emoji button and send button
     * are hidden. Most click handlers call this first.
     */
    private void showInitStatus() {
        ll_emoji2.setVisibility(View.GONE);
        ivReward.setVisibility(View.VISIBLE);
        ivEmoji.setVisibility(View.GONE);
        btnSend.setVisibility(View.GONE);
    }

    /**
     * On submit the dialog is dismissed before the payment request starts. Its amount value
     * becomes getPayInfo's second argument, which is sent as phone_code.
     */
    private void showPayVideoDialog(double totalVlue, List<AmountInfoResponse.RewardList> list) {
        final PayVideoDialog payVideoDialog = new PayVideoDialog(this, totalVlue, list);
        payVideoDialog.setOnPaySubmitListener(new PayVideoDialog.OnPaySubmitListener() {
            @Override
            public void onPaySubmit(String type, String amount, String total) {
                payVideoDialog.dismiss();
                getPayInfo(type, amount, total);
            }
        });
        payVideoDialog.show();
    }

    /**
     * Copies the server's prepay fields into a PayReq and hands it to the WeChat API. The outcome
     * is not read here: onRestart checks Const's flags when the user returns.
     */
    private void wechatPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign) {
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.packageValue = "Sign=WXPay";
        request.sign = sign;
        request.extData = "app data";
        api.sendReq(request);
    }

    /**
     * PayTask.payV2 blocks, so it runs on its own thread. The result map travels in a message to
     * mHandler, which was created on the main thread, so UI work happens there.
     */
    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ArticleDetailsActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mUIHandler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only ON_EMOJI_CHANGE2 is handled, and any other message is ignored.
            switch (msg.what) {
                case (ON_EMOJI_CHANGE2): {
                    emojiWidget2.refreshWidgetUI(msg);
                    break;
                }
            }
        }
    };


    /**
     * 支付
     *
     * @param paytype
     * @param callFrom
     * @param totalPrice
     */
    private void getPayInfo(final String paytype, String callFrom, String totalPrice) {
        String url = "https://api.example/base/version1.0/app";
        Map<String, String> request = new HashMap<String, String>();
        // Request code "2011". The three values passed in go into pay_type, phone_code and
        // total_fee, together with the article id.
        request.put("article_id", articleId);
        request.put("pay_type", paytype);
        request.put("phone_code", callFrom);
        request.put("total_fee", totalPrice);
        AsynHttpRequest.httpPost(true, this, url, "2011", request, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
            @Override
            public void onRequestSuccess(PayInfoResponse result, String message) {
                try {
                    // pay_type "1" launches Alipay with alipaypost and takes order_sn as the order
                    // number. "2" launches WeChat with orderno. Any other type is treated as
                    // already paid: the point callback and thank-you dialog follow at once.
                    if (paytype.equals("1")) {
                        orderNo = result.order_sn;
                        payV2(result.alipaypost);
                    } else if (paytype.equals("2")) {
                        orderNo = result.orderno;
                        wechatPay(result.appid, result.partnerid, result.prepayid, result.noncestr, result.timestamp, result.sign);
                    } else {
                        orderNo = result.orderno;
                        getPointCallBack("11", orderNo);
                        showPayDoneDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String message) {
                Utils.showToast(ArticleDetailsActivity.this, message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] bytes, Map<String, String> map) {
                Utils.showToast(ArticleDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    /**
     * 积分回调接口
     *
     * @param ruletype
     * @param value
     */
    public void getPointCallBack(String ruletype, String value) {
        // Nothing is sent when no user id is stored. Success, failure and error responses are all
        // ignored, so a point report never shows anything to the user.
        if (Utils.isEmpty(preferences.getUserId())) {
            return;
        }
        String url = "https://api.example/base/version1.0/app";
        Map<String, String> request = new HashMap<String, String>();
        request.put("type", ruletype);
        // The article id is always sent as "id", whatever the rule type. order_sn is empty except
        // for payment reports.
        request.put("id", articleId);
        request.put("order_sn", value);
        request.put("invitation_no", "");
        AsynHttpRequest.httpPost(false, this, url, "8042", request, GetPointResponse.class, new JsonHttpRepSuccessListener<GetPointResponse>() {
            @Override
            public void onRequestSuccess(GetPointResponse result, String message) {

            }

            @Override
            public void onRequestFail(String status, String message) {

            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] bytes, Map<String, String> map) {

            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings({"unused", "unchecked"})
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map that payV2's thread put into the message.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿支付结果与支付交易信息进行验签
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        getPointCallBack("11", orderNo);
                        showPayDoneDialog();
                    } else {
                        Utils.showToast(ArticleDetailsActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void showPayDoneDialog() {
        // The cancel listener is empty, so closing the dialog has no further effect.
        PayDoneDialog payDoneDialog = new PayDoneDialog(this, "谢谢打赏");
        payDoneDialog.setOnCancelListener(new PayDoneDialog.OnCancelListener() {
            @Override
            public void onCancelDone() {

            }
        });
        payDoneDialog.show();
    }

    /**
     * True only for the first comment load. Refresh, load-more and a successful comment send set
     * it false, so the full loading overlay is not shown again for those.
     */
    private boolean showLoadDataLayout = true;
    /**
     * Seconds left on the reading countdown started after the details load.
     */
    private int secondValue = 30;
    private Handler handler = new Handler();
    /**
     * Runs once per second. Starting from 30 with its first post 1000 ms after the details load,
     * the 30th run takes the value to 0, about 30 seconds in, and sends point rule "1" once.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            secondValue--;
            if (secondValue != 0) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(runnable);
                getPointCallBack("1", "");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown, so no point request fires after the screen is destroyed.
        handler.removeCallbacks(runnable);
    }

    public void getArticleDetails() {
        // Sets LOADING, and success sets SUCCESS. If details arrive after a list response, the
        // screen still switches to SUCCESS here.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        String url = "https://api.example/base/version1.0/app";
        Map<String, String> request = new HashMap<String, String>();
        request.put("article_id", articleId);
        AsynHttpRequest.httpPost(false, this, url, "2002", request, ArticleDetailsResponse.class, new JsonHttpRepSuccessListener<ArticleDetailsResponse>() {
            @Override
            public void onRequestSuccess(ArticleDetailsResponse result, String message) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    obj = result;
                    tvTitle.setText(result.article_details.title);
                    tvResource.setText(result.article_details.author);
                    // The HTML body is loaded with a null base URL, so relative links in the
                    // content have no base to resolve against.
                    myWebView.loadDataWithBaseURL(null, result.article_details.content, "text/html", "UTF-8", null);
                    // A count of zero shows as an empty label next to the icon, while the comment
                    // header shows the raw number, such as "（0）".
                    tvCollect.setText(result.article_details.collect_total > 0 ? String.valueOf(result.article_details.collect_total) : "");
                    tvCollect.setCompoundDrawablesWithIntrinsicBounds(result.article_details.is_collect == 0 ? R.drawable.icon_sc_n : R.drawable.icon_sc_s, 0, 0, 0);
                    tvComment.setText(result.article_details.comment_total > 0 ? String.valueOf(result.article_details.comment_total) : "");
                    tvCount.setText("全部评论（" + result.article_details.comment_total + "）");
                    tvPraise.setText(result.article_details.praise_total > 0 ? String.valueOf(result.article_details.praise_total) : "");
                    tvPraise.setCompoundDrawablesWithIntrinsicBounds(result.article_details.is_praise == 0 ? R.drawable.icon_pinglun_dz : R.drawable.icon_pinglun_dz_s, 0, 0, 0);
                    tvShare.setText(result.article_details.share_total > 0 ? String.valueOf(result.article_details.share_total) : "");
                    // Only the first ad is displayed and opened on click, and the image view is
                    // hidden when the list is empty.
                    adList.clear();
                    adList.addAll(result.advertList);
                    if (adList.size() > 0) {
                        ivAd.setVisibility(View.VISIBLE);
                        Utils.showImage(ArticleDetailsActivity.this, adList.get(0).img, R.drawable.no_banner, ivAd);
                    } else {
                        ivAd.setVisibility(View.GONE);
                    }
                    // Removing any pending run before resetting to 30 means a reload restarts the
                    // countdown instead of running two at once.
                    handler.removeCallbacks(runnable);
                    secondValue = 30;
                    handler.postDelayed(runnable, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String message) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] bytes, Map<String, String> map) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    public void getArticleRecommendList() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        String url = "https://api.example/base/version1.0/app";
        Map<String, String> request = new HashMap<String, String>();
        request.put("article_id", articleId);
        // Request code "2010". The response is parsed as a raw JSONArray, and each element is
        // converted to ArticleList with Gson.
        AsynHttpRequest.httpPost(false, this, url, "2010", request, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray result, String message) {
                try {
                    // Only marks the screen loaded once the details have arrived. Otherwise, if
                    // this response came first, the article would show while still empty.
                    if (obj != null) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    }
                    recommendList.clear();
                    int length = result.length();
                    for (int i = 0; i < length; i++) {
                        ArticleListResponse.ArticleList data = new Gson().fromJson(result.getJSONObject(i).toString(), ArticleListResponse.ArticleList.class);
                        recommendList.add(data);
                    }
                    adapterArticle.notifyDataSetChanged();
                    // The recommendation list and its heading are shown once items arrive, and
                    // this code never hides them again.
                    if (recommendList.size() > 0) {
                        myListView.setVisibility(View.VISIBLE);
                        tvTip.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String message) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] bytes, Map<String, String> map) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    public void getCommentList() {
        // Skipped for refresh, load-more and post-send reloads, so those update the list quietly.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        String url = "https://api.example/base/version1.0/app";
        Map<String, String> request = new HashMap<String, String>();
        // Page size is fixed at 20. comment_id "0" requests the article's top-level comment list.
        request.put("currentPage", String.valueOf(page));
        request.put("showCount", "20");
        request.put("article_id", articleId);
        request.put("comment_id", "0");
        AsynHttpRequest.httpPost(false, this, url, "2003", request, CommentListResponse.class, new JsonHttpRepSuccessListener<CommentListResponse>() {
            @Override
            public void onRequestSuccess(CommentListResponse result, String message) {
                try {
                    if (obj != null) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    }
                    // Gets a success flag and the number of items received, which ends the list's
                    // refresh or load-more state. Both failure paths call it with false and 0.
                    Utils.onLoad(true, result.list.size(), xListView);
                    if (page == 1) {
                        commentList.clear();
                    }
                    commentList.addAll(result.list);
                    adapterCommentArticle.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String message) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(message);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] bytes, Map<String, String> map) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    public void collectSubmit() {
        String url = "https://api.example/base/version1.0/app";
        Map<String, String> request = new HashMap<String, String>();
        request.put("article_id", articleId);
        // Sends "1" when the article is not collected and "0" when it is, so each tap asks the
        // server to flip the current state.
        request.put("type", obj.article_details.is_collect == 0 ? "1" : "0");
        AsynHttpRequest.httpPost(true, this, url, "2006", request, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object result, String message) {
                try {
                    // On success the local flag and count flip without re-reading them from the
                    // server. For example, is_collect 0 with a total of 4 becomes 1 with 5, and
                    // the icon turns to the selected one.
                    if (obj.article_details.is_collect == 0) {
                        obj.article_details.is_collect = 1;
                        obj.article_details.collect_total += 1;
                    } else {
                        obj.article_details.is_collect = 0;
                        obj.article_details.collect_total -= 1;
                    }
                    tvCollect.setText(obj.article_details.collect_total > 0 ? String.valueOf(obj.article_details.collect_total) : "");
                    tvCollect.setCompoundDrawablesWithIntrinsicBounds(obj.article_details.is_collect == 0 ? R.drawable.icon_sc_n : R.drawable.icon_sc_s, 0, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String message) {
                Utils.showToast(ArticleDetailsActivity.this, message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] bytes, Map<String, String> map) {
                Utils.showToast(ArticleDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    public void praiseSubmit() {
        String url = "https://api.example/base/version1.0/app";
        Map<String, String> request = new HashMap<String, String>();
        request.put("article_id", articleId);
        // Praise toggles like collect. type2 "1" with comment_id "0" targets the article, while
        // praiseItemSubmit uses the same request code with type2 "2" and a comment id.
        request.put("type", obj.article_details.is_praise == 0 ? "1" : "0");
        request.put("type2", "1");
        request.put("comment_id", "0");
        AsynHttpRequest.httpPost(true, this, url, "2007", request, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object result, String message) {
                try {
                    if (obj.article_details.is_praise == 0) {
                        obj.article_details.is_praise = 1;
                        obj.article_details.praise_total += 1;
                    } else {
                        obj.article_details.is_praise = 0;
                        obj.article_details.praise_total -= 1;
                    }
                    tvPraise.setText(obj.article_details.praise_total > 0 ? String.valueOf(obj.article_details.praise_total) : "");
                    tvPraise.setCompoundDrawablesWithIntrinsicBounds(obj.article_details.is_praise == 0 ? R.drawable.icon_pinglun_dz : R.drawable.icon_pinglun_dz_s, 0, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String message) {
                Utils.showToast(ArticleDetailsActivity.this, message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] bytes, Map<String, String> map) {
                Utils.showToast(ArticleDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    public void commentSubmit() {
        // The check is repeated here because the send button calls this directly, without the
        // editor-action check.
        String content = etInput.getText().toString().replace(atContent, "");
        if (Utils.isEmpty(content)) {
            Utils.showToast(this, "请输入评论内容");
            return;
        }
        // The keyboard is hidden before the request is sent, whatever the result.
        Utils.dismissInputPad(this, etInput);
        String url = "https://api.example/base/version1.0/app";
        Map<String, String> request = new HashMap<String, String>();
        request.put("article_id", articleId);
        request.put("parent", atId);
        request.put("content", content);
        AsynHttpRequest.httpPost(true, this, url, "2004", request, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object result, String message) {
                try {
                    Utils.showToast(ArticleDetailsActivity.this, message);
                    // Increments the shared details object in place and shows the new value in
                    // both the counter and the header. The list then reloads page 1 quietly, so
                    // the new comment appears at the top.
                    int count = ++obj.article_details.comment_total;
                    tvComment.setText(String.valueOf(count));
                    tvCount.setText("全部评论（" + count + "）");
                    etInput.setText("");
                    atId = "0";
                    showLoadDataLayout = false;
                    page = 1;
                    getCommentList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String message) {
                Utils.showToast(ArticleDetailsActivity.this, message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] bytes, Map<String, String> map) {
                Utils.showToast(ArticleDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class receives every click first, and then the cases below handle this screen's
        // own views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_article_details_ad: {
                showInitStatus();
                // An ad marked islogin "1" sends users without a stored user id to login instead.
                // Otherwise its title and url open in the web page screen.
                if (obj.advertList.get(0).islogin.equals("1") && Utils.isEmpty(preferences.getUserId())) {
                    mSwipeBackHelper.forward(LoginActivity.class);
                } else {
                    Intent intent = new Intent(this, WebAc.class);
                    intent.putExtra("title", obj.advertList.get(0).title);
                    intent.putExtra("url", obj.advertList.get(0).url);
                    mSwipeBackHelper.forward(intent);
                }
                break;
            }
            case R.id.btn_article_details_send: {
                showInitStatus();
                commentSubmit();
                break;
            }
            case R.id.iv_article_details_pay: {
                showInitStatus();
                getAmountInfo();
                break;
            }
            case R.id.iv_article_details_emoji: {
                // When opening the panel, the keyboard is hidden first and the flag stops the hide
                // callback from collapsing the bar. The panel appears 500 ms later, after the
                // keyboard is gone.
                if (ll_emoji2.getVisibility() == View.GONE) {
                    isEmojiClicked = true;
                    Utils.dismissInputPad(this, etInput);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll_emoji2.setVisibility(View.VISIBLE);
                            ivReward.setVisibility(View.GONE);
                            ivEmoji.setVisibility(View.VISIBLE);
                            btnSend.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                } else {
                    showInitStatus();
                }
            }
            break;

            case R.id.layout_article_details_collect: {
                showInitStatus();
                collectSubmit();
                break;
            }
            case R.id.layout_article_details_comment: {
                showInitStatus();
                // Focus and the keyboard are requested 100 ms after collapsing the bar, rather
                // than in the same pass.
                etInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etInput.requestFocus();
                        Utils.showInputPad(ArticleDetailsActivity.this, etInput);
                    }
                }, 100);
                break;
            }
            case R.id.layout_article_details_praise: {
                showInitStatus();
                praiseSubmit();
                break;
            }
            case R.id.layout_article_details_share: {
                showInitStatus();
                showShareDialog();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 999 with RESULT_OK counts: the share counter goes up by one locally
        // and point rule "9" is reported.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            ++obj.article_details.share_total;
            tvShare.setText(String.valueOf(obj.article_details.share_total));
            getPointCallBack("9", "");
        }
    }

    private void showShareDialog() {
        // Built once and reused for later taps, so its content comes from the details loaded at
        // the first tap.
        if (shareDialog == null) {
            ShareToFiverResponse shareToFiverResponse = new ShareToFiverResponse();
            shareToFiverResponse.link_snsid = articleId;
            shareToFiverResponse.link_coverimg = obj.article_details.coverimg;
            shareToFiverResponse.link_title = obj.article_details.title;
            shareToFiverResponse.link_type = "1";
            shareToFiverResponse.link_description = "分享文章至小五圈";
            shareToFiverResponse.link_url = obj.article_details.share_url;
            // The HTML body is converted to plain text for the share content.
            shareToFiverResponse.link_content = Html.fromHtml(obj.article_details.content).toString();
            shareDialog = new ShareDialog(this, shareToFiverResponse, "article");
            shareDialog.setOnShareDoneListener(new ShareDialog.OnShareDoneListener() {
                @Override
                public void onShareDone(String typeId) {
                    // A type id of "0" adds nothing. Any other value raises the share counter and
                    // reports point rule "3".
                    if (!typeId.equals("0")) {
                        tvShare.setText(String.valueOf(++obj.article_details.share_total));
                        getPointCallBack("3", "");
                    }
                }
            });
        }
        shareDialog.show();
    }

    private void showReportDialog(final String cid) {
        ReportDialog reportDialog = new ReportDialog(this);
        reportDialog.setOnCancelListener(new ReportDialog.OnCancelListener() {
            @Override
            public void onCancelDone(String typeId) {
                // A type id of "0" sends no report. Any other value is sent as the report type for
                // the comment id captured when the dialog opened.
                if (!"0".equals(typeId)) {
                    reportArticle(cid, typeId);
                }
            }
        });
        reportDialog.show();
    }

    private void reportArticle(String cid, String typeId) {
        String url = "https://api.example/base/version1.0/app";
        Map<String, String> request = new HashMap<String, String>();
        // Request code "2009" with the comment id and chosen type. Both success and failure only
        // show the server message.
        request.put("comment_id", cid);
        request.put("type", typeId);
        AsynHttpRequest.httpPost(true, this, url, "2009", request, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object result, String message) {
                try {
                    Utils.showToast(ArticleDetailsActivity.this, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String message) {
                Utils.showToast(ArticleDetailsActivity.this, message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] bytes, Map<String, String> map) {
                Utils.showToast(ArticleDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    public void praiseItemSubmit(final CommentListResponse.CommentList data) {
        String url = "https://api.example/base/version1.0/app";
        Map<String, String> request = new HashMap<String, String>();
        request.put("article_id", articleId);
        // is_praise and praise_total are strings here. "1" means already praised, so the request
        // asks for the opposite state.
        request.put("type", data.is_praise.equals("1") ? "0" : "1");
        request.put("type2", "2");
        request.put("comment_id", data.id);
        AsynHttpRequest.httpPost(true, this, url, "2007", request, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object result, String message) {
                try {
                    // Edits the adapter's own item in place and redraws. For example, is_praise
                    // "0" with total "7" becomes "1" with "8".
                    if (data.is_praise.equals("1")) {
                        data.is_praise = "0";
                        data.praise_total = String.valueOf(Integer.valueOf(data.praise_total) - 1);
                    } else {
                        data.is_praise = "1";
                        data.praise_total = String.valueOf(Integer.valueOf(data.praise_total) + 1);
                    }
                    adapterCommentArticle.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String message) {
                Utils.showToast(ArticleDetailsActivity.this, message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] bytes, Map<String, String> map) {
                Utils.showToast(ArticleDetailsActivity.this, "网络开小差啦");
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh reloads only comments, from page 1, without the loading overlay. The article and
        // recommendations are not requested again.
        showLoadDataLayout = false;
        page = 1;
        getCommentList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Moves to the next page before requesting it, so the response is appended to the list.
        page++;
        getCommentList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This local `obj` is the tapped recommendation and hides the details field of the same
        // name.
        ArticleListResponse.ArticleList obj = (ArticleListResponse.ArticleList) parent.getItemAtPosition(position);
        // Opens the recommended article in a new instance of this screen and finishes the current
        // one, so moving between recommendations does not stack screens.
        mSwipeBackHelper.forwardAndFinish(new Intent(this, ArticleDetailsActivity.class).putExtra("articleId", obj.id));
    }

}
