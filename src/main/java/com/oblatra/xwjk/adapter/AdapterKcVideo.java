/*
 * Lists the videos of one lesson using the adapter_kc_video layout, showing title, duration, price
 * and a viewing status, with a ViewHolder kept in each row's tag. The selectItem field marks the
 * video now playing. setSelectItem only stores the value, so the caller has to call
 * notifyDataSetChanged for rows to redraw.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.LessonDetailsResponse;

import java.util.List;

public class AdapterKcVideo extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private final List<LessonDetailsResponse.VideoList> list;

	public AdapterKcVideo(Context context, List<LessonDetailsResponse.VideoList> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
		TextView tvPrice;
		TextView tvStatus;
	}

	/**
	 * -1 matches no position, so no row shows the playing status until a position is set.
	 */
	public int selectItem = -1;

	//设置选中的position
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public LessonDetailsResponse.VideoList getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_kc_video, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_kc_video_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_kc_video_time);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_adapter_kc_video_price);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_adapter_kc_video_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LessonDetailsResponse.VideoList response = getItem(position);
		holder.tvTitle.setText(response.title);
		holder.tvTime.setText(response.duration_format);
		// A course_price of 0 shows the free label; any other value gets the yuan sign in front,
		// so 12 becomes ￥12.
		holder.tvPrice.setText(response.course_price == 0 ? "免费" : "￥" + response.course_price);

		// Status priority: the selected position wins over is_view_finish, which wins over
		// is_view. A finished video at the selected position still shows the playing text and
		// icon.
		if (selectItem == position) { //正在观看位置
			holder.tvStatus.setText("正在观看");
			holder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kc_playing, 0, 0, 0);
			holder.tvStatus.setTextColor(Color.parseColor("#05AFAE"));
		} else if (response.is_view_finish > 0) {  //已观看 is_view_finish > 0
			holder.tvStatus.setText("已观看");
			// The icon is cleared here and in the last branch because a recycled row may still
			// hold the playing icon.
			holder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.tvStatus.setTextColor(Color.parseColor("#666666"));
		} else { //未观看 或 继续观看
			holder.tvStatus.setText(response.is_view > 0 ? "继续观看" : "未观看");
			holder.tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.tvStatus.setTextColor(Color.parseColor("#05AFAE"));
		}
		return convertView;
	}

}
