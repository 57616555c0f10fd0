/*
 * Shows the app's main page in a WebView inside a pull-to-refresh layout, and passes native
 * results (payments, shares, saved images, messages) back to the page's JavaScript. Setup starts
 * in onViewCreated: initConfig registers for EventBus events, builds the chrome client and asks
 * the presenter to load the main page. initMainPage then installs the client, settings, cookies
 * and the "androidInvoker" bridge, and loads the URL through the cache interceptor. Fields carry
 * state between callbacks: loadError (set on errors, read when a page finishes), needClearHistory
 * (set by ReloadEvent, used on the next history update) and picUrl (set on long press, read by the
 * save thread). Back presses either ask the page through isTopLevelPage() or use WebView history,
 * and end in an exit dialog when there is nothing to go back to.
 */
package com.c3.jbz.homepage;

import android.annotation.SuppressLint;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.c3.jbz.R;
import com.c3.jbz.activity.SettingActivity;
import com.c3.jbz.activity.WebViewActivity;
import com.c3.jbz.app.C3App;
import com.c3.jbz.bean.GoodsPosterBean;
import com.c3.jbz.comp.C3WebChromeClient;
import com.c3.jbz.eventbus.KefuEvent;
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
 * Implements MainView so the presenter can call back into it, RefreshLoadMoreLayout.CallBack for
 * onRefresh/onLoadMore, and OnBackLisenter for onBackClick.
 */
public class HomePageFragment extends MvpFragment<MainView, MainPresenter> implements MainView, RefreshLoadMoreLayout.CallBack, OnBackLisenter {
    private static final String TAG = HomePageFragment.class.getSimpleName();
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;

