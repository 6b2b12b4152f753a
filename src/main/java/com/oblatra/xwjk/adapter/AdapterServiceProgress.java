/*
 * Shows service progress messages as rows, each with a type label, title, a week-and-day label,
 * time, remark text and a check marker. getView reuses rows through a cached ViewHolder, then
 * fills them from the item at that position. getTypeStr turns the item's msgtype code into the
 * label shown as the row title. The list is the caller's own instance, so changes to it show after
 * notifyDataSetChanged.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.ServiceProgressListResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.List;

public class AdapterServiceProgress extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Same instance the caller passed in; getCount and getItem read it on every call.
     */
    private List<ServiceProgressListResponse.ServiceProgressList> list;

    public AdapterServiceProgress(Context context, List<ServiceProgressListResponse.ServiceProgressList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ServiceProgressListResponse.ServiceProgressList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflates and caches child views only when there is no recycled row; otherwise the
        // ViewHolder stored in the tag is reused.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_service_progress, null);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_service_progress_title);
            holder.tvContent = convertView.findViewById(R.id.tv_adapter_service_progress_content);
            holder.tvDetails = convertView.findViewById(R.id.tv_adapter_service_progress_details);
            holder.tvTime = convertView.findViewById(R.id.tv_adapter_service_progress_time);
            holder.tvRemark = convertView.findViewById(R.id.tv_adapter_service_progress_remark);
            holder.tvCheck = convertView.findViewById(R.id.tv_adapter_service_progress_check);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ServiceProgressListResponse.ServiceProgressList data = getItem(position);

        // The title is a label derived from msgtype, not a field of the item; the item's title
        // goes into tvContent instead.
        holder.tvTitle.setText(getTypeStr(data.msgtype));
        holder.tvContent.setText(data.title);
        // Joins ex_week and ex_day with fixed text by string concatenation, so ex_week 2 and
        // ex_day 3 place "2" and "3" between the fixed pieces, and any value is shown as given.
        holder.tvDetails.setText("第" + data.ex_week + "周第" + data.ex_day + "天");
        holder.tvTime.setText("时间：" + data.addtime_format);
        holder.tvRemark.setText(data.content);
        // The check marker shows only when Utils.isEmpty reports url as non-empty. It is set on
        // every bind so a recycled row never keeps the previous item's visibility.
        holder.tvCheck.setVisibility(Utils.isEmpty(data.url) ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * Compares msgtype by exact string equality against "1" through "24", each mapped to its own
     * fixed label, and returns a general fallback label for anything else. For example "7" gives
     * the seventh label, while "25" or "07" falls to the fallback.
     */
    private String getTypeStr(String msgtype) {

        if (msgtype.equals("1")) {
            return "用餐提醒";
        } else if (msgtype.equals("2")) {
            return "指导提醒";
        } else if (msgtype.equals("3")) {
            return "数据提醒";
        } else if (msgtype.equals("4")) {
            return "自定义提醒";
        } else if (msgtype.equals("5")) {
            return "一键提醒";
        } else if (msgtype.equals("6")) {
            return "服务状态变更提醒 ";
        } else if (msgtype.equals("7")) {
            return "订单初审";
        } else if (msgtype.equals("8")) {
            return "订单发货";
        } else if (msgtype.equals("9")) {
            return "科普贴士";
        } else if (msgtype.equals("10")) {
            return "餐食提醒-早餐";
        } else if (msgtype.equals("11")) {
            return "餐食提醒-午餐";
        } else if (msgtype.equals("12")) {
            return "餐食提醒-晚餐";
        } else if (msgtype.equals("13")) {
            return "餐食提醒-加餐";
        } else if (msgtype.equals("14")) {
            return "报告审核-风险评估";
        } else if (msgtype.equals("15")) {
            return "报告审核-周报告";
        } else if (msgtype.equals("16")) {
            return "报告审核-总结报告";
        } else if (msgtype.equals("17")) {
            return "报告审核-持续期报告";
        } else if (msgtype.equals("18")) {
            return "报告审核-食谱定制";
        } else if (msgtype.equals("19")) {
            return "持续期-餐食提醒";
        } else if (msgtype.equals("20")) {
            return "持续期-体脂称数据上传提醒";
        } else if (msgtype.equals("21")) {
            return "持续期-体检报告上传提醒";
        } else if (msgtype.equals("22")) {
            return "持续期-腰臀围数据上传提醒";
        } else if (msgtype.equals("23")) {
            return "持续期-血压数据上传提醒";
        } else if (msgtype.equals("24")) {
            return "预约执行提醒";
        } else {
            return "服务进度提醒";
        }
    }

    class ViewHolder {
        TextView tvTitle, tvContent, tvDetails, tvTime, tvRemark, tvCheck;
    }
}
