/*
 * Glue between WebView pages and local preferences: it writes the saved login token from SPUtils
 * into a cookie for a url, clears or flushes cookies with the API that fits the platform version,
 * parses a raw cookie string, and copies user info from the page's localStorage into SPUtils.
 * setCookie and removeAllCookie both finish with flush so changes persist at once.
 */
package com.c3.jbz.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

/**
 * 网页登录状态、Cookie 与本地数据同步
 */
public class WebViewUtils {

    private static final String TOKEN_COOKIE = "JBZ_token_9467";
    private static final String USER_INFO_KEY = "Ucenter_userInfo_9467";

    /** 调试版（debuggable）才开启 WebView 远程调试 */
    public static boolean isDebuggable(Context context) {
        // A bit test on the debuggable flag from the manifest.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** 转义后放入JS单引号字符串 */
    public static String escapeJsString(String text) {
        // Backslashes are escaped first so the ones added for quotes and line breaks are not
        // doubled; for example a'b\c becomes a\'b\\c.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /** 是否已登录 */
    public static boolean isLogin() {
        // An absent key reads as false, so nothing saved counts as logged out.
        return SPUtils.getInstance().getBoolean("isLogin");
    }

    /** 把保存的登录 token 写入该 url 的 cookie */
    public static void setCookie(Context context, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // path=/ sends the cookie with requests to every path on that url's host.
        cookieManager.setCookie(url, TOKEN_COOKIE + "=" + SPUtils.getInstance().getString("token") + "; path=/");
        // Persists the change now instead of waiting for the next periodic sync.
        flush(context);
    }

    /** 清除所有 cookie */
    public static void removeAllCookie(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With a null callback the removal runs asynchronously and its result is not reported.
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            // Below Lollipop the sync manager must exist before CookieManager is used.
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
        }
        flush(context);
    }

    private static void flush(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(context).sync();
        }
    }

    /** 从 "a=b; c=d" 形式的 cookie 串中取 key 的值，没有时返回 "" */
    public static String getTokenBySpitCookies(String key, String cookies) {
        if (TextUtils.isEmpty(cookies)) {
            return "";
        }
        // Keys match exactly and the first match wins; the value keeps everything after the first
        // '=', so key b in "a=1; b=x=y" gives "x=y".
        for (String pair : cookies.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(key)) {
                return kv[1];
            }
        }
        return "";
    }

    /** 把网页 localStorage 里的用户信息保存到 SP */
    public static void writeData(WebView webView) {
        // Runs asynchronously; the callback arrives on the main thread after this method has
        // returned.
        webView.evaluateJavascript("localStorage.getItem('" + USER_INFO_KEY + "')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // 返回值是 JSON 编码的字符串，不存在时为 null
                String data = GsonUtil.GsonToBean(value, String.class);
                // Only a stored value overwrites the preference; a missing item keeps what was
                // saved before.
                if (data != null) {
                    SPUtils.getInstance().putString(USER_INFO_KEY, data);
                }
            }
        });
    }

    /** 回到历史记录的第一页 */
    public static void isLoadIndex(WebBackForwardList list, WebView webView) {
        // Stepping back by the current index lands on entry 0; for example at index 3 it goes back
        // 3 steps.
        webView.goBackOrForward(-list.getCurrentIndex());
    }
}
