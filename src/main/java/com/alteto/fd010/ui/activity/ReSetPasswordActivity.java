/*
 * Reuses the register screen and its code-verification step, then resets the password instead of
 * registering. RegisterActivity calls the overridden onVerified after a successful code check, and
 * the account and password fields it filled in submit go into the reset request. On a "10000"
 * answer the page returns to login through backToLogin.
 */
package com.alteto.fd010.ui.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.net.account.HttpAccountAsynTask;
import com.alteto.fd010.R;
import com.gallavik.basecomm.util.LogUtils;

/**
 * 重置密码：与注册同一页面，验证码通过后设新密码
 */
public class ReSetPasswordActivity extends RegisterActivity {
    private static final String TAG = "ReSetPasswordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reset_password_title);
        ((EditText) findViewById(R.id.ed_register_password)).setHint(R.string.reset_password_hint_password);
    }

    @Override
    protected void onVerified() {
        HttpManager.reSetPassword(account, password, new HttpAccountAsynTask.HttpAccountResultListener() {
            @Override
            public void onResult(BaseHttpRespone httpBaseRespone) {
                // Answers arriving after the activity is destroyed are ignored; otherwise the
                // dialog opened in submit is closed here.
                if (!isDestroyed()) {
                    closeProgressDialog();
                    LogUtils.d(TAG, "reSetPassword 返回: " + httpBaseRespone);
                    if (httpBaseRespone == null || httpBaseRespone.getRetcode() == null) {
                        Toast.makeText(ReSetPasswordActivity.this, R.string.login_toast_server_error, Toast.LENGTH_SHORT).show();
                    } else if ("10000".equals(httpBaseRespone.getRetcode().trim())) {
                        backToLogin(R.string.reset_password_toast_success);
                    } else {
                        Toast.makeText(ReSetPasswordActivity.this, R.string.reset_password_toast_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
