/*
 * Holds absolute endpoint addresses as compile-time constants, which lets ApiService place them
 * directly inside its Retrofit @GET and @POST annotations. Java requires annotation values to be
 * constants. Because every address is absolute, Retrofit sends these requests there and ignores
 * the base URL the service was built with.
 */
package com.c3.jbz.http;

/**
 * 描述：网络请求API
 * <p>
 */
public class Api {

    public static final String APP_VERSION_CONFIG = "https://m.vendor.example/public/appVersionConfig.do";//版本信息接口
    public static final String APP_AUTH = "https://auth.vendor.example/auth/appAuth";//APP获取code
    public static final String LOGIN = "https://auth.vendor.example/auth/login";//登录
    public static final String RESET_PWD = "https://backend.vendor.example/mall/pwd/resetPwd";//重置密码
    public static final String REMAIN_ZMR_AUTH = "https://auth.vendor.example/auth/remainZmrAuth";//首次登录
    public static final String USER_REG = "https://backend.vendor.example/mall/user/reg";//注册
    public static final String SEND_VALID_CODE = "https://auth.vendor.example/auth/sendValidcode";//发送验证码
    /**
     * QRCODE, GENERATE and SHOPPOSTER are requested with GET, and each of these calls also takes a
     * caller-supplied header map.
     */
    public static final String QRCODE = "https://backend.vendor.example/micro/retail-api/poster/qrcode";
    public static final String GENERATE = "https://backend.vendor.example/micro/retail-api/poster/generate";
    public static final String SHOPPOSTER = "https://backend.vendor.example/micro/retail-api/poster/shopPoster";
    public static final String QRCODE_POSTER = "https://backend.vendor.example/micro/qrcode/poster/config";//获取App二维码列表配置
}
