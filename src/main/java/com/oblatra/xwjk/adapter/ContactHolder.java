/*
 * Holds a RecyclerView row and looks up its tv_name TextView once, so binding can set the name
 * without searching the row again.
 */
package com.oblatra.xwjk.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oblatra.xwjk.R;

public class ContactHolder extends RecyclerView.ViewHolder {
    public final TextView tv_name;

    public ContactHolder(View itemView) {
        super(itemView);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
    }
}
