/*
 * Feeds a list widget with course entries, one row per KcData item in the supplied list. Each row
 * shows a cover image, title, speaker line and price. Row views are inflated once and then
 * recycled: a ViewHolder kept in the view's tag caches the child views, so id lookups happen only
 * when a row is first created.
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
import com.oblatra.xwjk.response.KcDataResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.List;

public class AdapterCKC extends BaseAdapter {

	private final List<KcDataResponse.KcData> list;
	private final Context context;
	private final LayoutInflater inflater;

	public AdapterCKC(Context context, List<KcDataResponse.KcData> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KcDataResponse.KcData data;
		ViewHolder holder;
		View view;
		// A null convertView means there is no recycled row to reuse, so the layout is inflated
		// and its children are cached in a new holder set as the tag. Otherwise the holder is read
		// back from the reused view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_ckc, null);
			holder.ivPic=view.findViewById(R.id.iv_adapter_ckc_pic);
			holder.tvTitle = view.findViewById(R.id.tv_adapter_ckc_title);
			holder.tvSpeaker = view.findViewById(R.id.tv_adapter_ckc_speaker);
			holder.tvPrice = view.findViewById(R.id.tv_adapter_ckc_price);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each call because a recycled view still shows the previous
		// row's data.
		data = getItem(position);
		Utils.showImage(context,data.coverimg,R.drawable.no_banner,holder.ivPic);
		holder.tvTitle.setText(data.title);
		holder.tvSpeaker.setText("授课人："+data.speaker);
		// A price equal to zero shows the free label instead of an amount. Any other value is
		// appended after the yen sign, so 0 gives the free label while 25 gives the sign followed
		// by 25.
		holder.tvPrice.setText(data.coursePrice==0.0?"免费":"￥"+data.coursePrice);
		return view;
	}



	class ViewHolder {
		ImageView ivPic;
		TextView tvTitle;
		TextView tvSpeaker;
		TextView tvPrice;
	}

}
