/*
 * Connects a web page to native code: loadMainPage gives the view an AndroidInvoker whose
 * @JavascriptInterface methods page script calls for UI toggles, navigation, WeChat share, pay and
 * mini programs, Alipay, image saving, local message data and posters. These calls arrive on a
 * JavaScript bridge thread, so view work is posted to the main looper through onView and is
 * dropped if the view has detached by then. Each WeChat request gets a transaction id stored in
 * wxTransactions, and onWXResp forwards only responses whose id was stored. The presenter
 * registers on EventBus in its constructor and unregisters in destroy.
 */
package com.c3.jbz.presenter;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.c3.jbz.R;
import com.c3.jbz.activity.KfWebActivity;
import com.c3.jbz.activity.LoginActivity;
import com.c3.jbz.activity.WebActivity;
import com.c3.jbz.activity.ucenter.ShopPosterActivity;
import com.c3.jbz.activity.ucenter.UQrcodeActivity;
import com.c3.jbz.app.C3App;
import com.c3.jbz.bean.GoodsPosterBean;
import com.c3.jbz.common.Constants;
import com.c3.jbz.db.AppDatabase;
import com.c3.jbz.db.DateConverter;
import com.c3.jbz.eventbus.GoHomeEvent;
import com.c3.jbz.eventbus.GoMessageEvent;
import com.c3.jbz.eventbus.GoServiceEvent;
import com.c3.jbz.eventbus.GoShopCartEvent;
import com.c3.jbz.eventbus.GoUcentertEvent;
import com.c3.jbz.eventbus.ReloadEvent;
import com.c3.jbz.util.GsonUtil;
import com.c3.jbz.util.SPUtils;
import com.c3.jbz.util.SaveImageUtil;
import com.c3.jbz.util.ToolsUtil;
import com.c3.jbz.util.WebViewUtils;
import com.c3.jbz.view.MainView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDateTime;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 网页页面的 Presenter：把 androidInvoker 交给页面，页面脚本通过它调用原生功能。
 * JS 的调用不在主线程，操作 View 的部分都投递到主线程。
 */
public class MainPresenter extends MvpBasePresenter<MainView> {

    /**
     * Used to start activities, open the database, save images and run Alipay; aliPay casts it to
     * Activity, and startActivity adds FLAG_ACTIVITY_NEW_TASK when it is not one.
     */
    private final Context context;
    /**
     * Main-looper handler used by onView and getMessageData to move work off the JavaScript bridge
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 本 presenter 发给微信的请求，只有它们的回调交给本页面 */
    private final Set<String> wxTransactions = Collections.synchronizedSet(new HashSet<String>());

    public MainPresenter(Context context) {
        this.context = context;
        // Pairs with the unregister in destroy; until destroy runs, EventBus keeps this presenter
        // reachable and keeps delivering BaseResp events to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        EventBus.getDefault().unregister(this);
    }

    public void loadMainPage(final String url) {
        ifViewAttached(new ViewAction<MainView>() {
            @Override
            public void run(MainView view) {
                view.initMainPage(url, new AndroidInvoker());
            }
        });
    }

