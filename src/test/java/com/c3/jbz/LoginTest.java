/*
 * Runs WeChat login, mobile binding and logout through the real screens, with C3App.mWxApi set to
 * a WeChatStandIn and requests going to AppHost.server(). A login tap reaches WeChatStandIn, which
 * answers by starting WXEntryActivity; LoginActivity then finishes for a bound user, opens
 * BindInfoActivity for an unbound one, or toasts and stays on a refusal. Each test checks what the
 * server recorded, what SPUtils holds afterwards and which LoginEvent or LoginOutEvent reached
 * Events on the default EventBus. setUp registers Events and tearDown unregisters it and resets
 * the server's needZmr, so neither events nor that flag carry over to the next test.
 */
package com.c3.jbz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.c3.jbz.activity.BindInfoActivity;
import com.c3.jbz.activity.LoginActivity;
import com.c3.jbz.activity.MainActivity;
import com.c3.jbz.activity.SettingActivity;
import com.c3.jbz.activity.WebViewActivity;
import com.c3.jbz.app.C3App;
import com.c3.jbz.bean.WXUserInfo;
import com.c3.jbz.common.Constants;
import com.c3.jbz.eventbus.LoginEvent;
import com.c3.jbz.eventbus.LoginOutEvent;
import com.c3.jbz.host.AppHost;
import com.c3.jbz.host.ServerStandIn;
import com.c3.jbz.host.WeChatStandIn;
import com.c3.jbz.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login, binding a mobile, and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Records the login events the screens post. */
    public static class Events {
        /**
         * Events in arrival order; a successful login or logout must leave exactly one, a refusal
         * none.
         */
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(LoginEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(LoginOutEvent e) {
            got.add(e);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private ServerStandIn server;
    private SPUtils sp;

    @Before
    public void setUp() {
        server = AppHost.server();
        sp = SPUtils.getInstance();
        // Registered before any screen runs, so no event posted during a test is missed.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        // Undoes the setNeedZmr(true) set by bindRefusals.
        server.setNeedZmr(null);
    }

    /** Opens LoginActivity and taps the WeChat login button with this WeChat user signed in. */
    private LoginActivity loginAs(String unionid) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // mWxApi is replaced after setup and before the click, so the tap goes to a WeChatStandIn
        // whose openid is "o_" + unionid and nick "nick " + unionid, as boundWeChatUserLogsIn
        // checks.
        C3App.mWxApi = new WeChatStandIn(app, server, "o_" + unionid, unionid, "nick " + unionid);
        login.findViewById(R.id.btn_login).performClick();
        // WeChat answers by starting the app's WXEntryActivity with the code
        Activity entry = AppHost.startNext();
        // The activity started must be WXEntryActivity, which carries WeChat's code back into the
        // app.
        assertTrue(entry instanceof com.c3.jbz.wxapi.WXEntryActivity);
        return login;
    }

    /** An unbound WeChat user logs in: LoginActivity opens BindInfoActivity. */
    private BindInfoActivity bindScreenOf(String unionid) throws Exception {
        final LoginActivity login = loginAs(unionid);
        // For an unbound user LoginActivity finishes and starts BindInfoActivity, which startNext
        // then creates.
        AppHost.waitFor(() -> login.isFinishing());
        return (BindInfoActivity) AppHost.startNext();
    }

    private static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Counts all recorded requests to path; tests compare counts before and after to tell whether
     * a request went out.
     */
    private int requestsTo(String path) {
        int n = 0;
        for (ServerStandIn.Request r : server.requests()) {
            if (r.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The agentId must be stored under both "agentId" and "KEY_USERID", the token must be
     * non-empty, and exactly one LoginEvent must have arrived.
     */
    private void assertLoggedInAs(String agentId) {
        assertTrue(sp.getBoolean("isLogin"));
        assertEquals(agentId, sp.getString("agentId"));
        assertEquals(agentId, sp.getString("KEY_USERID"));
        assertFalse(sp.getString("token").isEmpty());
        assertEquals(1, events.got.size());
        assertTrue(events.got.get(0) instanceof LoginEvent);
    }

    // A bound WeChat user logs in through WeChat and appAuth.
    @Test
    public void boundWeChatUserLogsIn() throws Exception {
        // bindWeChatUser ties the unionid to a mobile on the server and returns the agentId the
        // login must store.
        String agentId = server.bindWeChatUser("u-bound", "13800000011");
        final LoginActivity login = loginAs("u-bound");
        AppHost.waitFor(() -> login.isFinishing());

        ServerStandIn.Request auth = server.lastRequest("/auth/appAuth");
        assertEquals("u-bound", auth.form.get("unionid"));
        assertEquals("o_u-bound", auth.form.get("openid"));
        assertEquals("nick u-bound", auth.form.get("nick"));
        assertLoggedInAs(agentId);
    }

    // No WeChat app: a toast and the screen closes; appAuth refusing toasts its message.
    @Test
    public void loginFailuresToast() throws Exception {
        // the real SDK that C3App registered finds no WeChat app here
        LoginActivity noWeChat = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No WeChatStandIn is set before this click.
        noWeChat.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(noWeChat.isFinishing());
        // Closing on a missing WeChat starts no other screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // WeChat gives this user no unionid: appAuth refuses with a message, the screen stays
        final LoginActivity login = loginAs("");
        AppHost.waitFor(() -> "缺少unionid".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // The login button must be clickable again so the user can retry.
        assertTrue(login.findViewById(R.id.btn_login).isClickable());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(sp.getBoolean("isLogin"));
        assertTrue(events.got.isEmpty());

        // appAuth cannot reach the server: a toast, and the button is given back
        login.findViewById(R.id.btn_login).performClick();
        // wxLogin is private, so reflection calls it straight with an empty WXUserInfo, skipping
        // WeChat.
        Method appAuth = LoginActivity.class.getDeclaredMethod("wxLogin", WXUserInfo.class);
        appAuth.setAccessible(true);
        // Requests are expected to follow the "jbz.server" property; pointing it at port 1 on
        // localhost, where nothing is expected to listen, makes appAuth fail to connect and toast
        // "登录失败".
        System.setProperty("jbz.server", "http://127.0.0.1:1");
        try {
            appAuth.invoke(login, new WXUserInfo());
            AppHost.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally even if the wait fails, so later requests reach the server
            // again.
            System.setProperty("jbz.server", server.baseUrl());
        }
        assertTrue(login.findViewById(R.id.btn_login).isClickable());
    }

    // The agreement links open their asset pages in WebViewActivity.
    @Test
    public void agreementLinksOpenAssetPages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView agreement = login.findViewById(R.id.tv_agreement);
        Spanned text = (Spanned) agreement.getText();
        int end = text.length();
        // The user agreement span is looked up at offsets 19 to 26 and the privacy span in the
        // text's last 6 characters; each range must hold one ClickableSpan.
        String[][] links = {
                {"19", "26", "file:///android_asset/UserOprationAgreement.html", "用户协议"},
                {String.valueOf(end - 6), String.valueOf(end), "file:///android_asset/UserPriviceAgreement.html", "隐私政策"}};
        for (String[] link : links) {
            ClickableSpan[] spans = text.getSpans(Integer.parseInt(link[0]), Integer.parseInt(link[1]), ClickableSpan.class);
            assertEquals(1, spans.length);
            spans[0].onClick(agreement);
            WebViewActivity page = (WebViewActivity) AppHost.startNext();
            WebView web = page.findViewById(R.id.wv_main);
            // Clicking a span must open WebViewActivity on that asset file with the matching
            // title.
            assertEquals(link[2], shadowOf(web).getLastLoadedUrl());
            assertEquals(link[3], ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        }
    }

    // An unbound WeChat user binds a mobile with the code the server sent, and is logged in.
    @Test
    public void unboundWeChatUserBindsMobile() throws Exception {
        final BindInfoActivity bind = bindScreenOf("u-new");
        Intent started = bind.getIntent();
        // The bind screen's intent carries the WeChat user and a jbzAuthCode but no needZmr extra,
        // so the referrer field et_zmr stays GONE.
        assertEquals("u-new", ((WXUserInfo) started.getSerializableExtra("wxUserInfo")).getUnionid());
        assertNotNull(started.getStringExtra("jbzAuthCode"));
        assertFalse(started.hasExtra("needZmr"));
        assertEquals(View.GONE, bind.findViewById(R.id.et_zmr).getVisibility());

        type(bind, R.id.et_mobile, "13800000012");
        bind.findViewById(R.id.btn_send_code).performClick();
        AppHost.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code typed is the one the server recorded for that mobile.
        type(bind, R.id.et_code, server.sentCode("13800000012"));
        bind.findViewById(R.id.btn_bind).performClick();
        AppHost.waitFor(() -> bind.isFinishing());

        // The bind screen must finish with result code 2.
        assertEquals(2, shadowOf(bind).getResultCode());
        // boundAgent returns the agentId the server tied to the unionid during the bind; null
        // would mean no binding happened.
        String agentId = server.boundAgent("u-new");
        assertNotNull(agentId);
        assertLoggedInAs(agentId);
    }

    // A wrong code toasts the server's message; empty fields send nothing; the referrer.
    @Test
    public void bindRefusals() throws Exception {
        // needZmr true must make the bind screen show et_zmr.
        server.setNeedZmr(true);
        final BindInfoActivity bind = bindScreenOf("u-refused");
        assertEquals(View.VISIBLE, bind.findViewById(R.id.et_zmr).getVisibility());
        // Request counts taken before the empty-field taps must be unchanged after them, so those
        // checks run before any request.
        int sends = requestsTo("/auth/sendValidcode");
        int logins = requestsTo("/auth/login");

        bind.findViewById(R.id.btn_send_code).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_mobile, "13800000013");
        bind.findViewById(R.id.btn_bind).performClick();
        assertEquals("请输入手机号和验证码", ShadowToast.getTextOfLatestToast());
        // Lets anything the taps queued run before the counts are compared.
        idle();
        assertEquals(sends, requestsTo("/auth/sendValidcode"));
        assertEquals(logins, requestsTo("/auth/login"));

        bind.findViewById(R.id.btn_send_code).performClick();
        AppHost.waitFor(() -> server.sentCode("13800000013") != null);
        String code = server.sentCode("13800000013");
        // Chooses a code that differs from the sent one: "000001" if the server sent "000000",
        // otherwise "000000".
        type(bind, R.id.et_code, code.equals("000000") ? "000001" : "000000");
        type(bind, R.id.et_zmr, "10001");
        bind.findViewById(R.id.btn_bind).performClick();
        AppHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The referrer typed in et_zmr is sent as form field "zmr" even though this login is
        // refused.
        assertEquals("10001", server.lastRequest("/auth/login").form.get("zmr"));
        assertFalse(bind.isFinishing());
        assertFalse(sp.getBoolean("isLogin"));
        assertTrue(events.got.isEmpty());
    }

    // Logout from the settings screen clears the login; MainActivity goes home, pages reload logged out.
    @Test
    public void logoutFromSettings() throws Exception {
        String agentId = server.bindWeChatUser("u-out", "13800000014");
        // issueToken gives a token the server accepts for this agent; the keys below set up a
        // logged-in state that logout must clear.
        String token = server.issueToken(agentId);
        sp.putBoolean(Constants.IS_FIRST, false);
        sp.putBoolean("isLogin", true);
        sp.putString("token", token);
        sp.putString("agentId", agentId);
        sp.putString("KEY_USERID", agentId);
        sp.putString("JBZ_token_9467", token);
        sp.putString("Ucenter_userInfo_9467", "{}");

        AppHost.launch();   // SplashActivity enters MainActivity directly
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        try {
            MainActivity main = controller.get();
            RadioGroup rg = main.findViewById(R.id.rg);
            main.findViewById(R.id.rb_cart).performClick();
            idle();
            assertEquals(R.id.rb_cart, rg.getCheckedRadioButtonId());
            View home = main.getSupportFragmentManager().findFragmentByTag("home").getView();
            View cart = main.getSupportFragmentManager().findFragmentByTag("cart").getView();
            String homeUrl = C3App.getInstance().getMainPageUrl();
            // MainActivity must have copied the stored token into a cookie for the home url.
            assertTrue(CookieManager.getInstance().getCookie(homeUrl).contains("JBZ_token_9467=" + token));
            // the user had browsed on from the home page
            WebView homePage = home.findViewById(R.id.wv_main);
            // A sub page is loaded so the last check shows logout reloads homeUrl itself, not just
            // the page already shown.
            homePage.loadUrl(homeUrl + "/goods/1");

            // The settings button is on the cart page.
            cart.findViewById(R.id.iv_setting).performClick();
            SettingActivity setting = (SettingActivity) AppHost.startNext();
            // the opaque settings screen covers MainActivity, which Android stops
            controller.pause().stop();
            View logout = setting.findViewById(R.id.btn_logout);
            assertEquals(View.VISIBLE, logout.getVisibility());
            logout.performClick();
            idle();
            // MainActivity comes back to the front after the settings screen finishes.
            controller.restart().resume();

            assertTrue(setting.isFinishing());
            assertFalse(sp.getBoolean("isLogin"));
            for (String key : new String[]{"token", "agentId", "KEY_USERID", "JBZ_token_9467", "Ucenter_userInfo_9467"}) {
                // Each key must be the empty string after logout; the key is the assertion message
                // so a failure names it.
                assertEquals(key, "", sp.getString(key));
            }
            // The token cookie for the home url must be gone.
            assertNull(CookieManager.getInstance().getCookie(homeUrl));
            assertEquals(1, events.got.size());
            assertTrue(events.got.get(0) instanceof LoginOutEvent);
            // After logout the home tab is checked, its fragment shown and its WebView reloaded at
            // homeUrl.
            assertEquals(R.id.rb_home, rg.getCheckedRadioButtonId());
            assertFalse(main.getSupportFragmentManager().findFragmentByTag("home").isHidden());
            assertEquals(homeUrl, shadowOf(homePage).getLastLoadedUrl());
        } finally {
            // Torn down in finally so a failed assertion still destroys MainActivity.
            controller.pause().stop().destroy();
        }
    }
}
