/*
 * Fills ListView rows with question-and-answer entries: an avatar from Utils.showImage falling
 * back to default_head, a name, a creation time, the content field prefixed "问：" and the qcontent
 * field prefixed "答：". getView inflates a row and builds its ViewHolder only when no recycled view
 * is offered, and otherwise takes the holder back from the view's tag. It then rewrites every
 * field, so no text from a previous item survives.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.DoctorInfoQuestionListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;

import java.util.List;

/**
 * 问答的适配器
 */
public class AdapterDoctorInfoQuestion extends BaseAdapter {
    private LayoutInflater inflater;
    private List<DoctorInfoQuestionListResponse.DoctorInfoQuestionList> list;
    private Context context;

    public AdapterDoctorInfoQuestion(Context context, List<DoctorInfoQuestionListResponse.DoctorInfoQuestionList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DoctorInfoQuestionListResponse.DoctorInfoQuestionList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order and are not tied to the entry
        // itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_doctor_info_question, null);
            holder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_doctor_info_question_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_doctor_info_question_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_doctor_info_question_time);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_doctor_info_question_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_doctor_info_question_content);
            // Storing the holder in the tag is what lets the else branch skip the findViewById
            // lookups when this view comes back recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem reads straight from the list, so the position must be below getCount; the
        // ListView only asks for positions in that range.
        DoctorInfoQuestionListResponse.DoctorInfoQuestionList response = getItem(position);
        Utils.showImage(context, response.headimg, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(response.nickname);
        holder.tvTime.setText(response.create_time);
        holder.tvTitle.setText("问：" + response.content);
        holder.tvContent.setText("答：" + response.qcontent);
        return convertView;
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvName, tvTitle, tvContent, tvTime;


    }
}
