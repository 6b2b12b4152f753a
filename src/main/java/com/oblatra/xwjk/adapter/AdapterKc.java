/*
 * Binds KcDataResponse.KcData course records to rows of the item_class layout. The caller's list
 * is kept by reference, so later changes to it appear after notifyDataSetChanged. getView inflates
 * a row only when no recycled view is offered and caches that row's child views in a ViewHolder
 * set as its tag. It then fills the cover, title, current and old price, buyer count and bought
 * marker from the item at that position.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.KcDataResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.List;

public class AdapterKc extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private final List<KcDataResponse.KcData> list;
	private boolean isVideo = false;

	public AdapterKc(Context context, List<KcDataResponse.KcData> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public AdapterKc(Context context, List<KcDataResponse.KcData> list, boolean isVideo) {
		this.context = context;
		this.isVideo = isVideo;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Holds the child views of one inflated row, looked up once and reused each time the row is
	 * recycled.
	 */
	class ViewHolder {
		ImageView iv_pic;
		TextView tv_name;
		TextView tv_price_new;
		TextView tv_price_old;
		TextView tv_buynum;
		TextView tv_buystatus;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public KcDataResponse.KcData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id changes when items are inserted or removed before that
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_class, null);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price_new = (TextView) convertView.findViewById(R.id.tv_price_new);
			holder.tv_price_old = (TextView) convertView.findViewById(R.id.tv_price_old);
			holder.tv_buynum = (TextView) convertView.findViewById(R.id.tv_buynum);
			holder.tv_buystatus = (TextView) convertView.findViewById(R.id.tv_buystatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		KcDataResponse.KcData response = getItem(position);
		Utils.showImage(context, response.coverimg, R.drawable.no_banner, holder.iv_pic);
		holder.tv_name.setText(response.title);

		Log.e("---", "===coursePrice----" + response.coursePrice);
		// A row counts as free when isFree is 0 or the price is 0. For example, isFree 1 with
		// coursePrice 0 still shows the free label at 12sp, while coursePrice 99 shows ￥99 at
		// 14sp. Both branches set visibility, text and size because a recycled row still carries
		// the previous row's values.
		if (response.isFree == 0 || response.coursePrice == 0) {
			holder.tv_price_new.setVisibility(View.VISIBLE);
			holder.tv_price_new.setText("免费");
			holder.tv_price_new.setTextSize(12);
		} else {
			holder.tv_price_new.setVisibility(View.VISIBLE);
			holder.tv_price_new.setText("￥" + response.coursePrice);
			holder.tv_price_new.setTextSize(14);
		}

		Log.e("---", "===originalPrice----" + response.originalPrice);
		// The old price is hidden when it is 0 or equals the current price. With coursePrice 99
		// and originalPrice 129, the row shows ￥129 struck through.
		if (response.originalPrice == 0 || response.originalPrice == response.coursePrice) {
			holder.tv_price_old.setVisibility(View.GONE);
		} else {
			holder.tv_price_old.setVisibility(View.VISIBLE);
			holder.tv_price_old.setText("￥" + response.originalPrice);
			// setFlags replaces every paint flag, which is why anti-aliasing is switched back on
			// right after.
			holder.tv_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
			holder.tv_price_old.getPaint().setAntiAlias(true);//抗锯齿
		}

		holder.tv_buynum.setText(response.payNum + "人已购");

		// Only isBuy == 1 shows the bought marker; any other value hides it.
		if (response.isBuy == 1) {
			holder.tv_buystatus.setVisibility(View.VISIBLE);
		} else {
			holder.tv_buystatus.setVisibility(View.GONE);
		}

		return convertView;
	}

}
