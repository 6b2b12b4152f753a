/*
 * Compound view that inflates a user icon, a nickname and a title into itself. setVideoInfo fills
 * them with a fixed placeholder icon, the anonymous-name string resource and a fixed title
 * literal.
 */
package com.aliyun.apsara.alivclittlevideo.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.apsara.alivclittlevideo.R;
import com.aliyun.apsara.alivclittlevideo.constants.ShortVideoListResponse;

public class VideoInfoView extends RelativeLayout {

  private ImageView userIcon;
  private TextView userNickName;
  private TextView title;

  public VideoInfoView(Context context) {
    // Delegating here means init runs exactly once, whichever constructor is used.
    this(context, null);
  }

  public VideoInfoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    // Because attachToRoot is true, the call returns this view itself, so the lookups below find
    // the inflated children.
    View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_cotent_view, this, true);
    userIcon = (ImageView) rootView.findViewById(R.id.iv_user_icon);
    userNickName = (TextView) rootView.findViewById(R.id.tv_user_nick_name);
    title = (TextView) rootView.findViewById(R.id.tv_title);
  }


  public void setVideoInfo(ShortVideoListResponse.ShortVideoList video) {
    userIcon.setImageResource(R.drawable.temp_user_icon);
    userNickName.setText(getResources().getString(R.string.alivc_little_play_anonymous));
    title.setText("未知");

  }


}
