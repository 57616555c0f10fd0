/*
 * Launch screen that makes the first run depend on accepting the user agreement and privacy
 * policy. The IS_FIRST flag, true by default, decides the path: once it is cleared, onCreate goes
 * straight to MainActivity without inflating a layout. On a first run, the agreement text gets two
 * clickable spans that open local HTML pages in WebViewActivity. The enter button clears the flag
 * and continues only when the checkbox is ticked.
 */
package com.c3.jbz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.c3.jbz.R;
import com.c3.jbz.common.Constants;
import com.c3.jbz.util.SPUtils;

/**
 * 启动页：首次启动时需先同意用户协议和隐私政策，之后直接进入 MainActivity。
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.rl_first_info)
    RelativeLayout rlFirstInfo;
    @BindView(R.id.btn_enter_app)
    TextView btnEnterApp;
    @BindView(R.id.cb_agree)
    CheckBox cbAgree;
    @BindView(R.id.tv_agreement)
    TextView tvAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView means ButterKnife.bind never runs on this path, so the
        // bound fields stay null; nothing after the return uses them.
        if (!SPUtils.getInstance().getBoolean(Constants.IS_FIRST, true)) {
            enterApp();
            return;
        }
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        rlFirstInfo.setVisibility(View.VISIBLE);
        btnEnterApp.setOnClickListener(this);

        // 与登录页相同的协议链接：19-26 为用户协议，最后六个字为隐私政策
        tvAgreement.setHighlightColor(getResources().getColor(R.color.transparent));
        // LinkMovementMethod routes taps on the text to the ClickableSpan objects; without it the
        // spans would only change the colour.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        String text = getResources().getString(R.string.login_agreement);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        // Span ends are exclusive, so 19 to 26 covers seven characters; these indices depend on
        // the wording of login_agreement and must change with it.
        spannableString.setSpan(new TextClick("file:///android_asset/UserOprationAgreement.html", R.string.user_opration_agreement), 19, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextClick("file:///android_asset/UserPriviceAgreement.html", R.string.user_privice_agreement), text.length() - 6, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(spannableString);
    }

    @Override
    public void onClick(View view) {
        // The flag is cleared only after the box is ticked, so leaving without agreeing shows this
        // screen again on the next launch.
        if (!cbAgree.isChecked()) {
            Toast.makeText(this, "请先阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
            return;
        }
        SPUtils.getInstance().putBoolean(Constants.IS_FIRST, false);
        enterApp();
    }

    private void enterApp() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 在 WebViewActivity 中打开一个协议页面
     */
    private class TextClick extends ClickableSpan {

        private String url;
        private int titleRes;

        TextClick(String url, int titleRes) {
            this.url = url;
            this.titleRes = titleRes;
        }

        @Override
        public void onClick(View widget) {
            startActivity(new Intent(SplashActivity.this, WebViewActivity.class).putExtra("webUrl", url).putExtra("title", getResources().getString(titleRes)));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the link text gets only the green colour and no underline.
            ds.setColor(getResources().getColor(R.color.green));
        }
    }
}
