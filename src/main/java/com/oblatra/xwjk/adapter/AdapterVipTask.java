/*
 * Draws a fixed-layout list of task rows, where each row's look and button action depend on its
 * position and on the serve_status read from the static TaskActivity.instance. getView reuses
 * recycled rows through a ViewHolder kept in the view tag. For status 2, 0, or 1/3 it first makes
 * every child visible again, then styles the row either as a bold section header or as a task row.
 * A task row shows a grey, inert done label once finished_total reaches max_total; otherwise it
 * shows a theme-coloured button that opens a web page, a measuring screen or a device picker
 * through the hosting BaseActivity's swipe-back helper. TaskActivity.instance must be set and the
 * context must be a BaseActivity before rows are drawn or clicked.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.mine.FatCountActivity;
import com.oblatra.xwjk.mine.SelectDeviceActivity;
import com.oblatra.xwjk.mine.TaskActivity;
import com.oblatra.xwjk.response.MyTaskResponse;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;

import java.util.List;

/**
 * Row meaning is tied to index rather than to item data, so the caller must supply items in the
 * order the current status expects. Under status 2, for example, items 1 and 3 are always drawn as
 * headers, whatever their data holds.
 */
public class AdapterVipTask extends BaseAdapter {
    /**
     * Built once from the same context, so new rows don't look up the inflater again.
     */
    private LayoutInflater inflater;
    /**
     * Used for resources, preferences and intents, and cast to BaseActivity inside every click
     * handler. Any other Context type throws ClassCastException on the first click.
     */
    private Context context;
    /**
     * Stored as given, not copied, so edits the caller makes to this list appear after
     * notifyDataSetChanged. A null list makes getCount throw.
     */
    private List<MyTaskResponse.VIPTASK.SERVE413> list;

    public AdapterVipTask(Context context, List<MyTaskResponse.VIPTASK.SERVE413> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // An empty list yields zero rows, so getView is never called for it.
        return list.size();
    }

