/*
 * Feeds a list widget with entries, one row per KpData item, showing a cover image, a title and
 * the item's subject as body text. Rows are recycled, with a ViewHolder stored in each view's tag,
 * so child lookups by id happen only when a row view is first inflated.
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

public class AdapterCKP extends BaseAdapter {

	private final List<KpDataResponse.KpData> list;
	private final Context context;
	private final LayoutInflater inflater;

	public AdapterCKP(Context context, List<KpDataResponse.KpData> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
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
		KpDataResponse.KpData data;
		ViewHolder holder;
		View view;
		// Inflate and cache the children only when no recycled view is offered; a reused view
		// already carries its holder as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_ckp, null);
			holder.ivPic=view.findViewById(R.id.iv_adapter_ckp_pic);
			holder.tvTitle = view.findViewById(R.id.tv_adapter_ckp_title);
			holder.tvContent = view.findViewById(R.id.tv_adapter_ckp_content);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		// All three views are overwritten on every call, so no content from the recycled row's
		// earlier item can remain.
		data = getItem(position);
		Utils.showImage(context,data.coverimg,R.drawable.no_banner,holder.ivPic);
		holder.tvTitle.setText(data.title);
		holder.tvContent.setText(data.subject);
		return view;
	}



	class ViewHolder {
		ImageView ivPic;
		TextView tvTitle;
		TextView tvContent;
	}

}
