package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.guanaj.easyswipemenulibrary.State;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.response.ChatMsgResponse;
import com.oblatra.xwjk.tools.GlideUtils;
import com.oblatra.xwjk.tools.MyPreferences;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.TriangleView;
import com.oblatra.xwjk.view.emoji.EmojiConversionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversation list rows. A swipe menu offers pin or unpin, and pin and tap actions go to an
 * optional toTopCallBack.
 */
public class AdapterChatMsg extends BaseAdapter {

	private final List<ChatMsgResponse.ChatMsg> list;
	private final Context context;
	/**
	 * Keyed by the position a row had when it was first inflated. Entries are added only on
	 * inflation and never removed.
	 */
	private final Map<String, EasySwipeMenuLayout> menuLayoutMap = new HashMap<>();
	private final LayoutInflater inflater;
	private toTopCallBack toTopCallBack;

	public AdapterChatMsg(Context context, List<ChatMsgResponse.ChatMsg> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChatMsgResponse.ChatMsg getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMsgResponse.ChatMsg data;
		final ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_chat_msg, null);
			holder.ivHead = view.findViewById(R.id.iv_adapter_msg_head);
			holder.tvNum = view.findViewById(R.id.tv_adapter_msg_num);
			holder.tvTitle = view.findViewById(R.id.tv_adapter_msg_title);
			holder.tvContent = view.findViewById(R.id.tv_adapter_msg_content);
			holder.tvTime = view.findViewById(R.id.tv_adapter_msg_time);
			holder.slidelayout = (EasySwipeMenuLayout) view.findViewById(R.id.slidelayout);
			menuLayoutMap.put(position + "", holder.slidelayout);
			holder.tvDelete = (TextView) view.findViewById(R.id.tv_delete);
			holder.triangle = (TriangleView) view.findViewById(R.id.triangle);
			holder.line = view.findViewById(R.id.line);
			holder.content = (ConstraintLayout) view.findViewById(R.id.content);
			// One drawable per row view. Every image in that row's HTML content gets this same
			// instance.
			holder.urlDrawable = new URLDrawable();
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		data = getItem(position);
		if(data.memberList!=null){
			// Because header() falls back to the first member who is not the current user, the
			// first call (role 3) already takes that fallback when no role-3 member exists. Later
			// roles apply only if that still leaves head empty.
			String head = "";//3-1-5-6-2-4-
			head = header(head, data, 3);
			head = header(head, data, 1);
			head = header(head, data, 5);
			head = header(head, data, 6);
			head = header(head, data, 2);
			head = header(head, data, 4);
			head = header(head, data, -1);
			GlideUtils.loadRound(head, holder.ivHead, 5, R.drawable.mrtx);
		}else {
			// With no member list, chatId itself is passed as the image source.
			GlideUtils.loadRound(data.chatId, holder.ivHead, 5, R.drawable.mrtx);
		}
		holder.tvTitle.setText(data.groupName);
		// Content marked "wechat-emoji" is parsed as HTML with remote images. Everything else goes
		// through the local emoji converter.
		if(!Utils.isEmpty(data.lastContent)&&data.lastContent.contains("wechat-emoji")){
			URLImageParser imageGetter=new URLImageParser(holder.tvContent,holder.urlDrawable);
			Spanned spanned = Html.fromHtml(data.lastContent, imageGetter, null);
			holder.tvContent.setText(spanned);
		}else {
			holder.tvContent.setText(EmojiConversionUtils.INSTANCE.getExpressionString(context, data.lastContent));
		}
		// lasttimes is seconds, so it is multiplied to milliseconds, e.g. "1600000000" becomes
		// 1600000000000. A non-numeric value throws NumberFormatException.
		if(!Utils.isEmpty(data.lasttimes))
			holder.tvTime.setText(Utils.initTime(Long.valueOf(data.lasttimes)*1000,"MM-dd HH:mm"));
		holder.tvNum.setText(String.valueOf(data.unRead));
		// The badge is hidden for zero or negative unread counts.
		holder.tvNum.setVisibility(data.unRead>0?View.VISIBLE: View.GONE);
		// Only isTop == 1 counts as pinned. Any other value shows the unpinned state.
		holder.triangle.setVisibility(data.isTop==1?View.VISIBLE: View.GONE);
		holder.tvDelete.setText(data.isTop==1?"取消置顶":"置顶");
		holder.tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the menu before notifying, so the row is not left open after the list
				// changes.
				holder.slidelayout.resetStatus();
				if (toTopCallBack != null) {
					toTopCallBack.toTop(data);
				}
			}
		});
		// The separator is hidden on the last row.
		holder.line.setVisibility(position>=list.size()-1?View.GONE:View.VISIBLE);
		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While any tracked menu is open, a tap only closes the first open one found
				// (HashMap order) and is not passed on as an item click.
				for (Map.Entry<String, EasySwipeMenuLayout> stringEasySwipeMenuLayoutEntry : menuLayoutMap.entrySet()) {
					if (stringEasySwipeMenuLayoutEntry.getValue().getStateCache() == State.RIGHTOPEN) {
						stringEasySwipeMenuLayoutEntry.getValue().resetStatus();
						return;
					}
				}
				if (toTopCallBack != null) {
					toTopCallBack.onItemClick(data,holder.content,position);
				}
			}
		});
		return view;
	}

	/**
	 * Leaves a non-empty head unchanged. Otherwise it takes the first member with the given role,
	 * then the first member whose userId differs from the current user. An empty member list
	 * leaves head as it was.
	 */
	private String header(String head, ChatMsgResponse.ChatMsg data, int role) {
		if(TextUtils.isEmpty(head)) {
			for (int i = 0; i < data.memberList.size(); i++) {
				if (data.memberList.get(i).role == role) {
					head = data.memberList.get(i).headImg;
					break;
				}
			}
		}
		if(TextUtils.isEmpty(head)) {
			for (int i = 0; i < data.memberList.size(); i++) {
				if (!data.memberList.get(i).userId.equals(MyPreferences.getInstance(context).getUserId())) {
					head = data.memberList.get(i).headImg;
					break;
				}
			}
		}
		return head;
	}

	public class URLImageParser implements Html.ImageGetter {
		TextView mTextView;
		URLDrawable urlDrawable;
		public URLImageParser(TextView textView, URLDrawable drawable) {
			this.mTextView = textView;
			this.urlDrawable=drawable;
		}

		/**
		 * Returns a new drawable for each image at once, still empty. The bitmap is filled in when
		 * the async load completes.
		 */
		public Drawable getDrawable(String source) {
			final URLDrawable urlDrawable = new URLDrawable();
			ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
											  Bitmap loadedImage) {
					int width = loadedImage.getWidth();
					int height = loadedImage.getHeight();
					int scaleWidth = 50;
					int scaleHeight = 50;
					Matrix matrix = new Matrix();
					// Scales to 50x50 pixels regardless of aspect, e.g. 100x200 uses factors 0.5
					// and 0.25.
					matrix.postScale((float) scaleWidth / width, (float) scaleHeight / height);
					loadedImage = Bitmap.createBitmap(loadedImage, 0, 0, width, height,matrix, true);
					urlDrawable.bitmap = loadedImage;
					urlDrawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
					mTextView.invalidate();
					// Setting the same text again makes the TextView re-measure the span with the
					// new bounds. invalidate alone only redraws.
					mTextView.setText(mTextView.getText());
				}
			});
			return urlDrawable;
		}
	}
	/**
	 * Draws nothing until a bitmap has been assigned.
	 */
	public class URLDrawable extends BitmapDrawable{
		protected Bitmap bitmap;
		@Override
		public void draw(Canvas canvas) {
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, 0, 0, getPaint());
			}
		}
	}


	/**
	 * Optional. While it is null, pin and item taps do nothing beyond closing menus.
	 */
	public void setToTopCallBack(AdapterChatMsg.toTopCallBack toTopCallBack) {
		this.toTopCallBack = toTopCallBack;
	}

	/**
	 * toTop fires from the swipe menu button. onItemClick receives the row's content view and list
	 * position.
	 */
	public interface toTopCallBack {
		void toTop(ChatMsgResponse.ChatMsg info);
		void onItemClick(ChatMsgResponse.ChatMsg info, View view, int index);
	}


	class ViewHolder {
		ImageView ivHead;
		TextView tvNum;
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
		EasySwipeMenuLayout slidelayout;
		TextView tvDelete;
		TriangleView triangle;
		View line;
		URLDrawable urlDrawable;
		ConstraintLayout content;

	}
}
