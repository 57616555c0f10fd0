/*
 * Settings screen whose one action besides back is logging out. The logout button is shown only if
 * WebViewUtils.isLogin() held when the screen was created. Logging out clears isLogin, removes the
 * token, agent id, user id and two per-site keys, clears WebView cookies, posts LoginOutEvent and
 * closes the screen.
 */
package com.c3.jbz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.c3.jbz.R;
import com.c3.jbz.activity.base.SwipeBackMainActivity;
import com.c3.jbz.eventbus.LoginOutEvent;
import com.c3.jbz.util.SPUtils;
import com.c3.jbz.util.WebViewUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置页：登录时可以退出登录。
 */
public class SettingActivity extends SwipeBackMainActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.ll_header).setBackgroundColor(mainColor);
        ((TextView) findViewById(R.id.tv_title)).setText("设置");
        findViewById(R.id.iv_back).setOnClickListener(this);
        View btnLogout = findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);
        btnLogout.setVisibility(WebViewUtils.isLogin() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    /** 清除保存的登录信息和 cookie */
    private void logout() {
        SPUtils sp = SPUtils.getInstance();
        // isLogin is written as false rather than removed, so readers get false whatever default
        // they pass.
        sp.putBoolean("isLogin", false);
        sp.remove("token");
        sp.remove("agentId");
        sp.remove("KEY_USERID");
        sp.remove("JBZ_token_9467");
        sp.remove("Ucenter_userInfo_9467");
        WebViewUtils.removeAllCookie(this);
        EventBus.getDefault().post(new LoginOutEvent());
        finish();
    }
}
