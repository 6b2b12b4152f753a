/*
 * Shows the user's appointment records in a pull-to-refresh XListView, fetching pages of 20 and
 * showing loading, error and no-network states in a LoadDataLayout. A pay tap on a record starts a
 * chain: getAmountInfo fetches an amount, showPayAppointmentDialog collects the pay type and code,
 * and getPayInfo asks the server for payment data. Depending on the type, payment then goes to the
 * Alipay PayTask or the WeChat IWXAPI. Alipay results return through mHandler, while WeChat
 * completion is picked up in onResume from the static Const flags. Each success path resets page
 * to 1 and reloads the list.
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

public class AppointmentAllFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private View view;
    private XListView xListView;
    private TextView tvEmpty;
    private AdapterAppointmentRecord adapterAppointmentRecord;
    private List<AppointmentRecordResponse> list;
    /**
     * The page number is 1-based: onRefresh resets it to 1, onLoadMore increments it, and success
     * clears the list only on page 1, so later pages append.
     */
    private int page = 1;
    private LoadDataLayout loadDataLayout;
    /**
     * Starts true so the first load shows the full-screen loading state. Pull gestures set it to
     * false, and nothing in this class sets it back.
     */
    private boolean showLoadDataLayout = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cached in a field, so a recreated fragment view returns the same
        // tree and the first request is not sent again.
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
        // Both flags are cleared before acting, so one WeChat payment causes at most one reload.
        // If wx_pay is false, wx_pay_done is left untouched.
        if (Const.wx_pay) {
            Const.wx_pay=false;
            if (Const.wx_pay_done){
                Const.wx_pay_done = false;
                page = 1;
                getAppointmentRecordList();
            }
        }
    }

    /*初始化控件*/
    private void initView(View view) {
        // wechatPay uses this api, so initView must run before any payment.
        api = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
        api.registerApp(WX_APP_ID);
        xListView = (XListView) view.findViewById(R.id.lv_list);
        list = new ArrayList<>();
        adapterAppointmentRecord = new AdapterAppointmentRecord(activity, list);
        adapterAppointmentRecord.setOnPayListener(new AdapterAppointmentRecord.OnPayListener() {
            @Override
            public void onPayDone(String price, String orderCode) {
                // An empty price becomes 0 before it is passed on; the order code travels with it
                // to be stored for getPayInfo.
                getAmountInfo(Utils.isEmpty(price)?0:Double.valueOf(price), orderCode);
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

    /**
     * 获取预约记录
     */
    public void getAppointmentRecordList() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<String, String>();
        // Sends the current page and a fixed page size of 20.
        params.put("currentPage", String.valueOf(page));
        params.put("showCount", "20");
        params.put("type", "0");
        AsynHttpRequest.httpPost(false, activity, "https://api.example/app/base/version1.0/app", "7006", params, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray response, String msg) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Page 1 replaces the data. For example, after pages 1 and 2 are
                            // loaded, a refresh sets page to 1 and this clear drops the old rows
                            // before the new ones are added.
                            if (page == 1)
                                list.clear();
                            int length = response.length();
                            Utils.onLoad(true, length, xListView);
                            for (int i = 0; i < length; i++) {
                                // Each element is parsed separately from its JSON text. An
                                // exception stops the loop with the earlier rows already added,
                                // and notifyDataSetChanged is skipped.
                                AppointmentRecordResponse detail = new Gson().fromJson(response.getJSONObject(i)
                                        .toString(), AppointmentRecordResponse.class);
                                list.add(detail);
                            }
                            adapterAppointmentRecord.notifyDataSetChanged();
                            // The empty view is attached only after a response arrives, so the
                            // no-records text never shows while the first load is pending.
                            xListView.setEmptyView(tvEmpty);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        // A server-reported failure shows its message in the error state, and
                        // Utils.onLoad is told the load failed with no rows.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] response, Map<String, String> header) {
                        // Every transport failure shows NO_NETWORK, whatever isNoNet or statusCode
                        // hold.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes through the ListView's adapter, and its id goes to the detail screen as
        // appointmentId; the cast requires the host activity to be a BaseFragmentActivity.
        AppointmentRecordResponse detail = (AppointmentRecordResponse) parent.getItemAtPosition(position);
        ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, AppointmentDetailsActivity.class)
                .putExtra("appointmentId", detail.id));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getAppointmentRecordList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page is advanced before the request and is left advanced if the request fails.
        page++;
        getAppointmentRecordList();
    }

    /**
     * 获取支付方式和金额
     */
    public void getAmountInfo(final double price, String orderCode) {
        // Kept in a field because getPayInfo runs later from the dialog callback and sends it as
        // order_sn; this request itself carries no parameters.
        this.orderCode = orderCode;
        Map<String, String> params = new HashMap<String, String>();
        AsynHttpRequest.httpPost(true, activity, "https://api.example/app/base/version1.0/app", "11", params, AmountInfoResponse.class,
                new JsonHttpRepSuccessListener<AmountInfoResponse>() {
                    @Override
                    public void onRequestSuccess(AmountInfoResponse detail, String msg) {
                        try {
                            // The record's price and the server's money value both go to the
                            // dialog, whose submit leads to getPayInfo.
                            showPayAppointmentDialog(price, detail.money);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(activity, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] response, Map<String, String> header) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    /**
     * 显示支付对话框
     */
    private void showPayAppointmentDialog(double baomingMoney, double moneyCount) {
        PayAppointmentDialog dialog = new PayAppointmentDialog(activity, baomingMoney, moneyCount);
        dialog.setOnPaySubmitListener(new PayAppointmentDialog.OnPaySubmitListener() {
            @Override
            public void onPaySubmit(String payType, String validCode) {
                getPayInfo(payType, validCode);
            }
        });
        dialog.show();
    }

    /**
     * 付款信息
     */
    private void getPayInfo(final String payType, String validCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_sn", orderCode);
        params.put("pay_type", payType);
        params.put("phone_code", validCode);
        AsynHttpRequest.httpPost(true, activity, "https://api.example/app/base/version1.0/app", "7009", params, PayInfoResponse.class,
                new JsonHttpRepSuccessListener<PayInfoResponse>() {
                    @Override
                    public void onRequestSuccess(PayInfoResponse detail, String msg) {
                        try {
                            //支付宝
                            if (payType.equals("1")) {
                                payV2(detail.alipaypost);
                            }
                            //微信
                            else if (payType.equals("2")) {
                                wechatPay(detail.appid, detail.partnerid
                                        , detail.prepayid, detail.noncestr, detail.timestamp, detail.sign);
                            } else {
                                Utils.showToast(activity, msg);
                                page = 1;
                                getAppointmentRecordList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String code, String msg) {
                        Utils.showToast(activity, msg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] response, Map<String, String> header) {
                        Utils.showToast(activity, "网络开小差啦");
                    }
                });
    }

    /**
     * 微信支付对接
     */
    private IWXAPI api;
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";//微信APPID
    private String orderCode;

    private void wechatPay(String appid, String partnerid, String prepayid,
                           String noncestr, String timestamp, String sign) {
        // Fills the request from the server's fields, with fixed packageValue and extData. No
        // result comes back here; completion is read in onResume through the Const flags.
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
     * 支付宝对接
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(activity, "支付成功");
                        page = 1;
                        getAppointmentRecordList();
                    } else {
                        // Any status other than success shows a failure toast and leaves the list
                        // as it is.
                        Utils.showToast(activity, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 支付宝支付业务
     */
    public void payV2(final String partnerInfo) {
        // PayTask.payV2 waits for the payment to finish and returns a result map. It therefore
        // runs on its own thread and sends the map back as a Message tagged SDK_PAY_FLAG.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(partnerInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
