/*
 * Binds a list of child comments under a video to rows, reusing the reply layout: avatar, name,
 * praise count, emoji-converted content and time, plus praise, report and reply controls. A praise
 * tap posts action "3007" with the video id from Const. On success it toggles the item's is_praise
 * and praise_total in place, then refreshes. A report tap opens a ReportDialog and posts action
 * "3009" for any type other than "0". A reply tap is forwarded to an optional
 * OnItemReplyClickListener.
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
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.CommentListResponse;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.ReportDialog;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterReplyVideo extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Public and read directly by getCount and getItem, so external edits need a following
     * notifyDataSetChanged; it must not be null.
     */
    public List<CommentListResponse.ChildComment> list;
    /**
     * While this is null, tapping reply has no effect.
     */
    private OnItemReplyClickListener onItemReplyClickListener;

    public void setOnItemReplyClickListener(OnItemReplyClickListener onItemReplyClickListener) {
        this.onItemReplyClickListener = onItemReplyClickListener;
    }

    public AdapterReplyVideo(Context context, List<CommentListResponse.ChildComment> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CommentListResponse.ChildComment getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is returned as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder ho = null;
        // Inflates a row only when none is recycled, storing the looked-up child views in the
        // row's tag.
        if (convertView == null) {
            ho = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_reply, null);
            ho.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_reply_head);
            ho.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_reply_name);
            ho.tvPraise = (TextView) convertView.findViewById(R.id.tv_adapter_reply_praise);
            ho.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_reply_content);
            ho.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_reply_time);
            ho.tvReply = (TextView) convertView.findViewById(R.id.tv_adapter_reply_reply);
            ho.ivReport = (ImageView) convertView.findViewById(R.id.iv_adapter_reply_report);
            convertView.setTag(ho);
        } else {
            ho = (ViewHolder) convertView.getTag();
        }

        // Captured as final by the listeners, which are reset on each bind so a reused row acts on
        // the item it currently shows.
        final CommentListResponse.ChildComment data = getItem(i);

        Utils.showImage(context, data.headimg, R.drawable.default_head, ho.ivHead);
        ho.tvName.setText(data.realname);
        // A total of "0" is displayed as blank text next to the icon; any other value, such as
        // "12", is shown as is.
        String praiseStr = "";
        if (!data.praise_total.equals("0")) {
            praiseStr = data.praise_total;
        }
        ho.tvPraise.setText(praiseStr);
        // The unselected icon is used only when is_praise is exactly "0".
        ho.tvPraise.setCompoundDrawablesWithIntrinsicBounds(data.is_praise.equals("0") ? R.drawable.icon_pinglun_dz : R.drawable.icon_pinglun_dz_s, 0, 0, 0);
        // The else branch clears leftover text from a recycled row when this reply has no content.
        if (!Utils.isEmpty(data.content))
            ho.tvContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.content));
        else
            ho.tvContent.setText("");
        ho.tvTime.setText(data.create_time_str);

        ho.tvPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                praiseSubmit((data));
            }
        });

        ho.ivReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog(data.id);
            }
        });
        // The report icon is gone for replies whose userid equals the logged-in user's stored id,
        // so users cannot report themselves.
        ho.ivReport.setVisibility(data.userid.equals(MyPreferences.getInstance(context).getUserId()) ? View.GONE : View.VISIBLE);

        ho.tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemReplyClickListener != null) {
                    onItemReplyClickListener.onItemReplyDone(data.realname, data.id);
                }
            }
        });

        return convertView;
    }

    /**
     * A dialog result of "0" means no report; every other type is sent for this reply id.
     */
    private void showReportDialog(final String replyId) {
        ReportDialog dialog = new ReportDialog(context);
        dialog.setOnCancelListener(new ReportDialog.OnCancelListener() {
            @Override
            public void onCancelDone(String type) {
                if (!"0".equals(type)) {
                    reportVideo(replyId, type);
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends comment_id and the report type as action "3009". A server message is toasted on
     * success and on server failure, and a fixed message on network error.
     */
    private void reportVideo(final String replyId, String type) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("comment_id", replyId);
        mapParams.put("type", type);
        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app", "3009", mapParams,
                Object.class, new JsonHttpRepSuccessListener<Object>() {

                    @Override
                    public void onRequestSuccess(Object response, String resultMsg) {
                        try {
                            Utils.showToast(context, resultMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestFail(String resultCode, String resultMsg) {
                        Utils.showToast(context, resultMsg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] data, Map<String, String> headers) {
                        Utils.showToast(context, "网络开小差啦");
                    }
                });
    }

    class ViewHolder {
        CircularImage ivHead;
        TextView tvName;
        TextView tvPraise;
        TextView tvReply;
        TextView tvContent;
        TextView tvTime;
        ImageView ivReport;
    }

    // 点赞提交
    public void praiseSubmit(final CommentListResponse.ChildComment data) {
        // Sends "1" to praise when is_praise is "0" and "0" to withdraw otherwise, together with
        // type2 "2" and comment_id. Const.video_id must hold the current video before this runs.
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("video_id", Const.video_id);
        mapParams.put("type", data.is_praise.equals("0") ? "1" : "0");
        mapParams.put("type2", "2");
        mapParams.put("comment_id", data.id);
        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app", "3007", mapParams,
                Object.class, new JsonHttpRepSuccessListener<Object>() {

                    @Override
                    public void onRequestSuccess(Object response, String resultMsg) {
                        try {
                            // The local toggle runs only on success and is based on is_praise at
                            // that moment: "0" with "7" becomes "1" with "8", and the reverse
                            // subtracts one. Exceptions are caught and logged.
                            if (data.is_praise.equals("0")) {
                                data.is_praise = "1";
                                data.praise_total = (Integer.valueOf(data.praise_total) + 1) + "";
                            } else {
                                data.is_praise = "0";
                                data.praise_total = (Integer.valueOf(data.praise_total) - 1) + "";
                            }
                            // Redraws the rows so the updated icon and count appear.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestFail(String resultCode, String resultMsg) {
                        Utils.showToast(context, resultMsg);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int statusCode, byte[] data, Map<String, String> headers) {
                        Utils.showToast(context, "网络开小差啦");
                    }
                });
    }

    /**
     * Called with the target reply's author name and comment id when its reply control is tapped.
     */
    public interface OnItemReplyClickListener {
        void onItemReplyDone(String name, String id);
    }

}
