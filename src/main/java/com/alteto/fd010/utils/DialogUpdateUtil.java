/*
 * A single shared instance builds the firmware-upgrade dialog, keeps references to its views, and
 * lets callers update its progress and switch it to a finished state. showDialog must run first,
 * because setProgress and setUpdateFinished check the stored views and do nothing before it or
 * after a button press. A press on OK or Cancel reports true or false to the callback, then clears
 * the stored views and dialog, so one dialog serves one upgrade.
 */
package com.alteto.fd010.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.gallavik.basecomm.util.LogUtils;

public class DialogUpdateUtil {
    private static final String TAG = "DialogUpdateUtil";
    /**
     * Created lazily on the first getInstance call and kept in a static field along with its view
     * references.
     */
    private static DialogUpdateUtil instance = null;
    private Dialog mDialog = null;
    private TextView mTitleTextView;
    private TextView mNoticeTextView;
    private TextView mProgressTextView;
    private ProgressBar mProgressBar = null;
    private TextView mOkTextView;
    private TextView mCancelTextView;


    private DialogUpdateUtil(){

    }

    public static DialogUpdateUtil getInstance() {
        if (instance == null) {
            synchronized (DialogUtil.class) {
                instance = new DialogUpdateUtil();
            }
        }
        return instance;
    }

    /**
     * Each call builds a fresh dialog and overwrites the stored references. The back key and
     * outside touches are disabled, so only the OK and Cancel views close it, and both share one
     * listener that reports through updateResultCallback.
     */
    public Dialog showDialog(Context context, UpdateResultCallback updateResultCallback){
        mDialog = new Dialog(context, R.style.dialog);
        Window window = mDialog.getWindow();
        LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        mDialog.setContentView(R.layout.dialog_layout_firmware_upgrade);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        OnClickListener listener = new ResultOnClickListener(updateResultCallback, mDialog);
        mDialog.findViewById(R.id.firmware_update_dialog_ok).setOnClickListener(listener);
        mDialog.findViewById(R.id.firmware_update_dialog_cancel).setOnClickListener(listener);
        mTitleTextView = (TextView) mDialog.findViewById(R.id.firmware_update_dialog_title);
        mNoticeTextView = (TextView) mDialog.findViewById(R.id.firmware_update_dialog_notice);
        mProgressTextView = (TextView) mDialog.findViewById(R.id.firmware_update_dialog_progress_tv);
        mProgressBar = (ProgressBar) mDialog.findViewById(R.id.firmware_update_dialog_progress_pb);
        mOkTextView = (TextView) mDialog.findViewById(R.id.firmware_update_dialog_ok);
        mCancelTextView = (TextView) mDialog.findViewById(R.id.firmware_update_dialog_cancel);

        mDialog.show();
        return mDialog;
    }

    public void setProgress(int progress) {
        // This does nothing once setNull has cleared the views; a value of 42 shows as "42%".
        if (null != mProgressBar && null!=mProgressTextView) {
            mProgressBar.setProgress(progress);
            mProgressTextView.setText(new StringBuilder().append(progress).append("%").toString());
        }
    }

    public void setUpdateFinished() {
        // The OK and Cancel views stand for the whole set, since showDialog assigns all six views
        // together and setNull clears them together. Cancel is made GONE, which leaves OK alone on
        // screen.
        if (null != mOkTextView && null!=mCancelTextView) {
            mTitleTextView.setVisibility(View.INVISIBLE);
            mNoticeTextView.setVisibility(View.VISIBLE);
            mNoticeTextView.setText(R.string.firmware_update_dialog_upgrade_finished);
            mNoticeTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            mProgressTextView.setVisibility(View.INVISIBLE);
            mOkTextView.setVisibility(View.VISIBLE);
            mCancelTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true whenever a dialog reference is held, and keeps that reference. After a button
     * press has cleared it the result is false, but repeated calls before that all return true.
     */
    public boolean dismiss(){
        boolean hasDialog = false;
        if (null!= mDialog){
            mDialog.dismiss();
            hasDialog = true;
        }
        return hasDialog;
    }

    private class ResultOnClickListener implements OnClickListener{
        private UpdateResultCallback mUpdateResultCallback;
        /**
         * This is the listener's own copy of the dialog, cleared together with the outer field so
         * that neither path dismisses it twice.
         */
        private Dialog mDialog;

        public ResultOnClickListener(UpdateResultCallback updateResultCallback, Dialog dialog) {
            mUpdateResultCallback = updateResultCallback;
            mDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // After setNull the callback is null, so any later clicks are ignored.
            if (null != mUpdateResultCallback) {
                switch (v.getId()) {
                    case R.id.firmware_update_dialog_ok:
                        LogUtils.i(TAG, "Upgrade OK...");
                        // On OK the dialog closes before the callback runs; on Cancel the callback
                        // runs first and setNull closes the dialog afterwards.
                        if (null != mDialog) {
                            mDialog.dismiss();
                            mDialog = null;
                            DialogUpdateUtil.this.mDialog = null;
                        }
                        mUpdateResultCallback.onResult(true);
                        setNull();
                        break;
                    case R.id.firmware_update_dialog_cancel:
                        LogUtils.i(TAG, "Upgrade Cancel...");
                        mUpdateResultCallback.onResult(false);
                        setNull();
                        break;
                    default:
                        break;
                }
            }
        }

        private void setNull(){
            // These assignments reach the outer instance's fields, which leaves setProgress and
            // setUpdateFinished inert until showDialog runs again.
            mTitleTextView = null;
            mNoticeTextView = null;
            mProgressTextView = null;
            mProgressBar = null;
            mUpdateResultCallback = null;
            mOkTextView = null;
            mCancelTextView = null;

            if (null != mDialog) {
                mDialog.dismiss();
                mDialog = null;
                DialogUpdateUtil.this.mDialog = null;
            }
        }
    }

    public interface UpdateResultCallback{
        public void onResult(boolean ok);
    }
}
