/*
 * Shows the user's MyLessonListResponse.MyLessonList lessons in the adapter_my_lesson layout, each
 * row with a cover image, the title and the speaker after a fixed label. Rows are inflated only
 * when no recycled view is offered. Their child views are cached in a ViewHolder set as the view's
 * tag.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.MyLessonListResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.List;

public class AdapterMyKc extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private final List<MyLessonListResponse.MyLessonList> list;

	public AdapterMyKc(Context context, List<MyLessonListResponse.MyLessonList> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	class ViewHolder {
		ImageView ivHead;
		TextView tvTitle;
		TextView tvTeacher;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyLessonListResponse.MyLessonList getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_my_lesson, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_adapter_my_lesson_head);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_my_lesson_title);
			holder.tvTeacher = (TextView) convertView.findViewById(R.id.tv_adapter_my_lesson_teacher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyLessonListResponse.MyLessonList response = getItem(position);
		// The no_banner drawable is passed to Utils.showImage together with the cover, as in the
		// other list adapters here.
		Utils.showImage(context, response.coverimg, R.drawable.no_banner, holder.ivHead);
		holder.tvTitle.setText(response.title);
		// Every shown field is rewritten on each bind, so no value from a recycled row survives.
		holder.tvTeacher.setText("授课人：" + response.speaker);

		return convertView;
	}

}
