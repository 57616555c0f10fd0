/*
 * Calls each MainPresenter.AndroidInvoker method the way the page's script does, through js(...),
 * and checks what it changed: header and share button visibility, pull-to-refresh, the selected
 * tab, the screen started, the WeChat request sent and the script evaluated back into a page.
 * Opening pages, reaching their invoker, running script and reading what a page evaluated all go
 * through PageHost's statically imported helpers, and tearDown closes what a test opened. For
 * WeChat, a WeChatStandIn is put into C3App.mWxApi and AppHost.startNext runs the activity it
 * answers through, so the test can see which page got handleWXRespEvent.
 */
package com.c3.jbz;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.c3.jbz.activity.KfWebActivity;
import com.c3.jbz.activity.LoginActivity;
import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.activity.WebActivity;
import com.c3.jbz.activity.ucenter.ShopPosterActivity;
import com.c3.jbz.activity.ucenter.UQrcodeActivity;
import com.c3.jbz.app.C3App;
import com.c3.jbz.host.AppHost;
import com.c3.jbz.host.WeChatStandIn;
import com.c3.jbz.presenter.MainPresenter;
import com.c3.jbz.util.SPUtils;
import com.google.gson.JsonObject;
import com.qbw.customview.RefreshLoadMoreLayout;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import static com.c3.jbz.PageHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The bridge (androidInvoker) row by row, called as the page's script calls it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * The Robolectric application, passed to WeChatStandIn.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Runs after every test, pass or fail.
        closeAll();
    }

    /** The loading dialog (pd_titles) was shown and closed again. */
    private static void assertLoadingShownAndHidden(String text) {
        // Takes the most recently created dialog and assumes it is a ProgressDialog; isShowing
        // false means it was already dismissed by the time of the check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, shadowOf((ProgressDialog) dialog).getMessage().toString());
        assertFalse(dialog.isShowing());
    }

    /** Pulls the page down from the top; true when that refreshed (reloaded) the page. */
    private static boolean pullToRefresh(View page) {
        RefreshLoadMoreLayout layout = page.findViewById(R.id.refresh_load_more);
        // Reload count is read before the gesture, so the result compares before and after instead
        // of depending on earlier reloads.
        int reloads = shadowOf(web(page)).getReloadInvocations();
        long t = SystemClock.uptimeMillis();
        // The drag runs down the layout's horizontal middle from y 10 to 100 to 400, 390 pixels in
        // two moves, with 10 ms between events.
        float x = layout.getWidth() / 2f;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0);
        web(page).dispatchTouchEvent(down); // the finger lands on the page (Robolectric's WebView has no size to be hit)
        // The same down event is then given to the layout, which tracks the drag and decides
        // whether to refresh.
        layout.dispatchTouchEvent(down);
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, 400, 0));
        // A second of main-looper time lets the refresh and any delayed work run before reloads
        // are counted again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(web(page)).getReloadInvocations() > reloads;
    }

    @Test
    public void headerShareButtonRefreshAndGoBack() throws Exception {
        View home = page(openMain(false), "home");
        MainPresenter.AndroidInvoker page = invoker(home);
        js(() -> page.setShowHeader(false));
        // Hiding the header leaves it INVISIBLE, while hiding the share button below leaves it
        // GONE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ll_header).getVisibility());
        js(() -> page.setShowHeader(true));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_header).getVisibility());
        js(() -> page.setShowShareButton(true));
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_share).getVisibility());
        js(() -> page.setShowShareButton(false));
        assertEquals(View.GONE, home.findViewById(R.id.iv_share).getVisibility());
        js(() -> page.setShowRefresh(false));
        // With refresh turned off the same gesture must not reload the page.
        assertFalse(pullToRefresh(home));
        js(() -> page.setShowRefresh(true));
        assertTrue(pullToRefresh(home));
        js(page::goBack);
        // goBack must ask the page whether it is at its top level, by evaluating isTopLevelPage().
        assertEquals("javascript:isTopLevelPage()", evaluated(home));
    }

    @Test
    public void tabEventsAndKefuReachMainActivity() throws Exception {
        MainActivity main = openMain(true);
        MainPresenter.AndroidInvoker page = invoker(page(main, "home"));
        // calls and tabs are parallel arrays: calls[i] must leave tabs[i] checked in R.id.rg, e.g.
        // goShopCart checks rb_cart.
        Script[] calls = {page::goShopCart, page::goMessage, page::goUcenter, page::goService, page::goHome};
        int[] tabs = {R.id.rb_cart, R.id.rb_message, R.id.rb_center, R.id.rb_service, R.id.rb_home};
        for (int i = 0; i < calls.length; i++) {
            js(calls[i]);
            assertEquals(tabs[i], ((RadioGroup) main.findViewById(R.id.rg)).getCheckedRadioButtonId());
        }
        js(page::showKefu);
        // showKefu removes the service tab entirely (GONE), not just deselects it.
        assertEquals(View.GONE, main.findViewById(R.id.rb_service).getVisibility());
    }

    @Test
    public void screensStartedWithTheirExtrasAndLoginOnlyWhenLoggedOut() throws Exception {
        MainPresenter.AndroidInvoker page = invoker(page(openMain(false), "home"));
        // calls, screens and urls are parallel; only openWindow and openKf pass a "url" extra, so
        // the rest expect null.
        Script[] calls = {() -> page.openWindow(DOMAIN + "/mall/goods/8"), () -> page.openKf(DOMAIN + "/kf/chat?userId=u7"),
                page::myPoster, page::shopPoster, page::login};
        Class<?>[] screens = {WebActivity.class, KfWebActivity.class, UQrcodeActivity.class, ShopPosterActivity.class, LoginActivity.class};
        String[] urls = {DOMAIN + "/mall/goods/8", DOMAIN + "/kf/chat?userId=u7", null, null, null};
        for (int i = 0; i < calls.length; i++) {
            js(calls[i]);
            Intent started = nextStarted();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(urls[i], started.getStringExtra("url"));
        }
        // Once isLogin is true, login must start no screen.
        SPUtils.getInstance().putBoolean("isLogin", true);
        js(page::login);
        assertNull(nextStarted());
    }

    @Test
    public void weChatMissingToasts() throws Exception {
        MainPresenter.AndroidInvoker page = invoker(page(openMain(false), "home")); // C3App's IWXAPI: no WeChat here
        // The share still shows and dismisses its loading dialog before the toast.
        js(() -> page.share("{title:'T',url:'" + DOMAIN + "'}"));
        assertLoadingShownAndHidden("分享中…");
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        js(page::openWeXin);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // openWeXin starts nothing when WeChat is missing.
        assertNull(nextStarted());
    }

    @Test
    public void weChatAnswersReachOnlyThePageThatAsked() throws Exception {
        MainActivity main = openMain(true);
        // Opening the cart tab first makes the cart page exist beside home, so both can be checked
        // for which one got each answer.
        click(main.findViewById(R.id.rb_cart));
        View home = page(main, "home");
        View cart = page(main, "cart");
        WeChatStandIn weChat = new WeChatStandIn(app, AppHost.server(), "o1", "un1", "Amy");
        C3App.mWxApi = weChat;

        // scene:1 must become WXSceneTimeline; title, desc and url fill the message, and imgUrl is
        // loaded into thumbData.
        js(() -> invoker(home).share("{title:'T',desc:'D',url:'" + DOMAIN + "/mall/goods/8',imgUrl:'"
                + AppHost.server().baseUrl() + "/img/goods/8.png',scene:1}"));
        assertLoadingShownAndHidden("分享中…");
        SendMessageToWX.Req share = (SendMessageToWX.Req) last(weChat.sentRequests());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);
        assertEquals("T D " + DOMAIN + "/mall/goods/8", share.message.title + " " + share.message.description + " "
                + ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        assertNotNull(share.message.thumbData);
        AppHost.startNext(); // WeChat answers through WXEntryActivity
        // Only home, which shared, gets the answer; cart has evaluated nothing.
        assertEquals("javascript:handleWXRespEvent(2,0,'')", evaluated(home));
        assertNull(evaluated(cart));

        // Each pay JSON field maps onto one PayReq field, checked joined with "/".
        js(() -> invoker(cart).wxPay("{appid:'a',partnerid:'p',prepayid:'w1',package:'Sign=WXPay',noncestr:'n',timestamp:'1',sign:'s'}"));
        PayReq pay = (PayReq) last(weChat.sentRequests());
        assertEquals("a/p/w1/Sign=WXPay/n/1/s", pay.appId + "/" + pay.partnerId + "/" + pay.prepayId + "/" + pay.packageValue
                + "/" + pay.nonceStr + "/" + pay.timeStamp + "/" + pay.sign);
        AppHost.startNext(); // WXPayEntryActivity, unpaid
        // The pay answer reaches cart alone, and home still holds its earlier share answer.
        assertEquals("javascript:handleWXRespEvent(5,-2,'')", evaluated(cart));
        assertEquals("javascript:handleWXRespEvent(2,0,'')", evaluated(home));

        js(() -> invoker(home).launchMiniProgram("gh_pay", "pages/pay?id=8"));
        WXLaunchMiniProgram.Req mini = (WXLaunchMiniProgram.Req) last(weChat.sentRequests());
        // launchMiniProgram's two arguments become the request's userName and path.
        assertEquals("gh_pay pages/pay?id=8", mini.userName + " " + mini.path);
        AppHost.startNext();
        assertEquals("javascript:handleWXRespEvent(19,0,'')", evaluated(home));
        assertEquals("javascript:handleWXRespEvent(5,-2,'')", evaluated(cart));

        js(invoker(home)::openWeXin);
        // With a WeChatStandIn installed, openWeXin starts WeChat's LauncherUI.
        assertEquals("com.tencent.mm.ui.LauncherUI", nextStarted().getComponent().getClassName());
    }

    @Test
    public void saveImageAnswersThePageWithThePathOrTheFailure() throws Exception {
        View home = page(openMain(false), "home");
        MainPresenter.AndroidInvoker page = invoker(home);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG built in memory forms the data: url, so both a downloaded image and an inline
        // base64 image are saved.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        String[] images = {AppHost.server().baseUrl() + "/img/goods/3.png",
                "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray())};
        for (String image : images) {
            js(() -> page.saveImage("onSaved", image));
            assertLoadingShownAndHidden("保存图片中…");
            // answer reads the JSON the bridge passed to the named callback; success must be true
            // with a path to a file that exists.
            JsonObject answer = answer(home, "onSaved");
            assertTrue(image, answer.get("success").getAsBoolean());
            assertTrue(image, new File(answer.get("path").getAsString()).isFile());
        }
        // A third url, to a gif, must give success false and a message.
        js(() -> page.saveImage("onSaved", AppHost.server().baseUrl() + "/img/none.gif"));
        JsonObject failure = answer(home, "onSaved");
        assertFalse(failure.get("success").getAsBoolean());
        assertTrue(failure.has("message"));
    }

    /**
     * The newest request sent to WeChat; throws on an empty list.
     */
    private static BaseReq last(List<BaseReq> requests) {
        return requests.get(requests.size() - 1);
    }
}
