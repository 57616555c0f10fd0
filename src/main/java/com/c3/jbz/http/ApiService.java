/*
 * Declares the Retrofit interface whose proxy ApiLoader obtains from ApiManager. Each method binds
 * one endpoint, usually a constant from Api, to an Observable of the type the response body is
 * parsed into. GET methods carry their arguments as query parameters, and form-encoded POST
 * methods carry them as fields. Several methods also accept a header map whose entries are added
 * as request headers. The two WX methods have no path in their annotation and instead receive the
 * whole address at call time through @Url, which Retrofit requires when @GET is left empty. Null
 * @Query or @Field arguments are left out of the request.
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

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 描述：网络请求服务
 * <p/>
 */
public interface ApiService {

    @FormUrlEncoded
    @POST(Api.APP_VERSION_CONFIG)
    Observable<ConfigBean> appVersionConfig(@FieldMap Map<String, String> params);

    /**
     * 获取我的二维码列表
     */
    @GET(Api.QRCODE)
    Observable<MyQrcodeList> qrcode(@HeaderMap Map<String, String> headerMap, @Query("sjid") String sjid, @Query("agentid") String agentid, @Query("posterOpenid") String posterOpenid);

    /**
     * 合成特定二维码会员信息
     */
    @GET(Api.GENERATE)
    Observable<GenerateBean> generate(@HeaderMap Map<String, String> headerMap, @Query("sjid") String sjid, @Query("agentid") String agentid, @Query("posterId") String posterId);

    /**
     * 获取店铺默认海报
     */
    @GET(Api.SHOPPOSTER)
    Observable<GenerateBean> shopPoster(@HeaderMap Map<String, String> headerMap, @Query("sjid") String sjid, @Query("agentid") String agentid);

    /**
     * 发送验证码
     */
    @GET(Api.SEND_VALID_CODE)
    Observable<BaseBean> sendValidCode(@Query("siteId") String siteId, @Query("mobile") String mobile);

    /**
     * 登陆
     */
    @FormUrlEncoded
    @POST(Api.LOGIN)
    Observable<LoginBean> login(@FieldMap Map<String, String> map);


    /**
     * 获取code
     */
    @FormUrlEncoded
    @POST(Api.APP_AUTH)
    Observable<AppAuthBean> appAuth(@Field("siteId") String siteId, @Field("appid") String appid, @Field("unionid") String unionid, @Field("openid") String openid, @Field("headurl") String headurl, @Field("nick") String nick);

    /**
     * 获取临时密码
     */
    @FormUrlEncoded
    @POST(Api.REMAIN_ZMR_AUTH)
    Observable<RemainZmrAuthBean> remainZmrAuth(@Field("siteId") String siteId, @Field("jbzAuthCode")
            String jbzAuthCode, @Field("mobileAgentid") String mobileAgentid, @Field("authAgentid") String authAgentid, @Field("keepUserType") String keepUserType);

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST(Api.RESET_PWD)
    Observable<BaseBean> resetPwd(@HeaderMap Map<String, String> headerMap, @FieldMap Map<String, String> map);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST(Api.USER_REG)
    Observable<RegisterBean> userRegister(@FieldMap Map<String, String> map);


    /**
     * 获取微信Token
     */
    @GET
    Observable<WXAccessToken> getWXAccessToken(@Url String url);

    /**
     * 获取微信用户信息
     */
    @GET
    Observable<WXUserInfo> getWXUserInfo(@Url String url);

    /**
     * 获取二维码配置信息
     */
    @GET(Api.QRCODE_POSTER)
    Observable<QrcodePosterBean> qrcodePoster(@Query("sjid") String sjid, @Query("agentid") String agentid);


}
