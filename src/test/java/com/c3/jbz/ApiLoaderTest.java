/*
 * Drives each ApiLoader request method against the server from AppHost.server(), checking both the
 * parsed answer the callback gets and the method, path, query, form and headers the server
 * recorded. The calls run as one chain: a random mobile is registered and its password reset, then
 * a WeChat identity is authorised and logged in, and that login's agentId and token feed the
 * poster calls. Every callback is an Answer, and await waits on it until it completes or fails,
 * then requires one model, no error and delivery on the main looper. The chain ends with a request
 * the server rejects, to check that only onError fires.
 */
package com.c3.jbz;

import android.os.Looper;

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
import com.c3.jbz.host.AppHost;
import com.c3.jbz.host.ServerStandIn;
import com.c3.jbz.http.ApiCallback;
import com.c3.jbz.http.ApiLoader;
import com.c3.jbz.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.HttpException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Every ApiLoader call against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiLoaderTest {

    /**
     * Passed to every getHeaders call; assertHeaders expects it back unchanged in the "referer"
     * header.
     */
    private static final String REFERER = "https://shop.example/ucenter";

    /**
     * One shared server: lastRequest(path) gives only the newest request to a path, so each check
     * runs right after its own call.
     */
    private final ServerStandIn server = AppHost.server();

    @Test
    public void eachCallReachesItsEndpointAndHandsTheParsedAnswerToItsCallbackOnTheMainThread() throws Exception {
        // "139" plus a zero-padded 8-digit random number makes an 11-digit mobile, e.g. 42 gives
        // "13900000042", so each run most likely uses a mobile not seen before.
        String mobile = String.format("139%08d", new Random().nextInt(100000000));

        Answer<BaseBean> sent = new Answer<>();
        ApiLoader.reqSendValidCode("9467", mobile, sent);
        assertEquals("验证码已发送", await(sent).getMessage());
        assertEquals(map("siteId", "9467", "mobile", mobile), request("GET", "/auth/sendValidcode").query);

        // The validCode is read from server.sentCode(mobile), the code the server recorded when
        // reqSendValidCode ran for that number.
        Map<String, String> form = map("siteId", "9467", "mobile", mobile, "validCode", server.sentCode(mobile), "password", "first1");
        Answer<RegisterBean> registered = new Answer<>();
        ApiLoader.reqUserRegister(form, registered);
        assertTrue(await(registered).isSuccess());
        assertEquals(form, request("POST", "/mall/user/reg").form);

        // getHeaders reads this key when it is called, so the reset request below must carry
        // "stored-token" in x-c3-token.
        SPUtils.getInstance().putString("JBZ_token_9467", "stored-token");
        ApiLoader.reqSendValidCode("9467", mobile, new Answer<BaseBean>());
        // Only the server's record is awaited here; the second send's own answer is never checked.
        AppHost.waitFor(() -> server.sentCode(mobile) != null);
        form = map("mobile", mobile, "validCode", server.sentCode(mobile), "password", "second2");
        Answer<BaseBean> reset = new Answer<>();
        ApiLoader.reqResetPwd(ApiLoader.getHeaders(REFERER, "10001"), form, reset);
        assertEquals("密码已重置", await(reset).getMessage());
        ServerStandIn.Request request = request("POST", "/mall/pwd/resetPwd");
        assertEquals(form, request.form);
        assertHeaders(request, "stored-token", "10001");

        Answer<AppAuthBean> auth = new Answer<>();
        ApiLoader.reqAppAuth("9467", "wx-app", "union-" + mobile, "open-" + mobile, "https://img.example/h.png", "小明", auth);
        AppAuthBean unbound = await(auth);
        // The code 560000 answer carries a jbzAuthCode, which the login below sends together with
        // a fresh validation code.
        assertEquals(560000, unbound.getCode());
        assertEquals(map("siteId", "9467", "appid", "wx-app", "unionid", "union-" + mobile, "openid", "open-" + mobile,
                "headurl", "https://img.example/h.png", "nick", "小明"), request("POST", "/auth/appAuth").form);

        ApiLoader.reqSendValidCode("9467", mobile, new Answer<BaseBean>());
        AppHost.waitFor(() -> server.sentCode(mobile) != null);
        form = map("siteId", "9467", "mobile", mobile, "validCode", server.sentCode(mobile), "jbzAuthCode", unbound.getJbzAuthCode());
        Answer<LoginBean> login = new Answer<>();
        ApiLoader.reqLogin(form, login);
        LoginBean loggedIn = await(login);
        assertEquals(form, request("POST", "/auth/login").form);
        // This agentId is used from here on for remainZmrAuth and for every poster call and its
        // headers.
        String agentId = loggedIn.getAgentId();

        auth = new Answer<>();
        // A second WeChat identity, sent with an empty head url, gets its own jbzAuthCode;
        // remainZmrAuth then sends the logged-in agentId as mobileAgentid and an empty
        // authAgentid.
        ApiLoader.reqAppAuth("9467", "wx-app", "union2-" + mobile, "open2-" + mobile, "", "小红", auth);
        String authCode = await(auth).getJbzAuthCode();
        Answer<RemainZmrAuthBean> remain = new Answer<>();
        ApiLoader.reqRemainZmrAuth("9467", authCode, agentId, "", "1", remain);
        assertTrue(await(remain).isSuccess());
        assertEquals(map("siteId", "9467", "jbzAuthCode", authCode, "mobileAgentid", agentId, "authAgentid", "",
                "keepUserType", "1"), request("POST", "/auth/remainZmrAuth").form);

        // the poster calls: getHeaders reads the login token from SP at call time
        server.givePosters(agentId, "p7");
        // givePosters gives poster "p7" to this agent, and the login's own token replaces
        // "stored-token" so the three poster calls must carry it.
        SPUtils.getInstance().putString("JBZ_token_9467", loggedIn.getToken());
        Answer<MyQrcodeList> qrcodes = new Answer<>();
        ApiLoader.qrCode(ApiLoader.getHeaders(REFERER, agentId), "9467", agentId, "open-" + mobile, qrcodes);
        MyQrcodeList list = await(qrcodes);
        assertEquals("p7", list.getBody().getPosters().get(0).getId());
        // Image urls are expected under server.baseUrl(), so they follow the server's address, not
        // a fixed host.
        assertEquals(server.baseUrl() + "/img/qrcode/" + agentId + ".png", list.getBody().getQrcodeurl());
        request = request("GET", "/micro/retail-api/poster/qrcode");
        // The poster endpoints use sjid instead of siteId; posterOpenid carries the openid from
        // the first appAuth.
        assertEquals(map("sjid", "9467", "agentid", agentId, "posterOpenid", "open-" + mobile), request.query);
        assertHeaders(request, loggedIn.getToken(), agentId);

        Answer<GenerateBean> generated = new Answer<>();
        ApiLoader.generate(ApiLoader.getHeaders(REFERER, agentId), "9467", agentId, "p7", generated);
        assertEquals(server.baseUrl() + "/img/generate/p7_" + agentId + ".png", await(generated).getBody());
        request = request("GET", "/micro/retail-api/poster/generate");
        assertEquals(map("sjid", "9467", "agentid", agentId, "posterId", "p7"), request.query);
        assertHeaders(request, loggedIn.getToken(), agentId);

        Answer<GenerateBean> shop = new Answer<>();
        ApiLoader.shopPoster(ApiLoader.getHeaders(REFERER, agentId), "9467", agentId, shop);
        assertEquals(server.baseUrl() + "/img/shop/" + agentId + ".png", await(shop).getBody());
        request = request("GET", "/micro/retail-api/poster/shopPoster");
        assertEquals(map("sjid", "9467", "agentid", agentId), request.query);
        assertHeaders(request, loggedIn.getToken(), agentId);

        Answer<QrcodePosterBean> config = new Answer<>();
        // reqQrcodePoster takes no headers, so only its query is checked.
        ApiLoader.reqQrcodePoster("9467", agentId, config);
        assertEquals("ok", await(config).getMessage());
        assertEquals(map("sjid", "9467", "agentid", agentId), request("GET", "/micro/qrcode/poster/config").query);

        // issueWeChatCode returns a code for a WeChat user the server now knows; although the url
        // names api.weixin.qq.com, the request must show up in this server's record under
        // /sns/oauth2/access_token.
        String code = server.issueWeChatCode("oid-" + mobile, "wxunion-" + mobile, "微信用户");
        Answer<WXAccessToken> token = new Answer<>();
        ApiLoader.reqWXAccessToken("https://api.weixin.qq.com/sns/oauth2/access_token?appid=wx-app&secret=s3&code="
                + code + "&grant_type=authorization_code", token);
        WXAccessToken accessToken = await(token);
        assertEquals("oid-" + mobile, accessToken.getOpenid());
        assertEquals(map("appid", "wx-app", "secret", "s3", "code", code, "grant_type", "authorization_code"),
                request("GET", "/sns/oauth2/access_token").query);
        Answer<WXUserInfo> user = new Answer<>();
        ApiLoader.reqWXUserInfo("https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken.getAccess_token()
                + "&openid=" + accessToken.getOpenid(), user);
        assertEquals("微信用户", await(user).getNickname());
        // The same model await returned is read again from models to check the unionid tied to the
        // issued code.
        assertEquals("wxunion-" + mobile, user.models.get(0).getUnionid());
        assertEquals(map("access_token", accessToken.getAccess_token(), "openid", "oid-" + mobile), request("GET", "/sns/userinfo").query);

        // With version 1 offered and versionCode "1" sent, getIsNew must come back 0.
        server.offerVersion(1, "1.0", "修复已知问题", false);
        form = map("siteId", "9467", "deviceType", "0", "versionCode", "1");
        Answer<ConfigBean> appConfig = new Answer<>();
        ApiLoader.getAppVersionConfig(form, appConfig);
        assertEquals(0, await(appConfig).getIsNew());
        assertEquals(form, request("POST", "/public/appVersionConfig.do").form);

        // a server error (the config answer can't be computed without a versionCode): onError only
        Answer<ConfigBean> failed = new Answer<>();
        // The form lacks versionCode; the wait also ends on completion, so a wrongly successful
        // call fails the asserts below rather than timing out.
        ApiLoader.getAppVersionConfig(map("siteId", "9467"), failed);
        AppHost.waitFor(() -> failed.error != null || failed.completed);
        // The error must be a retrofit HttpException with status 500, on the main looper, with no
        // onNext and no onCompleted.
        assertEquals(500, ((HttpException) failed.error).code());
        assertTrue(failed.onMain);
        assertTrue(failed.models.isEmpty());
        assertFalse(failed.completed);
    }

    /** Records what the call hands its callback, and whether each call came on the main thread. */
    private static class Answer<T> implements ApiCallback<T> {
        /**
         * Filled by onNext; await requires exactly one entry.
         */
        final List<T> models = new ArrayList<>();
        /**
         * These three are volatile so a value set in a callback is seen by the condition
         * AppHost.waitFor polls.
         */
        volatile boolean completed;
        volatile Throwable error;
        /**
         * Starts true and each callback ANDs in its own check, so one callback off the main looper
         * leaves it false for good.
         */
        volatile boolean onMain = true;

        @Override
        public void onNext(T model) {
            models.add(model);
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onCompleted() {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            completed = true;
        }

        @Override
        public void onError(Throwable error) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            this.error = error;
        }
    }

    /**
     * Waits for completion or an error, then fails on any error, on delivery off the main looper,
     * or on zero or several onNext calls; otherwise returns the single model.
     */
    private static <T> T await(final Answer<T> answer) throws Exception {
        AppHost.waitFor(() -> answer.completed || answer.error != null);
        assertNull(answer.error);
        assertTrue(answer.onMain);
        assertEquals(1, answer.models.size());
        return answer.models.get(0);
    }

    /**
     * Fails when the newest recorded request to path used another HTTP method.
     */
    private ServerStandIn.Request request(String method, String path) {
        ServerStandIn.Request request = server.lastRequest(path);
        assertEquals(method, request.method);
        return request;
    }

    private static void assertHeaders(ServerStandIn.Request request, String token, String agentId) {
        // The site header is always expected as "9467", whatever agentId is passed.
        assertEquals(token, request.headers.get("x-c3-token"));
        assertEquals("9467", request.headers.get("x-c3-site"));
        assertEquals(agentId, request.headers.get("x-c3-agentid"));
        assertEquals(REFERER, request.headers.get("referer"));
    }

    /**
     * Pairs arguments as key then value, e.g. map("a", "1", "b", "2") gives {a=1, b=2}; a repeated
     * key keeps its last value, and an odd count throws ArrayIndexOutOfBoundsException at the last
     * key.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
