/*
 * Builds a centred permission notice in code. It holds a title row, a body naming the camera,
 * storage, microphone and location uses, a divider and a confirm row, all in a DialogViews column.
 * After setContentView, back presses and outside touches are turned off, so the confirm row is the
 * only way out. Its click dismisses first and then calls the listener, so a permission request
 * made in the callback starts with the notice already closed. With no listener set, the row only
 * closes the dialog.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oblatra.xwjk.R;

/**
 * Explains, before the system asks, which permissions the app requests and why. It closes only
 * through its button, which tells the listener (onSelectDone) so the caller can request them.
 */
public class SelectRightDialog extends Dialog {

    private final Context context;
    private OnRightDoneListener onRightDoneListener;

    public interface OnRightDoneListener {
        void onSelectDone();
    }

    public void setOnRightDoneListener(OnRightDoneListener onRightDoneListener) {
        this.onRightDoneListener = onRightDoneListener;
    }

    public SelectRightDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = DialogViews.column(context);
        int padding = DialogViews.dp(context, 20);
        // A null click listener turns the row into a plain title that reacts to nothing; only its
        // text size differs from the confirm row.
        TextView tvTitle = DialogViews.item(context, "权限说明", null);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(tvTitle);
        TextView tvContent = new TextView(context);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvContent.setTextColor(ContextCompat.getColor(context, R.color.six));
        tvContent.setLineSpacing(DialogViews.dp(context, 4), 1f);
        // No top padding, so the body sits right under the title row; 20dp on the sides and the
        // bottom.
        tvContent.setPadding(padding, 0, padding, padding);
        tvContent.setText("为了给您提供完整的服务，应用将申请以下权限：\n"
                + "相机：拍照上传头像、图片\n"
                + "存储：保存和选择图片、文件\n"
                + "麦克风：发送语音消息\n"
                + "位置：获取所在城市\n"
                + "您可以在系统设置中随时关闭。");
        root.addView(tvContent);
        root.addView(DialogViews.divider(context));
        TextView tvSure = DialogViews.item(context, "我知道了", v -> {
            dismiss();
            if (onRightDoneListener != null) {
                onRightDoneListener.onSelectDone();
            }
        });
        tvSure.setTextColor(ContextCompat.getColor(context, R.color.theme_blue));
        root.addView(tvSure);
        setContentView(root);
        DialogViews.setupWindow(this, Gravity.CENTER);
        // Without this, the back key would close the notice and the listener would never hear of
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
