/*
 * Provides static entry points, one per backend call. Each method builds an Observable from the
 * shared ApiService proxy and passes it, together with the caller's callback, to
 * ApiObserver.subscribe. Results therefore reach callers only through ApiCallback and never as
 * return values. The proxy is created on first use through ApiManager and then cached in a static
 * field. getHeaders builds a token-bearing header map of the kind that the headerMap parameters
 * take.
 */
package com.c3.jbz.http;

import com.c3.jbz.bean.AppAuthBean;
import com.c3.jbz.bean.BaseBean;
import com.c3.jbz.bean.ConfigBean;
import com.c3.jbz.bean.GenerateBean;
import com.c3.jbz.bean.LoginBean;
import com.c3.jbz.bean.MyQrcodeList;
import com.c3.jbz.bean.QrcodePosterBean;
import com.c3.jbz.bean.RegisterBean;
import com.c3.jbz.bean.RemainZmrAuthBean;
import com.c3.jbz.bean.WXAccessToken;
import com.c3.jbz.bean.WXUserInfo;
import com.c3.jbz.util.SPUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：网络请求
 * <p/>
 */
public class ApiLoader {

    /**
     * Cached Retrofit proxy, null until the first getApiService call.
     */
    private static ApiService apiService;

    private ApiLoader() {
        // Throwing here means an instance cannot be created even through reflection that bypasses
        // the private modifier.
        throw new AssertionError();
    }

    /**
     * 获取请求服务
     *
     * @return ApiService
     */
    private static ApiService getApiService() {
        // The proxy is created only on the first request, so ApiManager must be usable before any
        // request method is called.
        if (apiService == null) {
            apiService = ApiManager.getInstance().getApiService(ApiService.class);
        }
        return apiService;
    }


    /**
     * 获取App配置信息
     */
    public static void getAppVersionConfig(Map<String, String> map, ApiCallback<ConfigBean> callback) {
        // The Observable is cold, so no request is sent until ApiObserver.subscribe subscribes to
        // it.
        Observable<ConfigBean> observable = getApiService().appVersionConfig(map);
        ApiObserver.subscribe(observable, callback);
    }


    /**
     * 获取我的二维码列表
     */
    public static void qrCode(Map<String, String> headerMap, String sjid, String agentid, String posterOpenid, ApiCallback<MyQrcodeList> callback) {
        // sjid, agentid and posterOpenid become query parameters, and every entry of headerMap is
        // sent as a request header.
        Observable<MyQrcodeList> observable = getApiService().qrcode(headerMap, sjid, agentid, posterOpenid);
        ApiObserver.subscribe(observable, callback);
    }

    /**
     * 合成特定二维码会员信息
     */
    public static void generate(Map<String, String> headerMap, String sjid, String agentid, String posterId, ApiCallback<GenerateBean> callback) {
        Observable<GenerateBean> observable = getApiService().generate(headerMap, sjid, agentid, posterId);
        ApiObserver.subscribe(observable, callback);
    }

    /**
     * 获取店铺默认海报
     */
    public static void shopPoster(Map<String, String> headerMap, String sjid, String agentid, ApiCallback<GenerateBean> callback) {
        Observable<GenerateBean> observable = getApiService().shopPoster(headerMap, sjid, agentid);
        ApiObserver.subscribe(observable, callback);
    }


    /**
     * Returns a raw HashMap with exactly four entries. For example, getHeaders("r", "5") yields
     * the stored token, the fixed site value, "5" and "r". referer and agentid are stored as
     * given, including null, which HashMap accepts.
     */
    public static HashMap getHeaders(String referer, String agentid) {
        // If no token has been saved under this fixed key, the header is still added but holds an
        // empty string.
        String token = SPUtils.getInstance().getString("JBZ_token_9467", "");
        HashMap headers = new HashMap();
        headers.put("x-c3-token", token);
        headers.put("x-c3-site", "9467");
        headers.put("x-c3-agentid", agentid);
        headers.put("referer", referer);
        return headers;
    }

    /**
     * 发送验证码
     */
    public static void reqSendValidCode(String siteId, String mobile, ApiCallback<BaseBean> callback) {
        // siteId and mobile are sent as query parameters of a GET request, not as form fields.
        Observable<BaseBean> observable = getApiService().sendValidCode(siteId, mobile);
        ApiObserver.subscribe(observable, callback);
    }

    /**
     * 重置密码
     */
    public static void reqResetPwd(Map<String, String> headMap, Map<String, String> map, ApiCallback<BaseBean> callback) {
        // headMap is sent as request headers and map as form-encoded body fields; the two maps are
        // not merged.
        Observable<BaseBean> observable = getApiService().resetPwd(headMap, map);
        ApiObserver.subscribe(observable, callback);
    }

    /**
     * 登录
     */
    public static void reqLogin(Map<String, String> map, ApiCallback<LoginBean> callback) {
        // Each entry of map becomes one form field of the POST body.
        Observable<LoginBean> observable = getApiService().login(map);
        ApiObserver.subscribe(observable, callback);
    }

    /**
     * 获取code
     */
    public static void reqAppAuth(String siteId, String appid, String unionid, String openid, String headurl, String nick, ApiCallback<AppAuthBean> callback) {
        // Each argument travels as its own named form field.
        Observable<AppAuthBean> observable = getApiService().appAuth(siteId, appid, unionid, openid, headurl, nick);
        ApiObserver.subscribe(observable, callback);
    }

    /**
     * 获取临时密码
     */
    public static void reqRemainZmrAuth(String siteId, String jbzAuthCode, String mobileAgentid, String authAgentid, String keepUserType, ApiCallback<RemainZmrAuthBean> callback) {
        // The five arguments become separate form fields, in the names ApiService declares.
        Observable<RemainZmrAuthBean> observable = getApiService().remainZmrAuth(siteId, jbzAuthCode, mobileAgentid, authAgentid, keepUserType);
        ApiObserver.subscribe(observable, callback);
    }

    /**
     * 注册
     */
    public static void reqUserRegister(Map<String, String> map, ApiCallback<RegisterBean> callback) {
        // Every entry of map becomes one form field of the POST body.
        Observable<RegisterBean> observable = getApiService().userRegister(map);
        ApiObserver.subscribe(observable, callback);
    }

    /**
     * 获取微信Token
     */
    public static void reqWXAccessToken(String url, ApiCallback<WXAccessToken> callback) {
        // url must be the complete request address; it is used as given instead of any constant
        // from Api.
        Observable<WXAccessToken> observable = getApiService().getWXAccessToken(url);
        ApiObserver.subscribe(observable, callback);
    }

    /**
     * 获取微信用户信息
     */
    public static void reqWXUserInfo(String url, ApiCallback<WXUserInfo> callback) {
        // As with reqWXAccessToken, the caller builds the full URL, including any query string.
        Observable<WXUserInfo> observable = getApiService().getWXUserInfo(url);
        ApiObserver.subscribe(observable, callback);
    }

    /**
     * 获取二维码配置
     */
    public static void reqQrcodePoster(String sjid, String agentid, ApiCallback<QrcodePosterBean> callback) {
        // Unlike the other poster calls, this one sends no header map, only the two query
        // parameters.
        Observable<QrcodePosterBean> observable = getApiService().qrcodePoster(sjid, agentid);
        ApiObserver.subscribe(observable, callback);
    }


}
