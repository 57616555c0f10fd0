/*
 * WeChat SDK callback activity. wxLogin stores a static listener and sends an auth request; WeChat
 * later starts this activity, whose intent goes to C3App.mWxApi, which calls onResp. An auth
 * response takes the stored listener and, on success, exchanges the code for an access token and
 * then user info through two chained HTTP calls; any other response is posted on the default
 * EventBus. The activity finishes right after dispatching, while the HTTP calls finish later and
 * report to the listener.
 */
package com.c3.jbz.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.c3.jbz.app.C3App;
import com.c3.jbz.bean.WXAccessToken;
import com.c3.jbz.bean.WXUserInfo;
import com.c3.jbz.http.ApiCallback;
import com.c3.jbz.http.ApiLoader;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调页：登录授权在这里换成微信用户信息，其余应答（分享、小程序）经 EventBus 交给发起请求的页面。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** 微信开放平台的 AppSecret */
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String WX_LOGIN_STATE = "jbz_wx_login";

    /**
     * Static so it outlives the calling screen until WeChat starts this activity; it holds one
     * pending login, and a new wxLogin replaces an earlier one.
     */
    private static WXLoginStateListener loginListener;

    /**
     * 拉起微信授权登录，结果交给 listener。
     */
    public static void wxLogin(Context context, IWXAPI api, WXLoginStateListener listener) {
        // Fails at once, without storing the listener, when there is no API or WeChat is not
        // installed.
        if (api == null || !api.isWXAppInstalled()) {
            listener.onFail("您还未安装微信客户端");
            return;
        }
        loginListener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // state travels with the request and comes back in the response.
        req.state = WX_LOGIN_STATE;
        api.sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        C3App.mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent when the activity is reused.
        setIntent(intent);
        C3App.mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // The listener is cleared before use so a repeated auth response cannot report twice.
            final WXLoginStateListener listener = loginListener;
            loginListener = null;
            if (listener != null) {
                handleAuth((SendAuth.Resp) resp, listener);
            }
        } else {
            // Receivers must subscribe to BaseResp or the concrete response type to get it.
            EventBus.getDefault().post(resp);
        }
        // finish runs right after dispatch; the token and user-info requests keep going and call
        // the listener later, so the listener must not rely on this activity.
        finish();
    }

    private void handleAuth(SendAuth.Resp resp, final WXLoginStateListener listener) {
        // Each branch either calls the listener once or hands it on to getAccessToken.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (TextUtils.isEmpty(resp.code)) {
                    listener.onFail("微信授权失败");
                } else {
                    getAccessToken(resp.code, listener);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                listener.onFail("用户取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                listener.onFail("用户拒绝授权");
                break;
            default:
                // Other codes report WeChat's errStr, or a generic message when it is empty.
                listener.onFail(TextUtils.isEmpty(resp.errStr) ? "微信授权失败" : resp.errStr);
                break;
        }
    }

    /** 用 code 换 access_token，再取用户信息 */
    private static void getAccessToken(String code, final WXLoginStateListener listener) {
        // The one-time code from the auth response is exchanged here for an access token and
        // openid.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + C3App.WX_APP_ID
                + "&secret=" + WX_APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        ApiLoader.reqWXAccessToken(url, new ApiCallback<WXAccessToken>() {
            @Override
            public void onNext(WXAccessToken token) {
                // Errors come back in the response body, so an empty access_token means failure
                // even when the HTTP call succeeded; errmsg is shown when present.
                if (TextUtils.isEmpty(token.getAccess_token())) {
                    listener.onFail(TextUtils.isEmpty(token.getErrmsg()) ? "微信授权失败" : token.getErrmsg());
                } else {
                    getUserInfo(token, listener);
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable error) {
                // Network and parsing failures arrive here and are reported with the exception
                // message.
                listener.onFail("网络错误：" + error.getMessage());
            }
        });
    }

    private static void getUserInfo(WXAccessToken token, final WXLoginStateListener listener) {
        // The openid from the token response names the user whose info is requested.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token.getAccess_token()
                + "&openid=" + token.getOpenid();
        ApiLoader.reqWXUserInfo(url, new ApiCallback<WXUserInfo>() {
            @Override
            public void onNext(WXUserInfo userInfo) {
                listener.onSuccess(userInfo);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable error) {
                listener.onFail("网络错误：" + error.getMessage());
            }
        });
    }

    /**
     * 微信登录结果
     */
    public interface WXLoginStateListener {
        void onSuccess(WXUserInfo wxUserInfo);

        void onFail(String message);
    }
}
