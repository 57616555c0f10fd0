/*
 * Checks screens that a web page reaches through its androidInvoker bridge: the goods poster popup
 * with sharing, saving and copying, the WeChat and Alipay pay answers, saving an image on long
 * press, the service screen, the agreement pages and TestActivity. setUp puts a WeChatStandIn
 * object into C3App.mWxApi, so the WeChat requests the screens send can be read back and answered.
 * Each test opens its screens with open, which builds, records and idles them, and tearDown closes
 * every recorded activity. Bridge calls are followed by idle or openNext, so posted work and
 * started activities are handled before anything is asserted.
 */
package com.c3.jbz;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.c3.jbz.activity.KfWebActivity;
import com.c3.jbz.activity.TestActivity;
import com.c3.jbz.activity.WebActivity;
import com.c3.jbz.activity.WebViewActivity;
import com.c3.jbz.app.C3App;
import com.c3.jbz.host.AppHost;
import com.c3.jbz.host.ServerStandIn;
import com.c3.jbz.host.WeChatStandIn;
import com.c3.jbz.presenter.MainPresenter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.zhouwei.mzbanner.MZBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pages in their own screens and the test screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private ServerStandIn server;
    private Application app;
    private WeChatStandIn weChat;
    private final List<ActivityController<? extends Activity>> built = new ArrayList<>();

    @Before
    public void setUp() {
        server = AppHost.server();
        app = RuntimeEnvironment.getApplication();
        weChat = new WeChatStandIn(app, server, "openid-screens", "unionid-screens", "Screens");
        // Assigned before any screen is built, so screens built in this test send their WeChat
        // requests to this object.
        C3App.mWxApi = weChat;
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : built) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void goodsPosterFromThePageIsSharedSavedAndCopied() throws Exception {
        String url = server.baseUrl() + "/mall/goods/7";
        WebActivity page = open(new Intent(app, WebActivity.class).putExtra("url", url));
        // The page loads exactly the url given in the extra.
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());

        // This text is drawn into the card as a QR code and must decode back to the same string.
        String qr = "https://shop.example/goods/7?agent=10001";
        // Two image paths give the banner two pages.
        View content = showPoster(page, poster("春季新品", "9.9", "19", "5", "8", qr, "/img/goods/7a.png", "/img/goods/7b.png"));
        ViewPager pager = ((MZBannerView<?>) content.findViewById(R.id.banner_normal)).getViewPager();
        assertEquals(2, pager.getAdapter().getCount());
        // Only the first card is checked: min 5 and max 8 show as a range with two decimals, and
        // originPrice 19 shows as the struck-through original price.
        View card = pager.getChildAt(0);
        TextView origin = card.findViewById(R.id.tv_origin_price);
        assertEquals("春季新品", text(card, R.id.tv_title));
        assertEquals("￥5.00-￥8.00", text(card, R.id.tv_price));
        assertEquals("原价：￥19.00", origin.getText().toString());
        // The strike-through bit must be set among the paint flags; other flags may be set too.
        assertTrue((origin.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(qr, decodeQr((ImageView) card.findViewById(R.id.iv_qrcode)));
        // The banner images are fetched from the server asynchronously, so the test waits until
        // both requests have arrived.
        AppHost.waitFor(() -> server.lastRequest("/img/goods/7a.png") != null && server.lastRequest("/img/goods/7b.png") != null);

        // Friend chat first, then timeline; the loop below expects the session scene at index 0
        // and the timeline scene at index 1.
        content.findViewById(R.id.tv_wechat).performClick();
        content.findViewById(R.id.tv_timeline).performClick();
        List<BaseReq> sent = weChat.sentRequests();
        assertEquals(2, sent.size());
        for (int i = 0; i < 2; i++) {
            SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(i);
            assertEquals(i == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
            // Thumb data must be non-empty and no larger than 32 * 1024 = 32768 bytes.
            assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 32 * 1024);
        }

        content.findViewById(R.id.tv_save_img).performClick();
        // The poster is saved under jbzApp in the public pictures directory, and the path is
        // reported in a toast; the wait lets the save finish before the toast is read.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jbzApp");
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存至" + dir.getAbsolutePath()));
        // Takes the first file in the folder; it must be non-empty.
        assertTrue(dir.listFiles()[0].length() > 0);

        content.findViewById(R.id.tv_copy_link).performClick();
        // Copy link puts the QR url on the clipboard, not the page url.
        assertEquals(qr, ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void posterPriceIsOneWhenNoRangeAndOriginalPriceOnlyWhenSent() throws Exception {
        WebActivity page = open(new Intent(app, WebActivity.class).putExtra("url", server.baseUrl() + "/mall/goods/8"));
        // Equal min and max (12.5) collapse to a single price, ￥12.50, and an empty originPrice
        // hides the original price line.
        View same = cardOf(showPoster(page, poster("同价", "12.5", "", "12.5", "12.5", "https://shop.example/8", "/img/goods/8.png")));
        assertEquals("￥12.50", text(same, R.id.tv_price));
        assertEquals(View.GONE, same.findViewById(R.id.tv_origin_price).getVisibility());
        // Null min and max are added as JSON nulls, so the price falls back to price 3, shown as
        // ￥3.00; originPrice 4 keeps the original price line visible.
        View noRange = cardOf(showPoster(page, poster("无区间", "3", "4", null, null, "https://shop.example/8", "/img/goods/8.png")));
        assertEquals("￥3.00", text(noRange, R.id.tv_price));
        assertEquals(View.VISIBLE, noRange.findViewById(R.id.tv_origin_price).getVisibility());
    }

    @Test
    public void payAnswersReachThePageScriptOrToast() throws Exception {
        WebActivity page = open(new Intent(app, WebActivity.class).putExtra("url", server.baseUrl() + "/mall/submitOrder"));
        MainPresenter.AndroidInvoker invoker = invoker(page);
        String order = "{\"appid\":\"wxapp\",\"partnerid\":\"1900\",\"prepayid\":\"wx2026\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"S1\"}";
        // WeChat pay: cancelled, then paid; the answer comes back through WeChat's entry activity
        invoker.wxPay(order);
        // The payment answer arrives through the activity that WeChat starts, so that activity
        // must be built before the script appears; until answerPaymentsPaid(true) is set, the
        // answer is -2.
        openNext();
        assertEquals("javascript:handleWXRespEvent(5,-2,'')", lastScript(page));
        weChat.answerPaymentsPaid(true);
        invoker.wxPay(order);
        openNext();
        assertEquals("javascript:handleWXRespEvent(5,0,'')", lastScript(page));
        // the payment mini program answers in extMsg; the page hears it as a pay answer
        weChat.answerPaymentsPaid(false);
        // Each mini program launch is answered by the same paid flag as a direct payment and
        // reaches the page through the same script.
        invoker.launchMiniProgram("gh_pay", "pages/pay?order=1");
        openNext();
        assertEquals("javascript:handleWXRespEvent(5,-2,'')", lastScript(page));
        weChat.answerPaymentsPaid(true);
        invoker.launchMiniProgram("gh_pay", "pages/pay?order=2");
        openNext();
        assertEquals("javascript:handleWXRespEvent(5,0,'')", lastScript(page));

        // Alipay: unpaid toasts, paid reaches the page, other answers toast with the code
        invoker.aliPay("order=1");
        // With no code set on PayTask, the result counts as cancelled and only produces a toast;
        // nothing reaches the page.
        idle();
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        // Sets the result code for the next pay call; 9000 is passed on to the page script instead
        // of a toast.
        PayTask.answerNextWith("9000");
        invoker.aliPay("order=2");
        idle();
        assertEquals("javascript:handleALIRespEvent('9000')", lastScript(page));
        // A code such as 4000 produces a toast with the code appended.
        PayTask.answerNextWith("4000");
        invoker.aliPay("order=3");
        idle();
        assertEquals("支付失败errorCode:4000", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressSavesAnImageSentWithoutLength() throws Exception {
        // Images are sent without a length, so saving must read until the stream ends; the finally
        // block turns this off even if an assertion fails.
        server.setChunkedImages(true);
        try {
            WebActivity page = open(new Intent(app, WebActivity.class).putExtra("url", server.baseUrl() + "/mall/goods/9"));
            WebView webView = webView(page);
            // The hit test result makes the long press look as if it landed on the server image.
            shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(
                    WebView.HitTestResult.IMAGE_TYPE, server.baseUrl() + "/img/goods/chunked.png"));
            // Robolectric's WebView has no provider to pass the long press on: hand it to the listener
            assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
            // Confirming the popup starts the save.
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_ok).performClick();
            AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // This save goes to jbzApp at the root of external storage, not under pictures as the
            // poster save does.
            File dir = new File(Environment.getExternalStorageDirectory(), "jbzApp");
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("保存图片至" + dir.getAbsolutePath()));
            assertTrue(dir.listFiles()[0].length() > 0);
            assertNotNull(server.lastRequest("/img/goods/chunked.png"));

            // a file where the folder should be: the save fails and says so
            assertTrue(dir.listFiles()[0].delete() && dir.delete() && dir.createNewFile());
            // Resetting toasts lets the next wait see only the result of the second save.
            ShadowToast.reset();
            assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_ok).performClick();
            AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
            // Removes the plain file so the folder can be created again later.
            assertTrue(dir.delete());
        } finally {
            server.setChunkedImages(false);
        }
    }

    @Test
    public void serviceScreenLoadsItsUrlOrClosesWithoutOne() throws Exception {
        // Any page can host the bridge; the screen under test is the one the bridge starts.
        WebActivity page = open(new Intent(app, WebActivity.class).putExtra("url", server.baseUrl() + "/mall/index"));
        String kf = server.baseUrl() + "/kf/chat?userId=10001";
        invoker(page).openKf(kf);
        Activity service = openNext();
        assertTrue(service instanceof KfWebActivity);
        assertEquals(kf, shadowOf(webView(service)).getLastLoadedUrl());
        assertFalse(service.isFinishing());

        // An empty url makes the service screen show a toast and finish at once.
        invoker(page).openKf("");
        Activity broken = openNext();
        assertEquals("数据丢失,请重启App!", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheirPagesWithTitles() throws Exception {
        // The start screen's agreement text holds the clickable spans, which are checked in order
        // against the pages array.
        TextView agreement = AppHost.launch().findViewById(R.id.tv_agreement);
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        String[][] pages = {{"UserOprationAgreement.html", "用户协议"}, {"UserPriviceAgreement.html", "隐私政策"}};
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            links[i].onClick(agreement);
            Activity screen = openNext();
            assertTrue(screen instanceof WebViewActivity);
            // Each page is loaded from the app assets by file url, and its title is taken from the
            // same row of pages.
            assertEquals("file:///android_asset/" + pages[i][0], shadowOf(webView(screen)).getLastLoadedUrl());
            assertEquals(pages[i][1], text(screen.getWindow().getDecorView(), R.id.tv_title));
            // Opening the asset proves the file exists in the app's assets; close releases the
            // stream.
            app.getAssets().open(pages[i][0]).close();
        }
    }

    @Test
    public void testScreenShowsAnEmptyPosterPopupAndLaunchesTheMiniProgram() throws Exception {
        TestActivity screen = open(new Intent(app, TestActivity.class));
        screen.findViewById(R.id.tv_share).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The share button opens the poster popup with no posters, so the banner has zero pages.
        assertEquals(0, ((MZBannerView<?>) popup.getContentView().findViewById(R.id.banner_normal)).getViewPager().getAdapter().getCount());

        screen.findViewById(R.id.tv_mini_program).performClick();
        List<BaseReq> sent = weChat.sentRequests();
        // The last request sent is the mini program launch; its name, path and type 2 come from
        // TestActivity.
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sent.get(sent.size() - 1);
        assertEquals("YOUR_MINI_PROGRAM_ID", req.userName);
        assertEquals("pages/mall/main", req.path);
        assertEquals(2, req.miniprogramType);
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        // Same steps as opening any activity here: resolve the class from the intent, set it up,
        // record it for tearDown, then idle.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        built.add(controller);
        idle();
        return controller.get();
    }

    /** Builds the activity the app (or the WeChat stand-in) started last. */
    private Activity openNext() throws Exception {
        return open(shadowOf(app).getNextStartedActivity());
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work is done before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.wv_main);
    }

    private static MainPresenter.AndroidInvoker invoker(Activity page) {
        // The bridge is found by the interface name the page script uses.
        return (MainPresenter.AndroidInvoker) shadowOf(webView(page)).getJavascriptInterface("androidInvoker");
    }

    private static String lastScript(Activity page) {
        // Pay answers reach the page as evaluated JavaScript, so the last evaluated script is what
        // the assertions compare.
        return shadowOf(webView(page)).getLastEvaluatedJavascript();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page's showGoodsPoster(json) argument; image paths are on the server stand-in. */
    private String poster(String title, String price, String originPrice, String min, String max, String qr, String... images) {
        // Image paths become full server urls; the list is then encoded as a JSON string inside
        // goodsPosterUrl, not as a nested array.
        List<String> urls = new ArrayList<>();
        for (String image : images) {
            urls.add(server.baseUrl() + image);
        }
        JsonObject json = new JsonObject();
        json.addProperty("title", title);
        json.addProperty("price", price);
        json.addProperty("originPrice", originPrice);
        json.addProperty("minimumPrice", min);
        json.addProperty("highestPrice", max);
        json.addProperty("qrCodeUrl", qr);
        json.addProperty("goodsPosterUrl", new Gson().toJson(urls));
        return json.toString();
    }

    /** Calls the bridge as the page's script would and returns the popup's content. */
    private View showPoster(Activity page, String json) {
        // Calls the bridge object directly; idling lets posted UI work build the popup before it
        // is read.
        invoker(page).showGoodsPoster(json);
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static View cardOf(View content) {
        // First page of the banner's ViewPager; with a single image, this is the only card.
        return ((MZBannerView<?>) content.findViewById(R.id.banner_normal)).getViewPager().getChildAt(0);
    }

    private static String decodeQr(ImageView view) throws Exception {
        // The QR view must hold a BitmapDrawable; its pixels are copied row by row, with stride w,
        // into one array of w * h ints.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // HybridBinarizer turns the luminance into black and white before QRCodeReader decodes it;
        // decode throws if no QR code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
