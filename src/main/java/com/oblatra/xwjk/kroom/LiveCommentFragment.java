/*
 * Shows a live room's comment list with an input bar and emoji panel, posts new comments, and runs
 * a reward payment flow through Alipay, WeChat or account balance. Comments are loaded page by
 * page into a list shared with the adapter; pull-to-refresh fetches older pages and puts them at
 * the top. A posted comment is saved on the server, sent as a group chat message, and followed by
 * a reload of page 1. The reward path runs from the reward icon to the amount request, the pay
 * dialog, the order request and one of three payment branches. Alipay and WeChat successes end in
 * a points callback, a thanks dialog and an automatic comment built from nameStr and amountStr.
 */
package com.oblatra.xwjk.kroom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.adapter.AdapterLiveComment;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AmountInfoResponse;
import com.oblatra.xwjk.response.BasicInfoResponse;
import com.oblatra.xwjk.response.ChartResponse;
import com.oblatra.xwjk.response.GetPointResponse;
import com.oblatra.xwjk.response.LiveCommentResponse;
import com.oblatra.xwjk.response.PayInfoResponse;
import com.oblatra.xwjk.tools.KeyboardUtil;
import com.oblatra.xwjk.tools.PayResult;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.PayDoneDialog;
import com.oblatra.xwjk.view.PayVideoDialog;
import com.oblatra.xwjk.view.XListView;
import com.oblatra.xwjk.view.emoji.EmojiWidget;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播间评论
 */
