/*
 * Shows the user's appointment records as a paged list and runs the payment flow for an unpaid
 * record. Records are fetched 20 per page by getAppointmentRecordList; pull-to-refresh resets page
 * to 1, and load-more increments it. Both share the page and showLoadDataLayout fields. A pay tap
 * in the adapter runs getAmountInfo, which stores orderCode, then the dialog, then getPayInfo,
 * which reads orderCode and picks Alipay, WeChat or a server-side payment by payType. The Alipay
 * result returns through mHandler, and a WeChat result is picked up in onResume through the Const
 * flags; a successful payment reloads the list.
 */
package com.oblatra.xwjk.appointment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.adapter.AdapterAppointmentRecord;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AmountInfoResponse;
import com.oblatra.xwjk.response.AppointmentRecordResponse;
import com.oblatra.xwjk.response.PayInfoResponse;
import com.oblatra.xwjk.tools.PayResult;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.PayAppointmentDialog;
import com.oblatra.xwjk.view.XListView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AppointmentWaitFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Cached root view, so a fragment whose view is re-created returns the same hierarchy without
     * re-inflating or fetching again.
     */
    private View view;

    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;

    private List<AppointmentRecordResponse> list;
    private AdapterAppointmentRecord adapterAppointmentRecord;

    /**
     * One-based page index sent as currentPage; a value of 1 makes a successful response replace
     * the list instead of appending to it.
     */
    private int page = 1;

    /**
     * Stays true only until the first pull-to-refresh or load-more; after that no later fetch,
     * including reloads after payment, switches the layout to its full-screen loading state.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate, bind and fetch only on the first call; later calls reuse the cached view and
        // its current list.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list, null);
            initView(view);

            getAppointmentRecordList();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both flags are cleared as soon as they are read, so each WeChat payment result causes at
        // most one reload, and only when the done flag was also set.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;

                getAppointmentRecordList();
            }
        }


    }

    private void initView(final View view) {
        // The WeChat API object is created here, so wechatPay depends on initView having run
        // first.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        xListView = (XListView) view.findViewById(R.id.lv_list);
        list = new ArrayList<>();
        adapterAppointmentRecord = new AdapterAppointmentRecord(activity, list);
        adapterAppointmentRecord.setOnPayListener(new AdapterAppointmentRecord.OnPayListener() {
            @Override
            public void onPayDone(String amount, String orderCode) {
                // An empty amount becomes 0, and a string such as "12.5" becomes 12.5; non-numeric
                // text makes Double.valueOf throw inside this callback.
                getAmountInfo(Utils.isEmpty(amount) ? 0 : Double.valueOf(amount), orderCode);
            }
        });
        xListView.setAdapter(adapterAppointmentRecord);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled at setup.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getAppointmentRecordList();
            }
        });

        tvEmpty = (TextView) view.findViewById(R.id.empty);
        tvEmpty.setText("您还没有预约记录哟，赶快去看看吧~");
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppointmentRecordList();
            }
        });

    }

    /**
     * Posts the page request, then either fills the list or puts loadDataLayout into an error or
     * no-network state.
     */
    public void getAppointmentRecordList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        Map<String, String> params = new HashMap<>();
        // With showCount 20, page 3 asks the server for records 41 to 60.
        params.put("currentPage", String.valueOf(page));
        params.put("showCount", "20");
        params.put("type", "1");

        AsynHttpRequest.httpPost(false, activity, "https://app.example/api/base/version1.0/app", "7006", params,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequestSuccess(JSONArray jsonArray, String sucessMsg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // On page 1 the old rows are dropped. On later pages new rows are
                            // appended, so page 2 grows a 20-row list to up to 40.
                            if (page == 1) {
                                list.clear();
                            }

                            int len = jsonArray.length();
                            Utils.onLoad(true, len, xListView);

                            for (int i = 0; i < len; i++) {
                                // Each element is turned back into a string and parsed by Gson. A
                                // failure jumps to the catch, so later elements, the adapter
                                // notify and the empty-view step are skipped.
                                AppointmentRecordResponse appointmentRecordResponse = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), AppointmentRecordResponse.class);

                                list.add(appointmentRecordResponse);
                            }

                            adapterAppointmentRecord.notifyDataSetChanged();
                            // The empty view is attached only after a successful response, so the
                            // empty message does not show while the first load is pending or after
                            // an error.
                            xListView.setEmptyView(tvEmpty);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String failMsg) {
                        // The server answered but rejected the request; its message is shown in
                        // the error state, which offers reload.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(failMsg);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                        // The request itself failed to complete, as opposed to the server
                        // rejecting it above.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row object comes from the adapter through the list view, and its id is passed to the
        // details screen as appointmentId.
        AppointmentRecordResponse appointmentRecordResponse = (AppointmentRecordResponse) parent.getItemAtPosition(position);
        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, AppointmentDetailsActivity.class).putExtra("appointmentId", appointmentRecordResponse.id));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // The first page is refetched, and the success path clears the list before adding.
        page = 1;
        getAppointmentRecordList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page is advanced before the request, so the success path appends the rows instead of
        // replacing them.
        page++;
        getAppointmentRecordList();
    }


    private IWXAPI api;
    /**
     * Message tag that marks Alipay results posted from the pay thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Set by getAmountInfo and read later by getPayInfo as order_sn, so getPayInfo uses the order
     * of the most recent pay tap.
     */
    private String orderCode;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map that payV2 got from PayTask.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // Only the status string "9000" takes the success branch; any other status,
                    // including null, shows the failure toast and leaves the list as it is.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(activity, "支付成功");
                        getAppointmentRecordList();
                    } else {
                        Utils.showToast(activity, "支付失败");
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 获取支付金额
     */
    public void getAmountInfo(final double amount, String orderCode) {
        // Stored because the request below does not carry the order code, yet the later pay
        // request needs it.
        this.orderCode = orderCode;

        HashMap<String, String> params = new HashMap<>();

        AsynHttpRequest.httpPost(true, activity, "https://app.example/api/base/version1.0/app", "11", params,
                AmountInfoResponse.class, new JsonHttpRepSuccessListener<AmountInfoResponse>() {

                    @Override
                    public void onRequestSuccess(AmountInfoResponse amountInfo, String sucessMsg) {
                        try {
                            // amount is the record's own value and money comes from the server;
                            // the dialog gets both.
                            showPayAppointmentDialog(amount, amountInfo.money);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String failMsg) {
                        Utils.showToast(activity, failMsg);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });

    }

    /**
     * 弹出支付对话框
     */
    private void showPayAppointmentDialog(double amount, double money) {
        PayAppointmentDialog payAppointmentDialog = new PayAppointmentDialog(activity, amount, money);
        payAppointmentDialog.setOnPaySubmitListener(new PayAppointmentDialog.OnPaySubmitListener() {
            @Override
            public void onPaySubmit(String payType, String payPwd) {
                // The dialog hands back the chosen pay type and the entered code, and these go
                // straight to the pay request.
                getPayInfo(payType, payPwd);
            }
        });
        payAppointmentDialog.show();

    }


    /**
     * 获取支付信息
     */
    private void getPayInfo(final String payType, String payPwd) {
        Map<String, String> params = new HashMap<>();
        params.put("order_sn", orderCode);
        params.put("pay_type", payType);
        // The text entered in the dialog is sent to the server as phone_code.
        params.put("phone_code", payPwd);

        AsynHttpRequest.httpPost(true, activity, "https://app.example/api/base/version1.0/app", "7009", params,
                PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {

                    @Override
                    public void onRequestSuccess(PayInfoResponse payInfo, String sucessMsg) {
                        try {
                            // Pay type "1" starts Alipay with the server's order string, and "2"
                            // starts WeChat with the signed fields. Any other type is settled by
                            // the server alone, so the message is shown and the list reloads at
                            // once.
                            if (payType.equals("1")) {
                                payV2(payInfo.alipaypost);
                            } else if (payType.equals("2")) {
                                wechatPay(payInfo.appid, payInfo.partnerid, payInfo.prepayid, payInfo.noncestr, payInfo.timestamp, payInfo.sign);
                            } else {
                                Utils.showToast(activity, sucessMsg);
                                getAppointmentRecordList();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String failCode, String failMsg) {
                        Utils.showToast(activity, failMsg);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    /**
     * 微信支付
     */
    private void wechatPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign) {
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId = prepayid;
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        // A fixed package value that the WeChat SDK expects for app payment requests.
        request.packageValue = "Sign=WXPay";
        request.sign = sign;
        request.extData = "app data";

        // The request is handed to WeChat and no result comes back here; the list reloads only
        // through the flag check in onResume.
        api.sendReq(request);

    }

    /**
     * 支付宝支付业务
     */
    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.payV2 blocks until the Alipay flow finishes, which is why it runs on a
                // separate thread; true asks it to show its loading view.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result map to the handler's thread, since toasts and list updates
                // cannot run on this worker thread.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
