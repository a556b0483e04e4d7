// Stand-in for com.fmlib.alert.FMAlert (private fmlib, not served by any registry): the alert,
// confirm and progress dialog the sales app calls, built on material-dialogs' MaterialDialog.
// Only the members the app calls. Types: 0 normal, 1 error, 2 success, 3 warning, 5 progress.
package com.fmlib.alert;

import android.content.Context;
import android.content.res.ColorStateList;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class FMAlert extends MaterialDialog {

    public interface OnSweetClickListener {
        void onClick(FMAlert sDialog);
    }

    public class ProgressHelper {
        public void setBarColor(int color) {
            if (getProgressBar() != null) getProgressBar().setIndeterminateTintList(ColorStateList.valueOf(color));
        }
    }

    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;
    private CharSequence cancelText;
    private boolean showCancel;

    public FMAlert(Context context) {
        this(context, 0);
    }

    public FMAlert(Context context, int alertType) {
        super(builder(context, alertType));
        cancelText = context.getString(android.R.string.cancel);
        getBuilder().onPositive((dialog, which) -> {
            if (confirmListener != null) confirmListener.onClick(this);
            else dismiss();
        }).onNegative((dialog, which) -> {
            if (cancelListener != null) cancelListener.onClick(this);
            else cancel();
        });
    }

    private static Builder builder(Context context, int alertType) {
        Builder builder = new Builder(context).title(" ").autoDismiss(false);
        if (alertType == 5) return builder.progress(true, 0);
        return builder.positiveText(android.R.string.ok);
    }

    public FMAlert setTitleText(String text) {
        setTitle(text);
        return this;
    }

    public FMAlert setContentText(String text) {
        setContent(text);
        return this;
    }

    public FMAlert setConfirmText(String text) {
        setActionButton(DialogAction.POSITIVE, text);
        return this;
    }

    public FMAlert setCancelText(String text) {
        cancelText = text;
        if (showCancel) setActionButton(DialogAction.NEGATIVE, text);
        return this;
    }

    public FMAlert showCancelButton(boolean show) {
        showCancel = show;
        setActionButton(DialogAction.NEGATIVE, show ? cancelText : null);
        return this;
    }

    public FMAlert setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public FMAlert setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public void dismissWithAnimation() {
        dismiss();
    }

    public ProgressHelper getProgressHelper() {
        return new ProgressHelper();
    }
}
