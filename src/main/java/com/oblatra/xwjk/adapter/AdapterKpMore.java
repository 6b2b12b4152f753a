/*
 * Lists KpDataResponse.KpData items with the same adapter_kp_all layout and view ids as
 * AdapterKpAll, showing cover, title, subject and the raw createTime after a fixed label. The
 * padding rule is the same as well: 20dp on the first row and the inflated padding on every other
 * row.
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
import com.oblatra.xwjk.response.KpDataResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.List;

public class AdapterKpMore extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private final List<KpDataResponse.KpData> list;
	/**
	 * 20dp converted to pixels by Utils.dp2px once, then used on all four sides of the first row.
	 */
	private final int dp20;

	public AdapterKpMore(Context context, List<KpDataResponse.KpData> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.dp20 = (int) Utils.dp2px(context, 20);
	}

	class ViewHolder {
		ImageView ivHead;
		TextView tvTitle;
		TextView tvContent;
		TextView tvPeople;
		int padLeft, padTop, padRight, padBottom;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public KpDataResponse.KpData getItem(int position) {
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
			convertView = inflater.inflate(R.layout.adapter_kp_all, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_adapter_kp_all_head);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_kp_all_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_kp_all_content);
			holder.tvPeople = (TextView) convertView.findViewById(R.id.tv_adapter_kp_all_people);
			// Saved before any setPadding call, so a view reused from position 0 can be reset to
			// the layout's own values instead of keeping the 20dp.
			holder.padLeft = convertView.getPaddingLeft();
			holder.padTop = convertView.getPaddingTop();
			holder.padRight = convertView.getPaddingRight();
			holder.padBottom = convertView.getPaddingBottom();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Padding is set only when the position is 0. Other positions get back the padding the
		// view was inflated with.
		if (position == 0) {
			convertView.setPadding(dp20, dp20, dp20, dp20);
		} else {
			convertView.setPadding(holder.padLeft, holder.padTop, holder.padRight, holder.padBottom);
		}

		KpDataResponse.KpData response = getItem(position);
		Utils.showImage(context, response.coverimg, R.drawable.no_banner, holder.ivHead);

		holder.tvTitle.setText(response.title);

		// The content line comes from subject, where AdapterKpAll uses intro; createTime is
		// printed as received.
		holder.tvContent.setText(response.subject);
		holder.tvPeople.setText("最近浏览：" + response.createTime);

		return convertView;
	}

}
