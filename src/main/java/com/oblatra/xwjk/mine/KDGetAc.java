/*
 * Lets the user buy a fixed amount of 康豆 through Alipay or WeChat Pay. A price button opens
 * PayMarketDialog, and the chosen pay type is passed to createOrder, which posts the price to the
 * recharge endpoint. The returned rechargeSn goes to pay, which requests the trade parameters.
 * That response is routed either to payV2, whose blocking Alipay call runs on a worker thread and
 * reports back through mHandler, or to wechatPay, which sends a request through the api handle.
 * The api handle must be created in initView before any payment starts.
 */
package com.oblatra.xwjk.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.CreateKDOrderResponse;
import com.oblatra.xwjk.response.PayInfoResponse;
import com.oblatra.xwjk.tools.PayResult;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.PayMarketDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取康豆
 */
public class KDGetAc extends BaseActivity {

    /**
     * WeChat API handle, created and registered in initView and used only by wechatPay.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.ac_kd_get);
        initView();
    }


    private void initView() {
        setTitles("获取康豆");
        //注册appId
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Registration has to happen before wechatPay calls sendReq on this handle.
        api.registerApp("YOUR_WECHAT_APP_ID");
        findViewById(R.id.btn_kd_get_1).setOnClickListener(this);
        findViewById(R.id.btn_kd_get_5).setOnClickListener(this);
        findViewById(R.id.btn_kd_get_10).setOnClickListener(this);
        findViewById(R.id.btn_kd_get_50).setOnClickListener(this);
        findViewById(R.id.btn_kd_get_100).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each button maps to a fixed price, passed on as a double; for example, btn_kd_get_50
        // opens the dialog with 50.0.
        switch (v.getId()) {
            case R.id.btn_kd_get_1:
                showPayMarketDialog(1);
                break;
            case R.id.btn_kd_get_5:
                showPayMarketDialog(5);
                break;
            case R.id.btn_kd_get_10:
                showPayMarketDialog(10);
                break;
            case R.id.btn_kd_get_50:
                showPayMarketDialog(50);
                break;
            case R.id.btn_kd_get_100:
                showPayMarketDialog(100);
                break;
        }
    }


    /**
     * First step of the two-request payment chain. The price is sent as text, so 50.0 becomes
     * "50.0". On success, the server's rechargeSn and the unchanged payType go to pay. An
     * exception while building the body is printed and swallowed, so no request is sent and the
     * user sees nothing.
     */
    private void createOrder(double price, final String payType) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("price", String.valueOf(price));
            AsynHttpRequest.httpPost(true, KDGetAc.this, "https://apis.app.example/xwjk-pay/api/recharge", obj, CreateKDOrderResponse.class,
                    new JsonHttpRepSuccessListener<CreateKDOrderResponse>() {
                        @Override
                        public void onRequestSuccess(CreateKDOrderResponse obj, String describe) {
                            pay(obj.rechargeSn, payType);
                        }

                        @Override
                        public void onRequestFail(String code, String describe) {
                            Utils.showToast(KDGetAc.this, describe);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                            Utils.showToast(KDGetAc.this, "网络开小差啦");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step of the chain. The order number goes both into the URL path and into the body.
     * payType "1" asks for alipayPlugin, and any other value asks for wxpayPlugin.
     */
    private void pay(String sn, final String payType) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("sn", sn);
            obj.put("paymentPluginId", payType.equals("1") ? "alipayPlugin" : "wxpayPlugin");
            obj.put("payMode", "normal");
            obj.put("clientType", "NATIVE");
            obj.put("tradeType", "RECHARGE");
            AsynHttpRequest.httpPost(true, KDGetAc.this, "https://apis.app.example/xwjk-pay/api/recharge/trade/" + sn, obj, PayInfoResponse.class,
                    new JsonHttpRepSuccessListener<PayInfoResponse>() {
                        @Override
                        public void onRequestSuccess(PayInfoResponse obj, String describe) {
                            // Only "1" and "2" are dispatched, so any other payType gets a
                            // successful response that starts no payment.
                            if (payType.equals("1")) {
                                payV2(obj.gateway_url);
                            } else if (payType.equals("2")) {
                                wechatPay(obj.appid, obj.partnerid, obj.prepayid, obj.noncestr,
                                        obj.timestamp, obj.sign);
                            }
                        }

                        @Override
                        public void onRequestFail(String code, String describe) {
                            Utils.showToast(KDGetAc.this, describe);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                            Utils.showToast(KDGetAc.this, "网络开小差啦");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A new dialog is built on each click. Submitting starts createOrder with the price captured
     * here, and only cancel dismisses the dialog from this side.
     */
    private void showPayMarketDialog(final double price) {
        final PayMarketDialog payMarketDialog = new PayMarketDialog(this, price);
        payMarketDialog.setOnPaySubmitListener(new PayMarketDialog.OnPaySubmitListener() {
            @Override
            public void onPaySubmit(String payType) {
                createOrder(price, payType);
            }

            @Override
            public void OnCancel() {
                payMarketDialog.dismiss();
            }
        });
        payMarketDialog.show();
    }


    /**
     * Tags Alipay result messages sent from the payV2 worker thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage can show toasts.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(KDGetAc.this, "支付成功，康豆已到账");
                    } else {
                        // Every status other than 9000, including a cancelled payment, gets the
                        // same failure toast.
                        Utils.showToast(KDGetAc.this, "支付失败");
                    }
                    break;
                }
            }
        }
    };


    /**
     * 支付宝支付
     */
    public void payV2(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result
        // is handed back to the main thread through mHandler. orderInfo is the gateway_url
        // returned by pay.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(KDGetAc.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // Logs the whole Alipay result map under the tag "msp".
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
     * 微信支付
     */
    private void wechatPay(String appid,String partnerid,String prepayid,String noncestr,String timestamp,String sign){
        // Copies the prepay fields returned by pay into a WeChat pay request. packageValue is the
        // fixed "Sign=WXPay" used for app payments.
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        req.extData ="app data";
        // Sends the request through the handle registered in initView.
        api.sendReq(req);
    }

}
