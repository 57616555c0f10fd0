/*
 * Hosts a WebView page inside an MVP fragment: initConfig asks the presenter to load the URL from
 * getFenleiUrl, and the presenter calls back into initMainPage, which configures the WebView,
 * attaches the JavaScript bridge object and loads the page. Native results, such as WeChat
 * responses, Ali payment results, image-save callbacks and message data, are pushed back into the
 * page by evaluating JavaScript functions. A pull-to-refresh layout wraps the WebView, and touch
 * listeners decide on each ACTION_DOWN whether a refresh may start. EventBus subscriptions live
 * from initConfig to onDestroyView; they reload the page on login or logout, track load errors,
 * recolor the header and trim history. Long-pressing an image offers a popup that downloads and
 * saves it on a background thread.
 */
package com.c3.jbz.homepage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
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

import butterknife.ButterKnife;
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
import com.c3.jbz.util.PayResult;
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
 * Implements MainView so the presenter can drive the page, the refresh layout's CallBack for pull
 * gestures, and OnBackLisenter so back presses can be routed to onBackClick.
 */
public class FenleiFragment extends MvpFragment<MainView, MainPresenter> implements MainView, RefreshLoadMoreLayout.CallBack,
        OnBackLisenter {
    private static final String TAG = FenleiFragment.class.getSimpleName();

    WebView webView;
    RelativeLayout llHeader;
    LinearLayout llEmpty;
    private ProgressDialog pd;
    private Toast toast;
    /**
     * Set to false when a page starts and to true by onReceivedError, setLoadError or a
     * LoadErrorEvent; onPageFinished reads it to choose between showing the WebView and the
     * llEmpty placeholder.
     */
    private boolean loadError;
    RefreshLoadMoreLayout refreshLoadMore;
    ProgressBar pbMain;
    RelativeLayout rlGotoMsg;
    TextView tvTitle;
    TextView tvSet;
    ImageButton ivBack;
    ImageButton ivSetting;
    ImageButton ivShare;
    TextView tvFresh;

    /**
     * Created once in initConfig and used both as the WebView's chrome client and in
     * onActivityResult, so results of activities it starts come back to the same instance.
     */
    private C3WebChromeClient c3WebChromeClient;

    /**
     * Built lazily by showPopWindow and reused for every image long-press; its confirm action
     * reads picUrl at the moment the save thread runs.
     */
    private PopupWindow mPopWindow;// popwindow ----图片下载

    // 保存图片用到的
    String picUrl = "";

    /**
     * Exit-confirmation popup shared by valueCallback and showExitPop; whichever path creates it
     * first supplies the listener, and later calls only show it again.
     */
    PopupWindow popupWindow;// popwindow， 点击取消和保存时

    /**
     * Inflated only on the first onCreateView; later calls return the same instance and bind to it
     * again.
     */
    private View view;

    /**
     * ButterKnife is bound to the kept view on every call, and the returned Unbinder is released
     * in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_homepage, container, false);
        }

        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    /**
     * All setup runs from initConfig here, after the view exists, because it touches webView,
     * refreshLoadMore and llHeader.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initConfig();
    }

    /**
     * Receives the result of isTopLevelPage() that checkTopLevelPage evaluates on API 19 and
     * above, and decides between the exit popup and one step back in WebView history.
     */
    private ValueCallback<String> valueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
            // The value is trimmed and lowercased, so "  TRUE " shows the exit popup even when
            // history exists; "false" or null shows it only when the WebView cannot go back, and
            // otherwise goes back one page.
            if ((value != null && value.trim().toLowerCase().equals("true")) || !webView.canGoBack()) {
                View popView = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
                if (popupWindow == null) {
                    popupWindow = PopWindowUtil.getCommonPop(getActivity(), "是否现在退出？", "退出", "取消", new
                            PopWindowUtil.ButtonsListener() {
                        @Override
                        public void ok() {
                            popupWindow.dismiss();
                            // Kills this process and then exits the VM, so confirming ends the
                            // whole app rather than only the activity.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }

                        @Override
                        public void cancel() {
                            popupWindow.dismiss();
                        }
                    });
                }
                popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
                PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
            } else if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    };

    /**
     * c3WebChromeClient is created before loadMainPage because initMainPage, which the presenter
     * calls back, installs it on the WebView.
     */
    private void initConfig() {
        // Paired with unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice, so the two calls must stay balanced across view re-creation.
        EventBus.getDefault().register(this);

        //创建一个Toast提示消息
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        c3WebChromeClient = new C3WebChromeClient(getActivity(), this);

        // Init main page by url.
        loadMainPage(C3App.getInstance().getFenleiUrl());

        // Init pull to refresh
        refreshLoadMore.init(new RefreshLoadMoreLayout.Config(this).showLastRefreshTime(this.getClass()).autoLoadMore());
        // Load-more is switched off and only pull-to-refresh is used, which is why onLoadMore is
        // empty.
        refreshLoadMore.setCanLoadMore(false);
        // Refresh is allowed only when a touch starts while the page is scrolled to the top: a
        // finger down at scrollY 0 enables it, at scrollY 250 disables it. Returning false lets
        // the WebView still handle the event. onPageStarted and setShowRefresh later replace this
        // listener.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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

    /**
     * Reads mainColor from SPUtils with the default #FF3A393E and applies it to the status bar and
     * the header; Color.parseColor throws IllegalArgumentException for a stored value it cannot
     * parse. onThemeSetEvent repeats only the header part.
     */
    private void initUIStyle() {
        int mainColor = Color.parseColor(SPUtils.getInstance().getString("mainColor", "#FF3A393E"));
        LightStatusBarUtils.setLightStatusBar(getActivity(), false);
        // 设置状态栏颜色
        ToolbarUtil.setColor(getActivity(), mainColor);
        llHeader.setBackgroundColor(mainColor);
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter(getActivity());
    }

    /**
     * Empty because load-more is disabled in initConfig.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Waits 500 ms on a Handler bound to the calling thread's Looper, then reloads and ends the
     * refresh animation; both views are null-checked because the fragment's view may be destroyed
     * within that delay.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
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
     * No action is taken for this MainView callback in this fragment.
     */
    @Override
    public void login() {

    }

    @Override
    public void showNativeGoodsPoster(GoodsPosterBean bean) {

    }

    @Override
    public void showKefu() {

    }

    /**
     * index selects the message from the pd_titles string array, and an index outside that array
     * throws ArrayIndexOutOfBoundsException. The dialog is reused while it exists; hideLoading
     * drops it, so the next call builds a fresh one.
     */
    @Override
    public void onLoading(int index) {
        if (null == pd) {
            pd = new ProgressDialog(getActivity());
        }
        pd.setCancelable(false);
        pd.setMessage(getResources().getStringArray(R.array.pd_titles)[index]);
        pd.show();
    }

    /**
     * Reuses the single Toast made in initConfig, so repeated messages replace its text instead of
     * stacking. After onDestroyView nulls it, calls are ignored.
     */
    @Override
    public void toast(int strResId) {
        if (null != toast) {
            toast.setText(strResId);
            toast.show();
        }
    }

    /**
     * Only forwards the URL to the presenter; in this class the WebView is set up only when
     * initMainPage is called back.
     */
    @Override
    public void loadMainPage(String url) {
        getPresenter().loadMainPage(url);
    }

    /**
     * Installs the WebViewClient, chrome client, settings, download listener and JavaScript
     * bridge, sets or removes cookies by login state, then loads url through the cache
     * interceptor. Whenever it runs again, for example after loadMainPage on a login or logout
     * event, the client and listeners are replaced.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void initMainPage(String url, Object androidInvoker) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("onPageStarted-shopcart", url);

                super.onPageStarted(view, url, favicon);
                loadError = false;
                try {
                    boolean isLoginUrl = url.contains("login.do");

                    // If the lowercased URL contains any of these fragments, a listener is
                    // installed that blocks refresh on every touch; ".../Goods/detail" lowercases
                    // to contain "goods" and blocks it. Every other page gets the scroll-top rule
                    // used in initConfig.
                    if (url.toLowerCase().contains("person") || url.toLowerCase().contains("goods")|| url.toLowerCase().contains("kuaishang")
                            || url.toLowerCase().contains("qiyu") || url.toLowerCase().contains("mysalmoney") || url.toLowerCase().contains("submitorder") || url.toLowerCase().contains("profittotal")) {
                        webView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    refreshLoadMore.setCanRefresh(false);
                                }
                                return false;
                            }
                        });
                    } else {
                        webView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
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

            // loadError, set during loading by onReceivedError, decides here whether the llEmpty
            // placeholder replaces the WebView; the loading dialog is closed first either way.
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                try {
                    //页面标题不是网址时才显示到tvTitle
                    if (tvTitle != null && view.getTitle() != null && !view.getTitle().contains("http")){
                        tvTitle.setText(view.getTitle());
                    }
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

                // getCookie returns null when no cookies are stored for the URL, and that null is
                // what gets logged.
                String cookieStr = CookieManager.getInstance().getCookie(url);
                Log.i(TAG, "WebView Cookies：" + cookieStr);
                WebViewUtils.writeData(webView);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                //与下面的方法一样处理：拨号、站外页面、其余有缓存时优先使用
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            // Returns true in every branch, so the WebView never navigates on its own: tel: links
            // open the dialer, URLs for which isOtherSite is true open WebViewActivity with the
            // webUrl extra, and all others load into this WebView through the cache interceptor.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (C3App.getInstance().isOtherSite(url)) {
                    //站外页面在没有androidInvoker的WebViewActivity中打开
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("webUrl", url));
                    return true;
                } else {
                    //如果有缓存,优先使用
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
                    return true;
                }
            }

            // When the interceptor returns null, the WebView fetches the resource from the network
            // itself.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // Only flags the failure; onPageFinished then swaps in llEmpty.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                //将所有错误信息改为我们自定义的提示页面
                loadError = true;
            }

            // needClearHistory is set by the ReloadEvent handler. Clearing here, after the WebView
            // has recorded the new entry, leaves only that page in history, so back cannot return
            // to earlier pages. The flag is reset first, so only one history update clears.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (needClearHistory) {
                    // 清除WebView的url栈
                    needClearHistory = false;
                    view.clearHistory();
                }
            }


        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //调试版（debuggable）才开启远程调试
            WebView.setWebContentsDebuggingEnabled(WebViewUtils.isDebuggable(getActivity()));
        }
        webView.setWebChromeClient(c3WebChromeClient);

        WebSettings webviewSeting = webView.getSettings();

        // Set js enabled.
        webviewSeting.setJavaScriptEnabled(true);

        // Set pass word unenabled.
        webviewSeting.setSavePassword(false);

        // 缓存、分页有些有关
        setPageCacheCapacity(webviewSeting);
        // 与js交互
        webviewSeting.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        // The marker is appended to the WebView's existing user agent string rather than replacing
        // it.
        webviewSeting.setUserAgentString(webviewSeting.getUserAgentString() + ";JBZBrowser");// 拼接UA

        webView.setDownloadListener(downloadListener);
        // Exposes androidInvoker to page scripts under the name androidInvoker; on API 17 and
        // above only its methods annotated with @JavascriptInterface can be called.
        webView.addJavascriptInterface(androidInvoker, "androidInvoker");

        // Runs before the load below, so the first request already carries cookies that match the
        // login state.
        if (WebViewUtils.isLogin()) {
            Log.e(TAG, "已登录");
            WebViewUtils.setCookie(this.getActivity(), url);
        } else {
            Log.e(TAG, "未登录");
            WebViewUtils.removeAllCookie(this.getActivity());
        }

        WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);

        // Handles only image and image-link hits: getExtra gives the image source URL, stored in
        // picUrl for the popup's save action. Returning false for other hits keeps the WebView's
        // default long-press behavior.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                // 如果是图片类型或者是带有图片链接的类型
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 弹出保存图片的对话框
                    picUrl = hitTestResult.getExtra(); // 长按的url
                    showPopWindow();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Hands every download to whichever app handles ACTION_VIEW for the URL instead of downloading
     * in the WebView; with no such app, startActivity throws ActivityNotFoundException.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    // 保存图片  需要在AndroidManifest.xml中配置 <uses-permission
    // android:name="android.permission.WRITE_EXTERNAL_STORAGE"/>
    // 权限
    public void url2bitmap(String url) {
        // Runs on the worker thread started by showPopWindow because it blocks on the network. Any
        // failure, including a URL whose connection is not an HttpURLConnection, ends in the 保存失败
        // toast on the main thread.
        try {
            URL bitmapUrl = new URL(url);
            URLConnection conn = bitmapUrl.openConnection();
            HttpURLConnection httpUrl = (HttpURLConnection) conn;
            // Asking for identity encoding lets getContentLength report the raw body size instead
            // of -1 for a transparently compressed response.
            httpUrl.setRequestProperty("Accept-Encoding", "identity");
            int fileLen = httpUrl.getContentLength();
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            // 没有Content-Length时使用默认缓冲区大小
            BufferedInputStream bis = fileLen > 0
                    ? new BufferedInputStream(inputStream, fileLen)
                    : new BufferedInputStream(inputStream);
            // decodeStream returns null for data that is not a decodable image; then nothing is
            // saved and no message is shown.
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            inputStream.close();

            if (bitmap != null) {
                String fileName = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date()) + ".jpg";
                saveBitmap(bitmap, fileName);// 保存图片
            }
        } catch (final Exception e) {
            //在子线程中，用户可能已离开页面：用应用的Context在主线程提示
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(C3App.getInstance(), "保存失败", Toast.LENGTH_SHORT)
                            .show();
                }
            });
            Log.e(TAG, e.toString());
        }
    }

    //保存方式，存到sd卡根目录下的jbzApp文件夹
    public void saveBitmap(Bitmap bitmap,  String fileName) {
        //生成路径
        final File fileFolder = new File(Environment.getExternalStorageDirectory(), "jbzApp");
        //创建文件夹
        if (!fileFolder.exists()){
            // If the folder cannot be created, opening the output stream below throws
            // FileNotFoundException, which leads to the failure message.
            fileFolder.mkdirs();
        }

        // Named from System.currentTimeMillis(), so saves in different milliseconds get distinct
        // files; a same-millisecond file is removed by the delete below.
        final String imageName = System.currentTimeMillis() + ".jpg";
        Log.d("saveBitmap", imageName);
        File imageFile = new File(fileFolder, imageName);

        Log.d("saveBitmap", imageFile.length()+"");
        if (imageFile.exists()) { //判断图片是否存在
            imageFile.delete(); //存在删除重复的图片
        }

        // Becomes true only after the JPEG has been written at quality 90, flushed, closed and
        // passed to SaveImageUtil.savePhotoToMedia; every other path shows the failure text.
        boolean saved = false;
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            if (bitmap
                    .compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                fos.flush();
                fos.close();
                SaveImageUtil.savePhotoToMedia(C3App.getInstance(), imageFile, imageName);
                saved = true;


            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        // Posted to the main Looper with the application context because this runs on the save
        // thread and the fragment may already be detached; success reads like
        // 保存图片至.../jbzApp/<millis>.jpg.
        final String message = saved ? "保存图片至" + fileFolder.getAbsolutePath() + "/" + imageName : "保存失败";
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(C3App.getInstance(), message, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Enables DOM storage, web databases and the app cache with a cap of 8 * 1024 * 1024 = 8 MB.
     * getDir("cache") returns a private directory that Android names app_cache. LOAD_DEFAULT lets
     * HTTP cache headers decide whether cached copies are used.
     */
    protected void setPageCacheCapacity(WebSettings webviewSeting) {

        webviewSeting.setAppCacheMaxSize(8 * 1024 * 1024);
        webviewSeting.setDomStorageEnabled(true);
        webviewSeting.setDatabaseEnabled(true);
        final String cacheDirPath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webviewSeting.setDatabasePath(cacheDirPath);

        webviewSeting.setAppCachePath(cacheDirPath);

        // 设置WebView的缓存
        webviewSeting.setAppCacheEnabled(true);

        webviewSeting.setLoadWithOverviewMode(true);

        webviewSeting.setAllowFileAccess(true);
        webviewSeting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webviewSeting.setBlockNetworkImage(false);// 解决图片不显示

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webviewSeting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 解决Android
            // 5.0上
            // WebView默认不允许混合模式https当中提供http图片的问题，http脚本仍不加载。
        }

        // Fixed at 100 so the system font-size setting does not scale page text.
        webviewSeting.setTextZoom(100);
    }

    /**
     * Also nulls pd so onLoading builds a new dialog; when no dialog exists or it is already
     * hidden, only the field is cleared.
     */
    @Override
    public void hideLoading() {
        if (null != pd && pd.isShowing()) {
            pd.dismiss();
        }
        pd = null;
    }

    /**
     * Starts WeChat's launcher activity by component in a new task; if that app is not installed,
     * startActivity throws ActivityNotFoundException.
     */
    @Override
    public void openWeXin() {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivity(intent);
    }

    /**
     * On API 19 and above the page's isTopLevelPage() result goes to valueCallback. From 16 to 18
     * no result can be read, so the function is only invoked and the WebView goes back when it
     * can. Below 16 only err_system_version is shown.
     */
    @Override
    public void checkTopLevelPage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:isTopLevelPage()", valueCallback);
            } else {
                webView.loadUrl("javascript:isTopLevelPage()");
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }

        } else {
            Toast.makeText(getActivity(), R.string.err_system_version,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Forwards the response type, code and escaped error text to the page's handleWXRespEvent,
     * then shows a native toast for share and pay responses; other types only reach the page. For
     * example, a pay response with ERR_USER_CANCEL and a null errStr sends (type, code, '') and
     * shows title_pay_cancel.
     */
    @Override
    public void handleWXRespEvent(BaseResp resp) {
        String errStr = resp.errStr;
        // A null or blank errStr becomes "", so the failure branches below fall back to the
        // generic failure strings.
        if (errStr == null || errStr.trim().length() <= 0) {
            errStr = "";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // 转义后再放入JS字符串
        String jsErrStr = WebViewUtils.escapeJsString(errStr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", resp.getType(),
                    resp.errCode, jsErrStr), null);
        } else {
            webView.loadUrl(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", resp.getType(),
                    resp.errCode, jsErrStr));
        }

        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    toast.setText(R.string.title_share_success);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    toast.setText(R.string.title_share_cancel);
                } else {
                    if (errStr.length() <= 0) {
                        toast.setText(R.string.title_share_faild);
                    } else {
                        toast.setText(errStr);
                    }
                    Log.d("handleWXRespEvent", resp.errStr + resp.errCode);
                }
                toast.show();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    toast.setText(R.string.title_pay_success);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    toast.setText(R.string.title_pay_cancel);
                } else {
                    if (errStr.length() <= 0) {
                        toast.setText(R.string.title_pay_faild);
                    } else {
                        toast.setText(errStr);
                    }
                }
                toast.show();
                break;
        }
    }

    /**
     * Calls the page function named callbackFn with bodyStr inserted verbatim as its argument, so
     * bodyStr must already be a JavaScript expression: callbackFn onSaved with body {"ok":1} runs
     * onSaved({"ok":1}).
     */
    @Override
    public void saveImageResponse(String callbackFn, String bodyStr) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:" + callbackFn + "(" + bodyStr + ")", null);
        } else {
            webView.loadUrl("javascript:" + callbackFn + "(" + bodyStr + ")");
        }
    }

    /**
     * Same calling pattern as saveImageResponse, used for message data.
     */
    @Override
    public void getMessageData(String callbackFn, String bodyStr) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:" + callbackFn + "(" + bodyStr + ")", null);
        } else {
            webView.loadUrl("javascript:" + callbackFn + "(" + bodyStr + ")");
        }
    }

    @Override
    public void setShowShareButton(boolean show) {
        if (null != ivShare) {
            ivShare.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the header's space in the layout, unlike the GONE used for the share button,
     * so the content below does not shift.
     */
    @Override
    public void setShowHeader(boolean show) {
        if (null != llHeader) {
            llHeader.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Replaces the WebView's touch listener: true restores the scroll-top rule, false blocks
     * refresh on every touch. The next onPageStarted replaces it again based on the URL, so this
     * setting lasts only until the next navigation.
     */
    @Override
    public void setShowRefresh(boolean show) {
        if (null != webView && show) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
        } else if (null != webView) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        refreshLoadMore.setCanRefresh(false);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Sends resultStatus from PayResult to the page's handleALIRespEvent inside single quotes,
     * then shows a toast: "9000" success, "6001" cancel, anything else the failure text with the
     * code appended, so "1234" gives the failure text plus errorCode:1234. A null status falls
     * into the last branch.
     */
    @Override
    public void handleAliRespEvent(Map<String, String> payResult) {
        PayResult payResultObj = new PayResult(payResult);
        @SuppressWarnings("unused")
        String resultInfo = payResultObj.getResult();// 同步返回需要验证的信息

        String resultStatus = payResultObj.getResultStatus();

        // 判断resultStatus 为9000则代表支付成功
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(String.format("javascript:handleALIRespEvent('%s')",
                    resultStatus), null);
        } else {
            webView.loadUrl(String.format("javascript:handleALIRespEvent('%s')",
                    resultStatus));
        }

        if (TextUtils.equals(resultStatus, "9000")) {
            toast.setText(R.string.title_pay_success);
        } else {
            // 判断resultStatus 为非"9000"则代表可能支付失败
            if (TextUtils.equals(resultStatus, "6001")) {
                toast.setText(R.string.title_pay_cancel);
            } else {
                toast.setText(getString(R.string.title_pay_faild) + "errorCode:" + resultStatus);
            }

        }
        toast.show();
    }

    /**
     * Forwarded so that activities started by c3WebChromeClient deliver their results to it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        c3WebChromeClient.onActivityResult(requestCode, resultCode, intent);
    }

    /* ##点击事件## */
    public void goPre(View view) {
        // The on-screen back button goes through the page's top-level check, unlike onBackClick,
        // which only looks at WebView history.
        checkTopLevelPage();
    }

    /**
     * Sharing is left to the page's goShare() function; below API 16 only err_system_version is
     * shown.
     */
    public void goShare(View view) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:goShare()", null);
        } else {
            webView.loadUrl("javascript:goShare()");
        }
    }

    /* Getter && Setter */

    public void setLoadError(boolean loadError) {
        // Takes effect only at the next onPageFinished, and the next onPageStarted resets it.
        this.loadError = loadError;
    }

    public void go2SettingNetwork(View view) {
        Intent intent;
        // GINGERBREAD_MR1 is API 10, so API 11 and above use ACTION_WIRELESS_SETTINGS, while older
        // releases address the settings app's WirelessSettings activity directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        startActivity(intent);
    }

    /**
     * Sets cookies for the getFenleiUrl address, then reloads the current page, which may be a
     * different URL.
     */
    public void urlReload(View view) {
        if (null != webView) {
            WebViewUtils.setCookie(this.getActivity(), C3App.getInstance().getFenleiUrl());
            webView.reload();
        }
    }

    /**
     * Opens SettingActivity, clearing any activities above an existing instance in the task, and
     * slides it in from the right.
     */
    public void go2MessageCenter(View view) {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Dismisses the dialog, cancels and drops the toast, releases the bindings and unregisters
     * from EventBus; initConfig recreates the toast and registers again when the view is built
     * anew.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
        if (null != toast) {
            toast.cancel();
            toast = null;
        }
        unbinder.unbind();
        //与initConfig中的注册成对，视图重建时可再次注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * Set in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    /**
     * 显示PopupWindow
     */
    private void showPopWindow() {
        // The save runs on a new thread because url2bitmap blocks on the network; picUrl, set by
        // the long-press, is read when that thread runs.
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
        // 弹窗只创建一次   -----保存图片用到的
        if (mPopWindow == null) {
            mPopWindow = PopWindowUtil.getCommonPop(getActivity(), "保存到手机", "确认", "取消", new PopWindowUtil.ButtonsListener() {
                @Override
                public void ok() {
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
        mPopWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
        PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
    }

    /**
     * 接收页面加载错误的事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadErrorEvent event) {
        // The value affects the display only at the next onPageFinished.
        loadError = event.isError();
    }

    /**
     * 登出事件---退出登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginOutEvent event) {
        // Loads the page again through the presenter after logout; if initMainPage runs again, its
        // isLogin check then removes cookies.
        loadMainPage(C3App.getInstance().getFenleiUrl());
    }

    /**
     * 清除cookie
     *
     * @param context
     */
    public void clearCookies(Context context) {
        // Removes session cookies and then all cookies from the process-wide CookieManager.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

    }

    /**
     * 接收登录成功的事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Loads the page again after login, so a new initMainPage pass can set cookies for the
        // logged-in state.
        loadMainPage(C3App.getInstance().getFenleiUrl());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeSetEvent(ThemeSetEvent event) {
        // Recolors only the header; the status bar keeps its color until initUIStyle runs again.
        final int mainColor = Color.parseColor(SPUtils.getInstance().getString("mainColor", "#FF3A393E"));
        llHeader.setBackgroundColor(mainColor);
    }

    /**
     * 重新加载此页面，并且页面的会退无法返回到网页index.html
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReloadEvent event) {
        // Only when entries exist behind the current one (index above 0) is needClearHistory set
        // and the list handed to WebViewUtils.isLoadIndex; doUpdateVisitedHistory then clears the
        // stack on the next recorded navigation. At index 0 nothing happens.
        WebBackForwardList history = webView.copyBackForwardList();
        if (history.getCurrentIndex() > 0) {
            needClearHistory = true;
            WebViewUtils.isLoadIndex(history, webView);
        }
    }

    /**
     * Set by the ReloadEvent handler and reset by doUpdateVisitedHistory the first time it is
     * seen.
     */
    private boolean needClearHistory = false;


    /**
     * Back walks WebView history first and offers to exit only once none remains, without asking
     * the page's isTopLevelPage().
     */
    @Override
    public void onBackClick() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showExitPop();
        }
    }

    /**
     * Centers the shared exit popup and dims the activity to 0.5; confirming kills the process
     * after dismissing it.
     */
    private void showExitPop() {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
        if (popupWindow == null) {
            popupWindow = PopWindowUtil.getCommonPop(getActivity(), "是否现在退出？", "退出", "取消",
                    new PopWindowUtil.ButtonsListener() {
                        @Override
                        public void ok() {
                            popupWindow.dismiss();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }

                        @Override
                        public void cancel() {
                            popupWindow.dismiss();
                        }
                    });
        }

        popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
        PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
    }


}
