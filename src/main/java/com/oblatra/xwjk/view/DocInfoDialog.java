/*
 * Shows a centred profile card with an avatar, name, job title and description, all fixed at
 * construction and bound to view_doc_info in onCreate. Its single chat button calls the optional
 * OnStartChatListener and then dismisses the dialog. Outside touches or back close it without a
 * callback.
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblatra.xwjk.R;
import com.oblatra.xwjk.tools.Utils;

public class DocInfoDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private final String head;
    private final String name;
    private final String job;
    private final String des;
    private final String id;
    private OnStartChatListener onStartChatListener;

    public void setOnStartChatListener(OnStartChatListener onStartChatListener) {
        this.onStartChatListener = onStartChatListener;
    }

    public DocInfoDialog(Context context,String head,String name,String job,String des,String id) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.head = head;
        this.name = name;
        this.job = job;
        this.des = des;
        this.id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_doc_info);
        findViewsInit();
    }

    /**
     * This is called from onCreate after setContentView, because the findViewById lookups need the
     * inflated layout. The window is set to full width, wrapped height and a half-strength dim
     * behind it.
     */
    private void findViewsInit() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        window.setAttributes(params);

        CircularImage ivDocInfoHead = findViewById(R.id.iv_doc_info_head);
        // The head string and the mrtx drawable resource are handed to Utils.showImage together
        // with the circular avatar view.
        Utils.showImage(context,head,R.drawable.mrtx,ivDocInfoHead);

        TextView tvDocInfoName = findViewById(R.id.tv_doc_info_name);
        tvDocInfoName.setText(name);
        TextView tvDocInfoJob = findViewById(R.id.tv_doc_info_job);
        tvDocInfoJob.setText(job);
        TextView tvDocInfoDes = findViewById(R.id.tv_doc_info_des);
        tvDocInfoDes.setText(des);

        View btnDocInfoChat= findViewById(R.id.btn_doc_info_chat);
        btnDocInfoChat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the chat button is registered with this listener, so every chat tap is followed by
        // dismiss, even when no listener is set.
        switch (v.getId()) {
            case R.id.btn_doc_info_chat:
               if (onStartChatListener != null) {
                   onStartChatListener.startChat();
               }
                break;
        }
        dismiss();
    }

    /**
     * The caller implements this to react to the chat button. It receives no arguments, so the
     * caller must keep whatever it needs to start the chat.
     */
    public interface OnStartChatListener {
        void startChat();
    }
}
