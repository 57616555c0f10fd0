/*
 * Robolectric tests for the web tab pages that MainActivity hosts, plus a standalone WebActivity
 * in the link test. Each test opens MainActivity through the statically imported PageHost helpers
 * and looks up each tab's page by its tag in TAGS. It then calls the WebViewClient and
 * WebChromeClient callbacks on the page's WebView directly, through Robolectric shadows, instead
 * of loading real pages. Assertions check loaded URLs, cookies, SPUtils values, started intents,
 * toasts and popups. CookieManager, SPUtils and the default EventBus are shared across pages, so
 * several tests set one of them before posting an event or clicking, and then read it back.
 */
package com.c3.jbz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.activity.SettingActivity;
import com.c3.jbz.activity.WebActivity;
import com.c3.jbz.activity.WebViewActivity;
import com.c3.jbz.eventbus.LoginEvent;
import com.c3.jbz.eventbus.LoginOutEvent;
import com.c3.jbz.eventbus.ReloadEvent;
import com.c3.jbz.eventbus.ThemeSetEvent;
import com.c3.jbz.host.AppHost;
import com.c3.jbz.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.c3.jbz.PageHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web tab pages under MainActivity, and FenleiFragment in its content frame. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * A second page on the shop's own DOMAIN. Loading it into a tab makes a later reload show up
     * as a switch back to url(tag), and a link to it must not start any activity.
     */
    private static final String OTHER = DOMAIN + "/mall/goods/1";

    /**
     * JUnit runs this after every test, including failed ones, so the next test starts from
     * closeAll's state.
     */
    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * Reads the client the page installed on its WebView, so tests can drive its callbacks without
     * a network load.
     */
    private static WebViewClient client(WebView web) {
        return shadowOf(web).getWebViewClient();
    }

    /** A tapped link as WebView hands it over from Android 7 on. */
    private static WebResourceRequest linkTo(final String url) {
        // Only getUrl varies: every request is a GET on the main frame with a user gesture and no
        // headers, which selects the WebResourceRequest overload of shouldOverrideUrlLoading.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void phoneLinksDialAndOtherSitesOpenWithoutTheBridge() throws Exception {
        MainActivity main = openMain(true);
        openAllPages(main);
        List<WebView> webs = new ArrayList<>();
        for (String tag : TAGS) {
            webs.add(web(page(main, tag)));
        }
        // A WebActivity built straight on OTHER joins the tab pages, so the same link rules are
        // checked there as well.
        webs.add(build(new Intent(main, WebActivity.class).putExtra("url", OTHER)).findViewById(R.id.wv_main));
        for (WebView web : webs) {
            // an https page shows its http images but runs no http script
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
            // A tel: link must start ACTION_DIAL carrying the same tel: data string.
            client(web).shouldOverrideUrlLoading(web, linkTo("tel:4008001234"));
            Intent dial = nextStarted();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:4008001234", dial.getDataString());
            // Remembered before the foreign link so that the check after it proves the WebView
            // itself loaded nothing.
            String shown = shadowOf(web).getLastLoadedUrl();
            // Returning true keeps the link out of this WebView; the URL goes instead to
            // WebViewActivity in the "webUrl" extra.
            assertTrue(client(web).shouldOverrideUrlLoading(web, linkTo("https://other.example/news")));
            Intent outside = nextStarted();
            assertEquals(WebViewActivity.class.getName(), outside.getComponent().getClassName());
            assertEquals("https://other.example/news", outside.getStringExtra("webUrl"));
            assertEquals(shown, shadowOf(web).getLastLoadedUrl());
            // A link within the shop's domain starts no activity, so nextStarted returns null.
            client(web).shouldOverrideUrlLoading(web, linkTo(OTHER)); // the shop's own pages stay here
            assertNull(nextStarted());
        }
    }

    @Test
    public void aPageWhoseViewIsRebuiltStillHearsEvents() throws Exception {
        MainActivity main = openMain(true);
        openAllPages(main);
        FragmentManager fragments = main.getSupportFragmentManager();
        // Detaching drops each fragment's view but keeps the fragment registered, so the events
        // below reach pages that have no WebView.
        for (String tag : TAGS) {
            fragments.beginTransaction().detach(fragments.findFragmentByTag(tag)).commitNowAllowingStateLoss();
        }
        EventBus.getDefault().post(new ThemeSetEvent()); // no view to recolour or reload
        EventBus.getDefault().post(new ReloadEvent());
        // Lets anything the handlers posted to the main thread run before the fragments come back.
        idle();
        for (String tag : TAGS) {
            // Reattaching builds a new view; loading OTHER into it makes the LoginEvent reload
            // visible as a return to url(tag).
            fragments.beginTransaction().attach(fragments.findFragmentByTag(tag)).commitNowAllowingStateLoss();
            web(page(main, tag)).loadUrl(OTHER);
        }
        EventBus.getDefault().post(new LoginEvent());
        idle();
        for (String tag : TAGS) {
            // The service page is not expected to go back to its url on login, so it is left out
            // of the check.
            if (!tag.equals("service")) {
                assertEquals(tag, url(tag), shadowOf(web(page(main, tag))).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void longPressSavesTheImageOrSaysItFailed() throws Exception {
        MainActivity main = openMain(true);
        openAllPages(main);
        // The toast text names this folder as the place the image is saved to.
        File dir = new File(Environment.getExternalStorageDirectory(), "jbzApp");
        for (String tag : new String[]{"home", "cart", "person", "fenlei"}) {
            WebView web = web(page(main, tag));
            shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(
                    WebView.HitTestResult.IMAGE_TYPE, AppHost.server().baseUrl() + "/img/goods/" + tag + ".png"));
            for (boolean writable : new boolean[]{true, false}) {
                // On the second pass, the saved files and then the folder are removed and a plain
                // file is created in its place, so writing the image must fail.
                if (!writable) { // a file where the folder should be: nothing can be written
                    for (File saved : dir.listFiles()) {
                        assertTrue(saved.delete());
                    }
                    assertTrue(dir.delete() && dir.createNewFile());
                }
                ShadowToast.reset();
                // The long press must be consumed and show a popup; clicking its pop_ok button
                // starts the save.
                assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
                click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_ok));
                // The save finishes off the main thread, so the looper is run until a toast
                // appears, for up to ten seconds.
                AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
                assertTrue(tag, ShadowToast.getTextOfLatestToast().startsWith(writable ? "保存图片至" + dir.getAbsolutePath() : "保存失败"));
            }
            // Removes the blocking file so that the next tag's first pass can create the folder
            // again.
            assertTrue(dir.delete());
        }
    }

    @Test
    public void eachPageLoadsItsUrlWithTheLoginCookie() throws Exception {
        MainActivity main = openMain(true);
        for (String tag : TAGS) {
            if (!tag.equals("home")) { // home is open from the start
                // Clearing cookies before each tab opens proves that the tab sets the login cookie
                // itself rather than inheriting it from an earlier page.
                CookieManager.getInstance().removeAllCookies(null);
                open(main, tag);
            }
            assertEquals(tag, url(tag), shadowOf(web(page(main, tag))).getLastLoadedUrl());
            assertEquals(tag, "JBZ_token_9467=T1", CookieManager.getInstance().getCookie(url(tag)));
        }
    }

    @Test
    public void pageFinishedShowsTheTitleAndStoresTheTokenAndUserInfo() throws Exception {
        MainActivity main = openMain(true);
        openAllPages(main);
        for (String tag : TAGS) {
            View page = page(main, tag);
            WebView web = web(page);
            // The history entry supplies what WebView.getTitle returns, which onPageFinished
            // copies into tv_title.
            shadowOf(web).pushEntryToHistory("标题" + tag); // the page's title (WebView.getTitle)
            client(web).onPageFinished(web, url(tag));
            assertEquals(tag, "标题" + tag, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            if (!tag.equals("service")) {
                // Every page except service reads the user info from localStorage once it finishes
                // loading.
                assertEquals(tag, "localStorage.getItem('Ucenter_userInfo_9467')", shadowOf(web).getLastEvaluatedJavascript());
                // evaluateJavascript delivers a JSON-encoded string, so the page must unquote it.
                // For example, "\"{\\\"nickname\\\":\\\"home\\\"}\"" is stored as
                // {"nickname":"home"}.
                shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"{\\\"nickname\\\":\\\"" + tag + "\\\"}\"");
                assertEquals(tag, "{\"nickname\":\"" + tag + "\"}", SPUtils.getInstance().getString("Ucenter_userInfo_9467"));
            }
        }
        // the home page takes the login cookie the page set; no user info in localStorage changes nothing
        WebView home = web(page(main, "home"));
        // A token that the page set in its cookie (T9) must be copied into SPUtils under
        // JBZ_token_9467 when home finishes.
        CookieManager.getInstance().setCookie(url("home"), "JBZ_token_9467=T9");
        client(home).onPageFinished(home, url("home"));
        assertEquals("T9", SPUtils.getInstance().getString("JBZ_token_9467"));
        // "null" is what a missing localStorage key yields. The stored user info keeps the last
        // value written, which came from fenlei in the loop above.
        shadowOf(home).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals("{\"nickname\":\"fenlei\"}", SPUtils.getInstance().getString("Ucenter_userInfo_9467"));
    }

    @Test
    public void loadErrorShowsTheErrorViewWhoseButtonsWork() throws Exception {
        MainActivity main = openMain(true);
        openAllPages(main);
        for (String tag : TAGS) {
            View page = page(main, tag);
            WebView web = web(page);
            // A host lookup error followed by the finish must hide the WebView and show ll_empty
            // in its place.
            client(web).onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url(tag));
            client(web).onPageFinished(web, url(tag));
            assertEquals(tag, View.GONE, web.getVisibility());
            assertEquals(tag, View.VISIBLE, page.findViewById(R.id.ll_empty).getVisibility());
            // tv_fresh must reload exactly once; tv_set must open the wireless settings.
            click(page.findViewById(R.id.tv_fresh));
            assertEquals(tag, 1, shadowOf(web).getReloadInvocations());
            click(page.findViewById(R.id.tv_set));
            assertEquals(tag, Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
            // A new start clears the failure, so the following finish shows the WebView again.
            client(web).onPageStarted(web, url(tag), null);
            client(web).onPageFinished(web, url(tag));
            assertEquals(tag, View.VISIBLE, web.getVisibility());
            assertEquals(tag, View.GONE, page.findViewById(R.id.ll_empty).getVisibility());
            // a shop page's title that only holds a number is no error
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, "满500减50 限时特惠");
            client(web).onPageFinished(web, url(tag));
            assertEquals(tag, View.GONE, page.findViewById(R.id.ll_empty).getVisibility());
            // an error page's title (C3WebChromeClient) marks the load as failed too
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, "404 Not Found");
            client(web).onPageFinished(web, url(tag));
            assertEquals(tag, View.VISIBLE, page.findViewById(R.id.ll_empty).getVisibility());
        }
    }

    @Test
    public void settingsShareAndBackButtons() throws Exception {
        MainActivity main = openMain(true);
        openAllPages(main);
        for (String tag : TAGS) {
            View page = page(main, tag);
            WebView web = web(page);
            click(page.findViewById(R.id.iv_setting));
            assertEquals(tag, SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
            click(page.findViewById(R.id.iv_share));
            // Share runs the page's own goShare function.
            assertEquals(tag, "javascript:goShare()", shadowOf(web).getLastEvaluatedJavascript());

            // Two history entries give goBack somewhere to go.
            shadowOf(web).pushEntryToHistory(url(tag));
            shadowOf(web).pushEntryToHistory(OTHER);
            // Back first asks the page whether it is at its top level, and acts only when the
            // callback answers.
            click(page.findViewById(R.id.iv_back));
            assertEquals(tag, "javascript:isTopLevelPage()", shadowOf(web).getLastEvaluatedJavascript());
            ValueCallback<String> isTopLevelPage = shadowOf(web).getLastEvaluatedJavascriptCallback();
            // "false" makes the page go back once within the WebView.
            isTopLevelPage.onReceiveValue("false");
            assertEquals(tag, 1, shadowOf(web).getGoBackInvocations());
            assertEquals(tag, url(tag), web.getUrl());
            // "true" shows the exit popup instead; cancelling it closes the popup without another
            // goBack.
            isTopLevelPage.onReceiveValue("true");
            PopupWindow exit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(tag, exit.isShowing());
            assertEquals("是否现在退出？", ((TextView) exit.getContentView().findViewById(R.id.pop_title)).getText().toString());
            click(exit.getContentView().findViewById(R.id.pop_cancel));
            assertFalse(tag, exit.isShowing());
            assertEquals(tag, 1, shadowOf(web).getGoBackInvocations());
        }
    }

    @Test
    public void fileInputGetsTheFilePickedForIt() throws Exception {
        MainActivity main = openMain(false);
        WebView web = web(page(main, "home"));
        List<Object> given = new ArrayList<>();
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // The callback records the first Uri, or null when the chooser returns none; each call
            // must start an ACTION_CHOOSER.
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> given.add(uris == null ? null : uris[0]), null);
            Intent picker = nextStarted();
            assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
            shadowOf(main).receiveResult(picker, result, new Intent().setData(Uri.parse("content://media/1")));
        }
        assertEquals(Arrays.asList(Uri.parse("content://media/1"), null), given);
    }

    @Test
    public void loginAndLogoutReloadThePages() throws Exception {
        MainActivity main = openMain(true);
        openAllPages(main);
        for (String tag : TAGS) {
            web(page(main, tag)).loadUrl(OTHER);
        }
        // The token stored before LoginEvent is what the reloaded pages must put in the login
        // cookie (T2).
        SPUtils.getInstance().putString("token", "T2");
        EventBus.getDefault().post(new LoginEvent());
        idle();
        for (String tag : TAGS) {
            if (!tag.equals("service")) {
                assertEquals(tag, url(tag), shadowOf(web(page(main, tag))).getLastLoadedUrl());
                web(page(main, tag)).loadUrl(OTHER);
            }
        }
        assertEquals("JBZ_token_9467=T2", CookieManager.getInstance().getCookie(url("home")));

        // With isLogin set to false, LoginOutEvent must reload the pages and leave no login cookie
        // for the home url.
        SPUtils.getInstance().putBoolean("isLogin", false);
        EventBus.getDefault().post(new LoginOutEvent());
        idle();
        for (String tag : TAGS) {
            if (!tag.equals("service")) {
                assertEquals(tag, url(tag), shadowOf(web(page(main, tag))).getLastLoadedUrl());
            }
        }
        assertNull(CookieManager.getInstance().getCookie(url("home"))); // logged out: no login cookie
    }

    @Test
    public void reloadEventGoesBackToTheFirstPage() throws Exception {
        MainActivity main = openMain(true);
        openAllPages(main);
        for (String tag : TAGS) {
            shadowOf(web(page(main, tag))).pushEntryToHistory(url(tag));
            shadowOf(web(page(main, tag))).pushEntryToHistory(OTHER);
        }
        // The page's script bridge posts ReloadEvent; every page except service must go back to
        // its first url.
        invoker(page(main, "home")).reloadTabs(); // the page's script posts ReloadEvent
        idle();
        for (String tag : TAGS) {
            if (!tag.equals("service")) {
                WebView web = web(page(main, tag));
                assertEquals(tag, url(tag), web.getUrl());
                // the next history update forgets the pages left behind
                client(web).doUpdateVisitedHistory(web, url(tag), false);
                assertTrue(tag, shadowOf(web).wasClearHistoryCalled());
            }
        }
    }
}
