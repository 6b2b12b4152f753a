/*
 * Binds question-and-answer entries into RecyclerView rows with the same fields and "问："/"答："
 * prefixes as the ListView question adapter, inflating adapter_rc_question and finding its child
 * views by the question-row ids. onCreateViewHolder builds each holder once, finding the views and
 * attaching the click and long-click handlers. onBindViewHolder only refills the image and text
 * for the current entry. The handlers pass the holder's live adapter position to whichever
 * listener is set at tap time, so listeners may be set before or after rows exist.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.DoctorInfoQuestionListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;

import java.util.List;

/**
 * 问答的适配器
 */
public class AdapterDoctorQuestion extends RecyclerView.Adapter<AdapterDoctorQuestion.ViewHolder> {
    private LayoutInflater inflater;
    private List<DoctorInfoQuestionListResponse.DoctorInfoQuestionList> list;
    private Context context;

    public AdapterDoctorQuestion(Context context, List<DoctorInfoQuestionListResponse.DoctorInfoQuestionList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the row's layout params against the
        // RecyclerView while leaving the attaching to the RecyclerView itself.
        View view = inflater.inflate(R.layout.adapter_rc_question, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every field is rewritten on bind because holders are reused for different entries as the
        // list scrolls.
        DoctorInfoQuestionListResponse.DoctorInfoQuestionList response = list.get(position);
        Utils.showImage(context, response.headimg, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(response.nickname);
        holder.tvTime.setText(response.create_time);
        holder.tvTitle.setText("问：" + response.content);
        holder.tvContent.setText("答：" + response.qcontent);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Null until setOnItemClickListener is called; taps before then are ignored.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Null until set; long presses without it are not consumed.
     */
    private OnItemLongClickListener longClickListener;

    public interface OnItemLongClickListener {
        void onLongClick(int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircularImage ivHead;
        TextView tvName, tvTitle, tvContent, tvTime;


        ViewHolder(View itemView) {
            super(itemView);
            ivHead = (CircularImage) itemView.findViewById(R.id.iv_adapter_doctor_info_question_head);
            tvName = (TextView) itemView.findViewById(R.id.tv_adapter_doctor_info_question_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_adapter_doctor_info_question_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_adapter_doctor_info_question_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_adapter_doctor_info_question_content);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because the position is fetched when the row is tapped, inserts or removals
                    // above the row since binding do not shift the reported index, and NO_POSITION
                    // during pending changes is skipped.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onClick(position);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (longClickListener != null && position != RecyclerView.NO_POSITION) {
                        longClickListener.onLongClick(position);
                        // Returning true consumes the long press so the ordinary click handler
                        // does not also fire.
                        return true;
                    }
                    return false;
                }
            });
        }

    }
}
