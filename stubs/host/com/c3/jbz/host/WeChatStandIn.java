/*
 * Stand-in for the WeChat app, a sign-in and payment service that is not rebuilt here (see the
 * class comment).
 */
package com.c3.jbz.host;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.utils.ILog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat app, a sign-in and payment service that is not rebuilt here: an
 * {@link IWXAPI} that tests and runs put into {@code C3App.mWxApi}. It plays one signed-in WeChat
 * user: a {@link SendAuth.Req} is answered with a code that {@link ServerStandIn} issued for that
 * user (so the app's OAuth calls to the server resolve to them), a pay request or a payment mini
 * program is answered unpaid unless the test called {@link #answerPaymentsPaid(boolean)}, and a
 * message (share) is answered as sent. Like WeChat, it hands each answer to the app by starting the
 * app's {@code wxapi.WXEntryActivity} (pay: {@code WXPayEntryActivity}) with the response's bundle;
 * {@link #handleIntent} turns that intent back into the response.
 */
public class WeChatStandIn implements IWXAPI {

    private final Context context;
    private final ServerStandIn server;
    private final String openid;
    private final String unionid;
    private final String nickname;
    private final List<BaseReq> requests = new ArrayList<>();
    private boolean paymentsPaid;

    public WeChatStandIn(Context context, ServerStandIn server, String openid, String unionid, String nickname) {
        this.context = context;
        this.server = server;
        this.openid = openid;
        this.unionid = unionid;
        this.nickname = nickname;
    }

    /** Whether the user completes the payments asked from now on (default: cancelled). */
    public synchronized void answerPaymentsPaid(boolean paid) {
        paymentsPaid = paid;
    }

    /** Every request the app sent, in order. */
    public synchronized List<BaseReq> sentRequests() {
        return new ArrayList<>(requests);
    }

    @Override
    public boolean sendReq(BaseReq req) {
        BaseResp resp;
        String entry = ".wxapi.WXEntryActivity";
        synchronized (this) {
            requests.add(req);
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = server.issueWeChatCode(openid, unionid, nickname);
                auth.state = ((SendAuth.Req) req).state;
                resp = auth;
            } else if (req instanceof PayReq) {
                PayResp pay = new PayResp();
                pay.errCode = paymentsPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                pay.prepayId = ((PayReq) req).prepayId;
                pay.extData = ((PayReq) req).extData;
                resp = pay;
                entry = ".wxapi.WXPayEntryActivity";
            } else if (req instanceof WXLaunchMiniProgram.Req) {
                // The app's mini program is a payment: it reports back through extMsg, "0000" paid.
                WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
                mini.extMsg = "{\"errCode\":\"" + (paymentsPaid ? "0000" : "1001") + "\"}";
                resp = mini;
            } else if (req instanceof SendMessageToWX.Req) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
        }
        resp.transaction = req.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Rebuilds the response that {@link #sendReq} put into the intent and hands it to the handler. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                resp = new SendAuth.Resp(extras);
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                resp = new PayResp(extras);
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                resp = new WXLaunchMiniProgram.Resp(extras);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp(extras);
                break;
            default:
                return false;
        }
        handler.onResp(resp);
        return true;
    }

    @Override
    public boolean registerApp(String appId) {
        // Always true in this stub; the WeChat SDK can return false, for example when WeChat is
        // not installed.
        return true;
    }

    @Override
    public boolean registerApp(String appId, long flags) {
        return true;
    }

    @Override
    public void unregisterApp() {
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true in this stub, unlike the WeChat SDK, which reports whether the WeChat app is
        // installed on the device.
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        // Gives the SDK's own constant here; the WeChat SDK reports the API level that the
        // installed WeChat app supports.
        return Build.SDK_INT;
    }

    @Override
    public boolean openWXApp() {
        return true;
    }

    @Override
    public boolean sendResp(BaseResp resp) {
        return true;
    }

    @Override
    public void detach() {
    }

    @Override
    public void setLogImpl(ILog log) {
    }
}