    @Override
    public MyTaskResponse.VIPTASK.SERVE413 getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException from the List itself.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the item, when the list
        // is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // With no recycled row, inflate one and cache its four child views in a holder. Otherwise
        // reuse the holder from the tag and skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A null root means the layout params on the XML root are not resolved against the
            // parent.
            convertView = inflater.inflate(R.layout.adapter_mine_task, null);
            viewHolder.ciIcon = (CircularImage) convertView.findViewById(R.id.ci_adapter_task_icon);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_task_title);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_task_content);
            viewHolder.tvGo = (TextView) convertView.findViewById(R.id.tv_adapter_task_go);
            // Storing the holder as the tag is what lets the reuse branch below fetch it back.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The item supplies the icon, title and text, but the click targets below depend on
        // position, status and preferences, not on the item.
        final MyTaskResponse.VIPTASK.SERVE413 item = getItem(position);
        // pic is used as a drawable resource id. It is set even for header rows, whose icon is
        // then hidden.
        viewHolder.ciIcon.setImageResource(item.pic);
        viewHolder.tvContent.setText(item.content);
        viewHolder.tvTitle.setText(item.title);
        // The status is read from the static activity instance on every bind. If instance is null
        // this throws NullPointerException. A status other than 0, 1, 2 or 3 leaves the recycled
        // row's visibility, typeface and button exactly as they were last bound.
        if (TaskActivity.instance.serve_status == 2) {
            // A recycled row may come from a header, with its icon, content and button gone.
            // Restoring all three first lets task rows undo that, and the header branches hide
            // them again.
            viewHolder.ciIcon.setVisibility(View.VISIBLE);
            viewHolder.tvContent.setVisibility(View.VISIBLE);
            viewHolder.tvGo.setVisibility(View.VISIBLE);
            if (position == 0) {
                // Reset to normal weight because a recycled header row would still carry a bold
                // title.
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                // The done test counts a row as finished when finished_total is at least
                // max_total. With 3 of 3, or 4 of 3, it shows the grey label; with 2 of 3 it shows
                // the action button.
                if (Integer.valueOf(item.finished_total) >= Integer.valueOf(item.max_total)) {
                    viewHolder.tvGo.setText("已评价");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.nine));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape_finish);
                    // Clearing the listener matters because the view may be recycled from an
                    // unfinished row, whose handler would otherwise still fire on the grey label.
                    viewHolder.tvGo.setOnClickListener(null);
                } else {
                    viewHolder.tvGo.setText("去评价");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.theme_blue));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape);
                    // Each bind attaches a fresh listener, replacing whatever the recycled view
                    // carried.
                    viewHolder.tvGo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // rid and the user id are read when the click happens, not when the
                            // row was bound. Later changes to TaskActivity.instance.rid are
                            // therefore picked up without rebinding.
                            String url = "http://web.healthapp.example//gyh_weixin/gyh/h5zxw/goAppraise.htm?openid=&accountId=&id=" + TaskActivity.instance.rid + "&uid=" + MyPreferences.getInstance(context).getUserId() + "&theme=1";
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title", "服务评价").putExtra("url", url));
                        }
                    });
                }
            } else if (position == 1) {
                // Section header row: bold title only
                viewHolder.ciIcon.setVisibility(View.GONE);
                viewHolder.tvContent.setVisibility(View.GONE);
                // The button's listener is left in place, but a GONE view receives no touch
                // events, so it cannot fire here.
                viewHolder.tvGo.setVisibility(View.GONE);
                // Bold marks the header. The next task row bound into this view resets the title
                // to normal weight.
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else if (position == 2) {
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                // Same done test as row 0 of this status, but the finished label reads as
                // completed rather than as evaluated.
                if (Integer.valueOf(item.finished_total) >= Integer.valueOf(item.max_total)) {
                    viewHolder.tvGo.setText("已完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.nine));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape_finish);
                    viewHolder.tvGo.setOnClickListener(null);
                } else {
                    viewHolder.tvGo.setText("去测量");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.theme_blue));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape);
                    viewHolder.tvGo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A non-empty stored device selection goes straight to
                            // FatCountActivity. Otherwise SelectDeviceActivity opens with isFirst
                            // set to true, so measuring always passes through a device choice
                            // first.
                            if (!Utils.isEmpty(MyPreferences.getInstance(context).getDeviceSelect())) {
                                ((BaseActivity) context).mSwipeBackHelper.forward(FatCountActivity.class);
                            } else {
                                ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, SelectDeviceActivity.class).putExtra("isFirst", true));
                            }
                        }
                    });
                }
            } else if (position == 3) {
                // Section header row: bold title only
                viewHolder.ciIcon.setVisibility(View.GONE);
                viewHolder.tvContent.setVisibility(View.GONE);
                viewHolder.tvGo.setVisibility(View.GONE);
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else if (position == 4) {
                // This row links to a form page keyed only by the user id, with no record id.
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                if (Integer.valueOf(item.finished_total) >= Integer.valueOf(item.max_total)) {
                    viewHolder.tvGo.setText("已完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.nine));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape_finish);
                    viewHolder.tvGo.setOnClickListener(null);
                } else {
                    viewHolder.tvGo.setText("去填写");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.theme_blue));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape);
                    viewHolder.tvGo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only the user id is appended here, so the page does not see
                            // TaskActivity.instance.rid.
                            String url = "https://files.healthapp.example/gyh_weixin/com/zxw/html/contrast/wd_index.html?UID=" + MyPreferences.getInstance(context).getUserId() + "&theme=1";
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title", "填写腰臀围/血糖血压").putExtra("url", url));
                        }
                    });
                }
            } else if (position == 5) {
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                // Upload row: same done test, and when unfinished its button opens a page keyed by
                // both rid and user id.
                if (Integer.valueOf(item.finished_total) >= Integer.valueOf(item.max_total)) {
                    viewHolder.tvGo.setText("已完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.nine));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape_finish);
                    viewHolder.tvGo.setOnClickListener(null);
                } else {
                    viewHolder.tvGo.setText("去上传");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.theme_blue));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape);
                    viewHolder.tvGo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Built at click time like the other URLs, so it uses the rid current
                            // at that moment.
                            String url = "http://web.healthapp.example/gyh_weixin/gyh/h5zxw/reduced_fat4.htm?openid=&accountId=&id=" + TaskActivity.instance.rid + "&uid=" + MyPreferences.getInstance(context).getUserId() + "&source=&ISSERVE=&theme=1";
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title", "上传体检报告").putExtra("url", url));
                        }
                    });
                }
            }
        } else if (TaskActivity.instance.serve_status == 0) {
            // Status 0 has no header rows, yet visibility is still restored. A recycled row may
            // have been a header under another status, or at another position.
            viewHolder.ciIcon.setVisibility(View.VISIBLE);
            viewHolder.tvContent.setVisibility(View.VISIBLE);
            viewHolder.tvGo.setVisibility(View.VISIBLE);
            if (position == 0) {
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                if (Integer.valueOf(item.finished_total) >= Integer.valueOf(item.max_total)) {
                    viewHolder.tvGo.setText("已完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.nine));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape_finish);
                    viewHolder.tvGo.setOnClickListener(null);
                } else {
                    // All four status-0 task rows use the same action label and differ only in the
                    // page they open.
                    viewHolder.tvGo.setText("去完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.theme_blue));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape);
                    // This destination carries no user or record id, unlike the other status-0
                    // pages.
                    viewHolder.tvGo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title", "我的健康档案").putExtra("url", "http://web.healthapp.example//gyh_h5/zfg/khda/start.htm?accountId=&theme=1"));
                        }
                    });
                }
            } else if (position == 1) {
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                if (Integer.valueOf(item.finished_total) >= Integer.valueOf(item.max_total)) {
                    viewHolder.tvGo.setText("已完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.nine));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape_finish);
                    viewHolder.tvGo.setOnClickListener(null);
                } else {
                    viewHolder.tvGo.setText("去完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.theme_blue));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape);
                    viewHolder.tvGo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The user id goes last in the query string, after the fixed theme
                            // parameter.
                            String url = "http://web.healthapp.example//gyh_h5/zfg/khda/reportUpload.htm?theme=1&UID=" + MyPreferences.getInstance(context).getUserId();
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title", "上传检查报告").putExtra("url", url));
                        }
                    });
                }
            } else if (position == 2) {
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                if (Integer.valueOf(item.finished_total) >= Integer.valueOf(item.max_total)) {
                    viewHolder.tvGo.setText("已完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.nine));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape_finish);
                    viewHolder.tvGo.setOnClickListener(null);
                } else {
                    viewHolder.tvGo.setText("去完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.theme_blue));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape);
                    viewHolder.tvGo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Uses TaskActivity.instance.serve_id rather than rid, read at click
                            // time.
                            String url = "http://web.healthapp.example//gyh_weixin/gyh/h5zxw/execute_choice.htm?theme=1&UID=" + MyPreferences.getInstance(context).getUserId() + "&serve_id=" + TaskActivity.instance.serve_id + "&openid=&accountId=";
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title", "提交方案执行时间").putExtra("url", url));
                        }
                    });
                }
            } else if (position == 3) {
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                if (Integer.valueOf(item.finished_total) >= Integer.valueOf(item.max_total)) {
                    viewHolder.tvGo.setText("已完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.nine));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape_finish);
                    viewHolder.tvGo.setOnClickListener(null);
                } else {
                    viewHolder.tvGo.setText("去完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.theme_blue));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape);
                    viewHolder.tvGo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same parameters as the row above, but pointing at the page for
                            // submitting material before execution.
                            String url = "http://web.healthapp.example//gyh_weixin/gyh/h5zxw/execute_upload.htm?theme=1&UID=" + MyPreferences.getInstance(context).getUserId() + "&serve_id=" + TaskActivity.instance.serve_id + "&openid=&accountId=";
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title", "提交执行前资料").putExtra("url", url));
                        }
                    });
                }
            }
        } else if (TaskActivity.instance.serve_status == 1 || TaskActivity.instance.serve_status == 3) {
            // Statuses 1 and 3 share one layout. Positions 0 and 4 are headers; positions 1, 2, 3
            // and 5 are task rows.
            viewHolder.ciIcon.setVisibility(View.VISIBLE);
            viewHolder.tvContent.setVisibility(View.VISIBLE);
            viewHolder.tvGo.setVisibility(View.VISIBLE);
            if (position == 0) {
                // Section header row: bold title only
                viewHolder.ciIcon.setVisibility(View.GONE);
                viewHolder.tvContent.setVisibility(View.GONE);
                viewHolder.tvGo.setVisibility(View.GONE);
                // Header at the top of this status's list, styled the same way as the status-2
                // headers.
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else if (position == 1) {
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                // Same finished-versus-maximum test as every other task row, with the generic
                // completed label.
                if (Integer.valueOf(item.finished_total) >= Integer.valueOf(item.max_total)) {
                    viewHolder.tvGo.setText("已完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.nine));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape_finish);
                    viewHolder.tvGo.setOnClickListener(null);
                } else {
                    viewHolder.tvGo.setText("去完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.theme_blue));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape);
                    viewHolder.tvGo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same device check as status 2 row 2: a stored selection leads to
                            // measuring, and none leads to the first-time device picker.
                            if (!Utils.isEmpty(MyPreferences.getInstance(context).getDeviceSelect())) {
                                ((BaseActivity) context).mSwipeBackHelper.forward(FatCountActivity.class);
                            } else {
                                ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, SelectDeviceActivity.class).putExtra("isFirst", true));
                            }
                        }
                    });
                }
            } else if (position == 2) {
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                // This row's unfinished button opens a service page built from rid and the user
                // id.
                if (Integer.valueOf(item.finished_total) >= Integer.valueOf(item.max_total)) {
                    viewHolder.tvGo.setText("已完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.nine));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape_finish);
                    viewHolder.tvGo.setOnClickListener(null);
                } else {
                    viewHolder.tvGo.setText("去完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.theme_blue));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape);
                    viewHolder.tvGo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Carries rid, the user id and several fixed empty or constant
                            // parameters.
                            String url = "http://web.healthapp.example//gyh_weixin/gyh/h5zxw/serve_4.htm?openid=&accountId=&id=" + TaskActivity.instance.rid + "&uid=" + MyPreferences.getInstance(context).getUserId() + "&source=&ISSERVE=&theme=1";
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title", "我的服务").putExtra("url", url));
                        }
                    });
                }
            } else if (position == 3) {
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                // Same test and styling as the row above. It differs only in the page its button
                // opens.
                if (Integer.valueOf(item.finished_total) >= Integer.valueOf(item.max_total)) {
                    viewHolder.tvGo.setText("已完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.nine));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape_finish);
                    viewHolder.tvGo.setOnClickListener(null);
                } else {
                    viewHolder.tvGo.setText("去完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.theme_blue));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape);
                    viewHolder.tvGo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same page family as the row above, with extra fixed source and meals
                            // parameters.
                            String url = "http://web.healthapp.example//gyh_weixin/gyh/h5zxw/reduced_fat3.htm?openid=&accountId=&id=" + TaskActivity.instance.rid + "&uid=" + MyPreferences.getInstance(context).getUserId() + "&source=dtime&meals=&ISSERVE=&theme=1";
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title", "我的服务").putExtra("url", url));
                        }
                    });
                }
            } else if (position == 4) {
                // Section header row: bold title only
                viewHolder.ciIcon.setVisibility(View.GONE);
                viewHolder.tvContent.setVisibility(View.GONE);
                viewHolder.tvGo.setVisibility(View.GONE);
                // Second header in the status 1/3 layout, separating the first four rows from the
                // last.
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else if (position == 5) {
                viewHolder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                // Final task row of this status. When unfinished, its button opens the same form
                // page as status 2 row 4.
                if (Integer.valueOf(item.finished_total) >= Integer.valueOf(item.max_total)) {
                    viewHolder.tvGo.setText("已完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.nine));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape_finish);
                    viewHolder.tvGo.setOnClickListener(null);
                } else {
                    viewHolder.tvGo.setText("去完成");
                    viewHolder.tvGo.setTextColor(context.getResources().getColor(R.color.theme_blue));
                    viewHolder.tvGo.setBackgroundResource(R.drawable.task_shape);
                    viewHolder.tvGo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Keyed only by the user id, so it is independent of rid and serve_id.
                            String url = "https://files.healthapp.example/gyh_weixin/com/zxw/html/contrast/wd_index.html?UID=" + MyPreferences.getInstance(context).getUserId() + "&theme=1";
                            ((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title", "填写腰臀围/血糖血压").putExtra("url", url));
                        }
                    });
                }
            }
        }
        // Returns the new or recycled row, which the list keeps and may pass back as convertView
        // for another position.
        return convertView;
    }

    /**
     * Caches the four child views looked up once per inflated row. As a non-static inner class,
     * each holder also keeps a reference to this adapter.
     */
    class ViewHolder {
        CircularImage ciIcon;
        /**
         * tvGo is the action button. On task rows its text, colour, background and listener are
         * all set on every bind, so no state carries over from the recycled row.
         */
        TextView tvTitle, tvContent, tvGo;
    }
}
