/*
 * Shows a web page in a WebView under a header bar whose colour follows the inherited mainColor.
 * The URL and title come from the webUrl and title intent extras. Links tapped in the page load in
 * the same WebView instead of leaving the screen. goBack closes the screen with a slide animation.
 */
package com.c3.jbz.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.c3.jbz.R;
import com.c3.jbz.activity.base.SwipeBackMainActivity;
import com.c3.jbz.util.AppManager;
import com.c3.jbz.util.LightStatusBarUtils;
import com.c3.jbz.util.ToolbarUtil;

public class WebViewActivity extends SwipeBackMainActivity {

    ImageButton ivBack;
    TextView tvTitle;
    RelativeLayout llHeader;

    WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_layout);
        // Registers the activity with AppManager and then binds the views, which must happen
        // before initView touches ivBack, tvTitle and webView.
        AppManager.getAppManager().addActivity(this);
        ButterKnife.bind(this);
        LightStatusBarUtils.setLightStatusBar(this, false);
        ToolbarUtil.setColor(this, mainColor);
        // The header takes the same colour as the toolbar, so the bar and the status area match.
        llHeader.setBackgroundColor(mainColor);
        initView();
    }

    protected void initView() {

        ivBack.setVisibility(View.VISIBLE);
        String webUrl = getIntent().getStringExtra("webUrl");
        webView.loadUrl(webUrl);
        String title = getIntent().getStringExtra("title");
        tvTitle.setText(title);

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        settings.setJavaScriptEnabled(true);

        //如果不单独重写它的话，会默认使用系统自带的浏览器打开网页
        webView.setWebViewClient(new WebViewClient() {

            //点击网页上的链接，需要重新加载新网页的时候调用此方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loading the URL here and returning true keeps every link navigation inside this
                // WebView.
                view.loadUrl(url); //重新加载url  本方法调用后网页在本webview内打开
                return true;
            }
        });
    }

    public void goBack(View view) {
        // Requests the slide-in-left and slide-out-right animation for the transition before
        // finish closes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }
}
