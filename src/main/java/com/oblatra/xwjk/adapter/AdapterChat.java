/*
 * Renders a chat history as a list, one row per ChatHistory message. The row layout holds a left
 * and a right message block. A message whose sender id matches the stored user id fills the right
 * block; any other message fills the left block. Within the chosen block, text, video thumbnail,
 * image and voice parts are each shown or hidden according to which fields the message has.
 * Tapping an image fills the shared Const.listPics with that single URL and opens
 * ImageCheckActivity through the hosting activity's swipe-back helper.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.ImageCheckActivity;
import com.oblatra.xwjk.net.Const;
import com.oblatra.xwjk.response.ChatHistoryResponse;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;

import java.util.List;

public class AdapterChat extends BaseAdapter {

	private final List<ChatHistoryResponse.ChatHistory> list;
	private final Context context;
	private final LayoutInflater inflater;

	public AdapterChat(Context context, List<ChatHistoryResponse.ChatHistory> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChatHistoryResponse.ChatHistory getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatHistoryResponse.ChatHistory data;
		ViewHolder holder;
		// Views are recycled, so the holder caches every child once at inflation time. Each branch
		// below sets visibility explicitly both ways, so a reused row never keeps parts shown for
		// an earlier message.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_chat, null);
			holder = new ViewHolder();
			holder.llLeftShow = convertView.findViewById(R.id.layout_left_show);
			holder.llRightShow = convertView.findViewById(R.id.layout_right_show);
			holder.llLeft = convertView.findViewById(R.id.ll_left);
			holder.llRight = convertView.findViewById(R.id.ll_right);
			holder.ivLeftHead = convertView.findViewById(R.id.iv_left_head);
			holder.ivRightHead = convertView.findViewById(R.id.iv_right_head);
			holder.tvLeftName = convertView.findViewById(R.id.tv_left_name);
			holder.tvLeftContent = convertView.findViewById(R.id.tv_left_content);
			holder.tvLeftTime = convertView.findViewById(R.id.tv_left_time);
			holder.tvRightName = convertView.findViewById(R.id.tv_right_name);
			holder.tvRightContent = convertView.findViewById(R.id.tv_right_content);
			holder.tvRightTime = convertView.findViewById(R.id.tv_right_time);
			holder.ivLeftPic = convertView.findViewById(R.id.iv_left_pic);
			holder.ivLeftVoice = convertView.findViewById(R.id.iv_left_voice);
			holder.ivRightPic = convertView.findViewById(R.id.iv_right_pic);
			holder.ivRightVoice = convertView.findViewById(R.id.iv_right_voice);
			holder.ivLeftPlay = convertView.findViewById(R.id.iv_left_play);
			holder.ivRightPlay = convertView.findViewById(R.id.iv_right_play);
			holder.tvTime = convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		data = getItem(position);
		holder.tvTime.setText(data.sendTime);
		// Own messages go in the right-hand block, compared by the stored user id against the
		// message's sender id.
		if(MyPreferences.getInstance(context).getUserId().equals(data.formUserId)){//自己的消息
			holder.llLeft.setVisibility(View.GONE);
			holder.llRight.setVisibility(View.VISIBLE);
			holder.tvRightName.setText(data.formUserName);
			Utils.showImage(context,data.formUserHeadImg,R.drawable.mrtx,holder.ivRightHead);
			// Text is hidden rather than left blank when the message has no content, so an
			// image-only message shows no empty bubble.
			if(!Utils.isEmpty(data.content)){
				holder.tvRightContent.setVisibility(View.VISIBLE);
				holder.tvRightContent.setText(data.content);
			}else {
				holder.tvRightContent.setVisibility(View.GONE);
			}
			// Video is checked before image, so a message carrying both a video and an image URL
			// shows only the video thumbnail with the play overlay.
			if(!TextUtils.isEmpty(data.video)) {
				holder.ivRightPic.setVisibility(View.VISIBLE);
				holder.ivRightPlay.setVisibility(View.VISIBLE);
				Utils.showImage(context, data.videoThumb, R.drawable.no_banner, holder.ivRightPic);
				// The image's click listener is cleared because a recycled view may still hold the
				// image-opening listener set for an earlier image row.
				holder.ivRightPic.setOnClickListener(null);
				holder.ivRightPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}else if(!TextUtils.isEmpty(data.imgContent)){
				holder.ivRightPic.setVisibility(View.VISIBLE);
				holder.ivRightPlay.setVisibility(View.GONE);
				Utils.showImage(context, data.imgContent, R.drawable.no_banner, holder.ivRightPic);
				holder.ivRightPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Const.listPics is shared state that the viewer reads. It is cleared and
						// given just this URL, so index 0 passed in the intent points at the
						// tapped image.
						Const.listPics.clear();
						Const.listPics.add(data.imgContent);
						// The context must be a BaseFragmentActivity or a BaseActivity, because
						// the cast in the else branch reaches mSwipeBackHelper and any other
						// context type would fail there.
						if(context instanceof BaseFragmentActivity){
							((BaseFragmentActivity)context).mSwipeBackHelper.forward(new Intent(context, ImageCheckActivity.class).putExtra("index",0));
						}else {
							((BaseActivity)context).mSwipeBackHelper.forward(new Intent(context, ImageCheckActivity.class).putExtra("index",0));
						}
					}
				});
			}else{
				holder.ivRightPic.setVisibility(View.GONE);
				holder.ivRightPlay.setVisibility(View.GONE);
			}
			// The time label and voice icon are shown together only when the message has a voice
			// field, and hidden together otherwise.
			if(!TextUtils.isEmpty(data.voice)) {
				holder.tvRightTime.setVisibility(View.VISIBLE);
				holder.ivRightVoice.setVisibility(View.VISIBLE);
				holder.tvRightTime.setText("3''");
				holder.ivRightVoice.setImageResource(R.drawable.zfg_ic_yuyin_right_three);
			}else{
				holder.tvRightTime.setVisibility(View.GONE);
				holder.ivRightVoice.setVisibility(View.GONE);
			}
		}else {//对方的消息
			// The other party's messages mirror the right-hand logic on the left block, with a
			// left-facing voice icon.
			holder.llLeft.setVisibility(View.VISIBLE);
			holder.llRight.setVisibility(View.GONE);
			holder.tvLeftName.setText(data.formUserName);
			Utils.showImage(context, data.formUserHeadImg, R.drawable.mrtx, holder.ivLeftHead);
			if (!Utils.isEmpty(data.content)) {
				holder.tvLeftContent.setVisibility(View.VISIBLE);
				holder.tvLeftContent.setText(data.content);
			} else {
				holder.tvLeftContent.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(data.video)) {
				holder.ivLeftPic.setVisibility(View.VISIBLE);
				holder.ivLeftPlay.setVisibility(View.VISIBLE);
				Utils.showImage(context, data.videoThumb, R.drawable.no_banner, holder.ivLeftPic);
				// The image listener is cleared here too, so a recycled left image from an earlier
				// image row does not reopen that image.
				holder.ivLeftPic.setOnClickListener(null);
				holder.ivLeftPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}else if(!TextUtils.isEmpty(data.imgContent)){
				holder.ivLeftPic.setVisibility(View.VISIBLE);
				holder.ivLeftPlay.setVisibility(View.GONE);
				Utils.showImage(context, data.imgContent, R.drawable.no_banner, holder.ivLeftPic);
				holder.ivLeftPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The shared picture list is reset to this single URL before navigating,
						// matching the index of 0 put in the intent.
						Const.listPics.clear();
						Const.listPics.add(data.imgContent);
						if(context instanceof BaseFragmentActivity){
							((BaseFragmentActivity)context).mSwipeBackHelper.forward(new Intent(context, ImageCheckActivity.class).putExtra("index",0));
						}else {
							((BaseActivity)context).mSwipeBackHelper.forward(new Intent(context, ImageCheckActivity.class).putExtra("index",0));
						}
					}
				});
			}else{
				holder.ivLeftPic.setVisibility(View.GONE);
				holder.ivLeftPlay.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(data.voice)) {
				holder.tvLeftTime.setVisibility(View.VISIBLE);
				holder.ivLeftVoice.setVisibility(View.VISIBLE);
				holder.tvLeftTime.setText("3''");
				holder.ivLeftVoice.setImageResource(R.drawable.zfg_ic_yuyin_three);
			}else {
				holder.tvLeftTime.setVisibility(View.GONE);
				holder.ivLeftVoice.setVisibility(View.GONE);
			}

		}
		// The possibly reused convertView is returned, now bound to this message.
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, so rebinding a recycled row needs no
	 * further lookups by id.
	 */
	class ViewHolder {
		LinearLayout llLeftShow;
		LinearLayout llRightShow;
		LinearLayout llLeft;
		LinearLayout llRight;
		CircularImage ivLeftHead;
		CircularImage ivRightHead;
		TextView tvLeftName;
		TextView tvLeftContent;
		TextView tvLeftTime;
		TextView tvRightName;
		TextView tvRightContent;
		ImageView ivLeftPic;
		ImageView ivLeftVoice;
		ImageView ivRightPic;
		ImageView ivRightVoice;
		ImageView ivLeftPlay;
		ImageView ivRightPlay;
		TextView tvRightTime;
		TextView tvTime;
	}

}
