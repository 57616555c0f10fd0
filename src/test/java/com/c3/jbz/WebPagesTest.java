package com.c3.jbz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.activity.SettingActivity;
import com.c3.jbz.eventbus.LoginEvent;
import com.c3.jbz.eventbus.LoginOutEvent;
import com.c3.jbz.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.c3.jbz.PageHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the web tab pages under MainActivity, and FenleiFragment in its content frame. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private static final String OTHER = DOMAIN + "/mall/goods/1";

    @After
    public void tearDown() {
        closeAll();
    }

    private static WebViewClient client(WebView web) {
        return shadowOf(web).getWebViewClient();
    }

    @Test
    public void eachPageLoadsItsUrlWithTheLoginCookie() throws Exception {
        MainActivity main = openMain(true);
        for (String tag : TAGS) {
            if (!tag.equals("home")) { // home is open from the start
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
            shadowOf(web).pushEntryToHistory("标题" + tag); // the page's title (WebView.getTitle)
            client(web).onPageFinished(web, url(tag));
            assertEquals(tag, "标题" + tag, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            if (!tag.equals("service")) {
                assertEquals(tag, "localStorage.getItem('Ucenter_userInfo_9467')", shadowOf(web).getLastEvaluatedJavascript());
                shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"{\\\"nickname\\\":\\\"" + tag + "\\\"}\"");
                assertEquals(tag, "{\"nickname\":\"" + tag + "\"}", SPUtils.getInstance().getString("Ucenter_userInfo_9467"));
            }
        }
        // the home page takes the login cookie the page set; no user info in localStorage changes nothing
        WebView home = web(page(main, "home"));
        CookieManager.getInstance().setCookie(url("home"), "JBZ_token_9467=T9");
        client(home).onPageFinished(home, url("home"));
        assertEquals("T9", SPUtils.getInstance().getString("JBZ_token_9467"));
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
            client(web).onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url(tag));
            client(web).onPageFinished(web, url(tag));
            assertEquals(tag, View.GONE, web.getVisibility());
            assertEquals(tag, View.VISIBLE, page.findViewById(R.id.ll_empty).getVisibility());
            click(page.findViewById(R.id.tv_fresh));
            assertEquals(tag, 1, shadowOf(web).getReloadInvocations());
            click(page.findViewById(R.id.tv_set));
            assertEquals(tag, Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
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
            assertEquals(tag, "javascript:goShare()", shadowOf(web).getLastEvaluatedJavascript());

            shadowOf(web).pushEntryToHistory(url(tag));
            shadowOf(web).pushEntryToHistory(OTHER);
            click(page.findViewById(R.id.iv_back));
            assertEquals(tag, "javascript:isTopLevelPage()", shadowOf(web).getLastEvaluatedJavascript());
            ValueCallback<String> isTopLevelPage = shadowOf(web).getLastEvaluatedJavascriptCallback();
            isTopLevelPage.onReceiveValue("false");
            assertEquals(tag, 1, shadowOf(web).getGoBackInvocations());
            assertEquals(tag, url(tag), web.getUrl());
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
