/*
 * Hosts one web page in a WebView with a coloured header, pull-to-refresh, an error view and a
 * JavaScript bridge, and acts as the view side of a presenter. onCreate reads the page URL from
 * the launching intent and passes it to the presenter through loadMainPage, while initMainPage
 * installs the page callbacks, settings, login cookie and bridge object and then loads the URL.
 * The page callbacks share the loadError flag, which onReceivedError, setLoadError and
 * LoadErrorEvent set and onPageFinished reads to choose between the page and the empty view.
 * Native code answers page script with javascript: calls, and page script reaches native code
 * through the object registered as androidInvoker. Long-pressing an image offers to save it: a
 * worker thread downloads or decodes the image and writes a JPEG under external storage.
 */
package com.c3.jbz.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ToastUtils;
import com.c3.jbz.R;
import com.c3.jbz.activity.base.SwipeBackMainActivity;
import com.c3.jbz.app.C3App;
import com.c3.jbz.bean.GoodsPosterBean;
import com.c3.jbz.comp.C3WebChromeClient;
import com.c3.jbz.eventbus.LoadErrorEvent;
import com.c3.jbz.eventbus.LoginEvent;
import com.c3.jbz.eventbus.ThemeSetEvent;
import com.c3.jbz.util.AppManager;
import com.c3.jbz.util.LightStatusBarUtils;
import com.c3.jbz.util.PopWindowUtil;
import com.c3.jbz.util.SPUtils;
import com.c3.jbz.util.SaveImageUtil;
import com.c3.jbz.util.ToolbarUtil;
import com.c3.jbz.util.WebViewUtils;
import com.c3.jbz.view.MainView;
import com.qbw.customview.RefreshLoadMoreLayout;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KfWebActivity extends SwipeBackMainActivity implements MainView ,RefreshLoadMoreLayout.CallBack{

    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.refresh_load_more)
    RefreshLoadMoreLayout refreshLoadMore;
    @BindView(R.id.pb_main)
    ProgressBar pbMain;
    @BindView(R.id.iv_back)
    ImageButton ivBack;
    @BindView(R.id.iv_share)
    ImageButton ivShare;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.tv_fresh)
    TextView tvFresh;
    @BindView(R.id.tv_set)
    TextView tvSet;
    @BindView(R.id.ll_header)
    RelativeLayout llHeader;
    @BindView(R.id.iv_set)
    ImageButton ivSetting;
    @BindView(R.id.rl_goto_msg)
    RelativeLayout rlGotoMsg;

    /**
     * Holds the view bindings made in onCreate.
     */
    Unbinder unbinder;
    /**
     * Created once in onCreate, so the same instance gets both the WebView's chrome callbacks and
     * the forwarded activity results.
     */
    private C3WebChromeClient c3WebChromeClient;
    /**
     * Holds the dialog only while it is showing. hideLoading sets it back to null, so each
     * onLoading call after a hide builds a new dialog.
     */
    private ProgressDialog pd;
    /**
     * Whether the current page load failed. onPageStarted clears it, onReceivedError, setLoadError
     * or a LoadErrorEvent set it, and onPageFinished reads it to decide between the page and the
     * empty view.
     */
    private boolean loadError;
    private PopupWindow mPopWindow;
    /**
     * Only one Toast is reused, so quick successive messages replace the shown text instead of
     * queueing up.
     */
    private Toast toast;
    /**
     * The image address captured by the last long press on an image. The save thread reads it when
     * it runs, not when the popup opens.
     */
    String picUrl = "";
    /**
     * The page address from the launching intent. onRefresh uses it again to set the cookie before
     * reloading.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        unbinder = ButterKnife.bind(this);
        LightStatusBarUtils.setLightStatusBar(this, false);
        ToolbarUtil.setColor(this, mainColor);
        llHeader.setBackgroundColor(mainColor);
        // The check runs before the activity is registered with AppManager and EventBus, so a
        // launch without a URL closes without subscribing to anything.
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)){
            ToastUtils.showShort("数据丢失,请重启App!");
            finish();
            return;
        }
        AppManager.getAppManager().addActivity(this);
        EventBus.getDefault().register(this);
        // Created with empty text so that toast(int) only has to swap the text and show it.
        toast = Toast.makeText(this,"",Toast.LENGTH_SHORT);

        // Must exist before loadMainPage, because initMainPage hands this client to the WebView.
        c3WebChromeClient = new C3WebChromeClient(this,null);
        loadMainPage(url);
        refreshLoadMore.init(new RefreshLoadMoreLayout.Config(this)
                .showLastRefreshTime(getClass())
                .autoLoadMore());
        // autoLoadMore is configured, but load-more is turned off straight away, so only
        // pull-to-refresh is active and onLoadMore is never needed.
        refreshLoadMore.setCanLoadMore(false);
        // Pull-to-refresh is allowed only when a touch starts while the page is scrolled to the
        // top (scrollY 0). If the touch starts at scrollY 120, refresh is disabled for that
        // gesture. Returning false lets the WebView still get the event for scrolling and clicks.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (webView.getScrollY() <= 0) {
                            refreshLoadMore.setCanRefresh(true);

                        } else {
                            refreshLoadMore.setCanRefresh(false);

                        }
                        break;

                }
                return false;
            }
        });
    }



    @Override
    public void loadMainPage(String url) {
        // Delegates to the presenter. The WebView itself is set up and loaded in initMainPage.
        getPresenter().loadMainPage(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initMainPage(String url, Object jsSdkObject) {
        // One client covers every navigation inside this WebView. onPageStarted, onReceivedError
        // and onPageFinished run in that order for a load and share loadError.
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("onPageStarted-activity",url);
                super.onPageStarted(view, url, favicon);
                // Reset at each start so that an error from an earlier page does not hide a later
                // page that loads fine.
                loadError = false;
                try {
                    // A page whose lowercased URL contains "mypersonal" gets the message-centre
                    // entry in place of the back button. Every other page gets the back button.
                    if (url.toLowerCase().contains("mypersonal")) {
                        rlGotoMsg.setVisibility(View.VISIBLE);
                        ivBack.setVisibility(View.INVISIBLE);
                    } else {
                        rlGotoMsg.setVisibility(View.INVISIBLE);
                        ivBack.setVisibility(View.VISIBLE);
                    }

                    // Pages whose lowercased URL contains any of these fragments have
                    // pull-to-refresh turned off for every touch. All other pages get the
                    // top-of-page rule from onCreate. The listener is replaced at each page start,
                    // so the rule follows the page currently loading.
                    if (url.toLowerCase().contains("person")
                            || url.toLowerCase().contains("goods")
                            || url.toLowerCase().contains("kuaishang")
                            || url.toLowerCase().contains("qiyu")
                            ||url.toLowerCase().contains("mysalmoney")
                            ||url.toLowerCase().contains("submitorder")
                            ||url.toLowerCase().contains("profittotal")
                            ||url.toLowerCase().contains("myqrcode")
                            ||url.toLowerCase().contains("/kf/")
                            ||url.toLowerCase().contains("kf.skyfollowsnow.pro")
                            ||url.toLowerCase().contains("kf.appurls.cn")) {
                        webView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        refreshLoadMore.setCanRefresh(false);
                                        break;
                                }
                                return false;
                            }
                        });
                    } else {
                        webView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        if (webView.getScrollY() <= 0) {
                                            refreshLoadMore.setCanRefresh(true);

                                        } else {
                                            refreshLoadMore.setCanRefresh(false);

                                        }
                                        break;

                                }
                                return false;
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure while updating the header or listener is only logged, so the
                    // page load itself goes on.
                    Log.e(TAG, e.toString());
                }

            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                hideLoading();
                // Publishes the finished WebView on the application object for code outside this
                // activity.
                C3App.getInstance().setWebView(view);

                try {
                    // Titles that contain "http", such as a bare address, are skipped. A missing
                    // title is skipped too, so the header keeps its earlier text.
                    if(tvTitle!=null&&view.getTitle()!=null&&!view.getTitle().contains("http")) {
                        tvTitle.setText(view.getTitle());
                    }
                    // When an error was reported during this load, the page is swapped for the
                    // empty view holding the refresh and network-settings actions.
                    if (loadError) {
                        webView.setVisibility(View.GONE);
                        llEmpty.setVisibility(View.VISIBLE);
                    }else{
                        webView.setVisibility(View.VISIBLE);
                        llEmpty.setVisibility(View.GONE);
                }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                String cookieStr = CookieManager.getInstance().getCookie(url);
                Log.i(TAG, "WebView Cookies："+cookieStr );

                // Pulls the named token out of the cookies for the finished URL and stores it
                // under the same key. An empty or null result leaves the stored token unchanged.
                String token = WebViewUtils.getTokenBySpitCookies("JBZ_token_9467", cookieStr);
                if(!TextUtils.isEmpty(token)){
                    SPUtils.getInstance().putString("JBZ_token_9467", token);
                }
                WebViewUtils.writeData(webView);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer with the number filled in. Returning true stops the
                // WebView from trying to load the scheme itself. Other links keep the default
                // handling.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // onPageFinished still runs after this and reads the flag to show the empty view.
                loadError = true;

            }

            @Override
            public void doUpdateVisitedHistory(WebView view, final String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                Log.i(TAG, "doUpdateVisitedHistory-title="+view.getTitle());
            }
        });

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //调试版（debuggable）才开启远程调试
            WebView.setWebContentsDebuggingEnabled(WebViewUtils.isDebuggable(this));
        }


        // The same chrome client created in onCreate, which also gets results through
        // onActivityResult.
        webView.setWebChromeClient(c3WebChromeClient);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // setPageCacheCapacity below adds the storage, cache and mixed-content settings.
        webSettings.setSavePassword(false);
        setPageCacheCapacity(webSettings);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Appends ";JBZBrowser" to the default agent string, so pages can read that marker from
        // the user agent of every request.
        String ua = webSettings.getUserAgentString() + ";JBZBrowser";
        webSettings.setUserAgentString(ua);

        webView.setDownloadListener(downloadListener);
        // Page script can call methods of the presenter's object under the global name
        // androidInvoker.
        webView.addJavascriptInterface(jsSdkObject, "androidInvoker");

        // The login cookie is written before loadUrl so that the very first request already
        // carries it.
        if (WebViewUtils.isLogin()) {
            WebViewUtils.setCookie(this,url);
        }
        webView.loadUrl(url);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only plain images and images inside links are handled. Returning false for other
                // targets keeps the WebView's default long-press behaviour.
                WebView.HitTestResult result = webView.getHitTestResult();
                int type = result.getType();
                if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    return false;
                }

                // 弹出保存图片的对话框
                picUrl = result.getExtra();
                // Consuming the long press stops the default context handling while the save popup
                // is shown.
                showPopWindow();
                return true;
            }
        });
    }

    @Override
    public void setShowRefresh(boolean isShow) {
        if (webView != null && isShow){
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (webView.getScrollY() <= 0) {
                                refreshLoadMore.setCanRefresh(true);
                            } else {
                                refreshLoadMore.setCanRefresh(false);
                            }
                            break;
                    }
                    return false;
                }
            });
        }else{
            if (webView != null)
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                              refreshLoadMore.setCanRefresh(false);
                            break;

                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void setShowHeader(boolean isShow) {
        if (llHeader != null)
        llHeader.setVisibility(isShow?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public void setShowShareButton(boolean isShow) {
        if (ivShare!=null)
        ivShare.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    @Override
    public void saveImageResponse(String callbackId, String result) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(this, R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webView.evaluateJavascript("javascript:"+callbackId+"("+result+")", null);
        }else{
            webView.loadUrl("javascript:"+callbackId+"("+result+")");
        }
    }

    @Override
    public void getMessageData(String callbackId, String result) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(this, R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webView.evaluateJavascript("javascript:"+callbackId+"("+result+")", null);
        }else{
            webView.loadUrl("javascript:"+callbackId+"("+result+")");
        }
    }

    /**
     * Downloads are not done by the WebView. The address is handed to whatever app handles
     * ACTION_VIEW for it.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    @Override
    public void onLoading(int index) {
        if (pd == null) {
            pd = new ProgressDialog(KfWebActivity.this);
        }
        pd.setCancelable(false);
        String[] pdTitles = getResources().getStringArray(R.array.pd_titles);
        pd.setMessage(pdTitles[index]);
        pd.show();

    }

    @Override
    public void hideLoading() {
        if(pd != null && pd.isShowing()){
            pd.dismiss();
        }
        pd = null;
    }

    /**
     * This and the other empty overrides satisfy the view interface but do nothing in this
     * activity.
     */
    @Override
    public void openWeXin() {

    }

    @Override
    public void showKefu() {

    }

    @Override
    public void handleAliRespEvent(Map<String, String> event) {

    }

    @Override
    public void handleWXRespEvent(BaseResp baseResp) {

    }

    @Override
    public void toast(int msgResId) {
        if(toast != null){
            toast.setText(msgResId);
            toast.show();
        }
    }

    @Override
    public void login() {

    }

    @Override
    public void showNativeGoodsPoster(GoodsPosterBean bean) {

    }

    /**
     * Runs on the worker thread started from the save popup, so both toasts are posted with
     * runOnUiThread. Addresses starting with http are downloaded and decoded. Data URIs that
     * contain "base64," have the text after the first comma decoded. Any other address, or bytes
     * that do not decode to an image, save nothing and show no message.
     */
    public void url2bitmap(String url) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            if (url.startsWith("http")) {
                URL imageUrl = new URL(url);
                URLConnection urlConnection = imageUrl.openConnection();
                HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
                // The identity encoding asks the server for an uncompressed body, so the reported
                // content length matches the bytes read.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");

                // The length is read before connect(), and getContentLength then makes the
                // connection itself. It serves only as the buffer size for the stream.
                int file_size = httpUrlConnection.getContentLength();
                urlConnection.connect();
                is = urlConnection.getInputStream();
                // the content length is -1 when the server does not send it
                BufferedInputStream bis = file_size > 0
                        ? new BufferedInputStream(is, file_size)
                        : new BufferedInputStream(is);
                //根据InputStream创建出Bitmap
                bitmap = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close();
            } else if (url.startsWith("data") && url.contains("base64,")) {
                String subUrl = url.substring(url.indexOf(",") + 1);
                byte[] bb = Base64.decode(subUrl, Base64.DEFAULT);

                bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);

            }
            if (bitmap != null) {
                // The formatted time is passed as bitName, but saveBitmap builds its own file
                // name.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                saveBitmap(bitmap, sdf.format(new Date()) + ".jpg");
            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(KfWebActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });

            Log.e(TAG, e.toString());
        }
    }


    /**
     * Writes the bitmap as a JPEG at quality 90 into a jbzApp folder under external storage. The
     * file is named from the current time in milliseconds plus ".jpg" and is registered with the
     * media store only when compression succeeds. A result message is then posted to the UI
     * thread, since the caller is a worker thread.
     */
    public void saveBitmap(Bitmap bitmap, String bitName) {
        File photoDir = new File(Environment.getExternalStorageDirectory(), "jbzApp");
        // mkdirs also creates missing parent folders. Its result is not checked, so a folder that
        // cannot be created shows up as a failed write below.
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }

        String fileName = System.currentTimeMillis() + ".jpg";
        Log.d("saveBitmap",fileName);
        File file = new File(photoDir, fileName);
        Log.d("saveBitmap",""+file.length());
        //判断文件是否存在
        if (file.exists()) {
            file.delete();
        }

        //写文件
        FileOutputStream fos;
        // Stays false when opening the stream throws or compress returns false, and the message
        // then reports failure.
        boolean saved = false;
        try {
            fos = new FileOutputStream(file);

            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                fos.flush();
                fos.close();
                SaveImageUtil.savePhotoToMedia(KfWebActivity.this,file,fileName);
                saved = true;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        //显示保存路径，未保存时提示失败
        final String message = saved ? "保存图片至"+photoDir.getAbsolutePath()+"/"+fileName : "保存失败";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(KfWebActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void setPageCacheCapacity(WebSettings mWebSettings){

        // 8 * 1024 * 1024 = 8,388,608 bytes, an 8 MB limit for the application cache.
        mWebSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        // getDir creates the app-private folder when it is missing. The database and application
        // caches share it.
        String dir = this.getApplicationContext().getDir("cache",
                Context.MODE_PRIVATE).getPath();
        mWebSettings.setDatabasePath(dir);
        mWebSettings.setAppCachePath(dir);

        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setAllowFileAccess(true);

        // LOAD_DEFAULT uses cached resources while they are valid and otherwise fetches them from
        // the network.
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //https页面中的http图片照常显示，http脚本不加载
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 设置网页字体为默认大小
        mWebSettings.setTextZoom(100);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is forwarded whatever its request code, so the chrome client must check the
        // codes of requests it started.
        c3WebChromeClient.onActivityResult(requestCode, resultCode, intent);
    }

    public void goPre(View view) {
        // Called before finish so the slide animations replace the default close transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    /**
     * Receives the page's answer to isTopLevelPage(). The activity closes when the answer is
     * "true" or when there is no history to go back to, and otherwise goes back one page.
     */
    private ValueCallback<String> valueCallback = new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String isTop) {
                if ((isTop != null && isTop.trim().toLowerCase().equals("true"))|| !webView.canGoBack()){
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }else if (webView.canGoBack()){
                    webView.goBack();
                }
            }
        };


    @Override
    public void checkTopLevelPage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:isTopLevelPage()", valueCallback);
            } else {
                webView.loadUrl("javascript:isTopLevelPage()");
                if (webView.canGoBack()){
                    webView.goBack();
                }

            }
        } else {
            Toast.makeText(this, R.string.err_system_version, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Share is left to the page: its goShare() function is called, with the same version split as
     * checkTopLevelPage.
     */
    public void goShare(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:goShare()", null);
            } else {
                webView.loadUrl("javascript:goShare()");
            }
        } else {
            Toast.makeText(this, R.string.err_system_version, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets other code mark the current load as failed before onPageFinished reads the flag.
     */
    public void setLoadError(boolean loadError) {
        this.loadError = loadError;
    }

    public void go2SettingNetwork(View view) {
        Intent intent;
        // From API 12 the public wireless-settings action is used. On older versions the settings
        // screen is opened by its component name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings",
                    "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        startActivity(intent);
    }

    /**
     * Bound to the refresh action in the empty view. reload runs onPageStarted again, which clears
     * loadError.
     */
    public void urlReload(View view) {
        if (webView != null){
            webView.reload();
        }
    }

    public void go2MessageCenter(View view) {
        Intent intent = new Intent(this, SettingActivity.class);
        // CLEAR_TOP brings an existing SettingActivity forward and closes activities above it,
        // instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void showPopWindow(){
        // The inflated view only serves as the anchor that showAtLocation needs, and it is centred
        // on the screen.
        View rootView = LayoutInflater.from(this).inflate(R.layout.main, null);
        // Built on first use and reused. The OK handler reads picUrl at the moment it runs, so
        // each long press saves its own image.
        if (mPopWindow == null) {
            mPopWindow = PopWindowUtil.getCommonPop(this, "保存到手机", "确认", "取消",new PopWindowUtil.ButtonsListener() {
                @Override
                public void ok() {
                    // The download must run off the main thread, and Android forbids network
                    // access on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            url2bitmap(picUrl);
                        }
                    }).start();
                    mPopWindow.dismiss();
                }

                @Override
                public void cancel() {
                    mPopWindow.dismiss();

                }
            });
        }
        mPopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // Dims the activity to half opacity while the popup is shown.
        PopWindowUtil.backgroundAlpha(this, 0.5f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadErrorEvent event) {
        // Lets other components report a failed load for the current page before onPageFinished
        // reads the flag.
        loadError = event.isError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // A login event closes this page with the close animation in place of the default
        // transition.
        finish();
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeSetEvent(ThemeSetEvent event) {
        // Only the header is recoloured with the current theme colour. The toolbar colour set in
        // onCreate is not refreshed here.
        llHeader.setBackgroundColor(mainColor);
    }


    @Override
    public void onRefresh() {
        // Waits 500 ms, writes the login cookie again and reloads. The refresh indicator stops as
        // soon as the reload starts, not when the page finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (webView != null) {
                    // Writing the cookie here means a reload after login carries the current
                    // session.
                    WebViewUtils.setCookie(KfWebActivity.this, url);
                    webView.reload();
                }
                refreshLoadMore.stopRefresh();
            }
        },500);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void finish() {
        super.finish();
    }
}
