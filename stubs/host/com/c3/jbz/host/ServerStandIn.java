/*
 * Stand-in for the app's server and WeChat's OAuth endpoints, which can't be had here: a small HTTP
 * server on 127.0.0.1 for tests and runs (see the class comment).
 */
package com.c3.jbz.host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * A stand-in for the app's backend and WeChat's OAuth endpoints, which can't be had here: a small
 * HTTP server on 127.0.0.1 that computes every answer from the request and its own state (the
 * codes it sent, the users it bound, the tokens it issued, the version it offers), never a fixed
 * reply. The app reaches it when the system property {@code jbz.server} holds {@link #baseUrl()}:
 * ApiManager then sends every request here, keeping path and query, so this server routes on the
 * paths of {@code http/Api} and of WeChat's {@code /sns/oauth2/access_token} and
 * {@code /sns/userinfo}. {@code /img/...} answers real PNG images drawn from the path,
 * {@code /download/<file>.apk} the apk bytes it holds; any other path is a 404.
 * Every request is recorded so that tests can assert what the app sent.
 */
public class ServerStandIn {

    /** One request as it arrived; header names in lower case, first value of each. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> headers;

        Request(String method, String path, Map<String, String> query, Map<String, String> form,
                Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.headers = headers;
        }
    }

    /** A WeChat user, as the OAuth endpoints and appAuth know it. */
    private static class WxUser {
        final String openid;
        final String unionid;
        final String nickname;
        final String headimgurl;

        WxUser(String openid, String unionid, String nickname, String headimgurl) {
            this.openid = openid;
            this.unionid = unionid;
            this.nickname = nickname;
            this.headimgurl = headimgurl;
        }
    }

    private static final String SITE_ID = "9467";

    private final Gson gson = new Gson();
    private final Random random = new SecureRandom();
    private HttpServer server;

    // 配置接口当前给出的内容
    private int latestVersionCode = 1;
    private String latestVersionName = "1.0";
    private String updateContent = "修复已知问题";
    private boolean forceUpdate;
    private String domain;
    private String mainColor = "#FFE5403B";
    private byte[] apk = "these bytes are not an apk".getBytes(StandardCharsets.UTF_8);
    private Boolean needZmr;
    private boolean chunkedImages;

    private final List<Request> requests = new ArrayList<>();
    private final Map<String, String> sentCodes = new HashMap<>();      // mobile -> validation code
    private final Map<String, String> mobileAgents = new HashMap<>();   // mobile -> agentId
    private final Map<String, String> unionAgents = new HashMap<>();    // unionid -> agentId
    private final Map<String, WxUser> authCodes = new HashMap<>();      // jbzAuthCode -> WeChat user
    private final Map<String, String> tokens = new HashMap<>();         // token -> agentId
    private final Map<String, List<String>> posters = new HashMap<>();  // agentId -> poster ids
    private final Map<String, WxUser> wxCodes = new HashMap<>();        // WeChat code -> user
    private final Map<String, WxUser> wxTokens = new HashMap<>();       // WeChat access_token -> user
    private int nextAgentId = 10001;

    /** Starts on a free port of 127.0.0.1; the domain offered defaults to this server. */
    public ServerStandIn start() {
        System.setProperty("java.awt.headless", "true");
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        if (domain == null) {
            domain = baseUrl();
        }
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- what tests arrange ----

    /** The latest version the config answer offers. */
    public synchronized void offerVersion(int versionCode, String versionName, String content, boolean force) {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
        updateContent = content;
        forceUpdate = force;
    }

    public synchronized void setDomain(String domain) {
        this.domain = domain;
    }

    public synchronized void setMainColor(String mainColor) {
        this.mainColor = mainColor;
    }

    /** The bytes served at the download url. */
    public synchronized void setApk(byte[] apk) {
        this.apk = apk;
    }

    /** What appAuth tells an unbound WeChat user about the referrer field (null: not sent). */
    public synchronized void setNeedZmr(Boolean needZmr) {
        this.needZmr = needZmr;
    }

    /** Images are then sent chunked, without Content-Length. */
    public synchronized void setChunkedImages(boolean chunked) {
        chunkedImages = chunked;
    }

    /** Binds a WeChat user to a mobile, as an earlier login would have; returns the agentId. */
    public synchronized String bindWeChatUser(String unionid, String mobile) {
        String agentId = agentOf(mobile);
        unionAgents.put(unionid, agentId);
        return agentId;
    }

    /** A login token for the agent, as a login would issue it. */
    public synchronized String issueToken(String agentId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, agentId);
        return token;
    }

    /** Gives the agent these poster templates. */
    public synchronized void givePosters(String agentId, String... posterIds) {
        List<String> list = posters.get(agentId);
        if (list == null) {
            list = new ArrayList<>();
            posters.put(agentId, list);
        }
        Collections.addAll(list, posterIds);
    }

    /** The code the WeChat app hands over after the user agrees to a login (one use). */
    public synchronized String issueWeChatCode(String openid, String unionid, String nickname) {
        String code = newId();
        wxCodes.put(code, new WxUser(openid, unionid, nickname, baseUrl() + "/img/head/" + openid + ".png"));
        return code;
    }

    // ---- what tests observe ----

    /** The validation code last sent to the mobile and not used yet, or null. */
    public synchronized String sentCode(String mobile) {
        return sentCodes.get(mobile);
    }

    /** The agent the WeChat user is bound to, or null. */
    public synchronized String boundAgent(String unionid) {
        return unionAgents.get(unionid);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request to the path, or null. */
    public synchronized Request lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    // ---- serving ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            String path = request.path;
            Object answer;
            boolean chunked;
            byte[] apkBytes;
            synchronized (this) {
                requests.add(request);
                answer = answer(request);
                chunked = chunkedImages;
                apkBytes = apk;
            }
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", drawImage(path), !chunked);
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                send(exchange, 200, "application/vnd.android.package-archive", apkBytes, true);
            } else if (answer == null) {
                send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8), true);
            } else {
                send(exchange, 200, "application/json;charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8), true);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), true);
        } finally {
            exchange.close();
        }
    }

    /** The JSON answer of an api path, or null when no api has this method and path. */
    private Object answer(Request r) {
        switch (r.method + " " + r.path) {
            case "POST /public/appVersionConfig.do":
                return config(r.form);
            case "GET /auth/sendValidcode":
                return sendValidCode(r.query.get("mobile"));
            case "POST /auth/appAuth":
                return appAuth(r.form);
            case "POST /auth/login":
                return login(r.form);
            case "POST /mall/pwd/resetPwd":
                return resetPwd(r.form);
            case "POST /auth/remainZmrAuth":
                return remainZmrAuth(r.form);
            case "POST /mall/user/reg":
                return register(r.form);
            case "GET /micro/retail-api/poster/qrcode":
                return signedIn(r) ? postersAnswer(r.query.get("agentid")) : fail(401, "登录已失效，请重新登录");
            case "GET /micro/retail-api/poster/generate":
                return signedIn(r) ? generate(r.query.get("agentid"), r.query.get("posterId")) : fail(401, "登录已失效，请重新登录");
            case "GET /micro/retail-api/poster/shopPoster":
                return signedIn(r) ? withBody(result(true, 200, "ok"), imageUrl("shop", r.query.get("agentid"))) : fail(401, "登录已失效，请重新登录");
            case "GET /micro/qrcode/poster/config":
                return postersAnswer(r.query.get("agentid"));
            case "GET /sns/oauth2/access_token":
                return wxAccessToken(r.query.get("code"));
            case "GET /sns/userinfo":
                return wxUserInfo(r.query.get("access_token"), r.query.get("openid"));
            default:
                return null;
        }
    }

    private Map<String, Object> config(Map<String, String> form) {
        return map("domain", domain, "mainColor", mainColor,
                "isNew", latestVersionCode > Integer.parseInt(form.get("versionCode")) ? 1 : 0,
                "versionName", latestVersionName,
                "downloadUrl", baseUrl() + "/download/jbz_" + latestVersionName + ".apk",
                "updateContent", updateContent, "isForceUpdate", forceUpdate ? 1 : 0);
    }

    private Map<String, Object> sendValidCode(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail(400, "请输入正确的手机号");
        }
        sentCodes.put(mobile, String.format(Locale.US, "%06d", random.nextInt(1000000)));
        return result(true, 200, "验证码已发送");
    }

    private Map<String, Object> appAuth(Map<String, String> form) {
        String unionid = form.get("unionid");
        if (isEmpty(unionid)) {
            return fail(400, "缺少unionid");
        }
        if (unionAgents.containsKey(unionid)) {
            return loggedIn(unionAgents.get(unionid));
        }
        String authCode = newId();
        authCodes.put(authCode, new WxUser(form.get("openid"), unionid, form.get("nick"), form.get("headurl")));
        Map<String, Object> m = fail(560000, "请绑定手机号");
        m.put("jbzAuthCode", authCode);
        m.put("needZmr", needZmr);
        return m;
    }

    /** Binds the WeChat user of jbzAuthCode to the mobile whose code is validCode. */
    private Map<String, Object> login(Map<String, String> form) {
        if (!takeCode(form)) {
            return fail(400, "验证码错误");
        }
        WxUser user = authCodes.remove(form.get("jbzAuthCode"));
        if (user == null) {
            return fail(400, "授权已失效，请重新登录");
        }
        String agentId = agentOf(form.get("mobile"));
        unionAgents.put(user.unionid, agentId);
        return loggedIn(agentId);
    }

    private Map<String, Object> resetPwd(Map<String, String> form) {
        if (!mobileAgents.containsKey(form.get("mobile"))) {
            return fail(404, "用户不存在");
        }
        if (!takeCode(form)) {
            return fail(400, "验证码错误");
        }
        return result(true, 200, "密码已重置");
    }

    /** Logs the WeChat user of jbzAuthCode in as the agent kept (the mobile's, else the auth one's, else a new one). */
    private Map<String, Object> remainZmrAuth(Map<String, String> form) {
        WxUser user = authCodes.remove(form.get("jbzAuthCode"));
        if (user == null) {
            return fail(400, "授权已失效，请重新登录");
        }
        String agentId = !isEmpty(form.get("mobileAgentid")) ? form.get("mobileAgentid")
                : !isEmpty(form.get("authAgentid")) ? form.get("authAgentid") : String.valueOf(nextAgentId++);
        unionAgents.put(user.unionid, agentId);
        return loggedIn(agentId);
    }

    private Map<String, Object> register(Map<String, String> form) {
        String mobile = form.get("mobile");
        if (mobileAgents.containsKey(mobile)) {
            return fail(400, "该手机号已注册");
        }
        if (!takeCode(form)) {
            return fail(400, "验证码错误");
        }
        Map<String, Object> m = result(true, 200, "注册成功");
        m.put("agentId", agentOf(mobile));
        return m;
    }

    /** The x-c3 headers: this site, a token issued to the agent named in x-c3-agentid. */
    private boolean signedIn(Request r) {
        String agentId = tokens.get(r.headers.get("x-c3-token"));
        return SITE_ID.equals(r.headers.get("x-c3-site")) && agentId != null && agentId.equals(r.headers.get("x-c3-agentid"));
    }

    /** The agent's posters and QR code in the body, or no body and a message when it has none. */
    private Map<String, Object> postersAnswer(String agentId) {
        List<String> ids = posters.get(agentId);
        if (ids == null || ids.isEmpty()) {
            return result(true, 200, "暂无海报");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids) {
            list.add(map("id", id, "url", imageUrl("poster", id)));
        }
        return withBody(result(true, 200, "ok"), map("posters", list, "qrcodeurl", imageUrl("qrcode", agentId)));
    }

    private Map<String, Object> generate(String agentId, String posterId) {
        List<String> ids = posters.get(agentId);
        if (ids == null || !ids.contains(posterId)) {
            return fail(404, "海报不存在");
        }
        return withBody(result(true, 200, "ok"), imageUrl("generate", posterId + "_" + agentId));
    }

    private Map<String, Object> wxAccessToken(String code) {
        WxUser user = wxCodes.remove(code);
        if (user == null) {
            return wxError(40029, "invalid code");
        }
        String token = newId();
        wxTokens.put(token, user);
        return map("access_token", token, "expires_in", 7200, "refresh_token", newId(),
                "openid", user.openid, "scope", "snsapi_userinfo", "unionid", user.unionid);
    }

    private Map<String, Object> wxUserInfo(String accessToken, String openid) {
        WxUser user = wxTokens.get(accessToken);
        if (user == null || !user.openid.equals(openid)) {
            return wxError(40001, "invalid credential, access_token is invalid or not latest");
        }
        return map("openid", user.openid, "nickname", user.nickname, "headimgurl", user.headimgurl,
                "unionid", user.unionid);
    }

    // ---- state helpers ----

    /** The agent of the mobile, registering a new one for an unknown mobile. */
    private String agentOf(String mobile) {
        String agentId = mobileAgents.get(mobile);
        if (agentId == null) {
            agentId = String.valueOf(nextAgentId++);
            mobileAgents.put(mobile, agentId);
        }
        return agentId;
    }

    /** Whether validCode is the code sent to mobile; a matching code is used up. */
    private boolean takeCode(Map<String, String> form) {
        String sent = sentCodes.get(form.get("mobile"));
        boolean ok = sent != null && sent.equals(form.get("validCode"));
        if (ok) {
            sentCodes.remove(form.get("mobile"));
        }
        return ok;
    }

    private Map<String, Object> loggedIn(String agentId) {
        Map<String, Object> m = result(true, 200, "登录成功");
        m.put("token", issueToken(agentId));
        m.put("agentId", agentId);
        return m;
    }

    private String imageUrl(String kind, String name) {
        return baseUrl() + "/img/" + kind + "/" + name + ".png";
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** A JSON object of these keys and values, in order. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> result(boolean success, int code, String message) {
        return map("success", success, "code", code, "message", message);
    }

    /** A failure; appAuth's callers read errorMessage, the others message. */
    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = result(false, code, message);
        m.put("errorMessage", message);
        return m;
    }

    private static Map<String, Object> withBody(Map<String, Object> m, Object body) {
        m.put("body", body);
        return m;
    }

    private static Map<String, Object> wxError(int errcode, String errmsg) {
        return map("errcode", errcode, "errmsg", errmsg);
    }

    // ---- http ----

    private static Request read(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
        }
        Map<String, String> form = new LinkedHashMap<>();
        String type = headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            form = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        }
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                parse(exchange.getRequestURI().getRawQuery()), form, headers);
    }

    /** a=b&c=d, url-decoded. */
    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (isEmpty(encoded)) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Sends the bytes, with Content-Length when withLength, else chunked. */
    private static void send(HttpExchange exchange, int status, String type, byte[] bytes, boolean withLength) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, withLength ? bytes.length : 0);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * A PNG for /img/KIND/NAME.png: a card in a colour taken from the path, with KIND and NAME
     * written on it; qrcode and head images are square, the others poster-shaped.
     */
    private static byte[] drawImage(String path) throws IOException {
        String[] parts = path.substring("/img/".length(), path.length() - ".png".length()).split("/");
        boolean square = parts[0].equals("qrcode") || parts[0].equals("head");
        int width = square ? 300 : 360;
        int height = square ? 300 : 640;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect(width / 10, height / 10, width * 8 / 10, height / 3);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < parts.length; i++) {
            g.drawString(parts[i], width / 10 + 12, height / 10 + 40 + i * 36);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
