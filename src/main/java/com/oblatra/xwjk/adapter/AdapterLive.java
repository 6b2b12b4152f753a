/*
 * Binds a list of live sessions to rows that show either a live state with a viewer count or a
 * reservation state with a countdown, a reservation total and a reserve button. getView picks the
 * state from each item's status and attaches tap handlers that first check the stored user id and
 * send users without one to the login screen. Row taps on reservable sessions call getLiveDetails,
 * which asks the server for the current status before choosing the live or reservation screen. The
 * button calls appointmentSubmit, which toggles the reservation on the server and, on success,
 * edits the same list item in place and redraws the list.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.LoginActivity;
import com.oblatra.xwjk.kroom.LiveAppointmentActivity;
import com.oblatra.xwjk.kroom.LiveDetailsActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.LiveDetailsResponse;
import com.oblatra.xwjk.response.LiveListResponse;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CountDownLL;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课堂---直播列表
 *
 */
public class AdapterLive extends BaseAdapter {

    /**
     * Must be a BaseFragmentActivity: every tap handler casts it to reach mSwipeBackHelper, so any
     * other context fails with a ClassCastException on the first tap.
     */
    private Context context;
    /**
     * Held by reference, not copied; appointmentSubmit mutates its items in place, and callers
     * that change the list must call notifyDataSetChanged themselves.
     */
    private List<LiveListResponse.LiveList> list;
    private LayoutInflater inflater;

    public AdapterLive(Context context, List<LiveListResponse.LiveList> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LiveListResponse.LiveList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list is
        // reordered or changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // ViewHolder stored in the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_live, null);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_adapter_live_pic);
            holder.tvIcon = (TextView) convertView.findViewById(R.id.tv_adapter_live_icon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_live_title);
            holder.tvWatch = (TextView) convertView.findViewById(R.id.tv_adapter_live_watch);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_adapter_live_appointment_num);
            holder.layoutNameWatch = (LinearLayout) convertView.findViewById(R.id.layout_adapter_live_name_watch);
            holder.layoutAppointment = (LinearLayout) convertView.findViewById(R.id.layout_adapter_live_appointment);
            holder.btnAppointment = (Button) convertView.findViewById(R.id.btn_adapter_live_appointment);
            holder.countDownLL = (CountDownLL) convertView.findViewById(R.id.cdll_adapter_live);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Captured by the listeners below; every bind replaces the row listener, so a tap acts on
        // the item the row currently shows.
        final LiveListResponse.LiveList data = getItem(position);
        Utils.showImage(context, data.img_url, R.drawable.no_banner, holder.ivPic);
        holder.tvTitle.setText(data.title);

