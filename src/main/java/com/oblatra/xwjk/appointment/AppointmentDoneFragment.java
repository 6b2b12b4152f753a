/*
 * Shows the user's appointment records as a paged list and lets them pay for an order through
 * Alipay or WeChat. Records are fetched 20 per page with a POST. Pull-to-refresh reloads page 1,
 * load-more requests the next page, and tapping a row opens its details. Payment runs as a chain:
 * the adapter's pay callback calls getAmountInfo, which stores orderCode and fetches an amount.
 * That amount feeds showPayAppointmentDialog, whose submit calls getPayInfo, which hands off to
 * payV2 or wechatPay. A successful Alipay result returns through mHandler, and a WeChat result is
 * picked up in onResume through static Const flags; both reload the list from page 1.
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

public class AppointmentDoneFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;
    /**
     * One-based page number sent as currentPage. onLoadMore increments it, while refresh and every
     * successful payment reset it to 1.
     */
    private int page = 1;
    /**
     * True until the first pull gesture. After that, requests no longer switch loadDataLayout to
     * its full-screen LOADING state.
     */
    private boolean showLoadDataLayout = true;
    /**
     * Shared with the adapter and filled in place. A page-1 response clears it first; later pages
     * append.
     */
    private List<AppointmentRecordResponse> list;
    private AdapterAppointmentRecord adapterAppointmentRecord;
    private View view;
    private IWXAPI api;
    /**
     * 支付宝支付业务
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Written by getAmountInfo and read later by getPayInfo, so a pay submission uses the order of
     * the last row whose pay button was pressed.
     */
    private String orderCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept, so a later onCreateView returns the same view and does not
        // fetch the list again; only the first creation loads data.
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
        // Both flags are static in Const and are cleared here, so one WeChat result triggers at
        // most one reload. wx_pay_done is only looked at when wx_pay is set.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                page = 1;
                getAppointmentRecordList();
            }
        }
    }

    private void initView(View view) {

        // The API object is registered with the app ID here, before wechatPay can call sendReq on
        // it.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        xListView = (XListView) view.findViewById(R.id.lv_list);
        list = new ArrayList<>();
        adapterAppointmentRecord = new AdapterAppointmentRecord(activity, list);
        adapterAppointmentRecord.setOnPayListener(new AdapterAppointmentRecord.OnPayListener() {
            @Override
            public void onPayDone(String showPrice, String orderCode) {
                // An empty price string becomes 0 before the amount request starts.
                getAmountInfo(Utils.isEmpty(showPrice) ? 0 : Double.valueOf(showPrice), orderCode);
            }
        });
        xListView.setAdapter(adapterAppointmentRecord);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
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

    public void getAppointmentRecordList() {

        if (showLoadDataLayout) {
            // Only the initial load and reloads from the error layout or empty text show the
            // LOADING state, because pull gestures clear the flag first.
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        Map<String, String> params = new HashMap<>();
        // Asks for 20 rows per page. Page n therefore covers rows 20·(n−1)+1 to 20·n, so page 2
        // holds rows 21–40.
        params.put("currentPage", String.valueOf(page));
        params.put("showCount", "20");
        params.put("type", "2");

        AsynHttpRequest.httpPost(false, activity, "https://api.example/app/base/version1.0/app", "7006", params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray data, String message) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Page 1 replaces the list, which makes refresh and post-payment reloads show
                    // fresh data. Higher pages append to the rows already shown.
                    if (page == 1) {
                        list.clear();
                    }
                    int size = data.length();
                    // The helper gets the received row count before rows are added, so it can
                    // settle the pull and load-more state for this page.
                    Utils.onLoad(true, size, xListView);
                    for (int i = 0; i < size; i++) {
                        AppointmentRecordResponse appointmentRecordResponse = new Gson().fromJson(data.getJSONObject(i).toString(), AppointmentRecordResponse.class);
                        list.add(appointmentRecordResponse);
                    }
                    adapterAppointmentRecord.notifyDataSetChanged();
                    // The empty view is attached only after a successful response, so the empty
                    // text cannot appear while the first request is still pending.
                    xListView.setEmptyView(tvEmpty);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(String code, String message) {
                // A server-side failure shows the server's message on the error layout. A
                // transport failure further down shows the NO_NETWORK state instead.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(message);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int code, byte[] result, Map<String, String> headers) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row comes from the adapter view rather than from list, and only its id goes to the
        // details screen. Navigation goes through the host's swipe-back helper, so the host must
        // be a BaseFragmentActivity.
        AppointmentRecordResponse appointmentRecordResponse = (AppointmentRecordResponse) parent.getItemAtPosition(position);
        Intent intent = new Intent(activity, AppointmentDetailsActivity.class)
                .putExtra("appointmentId", appointmentRecordResponse.id);
        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(intent);
    }

    @Override
    public void onRefresh() {
        // A refresh keeps the rows already shown visible and then replaces them when page 1
        // arrives.
        showLoadDataLayout = false;
        page = 1;
        getAppointmentRecordList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        ++page;
        getAppointmentRecordList();
    }

    /**
     * Sends no parameters. The returned money and the row's price are both passed to the payment
     * dialog.
     */
    public void getAmountInfo(final double showPrice, String orderCode) {

        this.orderCode = orderCode;

        Map<String, String> params = new HashMap<>();
        AsynHttpRequest.httpPost(true, activity, "https://api.example/app/base/version1.0/app", "11", params, AmountInfoResponse.class, new JsonHttpRepSuccessListener<AmountInfoResponse>() {
            @Override
            public void onRequestSuccess(AmountInfoResponse amountInfoResponse, String message) {
                try {
                    showPayAppointmentDialog(showPrice, amountInfoResponse.money);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String message) {
                Utils.showToast(activity, message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int code, byte[] result, Map<String, String> headers) {
                Utils.showToast(activity, "网络开小差啦");
            }
        });

    }

    private void showPayAppointmentDialog(double showPrice, double money) {
        PayAppointmentDialog payAppointmentDialog = new PayAppointmentDialog(activity, showPrice, money);
        payAppointmentDialog.setOnPaySubmitListener(new PayAppointmentDialog.OnPaySubmitListener() {
            @Override
            public void onPaySubmit(String payType, String phoneCode) {
                getPayInfo(payType, phoneCode);
            }
        });
        payAppointmentDialog.show();

    }

    private void getPayInfo(final String payType, String phoneCode) {

        Map<String, String> params = new HashMap<>();
        // orderCode must already be set by getAmountInfo.
        params.put("order_sn", orderCode);
        params.put("pay_type", payType);
        params.put("phone_code", phoneCode);
        AsynHttpRequest.httpPost(true, activity, "https://api.example/app/base/version1.0/app", "7009", params, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
            @Override
            public void onRequestSuccess(PayInfoResponse payInfoResponse, String message) {
                try {
                    // Type "1" launches Alipay with the returned order string, and "2" launches
                    // WeChat with the returned signed fields. Any other type launches no SDK: it
                    // shows the server message and reloads page 1.
                    if (payType.equals("1")) {
                        payV2(payInfoResponse.alipaypost);
                    } else if (payType.equals("2")) {
                        wechatPay(payInfoResponse.appid,
                                payInfoResponse.partnerid,
                                payInfoResponse.prepayid,
                                payInfoResponse.noncestr,
                                payInfoResponse.timestamp,
                                payInfoResponse.sign);
                    } else {
                        Utils.showToast(activity, message);
                        page = 1;
                        getAppointmentRecordList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String message) {
                Utils.showToast(activity, message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int code, byte[] result, Map<String, String> headers) {
                Utils.showToast(activity, "网络开小差啦");
            }
        });
    }

    private void wechatPay(String appId, String partnerId, String prepayId, String noncestr, String timestamp, String sign) {
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        // Fixed package value for the WeChat app payment request. The other fields come unchanged
        // from the server's pay-info response.
        request.packageValue = "Sign=WXPay";
        request.sign = sign;
        request.extData = "app data";
        // The result does not come back here; onResume reads it through the Const flags.
        api.sendReq(request);
    }

    /**
     * 支付宝支付业务：入参为订单信息
     */
    public void payV2(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own thread. Its
        // result map is posted to mHandler so the toast and list reload happen on the handler's
        // thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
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

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The raw result map from payV2 is wrapped in PayResult to read its status. On
                    // success the list reloads from page 1; any other status shows only a failure
                    // toast.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(activity, "支付成功");
                        page = 1;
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

}