    /** 微信（登录除外）的回调，由 wxapi 的页面通过 EventBus 发出 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXResp(final BaseResp resp) {
        // remove both tests and consumes the id, so responses to other presenters' requests are
        // ignored and a second response with the same transaction is not forwarded again.
        if (wxTransactions.remove(resp.transaction)) {
            ifViewAttached(new ViewAction<MainView>() {
                @Override
                public void run(MainView view) {
                    view.handleWXRespEvent(resp);
                }
            });
        }
    }

    /** 在主线程对 View 执行 action */
    private void onView(final ViewAction<MainView> action) {
        // The attached check happens when the Runnable runs, not when it is posted, so an action
        // queued just before the view detaches is silently dropped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ifViewAttached(action);
            }
        });
    }

    /** 发送微信请求并记下 transaction；未安装微信时提示 */
    private void sendWXReq(BaseReq req) {
        // With no API object or no WeChat app, no id is recorded and nothing is sent; hideLoading
        // clears any indicator a caller such as share has shown.
        if (C3App.mWxApi == null || !C3App.mWxApi.isWXAppInstalled()) {
            onView(new ViewAction<MainView>() {
                @Override
                public void run(MainView view) {
                    view.hideLoading();
                    view.toast(R.string.wx_not_installed);
                }
            });
            return;
        }
        // Id is the current milliseconds followed by the request type, e.g. time 1234 and type 2
        // give "12342".
        req.transaction = String.valueOf(System.currentTimeMillis()) + req.getType();
        // Recorded before sendReq, so the id is already in the set when onWXResp matches the
        // response.
        wxTransactions.add(req.transaction);
        C3App.mWxApi.sendReq(req);
    }

    private void startActivity(Intent intent) {
        // A non-Activity context such as the Application can start an Activity only with
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** http(s) 或 data:...;base64, 图片 */
    private static Bitmap loadBitmap(String url) throws Exception {
        // Everything after the first "base64," is decoded (7 is the length of that marker), e.g.
        // "data:image/png;base64,xyz" decodes "xyz"; undecodable bytes make BitmapFactory return
        // null rather than throw.
        if (url.startsWith("data") && url.contains("base64,")) {
            byte[] bytes = Base64.decode(url.substring(url.indexOf("base64,") + 7), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        // Any other string is opened as a URL and read on the calling thread; the stream is closed
        // in finally even if decoding throws.
        InputStream is = new URL(url).openStream();
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
    }

    /**
     * 页面脚本中的 androidInvoker
     */
    public class AndroidInvoker {

        /**
         * The three setters only pass the flag to the view, on the main thread.
         */
        @JavascriptInterface
        public void setShowHeader(final boolean show) {
            onView(new ViewAction<MainView>() {
                @Override
                public void run(MainView view) {
                    view.setShowHeader(show);
                }
            });
        }

        @JavascriptInterface
        public void setShowShareButton(final boolean show) {
            onView(new ViewAction<MainView>() {
                @Override
                public void run(MainView view) {
                    view.setShowShareButton(show);
                }
            });
        }

        @JavascriptInterface
        public void setShowRefresh(final boolean canRefresh) {
            onView(new ViewAction<MainView>() {
                @Override
                public void run(MainView view) {
                    view.setShowRefresh(canRefresh);
                }
            });
        }

        @JavascriptInterface
        public void goBack() {
            onView(new ViewAction<MainView>() {
                @Override
                public void run(MainView view) {
                    view.checkTopLevelPage();
                }
            });
        }

        @JavascriptInterface
        public void login() {
            onView(new ViewAction<MainView>() {
                @Override
                public void run(MainView view) {
                    // LoginActivity is started only when not logged in, but view.login() is called
                    // in both cases.
                    if (!WebViewUtils.isLogin()) {
                        startActivity(new Intent(context, LoginActivity.class));
                    }
                    view.login();
                }
            });
        }

        @JavascriptInterface
        public void openWeXin() {
            onView(new ViewAction<MainView>() {
                @Override
                public void run(MainView view) {
                    // Checked here on the main thread because the result decides which view method
                    // runs.
                    if (C3App.mWxApi == null || !C3App.mWxApi.isWXAppInstalled()) {
                        view.toast(R.string.wx_not_installed);
                    } else {
                        view.openWeXin();
                    }
                }
            });
        }

        @JavascriptInterface
        public void showKefu() {
            onView(new ViewAction<MainView>() {
                @Override
                public void run(MainView view) {
                    view.showKefu();
                }
            });
        }

        /**
         * The navigation methods only post EventBus events and touch no view, so they run directly
         * on the bridge thread; their subscribers choose the thread they handle them on.
         */
        @JavascriptInterface
        public void goHome() {
            EventBus.getDefault().post(new GoHomeEvent());
        }

        @JavascriptInterface
        public void goShopCart() {
            EventBus.getDefault().post(new GoShopCartEvent());
        }

        @JavascriptInterface
        public void goMessage() {
            EventBus.getDefault().post(new GoMessageEvent());
        }

        @JavascriptInterface
        public void goUcenter() {
            EventBus.getDefault().post(new GoUcentertEvent());
        }

        @JavascriptInterface
        public void goService() {
            EventBus.getDefault().post(new GoServiceEvent());
        }

        @JavascriptInterface
        public void reloadTabs() {
            EventBus.getDefault().post(new ReloadEvent());
        }

        @JavascriptInterface
        public void openWindow(String url) {
            // The url is passed unchanged as the "url" extra.
            startActivity(new Intent(context, WebActivity.class).putExtra("url", url));
        }

        @JavascriptInterface
        public void openKf(String url) {
            startActivity(new Intent(context, KfWebActivity.class).putExtra("url", url));
        }

        @JavascriptInterface
        public void myPoster() {
            UQrcodeActivity.startUQrcodeActivity(context);
        }

        @JavascriptInterface
        public void shopPoster() {
            ShopPosterActivity.startShopPosterActivity(context);
        }

        /**
         * 分享网页到微信，json: {title, desc, url, imgUrl, scene}，scene 为 1 时分享到朋友圈
         */
        @JavascriptInterface
        public void share(String json) throws JSONException {
            // Malformed json throws JSONException back to the bridge before any loading indicator
            // is shown.
            JSONObject share = new JSONObject(json);
            onView(new ViewAction<MainView>() {
                @Override
                public void run(MainView view) {
                    view.onLoading(1);
                }
            });
            WXWebpageObject webpage = new WXWebpageObject(share.optString("url"));
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = share.optString("title");
            msg.description = share.optString("desc");
            try {
                // The image is fetched synchronously on the bridge thread; if loading fails or
                // gives a null bitmap, createScaledBitmap throws, thumbData stays unset and the
                // share goes on.
                Bitmap bmp = loadBitmap(share.optString("imgUrl"));
                Bitmap thumb = Bitmap.createScaledBitmap(bmp, Constants.THUMB_SIZE, Constants.THUMB_SIZE, true);
                // The full image is recycled once the square thumbnail exists, so only the small
                // copy stays in memory.
                bmp.recycle();
                msg.thumbData = ToolsUtil.bmpToByteArray(thumb, true);
            } catch (Exception e) {
                // 没有缩略图也可以分享
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // A scene of 1 shares to Moments; any other value, including a missing key (optInt
            // gives 0), shares to a chat.
            req.scene = share.optInt("scene") == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            sendWXReq(req);
            // When WeChat is missing, sendWXReq has already posted a hideLoading, so it runs
            // twice.
            onView(new ViewAction<MainView>() {
                @Override
                public void run(MainView view) {
                    view.hideLoading();
                }
            });
        }

        /**
         * 微信支付，json: {appid, partnerid, prepayid, package, noncestr, timestamp, sign}
         */
        @JavascriptInterface
        public void wxPay(String json) throws JSONException {
            // getString throws JSONException for any missing key, so an incomplete payload sends
            // no request at all.
            JSONObject pay = new JSONObject(json);
            PayReq req = new PayReq();
            req.appId = pay.getString("appid");
            req.partnerId = pay.getString("partnerid");
            req.prepayId = pay.getString("prepayid");
            req.packageValue = pay.getString("package");
            req.nonceStr = pay.getString("noncestr");
            req.timeStamp = pay.getString("timestamp");
            req.sign = pay.getString("sign");
            sendWXReq(req);
        }

        @JavascriptInterface
        public void launchMiniProgram(String userName, String path) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName;
            req.path = path;
            // Always opens the release build of the mini program.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            sendWXReq(req);
        }

        /** 支付宝支付，在 JS 线程（非主线程）调用 payV2 */
        @JavascriptInterface
        public void aliPay(String orderInfo) {
            // payV2 blocks until the Alipay flow ends, which is why it runs here on the bridge
            // thread; a context that is not an Activity makes the cast throw.
            final Map<String, String> result = new PayTask((Activity) context).payV2(orderInfo, true);
            onView(new ViewAction<MainView>() {
                @Override
                public void run(MainView view) {
                    view.handleAliRespEvent(result);
                }
            });
        }

        /**
         * 保存图片（http(s) 或 data:...;base64,），结果 {success, path} 或 {success, message} 交给页面的 callback
         */
        @JavascriptInterface
        public void saveImage(final String callback, String url) {
            onView(new ViewAction<MainView>() {
                @Override
                public void run(MainView view) {
                    view.onLoading(3);
                }
            });
            // Built on the bridge thread, e.g. {"success":true,"path":"..."} on success, or with
            // "message" added and success false when loading or saving throws.
            final JsonObject result = new JsonObject();
            String path = null;
            try {
                Bitmap bitmap = loadBitmap(url);
                // A bitmap that fails to decode leaves path null without an exception, so the
                // result has success false and no message.
                path = bitmap == null ? null : SaveImageUtil.saveBitmap(context, bitmap, String.valueOf(System.currentTimeMillis()));
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null".
                result.addProperty("message", String.valueOf(e.getMessage()));
            }
            result.addProperty("success", path != null);
            // When path is null it is written as JSON null, so the key is always there.
            result.addProperty("path", path);
            onView(new ViewAction<MainView>() {
                @Override
                public void run(MainView view) {
                    view.hideLoading();
                    view.saveImageResponse(callback, result.toString());
                }
            });
        }

        /**
         * 本地数据库中当前用户（KEY_USERID）的消息和物流信息，{messageInfos: [...], logistics: [...]}
         */
        @JavascriptInterface
        public void getMessageData(final String callback) {
            // The user id and database are read before posting, so only the LiveData work moves to
            // the main thread.
            final String userId = SPUtils.getInstance().getString("KEY_USERID", "");
            final AppDatabase db = AppDatabase.getInstance(context);
            // observeForever must be called on the main thread, so the query chain starts there.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The queries are chained: logistics is loaded only after the first message
                    // list arrives, and both lists go into one object through messageGson.
                    firstValue(db.messageInfoDao().loadAllMessageInfo(userId), new Observer<List<?>>() {
                        @Override
                        public void onChanged(final List<?> messageInfos) {
                            firstValue(db.logisticsDao().loadAllLogistics(userId), new Observer<List<?>>() {
                                @Override
                                public void onChanged(List<?> logistics) {
                                    final JsonObject data = new JsonObject();
                                    data.add("messageInfos", messageGson.toJsonTree(messageInfos));
                                    data.add("logistics", messageGson.toJsonTree(logistics));
                                    // Already on the main thread here, so ifViewAttached is used
                                    // directly instead of onView.
                                    ifViewAttached(new ViewAction<MainView>() {
                                        @Override
                                        public void run(MainView view) {
                                            view.getMessageData(callback, data.toString());
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void showGoodsPoster(String json) {
            // GsonToBean returns null for null or empty json, so the view can receive a null bean.
            final GoodsPosterBean bean = GsonUtil.GsonToBean(json, GoodsPosterBean.class);
            onView(new ViewAction<MainView>() {
                @Override
                public void run(MainView view) {
                    view.showNativeGoodsPoster(bean);
                }
            });
        }
    }

    /** 时间按 DateConverter 存库的方式写成秒数 */
    private final Gson messageGson = new GsonBuilder()
            .registerTypeAdapter(LocalDateTime.class, new JsonSerializer<LocalDateTime>() {
                // Uses the same conversion as the database column, so the page sees the same
                // number the table holds.
                @Override
                public JsonElement serialize(LocalDateTime src, Type type, JsonSerializationContext ctx) {
                    return new JsonPrimitive(DateConverter.toTimestamp(src));
                }
            }).create();

    /** 取 LiveData 的第一个值（在主线程调用） */
    @SuppressWarnings("unchecked")
    private static void firstValue(final LiveData<? extends List<?>> liveData, final Observer<List<?>> observer) {
        // The cast only widens the element type; the values are only read and passed on.
        final LiveData<List<?>> data = (LiveData<List<?>>) liveData;
        data.observeForever(new Observer<List<?>>() {
            @Override
            public void onChanged(List<?> value) {
                // Removing itself before delegating means only the first emission is delivered,
                // and with no lifecycle owner this removal is what ends the observation.
                data.removeObserver(this);
                observer.onChanged(value);
            }
        });
    }
}
