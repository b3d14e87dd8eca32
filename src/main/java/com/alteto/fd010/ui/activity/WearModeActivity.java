/*
 * Lets the user choose how the device is worn (collar, belt or sleeve), shows a matching
 * illustration, and saves the choice in shared preferences under "wear_mode". The saved value is
 * the label text from string resources, not a view id. onCreate fills the three static label
 * fields before building the views, so initWearMode can compare against them. The static
 * getWearMode can be called from other screens. When nothing is saved, it stores the collar label
 * and returns it, loading only that label if it is still null.
 */
package com.alteto.fd010.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.alteto.fd010.R;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

public class WearModeActivity extends BaseActivity {

    private static final String WEAR_MODE = "wear_mode";

    private ImageView illustrationImageView;

    /**
     * These stay null until initConstants runs or getWearMode fills the collar label; any saved
     * preference equals one of these texts.
     */
    private static String WEAR_MODE_COLLAR = null;
    private static String WEAR_MODE_BELT = null;
    private static String WEAR_MODE_SLEEVE = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_layout_wear_mode);
        setTitle(R.string.wear_mode_title);

        // This must run before initWearMode, which calls equals on these fields.
        initConstants();

        RadioGroup radioGroup = initViews();
        initWearMode(radioGroup);
    }

    private void initConstants() {
        WEAR_MODE_COLLAR = getResources().getString(R.string.wear_mode_collar);
        WEAR_MODE_BELT = getResources().getString(R.string.wear_mode_belt);
        WEAR_MODE_SLEEVE = getResources().getString(R.string.wear_mode_sleeve);
    }

    private RadioGroup initViews() {
        illustrationImageView = (ImageView) findViewById(R.id.wear_mode_illustration);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.wear_mode_mode);
        // The listener is attached before initWearMode checks a button, so the initial check also
        // sets the illustration and saves the same mode again.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The group's current checked id is read rather than the checkedId argument. Ids
                // that match no option change nothing.
                int id = group.getCheckedRadioButtonId();
                if (id == R.id.wear_mode_collar) {
                    illustrationImageView.setImageResource(R.drawable.i_picture_collar);
                    saveWearMode(WEAR_MODE_COLLAR);
                } else if (id == R.id.wear_mode_belt) {
                    illustrationImageView.setImageResource(R.drawable.i_picture_belt);
                    saveWearMode(WEAR_MODE_BELT);
                } else if (id == R.id.wear_mode_sleeve) {
                    illustrationImageView.setImageResource(R.drawable.i_picture_sleeve);
                    saveWearMode(WEAR_MODE_SLEEVE);
                }
            }
        });
        return radioGroup;
    }

    private void initWearMode(RadioGroup radioGroup) {
        // getWearMode saves the collar default when no mode is stored, so on a first run collar
        // ends up checked. A saved value that matches no label leaves every button unchecked.
        String wearMode = getWearMode(this);
        if (WEAR_MODE_COLLAR.equals(wearMode)) {
            radioGroup.check(R.id.wear_mode_collar);
        } else if (WEAR_MODE_BELT.equals(wearMode)) {
            radioGroup.check(R.id.wear_mode_belt);
        } else if (WEAR_MODE_SLEEVE.equals(wearMode)) {
            radioGroup.check(R.id.wear_mode_sleeve);
        }
    }

    /**
     * 获取当前佩戴方式
     * @param context
     * @return 如果未设置，会设置默认的佩戴方式
     */
    public static String getWearMode(Context context) {
        // The preference is always read through the application context; the context argument is
        // used only to load the default label.
        String wearMode = SharedPreferencesUtils.getSharedStringData(
                BandApplication.getAppContext(), WEAR_MODE);
        if (TextUtils.isEmpty(wearMode)) {
            // Only the collar label is filled here, so belt and sleeve can still be null when this
            // runs before the activity is created.
            if (WEAR_MODE_COLLAR == null)
                WEAR_MODE_COLLAR = context.getResources().getString(R.string.wear_mode_collar);
            saveWearMode(WEAR_MODE_COLLAR);
            wearMode = WEAR_MODE_COLLAR;
        }
        return wearMode;
    }

    /**
     * 保存佩戴方式
     * @param mode
     */
    private static void saveWearMode(String mode) {
        SharedPreferencesUtils.setSharedStringData(
                BandApplication.getAppContext(), WEAR_MODE, mode);
    }

    public void viewOnClick(View v) {
        if (v.getId() == R.id.topbar_btn_back) {
            finish();
        }
    }

}
