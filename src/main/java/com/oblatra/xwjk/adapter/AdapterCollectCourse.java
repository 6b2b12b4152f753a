/*
 * Shows collected courses as recyclable rows with a cover, title, speaker and price, and gives
 * each row a delete control that posts a request for that course. getView binds the row and
 * attaches a listener that hands the row's item and holder to collectSubmit. On a successful
 * response, collectSubmit toasts the server message, removes the item from the caller's list,
 * refreshes the adapter and resets the row's scroll offset. Failure responses and network errors
 * only show a toast, so the item stays listed.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.CollectCourseResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.RoundImageView;
import com.oblatra.xwjk.view.ScrollLinerLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterCollectCourse extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference; removals in collectSubmit also change the list the caller holds.
     */
    private List<CollectCourseResponse.CourseList> list;

    public AdapterCollectCourse(Context context,List<CollectCourseResponse.CourseList> list){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CollectCourseResponse.CourseList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids shift when an earlier course is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_collect_course,null);
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_collect_course_head);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_collect_course_title);
            holder.tvTeacher = convertView.findViewById(R.id.tv_adapter_collect_course_teacher);
            holder.tvPrice = convertView.findViewById(R.id.tv_adapter_collect_course_price);
            holder.scrollLinerLayout = convertView.findViewById(R.id.root);
            holder.delete_action = convertView.findViewById(R.id.delete_tx);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        CollectCourseResponse.CourseList data = getItem(position);
        // Unlike the article adapter, the cover here is a single value passed straight through,
        // with no_banner as the placeholder.
        Utils.showImage(context,data.coverimg,R.drawable.no_banner,holder.ivHead);
        holder.tvTitle.setText(data.title);
        // The speaker and price are prefixed with fixed labels; the price is concatenated as
        // given, without formatting.
        holder.tvTeacher.setText("授课人："+data.speaker);
        holder.tvPrice.setText("￥"+data.course_price);
        final ViewHolder finalHolder = holder;
        // Set on each bind so a recycled row's click always refers to the course it currently
        // shows.
        holder.delete_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectSubmit(data, finalHolder);
            }
        });
        return convertView;
    }

    public void collectSubmit(final CollectCourseResponse.CourseList data, final ViewHolder viewHolder){
        Map<String,String> map = new HashMap<>();
        // The course id is sent under cid with a fixed type of 0, alongside the request code 6010.
        map.put("cid",data.id );
        map.put("type","0" );
        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app", "6010", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object result, String message) {
                try {
                    Utils.showToast(context,message);
                    // Removes the first entry equal to data from the shared list, then the adapter
                    // redraws without it.
                    list.remove(data);
                    notifyDataSetChanged();
                    // The clicked row view is reused for another course, so its scroll offset is
                    // reset to 0,0.
                    viewHolder.scrollLinerLayout.scrollTo(0, 0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String errorCode, String message) {
                Utils.showToast(context,message);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] result, Map<String, String> head) {
                // One fixed message covers every network-level error, whatever the status code or
                // body.
                Utils.showToast(context,"网络开小差啦");
            }
        });
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvTitle;
        TextView tvTeacher;
        TextView tvPrice;
        ScrollLinerLayout scrollLinerLayout;
        TextView delete_action;
    }
}