public class LiveCommentFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Pull-to-refresh list whose listener is this fragment, so onRefresh loads older comment
     * pages.
     */
    private XListView xListView;
    /**
     * The same list instance is handed to the adapter in initView, so changes here show up after
     * notifyDataSetChanged without giving the adapter a new list.
     */
    public List<LiveCommentResponse.LiveComment> list;
    private AdapterLiveComment adapterLiveComment;
    private View view;
    /**
     * Page number of the oldest comment page loaded so far; onRefresh raises it, and it drops back
     * by one when that page's request fails.
     */
    public int page = 1;
    private EditText etInput;
    private Button btnSend;
    private String liveId;
    private ImageView ivReward, ivEmoji;

    private EmojiWidget emojiWidget2;
    private LinearLayout emoji_cursor2;
    private ViewPager emoji_viewpage2;
    /**
     * Message code that EmojiWidget sends through mUIHandler2; handleMessage acts only on this
     * value.
     */
    private static final int ON_EMOJI_CHANGE2 = 0xc2;
    public LinearLayout ll_emoji2;
    /**
     * Set when the emoji button closes the keyboard, so the keyboard-hide callback does not reset
     * the input bar over the emoji panel.
     */
    private boolean isEmojiClicked = false;
    /**
     * Order number from the last order request; getPointCallBack later receives it once a payment
     * succeeds.
     */
    private String orderNo;
    /**
     * amountStr holds the last reward amount chosen in the pay dialog and goes into the reward
     * announcement; times and endTimes feed getChatRecord.
     */
    public String times = "", endTimes = "", amountStr = "0";
    /**
     * nameStr is filled by getBasicInfoList and stays empty until that request succeeds; cid comes
     * from the "chatid_f" argument and defaults to an empty string.
     */
    public String nameStr = "", cid = "";
    /**
     * Filled by getChatRecord from the chat record response; submitChat only writes it to the log.
     */
    public String groupID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both static flags are cleared before acting, so a WeChat result is handled once, on the
        // first resume that finds them set.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                getPointCallBack(orderNo);
                showPayDoneDialog();

                // Builds the reward announcement, for example nameStr "user1" and amountStr "5"
                // give "user1打赏了5元", then posts it the same way as a typed comment.
                content = nameStr + "打赏了" + amountStr + "元";
                submitChat();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so the fragment inflates the layout and sends
        // the two initial requests only once, even if onCreateView runs again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_live_comment, null);
            initView(view);
            //请求网络
            getLiveCommentList();
            //获取基本信息列表
            getBasicInfoList();
        }
        return view;
    }

    private void initView(View view) {
        // getArguments() must return a non-null Bundle here; a missing "chatid_f" value is
        // replaced with an empty string so later string building and request parameters never see
        // null.
        cid = getArguments().getString("chatid_f");
        if (cid == null) {
            cid = "";
        }
        liveId = getArguments().getString("liveId");
        // The WeChat API object is created and registered here, so wechatPay depends on initView
        // having run first.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        xListView = (XListView) view.findViewById(R.id.xlv_live_comment);
        list = new ArrayList<>();
        adapterLiveComment = new AdapterLiveComment(activity, list);
        // Links clicked inside comments open in WebAc through the host activity's swipe-back
        // helper, so the host must be a BaseFragmentActivity.
        adapterLiveComment.setUrlClickListener(new AdapterLiveComment.UrlClickListener() {
            @Override
            public void urlclick(String url) {
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, WebAc.class).putExtra("title", "").putExtra("url", url));
            }
        });
        xListView.setAdapter(adapterLiveComment);
        xListView.setXListViewListener(this);
        // Pull-down is used to fetch older comments; load-more at the bottom is turned off, so
        // onLoadMore is never triggered from the list.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);

        etInput = (EditText) view.findViewById(R.id.et_live_comment_input);
        ivReward = (ImageView) view.findViewById(R.id.iv_live_comment_pay);
        ivReward.setOnClickListener(this);
        ivEmoji = (ImageView) view.findViewById(R.id.iv_live_comment_emoji);
        ivEmoji.setOnClickListener(this);
        btnSend = (Button) view.findViewById(R.id.btn_live_comment_send);
        btnSend.setOnClickListener(this);
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action takes the same path as the send button: empty input
                // only shows a toast, otherwise the bar is reset and the text is posted.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    //处理业务
                    if (Utils.isEmpty(etInput.getText().toString())) {
                        Utils.showToast(activity, "请输入评论内容");
                    } else {
                        showInitStatus();
                        content = etInput.getText().toString();
                        submitChat();
                    }
                    return true;
                }
                return false;
            }
        });
        //3.表情图片布局
        ll_emoji2 = (LinearLayout) view.findViewById(R.id.ll_emoji2);
        emoji_viewpage2 = (ViewPager) view.findViewById(R.id.emoji_viewpage2);
        emoji_cursor2 = (LinearLayout) view.findViewById(R.id.emoji_cursor2);
        //初始化并默认显示表情的widget
        emojiWidget2 = new EmojiWidget(activity, ON_EMOJI_CHANGE2, mUIHandler2, etInput,
                emoji_viewpage2, emoji_cursor2);
        //监听虚拟键盘状态
        KeyboardUtil keyboardUtil = new KeyboardUtil(activity);
        // The keyboard listener and the emoji button together switch the input bar between its
        // idle state (reward icon only) and its editing state (emoji and send buttons).
        keyboardUtil.setOnKeyboardChangeListener(new KeyboardUtil.KeyboardChangeListener() {

            @Override
            public void onKeyboardShow(int height) {
                // While the keyboard is open the emoji panel and reward icon are hidden, and the
                // flag is cleared so a later hide can reset the bar.
                isEmojiClicked = false;
                ll_emoji2.setVisibility(View.GONE);
                ivReward.setVisibility(View.GONE);
                ivEmoji.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardHide() {
                // A hide caused by the emoji button leaves the emoji panel shown; any other hide
                // puts the bar back in its idle state.
                if (!isEmojiClicked) {
                    //回到原功能状态
                    showInitStatus();
                }
            }
        });
    }

    /**
     * Created when the fragment object is built, before onCreateView, so it already exists when
     * initView passes it into EmojiWidget.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUIHandler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Forwards only ON_EMOJI_CHANGE2 messages to the emoji widget so it can refresh its
            // pages and cursor; other message codes are ignored.
            if (msg.what == ON_EMOJI_CHANGE2) {
                emojiWidget2.refreshWidgetUI(msg);
            }
        }
    };

    private void showPayDoneDialog() {
        PayDoneDialog dialog = new PayDoneDialog(activity, "谢谢打赏");
        // The cancel callback does nothing, so closing the thanks dialog has no further effect on
        // the fragment.
        dialog.setOnCancelListener(new PayDoneDialog.OnCancelListener() {
            @Override
            public void onCancelDone() {

            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取基本信息列表
     */
    public void getBasicInfoList() {
        // Sent with no parameters; on success only the username is kept, and it is used later in
        // reward announcements.
        HashMap<String, String> params = new HashMap<String, String>();
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "8030",
                params, BasicInfoResponse.class, new JsonHttpRepSuccessListener<BasicInfoResponse>() {
                    @Override
                    public void onRequestSuccess(BasicInfoResponse data, String msg) {
                        try {
                            // The try block catches a failure from a null response body, which
                            // leaves nameStr unchanged.
                            nameStr = data.username;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        Utils.showToast(activity, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] data, Map<String, String> map) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    /**
     * 获取群信息[确保能够获取到groupID]
     */
    public void getChatRecord(boolean first, boolean byType) {
        // When first is true, endtimes is sent as endTimes, otherwise as an empty string. When
        // byType is true, times is sent as the times field, otherwise as the current time plus one
        // day in milliseconds. For example, a current time of 1,000,000 gives 1,000,000 +
        // 86,400,000 = 87,400,000.
        Map<String, String> params = new HashMap<>();
        params.put("chatid", cid);
        params.put("times", byType ? times : String.valueOf(System.currentTimeMillis() + 1000 * 3600 * 24));
        params.put("endtimes", first ? endTimes : "");
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "8051",
                params, ChartResponse.class, new JsonHttpRepSuccessListener<ChartResponse>() {
                    @Override
                    public void onRequestSuccess(ChartResponse data, String msg) {
                        try {
                            // Only the group id is taken from the response, and only when hx_map
                            // is present; failures and errors are ignored and leave groupID as it
                            // was.
                            if (data.hx_map != null)
                                groupID = data.hx_map.groupid;
                            Utils.loge("===============" + groupID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] data, Map<String, String> map) {
                    }
                });
    }

    /**
     * 获取评论列表
     */
    public void getLiveCommentList() {
        // Requests the current page with 20 comments per page.
        Map<String, String> params = new HashMap<>();
        params.put("live_id", liveId);
        params.put("currentPage", String.valueOf(page));
        params.put("showCount", "20");
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "5005",
                params, LiveCommentResponse.class, new JsonHttpRepSuccessListener<LiveCommentResponse>() {
                    @Override
                    public void onRequestSuccess(LiveCommentResponse data, String msg) {
                        try {
                            // Page 1 replaces the whole list, which happens on first load and
                            // after each posted comment; later pages are added to what is already
                            // shown.
                            if (page == 1) {
                                list.clear();
                            }
                            // Called on success, failure and error alike, so the list's loading
                            // state is ended on every outcome.
                            Utils.onLoad(false, 0, xListView);
                            // Each newer response is inserted at index 0, so older pages fetched
                            // by pull-to-refresh appear above the comments already shown.
                            list.addAll(0, data.list);
                            adapterLiveComment.notifyDataSetChanged();
                            //默认显示到最后一条
                            if (page == 1) {
                                // Posting the selection to the view's queue runs it after the
                                // adapter change has been applied. Page 1 jumps to the last,
                                // newest comment.
                                xListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        xListView.setSelection(adapterLiveComment.getCount() - 1);
                                    }
                                });
                            } else {
                                xListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // For older pages, selecting the count of inserted rows
                                        // keeps the earlier top comment in place. For example, 20
                                        // new rows move the old first row to position 20, which is
                                        // then selected.
                                        xListView.setSelection(data.list.size());
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        Utils.onLoad(false, 0, xListView);
                        // Undoes the increment made in onRefresh so the next pull asks for the
                        // same page again; page 1 is never lowered below 1.
                        if (page > 1) {
                            page--;
                        }
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] data, Map<String, String> map) {
                        Utils.onLoad(false, 0, xListView);
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    /**
     * Text of the comment waiting to be posted; callers set it right before submitChat, and it is
     * cleared once the server accepts it.
     */
    public String content = "";

    /**
     * 提交评论
     */
    private void submitChat() {
        // Saves the comment on the server first; only after that succeeds is the group message
        // sent and the list reloaded.
        Map<String, String> params = new HashMap<>();
        params.put("live_id", liveId);
        params.put("content", content);
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "5010",
                params, Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object data, String msg) {
                        try {
                            etInput.setText("");
                            content = "";
                            //发送消息
                            EMMessage message = EMMessage.createTxtSendMessage(type + "-gyh_msg-" + cid, cid);
                            Utils.loge(type + "-gyh_msg-" + cid + "----------------" + groupID);
                            message.setChatType(EMMessage.ChatType.GroupChat);
                            EMClient.getInstance().chatManager().sendMessage(message);

                            //重新获取评论列表内容
                            page = 1;
                            getLiveCommentList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        Utils.showToast(activity, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] data, Map<String, String> map) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    /**
     * Leading part of the group message body built in submitChat; it is "1" unless outside code
     * changes it.
     */
    public String type = "1";

    private void saveComment() {
        // Posts the same parameters to the same request code as submitChat but ignores every
        // outcome, with no input clearing, group message or reload.
        Map<String, String> params = new HashMap<>();
        params.put("live_id", liveId);
        params.put("content", content);
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "5010",
                params, Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object data, String msg) {
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] data, Map<String, String> map) {
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Pull-down moves to the next older page before the request; getLiveCommentList lowers the
        // page again if the request fails.
        page++;
        getLiveCommentList();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Message code posted by payV2's background thread and read by mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the fragment, which lets the pay result from payV2's
            // worker thread update the UI.
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus2 = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus2, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        getPointCallBack(orderNo);
                        showPayDoneDialog();

                        content = nameStr + "打赏了" + amountStr + "元";
                        submitChat();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Utils.showToast(activity, "支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 打赏
     */
    public void getAmountInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Its first argument is true here, unlike the comment and chat requests; on success the
        // returned balance and reward options fill the pay dialog.
        AsynHttpRequest.httpPost(true, activity, "https://api.example/base/version1.0/app", "11",
                params, AmountInfoResponse.class, new JsonHttpRepSuccessListener<AmountInfoResponse>() {
                    @Override
                    public void onRequestSuccess(AmountInfoResponse data, String msg) {
                        try {
                            showPayVideoDialog(data.money, data.reward_rule);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        Utils.showToast(activity, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] data, Map<String, String> map) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    private IWXAPI api;

    private void showPayVideoDialog(double money, List<AmountInfoResponse.RewardList> rewardList) {
        // The dialog receives the balance and reward options from getAmountInfo.
        final PayVideoDialog payVideoDialog = new PayVideoDialog(activity, money, rewardList);
        payVideoDialog.setOnPaySubmitListener(new PayVideoDialog.OnPaySubmitListener() {
            @Override
            public void onPaySubmit(String payType, String payCode, String amount) {
                // The chosen amount is stored before the order request so the later announcement
                // can show it, whichever payment path completes.
                payVideoDialog.dismiss();
                LiveCommentFragment.this.amountStr = amount;
                getPayInfo(payType, payCode, amount);
            }
        });
        payVideoDialog.show();
    }

    private void wechatPay(String appId, String partnerId,
                           String prepayId, String nonceStr, String timeStamp,
                           String sign) {
        // Fills a WeChat pay request from the server's order fields; packageValue is a fixed
        // string and the request goes through the api registered in initView.
        PayReq req = new PayReq();
        req.appId = appId;//公众号的绑定的appid
        req.partnerId = partnerId;//商户ID
        req.prepayId = prepayId;//订单号
        req.nonceStr = nonceStr;//随即字符串
        req.timeStamp = timeStamp;//时间戳，单位秒
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        req.extData = "app data"; // optional
        // The result does not come back here; onResume handles it through the static Const flags
        // when the fragment resumes.
        api.sendReq(req);
        //跳转微信界面
    }

    public void payV2(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its
        // result map is passed to mHandler as an SDK_PAY_FLAG message.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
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

    private void getPayInfo(final String payType, String payCode, String amount) {
        // Asks the server to create the reward order; the response fields used depend on the pay
        // type passed in.
        final Map<String, String> params = new HashMap<>();
        params.put("live_id", liveId);
        params.put("pay_type", payType);
        params.put("phone_code", payCode);
        params.put("total_fee", amount);
        AsynHttpRequest.httpPost(true, activity, "https://api.example/base/version1.0/app", "5006",
                params, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
                    @Override
                    public void onRequestSuccess(PayInfoResponse data, String msg) {
                        try {
                            // "1" starts Alipay, "2" starts WeChat, and any other value is treated
                            // as a balance payment that the server has already completed.
                            if (payType.equals("1")) {
                                //支付宝
                                payV2(data.alipaypost);
                                // The Alipay and balance branches read the order number from
                                // order_sn, while the WeChat branch reads orderno.
                                orderNo = data.order_sn;
                            } else if (payType.equals("2")) {
                                //微信
                                wechatPay(data.appid, data.partnerid, data.prepayid, data.noncestr, data.timestamp, data.sign);
                                orderNo = data.orderno;
                            } else {
                                //余额支付
                                orderNo = data.order_sn;
                                // A balance payment needs no external app, so the callback and
                                // thanks dialog follow right away; unlike the other two paths, no
                                // reward announcement is posted here.
                                getPointCallBack(orderNo);
                                showPayDoneDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                        Utils.showToast(activity, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] data, Map<String, String> map) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    /**
     * 支付回调
     */
    public void getPointCallBack(String orderSN) {
        // Returns early when the stored user id is empty, so guests never report a payment.
        if (Utils.isEmpty(preferences.getUserId())) {
            //没登陆的不回调
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The callback sends a fixed type of "11", the live id and the order number, and ignores
        // every outcome.
        params.put("type", "11");
        params.put("id", liveId);
        params.put("order_sn", orderSN);
        params.put("invitation_no", "");
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "8042",
                params, GetPointResponse.class, new JsonHttpRepSuccessListener<GetPointResponse>() {
                    @Override
                    public void onRequestSuccess(GetPointResponse data, String msg) {
                    }

                    @Override
                    public void onRequestFail(String errorCode, String msg) {
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] data, Map<String, String> map) {
                    }
                });
    }

    /**
     * 恢复输入栏初始状态
     */
    private void showInitStatus() {
        // Idle state of the input bar: keyboard closed, emoji panel hidden, only the reward icon
        // visible.
        Utils.dismissInputPad(activity, etInput);
        ll_emoji2.setVisibility(View.GONE);
        ivReward.setVisibility(View.VISIBLE);
        ivEmoji.setVisibility(View.GONE);
        btnSend.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the cases below cover this fragment's own three
        // buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_live_comment_emoji:
                // The first tap closes the keyboard and marks the click so the keyboard-hide
                // callback leaves the bar alone. A tap while the panel is open returns the bar to
                // idle.
                if (ll_emoji2.getVisibility() == View.GONE) {
                    isEmojiClicked = true;
                    Utils.dismissInputPad(activity, etInput);
                    //延迟显示
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //显示表情布局
                            ll_emoji2.setVisibility(View.VISIBLE);
                            ivReward.setVisibility(View.GONE);
                            ivEmoji.setVisibility(View.VISIBLE);
                            btnSend.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                } else {
                    //回到原功能状态
                    showInitStatus();
                }
                break;
            case R.id.iv_live_comment_pay:
                // Resets the input bar before starting the reward flow, which continues in
                // getAmountInfo and the pay dialog.
                showInitStatus();
                getAmountInfo();
                break;
            case R.id.btn_live_comment_send:
                // Matches the keyboard send action: empty text only shows a toast; otherwise the
                // bar is reset and the text is posted through submitChat.
                if (Utils.isEmpty(etInput.getText().toString())) {
                    Utils.showToast(activity, "请输入评论内容");
                } else {
                    showInitStatus();
                    content = etInput.getText().toString();
                    submitChat();
                }
                break;
        }
    }
}
