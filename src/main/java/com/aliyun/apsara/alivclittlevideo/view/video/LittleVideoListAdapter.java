/*
 * Binds short-video list items into full-page holders and forwards the taps on four per-item
 * buttons to one listener. Each bind either fills the operation and info panels from the item's
 * counts, flags, title and author, or hides both panels when the item's id is null or empty. The
 * listener is stored through setOnVideoOperation and may be null, in which case taps do nothing.
 * MyHolder hands its thumbnail and root view to the base adapter through its BaseHolder overrides.
 */
package com.aliyun.apsara.alivclittlevideo.view.video;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.apsara.alivclittlevideo.R;
import com.aliyun.apsara.alivclittlevideo.constants.ShortVideoListResponse;
import com.aliyun.apsara.alivclittlevideo.view.video.videolist.BaseVideoListAdapter;

public class LittleVideoListAdapter extends BaseVideoListAdapter<LittleVideoListAdapter.MyHolder, ShortVideoListResponse.ShortVideoList> {
  /**
   * Tag used for the log line written each time a holder is constructed.
   */
  public static final String TAG = LittleVideoListAdapter.class.getSimpleName();
  /**
   * May stay null. Each click handler reads this field when the tap happens, so setting it after
   * items are bound still reaches holders that already exist.
   */
  private OnVideoOperation onVideoOperation;


  public LittleVideoListAdapter(Context context) {
    super(context);
  }

  @Override
  public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The parent is passed only so the view gets its layout params; the view is not attached here,
    // because it is returned for the caller to attach.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager, parent, false);
    return new MyHolder(view);
  }

  @Override
  public void onBindViewHolder(MyHolder holder, final int position) {
    super.onBindViewHolder(holder, position);
    final ShortVideoListResponse.ShortVideoList video = list.get(position);
    // An id of null or "" takes the else branch, so such an item shows only what the base binding
    // gives it, with no counts or buttons.
    if(video.id != null && !"".equals(video.id)){
      // a recycled holder may have had these hidden by an item without id
      holder.layoutOperation.setVisibility(View.VISIBLE);
      holder.layoutInfo.setVisibility(View.VISIBLE);

      holder.tvCollection.setText(String.valueOf(video.collect_total));
      // An is_collect of 0 picks the plain icon, and any other value, such as 1, picks the filled
      // one. The icon sits in the top slot above the count.
      holder.tvCollection.setCompoundDrawablesWithIntrinsicBounds(0, video.is_collect == 0 ? R.mipmap.video_collection : R.mipmap.video_collection_true, 0, 0);

      holder.tvPraise.setText(String.valueOf(video.praise_total));
      // Same rule as collection: a praise flag of 0 gives the plain icon, and any other value
      // gives the filled one.
      holder.tvPraise.setCompoundDrawablesWithIntrinsicBounds(0, video.is_praise == 0 ? R.mipmap.video_dianzan : R.mipmap.video_dianzan_true, 0, 0);

      holder.tvComment.setText(String.valueOf(video.comment_total));
      holder.tvShare.setText(String.valueOf(video.share_total));
      holder.tvTitle.setText(video.title);
      holder.tvUser.setText(video.author);

      // The listeners are created again on every bind. Each one captures this bind's position and
      // video and replaces any listener left by the item this holder showed before.
      holder.tvCollection.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (onVideoOperation != null) {
            // Praise and collection also pass the adapter and the tapped TextView, so the handler
            // can change that view's text or icon in place.
            onVideoOperation.onCollectionClick(position, LittleVideoListAdapter.this, (TextView) view,video);
          }
        }
      });

      holder.tvPraise.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (onVideoOperation != null) {
            onVideoOperation.onPraiseClick(position, LittleVideoListAdapter.this, (TextView) view,video);
          }
        }
      });

      holder.tvComment.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (onVideoOperation != null) {
            onVideoOperation.onCommentClick(position, (TextView) view,video);
          }
        }
      });

      holder.tvShare.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (onVideoOperation != null) {
            onVideoOperation.onShareClick(position, (TextView) view,video);
          }
        }
      });
    }
    else{
      holder.layoutOperation.setVisibility(View.GONE);
      holder.layoutInfo.setVisibility(View.GONE);
    }
  }

  public void setOnVideoOperation(OnVideoOperation onVideoOperation) {
    this.onVideoOperation = onVideoOperation;
  }

  /**
   * Every view is looked up once, when the holder is built, and then reused each time the holder
   * is bound to another item.
   */
  public final class MyHolder extends BaseHolder {

    private final ImageView thumb;
    public FrameLayout playerView;
    private final ViewGroup mRootView;
    private final TextView tvCollection;
    private final TextView tvPraise;
    private final TextView tvComment;
    private final TextView tvShare;
    private final TextView tvUser;
    private final TextView tvTitle;
    private final LinearLayout layoutOperation;
    private final LinearLayout layoutInfo;

    MyHolder(View itemView) {
      super(itemView);
      Log.d(TAG, "new PlayerManager");
      thumb = (ImageView) itemView.findViewById(R.id.img_thumb);
      // The player container is public, unlike the other views, so code outside the holder can
      // reach it directly.
      playerView = (FrameLayout) itemView.findViewById(R.id.player_view);
      mRootView = (ViewGroup) itemView.findViewById(R.id.root_view);
      this.tvCollection = (TextView) itemView.findViewById(R.id.tv_collection);
      this.tvPraise = (TextView) itemView.findViewById(R.id.tv_praise);
      this.tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
      this.tvShare = (TextView) itemView.findViewById(R.id.tv_share);
      this.tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
      this.tvUser = (TextView) itemView.findViewById(R.id.tv_user);
      this.layoutOperation = (LinearLayout) itemView.findViewById(R.id.layout_operation);
      this.layoutInfo = (LinearLayout) itemView.findViewById(R.id.layout_info);
    }

    @Override
    public ImageView getCoverView() {
      return thumb;
    }

    @Override
    public ViewGroup getContainerView() {
      return mRootView;
    }
  }

  /**
   * The praise and collection callbacks receive the adapter, while the comment and share callbacks
   * do not.
   */
  public interface OnVideoOperation {
    void onPraiseClick(int pos, LittleVideoListAdapter adapter, TextView view, ShortVideoListResponse.ShortVideoList videoList);

    void onCommentClick(int pos, TextView view, ShortVideoListResponse.ShortVideoList videoList);

    void onCollectionClick(int pos, LittleVideoListAdapter adapter, TextView view, ShortVideoListResponse.ShortVideoList videoList);

    void onShareClick(int pos, TextView view, ShortVideoListResponse.ShortVideoList videoList);
  }
}
