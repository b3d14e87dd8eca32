/*
 * Menu screen for the test tools: viewOnClick maps each of four buttons to an Intent starting the
 * matching BLE, BLE factory, OTA or database test activity, and other view ids do nothing. Each
 * activity starts without extras and without a result request.
 */
package com.alteto.fd010.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alteto.fd010.R;
import com.alteto.fd010.ui.activity.BaseActivity;

public class TestEntryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_test_entry);
    }

    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_test_entry_ble :
                startActivity(new Intent(this, TestBleActivity.class));
                break;
            case R.id.btn_test_entry_ble_factory :
                startActivity(new Intent(this, TestBleFactoryActivity.class));
                break;
            case R.id.btn_test_entry_ota :
                startActivity(new Intent(this, TestOtaActivity.class));
                break;
            case R.id.btn_test_entry_db :
                startActivity(new Intent(this, TestDBActivity.class));
                break;
        }
    }
}
