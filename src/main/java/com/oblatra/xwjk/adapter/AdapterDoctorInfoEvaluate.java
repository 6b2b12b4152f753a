/*
 * Binds a list of evaluation entries into RecyclerView rows: an avatar loaded through
 * Utils.showImage with default_head as the fallback, a name, a date, a star rating and the
 * evaluation text prefixed with "评价：". The constructor measures one drawable's height once, and
 * every bind then sets the rating bar to that height. ViewHolder sends item clicks and long clicks
 * to optional listeners set through the two setters, reading the row's current adapter position at
 * the moment of the tap. The caller's list is kept by reference, so the caller must notify the
 * adapter after changing it.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.DoctorInfoEvaluateListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;

import java.util.List;

/**
 * 评价的适配器
 */
public class AdapterDoctorInfoEvaluate extends RecyclerView.Adapter<AdapterDoctorInfoEvaluate.ViewHolder> {
    private LayoutInflater inflater;
    private List<DoctorInfoEvaluateListResponse.DoctorInfoEvaluateList> list;
    private Context context;
    /**
     * Height in pixels of the decoded icon_shape bitmap, computed once in the constructor so that
     * binding never decodes the image again.
     */
    private int starHeight = 0;

    public AdapterDoctorInfoEvaluate(Context context, List<DoctorInfoEvaluateListResponse.DoctorInfoEvaluateList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        // decodeResource scales the bitmap to the screen density, so this height matches the star
        // image as it is drawn on this device.
        starHeight = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_shape).getHeight();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_doctor_info_evaluate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DoctorInfoEvaluateListResponse.DoctorInfoEvaluateList response = list.get(position);
        Utils.showImage(context, response.headimg, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(response.nickname);
        holder.tvTime.setText(response.g_date);
        // The score goes through Float.valueOf before it reaches the RatingBar, which draws it as
        // filled stars.
        holder.rbScore.setRating(Float.valueOf(response.g_stat));
        // The height is changed on the existing params object rather than on new params, so the
        // bar's other layout attributes stay as declared while the bar is made exactly one star
        // image tall.
        ViewGroup.LayoutParams layoutParams = holder.rbScore.getLayoutParams();
        layoutParams.height = starHeight;
        holder.tvContent.setText("评价：" + response.g_cons);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    private OnItemLongClickListener longClickListener;

    public interface OnItemLongClickListener {
        void onLongClick(int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircularImage ivHead;
        TextView tvName, tvContent, tvTime;
        RatingBar rbScore;


        ViewHolder(View itemView) {
            super(itemView);
            ivHead = (CircularImage) itemView.findViewById(R.id.iv_adapter_doctor_info_evaluate_head);
            tvName = (TextView) itemView.findViewById(R.id.tv_adapter_doctor_info_evaluate_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_adapter_doctor_info_evaluate_time);
            rbScore = (RatingBar) itemView.findViewById(R.id.rb_adapter_doctor_info_evaluate_score);
            tvContent = (TextView) itemView.findViewById(R.id.tv_adapter_doctor_info_evaluate_content);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than at bind time, and it is
                    // NO_POSITION while the row is being removed or the data has changed without a
                    // new layout pass; such taps are dropped.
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
                        // Returning true consumes the long press so no ordinary click follows,
                        // while false with no listener leaves the press to the system's normal
                        // handling.
                        return true;
                    }
                    return false;
                }
            });
        }

    }
}
