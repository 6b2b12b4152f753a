/*
 * Shows reward tasks with a cover image, title, rule text and gold amount, plus a button on each
 * row. Tapping the button posts the user id from MyPreferences and the task id to the receive-task
 * endpoint through AsynHttpRequest. When the server reports success, the task's rwtype decides
 * what follows: type 1 opens the profile-editing page in WebAc, types 8 and 9 open KPAc, and other
 * types stay on the current screen. Server refusals and network errors are reported as toasts.
 * Navigation casts the context to BaseFragmentActivity, so the adapter must be created with such
 * an activity.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.WebAc;
import com.oblatra.xwjk.home.KPAc;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.TaskDataResponse;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 完成任务
 */
public class AdapterTask extends BaseAdapter {

    private final Context context;

    /**
     * Held by reference; each element supplies both the row's display fields and the id and rwtype
     * used when its button is tapped.
     */
    private final List<TaskDataResponse.TaskData> list;

    private final LayoutInflater inflater;

    public AdapterTask(Context context, List<TaskDataResponse.TaskData> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TaskDataResponse.TaskData getItem(int position) {
        return list.get(position);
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
            convertView = inflater.inflate(R.layout.adapter_task, null);
            vh.ivPic = (ImageView) convertView.findViewById(R.id.iv_adapter_task_pic);
            vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_task_title);
            vh.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_task_content);
            vh.tvAmount = (TextView) convertView.findViewById(R.id.tv_adapter_task_amount);
            vh.btnDone = (Button) convertView.findViewById(R.id.btn_adapter_task_done);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        TaskDataResponse.TaskData result = getItem(position);
        // The cover falls back to the no_banner drawable.
        Utils.showImage(context,result.coverimg,R.drawable.no_banner,vh.ivPic);
        vh.tvTitle.setText(result.title);
        vh.tvContent.setText(result.descRule);
        // Prefixes the gold value with a plus sign, e.g. gold 20 shows "+20".
        vh.tvAmount.setText("+"+result.gold);
        // Replaced on every bind, so a recycled button always acts on the task its row currently
        // shows.
        vh.btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTask(result);
            }
        });
        return convertView;
    }

    /**
     * Builds the JSON body and posts it; navigation happens only in the success callback, so
     * nothing opens when the claim is refused or fails.
     */
    private void getTask(final TaskDataResponse.TaskData data) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid", MyPreferences.getInstance(context).getUserId());
            jo.put("taskId", data.id);
            String url = "https://api.example/xwjk-member/api/member/receive/task";
            AsynHttpRequest.httpPost(true, context, url, jo, Object.class
                    , new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object requests, String describe) {
                            // rwtype values 2 to 7, 10 to 13 and any value outside 1 to 13 leave
                            // the user on the current screen after a successful claim.
                            if (data.rwtype == 1) {
                                // Builds the edit-info page address from the stored token and user
                                // id, with the id sent as both uid and zfg_id, then forwards to
                                // WebAc with that url and the edit-profile title through the
                                // activity's mSwipeBackHelper.
                                String url = "https://wx.example/agyx/index.html#/pages/my/edit-info/edit-info?from=app&SOURCE=APP&token="+MyPreferences.getInstance(context).getToken()
                                        +"&uid="+MyPreferences.getInstance(context).getUserId()+"&zfg_id=" + MyPreferences.getInstance(context).getUserId()+ "&code=<WX_AUTH_CODE>&state=123";
                                ((BaseFragmentActivity)context).mSwipeBackHelper.forward(new Intent(context, WebAc.class).putExtra("title","编辑资料").putExtra("url", url),0);
                            } else if (data.rwtype == 2) {

                            } else if (data.rwtype == 3) {

                            } else if (data.rwtype == 4) {

                            } else if (data.rwtype == 5) {

                            } else if (data.rwtype == 6) {

                            } else if (data.rwtype == 7) {

                            } else if (data.rwtype == 8) {
                                ((BaseFragmentActivity)context).mSwipeBackHelper.forward(KPAc.class,0);
                            } else if (data.rwtype == 9) {
                                ((BaseFragmentActivity)context).mSwipeBackHelper.forward(KPAc.class,0);
                            } else if (data.rwtype == 10) {

                            } else if (data.rwtype == 11) {

                            } else if (data.rwtype == 12) {

                            } else if (data.rwtype == 13) {

                            }
                        }

                        // Called when the server answers but reports failure; its message is shown
                        // as given.
                        @Override
                        public void onRequestFail(String code, String msg) {
                            // The toast uses the adapter's context, so it appears over the hosting
                            // screen.
                            Utils.showToast(context,msg);
                        }
                    }, new JsonHttpRepFailListener() {
                        // Covers failures flagged as network errors or error statuses; the status,
                        // body and headers are ignored and a fixed network-trouble message is
                        // shown.
                        @Override
                        public void onError(boolean isNetWorkError, int statusCode, byte[] data, Map<String, String> headers) {
                            Utils.showToast(context,"网络开小差啦");
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are printed, and the tap
            // then has no visible effect.
            e.printStackTrace();
        }
    }

    class ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvContent;
        TextView tvAmount;
        Button btnDone;
    }
}
