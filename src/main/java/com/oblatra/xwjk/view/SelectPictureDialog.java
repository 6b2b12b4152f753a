/*
 * Builds a bottom-anchored picture-source menu in code, with no layout file. onCreate stacks two
 * choice rows, a divider, a gap and a cancel row into a DialogViews column, and sends every row's
 * click to onClick. onClick reports only the two choice rows to the listener, then dismisses for
 * any row. The listener is read at click time, so it may be set before or after show().
 */
package com.oblatra.xwjk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.oblatra.xwjk.R;

/**
 * Bottom sheet "拍照 / 从相册选择 / 取消". The listener hears true for the camera and false for
 * the album; every choice closes the sheet.
 */
public class SelectPictureDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private OnSelectPictureListener onSelectPictureListener;
    /**
     * Kept only so onClick can tell the rows apart by reference; the cancel row is not kept, so
     * its click reaches dismiss alone.
     */
    private View tvCamera;
    private View tvAlbum;

    public interface OnSelectPictureListener {
        void onSelectDone(boolean isCamera);
    }

    public void setOnSelectPictureListener(OnSelectPictureListener onSelectPictureListener) {
        this.onSelectPictureListener = onSelectPictureListener;
    }

    public SelectPictureDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = DialogViews.column(context);
        tvCamera = DialogViews.item(context, "拍照", this);
        tvAlbum = DialogViews.item(context, "从相册选择", this);
        root.addView(tvCamera);
        root.addView(DialogViews.divider(context));
        root.addView(tvAlbum);
        root.addView(DialogViews.gap(context));
        root.addView(DialogViews.item(context, "取消", this));
        setContentView(root);
        DialogViews.setupWindow(this, Gravity.BOTTOM);
        // An outside tap closes the sheet without calling the listener, the same as the cancel
        // row.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        if (onSelectPictureListener != null && (v == tvCamera || v == tvAlbum)) {
            onSelectPictureListener.onSelectDone(v == tvCamera);
        }
        // Runs for every row, after the callback, so the listener is called while the dialog is
        // still showing.
        dismiss();
    }
}
