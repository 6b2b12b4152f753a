/*
 * Screen for booking a registration slot with a doctor and paying for it. onCreate builds the
 * views, reads the booking passed in the intent, and loads the doctor's details, which then
 * trigger a wallet balance request. Tapping the date field fetches available dates for a month
 * range and opens a picker that writes the chosen day and half-day back into this activity.
 * Submitting validates the form and posts the booking with the current payType. The response then
 * goes to Alipay (background thread plus mHandler), to WeChat (result picked up in onRestart
 * through static Const flags), or straight to the done dialog for wallet or free bookings.
 */
package com.oblatra.xwjk.appointment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AmountInfoResponse;
import com.oblatra.xwjk.response.AppointmentListResponse;
import com.oblatra.xwjk.response.DateResponse;
import com.oblatra.xwjk.response.DoctorInfoResponse;
import com.oblatra.xwjk.response.PayInfoResponse;
import com.oblatra.xwjk.tools.PayResult;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.AppointmentDateDialog;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.PayDoneDialog;
import com.oblatra.xwjk.view.WalletPayDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 提交预约挂号
 */
public class SubmitAppointmentActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

    /**
     * Message.what value that tags Alipay results so handleMessage can recognize them; any other
     * what value is ignored.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Payment method code sent as pay_type: "0" wallet, "1" Alipay, "2" WeChat, per
     * onCheckedChanged; starts at "2" and is forced to "0" when the fee is zero or missing.
     */
    private String payType = "2";

    private CircularImage ivHead;

    private TextView tvName;

    private TextView tvPosition;

    private TextView tvHospital;

    private TextView tvJob;

    private TextView tvNum;

    private TextView tvAmount;

    private TextView tvDate;

    private EditText etName;

    private EditText etCard;

    private EditText etPhone;

    private LinearLayout layoutPay;

    private AppointmentDateDialog appointmentDateDialog;
    /**
     * Available dates for the doctor, refilled by getAppointmentDate and handed to the date
     * dialog; while empty, the next tap on the date field fetches again.
     */
    private List<DateResponse> list;

    /**
     * Chosen day and half-day slot from the date dialog; both must be non-empty before submitting,
     * and apmStr "1" is shown as morning, any other value as afternoon.
     */
    private String dateStr = "";
    private String apmStr = "";
    private SimpleDateFormat format;
    /**
     * Range for the available-date query; starts as the first and last day of the current month
     * and is replaced when the dialog reports a new range.
     */
    private String startDate = "";
    private String endDate = "";

    private LoadDataLayout loadDataLayout;

    /**
     * Booking row passed as the intent extra "appointment"; its doctor_id is read by every request
     * and by the doctor button, so it must not be null.
     */
    private AppointmentListResponse.AppointmentList appointment;

    private IWXAPI api;

    /**
     * Order number from the last successful submit; each success branch sets it from a different
     * response field.
     */
    private String orderNo = "";

    /**
     * Wallet radio button whose label is rewritten with the balance from getAmountInfo.
     */
    private RadioButton rbWallet;
    /**
     * initView must run before getDoctorInfo, because that request reads appointment and
     * loadDataLayout, which initView assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_submit_appointment);

        initView();
        getDoctorInfo();
    }

    /**
     * WeChat payment finishes outside this activity, so on return both static Const flags are read
     * and cleared; the done dialog shows only if the completion flag was also set, and clearing
     * wx_pay keeps a later restart from checking again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (Const.wx_pay){
            Const.wx_pay = false;
            if (Const.wx_pay_done){
                Const.wx_pay_done = false;
                showSubmitDoneDialog();
            }
        }
    }

    private void initView() {
        setTitles("预约挂号");

        // For a 30-day month this yields day 01 as startDate and day 30 as endDate in yyyy-MM-dd;
        // getActualMaximum adapts to 28, 29 or 31 days.
        format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        startDate = format.format(calendar.getTime());
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.DAY_OF_MONTH, calendar1.getActualMaximum(Calendar.DAY_OF_MONTH));
        endDate= format.format(calendar1.getTime());

        // The WeChat API object is created and registered here, before wechatPay can use it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        list = new ArrayList<>();

        appointment = (AppointmentListResponse.AppointmentList) getIntent().getSerializableExtra("appointment");

        rbWallet = (RadioButton) findViewById(R.id.rb_submit_appointment_wallet);

        ivHead = (CircularImage) findViewById(R.id.iv_submit_appointment_head);
        tvName = (TextView) findViewById(R.id.tv_submit_appointment_name);
        tvPosition = (TextView) findViewById(R.id.tv_submit_appointment_position);
        tvHospital = (TextView) findViewById(R.id.tv_submit_appointment_hospital_department);
        tvJob = (TextView) findViewById(R.id.tv_submit_appointment_job);
        tvNum = (TextView) findViewById(R.id.tv_submit_appointment_num);
        tvAmount = (TextView) findViewById(R.id.tv_submit_appointment_amount);
        tvDate = (TextView) findViewById(R.id.tv_submit_appointment_date);
        // The date field, doctor button and submit button all route to onClick; the radio group
        // routes to onCheckedChanged.
        tvDate.setOnClickListener(this);
        etName = (EditText) findViewById(R.id.et_submit_appointment_name);
        etCard = (EditText) findViewById(R.id.et_submit_appointment_card);
        etPhone = (EditText) findViewById(R.id.et_submit_appointment_phone);
        RadioGroup rgGroup = (RadioGroup) findViewById(R.id.rg_submit_appointment);
        rgGroup.setOnCheckedChangeListener(this);

        findViewById(R.id.btn_submit_appointment_doctor).setOnClickListener(this);
        layoutPay = (LinearLayout) findViewById(R.id.layout_submit_appointment_pay);
        findViewById(R.id.btn_submit_appointment_submit).setOnClickListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Reloading from the error or no-network state repeats the whole doctor-info request,
        // including the chained balance request.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getDoctorInfo();
            }
        });
    }

    /**
     * 获取医生信息
     */
    public void getDoctorInfo() {
        // Puts the layout in the loading state; only a successful response switches it to success
        // and then requests the wallet balance.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("doctor_id", appointment.doctor_id);

        AsynHttpRequest.httpPost(false, this, "https://clinic.example/service/base/version1.0/app", "4004", map, DoctorInfoResponse.class, new JsonHttpRepSuccessListener<DoctorInfoResponse>() {
            @Override
            public void onRequestSuccess(DoctorInfoResponse response, String resultInfo) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    Utils.showImage(SubmitAppointmentActivity.this, response.imagepath, R.drawable.default_head, ivHead);
                    tvName.setText(response.doctor_name);
                    tvPosition.setText(response.jobtitle);
                    tvHospital.setText(response.hospital_name + "　" + response.deptname);
                    tvJob.setText(response.professional);
                    tvNum.setText("预约量：" + response.app_total);

                    // The fee decides the payment UI: "25.00" parses to 25.0, so options stay
                    // visible and payType is kept, while "0" or an empty value hides them and
                    // forces code "0". A non-numeric value throws in Double.valueOf, is caught
                    // below, and skips getAmountInfo.
                    if(!Utils.isEmpty(response.registration_fee)){
                        tvAmount.setText("￥" + response.registration_fee);
                        if (Double.valueOf(response.registration_fee) > 0){
                            layoutPay.setVisibility(View.VISIBLE);
                        }else{
                            layoutPay.setVisibility(View.GONE);
                            payType = "0";
                        }
                    }else{
                        tvAmount.setText("￥0.0");
                        layoutPay.setVisibility(View.GONE);
                        payType = "0";
                    }

                    // Balance is requested only after the doctor header has loaded.
                    getAmountInfo();


                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onRequestFail(String resultCode, String resultInfo) {
                // A server-reported failure shows the server's message; the transport error below
                // shows no-network whether or not isNoNet is set.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(resultInfo);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }

        });
    }

    /**
     * 获取个人钱包总余额
     */
    public void getAmountInfo(){
        // The request carries no parameters; on failure only a toast appears and the wallet label
        // keeps its layout text.
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPost(false, this, "https://clinic.example/service/base/version1.0/app", "11", map, AmountInfoResponse.class, new JsonHttpRepSuccessListener<AmountInfoResponse>() {
            @Override
            public void onRequestSuccess(AmountInfoResponse response, String resultInfo) {
                try {
                    rbWallet.setText("钱包（可用余额" + response.money + "元）");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onRequestFail(String resultCode, String resultInfo) {
                Utils.showToast(SubmitAppointmentActivity.this, resultInfo);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                Utils.showToast(SubmitAppointmentActivity.this, "网络开小差啦");
            }

        });
    }

    private void showAppointmentDateDialog(){
        // The dialog is built once, and its listener writes the chosen slot into dateStr, apmStr
        // and tvDate. A range change starts a new fetch whose success calls this method again, so
        // later calls reuse the dialog and only notify adapterDate.
        if (appointmentDateDialog == null){
            appointmentDateDialog  = new AppointmentDateDialog(this, list);
            appointmentDateDialog.setOnCancelListener(new AppointmentDateDialog.OnSelectDoneListener() {
                @Override
                public void onSelectDone(String date, String apm) {
                    dateStr = date;
                    apmStr = apm;
                    tvDate.setText(dateStr + "　" + (apmStr.equals("1") ? "上午" : "下午"));
                }

                @Override
                public void onSetDateDone(String sDate, String eDate) {
                    startDate = sDate;
                    endDate = eDate;
                    getAppointmentDate(startDate, endDate);
                }
            });
        }else{
            appointmentDateDialog.adapterDate.notifyDataSetChanged();
        }
        appointmentDateDialog.show();
    }

    /**
     * 获取预约日期
     */
    public void getAppointmentDate(String sDate, String eDate){
        // Posts doctor and range. On success the list is cleared first, so dates from a previous
        // range do not remain, and each JSON object is converted by Gson to DateResponse. The
        // dialog opens even for an empty array, while an exception midway leaves the list partly
        // filled and no dialog.
        Map<String, String> map = new HashMap<>();
        map.put("doctor_id", appointment.doctor_id);
        map.put("start_time", sDate);
        map.put("end_time", eDate);

        AsynHttpRequest.httpPost(false, this, "https://clinic.example/service/base/version1.0/app", "7003", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray response, String resultInfo) {
                try {
                    list.clear();
                    int length = response.length();
                    Gson gson = new Gson();
                    for (int i = 0; i < length; i++){
                        org.json.JSONObject object = response.getJSONObject(i);
                        DateResponse dateResponse = gson.fromJson(object.toString(), DateResponse.class);
                        list.add(dateResponse);
                    }
                    showAppointmentDateDialog();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onRequestFail(String resultCode, String resultInfo) {
                Utils.showToast(SubmitAppointmentActivity.this, resultInfo);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                Utils.showToast(SubmitAppointmentActivity.this, "网络开小差啦");
            }

        });
    }

    /**
     * 微信支付
     */
    private void wechatPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign) {
        // Builds the payment request from server-provided signed fields, with the fixed package
        // value WeChat app pay expects; the outcome is not returned here but detected later in
        // onRestart.
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = partnerid;
        request.prepayId= prepayid;
        request.nonceStr= noncestr;
        request.timeStamp= timestamp;
        request.packageValue = "Sign=WXPay";
        request.sign= sign;
        request.extData	= "app data"; // optional
        api.sendReq(request);
    }

    /**
     * 支付宝支付业务
     *
     * @param orderInfo 订单信息
     */
    public void payV2(final String orderInfo) {
        // 必须异步调用
        Thread payThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.payV2 blocks until the Alipay flow ends, which is why it runs on this
                // thread instead of the main thread.
                PayTask alipay = new PayTask(SubmitAppointmentActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // The result map is posted to mHandler so the dialog or toast is shown on the main
                // thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        });
        payThread.start();
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * messages are handled on the main looper; the result map is wrapped in PayResult to read its
     * status.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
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
                        showSubmitDoneDialog();
                    } else {
                        Utils.showToast(SubmitAppointmentActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 提交预约挂号
     */
    private void submitAppointment(String pwd){
        // Checks run in order: slot, name, ID card, phone; the first empty one shows its toast and
        // nothing is posted.
        if (Utils.isEmpty(dateStr) || Utils.isEmpty(apmStr)){
            Utils.showToast(this, "请选择预约时间");
            return;
        }

        String name = etName.getText().toString();
        if (Utils.isEmpty(name)){
            Utils.showToast(this, "请输入真实姓名");
            return;
        }
        String card = etCard.getText().toString();
        if (Utils.isEmpty(card)){
            Utils.showToast(this, "请输入真实身份证号");
            return;
        }
        String phone = etPhone.getText().toString();
        if (Utils.isEmpty(phone)){
            Utils.showToast(this, "请输入电话号码");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("doctor_id", appointment.doctor_id);
        map.put("datetime", dateStr);
        map.put("time_slot", apmStr);
        map.put("patient_name", name);
        map.put("patient_no", card);
        map.put("patient_phone", phone);
        map.put("pay_type", payType);
        // When the code is wallet and the payment area is hidden (free booking), a fixed value
        // replaces pwd; otherwise pwd is sent, which is empty for Alipay and WeChat and the
        // entered password for wallet.
        map.put("phone_code", payType.equals("0") && layoutPay.getVisibility() == View.GONE ? "1234":pwd);

        AsynHttpRequest.httpPost(true, this, "https://clinic.example/service/base/version1.0/app", "7005", map, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
            @Override
            public void onRequestSuccess(PayInfoResponse response, String resultInfo) {
                try{
                    // payType is read when the response arrives, not when the request was sent, so
                    // a radio change in between picks a different branch.
                    if (payType.equals("1")){
                        orderNo = response.order_sn;
                        payV2(response.alipaypost);
                    }else if (payType.equals("2")){
                        orderNo = response.orderno;
                        wechatPay(response.appid, response.partnerid, response.prepayid, response.noncestr, response.timestamp, response.sign);
                    }else{
                        // No client payment step follows for wallet or free bookings, so the done
                        // dialog shows immediately.
                        orderNo = response.order_sn;
                        showSubmitDoneDialog();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onRequestFail(String resultCode, String resultInfo) {
                Utils.showToast(SubmitAppointmentActivity.this, resultInfo);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] responseBody, Map<String, String> headers) {
                Utils.showToast(SubmitAppointmentActivity.this, "网络开小差啦");
            }

        });
    }

    private void showSubmitDoneDialog(){
        // Closing the dialog moves to the appointment record screen and finishes this one, so
        // every success path ends there.
        PayDoneDialog dialog = new PayDoneDialog(this, "申请成功");
        dialog.setOnCancelListener(new PayDoneDialog.OnCancelListener() {
            @Override
            public void onCancelDone() {
                mSwipeBackHelper.forwardAndFinish(AppointmentRecordActivity.class);
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_submit_appointment_date:
                // The first tap fetches dates and the fetch opens the dialog; once the list has
                // entries the dialog reopens without refetching, and an empty result makes the
                // next tap fetch again.
                if (list.size() == 0){
                    getAppointmentDate(startDate, endDate);
                }else{
                    showAppointmentDateDialog();
                }
                break;
            case R.id.btn_submit_appointment_doctor:
                mSwipeBackHelper.forward(new Intent(this, DoctorInfoActivity.class).putExtra("doctorId", appointment.doctor_id).putExtra("isAsk", false).putExtra("isBack", true));
                break;
            case R.id.btn_submit_appointment_submit:
                // A wallet payment with a visible payment area asks for the password first; free
                // bookings, Alipay and WeChat submit directly with an empty password.
                if (payType.equals("0") && layoutPay.getVisibility() == View.VISIBLE){
                    showWalletPayDialog();
                }else{
                    submitAppointment("");
                }
                break;
        }
    }

    /**
     * 钱包支付
     */
    private void showWalletPayDialog(){
        // Repeats submitAppointment's checks so the password dialog is not shown for an incomplete
        // form; submitAppointment checks again after the password is entered.
        if (Utils.isEmpty(dateStr) || Utils.isEmpty(apmStr)){
            Utils.showToast(this, "请选择预约时间");
            return;
        }

        String name = etName.getText().toString();
        if (Utils.isEmpty(name)){
            Utils.showToast(this, "请输入真实姓名");
            return;
        }
        String card = etCard.getText().toString();
        if (Utils.isEmpty(card)){
            Utils.showToast(this, "请输入真实身份证号");
            return;
        }
        String phone = etPhone.getText().toString();
        if (Utils.isEmpty(phone)){
            Utils.showToast(this, "请输入电话号码");
            return;
        }

        // The entered password is forwarded to submitAppointment, which sends it as phone_code.
        WalletPayDialog dialog = new WalletPayDialog(this);
        dialog.setOnWalletPaySubmitListener(new WalletPayDialog.OnWalletPaySubmitListener() {
            @Override
            public void onWalletPaySubmit(String pwd) {
                submitAppointment(pwd);
            }
        });
        dialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each radio id to its payment code; any other id leaves payType unchanged.
        switch (checkedId){
            case R.id.rb_submit_appointment_wallet:
                payType = "0";
                break;
            case R.id.rb_submit_appointment_alipay:
                payType = "1";
                break;
            case R.id.rb_submit_appointment_wechat:
                payType = "2";
                break;
        }
    }
}