        //status = 1直播中，否则预约中
        if (data.status == 1) {//直播中
            // Live branch hides the reservation block; for example online 25 shows "25人正在观看".
            holder.tvIcon.setVisibility(View.VISIBLE);
            holder.tvWatch.setVisibility(View.VISIBLE);
            holder.tvWatch.setText(data.online + "人正在观看");
            holder.layoutAppointment.setVisibility(View.GONE);

            // A live session opens the detail screen directly with its id, without the status
            // request used for reservable rows; with no stored user id it opens login instead.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//直播详情
                    if (Utils.isEmpty(MyPreferences.getInstance(context).getUserId())) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(LoginActivity.class);
                    } else {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, LiveDetailsActivity.class)
                                .putExtra("liveId", data.id));
                    }
                }
            });

        } else {//预约中
            holder.tvIcon.setVisibility(View.GONE);
            holder.tvWatch.setVisibility(View.GONE);
            holder.layoutAppointment.setVisibility(View.VISIBLE);

            // The timer is stopped before this item's countdown is loaded because the CountDownLL
            // may come from a recycled row that was showing another item.
            holder.countDownLL.stopTimer();
            holder.countDownLL.setCountDownNum(data.countdown);
            holder.tvNum.setText(data.make_total + "人预约");
            // ismake 0 means not reserved; any other value is drawn as reserved, which matches the
            // toggle in appointmentSubmit.
            if (data.ismake == 0) {//未预约
                holder.btnAppointment.setText("立即预约");
                holder.btnAppointment.setTextColor(Color.parseColor("#FFFFFF"));
                holder.btnAppointment.setBackgroundResource(R.drawable.theme_bg_5dp);
            } else {//已预约
                holder.btnAppointment.setText("已预约");
                holder.btnAppointment.setTextColor(Color.parseColor("#05AFAE"));
                holder.btnAppointment.setBackgroundResource(R.drawable.gray_bg_5dp);
            }

            // Reassigned on each bind so a recycled button submits for this item rather than the
            // one it showed before.
            holder.btnAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//预约
                    if (Utils.isEmpty(MyPreferences.getInstance(context).getUserId())) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(LoginActivity.class);
                    } else {
                        appointmentSubmit(data);
                    }
                }
            });

            // Unlike live rows, this goes through getLiveDetails, which picks the target screen
            // from the server's current status rather than the listed one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//直播详情
                    if (Utils.isEmpty(MyPreferences.getInstance(context).getUserId())) {
                        ((BaseFragmentActivity) context).mSwipeBackHelper.forward(LoginActivity.class);
                    } else {
                        getLiveDetails(data.id);
                    }
                }
            });
        }

        return convertView;
    }

    //直播详情
    public void getLiveDetails(final String liveId) {
        // Posts request code 5003 with the live id; on success status 0 opens the reservation
        // screen and any other value opens the live screen, both with the same liveId extra.
        Map<String, String> params = new HashMap<String, String>();
        params.put("live_id", liveId);//直播id

        AsynHttpRequest.httpPost(false, context, "https://api.example/base/version1.0/app",
                "5003",
                params,
                LiveDetailsResponse.class,
                new JsonHttpRepSuccessListener<LiveDetailsResponse>() {
                    public void onRequestSuccess(LiveDetailsResponse data, String resultMsg) {
                        // The try catches errors such as a missing live_details object, which
                        // would otherwise throw out of the callback; in that case no screen is
                        // opened.
                        try {
                            if (data.live_details.status != 0) {//直播中
                                ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, LiveDetailsActivity.class)
                                        .putExtra("liveId", liveId));
                            } else {//预约中
                                ((BaseFragmentActivity) context).mSwipeBackHelper.forward(new Intent(context, LiveAppointmentActivity.class)
                                        .putExtra("liveId", liveId));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Both failure callbacks are empty, so a failed request leaves the user on the
                    // list with no message.
                    @Override
                    public void onRequestFail(String resultCode, String resultMsg) {

                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errCode, byte[] data, Map<String, String> respHeaders) {

                    }
                });
    }

    //预约直播直播
    private void appointmentSubmit(final LiveListResponse.LiveList data) {
        // Sends the opposite of the item's current state: ismake 0 sends type "1" to reserve, any
        // other value sends "0" to cancel.
        Map<String, String> params = new HashMap<String, String>();
        params.put("live_id", data.id);//直播id
        params.put("type", data.ismake == 0 ? "1" : "0");//预约操作 0取消 1预约

        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app",
                "5007",
                params,
                Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    public void onRequestSuccess(Object result, String resultMsg) {
                        try {
                            // Applies the same toggle locally instead of reloading: ismake 0 with
                            // make_total 12 becomes ismake 1 and 13, and the redraw shows "13人预约"
                            // with the 已预约 button.
                            if (data.ismake == 0) {
                                data.ismake = 1;
                                data.make_total++;
                            } else {
                                data.ismake = 0;
                                data.make_total--;
                            }
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String resultCode, String resultMsg) {
                        // Server-side rejections show the server's message and transport errors
                        // show a fixed network toast; neither path changes the item.
                        Utils.showToast(context, resultMsg);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int errCode, byte[] data, Map<String, String> respHeaders) {
                        Utils.showToast(context, "网络开小差啦");
                    }
                });
    }

    /**
     * Caches child view references per row so findViewById runs only when the row is first
     * inflated.
     */
    class ViewHolder {
        ImageView ivPic;//图片
        TextView tvIcon;//直播中标志
        TextView tvTitle;//标题
        TextView tvWatch;//正在观看人数
        TextView tvNum;//预约
        LinearLayout layoutNameWatch;
        LinearLayout layoutAppointment;
        Button btnAppointment;
        CountDownLL countDownLL;
        TextView tvHour;
        TextView tvMinute;
        TextView tvSecond;
    }
}
