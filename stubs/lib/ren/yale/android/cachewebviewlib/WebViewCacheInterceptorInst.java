/*
 * Stand-in for the CacheWebView library (ren.yale), which no registry serves here: only the
 * members this app calls, written from its callers.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * WebView 静态资源（js、css、图片、字体）的磁盘缓存：第一次从网络取下存到应用缓存目录，之后从磁盘返回；
 * 页面和接口请求返回 null，由 WebView 自己加载。使用前在 Application 里调用 {@link #init(Context)}。
 */
public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    /** 缓存的扩展名及其 MIME 类型 */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("js", "application/javascript");
        MIME_TYPES.put("css", "text/css");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("svg", "image/svg+xml");
        MIME_TYPES.put("woff", "font/woff");
        MIME_TYPES.put("woff2", "font/woff2");
        MIME_TYPES.put("ttf", "font/ttf");
    }

    private File cacheDir;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    /** 缓存放在应用缓存目录下的 webview_cache */
    public void init(Context context) {
        // Only the cache directory is set here, while the library's init takes a builder that
        // configures cache path, size, timeouts and extensions rather than a Context.
        cacheDir = new File(context.getCacheDir(), "webview_cache");
    }

    public void loadUrl(WebView webView, String url) {
        // Only loads the page, while the library first records the WebView's current URL and user
        // agent for later resource requests.
        webView.loadUrl(url);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptRequest(request.getUrl().toString());
    }

    /** 静态资源从磁盘缓存返回（未缓存时先下载），其它请求返回 null */
    public WebResourceResponse interceptRequest(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase(Locale.US);
        String mimeType = MIME_TYPES.get(extension);
        if (mimeType == null) {
            return null;
        }
        if (cacheDir == null) {
            throw new IllegalStateException("WebViewCacheInterceptorInst.init(Context) has not been called");
        }
        File file = new File(cacheDir, md5(url) + "." + extension);
        try {
            if (!file.exists() && !download(url, file)) {
                return null;
            }
            String encoding = "js".equals(extension) || "css".equals(extension) ? "UTF-8" : null;
            // 跨域加载的字体需要这个头
            Map<String, String> headers = Collections.singletonMap("Access-Control-Allow-Origin", "*");
            return new WebResourceResponse(mimeType, encoding, HttpURLConnection.HTTP_OK, "OK", headers, new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /** 下载到临时文件再改名，并发请求同一文件时不会读到写了一半的缓存；非 200 时返回 false */
    private boolean download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts are fixed at ten seconds here, whereas the library takes them from its builder.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            cacheDir.mkdirs();
            File tmp = File.createTempFile("download", ".tmp", cacheDir);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
            return file.exists();
        } finally {
            connection.disconnect();
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
