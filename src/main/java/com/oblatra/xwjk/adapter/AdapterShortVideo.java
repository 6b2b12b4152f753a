/*
 * Lists short videos with cover, view count and duration, title, author, and collect, comment,
 * praise and share counts. Each bound row wires three actions: collect and praise post a toggle
 * request and flip the item's flag and counter only after the server reports success, and share
 * opens a ShareDialog that bumps the share counter once sharing is done. Items are mutated in
 * place and notifyDataSetChanged redraws the rows, so the counts on screen come from the shared
 * list objects.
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
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.ShareToFiverResponse;
import com.oblatra.xwjk.response.ShortVideoListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.ShareDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterShortVideo extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The items in this list are changed in place by the collect, praise and share callbacks, so
     * the caller sees the new flags and counts.
     */
    private List<ShortVideoListResponse.ShortVideoList> list;

    public AdapterShortVideo(Context context, List<ShortVideoListResponse.ShortVideoList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ShortVideoListResponse.ShortVideoList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A row is inflated and its views cached in a ViewHolder only when no recycled view is
        // given.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_short_video, null);
            holder.ivPic = convertView.findViewById(R.id.iv_adapter_short_video_pic);
            holder.tvViewTime = convertView.findViewById(R.id.tv_adapter_short_video_view_time);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_short_video_title);
            holder.tvResource = convertView.findViewById(R.id.tv_adapter_short_video_resource);
            holder.tvCollect = convertView.findViewById(R.id.tv_adapter_short_video_collect);
            holder.tvComment = convertView.findViewById(R.id.tv_adapter_short_video_comment);
            holder.tvPraise = convertView.findViewById(R.id.tv_adapter_short_video_praise);
            holder.tvShare = convertView.findViewById(R.id.tv_adapter_short_video_share);
            holder.ivPlay = convertView.findViewById(R.id.iv_adapter_short_video_play);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listeners below can capture the item bound at this position.
        final ShortVideoListResponse.ShortVideoList data = getItem(position);

        Utils.showImage(context, data.coverimg, R.drawable.no_banner, holder.ivPic);
        holder.tvViewTime.setText(data.view_num + " | " + data.duration_format);
        holder.tvTitle.setText(data.title);
        holder.tvResource.setText(data.author);
        holder.tvCollect.setText(String.valueOf(data.collect_total));
        // is_collect 0 picks the outline icon and any other value picks the selected one; praise
        // below follows the same rule with its own pair of icons.
        holder.tvCollect.setCompoundDrawablesWithIntrinsicBounds(data.is_collect == 0 ? R.drawable.icon_sc_n : R.drawable.icon_sc_s, 0, 0, 0);
        holder.tvComment.setText(String.valueOf(data.comment_total));
        holder.tvPraise.setText(String.valueOf(data.praise_total));
        holder.tvPraise.setCompoundDrawablesWithIntrinsicBounds(data.is_praise == 0 ? R.drawable.icon_pinglun_dz : R.drawable.icon_pinglun_dz_s, 0, 0, 0);
        holder.tvShare.setText(String.valueOf(data.share_total));

        // Listeners are reassigned on every bind so that a recycled row acts on the item it now
        // shows, not the one it showed before.
        holder.tvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectSubmit(data);
            }
        });

        holder.tvPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                praiseSubmit(data);
            }
        });

        holder.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog(data);
            }
        });

        return convertView;
    }

    /**
     * Builds a ShareToFiverResponse from the item's id, cover, title, share URL and description,
     * with link_type "2" and a fixed description, and opens a ShareDialog tagged "short".
     */
    private void showShareDialog(final ShortVideoListResponse.ShortVideoList data) {

        ShareToFiverResponse shareResponse = new ShareToFiverResponse();
        shareResponse.link_snsid = data.id;
        shareResponse.link_coverimg = data.coverimg;
        shareResponse.link_title = data.title;
        shareResponse.link_type = "2";
        shareResponse.link_description = "分享短视频至小伍圈";
        shareResponse.link_url = data.share_url;
        shareResponse.link_content = data.describe;

        ShareDialog shareDialog = new ShareDialog(context, shareResponse, "short");
        shareDialog.setOnShareDoneListener(new ShareDialog.OnShareDoneListener() {
            @Override
            public void onShareDone(String toType) {
                // Only the local counter changes; the share count goes up by one each time the
                // dialog reports a finished share.
                data.share_total++;
                notifyDataSetChanged();
            }
        });
        shareDialog.show();
    }

    //收藏
    public void collectSubmit(final ShortVideoListResponse.ShortVideoList data) {
        // The request asks for the opposite of the current state: is_collect 0 sends type "1",
        // anything else sends "0". Local state is left as it is until the server answers.
        Map<String, String> map = new HashMap<>();
        map.put("video_id", data.id);
        map.put("type", data.is_collect == 0 ? "1" : "0");
        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app", "3006", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object data1, String msg) {
                try {

                    // Flips the state only after the server reports success, e.g. is_collect 0
                    // with collect_total 5 becomes 1 with 6, and notifyDataSetChanged redraws the
                    // icon and count.
                    if (data.is_collect == 0) {
                        data.is_collect = 1;
                        data.collect_total++;
                    } else {
                        data.is_collect = 0;
                        data.collect_total--;
                    }

                    notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                // The server rejected the request, so its message is shown and the item stays as
                // it was.
                Utils.showToast(context, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] data, Map<String, String> rspHeaders) {

                // A transport failure shows a fixed message and leaves the item unchanged.
                Utils.showToast(context, "网络开小差啦");
            }
        });
    }

    //点赞
    public void praiseSubmit(final ShortVideoListResponse.ShortVideoList data) {
        // Works like collectSubmit with the is_praise flag, and also sends type2 "1" and
        // comment_id "0" with every request.
        Map<String, String> map = new HashMap<>();
        map.put("video_id", data.id);
        map.put("type", data.is_praise == 0 ? "1" : "0");
        map.put("type2", "1");
        map.put("comment_id", "0");
        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app", "3007", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object data1, String msg) {
                try {

                    // Only a successful reply flips the state: is_praise 1 with praise_total 8
                    // becomes 0 with 7.
                    if (data.is_praise == 0) {
                        data.is_praise = 1;
                        data.praise_total++;
                    } else {
                        data.is_praise = 0;
                        data.praise_total--;
                    }

                    notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                Utils.showToast(context, msg);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int statusCode, byte[] data, Map<String, String> rspHeaders) {

                Utils.showToast(context, "网络开小差啦");
            }
        });

    }

    class ViewHolder {
        ImageView ivPlay, ivPic;
        TextView tvTitle, tvResource, tvViewTime, tvCollect, tvComment, tvPraise, tvShare;
    }
}
