/*
 * Shows the personal-area web page from C3App.getMyPersonalUrl() in a WebView inside a
 * pull-to-refresh layout, with a colored header, an error view and native shortcuts. loadMainPage
 * hands the url to the presenter, and the MainView callback initMainPage sets up the
 * WebViewClient, settings, cookies and the "androidInvoker" JavaScript bridge, then loads the page
 * through WebViewCacheInterceptorInst. Native actions such as back, share, payment and share
 * results, and data callbacks reach the page by running JavaScript functions in it. EventBus
 * events for login, logout, reload, load error and theme reload or restyle the page. Long-pressing
 * an image downloads it on a worker thread and saves it to external storage.
 */
package com.c3.jbz.homepage;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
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
import butterknife.OnClick;
import butterknife.Unbinder;

import com.c3.jbz.R;
import com.c3.jbz.activity.SettingActivity;
import com.c3.jbz.activity.WebViewActivity;
import com.c3.jbz.app.C3App;
import com.c3.jbz.bean.GoodsPosterBean;
import com.c3.jbz.comp.C3WebChromeClient;
import com.c3.jbz.eventbus.LoadErrorEvent;
import com.c3.jbz.eventbus.LoginEvent;
import com.c3.jbz.eventbus.LoginOutEvent;
import com.c3.jbz.eventbus.ReloadEvent;
import com.c3.jbz.eventbus.ThemeSetEvent;
import com.c3.jbz.presenter.MainPresenter;
import com.c3.jbz.util.LightStatusBarUtils;
import com.c3.jbz.util.PopWindowUtil;
import com.c3.jbz.util.SPUtils;
import com.c3.jbz.util.SaveImageUtil;
import com.c3.jbz.util.ToolbarUtil;
import com.c3.jbz.util.WebViewUtils;
import com.c3.jbz.view.MainView;
import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.qbw.customview.RefreshLoadMoreLayout;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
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

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * Implements RefreshLoadMoreLayout.CallBack for pull-to-refresh and OnBackLisenter, so the host
 * can send back presses to onBackClick; the MainView methods are called back by MainPresenter.
 */
