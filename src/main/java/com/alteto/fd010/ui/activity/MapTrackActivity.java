/*
 * Lets the user pick a tracking target, save it or clear it, and then opens the real-time map
 * screen. Three resource arrays describe the targets: entry i of each gives one target's name,
 * unit and default number. initDrawerView fills two text views and a number field, either from a
 * saved choice or from entry 0. A list dialog can replace all three with another entry. The
 * checkbox decides what startTrack does: if ticked it writes the shown values to shared
 * preferences, otherwise it clears them. Touching the choice, the number row or the number field
 * ticks the box.
 */
package com.alteto.fd010.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.zensatix.map.ui.MapTrackRealActivity;
import com.alteto.fd010.R;
import com.alteto.fd010.utils.ToastUtil;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

public class MapTrackActivity extends BaseActivity {
    private final String TAG = getClass().getName();
    private CheckBox checkbox;

    /**
     * Parallel arrays filled in initDrawerView; the dialog and adapter index all three with one
     * list position.
     */
    private String[] data = null;
    private String[] data_comp = null;
    private int[] data_num = null;
    /**
     * Index of the entry whose radio button shows as checked in the dialog. onCreate resets it to
     * 0 and only a list item click changes it afterwards.
     */
    private int curPosition = 0;

    private TextView choice_tv;
    private TextView company_tv;
    private EditText num_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized with the application context before the layout is inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.act_layout_map_track_set);
        setTitle(R.string.track_set_title);
        curPosition = 0;
        // Must follow setContentView, because every findViewById inside it needs the inflated
        // layout.
        initDrawerView();
    }

    private void initDrawerView(){
        checkbox = (CheckBox) findViewById(R.id.act_map_track_cb);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG,"checkbox--->"+isChecked);
            }
        });
        data = getResources().getStringArray(R.array.act_map_track_data);
        data_comp = getResources().getStringArray(R.array.act_map_track_data_comp);
        data_num = getResources().getIntArray(R.array.act_map_track_data_num);

        company_tv = (TextView) findViewById(R.id.act_map_track_choice_comp_tv);
        // No layout pass has run yet during onCreate, so this usually logs 0.
        Log.i(TAG,"company_tv.getHeight()--->"+company_tv.getHeight());
        choice_tv = (TextView) findViewById(R.id.act_map_track_choice_tv);
        num_et = (EditText) findViewById(R.id.act_map_track__num_tv);
        // Returning false lets the EditText still handle the touch, so it gains focus and places
        // the cursor while the box becomes ticked.
        num_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                checkbox.setChecked(true);
                return false;
            }
        });
        //读取之前设置的数据
        String targetNameTemp = SharedPreferencesUtils.getSharedStringData(this, SharedPreferencesUtils.MAP_TARGET_NAME);
        String targetUnitTemp = SharedPreferencesUtils.getSharedStringData(this, SharedPreferencesUtils.MAP_TARGET_UNIT);
        int targetNumTemp = SharedPreferencesUtils.getSharedIntData(this, SharedPreferencesUtils.MAP_TARGET_NUM);
        // A non-null saved name means an earlier start saved a target. Clearing writes null, so
        // after a clear this takes the default branch.
        if(targetNameTemp !=null){
            company_tv.setText(targetUnitTemp);
            choice_tv.setText(targetNameTemp);
            String temp = String.valueOf(targetNumTemp);
            num_et.setText(temp);
            // Puts the cursor after the last digit so typing appends to the number.
            num_et.setSelection(temp.length());
            checkbox.setChecked(true);
        }else{
            company_tv.setText(data_comp[0]);
            choice_tv.setText(data[0]);
            String temp = String.valueOf(data_num[0]);
            num_et.setText(temp);
            num_et.setSelection(temp.length());
        }
    }

    /**
     * Vibrates on every press, then either saves or clears the target and opens
     * MapTrackRealActivity. An empty or zero number returns before anything is saved or started.
     */
    private void startTrack() {
        virbate();
        if (checkbox.isChecked()){
            String name = choice_tv.getText().toString().trim();
            String unit = company_tv.getText().toString().trim();
            String num = num_et.getText().toString().trim();
            LogUtils.i(TAG, "name:" + name + ", unit:" + unit + ", num:" + num);
            if(TextUtils.isEmpty(num)){
                ToastUtil.makeText(this, R.string.track_toast_empty, Toast.LENGTH_SHORT).show();
                return;
            }else {
                // Leading zeros disappear here, so "05" is saved as 5.
                int iNum = Integer.parseInt(num);
                if(iNum == 0){
                    ToastUtil.makeText(this, R.string.track_toast_zero, Toast.LENGTH_SHORT).show();
                    return;
                }
                //保存到偏好
                SharedPreferencesUtils.setSharedStringData(this, SharedPreferencesUtils.MAP_TARGET_NAME, name);
                SharedPreferencesUtils.setSharedStringData(this, SharedPreferencesUtils.MAP_TARGET_UNIT, unit);
                SharedPreferencesUtils.setSharedIntData(this, SharedPreferencesUtils.MAP_TARGET_NUM, iNum);
            }
        }else{
            //清除上次保存的数据
            SharedPreferencesUtils.setSharedStringData(this, SharedPreferencesUtils.MAP_TARGET_NAME, null);
            SharedPreferencesUtils.setSharedStringData(this, SharedPreferencesUtils.MAP_TARGET_UNIT, null);
            SharedPreferencesUtils.setSharedIntData(this, SharedPreferencesUtils.MAP_TARGET_NUM, 0);
        }
        Intent intent = new Intent(MapTrackActivity.this, MapTrackRealActivity.class);
        startActivity(intent);
    }
    
    private void virbate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds.
        vibrator.vibrate(200);
    }

    /**
     * Routes clicks by view id. Picking a target or tapping the number row ticks the checkbox
     * first, so a later start saves the values.
     */
    public void viewOnClick(View v){
        switch (v.getId()) {
            case R.id.topbar_btn_back:
                finish();
            break;
            case R.id.act_map_track_choice_tv:
                checkbox.setChecked(true);
                dataChoiceDialog();
            break;
            case R.id.act_map_track__num_lay:
                checkbox.setChecked(true);
                num_et.setFocusable(true);
                //显示输入法
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard when it is hidden and hides it when it is
                // shown.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.track_set_start:
                startTrack();
                break;
        }
    }

    @SuppressLint("InflateParams")
    private void dataChoiceDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_map_set_target, null);
        final AlertDialog dialog =new  AlertDialog.Builder(this).create();
        // The custom layout is set only after show(), so the dialog's own content setup at show
        // time cannot replace it.
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);

        ListView listView = (ListView) layout.findViewById(R.id.listview);

        listView.setAdapter(new MyAdapter(this));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                LogUtils.i(TAG,"onItemClick");
                // A tap copies the entry's name, unit and default number into the form and
                // overwrites any number the user typed. Storing the position makes the radio
                // buttons follow the choice the next time the dialog opens.
                curPosition = position;
                choice_tv.setText(data[position]);
                company_tv.setText(data_comp[position]);
                String temp = String.valueOf(data_num[position]);
                num_et.setText(temp);
                num_et.setSelection(temp.length());
                dialog.dismiss();
            }
        });
    }

    /**
     * 隐藏输入法
     */
    public void hideKeyboard(View tokenView) {
        // With no view given it falls back to the focused view, and does nothing if no view has
        // focus.
        if (tokenView == null) {
            tokenView = getCurrentFocus();
            if (tokenView == null) {
                return;
            }
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(tokenView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Caches a row's two child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    public final class ViewHolder{
        public TextView title;
        public RadioButton radioButton;
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count comes from data alone, while the click handler also indexes data_comp
            // and data_num by the same position.
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.listview_item_map_settarget, null);
                holder = new ViewHolder();
                holder.title=(TextView)convertView.findViewById(R.id.describe);
                holder.radioButton=(RadioButton)convertView.findViewById(R.id.track_target_rb);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            // Set on every bind because rows are recycled; a reused row would otherwise keep the
            // checked state of the entry it last showed.
            holder.radioButton.setChecked((curPosition)==position);
            holder.title.setText(data[position]);

            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy--->");
    }
}
