/*
 * Binds each home-page service from the caller's list to a recycled row with an image, a title and
 * a description. It uses the same ViewHolder-in-tag pattern as the other list adapters, so only
 * new rows inflate and look up their views.
 */
package com.oblatra.xwjk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.HomeServiceResponse;
import com.oblatra.xwjk.tools.Utils;

import java.util.List;

/**
 * 首页服务
 */
public class AdapterHomeService extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<HomeServiceResponse> list;

    public AdapterHomeService(Context context, List<HomeServiceResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public HomeServiceResponse getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its three child views looked up; a recycled row takes
        // them from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_home_service, null);
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_home_service_head);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_home_service_title);
            holder.tvContent = convertView.findViewById(R.id.tv_adapter_home_service_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeServiceResponse data = getItem(position);

        // The image comes from the img field, with no_banner passed as the drawable resource for
        // the image call.
        Utils.showImage(context, data.img, R.drawable.no_banner, holder.ivHead);
        holder.tvTitle.setText(data.title);
        // The describe field fills the content line under the title.
        holder.tvContent.setText(data.describe);
        return convertView;
    }

    class ViewHolder {
        ImageView ivHead;
        TextView tvTitle, tvContent;
    }
}