    @BindView(R.id.iv_setting)
    ImageButton ivSetting;
    @BindView(R.id.iv_back)
    ImageButton ivBack;
    @BindView(R.id.iv_share)
    ImageButton ivShare;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_fresh)
    TextView tvFresh;
    @BindView(R.id.tv_set)
    TextView tvSet;
    @BindView(R.id.pb_main)
    ProgressBar pbMain;//加载进度条
    @BindView(R.id.ll_header)
    RelativeLayout llHeader;
    @BindView(R.id.refreshLoadMore)
    RefreshLoadMoreLayout refreshLoadMore;
    /**
     * Image URL taken from the last long-pressed image; the worker thread started by the save
     * popup reads it.
     */
    String picUrl = "";

    Unbinder unbinder;
    /**
     * Inflated only once and kept across onCreateView calls, so a recreated view gets the same
     * layout and the same WebView instance back.
     */
    private View view;
    private C3WebChromeClient c3WebChromeClient;
    /**
     * Reset to false at every onPageStarted, set to true by onReceivedError or a LoadErrorEvent,
     * and read in onPageFinished to choose between the WebView and the empty layout.
     */
    private boolean loadError;
    //加载对话框
    private ProgressDialog pd;
    /**
     * Created once in initConfig and reused, so each message updates the text of this one Toast;
     * onDestroyView cancels it and sets it to null.
     */
    private Toast toast;
    @BindView(R.id.rl_goto_msg)
    RelativeLayout rlGotoMsg;
    //下载监听
    private DownloadListener downloadListener = new DownloadListener() {

        // The download is handed to an ACTION_VIEW intent on the URL, so another app handles the
        // file; the user agent, disposition, MIME type and length are ignored.
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    /**
     * Receives the result of isTopLevelPage(). evaluateJavascript delivers a JSON-encoded value,
     * so only a JS boolean true arrives as "true". Example: "false", "null", null or the quoted
     * string "\"true\"" each go back in history if possible and otherwise show the exit dialog. A
     * "true" result shows the exit dialog at once, even when history exists.
     */
    private ValueCallback<String> valueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
            if (value == null || !value.trim().toLowerCase().equals("true")) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    showExitPop();
                }
            } else {
                showExitPop();
            }
        }
    };
    /**
     * Set by a ReloadEvent and cleared in doUpdateVisitedHistory, so only the first history update
     * after the reload wipes the older entries.
     */
    private boolean needClearHistory = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a second onCreateView the cached view is returned without inflating again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_homepage, container, false);
        }
        // Binding must happen on every call because onDestroyView unbinds; without it the
        // @BindView fields would stay unbound after a recreate.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initConfig();
    }

    /**
     * 初始化配置
     */
    private void initConfig() {
        // Paired with the unregister in onDestroyView; the @Subscribe methods below receive events
        // only between these two calls.
        EventBus.getDefault().register(this);
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        // Must exist before loadMainPage, because initMainPage installs this same instance and
        // onActivityResult forwards results to it.
        c3WebChromeClient = new C3WebChromeClient(getActivity(), this);
        loadMainPage(C3App.getInstance().getMainPageUrl());
        // Load-more is configured but switched off on the next line, and onLoadMore does nothing.
        refreshLoadMore.init(new RefreshLoadMoreLayout.Config(this).showLastRefreshTime(getClass()).autoLoadMore());
        refreshLoadMore.setCanLoadMore(false);
        // Decides on each touch-down whether a pull may start a refresh: this works only when the
        // page is scrolled to the top (scrollY <= 0). Returning false lets the WebView still get
        // the touch. onPageStarted and setShowRefresh later replace this listener.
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

    private void initUIStyle() {
        // The header and toolbar color comes from the stored "mainColor" string and falls back to
        // the default shown when nothing is stored.
        int color = Color.parseColor(SPUtils.getInstance().getString("mainColor", "#FF3A393E"));
        LightStatusBarUtils.setLightStatusBar(getActivity(), false);
        ToolbarUtil.setColor(getActivity(), color);
        llHeader.setBackgroundColor(color);
    }

    @Override
    public MainPresenter createPresenter() {
        // The presenter is built with the hosting activity, so getActivity() must be non-null at
        // this point.
        return new MainPresenter(getActivity());
    }

    //*****************************************************************************************************************
    @Override
    public void onLoading(int index) {
        // hideLoading sets pd to null, so each loading cycle after a dismiss builds a new dialog.
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
        }
        pd.setCancelable(false);
        // index picks the message from the pd_titles string array and must lie within that array's
        // bounds.
        pd.setMessage(getResources().getStringArray(R.array.pd_titles)[index]);
        pd.show();
    }

    /**
     * 吐司提示msg
     *
     * @param msgId
     */
    @Override
    public void toast(int msgId) {
        // Does nothing before initConfig and after onDestroyView, when toast is null.
        if (toast != null) {
            toast.setText(msgId);
            toast.show();
        }
    }

    @Override
    public void loadMainPage(String url) {
        // Only passes the URL to the presenter; the WebView itself is configured in initMainPage,
        // which receives the URL and the bridge object.
        getPresenter().loadMainPage(url);
    }

    @Override
    public void initMainPage(String url, Object androidInvoker) {
        // A new client is installed on every initMainPage call and replaces the previous one
        // together with its handlers.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("onPageStarted-homepage", url);
                super.onPageStarted(view, url, favicon);
                // Clears the error flag from the previous page so a past failure does not hide a
                // later successful load.
                loadError = false;
                try {
                    // A case-insensitive substring match on the URL turns pull-to-refresh off for
                    // the whole page. Example: ".../Goods/detail" lowercases to contain "goods",
                    // so refresh stays off. Because these are substrings, "personal" also matches
                    // "person". Other URLs get the scrolled-to-top rule.
                    if (url.toLowerCase().contains("person") ||
                            url.toLowerCase().contains("goods")
                            || url.toLowerCase().contains("kuaishang")
                            || url.toLowerCase().contains("qiyu")
                            || url.toLowerCase().contains("mysalmoney")
                            || url.toLowerCase().contains("submitorder")
                            || url.toLowerCase().contains("profittotal")) {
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
                    // A null URL throws on toLowerCase and ends here; the previous touch listener
                    // then stays in place.
                    Log.e(TAG, e.toString());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any loading dialog is dismissed when a page finishes, whether the load succeeded
                // or failed.
                hideLoading();
                try {
                    // Titles that contain "http" (usually a page still titled by its URL) are
                    // skipped, so the header keeps the previous title.
                    if (tvTitle != null && view.getTitle() != null && !view.getTitle().contains("http")) {
                        tvTitle.setText(view.getTitle());
                    }
                    // Switches to the empty layout when an error was recorded at any point after
                    // this page started.
                    if (loadError) {
                        if (webView != null) {
                            webView.setVisibility(View.GONE);
                        }
                        llEmpty.setVisibility(View.VISIBLE);
                    } else {
                        if (webView != null) {
                            webView.setVisibility(View.VISIBLE);
                        }
                        llEmpty.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                // Reads this page's cookies and stores the named token value, so the token
                // outlives the WebView cookie store; an empty result leaves the stored token
                // unchanged.
                String cookie = CookieManager.getInstance().getCookie(url);
                String token = WebViewUtils.getTokenBySpitCookies("JBZ_token_9467", cookie);
                if (!TextUtils.isEmpty(token)) {
                    SPUtils.getInstance().putString("JBZ_token_9467", token);
                }
                WebViewUtils.writeData(webView);
            }

            // The request-based callback turns the request into its URL string so both callback
            // versions share one set of rules.
            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                //与下面的方法一样处理：拨号、站外页面、其余从缓存加载
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Phone links open the dialer with the number filled in; returning true stops the
                // WebView from trying to load the "tel:" URL.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                if (C3App.getInstance().isOtherSite(url)) { //站外页面在没有androidInvoker的WebViewActivity中打开
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("webUrl", url));
                    return true;
                }
                // Every other URL is loaded through the cache interceptor, and true is returned
                // because that call has already started the load.
                WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
                return true;
            }

            //拦截资源请求,所有网络请求都可以拦截，js,css,img，刚才那种拦截方式是只能拦截当前页面的访问地址
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                // Every sub-resource (scripts, styles, images) goes through the cache interceptor,
                // which may answer from cache; a null return lets the WebView fetch it normally.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Only calls the default; no resource is tracked.
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only sets the flag here; the view switch waits until onPageFinished runs.
                loadError = true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                //是否清除历史记录
                if (needClearHistory) {
                    needClearHistory = false;
                    view.clearHistory();
                }
            }
        });

        //调试版（debuggable）才开启WebView远程调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(WebViewUtils.isDebuggable(getActivity()));
        }

        //JS支持，必须使用同一Client(C3WebChromeClient)保证回调接收成功
        webView.setWebChromeClient(c3WebChromeClient);
        // Settings apply to this WebView only and must be set before the loadUrl further down to
        // affect the first page.
        WebSettings settings = webView.getSettings();
        //支持js
        settings.setJavaScriptEnabled(true);
        // 不保存密码到数据库
        settings.setSavePassword(false);
        // Applies cache, storage, file-access, mixed-content and text-zoom settings.
        setPageCacheCapacity(settings);
        //允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Every request from this WebView carries the default user agent with ";JBZBrowser"
        // appended.
        String userAgentString = settings.getUserAgentString();
        settings.setUserAgentString(userAgentString + ";JBZBrowser");
        Log.e(TAG, userAgentString + ";JBZBrowser");
        //下载监听
        webView.setDownloadListener(downloadListener);
        //暴露Java接口
        webView.addJavascriptInterface(androidInvoker, "androidInvoker");
        // Cookies are written or removed before the first load, so the main page request already
        // reflects the current login state.
        if (WebViewUtils.isLogin()) {
            Log.e(TAG,"已登录");
            WebViewUtils.setCookie(getActivity(), url);
        } else {
            Log.e(TAG,"未登录");
            WebViewUtils.removeAllCookie(getActivity());
        }
        WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
        /*长按图片保存到手机*/
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit test describes the element under the last touch; only plain images and
                // linked images open the save popup.
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() ==
                        WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // For these two hit types getExtra holds the image URL, which is kept for the
                    // download thread.
                    picUrl = result.getExtra();

                    showPopWindow();
                    // Returning true consumes the long press so the WebView shows no default menu
                    // for the image.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Runs on a worker thread started from the save popup. It downloads the image, decodes it and
     * passes it to saveBitmap. Any exception ends in a "save failed" toast posted to the main
     * thread.
     */
    public void url2bitmap(String url) {
        try {
            //建立连接
            URL myurl = new URL(url);//进行转换
            URLConnection ucon = myurl.openConnection();
            HttpURLConnection conn = (HttpURLConnection) ucon;
            // 不压缩传输，以便取得真实的内容长度
            ucon.setRequestProperty("Accept-Encoding", "identity");
            int fileSize = conn.getContentLength();
            ucon.connect();
            //获取图片
            InputStream is = ucon.getInputStream();
            // 服务器未给出内容长度时使用默认缓冲区大小
            BufferedInputStream bis = fileSize > 0 ? new BufferedInputStream(is, fileSize) : new BufferedInputStream(is);
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
            // decodeStream returns null when the bytes are not a decodable image; nothing is saved
            // then and no toast is shown.
            if (bitmap != null) {
                saveBitmap(bitmap, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date()) + ".jpg");
            }
        } catch (Exception e) {
            //在子线程中，用户可能已离开页面：用应用的Context在主线程提示
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(C3App.getInstance(), "保存失败", Toast
                            .LENGTH_SHORT).show();
                }
            });
            // The failure is logged after the toast is queued, so the message does not wait for
            // logging.
            Log.e(TAG, e.toString());
        }
    }


    /**
     * Writes the bitmap as a JPEG at quality 90 into the "jbzApp" folder on external storage and
     * creates the folder if needed. The file name is the current time in milliseconds plus ".jpg";
     * a file with that name is deleted first. After a successful write the file is registered with
     * the media store, and a result toast is posted to the main thread.
     */
    public void saveBitmap(Bitmap bitmap, String bitName) {
        File fileFolder = new File(Environment.getExternalStorageDirectory(), "jbzApp");
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        long time = System.currentTimeMillis();
        String fileName = time + ".jpg";
        File file = new File(fileFolder, fileName);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            fos = new FileOutputStream(file);
            // Flushing, closing and registering with the media store happen only when compress
            // reports success; otherwise saved stays false.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                fos.flush();
                fos.close();
                SaveImageUtil.savePhotoToMedia(C3App.getInstance(), file, fileName);
                saved = true;

            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        // Example: a successful save shows "保存图片至<folder path>/<millis>.jpg"; any failure shows
        // "保存失败".
        final String message = saved ? "保存图片至" + fileFolder.getAbsolutePath() + "/" + fileName : "保存失败";
        // Posting to the main looper lets this method be called from the download thread; the
        // application context keeps working after the fragment has gone.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(C3App.getInstance(), message, Toast
                        .LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置缓存
     *
     * @param settings
     */
    protected void setPageCacheCapacity(WebSettings settings) {
        //设置应用缓存内容的最大值 8MB
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        //开启DOM Storage功能
        settings.setDomStorageEnabled(true);
        //启用数据库
        settings.setDatabaseEnabled(true);
        //获取应用的缓存目录
        String cachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        //为webview缓存数据设置 数据库路径
        settings.setDatabasePath(cachePath);
        //为webview设置缓存路径
        settings.setAppCachePath(cachePath);
        //启用应用缓存
        settings.setAppCacheEnabled(true);
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setAllowFileAccess(true); // 可以读取文件缓存(manifest生效)
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);  //设置cache模式，默认是LOAD_DEFAULT
        settings.setBlockNetworkImage(false);//显示网络图片
        // Mixed-content modes exist only from Lollipop on; older versions keep the WebView's
        // built-in handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //https页面中的http图片照常显示，http脚本不加载
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //设置字体
        settings.setTextZoom(100);//设置H5页面字样尺寸，不跟随系统，固定为100%
    }

    @Override
    public void hideLoading() {
        // Can be called when no dialog exists or it is already hidden; setting pd to null makes
        // the next onLoading create a new dialog.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = null;
    }

    @Override
    public void showKefu() {
        // Does no work here itself; it posts a KefuEvent for another EventBus subscriber.
        EventBus.getDefault().post(new KefuEvent());
    }

    @Override
    public void openWeXin() {
        Intent intent = new Intent();
        // Starts the launcher activity of the com.tencent.mm package by explicit component, in a
        // new task.
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(comp);
        startActivity(intent);
    }

    @Override
    public void checkTopLevelPage() {
        // From KitKat on, the page's answer goes to valueCallback. Between Jelly Bean and KitKat,
        // loadUrl cannot return a value, so the script runs and the WebView simply goes back if it
        // can, with no exit dialog. Older versions only get a toast.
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
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理微信回调
     *
     * @param resp
     */
    @Override
    public void handleWXRespEvent(BaseResp resp) {
        // A null or blank errStr becomes "", so the later length checks and string formatting
        // never see null.
        String result = resp.errStr;
        if (result == null || result.trim().length() <= 0) {
            result = "";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        // 转义后放入JS单引号字符串
        String jsResult = WebViewUtils.escapeJsString(result);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Example: a response with errStr null is passed to the page as
            // handleWXRespEvent(type, errCode, '') before any toast is shown.
            webView.evaluateJavascript(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", resp.getType(),
                    resp.errCode, jsResult), null);
        } else {
            webView.loadUrl(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", resp.getType(),
                    resp.errCode, jsResult));
        }
        // Only pay and send-message responses show a toast; other response types only reach the
        // page. A failure with an empty errStr shows the generic failure text, otherwise the SDK's
        // errStr is shown.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    toast.setText(R.string.title_pay_success);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    toast.setText(R.string.title_pay_cancel);
                } else {
                    if (result.length() <= 0) {
                        result = getString(R.string.title_pay_faild);
                    }
                    toast.setText(result);
                }
                toast.show();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    toast.setText(R.string.title_share_success);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    toast.setText(R.string.title_share_cancel);
                } else {
                    if (result.length() <= 0) {
                        result = getString(R.string.title_share_faild);
                    }
                    toast.setText(result);
                }
                toast.show();
                break;
        }
    }

    @Override
    public void saveImageResponse(String callback, String result) {
        // Below Jelly Bean only a toast is shown and the page callback is never called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // callback must name a global JS function and result is inserted as raw script, so it
            // must be a valid JS expression. Example: callback "onSaved" with result {"ok":1} runs
            // javascript:onSaved({"ok":1}).
            webView.evaluateJavascript("javascript:" + callback + "(" + result + ")", null);
        } else {
            webView.loadUrl("javascript:" + callback + "(" + result + ")");
        }
    }

    @Override
    public void getMessageData(String callback, String result) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Same pattern as saveImageResponse: result is inserted without quoting, so JSON text
            // arrives in the page as an object.
            webView.evaluateJavascript("javascript:" + callback + "(" + result + ")", null);
        } else {
            webView.loadUrl("javascript:" + callback + "(" + result + ")");
        }
    }

    @Override
    public void setShowShareButton(boolean showShareButton) {
        // The null check covers calls made after onDestroyView has unbound the views.
        if (ivShare != null) {
            ivShare.setVisibility(showShareButton ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setShowHeader(boolean show) {
        if (llHeader != null) {
            // INVISIBLE rather than GONE keeps the header's space, so the page below does not
            // shift.
            llHeader.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    //是否可刷新
    @Override
    public void setShowRefresh(boolean canRefesh) {
        // Replaces whatever touch listener onPageStarted installed; the page's later request wins
        // until the next page starts.
        if (webView != null && canRefesh) {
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
        } else if (webView != null) {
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

    @Override
    public void handleAliRespEvent(Map<String, String> map) {
        // The status is passed to the page as a quoted string before the native toast is shown.
        PayResult payResult = new PayResult(map);
        String resultStatus = payResult.getResultStatus();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(String.format("javascript:handleALIRespEvent('%s')",
                    resultStatus), null);
        } else {
            webView.loadUrl(String.format("javascript:handleALIRespEvent('%s')", resultStatus));
        }
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            toast.setText(R.string.title_pay_success);
        } else if (TextUtils.equals(resultStatus, "6001")) {
            toast.setText(R.string.title_pay_cancel);
        } else {
            toast.setText(getString(R.string.title_pay_faild) + "errorCode:" + resultStatus);
        }
        toast.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are forwarded to the chrome client created in initConfig.
        c3WebChromeClient.onActivityResult(requestCode, resultCode, intent);
    }

    //*****************************************************************************************************************

    public void goPre(View view) {
        // The header back button uses the page-aware top-level check, not raw history as
        // onBackClick does.
        checkTopLevelPage();
    }

    public void goShare(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        // Share is done by the page: goShare() in its JavaScript is called, and nothing native
        // happens here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:goShare()", null);
        } else {
            webView.loadUrl("javascript:goShare()");
        }
    }

    public void go2SettingNetwork(View view) {
        Intent intent;
        // Newer versions use the public wireless-settings action; older ones target the Settings
        // app's WirelessSettings screen by component.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings",
                    "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        startActivity(intent);
    }

    public void urlReload(View view) {
        if (webView != null) {
            // Cookies for the main page URL are written again before reloading, so the reloaded
            // request carries the stored login state.
            WebViewUtils.setCookie(getActivity(), C3App.getInstance().getMainPageUrl());
            webView.reload();
        }
    }

    public void go2MessageCenter(View view) {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        // CLEAR_TOP brings an existing SettingActivity to the front and closes activities above it
        // instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the dialog and cancels the toast before unbinding, so no window stays attached
        // to a view that is going away.
        hideLoading();
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        unbinder.unbind();
        //与onViewCreated中的注册成对，视图重建时可再次注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * Created on first use and reused for every later long press.
     */
    private PopupWindow mPopWindow;

    private void showPopWindow() {
        // The inflated layout is used only as the anchor that showAtLocation needs to find the
        // window.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
        if (mPopWindow == null) {
            mPopWindow = PopWindowUtil.getCommonPop(getActivity(), "保存到手机", "确认", "取消", new PopWindowUtil.ButtonsListener() {
                @Override
                public void ok() {
                    // The download runs on a new thread because network access on the main thread
                    // throws NetworkOnMainThreadException.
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
        //设置PopUpWindow显示的位置
        mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        //设置PopUpWindow以外的区域为暗色
        PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
    }

    @Override
    public void onRefresh() {
        // Waits 500 ms, then reloads and stops the refresh indicator. The Handler is bound to the
        // thread that calls onRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.reload();
                }
                // Both views may already be unbound when the delayed task runs, so each one is
                // checked for null.
                if (refreshLoadMore != null) { //离开页面后视图已解绑
                    refreshLoadMore.stopRefresh();
                }
            }
        }, 500);
    }

    /**
     * Empty implementation; nothing happens here.
     */
    @Override
    public void login() {

    }

    /**
     * Never reached in practice, because load-more is turned off in initConfig.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Empty implementation; no native poster is shown.
     */
    @Override
    public void showNativeGoodsPoster(GoodsPosterBean goodsPosterBean) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadErrorEvent event) {
        // May arrive in the middle of a load; onPageFinished uses whatever value is current at
        // that moment.
        loadError = event.isError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginOutEvent event) {
        // Reloads the main page through loadMainPage, the same route as at startup.
        loadMainPage(C3App.getInstance().getMainPageUrl());
    }

    /**
     * Removes session cookies and then all cookies from the process-wide CookieManager.
     */
    public void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Login reloads the main page through the same path as logout.
        loadMainPage(C3App.getInstance().getMainPageUrl());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeSetEvent(ThemeSetEvent event) {
        int color = Color.parseColor(SPUtils.getInstance().getString("mainColor",  "#FF3A393E"));
        // Updates only the header background; the status bar and toolbar colors set in initUIStyle
        // stay unchanged.
        llHeader.setBackgroundColor(color);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReloadEvent event) {
        WebBackForwardList history = webView.copyBackForwardList();
        // At index 0 there is no older history, so nothing happens. Otherwise the flag is set
        // before WebViewUtils.isLoadIndex works on the history, so the next history update clears
        // the older entries.
        if (history.getCurrentIndex() > 0) {
            needClearHistory = true;
           WebViewUtils.isLoadIndex(history, webView);
        }
    }

    @Override
    public void onBackClick() {
        // Uses WebView history only, without asking the page, and shows the exit dialog once there
        // is nothing to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showExitPop();
        }
    }

    /**
     * Created on first use; the same exit dialog is reused for both back paths.
     */
    PopupWindow popupWindow;

    private void showExitPop() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);

        if (popupWindow == null) {
            popupWindow = PopWindowUtil.getCommonPop(getActivity(), "是否现在退出？", "退出", "取消", new PopWindowUtil.ButtonsListener() {
                @Override
                public void ok() {
                    popupWindow.dismiss();
                    // The dialog is dismissed first, then the whole app process is killed, not
                    // only this fragment.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }

                @Override
                public void cancel() {
                    popupWindow.dismiss();
                }
            });
        }
        //设置PopUpWindow显示的位置
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        //设置PopUpWindow以外的区域为暗色
        PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
    }

}
