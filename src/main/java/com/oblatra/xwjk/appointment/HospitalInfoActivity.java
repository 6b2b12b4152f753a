/*
 * Shows one department's details and its doctor list, fetched from the server by the id passed in
 * the launching intent. onCreate builds the views and then calls getHospitalInfo, which needs
 * loadDataLayout to be set already. The network callbacks fill the header views and the shared
 * list that the adapter displays, or switch the loading layout to an error or no-network state.
 * Tapping the phone number opens a reused confirm dialog, which dials the number currently shown.
 */
package com.oblatra.xwjk.appointment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.DemoApplication;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.adapter.AdapterAppointment;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AppointmentListResponse;
import com.oblatra.xwjk.response.HospitalInfoResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ConfirmDialog;
import com.oblatra.xwjk.view.ExpandableTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalInfoActivity extends BaseActivity {
    /**
     * Static handle to the live screen, set in onCreate and cleared to null in onDestroy, so other
     * code can reach it only while it exists.
     */
    public static HospitalInfoActivity instance = null;
    private ImageView ivPic;
    private TextView tvName, tvAddress, tvPhone;
    private ExpandableTextView etvDesc;
    private ListView listView;
    private AdapterAppointment adapterAppointment;
    private List<AppointmentListResponse.AppointmentList> list;
    private LoadDataLayout loadDataLayout;
    private ConfirmDialog confirmDialog;//二次确认框

    /**
     * Read from the intent extra "isAsk" in initView; false when the extra is absent.
     */
    public boolean isAsk = false;//是否是问诊

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_hospital_info);
        initView();
        getHospitalInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Must run before getHospitalInfo, since it assigns loadDataLayout, the header views and the
     * adapter that the request callbacks use.
     */
    private void initView() {
        //获取传递的界面类型
        isAsk = getIntent().getBooleanExtra("isAsk", false);

        setTitles("科室简介");
        listView = (ListView) findViewById(R.id.lv_hospital_info_doctor_list);
        list = new ArrayList<>();

        //HeadView
        View headView = getLayoutInflater().inflate(R.layout.view_hospital_info_head, null);
        ivPic = (ImageView) headView.findViewById(R.id.iv_hospital_info_head_pic);
        tvName = (TextView) headView.findViewById(R.id.tv_hospital_info_head_name);
        tvAddress = (TextView) headView.findViewById(R.id.tv_hospital_info_head_address);
        tvPhone = (TextView) headView.findViewById(R.id.tv_hospital_info_head_phone);
        tvPhone.setOnClickListener(this);
        etvDesc = (ExpandableTextView) headView.findViewById(R.id.etv_hospital_info_head_desc);
        // Text width is the screen width minus 20dp; for example, a 1080px screen at density 3
        // gives 1080 - 60 = 1020px.
        int width = Utils.getScreenWidth(this) - Utils.dp2px(this, 20.0F);
        etvDesc.initWidth(width);
        etvDesc.setMaxLines(3);
        etvDesc.setHasAnimation(true);
        etvDesc.setCloseInNewLine(true);
        etvDesc.setOpenSuffixColor(getResources().getColor(R.color.theme_blue));
        etvDesc.setCloseSuffixColor(getResources().getColor(R.color.theme_blue));

        // The adapter and this activity share the same list object, so changing list and notifying
        // the adapter refreshes the rows.
        adapterAppointment = new AdapterAppointment(this, list);
        // The header is added before setAdapter because older Android versions throw when a header
        // is added after the adapter is set.
        listView.addHeaderView(headView);
        listView.setAdapter(adapterAppointment);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
        // The reload button simply repeats the whole request.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getHospitalInfo();
            }
        });
    }

    /**
     * 获取科室简介信息
     */
    public void getHospitalInfo() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();//7004
        // The department id comes from the intent extra named "hospitalId"; if it is missing, the
        // value is null.
        params.put("department_id", getIntent().getStringExtra("hospitalId"));
        AsynHttpRequest.httpPost(false, this, "https://api.example/base/version1.0/app", "7004"
                , params, HospitalInfoResponse.class, new JsonHttpRepSuccessListener<HospitalInfoResponse>() {

                    @Override
                    public void onRequestSuccess(HospitalInfoResponse hospitalInfoResponse, String msg) {
                        // Any exception while binding, such as a null department_details, is only
                        // printed; the remaining fields stay unfilled even though the layout
                        // already shows SUCCESS.
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            Utils.showImage(HospitalInfoActivity.this, hospitalInfoResponse.department_details.imagepath, R.drawable.no_banner, ivPic);
                            // Hospital and department names are joined with a full-width space.
                            tvName.setText(hospitalInfoResponse.department_details.hospital_name + "　" + hospitalInfoResponse.department_details.name);
                            tvAddress.setText(hospitalInfoResponse.department_details.address);
                            tvPhone.setText(hospitalInfoResponse.department_details.phone);

                            etvDesc.setOriginalText(Html.fromHtml(hospitalInfoResponse.department_details.summary));

                            // Clearing before addAll makes a reload replace the rows instead of
                            // appending duplicates.
                            list.clear();
                            list.addAll(hospitalInfoResponse.doctor_list);
                            adapterAppointment.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String json, String msg) {
                        // A server-reported failure shows the server's message in the error view.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(msg);
                    }
                }
                , new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] bytes, Map<String, String> map) {
                        // Any transport error shows the no-network state, whatever isNoNet or the
                        // status code is.
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    /**
     * 显示确认电话二次确认框
     */
    private void showConfirmDialog() {
        // The dialog is built once and reused on later taps.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "是否要拨打电话？", "否", "是");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean cancel) {
                    if (!cancel) {
                        // The number is read at confirm time, so it matches the text shown at that
                        // moment; cancel being false means the user chose to call.
                        Utils.callPhone(HospitalInfoActivity.this, tvPhone.getText().toString());
                    }
                }
            });
        }
        confirmDialog.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // tvPhone is the only view that registers this activity as its click listener here.
        if (view.getId() == R.id.tv_hospital_info_head_phone) {
            showConfirmDialog();
        }
    }
}
