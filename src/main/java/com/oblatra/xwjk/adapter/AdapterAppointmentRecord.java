/*
 * Binds a list of appointment records to list rows, showing the doctor photo, name, department,
 * hospital, visit date with half-day and a status label from getStatus. When order_status is "1",
 * the status value decides which buttons show. Any other order_status shows the amount due and a
 * pay button that passes the fee and order number to the listener stored by setOnPayListener. The
 * feedback button opens AppointmentFeedbackActivity through the context's swipe-back helper, so
 * the context must be a BaseFragmentActivity. Rows are recycled, with their views cached in a
 * ViewHolder tag.
 */
package com.oblatra.xwjk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.appointment.AppointmentFeedbackActivity;
import com.oblatra.xwjk.response.AppointmentRecordResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;

import java.util.List;

@SuppressLint("InflateParams")
public class AdapterAppointmentRecord extends BaseAdapter {

    private LayoutInflater inflater;

    private Context context;

    private List<AppointmentRecordResponse> list;

    /**
     * Null until setOnPayListener is called; the pay click calls it directly, so it must be set
     * before an unpaid row's pay button can be tapped.
     */
    private OnPayListener onPayListener;

    public void setOnPayListener(OnPayListener onPayListener) {
        this.onPayListener = onPayListener;
    }

    /**
     * Stores the caller's list reference itself; getCount and getItem read it on every call, so
     * later edits to that list appear after notifyDataSetChanged, and a null list would throw in
     * getCount.
     */
    public AdapterAppointmentRecord(Context context, List<AppointmentRecordResponse> list) {
        this.context = context;

        inflater = LayoutInflater.from(context);

        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AppointmentRecordResponse getItem(int position) {
        return list.get(position);
    }

    /**
     * The id is just the position, so ids shift when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Only a freshly inflated row looks up its views; a recycled row gets the same holder back
        // from its tag, so every field below must be rebound for the new record.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, which is the case the class-level InflateParams suppression
            // covers.
            convertView = inflater.inflate(R.layout.adapter_appointment_record, null);
            holder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_appointment_record_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_appointment_record_name);
            holder.tvDepartment = (TextView) convertView.findViewById(R.id.tv_adapter_appointment_record_department);
            holder.tvHospital = (TextView) convertView.findViewById(R.id.tv_adapter_appointment_record_hospital);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_appointment_record_time);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_adapter_appointment_record_status);
            holder.tvPayStatus = (TextView) convertView.findViewById(R.id.tv_adapter_appointment_record_pay_status);

            holder.btnDo = (Button) convertView.findViewById(R.id.btn_adapter_appointment_record_do);
            holder.btnFeedback = (Button) convertView.findViewById(R.id.btn_adapter_appointment_record_feedback);
            holder.btnPay = (Button) convertView.findViewById(R.id.btn_adapter_appointment_record_pay);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listeners created below capture this row's record rather than
        // whatever the recycled view shows later.
        final AppointmentRecordResponse data = getItem(position);

        Utils.showImage(context, data.imagepath, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(data.doctor_name);
        holder.tvDepartment.setText(data.department_name);
        holder.tvHospital.setText(data.hospital_name);
        // The date is followed by a full-width space and the morning label when time_slot is "1",
        // or the afternoon label for any other value such as "2".
        holder.tvTime.setText("就诊时间：" + data.datetime + "　" + (data.time_slot.equals("1") ? "上午" : "下午"));
        holder.tvStatus.setText(getStatus(data.order_status, data.status));

        // Each branch sets the visibility of every button it touches because the view may come
        // from a row with a different status; a status outside "0" to "5" changes none of them
        // here.
        if (data.order_status.equals("1")) {
            if (data.status.equals("0") || data.status.equals("1")) {
                holder.btnDo.setVisibility(View.GONE);
                holder.btnFeedback.setVisibility(View.GONE);
                holder.btnPay.setVisibility(View.GONE);
            } else if (data.status.equals("2")) {
                holder.btnDo.setVisibility(View.GONE);
                holder.btnFeedback.setVisibility(View.VISIBLE);
                holder.btnFeedback.setText("去反馈");
                // The whole record goes to the feedback screen as a Serializable extra under
                // "appointmentRecord", and the cast requires the context to be a
                // BaseFragmentActivity.
                holder.btnFeedback.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putSerializable("appointmentRecord", data);
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, AppointmentFeedbackActivity.class).putExtras(args));
                    }
                });
                holder.btnPay.setVisibility(View.GONE);
            } else if (data.status.equals("3")) {
                holder.btnDo.setVisibility(View.GONE);
                holder.btnFeedback.setVisibility(View.VISIBLE);
                holder.btnFeedback.setText("已反馈");
                // Clears the listener so a recycled button that previously opened the feedback
                // screen does nothing in the already-reviewed state.
                holder.btnFeedback.setOnClickListener(null);
                holder.btnPay.setVisibility(View.GONE);
            } else if (data.status.equals("4") || data.status.equals("5")) {
                holder.btnDo.setVisibility(View.GONE);
                holder.btnFeedback.setVisibility(View.GONE);
                holder.btnPay.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE keeps the pay-status line's space in the layout, and the
            // pay button is hidden for every status of a paid order.
            holder.tvPayStatus.setVisibility(View.INVISIBLE);
            holder.btnPay.setVisibility(View.GONE);

        } else {

            // Reached for any order_status other than "1", not only "0"; the label above is the
            // unpaid text only for "0" and empty otherwise.
            holder.tvPayStatus.setVisibility(View.VISIBLE);
            holder.tvPayStatus.setText("待支付 ￥" + data.total_fee);

            holder.btnDo.setVisibility(View.GONE);
            holder.btnFeedback.setVisibility(View.GONE);
            holder.btnPay.setVisibility(View.VISIBLE);

            holder.btnPay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends total_fee as the amount and order_sn as the order code.
                    onPayListener.onPayDone(data.total_fee, data.order_sn);
                }
            });
        }

        return convertView;
    }

    /**
     * Maps the pair of codes to a label: with order_status "1", status "0" to "5" give booking,
     * booked, visited, reviewed, cancelled and failed; order_status "0" gives the unpaid label;
     * anything else gives "". For example ("1", "2") returns the visited label. Null arguments
     * throw at equals.
     */
    private String getStatus(String order_status, String status) {
        if (order_status.equals("1")) {
            if (status.equals("0")) {
                return "预约中";
            } else if (status.equals("1")) {
                return "预约成功";
            } else if (status.equals("2")) {
                return "已就诊";
            } else if (status.equals("3")) {
                return "已反馈";
            } else if (status.equals("4")) {
                return "取消预约";
            } else if (status.equals("5")) {
                return "预约失败";
            }
        } else if (order_status.equals("0")) {
            return "待支付";
        }
        return "";
    }

    /**
     * Caches row views so findViewById runs once per inflated row; btnDo is hidden by every branch
     * that sets it.
     */
    class ViewHolder {
        CircularImage ivHead;
        TextView tvName;
        TextView tvDepartment;
        TextView tvHospital;

        TextView tvTime;
        TextView tvStatus;
        TextView tvPayStatus;

        Button btnDo;
        Button btnFeedback;
        Button btnPay;
    }

    /**
     * Callback with the amount due and the order number, both strings. It is stored by
     * setOnPayListener and called by the pay button.
     */
    public interface OnPayListener {
        void onPayDone(String amount, String orderCode);
    }
}
