/*
 * Binds a list of doctors, each row showing an avatar, the name with professional title, and the
 * hospital. Views are looked up once per new row and cached in a tagged ViewHolder; each bind
 * refills them from the MyDoc at that position, passing mrtx as the default avatar drawable.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.MyDocResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;

import java.util.List;

public class AdapterDoc extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<MyDocResponse.MyDoc> list;
    private final Context context;

    public AdapterDoc(Context context, List<MyDocResponse.MyDoc> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyDocResponse.MyDoc getItem(int position) {
        return list.get(position);
    }

    /**
     * The id is just the position, so it follows list order rather than any particular doctor.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_doc, null);
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_doc_head);
            holder.tvNameTitle = convertView.findViewById(R.id.tv_adapter_doc_name_title);
            holder.tvHospital = convertView.findViewById(R.id.tv_adapter_doc_hospital);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyDocResponse.MyDoc data = getItem(position);
        Utils.showImage(context, data.gyhHeadimg, R.drawable.mrtx, holder.ivHead);
        // Name and title share one line joined by two spaces, so "Name" and "Title" give "Name
        // Title"; a null field would appear as the text null, since Java string concatenation
        // renders null that way.
        holder.tvNameTitle.setText(data.realname + "  " + data.professional);
        holder.tvHospital.setText(data.hospital);
        return convertView;
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvNameTitle, tvHospital;
    }
}
