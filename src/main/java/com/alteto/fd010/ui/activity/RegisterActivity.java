/*
 * Collects phone number, SMS code and password and, after a network check, sends the code for
 * verification. A "10000" verification answer calls onVerified, which subclasses override; here it
 * registers, and on success backToLogin stores the account and reopens LoginActivity. The progress
 * dialog opened in submit stays up across both requests and is closed when a request fails or the
 * last one answers. account and password are fields set in submit, so onVerified and backToLogin
 * read the values from the latest submit.
 */
package com.alteto.fd010.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.base.BaseUrls;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.net.token.TokenAsynTask;
import com.zensatix.net.net.token.TokenRespone;
import com.zensatix.net.net.verify.VerifyAsynTask;
import com.zensatix.net.util.NetWorkUtils;
import com.alteto.fd010.R;
import com.alteto.fd010.utils.ToastUtil;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

/**
 * 注册页面：手机号、验证码、密码 -> 校验验证码 -> 注册 -> 回到登录页面并填好账号
 */
public class RegisterActivity extends BaseActivity {
    private static final String TAG = "RegisterActivity";
    // LoginActivity 启动时从这里读出上次的账号
    private static final String LAST_LOGIN_ACCOUNT = "last_login_account";
    // 手机号的国家区号
    private static final String ZONE = "86";
    /**
     * Sent through baseHandler when the network check fails.
     */
    private static final int MSG_NETWORK_BAD = 1;
    /**
     * Protected so subclasses' onVerified can send the same account and password.
     */
    protected String account;
    protected String password;
    private EditText accountEditText;
    private EditText codeEditText;
    private EditText passwordEditText;
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_register);
        setTitle(R.string.register_title);
        accountEditText = (EditText) findViewById(R.id.ed_register_account);
        codeEditText = (EditText) findViewById(R.id.ed_register_code);
        passwordEditText = (EditText) findViewById(R.id.ed_register_password);
    }

    /**
     * Clicks on other views are ignored.
     */
    public void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_btn_back:
                finish();
                break;
            case R.id.bt_register_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // The account and code are trimmed but the password is not, so spaces in a password are
        // kept.
        account = accountEditText.getText().toString().trim();
        final String code = codeEditText.getText().toString().trim();
        password = passwordEditText.getText().toString();
        // Checks run in field order and only the first empty field gets a toast; no request is
        // sent.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.makeText(this, R.string.login_toast_account_empty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.makeText(this, R.string.register_toast_code_empty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.makeText(this, R.string.login_toast_password_empty, Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();
            NetWorkUtils.isNetworkAvailable(this, new NetWorkUtils.NetworkStateCallback() {
                @Override
                public void onNetworkState(boolean isNetWell) {
                    if (isNetWell) {
                        HttpManager.verify(BaseUrls.appid, account, ZONE, code, mVerifyResultListener);
                    } else {
                        // The failure goes through baseHandler, which closes the dialog and shows
                        // the toast.
                        baseHandler.obtainMessage(MSG_NETWORK_BAD).sendToTarget();
                    }
                }
            });
        }
    }

    private final VerifyAsynTask.HttpVerifyResultListener mVerifyResultListener = new VerifyAsynTask.HttpVerifyResultListener() {
        @Override
        public void onResult(BaseHttpRespone httpBaseRespone) {
            if (!isDestroyed()) {
                LogUtils.d(TAG, "verify 返回: " + httpBaseRespone);
                if (httpBaseRespone == null || httpBaseRespone.getRetcode() == null) {
                    closeProgressDialog();
                    Toast.makeText(RegisterActivity.this, R.string.login_toast_server_error, Toast.LENGTH_SHORT).show();
                } else if ("10000".equals(httpBaseRespone.getRetcode().trim())) {
                    onVerified();
                } else {
                    closeProgressDialog();
                    Toast.makeText(RegisterActivity.this, R.string.register_toast_code_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 验证码通过后注册
     */
    protected void onVerified() {
        HttpManager.regiest(account, password, new TokenAsynTask.HttpTokenResultListener() {
            @Override
            public void onResult(TokenRespone tokenRespone) {
                if (!isDestroyed()) {
                    closeProgressDialog();
                    if (tokenRespone == null) {
                        Toast.makeText(RegisterActivity.this, R.string.login_toast_server_error, Toast.LENGTH_SHORT).show();
                    } else if (tokenRespone.getRetcode() == 10000) {
                        backToLogin(R.string.register_toast_success);
                    } else {
                        LogUtils.d(TAG, "regiest 返回: " + tokenRespone);
                        Toast.makeText(RegisterActivity.this, R.string.register_toast_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 回到登录页面，账号已填好
     */
    protected void backToLogin(int toastResId) {
        Toast.makeText(this, toastResId, Toast.LENGTH_SHORT).show();
        // Stored under the key LoginActivity reads, so the account field is filled there.
        SharedPreferencesUtils.setSharedStringData(BandApplication.getAppContext(), LAST_LOGIN_ACCOUNT, account);
        Intent intent = new Intent(this, LoginActivity.class);
        // 重建下面的登录页面，让它重新读出账号
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing removes the register page, so Back from login does not return here.
        finish();
    }

    protected void showProgressDialog() {
        // Any earlier dialog is dismissed first, so repeated submits never stack dialogs.
        closeProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(getString(R.string.register_progress));
        mProgressDialog.show();
    }

    protected void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void baseHandler(Message msg) {
        if (msg.what == MSG_NETWORK_BAD) {
            closeProgressDialog();
            ToastUtil.makeText(this, R.string.toast_network_unavailable, Toast.LENGTH_SHORT).show();
        }
        // The parent handler still receives every message, including MSG_NETWORK_BAD.
        super.baseHandler(msg);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog window from outliving the activity.
        closeProgressDialog();
        super.onDestroy();
    }
}
