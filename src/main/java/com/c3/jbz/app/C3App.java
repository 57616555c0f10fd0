/*
 * Application subclass that keeps a static reference to itself and initialises the utility,
 * WebView cache and WeChat API objects in onCreate. It also builds the H5 page addresses, each of
 * which starts with the domain stored under the SPUtils key domain, or DEFAULT_DOMAIN while that
 * key is missing or empty.
 */
package com.c3.jbz.app;

import android.app.Application;
import android.net.Uri;
import android.webkit.WebView;

import com.blankj.utilcode.util.Utils;
import com.c3.jbz.util.SPUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * 应用入口：初始化工具类、注册微信，提供各个 H5 页面的地址。
 */
public class C3App extends Application {

    /** 微信开放平台的 AppID */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * H5 页面所在的域名，checkUpdate 取到配置前使用 Api.APP_VERSION_CONFIG 的主机
     */
    private static final String DEFAULT_DOMAIN = "https://m.vendor.example";

    public static IWXAPI mWxApi;

    private static C3App instance;
    /** 最近一次加载完成的页面 */
    private WebView webView;

    public static C3App getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        WebViewCacheInterceptorInst.getInstance().init(this);
        // The true argument asks the SDK to check the app signature; registerApp then registers
        // the id with WeChat.
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        mWxApi.registerApp(WX_APP_ID);
    }

    /** 页面地址都以 checkUpdate 保存的 domain 开头 */
    private String getDomain() {
        String domain = SPUtils.getInstance().getString("domain", "");
        return domain == null || domain.isEmpty() ? DEFAULT_DOMAIN : domain;
    }

    /** 站外的 http(s) 页面：主机不是 domain 的主机，不在带 androidInvoker 的 WebView 中打开 */
    public boolean isOtherSite(String url) {
        Uri uri = Uri.parse(url);
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && !Uri.parse(getDomain()).getHost().equalsIgnoreCase(uri.getHost());
    }

    public String getMainPageUrl() {
        return getDomain() + "/mall/index";
    }

    public String getShopCartUrl() {
        return getDomain() + "/mall/cart";
    }

    public String getAppMessageUrl() {
        return getDomain() + "/mall/appMessage";
    }

    public String getMyPersonalUrl() {
        return getDomain() + "/mall/myPersonal";
    }

    public String getFenleiUrl() {
        return getDomain() + "/mall/fenlei";
    }

    /** 客服页地址，%s 为用户 id（KEY_USERID） */
    public String getCustomerUrl() {
        // Returns a format pattern rather than a usable address; callers fill %s, for example with
        // String.format(url, userId).
        return getDomain() + "/kf/chat?userId=%s";
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
