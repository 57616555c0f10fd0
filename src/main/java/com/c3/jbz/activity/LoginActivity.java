/*
 * Runs a WeChat-based sign-in screen. A tap on the login button locks the button, shows a progress
 * dialog and asks WXEntryActivity for the WeChat user, then sends that user's ids, avatar and
 * nickname to ApiLoader.reqAppAuth. The server reply decides the outcome. Success stores the
 * token, agent id and login flag through SPUtils, posts a LoginEvent and closes the screen. Code
 * 560000 stores the agent id and passes the WeChat user on to BindInfoActivity. Any other reply
 * shows the error and unlocks the button. The agreement line carries two clickable spans that open
 * bundled HTML pages in WebViewActivity.
 */
package com.c3.jbz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.c3.jbz.R;
import com.c3.jbz.activity.base.SwipeBackMainActivity;
import com.c3.jbz.app.C3App;
import com.c3.jbz.bean.AppAuthBean;
import com.c3.jbz.bean.WXUserInfo;
import com.c3.jbz.eventbus.LoginEvent;
import com.c3.jbz.http.ApiCallback;
import com.c3.jbz.http.ApiLoader;
import com.c3.jbz.util.DialogUtil;
import com.c3.jbz.util.LightStatusBarUtils;
import com.c3.jbz.util.SPUtils;
import com.c3.jbz.util.ToolbarUtil;
import com.c3.jbz.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends SwipeBackMainActivity {

    /**
     * Request code compared in onActivityResult together with result code 2.
     */
    private static final int BIND_INFO = 1;

    @BindView(R.id.iv_back)
    ImageButton ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.topBar)
    FrameLayout topBar;

    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.btn_login)
    TextView btnLogin;
    @BindView(R.id.tv_agreement)
    TextView tvAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, since binding looks up views in the
        // window's decor view.
        setContentView(R.layout.activity_login);
        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
        ButterKnife.bind(this);
        // initUIStyle touches topBar, so it has to run after bind has filled that field.
        initUIStyle();

        tvAgreement.setHighlightColor(getResources().getColor(R.color.transparent)); //设置点击后的颜色为透明，否则会一直出现高亮
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
        String text = getResources().getString(R.string.login_agreement);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        // Span offsets are fixed character indexes into the string resource: characters 19 to 25
        // open the first page, and the last six characters open the second. For a 40-character
        // string the second span covers 34 to 39. The string must be at least 26 characters long,
        // or setSpan throws.
        spannableString.setSpan(new TextClick("1"), 19, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextClick("2"), text.length() - 6, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(spannableString);
    }

    private void initUIStyle() {
        // The saved main colour falls back to the given default when nothing is stored.
        // Color.parseColor throws IllegalArgumentException if a stored value is not a valid colour
        // string.
        mainColor = Color.parseColor(SPUtils.getInstance().getString("mainColor", "#FF3A393E"));
        LightStatusBarUtils.setLightStatusBar(this, false);
        ToolbarUtil.setColor(this, mainColor);
        topBar.setBackgroundColor(mainColor);
    }


    /**
     * One handler serves both views and switches on the clicked id.
     */
    @OnClick({R.id.btn_login, R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that leaving the screen uses the same transition as the
        // on-screen back button instead of the system default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void login() {
        // The button is locked before the WeChat request so that repeated taps cannot start a
        // second login. The success path and the failure paths unlock it through
        // enableLoginButton.
        btnLogin.setClickable(false);
        btnLogin.setBackground(getResources().getDrawable(R.drawable.btn_green_pressed_shape));
        DialogUtil.showProgressDialog(this, "");
        WXEntryActivity.wxLogin(this, C3App.mWxApi, new WXEntryActivity.WXLoginStateListener() {
            @Override
            public void onSuccess(final WXUserInfo wxUserInfo) {
                wxLogin(wxUserInfo);
            }

            @Override
            public void onFail(String message) {
                enableLoginButton();
                DialogUtil.dismissProgressDialog();
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /** 登录按钮恢复可点击 */
    private void enableLoginButton() {
        btnLogin.setClickable(true);
        btnLogin.setBackground(getResources().getDrawable(R.drawable.btn_green_selector));
    }

    private void wxLogin(final WXUserInfo wxUserInfo) {
        // After the two fixed app ids, the WeChat fields go to the server in this order: unionid,
        // openid, avatar URL, nickname.
        ApiLoader.reqAppAuth("YOUR_APP_ID", "YOUR_WX_APP_ID", wxUserInfo.getUnionid(),
                wxUserInfo.getOpenid(), wxUserInfo.getHeadimgurl(), wxUserInfo.getNickname(),
                new ApiCallback<AppAuthBean>() {
                    @Override
                    public void onNext(AppAuthBean bean) {
                        // Login state is saved before LoginEvent is posted, so subscribers that
                        // read SPUtils on the event see the new token and agent id.
                        if(bean.isSuccess()){
                            SPUtils.getInstance().putString("token", bean.getToken());
                            SPUtils.getInstance().putString("agentId", bean.getAgentId());
                            SPUtils.getInstance().putBoolean("isLogin", true);
                            SPUtils.getInstance().putString("KEY_USERID", bean.getAgentId());
                            EventBus.getDefault().post(new LoginEvent());
                            enableLoginButton();
                            finish();
                        }else if(bean.getCode() == 560000){
                            SPUtils.getInstance().putString("agentId", bean.getAgentId());
                            SPUtils.getInstance().putString("KEY_USERID", bean.getAgentId());
                            Intent intent = new Intent(LoginActivity.this, BindInfoActivity.class);
                            intent.putExtra("wxUserInfo", wxUserInfo);
                            intent.putExtra("jbzAuthCode", bean.getJbzAuthCode());
                            // needZmr is added only when non-null, so the receiving screen sees a
                            // missing extra rather than a null one.
                            if(bean.getNeedZmr() != null){
                                intent.putExtra("needZmr", bean.getNeedZmr());
                            }
                            startActivity(intent);
                            finish();
                        }else{
                            // Any other failure shows a toast and gives the button back, so the
                            // user can try again.
                            Toast.makeText(LoginActivity.this, bean.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            enableLoginButton();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is dismissed here too, so this path does not depend on
                        // onCompleted being called.
                        DialogUtil.dismissProgressDialog();
                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        enableLoginButton();
                    }

                    @Override
                    public void onCompleted() {
                        // Closes the progress dialog for replies that reached onNext, whose
                        // branches do not dismiss it themselves.
                        DialogUtil.dismissProgressDialog();
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 for BIND_INFO is handled; it reports success, unlocks the button and
        // closes the login screen.
        if (requestCode == BIND_INFO && resultCode == 2) {
            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            enableLoginButton();
            finish();
        }
    }

    /**
     * Click target for one part of the agreement text. Type "1" or "2" selects which bundled page
     * opens, and any other value does nothing.
     */
    private class TextClick extends ClickableSpan {

        private String type;

        public TextClick(String type) {
            this.type = type;
        }

        @Override
        public void onClick(View widget) {
            if (type.equals("1")) {
                startActivity(new Intent(LoginActivity.this, WebViewActivity.class).putExtra("webUrl", "file:///android_asset/UserOprationAgreement.html").putExtra("title", getResources().getString(R.string.user_opration_agreement)));
            } else if (this.type.equals("2")) {
                startActivity(new Intent(LoginActivity.this, WebViewActivity.class).putExtra("webUrl", "file:///android_asset/UserPriviceAgreement.html").putExtra("title", getResources().getString(R.string.user_privice_agreement)));
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides the default drawing without calling super, so the link text gets no
            // underline and takes only the green colour.
            ds.setColor(getResources().getColor(R.color.green));
        }
    }
}
