/*
 * A single shared instance builds centred dialogs of two kinds. Confirmation dialogs come from a
 * layout that must hold views with the ids dialog_ok and dialog_cancel. A tap on either view
 * dismisses the dialog and reports BUTTON_POSITIVE or BUTTON_NEGATIVE to a
 * DialogInterface.OnClickListener, and a cancel reports BUTTON_NEGATIVE too. Picker dialogs read
 * the current value from a TextView, preset a wheel picker from it, and on OK pass the picked
 * value and its type to a ResultCallback. Only the BLE connect-failed dialog is remembered between
 * calls.
 */
package com.alteto.fd010.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alteto.fd010.Constants;
import com.alteto.fd010.R;
import com.alteto.fd010.ui.view.wheel.IWheelPicker;
import com.alteto.fd010.ui.view.wheel.WheelBirthPicker;
import com.alteto.fd010.ui.view.wheel.WheelUserInfoPicker;
import com.alteto.fd010.ui.view.wheel.WheelView;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

public class DialogUtil {
    private static final String TAG = "DialogUtil";
    /**
     * Created lazily on the first getInstance call.
     */
    private static DialogUtil instance = null;

    private DialogUtil() {

    }

    public static DialogUtil getInstance() {
        if (instance == null) {
            synchronized (DialogUtil.class) {
                instance = new DialogUtil();
            }
        }
        return instance;
    }

    /**
     * These wrappers differ only in layout, and each returns null when the activity is already
     * destroyed.
     */
    public Dialog showDownloadManagerNotEnableDialog(Activity context, OnClickListener listener) {
        return showDialog(context, listener, R.layout.dialog_layout_download_manager_enable);
    }

    public Dialog showBleDisconnectDialog(Activity context, OnClickListener listener) {
        return showDialog(context, listener, R.layout.dialog_layout_ble_disconnect);
    }

    public Dialog showFactoryResetDialog(Activity context, OnClickListener listener) {
        return showDialog(context, listener, R.layout.dialog_layout_factory_reset);
    }

    public Dialog showBleNotOpenDialog(Activity context, OnClickListener listener) {
        return showDialog(context, listener, R.layout.dialog_layout_ble_not_open);
    }

    /**
     * Remembered so that a repeated failure reuses the dialog still on screen instead of stacking
     * a second one.
     */
    Dialog bleConnectFailedDialog;

    public Dialog showBleConnectFailedDialog(Activity context, OnClickListener listener) {
        // A new dialog is built when none exists or the last one is no longer showing. A second
        // call while it shows returns the same dialog and ignores the new listener.
        if (bleConnectFailedDialog == null || !bleConnectFailedDialog.isShowing()) {
            bleConnectFailedDialog = showDialog(context, listener, R.layout.dialog_layout_ble_connect_failed);
        }
        return bleConnectFailedDialog;
    }

    public void dismissBleConnectFailedDialog() {
        // The field is not cleared; the next show call sees that the dialog is not showing and
        // rebuilds it.
        if (bleConnectFailedDialog != null && bleConnectFailedDialog.isShowing()) {
            bleConnectFailedDialog.dismiss();
        }
    }

