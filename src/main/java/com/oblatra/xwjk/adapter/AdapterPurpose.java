/*
 * Shows a fixed set of eight goal choices and lets the user pick any number of them. Three
 * parallel arrays hold the normal icon, the highlighted icon and the label for each position, and
 * getCount follows the icon array's length. Selection is kept in the public selectList as label
 * strings. Tapping a row toggles its label in that list and calls notifyDataSetChanged, so getView
 * redraws every row with the selected or unselected icon, text color and background.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatra.xwjk.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterPurpose extends BaseAdapter{

    private final Context context;

    private final LayoutInflater inflater;

    /**
     * Holds the labels, not the positions, of the selected goals in tap order; it starts empty
     * and, being public, can be read or filled from outside.
     */
    public List<String> selectList;

    public AdapterPurpose(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        selectList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // All three arrays must keep the same length, since getView indexes each one by this
        // position.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Always returns null; code using this adapter cannot get item data through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_purpose, null);
            vh.layoutPurpose = (LinearLayout) convertView.findViewById(R.id.layout_adapter_purpose);
            vh.ivPurpose = (ImageView) convertView.findViewById(R.id.iv_adapter_purpose);
            vh.tvPurpose = (TextView) convertView.findViewById(R.id.tv_adapter_purpose);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.ivPurpose.setImageResource(icons[position]);
        vh.tvPurpose.setText(texts[position]);

        // Selection is tested by label; for example, after position 1 is tapped the list holds
        // that label, and the row then gets p2_true, the purpose_true text color and the
        // ruler_bg_12 background.
        if (selectList.contains(texts[position])) {
            vh.ivPurpose.setImageResource(iconsTrue[position]);
            vh.tvPurpose.setTextColor(context.getResources().getColor(R.color.purpose_true));
            vh.layoutPurpose.setBackground(context.getResources().getDrawable(R.drawable.ruler_bg_12));
        } else {
            vh.ivPurpose.setImageResource(icons[position]);
            vh.tvPurpose.setTextColor(context.getResources().getColor(R.color.six));
            vh.layoutPurpose.setBackground(context.getResources().getDrawable(R.drawable.gray_bg_12));
        }

        // A new listener is set on every bind, so a recycled row toggles the label of the position
        // it now shows rather than the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String purpose = texts[position];
                if (selectList.contains(purpose)) {
                    // Because add only runs when the label is absent, each label appears at most
                    // once, and removing it clears the selection completely.
                    selectList.remove(purpose);
                } else {
                    selectList.add(purpose);
                }
                // Redraws all rows so the tapped row switches between the two styles.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        LinearLayout layoutPurpose;
        ImageView ivPurpose;
        TextView tvPurpose;
    }
    private final int[] icons = {
            R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4,
            R.drawable.p5, R.drawable.p6, R.drawable.p7, R.drawable.p8
    };
    private final int[] iconsTrue = {
            R.drawable.p1_true, R.drawable.p2_true, R.drawable.p3_true, R.drawable.p4_true,
            R.drawable.p5_true, R.drawable.p6_true, R.drawable.p7_true, R.drawable.p8_true
    };
    private final String[] texts = {
            "减脂", "增肌", "控制体重", "记录饮食", "饮食调节", "咨询医生", "改善脂肪肝", "随便看看"
    };
}
