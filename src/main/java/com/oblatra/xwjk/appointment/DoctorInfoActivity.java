/*
 * Shows a doctor's profile screen. onCreate reads the doctor id and mode flags from the launching
 * intent, then sends three independent asynchronous posts: one fills the header and department
 * card, and the other two only put item totals on the tab buttons. A radio group swaps an
 * evaluation fragment and a question fragment in one container, and each fragment loads its own
 * list using the doctor id passed in its arguments. The bottom button opens a consultation form,
 * closes the screen, or opens an appointment form, depending on the isAsk and isBack extras.
 */
package com.oblatra.xwjk.appointment;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.kroom.SubmitAskActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AppointmentListResponse;
import com.oblatra.xwjk.response.DoctorInfoEvaluateListResponse;
import com.oblatra.xwjk.response.DoctorInfoQuestionListResponse;
import com.oblatra.xwjk.response.DoctorInfoResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.RoundImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 医生详情
 */
public class DoctorInfoActivity extends BaseFragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Launch flag that decides the submit button label and which screen the submit click opens; it
	 * is also forwarded to the hospital screen.
	 */
	private boolean isAsk = false;
	/**
	 * Only read when isAsk is false: true makes submit simply finish instead of opening the
	 * appointment form.
	 */
	private boolean isBack = false;
	/**
	 * Stays null until a doctor detail response carries a department id; the hospital info click
	 * forwards whatever value it holds at that moment.
	 */
	private String hospitalId;
	private String doctorId;
	/**
	 * Filled by the detail response and passed to the consultation form, so it is still null if
	 * submit is tapped before that response arrives.
	 */
	private String doctorName;
	/**
	 * Appointment entry received from the launching intent and handed on unchanged to the
	 * appointment form.
	 */
	private AppointmentListResponse.AppointmentList data;
	private CircularImage ivHead;
	private TextView tvName, tvInfo, tvDesc;
	private LinearLayout layoutDepartment;
	private RoundImageView ivHospitalHead;
	private TextView tvHospitalName, tvHospitalDesc;

	private Button btnEva;
	private Button btnQues;
	private TextView tvHospitalInfo, tvSubmit;

	private DoctorInfoEvaluateFragment doctorInfoEvaluateFragment;
	private DoctorInfoQuestionFragment doctorInfoQuestionFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_doctor_info);
		// initView must run before the requests: it reads doctorId, which every request sends, and
		// binds the views that the callbacks write to.
		initView();

		// The three posts are independent and asynchronous, so their callbacks may arrive in any
		// order, and each one touches only its own views.
		getDoctorInfo();
		getDoctorInfoEvaluate();
		getDoctorInfoQuestion();

	}

	private void initView() {
		setStatusBarHeight();
		isAsk = this.getIntent().getBooleanExtra("isAsk", false);
		isBack = this.getIntent().getBooleanExtra("isBack", false);
		doctorId = this.getIntent().getStringExtra("doctorId");
		data = (AppointmentListResponse.AppointmentList) this.getIntent()
				.getSerializableExtra("appointment");
		ivHead = (CircularImage) findViewById(R.id.iv_doctor_info_head);
		tvName = (TextView) findViewById(R.id.tv_doctor_info_name);
		tvInfo = (TextView) findViewById(R.id.tv_doctor_info_department_position);
		tvDesc = (TextView) findViewById(R.id.tv_doctor_info_desc);
		layoutDepartment = (LinearLayout) findViewById(R.id.layout_doctor_info_department);
		ivHospitalHead = (RoundImageView) findViewById(R.id.iv_doctor_info_hospital_head);
		tvHospitalName = (TextView) findViewById(R.id.tv_doctor_info_hospital_name);
		tvHospitalDesc = (TextView) findViewById(R.id.tv_doctor_info_hospital_desc);

		btnEva = (Button) findViewById(R.id.rb_doctor_info_evaluate);
		btnQues = (Button) findViewById(R.id.rb_doctor_info_question);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_doctor_info);
		radioGroup.setOnCheckedChangeListener(this);

		tvHospitalInfo = (TextView) findViewById(R.id.btn_doctor_info_hospital_info);
		tvHospitalInfo.setOnClickListener(this);

		tvSubmit = (TextView) findViewById(R.id.btn_doctor_info_submit);
		tvSubmit.setOnClickListener(this);
		tvSubmit.setText(isAsk ? "咨询" : "预约");

		// findFragmentByTag returns the fragments the fragment manager restored after the activity
		// was recreated, and null on a first launch. The init methods only create and add a
		// fragment when its field is still null, so restored instances are reused rather than
		// added a second time.
		doctorInfoEvaluateFragment = (DoctorInfoEvaluateFragment) getSupportFragmentManager().findFragmentByTag("evaluate");
		doctorInfoQuestionFragment = (DoctorInfoQuestionFragment) getSupportFragmentManager().findFragmentByTag("question");
		// The evaluation fragment is shown on entry without waiting for a radio group change.
		initDoctorInfoEvaluateFragment();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 4004-获取医生详情
	 */

	public void getDoctorInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("doctor_id", doctorId);

		// The success callback fills the header. Both failure callbacks are empty, so after a
		// failed request the header keeps the values from its layout.
		AsynHttpRequest.httpPost(false, DoctorInfoActivity.this, "https://api.example/app/base/version1.0/app",
				"4004", map, DoctorInfoResponse.class,
				new JsonHttpRepSuccessListener<DoctorInfoResponse>() {
					@Override
					public void onRequestSuccess(DoctorInfoResponse info, String resultMsg) {
						// Any exception here, such as one from a response with no department
						// object, is printed and ignored, and the views already set keep their new
						// values.
						try {
							Utils.showImage(DoctorInfoActivity.this,
									info.imagepath, R.drawable.ys, ivHead);
							doctorName = info.doctor_name;
							tvName.setText(doctorName);
							tvInfo.setText(info.deptname + "　" + info.jobtitle);
							// Falls back to the professional field whenever Utils.isEmpty reports
							// that profile is empty.
							tvDesc.setText(Utils.isEmpty(info.profile) ? info.professional
									: info.profile);

							// The department card is only shown when the response names a
							// department id; otherwise the whole card is hidden.
							if (!Utils.isEmpty(info.department.id)) {
								layoutDepartment.setVisibility(View.VISIBLE);
								Utils.showImage(DoctorInfoActivity.this,
										info.department.imagepath,
										R.drawable.no_banner,
										ivHospitalHead);
								// Saved for the hospital info click, which passes it to
								// HospitalInfoActivity.
								hospitalId = info.department.id;
								if (Utils.isEmpty(hospitalId)) {
									tvHospitalInfo.setVisibility(View.GONE);
								} else {
									tvHospitalInfo.setVisibility(View.VISIBLE);
								}
								tvHospitalName
										.setText(info.hospital_name
												+ "　"
												+ info.department.name);
								// The summary is rendered through Html.fromHtml, so markup in it
								// displays as formatted text rather than as raw tags.
								tvHospitalDesc
										.setText(Html
												.fromHtml(info.department.summary));

							} else {
								layoutDepartment.setVisibility(View.GONE);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onRequestFail(String resultCode, String resultMsg) {
					}

				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int statusCode,
							byte[] ResponeBody, Map<String, String> headers) {
					}
				});
	}

	/**
	 * 4011-获取评价列表
	 */

	public void getDoctorInfoEvaluate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("doctor_id", doctorId);

		AsynHttpRequest.httpPost(false, DoctorInfoActivity.this, "https://api.example/app/base/version1.0/app",
				"4011", map, DoctorInfoEvaluateListResponse.class,
				new JsonHttpRepSuccessListener<DoctorInfoEvaluateListResponse>() {
					@Override
					public void onRequestSuccess(
							DoctorInfoEvaluateListResponse list, String resultMsg) {
						try {
							// Only the total from this response is used here, to label the tab; a
							// total of 12 shows "评价(12)". The evaluation fragment sends the same
							// request code itself to fetch the items.
							btnEva.setText("评价(" + list.total + ")");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onRequestFail(String resultCode, String resultMsg) {
					}

				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int statusCode,
							byte[] ResponeBody, Map<String, String> headers) {
					}
				});
	}
	/**
	 * 4012-获取问答列表
	 */

	public void getDoctorInfoQuestion() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("doctor_id", doctorId);

		AsynHttpRequest.httpPost(false, DoctorInfoActivity.this, "https://api.example/app/base/version1.0/app",
				"4012", map, DoctorInfoQuestionListResponse.class,
				new JsonHttpRepSuccessListener<DoctorInfoQuestionListResponse>() {
					@Override
					public void onRequestSuccess(DoctorInfoQuestionListResponse list, String resultMsg) {
						try {
							// Only the total is used, to label the tab; for example, a total of 3
							// shows "问答(3)". The question fragment fetches the items in its own
							// request.
							btnQues.setText("问答(" + list.total + ")");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onRequestFail(String resultCode, String resultMsg) {
					}

				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int statusCode,
							byte[] ResponeBody, Map<String, String> headers) {
					}
				});
	}


	private void initDoctorInfoEvaluateFragment(){
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (doctorInfoEvaluateFragment == null) {
			doctorInfoEvaluateFragment=new DoctorInfoEvaluateFragment();
			Bundle bundle=new Bundle();
			bundle.putString("doctorId",doctorId);
			doctorInfoEvaluateFragment.setArguments(bundle);
			// Added under the tag "evaluate", which initView uses to find the fragment again after
			// recreation; the doctor id argument is what the fragment sends in its own request.
			transaction.add(R.id.layout_doctor_info, doctorInfoEvaluateFragment, "evaluate");
		}
		// Hiding every existing fragment and then showing this one in the same transaction leaves
		// only this one visible. Because hide and show keep the fragments alive, their loaded
		// lists survive tab switches.
		hideFragment(transaction);
		transaction.show(doctorInfoEvaluateFragment);
		transaction.commit();
	}
	/**
	 * Works like the evaluation version but uses the tag "question"; this fragment, and so its
	 * request, is only created the first time its tab is chosen.
	 */
	private void initDoctorInfoQuestionFragment(){
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (doctorInfoQuestionFragment== null) {
			doctorInfoQuestionFragment=new DoctorInfoQuestionFragment();
			Bundle bundle=new Bundle();
			bundle.putString("doctorId",doctorId);
			doctorInfoQuestionFragment.setArguments(bundle);
			transaction.add(R.id.layout_doctor_info,doctorInfoQuestionFragment, "question");
		}
		hideFragment(transaction);
		transaction.show(doctorInfoQuestionFragment);
		transaction.commit();
	}
	/**
	 * The null checks are needed because the question fragment does not exist until its tab is
	 * first selected.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (doctorInfoEvaluateFragment!= null) {
			transaction.hide(doctorInfoEvaluateFragment);
		}
		if (doctorInfoQuestionFragment!= null) {
			transaction.hide(doctorInfoQuestionFragment);
		}

	}


	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		// Any id other than the two tab buttons is ignored.
		switch (checkedId) {
			case R.id.rb_doctor_info_evaluate:
				initDoctorInfoEvaluateFragment();
				break;
			case R.id.rb_doctor_info_question:
				initDoctorInfoQuestionFragment();
				break;
		}
	}

	@Override
	public void onClick(View view) {
		// The base class handles its own views first; this switch adds only the hospital info and
		// submit buttons.
		super.onClick(view);
		switch (view.getId()) {
			case R.id.btn_doctor_info_hospital_info:
				// hospitalId is null here if the detail response has not yet set it.
				mSwipeBackHelper.forward(new Intent(this, HospitalInfoActivity.class).putExtra("hospitalId", hospitalId).putExtra("isAsk", isAsk));
				break;
			case R.id.btn_doctor_info_submit:
				// Consult mode opens the question form with the doctor id and the name loaded by
				// the detail request.
				if (isAsk) {
					mSwipeBackHelper.forward(new Intent(this, SubmitAskActivity.class).putExtra("doctorId", doctorId).putExtra("doctorName", doctorName));
				} else {
					// With isBack the screen just closes and returns to the activity that started
					// it; otherwise the appointment received at launch is put in a new bundle and
					// forwarded to the appointment form.
					if (isBack) {
						finish();
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("appointment", data);
						mSwipeBackHelper.forward(new Intent(this, SubmitAppointmentActivity.class).putExtras(bundle));
					}
				}
				break;
			default:
				break;
		}
	}

}
