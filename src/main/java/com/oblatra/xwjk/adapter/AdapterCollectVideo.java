/*
 * Lists the user's collected short videos as rows showing cover, title, counts and play info, with
 * taps that un-collect, like or share a video. getView binds a recycled row through a ViewHolder
 * kept in the view's tag and attaches listeners that capture that row's data item. collectSubmit
 * and praiseSubmit post to the app API. Only on success do they change the list or the item's
 * fields, then call notifyDataSetChanged so getView redraws from the updated data. The adapter
 * keeps the list passed to its constructor, so removals here change that same list.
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
import com.oblatra.xwjk.response.CollectVideoResponse;
import com.oblatra.xwjk.response.ShareToFiverResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.RoundImageView;
import com.oblatra.xwjk.view.ScrollLinerLayout;
import com.oblatra.xwjk.view.ShareDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏-短视频适配器
 */
public class AdapterCollectVideo extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held as the constructor's reference, not a copy: collectSubmit removes entries from it
     * directly, and getCount and getItem read it on every redraw.
     */
    private List<CollectVideoResponse.ViedoList> list;

    public AdapterCollectVideo(Context context, List<CollectVideoResponse.ViedoList> list) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CollectVideoResponse.ViedoList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A non-null convertView was built here earlier and carries its ViewHolder as tag, so the
        // findViewById lookups run only once per inflated row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_collect_video, null);
            viewHolder.ivHead = (RoundImageView) convertView.findViewById(R.id.iv_adapter_collect_video_head);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_collect_video_title);
            viewHolder.tvCollect = (TextView) convertView.findViewById(R.id.tv_adapter_collect_video_shoucang);
            viewHolder.tvDiscuss = (TextView) convertView.findViewById(R.id.tv_adapter_collect_video_discuss);
            viewHolder.tvAgree = (TextView) convertView.findViewById(R.id.tv_adapter_collect_video_agree);
            viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tv_adapter_collect_video_share);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_collect_video_time);
            viewHolder.scrollLinerLayout = (ScrollLinerLayout) convertView.findViewById(R.id.root);
            viewHolder.delete_action = (TextView) convertView.findViewById(R.id.delete_tx);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CollectVideoResponse.ViedoList data = getItem(position);
        // viewHolder is reassigned above and so cannot be captured by the anonymous listeners;
        // this final copy is what collectSubmit receives.
        final ViewHolder temp = viewHolder;
        Utils.showImage(context, data.coverimg, R.drawable.no_banner, viewHolder.ivHead);
        viewHolder.tvTitle.setText(data.title);//标题
        // Counts of zero or less show as empty text rather than a number; e.g. comment_total 3
        // shows "3" and 0 shows "". The share, collect and like counts below follow the same rule.
        viewHolder.tvDiscuss.setText(data.comment_total > 0 ? String.valueOf(data.comment_total) : "");//评论个数
        viewHolder.tvShare.setText(data.share_total > 0 ? String.valueOf(data.share_total) : "");//分享数
        viewHolder.tvTime.setText(data.view_num + "次播放 | " + data.duration_format);//播放次数 | 视频时长
        viewHolder.tvCollect.setText(data.collect_total > 0 ? String.valueOf(data.collect_total) : "");//收藏数
        viewHolder.tvAgree.setText(data.praise_total > 0 ? String.valueOf(data.praise_total) : "");//点赞数
        // is_praise 0 picks the plain like icon and any other value the selected one; praiseSubmit
        // flips this field on success, so the icon follows after the redraw.
        viewHolder.tvAgree.setCompoundDrawablesWithIntrinsicBounds(data.is_praise == 0 ? R.drawable.icon_pinglun_dz : R.drawable.icon_pinglun_dz_s, 0, 0, 0);
        // Listeners are set again on every bind so a recycled row acts on the item it now shows,
        // not the one it was first built for.
        viewHolder.tvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectSubmit(data, temp);//收藏接口
            }
        });
        viewHolder.tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseSubmit(data);//点赞接口
            }
        });

        viewHolder.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog(data);//分享弹出框
            }
        });
        // The delete text sends the same request as the collect count; on success the item leaves
        // the list.
        viewHolder.delete_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectSubmit(data,temp);//收藏接口
            }
        });
        return convertView;
    }

    /**
     * 分享弹出框
     */
    private void showShareDialog(final CollectVideoResponse.ViedoList data) {
        // Copies the video's fields into the share payload; link_type "2" and the "short" dialog
        // kind are the same for every item in this adapter.
        ShareToFiverResponse shareToFiverResponse = new ShareToFiverResponse();
        shareToFiverResponse.link_snsid = data.id;
        shareToFiverResponse.link_coverimg = data.coverimg;
        shareToFiverResponse.link_title = data.title;
        shareToFiverResponse.link_type = "2";
        shareToFiverResponse.link_description = "分享短视频至小五圈";
        shareToFiverResponse.link_url = data.share_url;
        shareToFiverResponse.link_content = data.describe;
        ShareDialog dialog = new ShareDialog(context, shareToFiverResponse, "short");
        dialog.setOnShareDoneListener(new ShareDialog.OnShareDoneListener() {
            @Override
            public void onShareDone(String type) {
                // Only the local count is raised here, and the row redraws from it.
                data.share_total++;
                notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvTitle, tvCollect, tvDiscuss, tvAgree, tvShare, tvTime,delete_action;
        ScrollLinerLayout scrollLinerLayout;
    }

    /**
     * 收藏接口
     */
    public void collectSubmit(final CollectVideoResponse.ViedoList data, final AdapterCollectVideo.ViewHolder viewHolder) {
        // Sends action code 3006 for this video with type "0". Server failures show the returned
        // error and network errors a fixed toast, leaving the list unchanged in both cases.
        Map<String, String> params = new HashMap<>();
        params.put("video_id", data.id);
        params.put("type", "0");
        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app", "3006", params,
                Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object object, String message) {
                        try {
                            Utils.showToast(context, message);
                            list.remove(data);
                            notifyDataSetChanged();
                            // After the removal the same row view is rebound to another item, so
                            // its scroll offset is reset to 0,0 rather than carried over.
                            viewHolder.scrollLinerLayout.scrollTo(0,0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String json, String error) {
                        Utils.showToast(context, error);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetworkError, int errorCode, byte[] errorResponse, Map<String, String> headers) {
                        Utils.showToast(context, "网络开小差啦");
                    }
                }
        );
    }

    /**
     * 点赞接口
     */
    public void praiseSubmit(final CollectVideoResponse.ViedoList data) {
        Map<String, String> params = new HashMap<>();
        params.put("video_id", data.id);
        // type is the opposite of the current state: not liked (is_praise 0) sends "1", liked
        // sends "0"; type2 "1" and comment_id "0" are the same on every call.
        params.put("type", data.is_praise == 0 ? "1" : "0");
        params.put("type2", "1");
        params.put("comment_id", "0");//评论id
        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app", "3007", params,
                Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object t, String description) {
                        try {
                            // The toggle is applied only after the server accepts. For example,
                            // is_praise 0 with praise_total 5 becomes 1 and 6, and a second
                            // successful tap returns it to 0 and 5. Failures leave both fields as
                            // they were.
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
                    public void onRequestFail(String json, String error) {
                        Utils.showToast(context, error);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNetworkError, int errorCode, byte[] errorResponse, Map<String, String> headers) {
                        Utils.showToast(context, "网络开小差啦");
                    }
                });
    }
}
