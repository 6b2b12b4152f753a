/*
 * Lists doctors for appointment or consultation, each row showing a photo, name, title, hospital
 * with department, and specialty, plus an action button. The button's label and target depend on
 * HospitalInfoActivity.instance.isAsk. In ask mode it opens SubmitAskActivity with the doctor's id
 * and name; otherwise it opens SubmitAppointmentActivity with the whole row object. Tapping
 * elsewhere on the row opens DoctorInfoActivity. All navigation goes through the mSwipeBackHelper
 * of whichever host type the context is, BaseFragmentActivity or BaseActivity.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.appointment.DoctorInfoActivity;
import com.oblatra.xwjk.appointment.HospitalInfoActivity;
import com.oblatra.xwjk.appointment.SubmitAppointmentActivity;
import com.oblatra.xwjk.kroom.SubmitAskActivity;
import com.oblatra.xwjk.response.AppointmentListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;

import java.util.List;

public class AdapterAppointment extends BaseAdapter {
    /**
     * Must be non-null, because getCount and getItem use it without a null check.
     */
    private List<AppointmentListResponse.AppointmentList> list;
    private Context context;
    private LayoutInflater inflater;

    public AdapterAppointment(Context context, List<AppointmentListResponse.AppointmentList> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AppointmentListResponse.AppointmentList getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        ViewHolder holder = null;

        // A recycled view reuses its ViewHolder, so every field and listener below is bound again
        // for the current row.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_appointment, null);
            holder.ivHead = (CircularImage) view.findViewById(R.id.iv_adapter_appointment_head);
            holder.tvName = (TextView) view.findViewById(R.id.tv_adapter_appointment_name);
            holder.tvPosition = (TextView) view.findViewById(R.id.tv_adapter_appointment_position);
            holder.tvHospitalDepartment = (TextView) view.findViewById(R.id.tv_adapter_appointment_hospital_department);
            holder.tvJob = (TextView) view.findViewById(R.id.tv_adapter_appointment_job);
            holder.btnAppointment = (Button) view.findViewById(R.id.btn_adapter_appointment_submit);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final AppointmentListResponse.AppointmentList data = getItem(i);
        Utils.showImage(context, data.imagepath, R.drawable.ys, holder.ivHead);
        holder.tvName.setText(data.username);
        holder.tvPosition.setText(data.jobtitle);
        // The hospital and department names are joined by a full-width space.
        holder.tvHospitalDepartment.setText(data.hospital_name+"　"+data.department_name);
        holder.tvJob.setText(data.professional);
        // The consult label shows only while HospitalInfoActivity's static instance exists and is
        // in ask mode; a null instance falls back to the appointment label.
        holder.btnAppointment.setText(HospitalInfoActivity.instance != null && HospitalInfoActivity.instance.isAsk ? "咨询" : "预约");

        // The button is visible only when is_appointment equals "1"; any other value hides it.
        // Visibility is set both ways because rows are recycled.
        holder.btnAppointment.setVisibility(!Utils.isEmpty(data.is_appointment) && data.is_appointment.equals("1") ? View.VISIBLE : View.GONE);
        holder.btnAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is read again at tap time, so it can differ from the label chosen at
                // bind time if isAsk has changed since.
                if (HospitalInfoActivity.instance != null && HospitalInfoActivity.instance.isAsk) {
                    // Both host types carry mSwipeBackHelper. A context that is neither falls to
                    // the BaseActivity cast, which throws ClassCastException.
                    if (context instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, SubmitAskActivity.class)
                                .putExtra("doctorId", data.doctor_id)
                                .putExtra("doctorName", data.username));
                    } else {
                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, SubmitAskActivity.class)
                                .putExtra("doctorId", data.doctor_id)
                                .putExtra("doctorName", data.username));
                    }
                } else {
                    Bundle bundle = new Bundle();
                    // putSerializable accepts the row object only because AppointmentList
                    // implements Serializable, and the whole object is sent under "appointment".
                    bundle.putSerializable("appointment", data);
                    if (context instanceof BaseFragmentActivity)
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, SubmitAppointmentActivity.class)
                                .putExtras(bundle));
                    else
                        ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, SubmitAppointmentActivity.class)
                                .putExtras(bundle));
                }
            }
        });
        // A row tap opens the doctor's profile with the row object, its doctorId, and isAsk and
        // isBack both false, whatever the current mode.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof BaseFragmentActivity) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("appointment", data);
                    bundle.putString("doctorId", data.doctor_id);
                    bundle.putBoolean("isAsk", false);
                    bundle.putBoolean("isBack", false);
                    ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, DoctorInfoActivity.class)
                            .putExtras(bundle));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("appointment", data);
                    bundle.putString("doctorId", data.doctor_id);
                    bundle.putBoolean("isAsk", false);
                    bundle.putBoolean("isBack", false);
                    ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, DoctorInfoActivity.class)
                            .putExtra("doctorId", data.doctor_id)
                            .putExtras(bundle));
                }
            }
        });

        return view;
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvName;
        TextView tvPosition;
        TextView tvHospitalDepartment;
        TextView tvJob;
        Button btnAppointment;
    }
}