    public Dialog showNewFirmewareVersionDialog(Activity context, String newVersion, String updateDetail, OnClickListener listener) {
        // The firmware note only fills in the notice text. Because it is not cancelable, the back
        // key and outside touches do nothing, and only the buttons close it.
        Dialog dialog = showDialog(context, listener, R.layout.dialog_layout_firmware_upgrade_note);
        if (null != dialog) {
            TextView text = (TextView) dialog.findViewById(R.id.firmware_update_dialog_notice);
            text.setText(updateDetail);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    public Dialog showNewAppVersionDialog(Activity context, String newVersion, String updateDetail, OnClickListener listener) {
        return showNewVersionDialog(context, R.string.about_check_version_app_update, newVersion, updateDetail, listener);
    }

    public Dialog showNewVersionDialog(Activity context, int titleResId, final String newVersion, String updateDetail, OnClickListener listener) {
        Dialog dialog = null;
        dialog = showDialog(context, listener, R.layout.dialog_layout_apk_version_check);
        if (null != dialog) {
            TextView text = (TextView) dialog.findViewById(R.id.dialog_factory_reset_content);
            text.setText(updateDetail);
            TextView titleTextView = (TextView) dialog.findViewById(R.id.dialog_factory_reset_title);
            titleTextView.setText(titleResId);

            // The key is built per title resource, so each version dialog keeps its own ignore
            // record. The stored value is the ignored version string, and unchecking the box
            // writes null.
            final String ignoreTag = SharedPreferencesUtils.APP_VERSION_NOT_UPDATE + titleResId;

            final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.dialog_apk_version_check_cb);

            // 判断是否需要显示
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferencesUtils.setSharedStringData(BandApplication.getAppContext(), ignoreTag, isChecked?newVersion:null);
                }
            });
            // The listener is attached before setChecked, so restoring a checked box fires it and
            // rewrites the same version.
            String ignoreVersion = SharedPreferencesUtils.getSharedStringData(BandApplication.getAppContext(), ignoreTag);
            // Checked only when this very version was ignored before; a box ignored for an older
            // version shows unchecked, so nothing is written until the user taps it.
            checkBox.setChecked(!TextUtils.isEmpty(ignoreVersion) && ignoreVersion.equals(newVersion));// 如果此版本已被记录，则默认checked
            // Tapping the label toggles the box, which fires the listener just like a direct tap.
            dialog.findViewById(R.id.dialog_apk_version_check_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }
        return dialog;
    }

    public interface ResultCallback {
        void onResult(String value, int type);
    }

    /**
     * Shared by the OK and Cancel views. dismiss() does not invoke the dialog's cancel listener,
     * so each tap reports only once, and any view other than dialog_ok counts as negative.
     */
    private class BtOnClickListener implements View.OnClickListener {
        private Dialog mDialog;
        private OnClickListener mOnClickListener;

        public BtOnClickListener(Dialog dialog, OnClickListener listener) {
            mDialog = dialog;
            mOnClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            if (v.getId() == R.id.dialog_ok) {
                mOnClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
            } else {
                mOnClickListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
            }
        }
    }

    /**
     * Returns null without showing anything when the activity is destroyed, so callers that touch
     * the result must check it. If show() throws, the exception is printed and the unshown dialog
     * is still returned.
     */
    private Dialog showDialog(final Activity context, final OnClickListener listener, int layResId) {
        LogUtils.i(TAG, "showDialog( , , ,)");
        Dialog dialog = null;
        if (context.isDestroyed()) {
            LogUtils.i(TAG, "Show dialog failed! context.isDestroyed() == null");
        } else {
            dialog = new Dialog(context, R.style.dialog);
            Window window = dialog.getWindow();
            LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            dialog.setContentView(layResId);
            View.OnClickListener clickListener = new BtOnClickListener(dialog, listener);
            dialog.findViewById(R.id.dialog_ok).setOnClickListener(clickListener);
            dialog.findViewById(R.id.dialog_cancel).setOnClickListener(clickListener);

            // A cancel, for example by the back key, reports BUTTON_NEGATIVE just as the Cancel
            // view does.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return dialog;
    }

    public void showBirthDialog(TextView textView, Context context, final ResultCallback callback) {
        // Expects text such as "1988/7", which gives year 1988 and month 7. Without a slash after
        // the first character, the picker starts at 1991 and 1. Non-numeric parts around the slash
        // make Integer.valueOf throw NumberFormatException.
        String yearMonth = textView.getText().toString();
        int year = 1991;
        int month = 1;
        int desIndex = yearMonth.indexOf("/");
        if (desIndex > 0) {
            year = Integer.valueOf(yearMonth.substring(0, desIndex));
            month = Integer.valueOf(yearMonth.substring(desIndex + 1));
        }
        Dialog dialog = new Dialog(context, R.style.dialog);
        Window window = dialog.getWindow();
        LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.setContentView(R.layout.dialog_layout_birth);
        WheelView wheelViewYear = (WheelView) dialog.findViewById(R.id.dialog_wheelview_year);
        WheelView wheelViewMonth = (WheelView) dialog.findViewById(R.id.dialog_wheelview_month);
        WheelBirthPicker wheelPickerYM = new WheelBirthPicker(Constants.USER_BIRTH, wheelViewYear, wheelViewMonth);
        wheelPickerYM.initDateTimePicker(year, month);
        // Cancel and the back key both close the dialog without calling the callback; only OK
        // reports.
        DlgBtnOnClickListener listener = new DlgBtnOnClickListener(dialog, wheelPickerYM, callback);
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(listener);
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(listener);
        dialog.show();
    }

    public void showHeightDialog(TextView textView, Context context, final ResultCallback callback) {
        String heightStr = textView.getText().toString();
        int height = 170;
        // The last two characters are taken as a unit suffix, so a text such as "175cm" gives 175,
        // and texts of two characters or fewer keep 170. The wheel receives an offset from
        // USER_INFO_HEIGHT_START rather than the height itself.
        if(heightStr!=null && heightStr.length() > 2){
            height =  Integer.valueOf(heightStr.substring(0, heightStr.length()-2));
        }
        showDialog(context, R.layout.dialog_layout_height, height - Constants.USER_INFO_HEIGHT_START, Constants.USER_HEIGHT,callback);
    }

    public void showWeightDialog(TextView textView, Context context, final ResultCallback callback) {
        String weightStr = textView.getText().toString();
        int weight = 60;
        // Parsing matches height: the last two characters are dropped, short texts keep 60, and
        // the wheel gets the offset from USER_INFO_WEIGHT_START.
        if(weightStr!=null && weightStr.length() > 2){
            weight =  Integer.valueOf(weightStr.substring(0, weightStr.length()-2));
        }
        showDialog(context, R.layout.dialog_layout_weight, weight - Constants.USER_INFO_WEIGHT_START, Constants.USER_WEIGHT,callback);
    }

    public void showGenderDialog(TextView textView, Context context, final ResultCallback callback) {
        String sexStr = textView.getText().toString();
        int sex = 0;
        // Only the exact trimmed text 女 gives 1; anything else, including an empty field, gives 0.
        if(sexStr!=null && sexStr.trim().equals("女")){
            sex = 1;
        }
        showDialog(context, R.layout.dialog_layout_sex, sex, Constants.USER_SEX,callback);
    }

    /**
     * Shared by the height, weight and gender dialogs. The layout must contain dialog_wheelview,
     * dialog_ok and dialog_cancel, and the default index reaches the picker as a decimal string.
     */
    private void showDialog(Context context, int layId, int defaultValue, int type, final ResultCallback callback) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        Window window = dialog.getWindow();
        LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.setContentView(layId);
        WheelView wheelView = (WheelView) dialog.findViewById(R.id.dialog_wheelview);
        WheelUserInfoPicker wheelPicker = new WheelUserInfoPicker(type, wheelView);
        wheelPicker.initDateTimePicker(defaultValue + "", type);
        DlgBtnOnClickListener listener = new DlgBtnOnClickListener(dialog, wheelPicker, callback);
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(listener);
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(listener);
        dialog.show();
    }

    /**
     * OK passes the picker's value string and its label to the callback as value and type, while
     * Cancel only closes. Either way the dialog is dismissed and both references are dropped.
     */
    private class DlgBtnOnClickListener implements View.OnClickListener {
        private Dialog mDialog;
        private IWheelPicker mWheelPicker;
        private ResultCallback mResultCallback;

        public DlgBtnOnClickListener(Dialog dialog, IWheelPicker wheelPicker, ResultCallback listener) {
            mDialog = dialog;
            mWheelPicker = wheelPicker;
            mResultCallback = listener;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_ok) {
                LogUtils.i(TAG, "wheelPicker.getValueString():" + mWheelPicker.getValueString() + ", type:"+mWheelPicker.getLabel());
                if (null != mResultCallback) {
                    mResultCallback.onResult(mWheelPicker.getValueString(), mWheelPicker.getLabel());
                }
            }
            if (null != mDialog) {
                mDialog.dismiss();
                mDialog = null;
                mWheelPicker = null;
            }
        }
    }
}
