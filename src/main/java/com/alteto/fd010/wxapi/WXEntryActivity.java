/*
 * A relay activity. When started with the boolean extra from set to true, it starts WeChat
 * authorization through WechatAccountManager using request code 1. It then passes whatever result
 * comes back to its own caller and finishes. Any other launch finishes at once.
 */
package com.alteto.fd010.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.wechatsharesdk.WechatAccountManager;

/**
 * 微信登录入口：登录页带 from=true 启动本页，微信授权后把 openid 交回登录页
 */
public class WXEntryActivity extends Activity {
    private static final int REQ_WECHAT_AUTH = 1;

    /**
     * A static check so callers can test for the WeChat app before starting this activity.
     */
    public static boolean isWXAppInstalled(Context context) {
        return WechatAccountManager.isWXAppInstalled(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the flag there is no caller waiting for a result, so nothing is started.
        if (getIntent().getBooleanExtra("from", false)) {
            WechatAccountManager.login(this, REQ_WECHAT_AUTH);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any result reaching this activity is forwarded.
        super.onActivityResult(requestCode, resultCode, data);
        // 授权得到的 openid 原样交回登录页；取消时 data 为空，登录页据此关闭进度框
        setResult(resultCode, data);
        finish();
    }
}
