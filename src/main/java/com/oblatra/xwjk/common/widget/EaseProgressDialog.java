/*
 * Builds and optionally shows a progress dialog with a fixed light theme. A Builder collects the
 * message, the two cancel flags and a cancel listener, and build() copies all of them onto a new
 * dialog in one step. Settings left unset keep their field defaults, so a dialog built with no
 * setters cannot be cancelled by back or by an outside touch, and its message is null.
 */
package com.oblatra.xwjk.common.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.oblatra.xwjk.R;

public class EaseProgressDialog extends ProgressDialog {
    /**
     * The constructors are protected, so callers in other packages go through the Builder. Theme 0
     * leaves the choice of theme to the platform default.
     */
    protected EaseProgressDialog(Context context) {
        this(context, 0);
    }

    protected EaseProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context mContext;
        private String message;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        public EaseProgressDialog.Builder setLoadingMessage(int message) {
            // The resource id is resolved at once with the builder's context. A later call to
            // either setLoadingMessage overload replaces the stored text.
            this.message = mContext.getString(message);
            return this;
        }

        public EaseProgressDialog.Builder setLoadingMessage(String message) {
            this.message = message;
            return this;
        }

        public EaseProgressDialog.Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public EaseProgressDialog.Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public EaseProgressDialog.Builder setOnCancelListener(
                DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public EaseProgressDialog build() {
            final EaseProgressDialog dialog = new EaseProgressDialog(mContext, R.style.Dialog_Light);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setMessage(message);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }

        public EaseProgressDialog show() {
            EaseProgressDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
