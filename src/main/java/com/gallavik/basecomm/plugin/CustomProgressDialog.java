/*
 * Shows one modal loading dialog at a time for an activity, with a frame animation and an optional
 * message. All state is static: the current dialog, its activity, a back-press callback and a
 * cancelable flag, so the static show and close methods act on whichever dialog was created last.
 * showProgessDialog dismisses any previous dialog, builds a new one through createDialog and shows
 * it, while closeProgessDialog dismisses it and clears every static reference. Back presses always
 * reach the callback but close the dialog only while the shared flag is true.
 */
package com.gallavik.basecomm.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.basecomm.R;
import com.gallavik.basecomm.util.LogUtils;

public class CustomProgressDialog extends Dialog {

    private static final String TAG = "CustomProgressDialog";
    /**
     * Static fields shared by all instances; createDialog fills them and closeProgessDialog sets
     * the callback, activity and dialog back to null.
     */
    static OnDialogBackPressed dialogBackPressed = null;
    protected static boolean isCancelable = true;
    protected static Activity mActivity = null;
    private static CustomProgressDialog customProgressDialog = null;

    public interface OnDialogBackPressed {
        void onDialogBackPressedCallBack();
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomProgressDialog(Activity context) {
        super(context);
    }

    public static CustomProgressDialog createDialog(OnDialogBackPressed callback, Activity context) {
        dialogBackPressed = callback;
        // Reset because the flag is static: a false left by an earlier dialog's setCancelable
        // would otherwise block back presses on this one.
        isCancelable = true;
        // With a null activity nothing is built, and whatever dialog is already stored, possibly
        // null, is returned.
        if(context != null) {
            mActivity = context;
            customProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
            customProgressDialog.setContentView(R.layout.customprogressdialog);
            // Touches outside the window never dismiss it; only back presses can, subject to
            // isCancelable.
            customProgressDialog.setCanceledOnTouchOutside(false);
            customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        }
        return customProgressDialog;
    }

    /**
     * Acts on the shared dialog rather than this instance; the layout's loading image must have an
     * AnimationDrawable background, or the cast throws.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (customProgressDialog == null) {
            return;
        }
        ImageView imageView = customProgressDialog.findViewById(R.id.loadingImageView);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }

    /**
     * [Function]
     *     setTitile
     * [Description]
     *     set custom progress dialog's title
     * @param strTitle:dialog title
     */
    public CustomProgressDialog setTitile(String strTitle) {
        return customProgressDialog;
    }

    /**
     * [Function]
     *     setMessage
     * [Description]
     *     set custom progress dialog's content
     * @param strMessage:content of dialog
     */
    public CustomProgressDialog setMessage(String strMessage, boolean btShow) {
        // The text changes only when btShow is true; the shared dialog is returned either way so
        // calls can be chained.
        if (btShow && customProgressDialog != null) {
            TextView tvMsg = customProgressDialog.findViewById(R.id.id_tv_loadingmsg);

            tvMsg.setText(strMessage);
        }
        return customProgressDialog;
    }

    public static CustomProgressDialog showProgessDialog(Activity context) {
        return showProgessDialog(context, "");
    }

    /**
     * [Function]
     *     showProgessDialog
     * [Description]
     *     show custom progress dialog
     * @param context:activity context
     */
    public static CustomProgressDialog showProgessDialog(
            Activity context, String msg) {
        // A finishing or destroyed activity gets no dialog, and the caller receives null.
        if (context.isFinishing() || context.isDestroyed()) {
            return null;
        }
        if(customProgressDialog != null) {
            customProgressDialog.dismiss();
        }

        customProgressDialog = CustomProgressDialog
                .createDialog(null, context);

        TextView tvMsg = customProgressDialog .findViewById(R.id.id_tv_loadingmsg);
        tvMsg.setText(msg);

        if (customProgressDialog != null) {
            customProgressDialog.show();
        }

        return customProgressDialog;
    }

    /**
     * [Function]
     *     closeProgessDialog
     * [Description]
     *     dismiss custom progress dialog
     */
    public static void closeProgessDialog() {
        if (customProgressDialog == null) {
            return;
        }
        if(mActivity != null && (mActivity.isFinishing() || mActivity.isDestroyed())) {
            LogUtils.e(TAG, "closeProgessDialog failed, mActivity.isFinishing():" + mActivity.isFinishing());
            // the activity is going away: hold neither it nor its dialog any longer
            dialogBackPressed = null;
            customProgressDialog = null;
            mActivity = null;
            return;
        }

        LogUtils.i(TAG, "closeProgessDialog success!!!!");
        dialogBackPressed = null;
        customProgressDialog.dismiss();
        customProgressDialog = null;
        mActivity = null;
    }

    public void setCancelable(boolean flag) {
        isCancelable = flag;
        super.setCancelable(flag);
    }

    public void onBackPressed() {
        LogUtils.i(TAG, "onBackPressed============");
        if (dialogBackPressed != null) {
            dialogBackPressed.onDialogBackPressedCallBack();
        }
        if (isCancelable) {
            super.onBackPressed();
        }
    }
}