public class PersonFragment extends MvpFragment<MainView, MainPresenter> implements MainView, RefreshLoadMoreLayout.CallBack,OnBackLisenter {
    private static final String TAG = PersonFragment.class.getSimpleName();

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.iv_back)
    ImageButton ivBack;

    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;

    @BindView(R.id.iv_share)
    ImageButton ivShare;

    @BindView(R.id.pb_main)
    ProgressBar pbMain;

    @BindView(R.id.refresh_load_more)
    RefreshLoadMoreLayout refreshLoadMore;

    @BindView(R.id.ll_header)
    RelativeLayout llHeader;

    @BindView(R.id.rl_goto_msg)
    RelativeLayout rlGotoMsg;

    @BindView(R.id.iv_settings)
    ImageButton ivSetting;

    @BindView(R.id.tv_fresh)
    TextView tvFresh;

    @BindView(R.id.tv_set)
    TextView tvSet;

    /**
     * Reset to false by onPageStarted and set to true by onReceivedError, LoadErrorEvent or
     * setLoadError; onPageFinished reads it to choose between the WebView and the empty view.
     */
    private boolean loadError;
    /**
     * Created lazily by onLoading and set back to null by hideLoading, so the next loading cycle
     * after a hide builds a new dialog.
     */
    private ProgressDialog pd;
    Unbinder unbinder;
    /**
     * A single Toast reused for every message, so a new text replaces the one on screen; it is
     * null after onDestroyView, and toast() checks for that.
     */
    private Toast toast;

    /**
     * Kept across onCreateView calls, so a recreated fragment view reuses the same inflated layout
     * and its WebView.
     */
    private View view;
    /**
     * Exit confirmation popup, built once and shared by valueCallback and showExitPop; whichever
     * path builds it first provides its button listener.
     */
    PopupWindow popupWindow;
    /**
     * URL of the image that was last long-pressed; the save thread reads it only when it runs.
     */
    String picUrl = "";
    private PopupWindow mPopWindow;
    private C3WebChromeClient c3WebChromeClient;
    /**
     * Every download the page starts goes to an ACTION_VIEW intent, so another app handles the URL
     * instead of the WebView.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };
    /**
     * Set by ReloadEvent; doUpdateVisitedHistory clears the back history once, after the next
     * navigation is recorded.
     */
    private boolean needClearHistory = false;
    /**
     * Receives the result of the page's isTopLevelPage(); evaluateJavascript delivers it as a JSON
     * string, so a boolean true arrives as "true".
     */
    private ValueCallback<String> valueCallback=new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
            // && binds tighter than ||, so this reads (value non-null and "true") or (no history).
            // For example, "false" with no history still shows the exit popup, and null with
            // history goes back.
            if (value != null && value.trim().toLowerCase().equals("true") || !webView.canGoBack()) {
                // This inflated layout serves only as the anchor argument for showAtLocation.
                View layout_main = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
                if (popupWindow == null) {
                    popupWindow = PopWindowUtil.getCommonPop(getActivity(), "是否现在退出？", "退出", "取消", new PopWindowUtil.ButtonsListener() {
                        @Override public void ok() {
                            popupWindow.dismiss();
                            // Kills the whole process rather than finishing the activity, so no
                            // lifecycle callbacks run after this.
                            Process.killProcess(Process.myPid());
                            System.exit(0);
                        }

                        @Override public void cancel() {
                            popupWindow.dismiss();
                        }
                    });
                }

                popupWindow.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
                //设置背景透明度
                PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
            } else if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    };
    /**
     * The layout is inflated only once, but ButterKnife is bound on every call because
     * onDestroyView unbinds it.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_person_layout, container, false);
        }
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on each view creation; the EventBus registration inside it is paired with the
        // unregister in onDestroyView.
        initConfig();
    }

    private void initConfig() {
        EventBus.getDefault().register(this);
        // The toast is created with empty text; each message is set on it just before it is shown.
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        c3WebChromeClient = new C3WebChromeClient(getActivity(), this);
        // Starts the first load through the presenter; the WebView client and settings are set up
        // when the initMainPage callback runs.
        loadMainPage(C3App.getInstance().getMyPersonalUrl());
        // Last refresh time is stored under this class; load-more is turned off right after, so
        // only pull-to-refresh is active and onLoadMore never has work to do.
        refreshLoadMore.init(new RefreshLoadMoreLayout.Config(this).showLastRefreshTime(getClass()).autoLoadMore());
        refreshLoadMore.setCanLoadMore(false);
        // On each finger-down, refresh is allowed only when the page is scrolled to the top
        // (scrollY <= 0), so dragging down mid-page scrolls the content. Returning false lets the
        // WebView still handle the touch. onPageStarted and setShowRefresh later replace this
        // listener.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (webView.getScrollY() <= 0) {
                        refreshLoadMore.setCanRefresh(true);
                    } else {
                        refreshLoadMore.setCanRefresh(false);
                    }
                }
                return false;
            }
        });

        initUIStyle();
    }

    private void initUIStyle() {
        // Falls back to an opaque dark gray when no "mainColor" is stored; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        String colorStr = SPUtils.getInstance().getString("mainColor", "#FF3A393E");
        int primaryColorInt = Color.parseColor(colorStr);
        // Turns off light-status-bar mode, so status bar icons stay light against the colored
        // toolbar.
        LightStatusBarUtils.setLightStatusBar(getActivity(), false);
        ToolbarUtil.setColor(getActivity(), primaryColorInt);
        llHeader.setBackgroundColor(primaryColorInt);
    }

    @Override public MainPresenter createPresenter() {
        return new MainPresenter(getActivity());
    }

    /**
     * type indexes the pd_titles string array; type 0 shows its first entry, and an index past its
     * end throws. The dialog cannot be cancelled, so it stays until hideLoading.
     */
    @Override public void onLoading(int type) {
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
        }
        pd.setCancelable(false);
        pd.setMessage(getResources().getStringArray(R.array.pd_titles)[type]);
        pd.show();
    }

    @Override public void toast(int resId) {
        if (toast != null) {
            toast.setText(resId);
            toast.show();
        }
    }

    @Override public void loadMainPage(String url) {
        // Only forwards to the presenter; the WebView is set up later in initMainPage.
        getPresenter().loadMainPage(url);
    }

    /**
     * Each call installs a new WebViewClient, applies the settings, adds the JavaScript interface
     * again, syncs cookies and then loads url.
     */
    @Override public void initMainPage(String url,Object javaScriptInterface) {
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("onPageStarted-person",url);
                super.onPageStarted(view, url, favicon);
                // Cleared for each navigation, so an earlier failure does not hide a page that
                // loads fine.
                loadError = false;

                try {
                    // On every page start the message shortcut is shown and the back button
                    // hidden.
                    rlGotoMsg.setVisibility(View.VISIBLE);
                    ivBack.setVisibility(View.GONE);

                    // The match ignores case: a URL containing "Goods", for example, lowercases to
                    // "goods" and gets a listener that always turns pull-to-refresh off. Any other
                    // page gets the only-at-top rule.
                    if (url.toLowerCase().contains("person") || url.toLowerCase().contains("goods") || url.toLowerCase().contains("kuaishang") || url.toLowerCase().contains("qiyu")
                            || url.toLowerCase().contains("mysalmoney") || url.toLowerCase().contains("submitorder") || url.toLowerCase().contains("profittotal")
                            || url.toLowerCase().contains("myqrcode")) {
                        webView.setOnTouchListener(new View.OnTouchListener() {
                            @Override public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    refreshLoadMore.setCanRefresh(false);
                                }
                                return false;
                            }
                        });
                    } else {
                        webView.setOnTouchListener(new View.OnTouchListener() {
                            @Override public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    if (webView.getScrollY() <= 0) {
                                        refreshLoadMore.setCanRefresh(true);
                                    } else {

                                        refreshLoadMore.setCanRefresh(false);
                                    }
                                }
                                return false;
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }

            @Override public void onPageFinished(WebView view, String url) {
                // Dismisses the progress dialog opened by onLoading.
                hideLoading();
                // Stores the WebView that just finished loading in the application singleton.
                C3App.getInstance().setWebView(view);

                try {
                    // A page with no title reports its URL as the title, so titles containing
                    // "http" are skipped and the previous header text stays.
                    if (tvTitle != null && view.getTitle() != null && !view.getTitle().contains("http")) {
                        tvTitle.setText(view.getTitle());
                    }

                    // Because onPageStarted clears the flag, only an error raised during this load
                    // shows the empty view.
                    if (loadError) {
                        webView.setVisibility(View.GONE);
                        llEmpty.setVisibility(View.VISIBLE);
                    } else {
                        webView.setVisibility(View.VISIBLE);
                        llEmpty.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                WebViewUtils.writeData(webView);
            }

            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The newer overload forwards to the string version, so both API levels use one
                // set of routing rules.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Routing: tel: links open the dialer; off-site URLs open in WebViewActivity;
                // everything else loads through the cache interceptor. Always returning true stops
                // the WebView from also loading the URL itself.
                if(url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                }else if(C3App.getInstance().isOtherSite(url)){
                    //站外页面在没有androidInvoker的WebViewActivity中打开
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("webUrl", url));
                }else{
                    WebViewCacheInterceptorInst.getInstance()
                            .loadUrl(webView,url);
                }
                return true;
            }
            @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Lets the cache library answer resource requests; a null response makes the
                // WebView fetch the resource normally.
                return  WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
               super.onLoadResource(view,url);
            }

            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only marks the flag; onPageFinished does the switch to the empty view.
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
            }

            @Override public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // The clear happens here because the new page's history entry exists only at this
                // point; clearHistory keeps that current entry, so it becomes the bottom of the
                // back stack.
                super.doUpdateVisitedHistory(view, url, isReload);
                if (needClearHistory) {
                    needClearHistory = false;
                    view.clearHistory();
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //调试版（debuggable）才开启远程调试
            WebView.setWebContentsDebuggingEnabled(WebViewUtils.isDebuggable(getActivity()));
        }

        webView.setWebChromeClient(c3WebChromeClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Stops the WebView from offering to store form passwords.
        webSettings.setSavePassword(false);
        // Cache and storage settings must be in place before the first load below.
        setPageCacheCapacity(webSettings);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        String userAgent = webSettings.getUserAgentString();
        // The ";JBZBrowser" marker is appended to the default user agent, so pages see it in
        // navigator.userAgent and in request headers.
        webSettings.setUserAgentString(userAgent + ";JBZBrowser");
        webView.setDownloadListener(downloadListener);
        // Page scripts reach the object as window.androidInvoker; from API 17, only its
        // @JavascriptInterface methods are exposed.
        webView.addJavascriptInterface(javaScriptInterface, "androidInvoker");

        // Cookies are synced before loading, so the first request carries the login session; when
        // logged out, all cookies are removed.
        if (WebViewUtils.isLogin()) {
            Log.e(TAG, "已登录");
            WebViewUtils.setCookie(getActivity(), url);
        } else {
            Log.e(TAG, "未登录");
            WebViewUtils.removeAllCookie(getActivity());
        }

        WebViewCacheInterceptorInst.getInstance()
                .loadUrl(webView, url);

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View view) {
                // Only image hits are handled, and getExtra holds the image URL. Returning true
                // consumes the long press; any other hit type returns false and the WebView's
                // default handling runs.
                WebView.HitTestResult result = webView.getHitTestResult();
                int type = result.getType();
                if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || type == WebView.HitTestResult.IMAGE_TYPE) {
                    picUrl = result.getExtra();
                    showPopWindow();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Does blocking network I/O, so it is called from the worker thread started in showPopWindow.
     */
    public void url2bitmap(String url) {
        try {
            // 建立网络连接（URLConnection）
            URL tmpurl = new URL(url);
            URLConnection conn = tmpurl.openConnection();
            HttpURLConnection http = (HttpURLConnection) conn;
            // Asking for an unencoded body makes getContentLength report the real byte count; with
            // gzip it is usually -1. getContentLength also opens the connection, so the connect()
            // below does nothing more.
            http.setRequestProperty("Accept-Encoding", "identity");
            // 得到返回数据的长度
            int fileLength = http.getContentLength();
            // 向网络发送连接请求（请求数据）
            conn.connect();
            // 得到网络上返回的数据的输入流
            InputStream is = conn.getInputStream();
            // 长度未知时使用默认缓冲区大小
            BufferedInputStream bis = fileLength > 0 ? new BufferedInputStream(is, fileLength) : new BufferedInputStream(is);

            // 一般需要在子线程执行此方法
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();// 关闭输入流
            // decodeStream returns null for data that is not an image; in that case nothing is
            // saved and no toast is shown.
            if (bitmap != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                String fileName = sdf.format(new Date()) + ".jpg";
                saveBitmap(bitmap, fileName);
            }
        } catch (Exception e) {
            //在子线程中，用户可能已离开页面：用应用的Context在主线程提示
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override public void run() {
                    Toast.makeText(C3App.getInstance(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 90 into the jbzApp folder under external storage,
     * registers the file with the media store, and posts the result toast to the main thread, so
     * it may be called from any thread.
     */
    public void saveBitmap(Bitmap targetBitmap, String name) {
        //存储路径
        File fileDir = new File(Environment.getExternalStorageDirectory(), "jbzApp");
        if (!fileDir.exists()) {
            //创建文件夹
            fileDir.mkdirs();
        }
        // 实际文件名取当前时间戳，不使用传入的名称
        String fileName = System.currentTimeMillis() + ".jpg";
        Log.d("saveBitmap", fileName);
        File file = new File(fileDir, fileName);
        // Logs 0 when the file does not exist yet.
        Log.d("saveBitmap", file.length() + "");
        // Two saves in the same millisecond produce the same name; the older file is deleted
        // first.
        if (file.exists()) {
            file.delete();
        }

        // Becomes true only when compress succeeds, the stream flushes and closes, and media
        // registration returns without throwing.
        boolean saved = false;
        try {

            FileOutputStream out = new FileOutputStream(file);
            if (targetBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush();
                out.close();
                SaveImageUtil.savePhotoToMedia(C3App.getInstance(), file, fileName);
                saved = true;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        // On success, the message shows the folder's absolute path followed by "/" and the
        // millisecond file name; any failure shows "保存失败".
        final String message = saved ? "保存图片至" + fileDir.getAbsolutePath() + "/" + fileName : "保存失败";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                Toast.makeText(C3App.getInstance(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Protected, so a subclass can change the cache setup. 8 * 1024 * 1024 = 8388608 bytes caps
     * the app cache at 8 MB. The database and app cache share the private directory from
     * getDir("cache"), which Android names app_cache.
     */
    protected void setPageCacheCapacity(WebSettings webSettings) {
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(appCachePath);
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setBlockNetworkImage(false);
        // 5.0以上https页面中的http图片照常显示，http脚本不加载(5.0以下默认允许，5.0+默认禁止)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // A fixed 100 percent text zoom keeps the page's text size the same whatever the system
        // font scale.
        webSettings.setTextZoom(100);
    }

    /**
     * pd is set to null even when it was not showing, so the next onLoading always builds a new
     * dialog.
     */
    @Override public void hideLoading() {
        //是否正在加载
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = null;
    }

    /**
     * On API 19+, the page's answer goes to valueCallback. On API 16 to 18, loadUrl discards the
     * script's result, so it goes back whenever there is history, without waiting for the page.
     * Below API 16, it only shows a toast.
     */
    @Override public void checkTopLevelPage() {

        //调用JS中的方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//ANDROID4.4+使用高效方法
                webView.evaluateJavascript("javascript:isTopLevelPage()", valueCallback);
            } else {//ANDROID4.4以下使用传统方法
                webView.loadUrl("javascript:isTopLevelPage()");
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }

        } else {//Android版本小于4.1
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The response is first passed to the page's handleWXRespEvent(type, errCode, 'errStr'), then
     * a native toast is shown for payment and share results. Example: a COMMAND_PAY_BY_WX response
     * with errCode 0 calls the page function, then shows title_pay_success.
     */
    @Override public void handleWXRespEvent(BaseResp baseResp) {
        // A null or blank error string becomes "", so the JavaScript argument is never the text
        // "null".
        String errStr = baseResp.errStr;
        if (errStr == null || errStr.trim().length() <= 0)
            errStr = "";
        // 转义后放入JS单引号字符串
        String jsErrStr = WebViewUtils.escapeJsString(errStr);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {//Android版本小于4.1
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }

        //调用JS中的方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//ANDROID4.4+使用高效方法
            webView.evaluateJavascript(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", baseResp.getType(), baseResp.errCode, jsErrStr), null);
        } else {//ANDROID4.4以下使用传统方法
            webView.loadUrl(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", baseResp.getType(), baseResp.errCode, jsErrStr));
        }

        Log.d("getType", "" + baseResp.getType());
        switch (baseResp.getType()) {
            // Auth responses go to the page only; no native toast.
            case ConstantsAPI.COMMAND_SENDAUTH:
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {// 0 成功   展示成功页面
                    toast.setText(R.string.title_pay_success);
                } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {// -2 用户取消
                    toast.setText(R.string.title_pay_cancel);
                } else {
                    // The resource text is used when the response gave no message.
                    if (errStr.length() <= 0)
                        errStr = getString(R.string.title_pay_faild);
                    toast.setText(errStr);
                }

                toast.show();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {// 0 成功   展示成功页面
                    toast.setText(R.string.title_share_success);
                } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {// -2 用户取消
                    toast.setText(R.string.title_share_cancel);
                } else {
                    if (errStr.length() <= 0)
                        errStr = getString(R.string.title_share_faild);
                    toast.setText(errStr);
                    Log.d("handleWXRespEvent", baseResp.errStr + baseResp.errCode);
                }

                toast.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void saveImageResponse(String callBack,String json){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//ANDROID4.4+使用高效方法
            webView.evaluateJavascript("javascript:" + callBack + "(" + json + ")", null);
        } else {//ANDROID4.4以下使用传统方法
            webView.loadUrl("javascript:" + callBack + "(" + json + ")");
        }
    }

    /**
     * No-op in this fragment.
     */
    @Override public void handleAliRespEvent(Map<String, String> resultMap) {

    }

    /**
     * Same call pattern as saveImageResponse: the named page function receives json as its
     * argument.
     */
    @Override public void getMessageData(String callBack,String json) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {//Android版本小于4.1
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//ANDROID4.4+使用高效方法
            webView.evaluateJavascript("javascript:" + callBack + "(" + json + ")", null);
        } else {//ANDROID4.4以下使用传统方法
            webView.loadUrl("javascript:" + callBack + "(" + json + ")");
        }
    }

    @Override public void setShowShareButton(boolean isShow) {
        // Bound views become null after unbinding, so calls after onDestroyView do nothing.
        if (ivShare != null) {
            ivShare.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override public void setShowHeader(boolean isShow) {
        if (llHeader != null) {
            // INVISIBLE rather than GONE, so the header keeps its space in the layout when hidden.
            llHeader.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Replaces the touch listener: true uses the only-at-top rule, false always turns refresh off.
     * The next onPageStarted replaces it again based on the URL.
     */
    @Override public void setShowRefresh(boolean isShow) {
        if (webView != null && isShow) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (webView.getScrollY() <= 0) {
                            refreshLoadMore.setCanRefresh(true);
                        } else {
                            refreshLoadMore.setCanRefresh(false);
                        }
                    }
                    return false;
                }
            });
        } else {
            if (webView != null) {
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            refreshLoadMore.setCanRefresh(false);
                        }
                        return false;
                    }
                });
            }
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to C3WebChromeClient after the default handling.
        c3WebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.iv_back)
    public void goPre(View view) {
        // The back icon asks the page first instead of going back in the WebView directly.
        checkTopLevelPage();
    }

    @OnClick(R.id.iv_share)
    public void goShare(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {//Android版本小于4.1
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }

        //调用JS中的方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//ANDROID4.4+使用高效方法
            webView.evaluateJavascript("javascript:goShare()", null);
        } else {//ANDROID4.4以下使用传统方法
            webView.loadUrl("javascript:goShare()");
        }
    }

    /**
     * Only sets the flag; it takes effect at the next onPageFinished, unless an onPageStarted
     * clears it first.
     */
    public void setLoadError(boolean loadError) {
        this.loadError = loadError;
    }

    @OnClick(R.id.tv_set)
    public void go2SettingNetwork(View view) {
        Intent intent = null;
        //判断手机系统的版本  即API大于10 就是3.0或以上版本
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
        }
        startActivity(intent);
    }

    @OnClick(R.id.tv_fresh)
    public void urlReload(View view) {
        if (webView != null) {
            WebViewUtils.setCookie(getActivity(), C3App.getInstance().getMyPersonalUrl());
            webView.reload();
        }
    }

    @OnClick(R.id.rl_goto_msg)
    public void go2MessageCenter(View view) {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override public void onDestroyView() {
        // Dismisses the dialog and cancels the toast before unbinding; unbinding sets the bound
        // views to null, which later callbacks check for.
        super.onDestroyView();
        hideLoading();
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        unbinder.unbind();
        //与initConfig中的注册成对，视图重建时可再次注册
        EventBus.getDefault().unregister(this);
    }

    //保存图片弹框
    private void showPopWindow() {
        // The popup is built once; its ok listener reads picUrl only when the worker thread runs,
        // so the latest long-pressed image is the one saved.
        View layout_main = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
        if (mPopWindow == null) {
            mPopWindow = PopWindowUtil.getCommonPop(getActivity(), "保存到手机", "确认", "取消", new PopWindowUtil.ButtonsListener() {
                @Override public void ok() {
                    //下载图片并保存
                    new Thread(new Runnable() {
                        // Network access is not allowed on the main thread, so the download runs
                        // on a new thread and the popup is dismissed at once.
                        @Override public void run() {
                            url2bitmap(picUrl);
                        }
                    }).start();
                    mPopWindow.dismiss();
                }

                @Override public void cancel() {
                    mPopWindow.dismiss();
                }
            });
        }

        mPopWindow.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
        //设置背景透明度
        PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
    }

    /**
     * MAIN thread mode delivers these events on the UI thread, so handlers may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadErrorEvent event) {
        loadError = event.isError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginOutEvent event) {
        // The context argument is not used. Clearing cookies before the reload makes the page load
        // logged out.
        clearCookies(getActivity());
        loadMainPage(C3App.getInstance().getMyPersonalUrl());
    }

    public void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();//移除
        cookieManager.removeAllCookie();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Reloads the personal page; initMainPage syncs the login cookie before loading.
        loadMainPage(C3App.getInstance().getMyPersonalUrl());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReloadEvent event) {
        // Runs only when the WebView is on another page: needClearHistory makes the personal page
        // the new bottom of the back stack. On the personal url itself, nothing happens.
        if (webView != null && !webView.getUrl().equals(C3App.getInstance().getMyPersonalUrl())) {
            needClearHistory = true;
            loadMainPage(C3App.getInstance().getMyPersonalUrl());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeSetEvent(ThemeSetEvent event) {
        String colorStr = SPUtils.getInstance().getString("mainColor", "#FF3A393E");
        int primaryColorInt = Color.parseColor(colorStr);
        llHeader.setBackgroundColor(primaryColorInt);
    }

    /**
     * Hardware back uses native WebView history only and does not ask the page, unlike the back
     * icon.
     */
    @Override public void onBackClick() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showExitPop();
        }
    }

    private void showExitPop() {
        // Shares popupWindow with valueCallback, so both paths show the same dialog.
        View layout_main = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
        if (popupWindow == null) {
            popupWindow = PopWindowUtil.getCommonPop(getActivity(), "是否现在退出？", "退出", "取消", new PopWindowUtil.ButtonsListener() {
                @Override public void ok() {
                    popupWindow.dismiss();
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }

                @Override public void cancel() {
                    popupWindow.dismiss();
                }
            });
        }

        popupWindow.showAtLocation(layout_main, Gravity.CENTER, 0, 0);
        //设置背景透明度
        PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
    }


    /**
     * Waits 500 ms on the current thread's Looper, then reloads the page and stops the refresh
     * spinner.
     */
    @Override public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if (webView != null) {
                    webView.reload();
                }
                if (refreshLoadMore != null) { //离开页面后视图已解绑
                    refreshLoadMore.stopRefresh();
                }
            }
        }, 500);
    }

    /**
     * Never triggered, because load-more is turned off in initConfig.
     */
    @Override public void onLoadMore() {

    }

    /**
     * No-op in this fragment.
     */
    @Override
    public void login() {

    }

    /**
     * No-op in this fragment.
     */
    @Override
    public void showNativeGoodsPoster(GoodsPosterBean goodsPosterBean) {

    }

    /**
     * No-op in this fragment.
     */
    @Override
    public void openWeXin() {
    }

    /**
     * No-op in this fragment.
     */
    @Override
    public void showKefu() {

    }
}
