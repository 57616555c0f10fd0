/*
 * Binds a mobile number to a WeChat login that has not been linked yet. The screen takes
 * jbzAuthCode and a needZmr flag from its intent. The user can request a verification code for the
 * typed number, then submit the number, code, auth code and, when the field is shown and filled, a
 * referrer to the login request. On success it writes the login keys, posts LoginEvent and
 * finishes with result code 2; on failure it only shows a toast. Each request shows a progress
 * dialog that is dismissed in both onCompleted and onError.
 */
package com.c3.jbz.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.c3.jbz.R;
import com.c3.jbz.activity.base.SwipeBackMainActivity;
import com.c3.jbz.bean.BaseBean;
import com.c3.jbz.bean.LoginBean;
import com.c3.jbz.eventbus.LoginEvent;
import com.c3.jbz.http.ApiCallback;
import com.c3.jbz.http.ApiLoader;
import com.c3.jbz.util.DialogUtil;
import com.c3.jbz.util.SPUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信用户首次登录：绑定手机号（验证码），需要时填写推荐人。
 */
public class BindInfoActivity extends SwipeBackMainActivity implements View.OnClickListener {

    /**
     * Site id sent with both the code request and the bind request; the same suffix appears on the
     * per-site keys that SettingActivity removes on logout.
     */
    private static final String SITE_ID = "9467";

    private EditText etMobile;
    private EditText etCode;
    private EditText etZmr;
    /**
     * Read once in onCreate and put into the bind map as is, even when the intent carried no
     * value.
     */
    private String jbzAuthCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_info);
        RelativeLayout llHeader = findViewById(R.id.ll_header);
        llHeader.setBackgroundColor(mainColor);
        ImageButton ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("绑定手机号");
        etMobile = findViewById(R.id.et_mobile);
        etCode = findViewById(R.id.et_code);
        etZmr = findViewById(R.id.et_zmr);
        findViewById(R.id.btn_send_code).setOnClickListener(this);
        findViewById(R.id.btn_bind).setOnClickListener(this);

        jbzAuthCode = getIntent().getStringExtra("jbzAuthCode");
        // 推荐人只在服务端要求时填写
        etZmr.setVisibility(getIntent().getBooleanExtra("needZmr", false) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_send_code:
                sendCode();
                break;
            case R.id.btn_bind:
                bind();
                break;
        }
    }

    /**
     * Only checks that the trimmed number is non-empty; any other check is left to the server,
     * whose message is shown when success is false.
     */
    private void sendCode() {
        String mobile = etMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        DialogUtil.showProgressDialog(this, "");
        ApiLoader.reqSendValidCode(SITE_ID, mobile, new ApiCallback<BaseBean>() {
            @Override
            public void onNext(BaseBean bean) {
                Toast.makeText(BindInfoActivity.this, bean.isSuccess() ? "验证码已发送" : bean.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCompleted() {
                DialogUtil.dismissProgressDialog();
            }

            @Override
            public void onError(Throwable error) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(BindInfoActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both the number and the code must be non-empty after trimming or nothing is sent; for
     * example, a number typed with surrounding spaces is sent without them.
     */
    private void bind() {
        String mobile = etMobile.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("siteId", SITE_ID);
        map.put("mobile", mobile);
        map.put("validCode", code);
        map.put("jbzAuthCode", jbzAuthCode);
        String zmr = etZmr.getText().toString().trim();
        // The referrer is sent only when onCreate made the field visible and it holds text, so a
        // hidden field contributes nothing even if it has a value.
        if (etZmr.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(zmr)) {
            map.put("zmr", zmr);
        }
        DialogUtil.showProgressDialog(this, "");
        ApiLoader.reqLogin(map, new ApiCallback<LoginBean>() {
            @Override
            public void onNext(LoginBean bean) {
                if (bean.isSuccess()) {
                    // 与 LoginActivity 保存相同的登录信息
                    SPUtils.getInstance().putString("token", bean.getToken());
                    SPUtils.getInstance().putString("agentId", bean.getAgentId());
                    SPUtils.getInstance().putBoolean("isLogin", true);
                    // KEY_USERID gets the agent id, the value SettingActivity removes and the
                    // customer page URL takes as user id.
                    SPUtils.getInstance().putString("KEY_USERID", bean.getAgentId());
                    // The event is posted and setResult(2) is called before finish, so subscribers
                    // react and the caller receives the result code.
                    EventBus.getDefault().post(new LoginEvent());
                    setResult(2);
                    finish();
                } else {
                    Toast.makeText(BindInfoActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCompleted() {
                DialogUtil.dismissProgressDialog();
            }

            @Override
            public void onError(Throwable error) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(BindInfoActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
