/*
 * Builds a bottom sheet in code from DialogViews pieces: a grey title row, a divider, a ListView
 * over the member list, a gap and a cancel row. The adapter reads the list it holds each time it
 * is asked, so changes the caller makes to that same list appear once the adapter is refreshed.
 * Dialog runs onCreate during the first show, so by the time show continues after super.show() the
 * adapter and listView exist. show then refreshes the rows and sets the list height, which keeps
 * the sheet sized to the current member count.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.MemberManageListResponse;

import java.util.List;

/**
 * Bottom sheet listing the family members by name (the caller's list, read again each time the
 * sheet is shown). Picking one tells the listener its index in that list and closes the sheet.
 */
public class MemberListDialog extends Dialog {

    private final Context context;
    /**
     * Held as given, so a null list yields an empty sheet because getCount reports zero rows.
     */
    private final List<MemberManageListResponse.MemberManageList> list;
    private OnSelectMemberListener onSelectMemberListener;
    private BaseAdapter adapter;
    private ListView listView;

    public interface OnSelectMemberListener {
        void onSelectDone(int index);
    }

    public void setOnSelectMemberListener(OnSelectMemberListener onSelectMemberListener) {
        this.onSelectMemberListener = onSelectMemberListener;
    }

    public MemberListDialog(Context context, List<MemberManageListResponse.MemberManageList> list) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = DialogViews.column(context);
        TextView tvTitle = DialogViews.item(context, "选择成员", null);
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.nine));
        root.addView(tvTitle);
        root.addView(DialogViews.divider(context));

        listView = new ListView(context);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // A null list counts as zero rows, so getItem and getView are never asked for a
                // position in it.
                return list == null ? 0 : list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when it is a TextView; new rows get no click handler
                // because taps are handled by the ListView's item listener.
                TextView tv = convertView instanceof TextView ? (TextView) convertView : DialogViews.item(context, "", null);
                tv.setText(list.get(position).name);
                return tv;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index passed on is the row position, which is also the member's index in the
                // list and the id from getItemId.
                dismiss();
                if (onSelectMemberListener != null) {
                    onSelectMemberListener.onSelectDone(position);
                }
            }
        });
        // Height 0 is a placeholder; show replaces it once the row count is known.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        root.addView(DialogViews.gap(context));
        // Cancel only dismisses, so the listener is not called.
        root.addView(DialogViews.item(context, "取消", v -> dismiss()));
        setContentView(root);
        DialogViews.setupWindow(this, Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        // The caller may have reloaded its list since the sheet was built. At most six rows
        // show at once; longer lists scroll.
        adapter.notifyDataSetChanged();
        // Example: 3 members give 3 rows, 10 give 6, and an empty list still gets 1 row of height
        // so the sheet keeps a blank area.
        int rows = Math.min(Math.max(adapter.getCount(), 1), 6);
        // Each row is counted as 50dp plus the divider; at density 2 with a 1px divider, 3 rows
        // give 3 × (100 + 1) = 303 px.
        listView.getLayoutParams().height = rows * (DialogViews.dp(context, 50) + listView.getDividerHeight());
        // Changing the height field of the existing LayoutParams does not by itself trigger a new
        // layout.
        listView.requestLayout();
    }
}
