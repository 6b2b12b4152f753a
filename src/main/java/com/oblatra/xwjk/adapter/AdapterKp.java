/*
 * Shows KpDataResponse.KpData articles in the adapter_kp layout, one row per item, with child
 * views cached in a ViewHolder stored as the row's tag. Each bind writes the title and a one-line
 * summary. It then chooses, by imgsStyle, which one of three image views shows the cover and hides
 * the rest.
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
import com.oblatra.xwjk.view.MyGridView;

import java.util.List;

public class AdapterKp extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private final List<KpDataResponse.KpData> list;

	public AdapterKp(Context context, List<KpDataResponse.KpData> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	class ViewHolder {
		ImageView ivLeft;
		TextView tvTitle;
		MyGridView mgvPics;
		ImageView ivPic;
		TextView tvInfo;
		ImageView ivRight;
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
			convertView = inflater.inflate(R.layout.adapter_kp, null);
			holder.ivLeft = (ImageView) convertView.findViewById(R.id.iv_adapter_kp_left);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_kp_title);
			holder.mgvPics = (MyGridView) convertView.findViewById(R.id.mgv_adapter_kp);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_adapter_kp);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_adapter_kp_info);
			holder.ivRight = (ImageView) convertView.findViewById(R.id.iv_adapter_kp_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		KpDataResponse.KpData response = getItem(position);

		holder.tvTitle.setText(response.title);
		holder.tvInfo.setText((Utils.isEmpty(response.author) ? "小五健康" : response.author) + "\u2003"
				+ response.commentTotal + "评论\u2003" + response.praiseTotal
				+ "点赞\u2003" + Utils.timeUtile(Utils.strToDateLong(response.createTime)));

		// imgsStyle 0 puts the cover on the right, 1 on the left and 2 in the large picture view.
		// Each branch hides the other image views and the grid because rows are recycled. Any
		// other value changes no visibility, so the row keeps whatever the view showed before.
		if (response.imgsStyle == 0) {
			holder.ivRight.setVisibility(View.VISIBLE);
			Utils.showImage(context, response.coverimg, R.drawable.no_banner, holder.ivRight);
			holder.ivLeft.setVisibility(View.GONE);
			holder.mgvPics.setVisibility(View.GONE);
			holder.ivPic.setVisibility(View.GONE);
		} else if (response.imgsStyle == 1) {
			holder.ivLeft.setVisibility(View.VISIBLE);
			Utils.showImage(context, response.coverimg, R.drawable.no_banner, holder.ivLeft);
			holder.ivRight.setVisibility(View.GONE);
			holder.mgvPics.setVisibility(View.GONE);
			holder.ivPic.setVisibility(View.GONE);
		} else if (response.imgsStyle == 2) {
			holder.ivPic.setVisibility(View.VISIBLE);
			Utils.showImage(context, response.coverimg, R.drawable.no_banner, holder.ivPic);
			holder.ivLeft.setVisibility(View.GONE);
			holder.mgvPics.setVisibility(View.GONE);
			holder.ivRight.setVisibility(View.GONE);
		}

		return convertView;
	}

}
