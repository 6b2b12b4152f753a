/*
 * Binds a list of wallet records to ListView rows, showing each record's title, creation time and
 * amount, with an icon picked from its type code. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, so the four child lookups run only when a row is first
 * inflated. The list is stored as passed, not copied, so callers change it and then notify the
 * adapter.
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
import com.oblatra.xwjk.response.WalletListResponse;

import java.util.List;

public class AdapterWallet extends BaseAdapter {
    private List<WalletListResponse.WalletList> list;
    private LayoutInflater inflater;
    private Context context;
    public AdapterWallet(Context context,List<WalletListResponse.WalletList> list){
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        this.list=list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public WalletListResponse.WalletList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id follows the slot and not the record when rows
        // are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A row is inflated only when there is no recycled view. The holder is attached with
        // setTag so the else branch gets the same child views back without calling findViewById
        // again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_wallet, null);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_adapter_wallet_icon);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_wallet_title);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_wallet_time);
            viewHolder.tvAmount = (TextView) convertView.findViewById(R.id.tv_adapter_wallet_amount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WalletListResponse.WalletList detail = getItem(position);
        viewHolder.tvTitle.setText(detail.title);
        viewHolder.tvTime.setText(detail.create_time);
        viewHolder.tvAmount.setText(detail.money);
        viewHolder.ivIcon.setImageResource(getStatusImage(detail.type));
        return convertView;
    }

    /*根据类型选择图标*/
    private int getStatusImage(String str) {
        // Type codes "1" to "5" each map to a fixed drawable, and any other string falls to the
        // fallback icon. For example, "3" gives guhao and "9" gives other.
        int icon = 0;
        if (str.equals("1")) {
            icon = R.drawable.dashang;
        }else if (str.equals("2")) {
            icon = R.drawable.kecheng;
        }else if (str.equals("3")) {
            icon = R.drawable.guhao;
        }else if (str.equals("4")) {
            icon = R.drawable.tuikuan;
        }else if (str.equals("5")) {
            icon = R.drawable.xitong;
        } else {
            icon = R.drawable.other;
        }
        return icon;
    }

    /**
     * Caches one row's child views so rebinding a recycled row only sets text and image.
     */
    class ViewHolder {
        ImageView ivIcon;
        TextView tvTitle, tvTime ,tvAmount;
    }

}
