/*
 * Loads one appointment by id, shows it with a status-dependent progress bar, and lets an unpaid
 * order be paid from a balance, through Alipay or through WeChat. getAppointmentDetails posts the
 * id, fills the views and stores order_sn and total_fee in orderCode and amount for the payment
 * steps. The pay button runs getAmountInfo, which fetches the account money and opens a dialog;
 * the dialog's choice goes to getPayInfo. Alipay runs on a worker thread and reports through
 * mHandler. WeChat hands off through IWXAPI, and its outcome is read from static Const flags in
 * onRestart. Every successful payment path ends by reloading the details.
 */
package com.oblatra.xwjk.appointment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AmountInfoResponse;
import com.oblatra.xwjk.response.AppointmentDetailsResponse;
import com.oblatra.xwjk.response.PayInfoResponse;
import com.oblatra.xwjk.tools.PayResult;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.PayAppointmentDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class AppointmentDetailsActivity extends BaseActivity {

	private CircularImage ivHead;
	private TextView tvStatus, tvDoctor, tvDepartment, tvHospital, tvName, tvDate, tvCard, tvPhone, tvAmount;
	private Button btnPay;
    private View vLine, viewOne, viewTwo, viewThree;
    private TextView tvOne, tvTwo, tvThree, tvFour;
	private FrameLayout layoutProgress;

	private LinearLayout layoutAmount;
	private LoadDataLayout loadDataLayout;

	/**
	 * Created and registered in initView; only wechatPay uses it.
	 */
	private IWXAPI api;

	/**
	 * orderCode and amount keep these initial values until a detail load succeeds; getPayInfo and
	 * getAmountInfo read them later.
	 */
	private String appointmentId = "", orderCode = "";
	private double amount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_appointment_details);
		initView();
		getAppointmentDetails();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Both flags are cleared when read, so a later restart does not reload again; details are
		// fetched only when wx_pay and wx_pay_done were both set.
		if (Const.wx_pay) {
			Const.wx_pay = false;
			if (Const.wx_pay_done) {
				Const.wx_pay_done = false;
				getAppointmentDetails();
			}
		}
	}
	
	private void initView() {
		setTitles("预约详情");
		
		// The same app id string is used to create the API object and to register the app.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		
		// Null when the extra is missing; it is then put into the request map as is.
		appointmentId = getIntent().getStringExtra("appointmentId");
		
		ivHead = (CircularImage)findViewById(R.id.iv_appointment_details_head);
		tvStatus = (TextView)findViewById(R.id.tv_appointment_details_status);
		tvDoctor = (TextView)findViewById(R.id.tv_appointment_details_doctor);
		tvDepartment = (TextView)findViewById(R.id.tv_appointment_details_department);
		tvHospital = (TextView)findViewById(R.id.tv_appointment_details_hospital);
		tvName = (TextView)findViewById(R.id.tv_appointment_details_name);
		tvDate = (TextView)findViewById(R.id.tv_appointment_details_date);
		tvCard = (TextView)findViewById(R.id.tv_appointment_details_card);
		tvPhone = (TextView)findViewById(R.id.tv_appointment_details_phone);
		tvAmount = (TextView)findViewById(R.id.tv_appointment_details_amount);
		btnPay = (Button)findViewById(R.id.btn_appointment_details_pay);
		btnPay.setOnClickListener(this);
        vLine = findViewById(R.id.v_appointment_details_line);
        viewOne = findViewById(R.id.v_appointment_details_one);
        viewTwo = findViewById(R.id.v_appointment_details_two);
        viewThree = findViewById(R.id.v_appointment_details_three);
        tvOne = (TextView)findViewById(R.id.tv_appointment_details_one);
        tvTwo = (TextView)findViewById(R.id.tv_appointment_details_two);
        tvThree = (TextView)findViewById(R.id.tv_appointment_details_three);
        tvFour = (TextView)findViewById(R.id.tv_appointment_details_four);
        layoutProgress = (FrameLayout)findViewById(R.id.layout_appointment_details_progress);

		layoutAmount = (LinearLayout)findViewById(R.id.layout_appointment_details_amount);

		loadDataLayout = (LoadDataLayout)findViewById(R.id.loadDataLayout);
		// Any status the reload control offers triggers the same full reload.
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
			@Override
			public void onReload(View view, int Status) {
				getAppointmentDetails();
			}
		});
	}

    /**
     * Moves loadDataLayout to LOADING, then to SUCCESS, ERROR with the server message, or
     * NO_NETWORK. It runs from onCreate, the reload control, onRestart, a balance payment and a
     * successful Alipay payment.
     */
    public void getAppointmentDetails() {
		// 10: loading
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		Map<String, String> map = new HashMap<>();
		map.put("aid", appointmentId);
		AsynHttpRequest.httpPost(false, AppointmentDetailsActivity.this, "https://server.example/api/base/version1.0/app", "7007", map, AppointmentDetailsResponse.class, new JsonHttpRepSuccessListener<AppointmentDetailsResponse>() {
            @Override
            public void onRequestSuccess(AppointmentDetailsResponse info, final String msg) {
                try {
					// 11: success
					loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                    Utils.showImage(AppointmentDetailsActivity.this, info.imagepath, R.drawable.default_head, ivHead);
                    tvDoctor.setText(info.doctor_name);
                    tvDepartment.setText(info.department_name);
                    tvHospital.setText(info.hospital_name);
					orderCode = info.order_sn;
                    tvName.setText("就诊人：" + info.patient_name);
                    tvDate.setText(info.datetime + "　" + (info.time_slot.equals("1") ? "上午" : "下午"));
                    tvCard.setText(info.patient_no);
                    tvPhone.setText(info.patient_phone);

					// An empty total_fee gives 0, otherwise the text is parsed, e.g. "25.50"
					// becomes 25.5; non-numeric text throws, and the catch below leaves the
					// remaining views unset.
					amount = Utils.isEmpty(info.total_fee) ? 0 : Double.valueOf(info.total_fee);
                    // Shows the raw server string, not the parsed amount.
                    tvAmount.setText("￥" + info.total_fee);
                    // Only order_status "1" and "0" are handled; any other value leaves the status
                    // text, pay button and progress as they were.
                    if (info.order_status.equals("1")) {
                        if (info.status.equals("0")) {
                            tvStatus.setText("申请成功");
                        } else if (info.status.equals("1")) {
                            tvStatus.setText("预约成功");
                        } else if (info.status.equals("2")) {
                            tvStatus.setText("已就诊");
                        } else if (info.status.equals("3")) {
                            tvStatus.setText("已反馈");
                        } else if (info.status.equals("4")) {
                            tvStatus.setText("取消预约");
                            // Cancelled and failed records swap the progress bar for a divider; a
                            // failed one also hides the amount row.
                            vLine.setVisibility(View.VISIBLE);
                            layoutProgress.setVisibility(View.GONE);
                        } else if (info.status.equals("5")) {
                            tvStatus.setText("预约失败");
							layoutAmount.setVisibility(View.GONE);
                            vLine.setVisibility(View.VISIBLE);
                            layoutProgress.setVisibility(View.GONE);
                        }

                        btnPay.setVisibility(View.GONE);
                        // Still called for status "4" and "5", although the progress layout is
                        // hidden then.
                        showProgress(info.status);
                    } else if (info.order_status.equals("0")) {
						tvStatus.setText("待支付");
						vLine.setVisibility(View.VISIBLE);
						layoutProgress.setVisibility(View.GONE);

						// The pay button is shown only in the "0" branch; the "1" branch hides it.
						btnPay.setVisibility(View.VISIBLE);
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
				// 13: error
				loadDataLayout.setStatus(LoadDataLayout.ERROR);
				loadDataLayout.setErrorText(msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpCode, byte[] response, Map<String, String> headers) {
				// 14: network error
				loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    /**
     * Lights each step whose threshold the status reaches: connectors need 1, 2, 3 and icons need
     * 0, 1, 2, 3. For status "2", viewOne and viewTwo turn theme_blue, viewThree stays nine, and
     * the first three icons use their _true drawables. A non-numeric status throws in valueOf, is
     * caught, and nothing changes.
     */
    private void showProgress(String status) {
        try {
            int index = Integer.valueOf(status);
            viewOne.setBackgroundColor(getResources().getColor(index >= 1 ? R.color.theme_blue : R.color.nine));
            viewTwo.setBackgroundColor(getResources().getColor(index >= 2 ? R.color.theme_blue : R.color.nine));
            viewThree.setBackgroundColor(getResources().getColor(index >= 3 ? R.color.theme_blue : R.color.nine));
            tvOne.setCompoundDrawablesWithIntrinsicBounds(0, index >= 0 ? R.drawable.icon_sqcg_true : R.drawable.icon_sqcg, 0, 0);
            tvTwo.setCompoundDrawablesWithIntrinsicBounds(0, index >= 1 ? R.drawable.icon_yycg_true : R.drawable.icon_yycg, 0, 0);
            tvThree.setCompoundDrawablesWithIntrinsicBounds(0, index >= 2 ? R.drawable.icon_jz_true : R.drawable.icon_jz, 0, 0);
            tvFour.setCompoundDrawablesWithIntrinsicBounds(0, index >= 3 ? R.drawable.icon_scbg_true : R.drawable.icon_scbg, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Sends an empty parameter map; the returned money is shown next to the order amount stored by
	 * the last detail load.
	 */
	public void getAmountInfo() {
		AsynHttpRequest.httpPost(true, AppointmentDetailsActivity.this, "https://server.example/api/base/version1.0/app", "11", new HashMap<String, String>(), AmountInfoResponse.class, new JsonHttpRepSuccessListener<AmountInfoResponse>() {
			@Override
			public void onRequestSuccess(AmountInfoResponse info, final String msg) {
				try {
					showPayAppointmentDialog(amount, info.money);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String code, String msg) {
				Utils.showToast(AppointmentDetailsActivity.this, msg);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int httpCode, byte[] response, Map<String, String> headers) {
				Utils.showToast(AppointmentDetailsActivity.this, "网络开小差啦");
			}
		});
	}

	/**
	 * costMoney is the order total and account the fetched balance, both passed on to the dialog.
	 */
	private void showPayAppointmentDialog(double costMoney, double account) {
		PayAppointmentDialog dialog = new PayAppointmentDialog(this, costMoney, account);
		dialog.setOnPaySubmitListener(new PayAppointmentDialog.OnPaySubmitListener() {
			@Override
			public void onPaySubmit(String payType, String password) {
				// The dialog's second value goes out as phone_code in getPayInfo.
				getPayInfo(payType, password);
			}
		});
		dialog.show();
	}

	/**
	 * payType is final so the anonymous success callback can branch on it.
	 */
	private void getPayInfo(final String payType, String phoneCode) {
		Map<String, String> map = new HashMap<>();
		map.put("order_sn", orderCode);
		map.put("pay_type", payType);
		map.put("phone_code", phoneCode);
		AsynHttpRequest.httpPost(true, AppointmentDetailsActivity.this, "https://server.example/api/base/version1.0/app", "7009", map, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
            @Override
            public void onRequestSuccess(PayInfoResponse info, final String msg) {
                try {
					// "1" starts Alipay with the signed order string and "2" starts WeChat with
					// the returned fields. Any other type is settled by the server request itself,
					// so it only shows the message and reloads.
					if (payType.equals("1")) {
						AppointmentDetailsActivity.this.payV2(info.alipaypost);
					} else if (payType.equals("2")) {
						wechatPay(info.appid, info.partnerid, info.prepayid, info.noncestr, info.timestamp, info.sign);
					} else {
						Utils.showToast(AppointmentDetailsActivity.this, msg);

						getAppointmentDetails();
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(AppointmentDetailsActivity.this, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpCode, byte[] response, Map<String, String> headers) {
                Utils.showToast(AppointmentDetailsActivity.this, "网络开小差啦");
            }
        });
	}

    /**
     * Copies the server-signed fields into a PayReq with the fixed package value "Sign=WXPay" and
     * hands it to the WeChat app. No result comes back here; onRestart picks it up from the Const
     * flags.
     */
    private void wechatPay(String appid, String partnerid, String prepayid, String noncestr, String timeStamp, String sign) {
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timeStamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        req.extData = "app data"; // optional
        api.sendReq(req);
    }

	/**
	 * The Message.what code that mHandler matches for an Alipay result.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * PayTask.payV2 blocks until the payment UI finishes, so it runs on a new thread and posts its
	 * result map back to mHandler.
	 */
	public void payV2(final String orderInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(AppointmentDetailsActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());

				// The result is handed to mHandler because the toast and reload in handleMessage
				// must run on the UI thread.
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
						Utils.showToast(AppointmentDetailsActivity.this, "支付成功");
						getAppointmentDetails();
					} else {
						Utils.showToast(AppointmentDetailsActivity.this, "支付失败");
					}
					break;
				}
				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_appointment_details_pay:
				// Payment always starts by fetching the balance; the dialog opens only after that
				// request succeeds.
				getAmountInfo();
				break;
		}
	}
}
