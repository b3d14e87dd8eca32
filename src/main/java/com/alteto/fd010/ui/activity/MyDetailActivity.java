/*
 * Shows the same screen as FriendDetailActivity and only changes the title after the parent's
 * onCreate has built the view.
 */
package com.alteto.fd010.ui.activity;

import android.os.Bundle;

import com.alteto.fd010.R;

/**
 * 我的详情：与好友详情同一界面和请求，由 MomentsActivity 传入自己的 userid、url 和 select="1"
 */
public class MyDetailActivity extends FriendDetailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_detail_title);
    }
}
