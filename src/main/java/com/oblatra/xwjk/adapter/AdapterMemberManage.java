/*
 * Lists family members with avatar, name, age and a sex icon, and lets each row open the edit
 * screen or delete the member. The edit and delete listeners are set again on every bind and
 * capture that bind's item, so a recycled row acts on the member it currently shows. Deleting goes
 * through a confirm dialog, then an HTTP POST through AsynHttpRequest. Only on success is the
 * member removed from the caller's list, which the adapter holds by reference, and the list
 * redrawn.
 */
package com.oblatra.xwjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseActivity;
import com.oblatra.xwjk.mine.EditMemberActivity;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.MemberManageListResponse;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.CircularImage;
import com.oblatra.xwjk.view.ConfirmDialog;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdapterMemberManage extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private final List<MemberManageListResponse.MemberManageList> list;

	public AdapterMemberManage(Context context, List<MemberManageListResponse.MemberManageList> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	class ViewHolder {
		CircularImage ivHead;
		TextView tvName;
		TextView tvSexAge;
		ImageView ivEdit;
		ImageView ivDel;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MemberManageListResponse.MemberManageList getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_member_manage, null);
			holder.ivHead = (CircularImage) convertView.findViewById(R.id.iv_adapter_member_manage_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_member_manage_name);
			holder.tvSexAge = (TextView) convertView.findViewById(R.id.tv_adapter_member_manage_sex_age);
			holder.ivEdit = (ImageView) convertView.findViewById(R.id.iv_adapter_member_manage_edit);
			holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_adapter_member_manage_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MemberManageListResponse.MemberManageList data = getItem(position);

		Utils.showImage(context, data.img, R.drawable.mrtx, holder.ivHead);

		holder.tvName.setText(data.name);
		holder.tvSexAge.setText(data.age);
		// A sex value of "1" picks the nan icon and any other value the nv icon. sex must not be
		// null, because equals is called on it.
		holder.tvSexAge.setCompoundDrawablesWithIntrinsicBounds(data.sex.equals("1") ?
				R.drawable.nan : R.drawable.nv, 0, 0, 0);

		holder.ivEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The whole member is passed to the edit screen as a Serializable under the key
				// "member". The context must be a BaseActivity, since the cast is needed to reach
				// mSwipeBackHelper.
				bundle.putSerializable("member", data);
				((BaseActivity) context).mSwipeBackHelper.forward(new Intent(context,
						EditMemberActivity.class).putExtras(bundle), 0);
			}
		});

		holder.ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An isdefault value of "0" marks a member that cannot be deleted; the user gets a
				// toast and no dialog opens.
				if (data.isdefault.equals("0")) {
					Utils.showToast(context, "默认成员不可删除");
					return;
				}
				showConfirmDialog(data);
			}
		});

		return convertView;
	}

	//确定对话框
	private void showConfirmDialog(final MemberManageListResponse.MemberManageList data) {
		ConfirmDialog dialog = new ConfirmDialog(context, "确定要删除此成员吗？", "取消", "确定");
		dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {

			@Override
			public void onCancelDone(boolean cancel) {
				// Only a false cancel flag leads to the delete request; otherwise the dialog just
				// closes.
				if (!cancel) {
					delMember(data);
				}
			}
		});
		dialog.show();
	}

	//删除成员
	private void delMember(final MemberManageListResponse.MemberManageList data) {
		try {
			JSONObject paramJson = new JSONObject();
			// The server identifies the member by its id, sent under the key cid.
			paramJson.put("cid", data.id);
			String url = "https://api.member-service.example/xwjk-member/api/member/scale/deleteMember";
			AsynHttpRequest.httpPost(true, context, url, paramJson, Object.class, new JsonHttpRepSuccessListener<Object>() {
				@Override
				public void onRequestSuccess(Object object, String describe) {
					try {
						Utils.showToast(context, describe);
						// Removal uses the captured object rather than a position, so it still
						// finds the member if rows shifted while the request was in flight.
						// notifyDataSetChanged then redraws the list.
						list.remove(data);
						notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestFail(String code, String describe) {
					// Server-side failures show the server's own message, while transport errors
					// in the listener below show a fixed network message.
					Utils.showToast(context, describe);
				}
			}, new JsonHttpRepFailListener() {
				@Override
				public void onError(boolean isNoNet, int responseCode, byte[] responseBody, Map<String, String> responseHeaders) {
					Utils.showToast(context, "网络开小差啦");
				}
			});
		} catch (Exception exp) {
			// Catches errors from building the JSON or starting the request; nothing is shown to
			// the user in that case.
			exp.printStackTrace();
		}
	}

}
