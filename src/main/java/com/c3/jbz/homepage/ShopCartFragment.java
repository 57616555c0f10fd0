/*
 * Hosts a WebView that shows the shop-cart web page and connects it to native features.
 * loadMainPage passes the URL to the presenter, and initMainPage receives a URL and a bridge
 * object. initMainPage then installs the WebViewClient, the settings, the JavaScript interface and
 * the cookie state before loading the page through the cache interceptor. Pull-to-refresh is
 * allowed or blocked by swapping the WebView's touch listener, depending on the scroll position
 * and the current URL. Results from WeChat, Alipay and other native calls go back into the page
 * with evaluateJavascript, or with loadUrl before KitKat. EventBus subscribers are registered in
 * initConfig and unregistered in onDestroyView; they handle reload, theme, login and error events.
 */
package com.c3.jbz.homepage;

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
 * Implements MainView so the presenter can drive the page, RefreshLoadMoreLayout.CallBack to
 * receive pull-to-refresh calls, and OnBackLisenter to handle the back key.
 */
public class ShopCartFragment extends MvpFragment<MainView, MainPresenter> implements MainView, RefreshLoadMoreLayout.CallBack, OnBackLisenter {

    private static final String TAG = ShopCartFragment.class.getSimpleName();
    /**
     * Inflated once and kept across onCreateView calls, so a re-created view hierarchy reuses the
     * same layout and the same WebView instance.
     */
    private View view;
    Unbinder unbinder;
    /**
     * Image URL from the most recent long-press on an image. The save thread started from the
     * popup reads it when the thread runs, so it uses whatever image was pressed last.
     */
    String picUrl = "";
    /**
     * A single reusable Toast created in initConfig. Its text is replaced before each show.
     * onDestroyView sets it to null, which is why toast() checks for null.
     */
    private Toast toast;
    @BindView(R.id.webView)
    WebView webView;
    private C3WebChromeClient c3WebChromeClient;
    @BindView(R.id.refresh_load_more)
    RefreshLoadMoreLayout refreshLoadMore;
    @BindView(R.id.ll_header)
    RelativeLayout llHeader;
    /**
     * Set by onReceivedError, setLoadError or a LoadErrorEvent, and cleared at each onPageStarted.
     * onPageFinished reads it to choose between showing the WebView and showing the llEmpty view.
     */
    private boolean loadError;
    @BindView(R.id.pb_main)
    ProgressBar pbMain;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_setting)
    ImageButton ivSetting;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.tv_fresh)
    TextView tvFresh;
    @BindView(R.id.tv_set)
    TextView tvSet;
    @BindView(R.id.rl_goto_msg)
    RelativeLayout rlGotoMsg;
    @BindView(R.id.iv_back)
    ImageButton ivBack;
    @BindView(R.id.iv_share)
    ImageButton ivShare;
    /**
     * Created lazily by onLoading and set back to null by hideLoading, so each loading cycle after
     * a hide gets a fresh dialog.
     */
    private ProgressDialog pd;

    /**
     * Downloads are not handled inside the app. The download URL is handed to whatever activity
     * handles ACTION_VIEW for it.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first call. Later calls return the same view object,
        // so WebView state and history survive view re-creation.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_homepage, container, false);
        }
        // Binding runs on every call because onDestroyView unbinds each time.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initConfig();
    }

    private void initConfig() {
        // Registered only after the view exists, because the subscribers touch bound views such as
        // llHeader and webView.
        EventBus.getDefault().register(this);
        // Created with empty text; every caller sets the text before calling show.
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        c3WebChromeClient = new C3WebChromeClient(getActivity(), this);
        // The page load is requested before the refresh layout and the touch listener are
        // configured. The WebView itself is set up in initMainPage.
        loadMainPage(C3App.getInstance().getShopCartUrl());
        // Passes this fragment as the callback so that onRefresh fires on a pull. Load-more is
        // switched off on the next line.
        refreshLoadMore.init(new RefreshLoadMoreLayout.Config(this)
                .showLastRefreshTime(getClass())
                .autoLoadMore());
        /*刷新更多上拉下拉开关*/
        refreshLoadMore.setCanLoadMore(false);
        // Refresh is allowed only when a touch starts with the page scrolled to the top (scrollY
        // <= 0). Returning false leaves the event to the WebView for normal scrolling.
        // onPageStarted and setShowRefresh later replace this listener.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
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
        // The theme colour comes from the mainColor preference, with a fixed ARGB default.
        // Color.parseColor throws IllegalArgumentException for a stored string it cannot parse.
        String sColor = SPUtils.getInstance().getString("mainColor", "#FF3A393E");
        int mainColor = Color.parseColor(sColor);
        LightStatusBarUtils.setLightStatusBar(getActivity(), false);
        ToolbarUtil.setColor(getActivity(), mainColor);
        llHeader.setBackgroundColor(mainColor);
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter(getActivity());
    }

    @Override
    public void onLoading(int index) {
        // index selects the message from the pd_titles string array; an index outside the array
        // throws ArrayIndexOutOfBoundsException. The user cannot cancel the dialog. It stays until
        // hideLoading runs, which onPageFinished and onDestroyView both call.
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
        }
        pd.setCancelable(false);
        String[] pdString = getResources().getStringArray(R.array.pd_titles);
        pd.setMessage(pdString[index]);
        pd.show();
    }

    @Override
    public void toast(int rsid) {
        // toast is null after onDestroyView, so calls that arrive after that are dropped.
        if (toast != null) {
            toast.setText(rsid);
            toast.show();
        }
    }

    /*加载网页view*/
    @Override
    public void loadMainPage(String url) {
        // Only delegates to the presenter. The WebView setup lives in initMainPage, which this
        // fragment implements for the view interface.
        getPresenter().loadMainPage(url);

    }

    /**
     * @param url            加载本地资源/远程web资源
     * @param androidInvoker Javascript桥接NDK
     */
    @Override
    public void initMainPage(String url, Object androidInvoker) {
        // Each call installs a new WebViewClient, replacing the previous one together with its URL
        // rules and error tracking.
        webView.setWebViewClient(new WebViewClient() {

            /**
             * 此回调时间不宜过多，否则白屏显示变长
             * @param view
             * @param url
             * @param favicon
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("onPageStarted-shopcart", url);
                super.onPageStarted(view, url, favicon);
                // Reset at the start of each load so that an error from an earlier page does not
                // hide this one. onReceivedError may set it again before onPageFinished.
                loadError = false;
                try {
                    // The match is a case-insensitive substring search on the whole URL, so a
                    // query string that contains one of these words also blocks refresh. Each page
                    // start replaces the WebView's touch listener, including the one set in
                    // initConfig or setShowRefresh.
                    if (url.toLowerCase().contains("person") || url.toLowerCase().contains("goods") || url.toLowerCase().contains
                            ("kuaishang") || url.toLowerCase().contains("qiyu") || url.toLowerCase().contains("mysalmoney") || url
                            .toLowerCase().contains("submitorder") || url.toLowerCase().contains("profittotal")) {/*这些界面，禁止下拉刷新*/
                        webView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    refreshLoadMore.setCanRefresh(false);
                                }
                                return false;
                            }
                        });
                    } else {/*其它界面开始下拉刷新*/
                        webView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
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
                    // A failure while swapping listeners is only logged, so the page load
                    // continues.
                    Log.e(TAG, e.toString());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every finish, including failed loads, so the dialog from onLoading is
                // closed whether the load succeeded or not.
                hideLoading();//隐藏加载进度框
                try {/*动态加载网页标题*/
                    if (tvTitle != null && view.getTitle() != null) {
                        // A title containing http is skipped, which keeps a URL-like title out of
                        // the header.
                        if (!view.getTitle().contains("http")) {
                            tvTitle.setText(view.getTitle());
                        }
                    }
                    // Decided here rather than in onReceivedError, so the visibility swap happens
                    // once per load, after all error callbacks for that load have arrived.
                    if (loadError) {//加载错误，使用本地默认网页
                        webView.setVisibility(View.GONE);
                        llEmpty.setVisibility(View.VISIBLE);
                    } else {
                        webView.setVisibility(View.VISIBLE);
                        llEmpty.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                // Logs the cookies the WebView holds for the finished URL.
                String cookieStr = CookieManager.getInstance().getCookie(url);
                Log.i(TAG, "WebView Cookies：" + cookieStr);

                WebViewUtils.writeData(webView);
            }

            /*WebView 控制页面中点击后操作逻辑*/
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Lollipop and later deliver a request object. Its URL is passed to the string
                // overload, so both API paths follow one set of rules.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialler with the number filled in instead of loading in the
                // page.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                if (C3App.getInstance().isOtherSite(url)) { //站外页面在没有androidInvoker的WebViewActivity中打开
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("webUrl", url));
                    return true;
                }
                // All three branches return true, so every link navigation goes through this
                // method's own load call instead of the WebView's default handling. In-site URLs
                // are loaded through the cache interceptor so its cached resources are used.
                WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Every resource request is offered to the cache interceptor. A null response
                // tells the WebView to fetch the resource normally.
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

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Marks the load as failed. onPageFinished, which follows, then hides the WebView
                // and shows llEmpty.
                loadError = true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                // needClearHistory is set by the ReloadEvent handler. Clearing here, after the new
                // entry is recorded, leaves it as the only history entry, so back no longer
                // returns to earlier pages.
                if (needClearHistory) {
                    needClearHistory = false;
                    view.clearHistory();
                }
            }
        });

        /**
         * 调试版（debuggable）启用WebView调试模式
         * 4.4或4.4以上，安装Chrome Dev版本，WebView可以在Chrome浏览器上调试
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(WebViewUtils.isDebuggable(getActivity()));
        }
        /*适配一些视频播放等操作*/
        webView.setWebChromeClient(c3WebChromeClient);


        WebSettings webSettings = webView.getSettings();
        //支持javascript，必须得写
        webSettings.setJavaScriptEnabled(true);
        //设置是否支持保存密码
        webSettings.setSavePassword(false);

        // Cache, storage and file-access settings are applied before the first loadUrl below, so
        // the initial page already uses them.
        setPageCacheCapacity(webSettings);
        //JS相关，必须得写
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //自定义UA,用来区分是否属于app的内部页面
        String newUA = webSettings.getUserAgentString() + ";" + "JBZBrowser";
        // The marker is appended to the WebView's default user agent after a semicolon, giving the
        // default string followed by ;JBZBrowser.
        webSettings.setUserAgentString(newUA);

        // Installs the listener that hands downloads to an external ACTION_VIEW activity.
        webView.setDownloadListener(downloadListener);
        // JS接口方法
        webView.addJavascriptInterface(androidInvoker, "androidInvoker");
        //写入本地cookie
        if (WebViewUtils.isLogin()) {
            // If logged in, cookies for this URL are written before the load below, so the first
            // request already carries them. If logged out, every cookie is removed instead.
            Log.e(TAG, "已登录");
            WebViewUtils.setCookie(getActivity(), url);
        } else {
            Log.e(TAG, "未登录");
            WebViewUtils.removeAllCookie(getActivity());
        }

        //设置加载网页
        WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
        //可以根据Webview类方法getHitTestResult()得到的结果，进行相应的操作
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only image hits continue. For these hit types getExtra() returns the image URL,
                // which is kept in picUrl for the save popup. Returning false for other hits lets
                // the WebView handle the long press, for example text selection.
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                //只处理长按图片
                if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE
                        && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    return false;
                }
                picUrl = hitTestResult.getExtra();
                showPopWindow();
                return true;
            }
        });
    }

    /**
     * Runs on the worker thread started from the save popup, because it blocks on the network. It
     * decodes the whole response as one bitmap and passes it to saveBitmap. Any exception,
     * including a ClassCastException when the URL does not open an HttpURLConnection, shows a
     * failure toast on the main thread.
     */
    public void url2bitmap(String path) {
        try {
            URL url = new URL(path);
            //打开连接
            URLConnection lv_URLConnection = url.openConnection();
            HttpURLConnection lv_httpURLConnection = (HttpURLConnection) lv_URLConnection;
            //设置请求类型
            lv_URLConnection.setRequestProperty("Accept-Encoding", "identity");
            //获取文件大小
            int lv_fileLength = lv_httpURLConnection.getContentLength();
            //连接服务器
            lv_URLConnection.connect();
            InputStream is = lv_URLConnection.getInputStream();
            //创建缓冲流，文件大小未知时使用默认缓冲区
            BufferedInputStream lv_bis = lv_fileLength > 0
                    ? new BufferedInputStream(is, lv_fileLength)
                    : new BufferedInputStream(is);
            // decodeStream returns null when the bytes are not a decodable image. In that case
            // nothing is saved and no message is shown.
            Bitmap mBitmap = BitmapFactory.decodeStream(lv_bis);
            lv_bis.close();
            is.close();
            if (mBitmap != null) {
                // This date-based name is passed on, but saveBitmap builds its own name from the
                // millisecond clock.
                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //日期格式
                String mFileName = mSimpleDateFormat.format(new Date()) + ".jpg"; //文件名
                saveBitmap(mBitmap, mFileName);
            }
        } catch (Exception e) {
            //在子线程中，用户可能已离开页面：用应用的Context在主线程提示
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(C3App.getInstance(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Writes into a jbzApp folder at the external storage root, creating the folder if needed,
     * then adds the file to the media store through SaveImageUtil. It is called from the worker
     * thread, so the result toast is posted to the main looper using the application context,
     * which stays valid after the fragment is gone.
     */
    public void saveBitmap(Bitmap bitmap, String fileName) {
        File filePath = new File(Environment.getExternalStorageDirectory(), "jbzApp");
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        // Replaces the passed-in name with the current time in milliseconds plus .jpg.
        fileName = System.currentTimeMillis() + ".jpg";
        Log.d("saveBitmap", fileName);
        File saveFile = new File(filePath, fileName);
        Log.d("saveBitmap", saveFile.length() + "");
        // Any existing file with that name is deleted before writing.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        FileOutputStream fos;
        boolean saved = false;
        try {
            fos = new FileOutputStream(saveFile);
            // Compresses to JPEG at quality 90 out of 100. The stream is flushed and closed, the
            // file is added to the gallery and saved is set to true only when compress reports
            // success.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) { // 第二个参数为压缩质量，
                fos.flush();
                fos.close();
                SaveImageUtil.savePhotoToMedia(C3App.getInstance(), saveFile, fileName);
                saved = true;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        // On success the message carries the full path, i.e. the storage root, then /jbzApp/, then
        // the millisecond file name.
        final String message = saved ? "保存图片至" + filePath.getAbsolutePath() + "/" + fileName : "保存失败";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(C3App.getInstance(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void setPageCacheCapacity(WebSettings webSettings) {
        // Caps the application cache at 8 * 1024 * 1024 = 8388608 bytes. The database and the
        // application cache share one app-private directory.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setDomStorageEnabled(true);//启用或禁用DOM缓存
        webSettings.setDatabaseEnabled(true);//启用或禁用数据库缓存
        //配置数据库路径
        final String dbPath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dbPath);
        webSettings.setAppCachePath(dbPath);
        webSettings.setAppCacheEnabled(true);//启用或禁用缓存
        webSettings.setLoadWithOverviewMode(true);//页面自适应手机屏幕
        webSettings.setAllowFileAccess(true);//访问文件
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 根据cache-control判断是否需要重新
        webSettings.setBlockNetworkImage(false); //设置是否从网络获取图片资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); //https页面中的http图片照常显示，http脚本不加载
        }
        webSettings.setTextZoom(100); //设置WebView的字体大小
    }

    @Override
    public void hideLoading() {
        // Can be called repeatedly. It dismisses the dialog only if it is showing and always drops
        // the reference, so the next onLoading builds a new dialog.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = null;
    }

    /**
     * 跳转到微信
     */
    @Override
    public void openWeXin() {
        // 启动微信
        Intent intent = new Intent();
        // Targets WeChat's launcher activity by explicit component. startActivity throws
        // ActivityNotFoundException when no such activity is installed.
        ComponentName cmp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivity(intent);
    }

    /**
     * 检查网页是否顶层网页
     */
    @Override
    public void checkTopLevelPage() {
        // Asks the page whether it is the top-level page. From KitKat on, the answer arrives in
        // valueCallback, which either prompts to exit or goes back. Between Jelly Bean and KitKat,
        // loadUrl cannot return a value, so the script runs and the WebView goes back if it can,
        // with no exit prompt.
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
     * evaluateJavascript delivers the result JSON-encoded, so a boolean true arrives as the text
     * true, which is trimmed and lowercased before comparison. The exit prompt appears when the
     * page reports top level or when there is no history. Otherwise the WebView goes back one
     * step.
     */
    private ValueCallback<String> valueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
            if ((value != null && value.trim().toLowerCase().equals("true")) || !webView.canGoBack()) {
                // The inflated layout is used only as the anchor view passed to showAtLocation.
                View parent = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
                // The exit popup is built once and shared with showExitPop through popupWindow.
                // Whichever path runs first creates it, and the other reuses it.
                if (popupWindow == null) {
                    popupWindow = PopWindowUtil.getCommonPop(getActivity(), "是否现在退出？", "退出", "取消", new PopWindowUtil.ButtonsListener() {
                        @Override
                        public void ok() {
                            popupWindow.dismiss();
                            // Exit ends the whole process instead of finishing the activity, so no
                            // further lifecycle callbacks run.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }

                        @Override
                        public void cancel() {
                            popupWindow.dismiss();

                        }
                    });
                }
                popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
                // Dims the window behind the popup to 50 percent alpha.
                PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
            } else if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    };

    /**
     * 微信回调函数实现
     *
     * @param res
     */
    @Override
    public void handleWXRespEvent(BaseResp res) {
        String result = "";
        // A non-blank errStr becomes both the text argument for the page and the failure toast
        // text. A blank one leaves result empty, so the resource strings below are used.
        if (res.errStr != null && res.errStr.trim().length() > 0)
            result = res.errStr;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        //转义后放入JS字符串参数
        String jsResult = WebViewUtils.escapeJsString(result);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Type and errCode are formatted with %d, and only the free-text result goes inside
            // single quotes, e.g. type 2, code -2 and text x become handleWXRespEvent(2,-2,'x').
            webView.evaluateJavascript(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", res.getType(), res.errCode, jsResult), null);
        } else {
            webView.loadUrl(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", res.getType(), res.errCode, jsResult));
        }

        // Only share and pay responses produce a toast. Other response types are passed to the
        // page and nothing more.
        switch (res.getType()) {
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: //分享
                if (res.errCode == BaseResp.ErrCode.ERR_OK) {
                    toast.setText(R.string.title_share_success);
                } else if (res.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    toast.setText(R.string.title_share_cancel);
                } else {
                    // An empty result is replaced with the generic share-failure string, so the
                    // toast always has text.
                    if (result.length() <= 0)
                        result = getString(R.string.title_share_faild);
                    toast.setText(result);
                    // Only the share-failure path logs errStr and errCode.
                    Log.d("handleWXRespEvent", res.errStr + res.errCode);
                }

                toast.show();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX: //支付
                if (res.errCode == BaseResp.ErrCode.ERR_OK) {
                    toast.setText(R.string.title_pay_success);
                } else if (res.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    toast.setText(R.string.title_pay_cancel);
                } else {
                    // Same fallback as the share branch, using the pay-failure string.
                    if (result.length() <= 0)
                        result = getString(R.string.title_pay_faild);
                    toast.setText(result);
                }
                toast.show();
                break;
        }

    }

    /**
     * 保存图片
     *
     * @param js_callback
     * @param result
     */
    @Override
    public void saveImageResponse(String js_callback, String result) {
        // result is inserted into the script as raw code, so callers must pass a valid JavaScript
        // expression; callback cb with result {"ok":1} runs cb({"ok":1}).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:" + js_callback + "(" + result + ")", null);
        } else {
            webView.loadUrl("javascript:" + js_callback + "(" + result + ")");
        }
    }

    @Override
    public void showKefu() {

    }

    /**
     * @param js_callback javascript调用返回
     * @param msg         消息
     */
    @Override
    public void getMessageData(String js_callback, String msg) {
        // Same pattern as saveImageResponse: msg is spliced in as raw script, so it must already
        // be a valid JavaScript expression such as a JSON literal.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:" + js_callback + "(" + msg + ")", null);
        } else {
            webView.loadUrl("javascript:" + js_callback + "(" + msg + ")");
        }
    }

    @Override
    public void showNativeGoodsPoster(GoodsPosterBean goodsPosterBean) {

    }

    @Override
    public void setShowShareButton(boolean visible) {
        // The null check covers calls that arrive after the views are unbound.
        if (ivShare != null) {
            ivShare.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setShowHeader(boolean visible) {
        if (llHeader != null) {
            // Hiding uses INVISIBLE rather than GONE, so the header keeps its space and the page
            // content does not shift up.
            llHeader.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setShowRefresh(boolean visible) {
        // Replaces the WebView's touch listener. true restores the top-of-page rule from
        // initConfig, and false blocks refresh on every touch-down. The next onPageStarted
        // replaces the listener again based on the URL, so the setting lasts only for the current
        // page.
        if (webView != null && visible) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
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
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        refreshLoadMore.setCanRefresh(false);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 支付宝支付回调
     *
     * @param resultMap
     */
    @Override
    public void handleAliRespEvent(Map<String, String> resultMap) {
        // resultStatus is forwarded to the page inside single quotes, then mapped to a toast. 6001
        // shows the cancel text. Any other status except 9000 shows the failure text with the code
        // appended, e.g. 4000 gives the failure string followed by errorCode:4000.
        PayResult payResult = new PayResult(resultMap);
        String resultStatus = payResult.getResultStatus();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(String.format("javascript:handleALIRespEvent('%s')", resultStatus), null);
        } else {
            webView.loadUrl(String.format("javascript:handleALIRespEvent('%s')", resultStatus));
        }

        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            toast.setText(R.string.title_pay_success);
        } else if (TextUtils.equals(resultStatus, "6001")) {
            // 该交易被用户取消
            toast.setText(R.string.title_pay_cancel);
        } else {
            toast.setText(getString(R.string.title_pay_faild) + "errorCode:" + resultStatus);
        }
        toast.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards every activity result to the chrome client, so results of activities it
        // launched reach it.
        c3WebChromeClient.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 返回上一页，顶层网页时提示退出
     *
     * @param view
     */

    public void goPre(View view) {
        // Back-button handler. Whether to go back or prompt to exit is decided in
        // checkTopLevelPage.
        checkTopLevelPage();
    }

    /**
     * 调用js方法，通知分享
     *
     * @param view
     */
    public void goShare(View view) {
        // Asks the page to run its own goShare() function. Nothing is returned to native code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:goShare()", null);
        } else {
            webView.loadUrl("javascript:goShare()");
        }
    }

    /**
     * 设置加载错误与否
     *
     * @param error
     */
    public void setLoadError(boolean error) {
        // Takes effect at the next onPageFinished. onPageStarted clears the flag, so a value set
        // before a load starts is overwritten.
        this.loadError = error;
    }

    /**
     * 调用系统网络连接界面
     *
     * @param view
     */
    @OnClick(R.id.tv_set)
    public void go2SettingNetwork(View view) {
        Intent intent = null;
        // Above API 10 the public wireless-settings action is used. Older releases open the
        // settings app's WirelessSettings component directly.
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

    /**
     * 刷新网页
     *
     * @param view
     */
    @OnClick(R.id.tv_fresh)
    public void urlReload(View view) {
        if (webView != null) {
            // Cookies are written again for the shop-cart URL before the reload, so the new
            // request carries them. onPageFinished swaps the empty view back out once the reload
            // succeeds.
            WebViewUtils.setCookie(getActivity(), C3App.getInstance().getShopCartUrl());
            webView.reload();
        }
    }

    @OnClick(R.id.rl_goto_msg)
    public void go2MessageCenter(View view) {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        // CLEAR_TOP brings an existing SettingActivity to the front and removes activities above
        // it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed and the toast cancelled before unbinding. Event delivery stops
        // last, so no subscriber runs against unbound views. The view field is kept, so a later
        // onCreateView binds the same hierarchy again.
        hideLoading();
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        unbinder.unbind();
        EventBus.getDefault().unregister(this);//解除订阅，与initConfig中的注册成对
    }

    //弹窗
    PopupWindow popupWindow;

    //弹窗
    private PopupWindow mPopWindow;

    //弹窗视图
    private void showPopWindow() {
        // Save prompt for the long-pressed image, created once and reused. Each confirm starts a
        // new thread so the download stays off the main thread. picUrl is read when that thread
        // runs.
        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
        if (mPopWindow == null) {
            mPopWindow = PopWindowUtil.getCommonPop(getActivity(), "保存到手机", "确认", "取消", new PopWindowUtil.ButtonsListener() {
                @Override
                public void ok() {
                    //保存操作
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
        mPopWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
    }

    @Override
    public void onRefresh() {
        // Waits 500 ms on a Handler bound to the calling thread's looper, then reloads and stops
        // the refresh indicator. The indicator stops as soon as the reload is requested, not when
        // the page finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.reload();
                }
                // Views are unbound after onDestroyView, so a delayed run after leaving the page
                // skips them.
                if (refreshLoadMore != null) { //离开页面后视图已解绑
                    refreshLoadMore.stopRefresh();
                }
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {

    }

    //接收消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadErrorEvent event) {
        // Takes effect at the next onPageFinished unless onPageStarted clears it first.
        this.loadError = event.isError();
    }

    //接收消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginOutEvent event) {
        // Logout reloads the shop-cart page through the presenter so it reflects the new session.
        loadMainPage(C3App.getInstance().getShopCartUrl());
    }

    public void clearCookies(Context context) {
        // Removes session cookies and then every cookie from the shared CookieManager, which
        // affects every WebView in the app.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
    }

    //接收消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Login reloads the shop-cart page, just as logout does.
        loadMainPage(C3App.getInstance().getShopCartUrl());
    }

    //主题变化
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeSetEvent(ThemeSetEvent event) {
        // Reads the same preference and default as initUIStyle but recolours only the header, not
        // the status bar or toolbar.
        String sColor = SPUtils.getInstance().getString("mainColor", "#FF3A393E");
        int mainColor = Color.parseColor(sColor);
        llHeader.setBackgroundColor(mainColor);
    }

    /*清理回退堆栈*/
    private boolean needClearHistory = false;

    //重载网页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReloadEvent event) {
        // Acts only when the WebView is past its first history entry (index > 0). It sets
        // needClearHistory and passes the list to WebViewUtils.isLoadIndex; the next
        // doUpdateVisitedHistory call then clears the older entries. At index 0 nothing happens.
        WebBackForwardList currentList = webView.copyBackForwardList();
        if (currentList.getCurrentIndex() > 0) {
            needClearHistory = true;
            WebViewUtils.isLoadIndex(currentList, webView);
        }
    }

    @Override
    public void onBackClick() {
        // Hardware back goes one page back when possible. At the first page it shows the exit
        // prompt shared with valueCallback.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showExitPop();
        }
    }

    private void showExitPop() {
        // Uses the same popupWindow field as valueCallback, so the exit dialog is built by
        // whichever runs first and then shown again with the same buttons.
        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
        if (popupWindow == null) {
            popupWindow = PopWindowUtil.getCommonPop(getActivity(), "是否现在退出？", "退出", "取消", new PopWindowUtil.ButtonsListener() {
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
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
    }

    @Override
    public void login() {

    }
}
