/*
 * Shows collected articles as recyclable rows with a cover, title, author, comment count and time,
 * and gives each row a delete control that posts a request for that article. getView binds a row
 * and attaches a click listener that passes the row's item and holder to collectSubmit.
 * collectSubmit posts the article id with a fixed type. When the server reports success, it toasts
 * the message, removes the item from the shared list, refreshes the adapter and scrolls the row's
 * layout back to its origin. Server failures and network errors only show a toast and leave the
 * list as it was.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.CollectArticleResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.RoundImageView;
import com.oblatra.xwjk.view.ScrollLinerLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterCollectArticle extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The same list object the caller passed in; collectSubmit removes entries from it, so the
     * caller's list shrinks too.
     */
    private List<CollectArticleResponse.ArticleList> list;

    public AdapterCollectArticle(Context context,List<CollectArticleResponse.ArticleList> list){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CollectArticleResponse.ArticleList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a removal every later item gets a new id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_collect_article,null);
            holder.ivHead = convertView.findViewById(R.id.iv_adapter_collect_article_head);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_collect_article_title);
            holder.tvWeb = convertView.findViewById(R.id.tv_adapter_collect_article_web);
            holder.tvDiscuss = convertView.findViewById(R.id.tv_adapter_collect_article_discuss);
            holder.tvTime = convertView.findViewById(R.id.tv_adapter_collect_article_time);
            // The row root is a ScrollLinerLayout whose scroll offset collectSubmit resets after a
            // removal.
            holder.scrollLinerLayout = convertView.findViewById(R.id.root);
            holder.delete_action = convertView.findViewById(R.id.delete_tx);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        CollectArticleResponse.ArticleList data = getItem(position);
        // Only the first cover image is shown; with no cover image the placeholder is shown.
        Utils.showImage(context,data.coverimg.isEmpty() ? null : data.coverimg.get(0),R.drawable.no_banner,holder.ivHead);
        holder.tvTitle.setText(data.title);
        holder.tvWeb.setText(data.author);
        // Counts above 100 get the highlight color and icon, so 101 takes this branch and 100
        // takes the other; both branches set color and drawable, so a recycled row never keeps the
        // previous item's style.
        if (data.comment_total > 100){
            holder.tvDiscuss.setTextColor(Color.parseColor("#FF2E2D"));
            holder.tvDiscuss.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_huo,0,0,0);
        }else {
            holder.tvDiscuss.setTextColor(Color.parseColor("#999999"));
            holder.tvDiscuss.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
        holder.tvDiscuss.setText(data.comment_total +"条评论");
        holder.tvTime.setText(data.create_time_format);

        final ViewHolder finalHolder = holder;
        // The listener is replaced on every bind, so on a recycled row a click acts on the item
        // now shown, not the one the row showed before.
        holder.delete_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectSubmit(data, finalHolder);
            }
        });
        return convertView;
    }

    /**
     * The holder is passed so the row view that was clicked can be reset once the item is gone.
     */
    public void collectSubmit(final CollectArticleResponse.ArticleList data, final ViewHolder viewHolder){
        Map<String,String> map = new HashMap<>();
        map.put("article_id",data.id );
        map.put("type","0" );
        AsynHttpRequest.httpPost(true, context, "https://api.example/base/version1.0/app", "2006", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object result, String message) {
                try {
                    Utils.showToast(context,message);
                    // List.remove(Object) drops the first element equal to data;
                    // notifyDataSetChanged then rebinds the rows so the item disappears.
                    list.remove(data);
                    notifyDataSetChanged();
                    // The row view survives and is recycled for another item, so its scroll offset
                    // is put back to 0,0 rather than left where the delete control was reached.
                    viewHolder.scrollLinerLayout.scrollTo(0, 0);
                }catch (Exception e){
                    // Any exception from the toast, removal or refresh is printed and swallowed,
                    // so the success callback itself never throws.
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
                // Used for every network-level error; the no-network flag, status code, body and
                // headers are all ignored.
                Utils.showToast(context,"网络开小差啦");
            }
        });
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvTitle;
        TextView tvWeb;
        TextView tvDiscuss;
        TextView tvTime;

        ScrollLinerLayout scrollLinerLayout;
        TextView delete_action;
    }
}
