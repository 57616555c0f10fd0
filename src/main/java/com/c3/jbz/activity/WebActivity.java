/*
 * Hosts a web page in a swipe-back activity and connects it to native features: loading state,
 * pull-to-refresh, WeChat and Alipay payment results, poster sharing, and saving images.
 * loadMainPage only forwards to the presenter, and initMainPage receives the JavaScript bridge
 * object. initMainPage installs the WebViewClient, settings and long-press handler, then starts
 * the load through the cache interceptor. Native results go back into the page by running named
 * JavaScript functions: evaluateJavascript on 4.4 and later, javascript: URLs below that. The
 * loadError flag is shared by onPageStarted, onReceivedError, setLoadError, the LoadErrorEvent
 * handler and onPageFinished, which uses it to swap the WebView for the empty layout. Long-pressed
 * images and goods posters are turned into bitmaps, then shared to WeChat or written to external
 * storage on background threads.
 */
package com.c3.jbz.activity;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.c3.jbz.R;
import com.c3.jbz.activity.base.SwipeBackMainActivity;
import com.c3.jbz.app.C3App;
import com.c3.jbz.bean.ExtMsgBean;
import com.c3.jbz.bean.GoodsPosterBean;
import com.c3.jbz.bean.GoodsPosterEntry;
import com.c3.jbz.common.Constants;
import com.c3.jbz.comp.C3WebChromeClient;
import com.c3.jbz.eventbus.LoadErrorEvent;
import com.c3.jbz.eventbus.LoginEvent;
import com.c3.jbz.eventbus.ThemeSetEvent;
import com.c3.jbz.util.AppManager;
import com.c3.jbz.util.DecimalUtil;
import com.c3.jbz.util.GsonUtil;
import com.c3.jbz.util.LightStatusBarUtils;
import com.c3.jbz.util.PayResult;
import com.c3.jbz.util.PopWindowUtil;
import com.c3.jbz.util.SPUtils;
import com.c3.jbz.util.SaveImageUtil;
import com.c3.jbz.util.ToolbarUtil;
import com.c3.jbz.util.ToolsUtil;
import com.c3.jbz.util.WebViewUtils;
import com.c3.jbz.util.ZXingUtils;
import com.c3.jbz.view.MainView;
import com.qbw.customview.RefreshLoadMoreLayout;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * Acts as the presenter's view (MainView) and as the refresh layout's callback. mainColor and TAG
 * are not declared here and come from the base activity; mainColor tints the header, the status
 * bar and poster prices.
 */
public class WebActivity extends SwipeBackMainActivity implements MainView, RefreshLoadMoreLayout.CallBack {

    /*-------------一般页面-------------*/
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.tv_set)
    TextView tvSet;
    @BindView(R.id.tv_fresh)
    TextView tvFresh;
    @BindView(R.id.ll_header)
    RelativeLayout llHeader;
    @BindView(R.id.iv_back)
    ImageButton ivBack;
    @BindView(R.id.iv_share)
    ImageButton ivShare;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.iv_setting)
    ImageButton ivSetting;
    @BindView(R.id.rl_goto_msg)
    RelativeLayout rlGotoMsg;
    @BindView(R.id.refresh_load_more)
    RefreshLoadMoreLayout refreshLoadMore;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.pb_main)
    ProgressBar pbMain;
    /**
     * Created lazily by onLoading and set back to null by hideLoading, so every show that follows
     * a hide builds a fresh dialog.
     */
    private ProgressDialog pd;
    Unbinder unbinder;
    private C3WebChromeClient c3WebChromeClient;
    /**
     * Reset to false when each page starts. It is set true by onReceivedError, setLoadError or a
     * LoadErrorEvent, and read in onPageFinished to pick between the WebView and the empty layout.
     */
    private boolean loadError;
    /**
     * A single Toast reused by toast(int), so a new message replaces the text of the one on screen
     * instead of queueing another toast.
     */
    private Toast toast;
    /**
     * Start address taken from the intent extra "url". onRefresh uses it again to set cookies,
     * even after the WebView has moved to another page.
     */
    private String url;
    /**
     * Save-image confirmation popup, built on the first image long-press and then reused for every
     * later one.
     */
    private PopupWindow mPopWindow;
    /**
     * Address of the last long-pressed image. The UI thread writes it in the long-click listener,
     * and the save thread reads it only when the user confirms.
     */
    String picUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Binding must follow setContentView so the annotated views exist, and every line below
        // uses them.
        unbinder = ButterKnife.bind(this);
        LightStatusBarUtils.setLightStatusBar(this, false);
        ToolbarUtil.setColor(this, mainColor);
        llHeader.setBackgroundColor(mainColor);
        // 获取参数
        this.url = getIntent().getStringExtra("url");
        // 为了删除容器，所有的Activity需要压入堆栈中
        AppManager.getAppManager().addActivity(this);
        // 注册EventBus
        EventBus.getDefault().register(this);
        // Toast初始化
        toast = Toast.makeText(WebActivity.this, "", Toast.LENGTH_SHORT);
        // 页面的Client初始化，定义页面的回调客户端
        c3WebChromeClient = new C3WebChromeClient(this, null);
        // 加载页面数据
        loadMainPage(url);
        // init布局
        refreshLoadMore.init(new RefreshLoadMoreLayout.Config(this)
                .showLastRefreshTime(getClass())//显示刷新时间，同类刷新界面的key应当相同
                .autoLoadMore());//自动加载更多
        // Only pull-to-refresh is used; load-more is switched off, and onLoadMore does nothing.
        refreshLoadMore.setCanLoadMore(false);
        // At each finger-down this decides whether a pull may start a refresh: only when the page
        // is already at the top. Returning false leaves the touch to the WebView. For example,
        // scrollY 0 allows a refresh, while scrollY 240 blocks it so the pull scrolls the page.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (webView.getScrollY() <= 0) {//滑倒顶部
                        refreshLoadMore.setCanRefresh(true);
                    } else {
                        refreshLoadMore.setCanRefresh(false);
                    }
                }
                return false;
            }
        });
    }

    /**
     * 加载主页面
     */
    @Override
    public void loadMainPage(String url) {
        // Only forwards to the presenter. The page setup happens when initMainPage is called back
        // with the bridge object.
        getPresenter().loadMainPage(url);
    }

    @Override
    public void login() {
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * 页面显示加载中对话框
     *
     * @param index：提示文字在pd_titles中的下标
     */
    @Override
    public void onLoading(int index) {

        // The dialog is reused while it exists. After hideLoading it is null, and a new one is
        // built here.
        if (pd == null) {
            pd = new ProgressDialog(this);
        }
        pd.setCancelable(false);
        // index must be a valid position in the pd_titles array, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        pd.setMessage(getResources().getStringArray(R.array.pd_titles)[index]);
        pd.show();
    }

    /**
     * toast
     *
     * @param resId：toast信息
     */
    @Override
    public void toast(int resId) {
        if (toast != null) {
            toast.setText(resId);
            toast.show();
        }
    }

    /**
     * 设置标题栏显示
     *
     * @param show：是否显示标题
     */
    @Override
    public void setShowHeader(boolean show) {

        if (llHeader != null) {
            // INVISIBLE rather than GONE keeps the header's space in the layout, so the content
            // below does not shift.
            llHeader.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

    }

    @Override
    public void openWeXin() {
    }

    @Override
    public void showKefu() {
    }

    /**
     * 初始化主页面的布局
     */
    @Override
    public void initMainPage(final String url, Object jsInvoker) {

        // Tracks load state, adjusts the header per URL, and routes every navigation and resource
        // request through the cache interceptor.
        webView.setWebViewClient(new WebViewClient() {

            // 页面开始加载
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("onPageStarted-activity", url);
                super.onPageStarted(view, url, favicon);
                // Cleared before each new load so an error from a previous page does not hide a
                // page that loads fine.
                loadError = false;
                try {

                    // 不同的页面，显示不同的Header按钮
                    if (url.toLowerCase().contains("mypersonal")) {
                        rlGotoMsg.setVisibility(View.VISIBLE);
                        ivBack.setVisibility(View.INVISIBLE);
                    } else {
                        rlGotoMsg.setVisibility(View.INVISIBLE);
                        ivBack.setVisibility(View.VISIBLE);
                    }

                    //  手机端下拉刷新功能
                    if (url.toLowerCase().contains("person")
                            || url.toLowerCase().contains("goods")
                            || url.toLowerCase().contains("kuaishang")
                            || url.toLowerCase().contains("qiyu")
                            || url.toLowerCase().contains("mysalmoney")
                            || url.toLowerCase().contains("submitorder")
                            || url.toLowerCase().contains("profittotal")
                            || url.toLowerCase().contains("myqrcode")
                            ) {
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
                                    if (webView.getScrollY() <= 0) {//滑倒顶部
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
                    // Failures while adjusting the header are only logged, so the page load goes
                    // on regardless.
                    Log.e(TAG, e.toString());
                }
            }

            // 页面结束加载
            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes any dialog opened through onLoading, whether or not the load succeeded.
                hideLoading();
                // Stores the finished view in the app singleton, so other code can reach the
                // current page.
                C3App.getInstance().setWebView(view);
                try {
                    // 标题更新
                    if (tvTitle != null && view.getTitle() != null) {
                        // A title containing "http", such as a bare address shown as the title, is
                        // skipped, and the previous title stays.
                        if (!view.getTitle().contains("http")) {
                            tvTitle.setText(view.getTitle());
                        }
                    }

                    // 无网页面显示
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

                // Reads the cookies for the finished URL and pulls out the token value. It is
                // saved only when non-empty, so a page without the cookie does not erase a token
                // already stored.
                String cookie = CookieManager.getInstance().getCookie(url);
                Log.i(TAG, "WebView Cookies：" + cookie);
                String token = WebViewUtils.getTokenBySpitCookies("JBZ_token_9467", cookie);
                if (!TextUtils.isEmpty(token)) {
                    SPUtils.getInstance().putString("JBZ_token_9467", token);
                }
                WebViewUtils.writeData(webView);
            }

            // Newer WebViews call this overload; it reuses the string overload so both paths
            // follow the same rules.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // 与下面的方法一样处理：拨号、站外页面、其余从缓存加载
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A link such as "tel:10086" opens the system dialer with the number filled in,
                // and the WebView does not load it.
                if (url.startsWith("tel:")) { //拨打电话时交给系统拨号界面处理
                    Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(it);
                    return true;
                }
                // Links to other sites open in WebViewActivity, which gets the URL through the
                // "webUrl" extra.
                if (C3App.getInstance().isOtherSite(url)) { //站外页面在没有androidInvoker的WebViewActivity中打开
                    startActivity(new Intent(WebActivity.this, WebViewActivity.class).putExtra("webUrl", url));
                    return true;
                }
                // Returning true in every branch means the WebView never loads a URL on its own.
                // Links on the same site are reloaded through the interceptor so they pass through
                // its cache.
                WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView缓存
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
                // The only place in this client that sets the flag. onPageFinished then shows the
                // empty layout.
                loadError = true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                Log.i(TAG, "doUpdateVisitedHistory-title=" + view.getTitle());

            }
        });

        // 针对4.4版本以上的webView 调试工具(Google Chrome的使用)，只在调试版（debuggable）开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging needs API 19 and is turned on only when WebViewUtils reports the
            // build as debuggable.
            WebView.setWebContentsDebuggingEnabled(WebViewUtils.isDebuggable(this));
        }
        webView.setWebChromeClient(c3WebChromeClient);
        // All settings below, and the bridge, are applied before the first load, so the first
        // request already uses them.
        WebSettings webSettings = webView.getSettings();
        //默认允许JavaScript脚本开关
        webSettings.setJavaScriptEnabled(true);
        // 是否保存密码
        webSettings.setSavePassword(false);
        // 默认缓存（HTML、CSS、JScript、图片等内容）缓存容量
        setPageCacheCapacity(webSettings);
        // 默认支持执行JavaScript命令打开了一个新窗口的方法
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // UserAgent中添加标记
        webSettings.setUserAgentString(webSettings.getUserAgentString() + ";JBZBrowser");
        //  下载类
        webView.setDownloadListener(downloadListener);
        //  JavaScript交互类
        webView.addJavascriptInterface(jsInvoker, "androidInvoker");
        //  添加Cookie
        if (WebViewUtils.isLogin()) {
            // Cookies are set for the start URL before the load only when logged in, so the first
            // request already carries the session.
            WebViewUtils.setCookie(WebActivity.this, url);
        }

        // 加载Web网页
        WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);

        // 长按图片时弹出保存到手机的窗口
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The hit test describes what lies under the last touch.
                WebView.HitTestResult result = webView.getHitTestResult();
                // Only plain images and linked images open the save popup. Returning false for
                // anything else keeps the WebView's default long-press behaviour, such as text
                // selection.
                if (result.getType() != WebView.HitTestResult.IMAGE_TYPE
                        && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    return false;
                }
                // 获取长按的图片的地址
                picUrl = result.getExtra();
                // getExtra holds the image source for both hit types, either an http address or a
                // data: URL, and url2bitmap handles both.
                showPopWindow();
                return true;
            }
        });

    }

    @Override
    public void showNativeGoodsPoster(final GoodsPosterBean goodsPosterBean) {

        // The popup constructor shows itself at once, so no reference is kept here.
        new GoodsPosterPopupWindows(this, webView, goodsPosterBean);
    }

    @Override
    public void checkTopLevelPage() {
        // Below 4.1 the page is not asked, and only an error toast appears.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(this, R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The page's isTopLevelPage() result arrives in valueCallback, which then either
                // closes the activity or goes back.
                webView.evaluateJavascript("javascript:" + "isTopLevelPage()", valueCallback);
            } else {
                // javascript: URLs return no value, so on 4.1–4.3 the history step happens right
                // away, whatever the page would have answered.
                webView.loadUrl("javascript:" + "isTopLevelPage()");
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        }
    }

    @Override
    public void handleWXRespEvent(BaseResp resp) {

        // resultStr is trimmed only to test for blankness. A blank errStr such as "  " becomes "",
        // while a non-blank one is used untrimmed, so " fail " stays " fail ".
        String result = resp.errStr;
        String resultStr = "";
        if (result != null) {
            resultStr = result.trim();
        }
        resultStr = resultStr.length() <= 0 ? "" : result;
        // The version check comes after the message is prepared, and on old systems nothing
        // reaches the page.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(WebActivity.this, R.string.err_system_version, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only payment and mini-program launch responses are handled; any other response type is
        // ignored.
        switch (resp.getType()) {

            //支付回调
            case ConstantsAPI.COMMAND_PAY_BY_WX: {

                // Both success and user cancel reach the page as handleWXRespEvent(type, code,
                // 'message'), with the message placed inside single quotes.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(
                                String.format("javascript:handleWXRespEvent(%d,%d,'%s')", resp.getType(), resp.errCode, resultStr), null);
                    } else {
                        webView.loadUrl(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", resp.getType(), resp.errCode, resultStr));
                    }
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(
                                String.format("javascript:handleWXRespEvent(%d,%d,'%s')", resp.getType(), resp.errCode, resultStr), null);
                    } else {
                        webView.loadUrl(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", resp.getType(), resp.errCode, resultStr));
                    }
                } else {
                    // Any other error code shows only a toast: the message if non-blank, else the
                    // generic payment failure text. The page is not told.
                    Toast.makeText(this, resultStr.length() <= 0 ? getString(R.string.title_pay_faild) : resultStr, Toast.LENGTH_SHORT).show();
                }
            }
            break;

            // A payment made through a mini program; its result is reported to the page as if it
            // were a normal WeChat payment.
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM: {

                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {

                    String errStr = resp.errStr;
                    int errCode = resp.errCode;
                    String transaction = resp.transaction;
                    String openId = resp.openId;
                    String extMsg = ((WXLaunchMiniProgram.Resp) resp).extMsg;
                    String result1 = "onResp   ---   " + "errStr：" + errStr + " --- errCode：" + errCode + " --- transaction：" + transaction + " --- openId：" + openId + " --- extMsg：" + extMsg;
                    Log.e(TAG, "WXEntryActivity " + result1);

                    // extMsg is JSON parsed into ExtMsgBean. A code of "0000" sends the pay type
                    // with the real code (ERR_OK). Any other code sends the pay type with
                    // ERR_USER_CANCEL, so the page handles both through one function.
                    if (GsonUtil.GsonToBean(extMsg, ExtMsgBean.class).getErrCode().equals("0000")) {
                        // 调用JS端的方法
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(
                                    String.format("javascript:handleWXRespEvent(%d,%d,'%s')", ConstantsAPI.COMMAND_PAY_BY_WX, resp.errCode, resultStr), null);
                        } else {
                            webView.loadUrl(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", ConstantsAPI.COMMAND_PAY_BY_WX, resp.errCode, resultStr));
                        }

                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(
                                    String.format("javascript:handleWXRespEvent(%d,%d,'%s')", ConstantsAPI.COMMAND_PAY_BY_WX, BaseResp.ErrCode.ERR_USER_CANCEL, resultStr), null);
                        } else {
                            webView.loadUrl(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", ConstantsAPI.COMMAND_PAY_BY_WX, BaseResp.ErrCode.ERR_USER_CANCEL, resultStr));
                        }
                    }

                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    // When the mini program launch itself fails or is cancelled, only a toast
                    // appears, and the page gets no call.
                    Toast.makeText(this, R.string.title_pay_cancel, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, resultStr.length() <= 0 ? getString(R.string.title_pay_faild) : resultStr, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }


    @Override
    public void setShowShareButton(boolean show) {
        if (ivShare != null) {
            // Unlike the header, the share button uses GONE, so its space in the header closes up.
            ivShare.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void saveImageResponse(String callback, String result) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(WebActivity.this, R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The callback name and result are pasted straight into the script, so result must
                // already be a valid JavaScript expression, such as a JSON object or a quoted
                // string.
                webView.evaluateJavascript("javascript:" + callback + "(" + result + ")", null);
            } else {
                webView.loadUrl("javascript:" + callback + "(" + result + ")");
            }
        }
    }


    @Override
    public void getMessageData(String callback, String result) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(WebActivity.this, R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Same pattern as saveImageResponse: the result becomes the literal argument of
                // the named page callback.
                webView.evaluateJavascript("javascript:" + callback + "(" + result + ")", null);
            } else {
                webView.loadUrl("javascript:" + callback + "(" + result + ")");
            }
        }
    }

    /**
     * 支付宝返回的处理方法
     */
    @Override
    public void handleAliRespEvent(Map<String, String> result) {
        // PayResult turns the raw map into fields, and only the resultStatus code is used here.
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(WebActivity.this, R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else {
            // "9000" calls handleALIRespEvent('9000') on the page. "6001" only toasts a cancel.
            // Any other code, for example "4000", toasts the failure text followed by
            // "errorCode:4000".
            if (TextUtils.equals(resultStatus, "9000")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(String.format("javascript:handleALIRespEvent('%s')", resultStatus), null);
                } else {
                    webView.loadUrl(String.format("javascript:handleALIRespEvent('%s')", resultStatus));
                }
            } else {
                if (TextUtils.equals(resultStatus, "6001")) {
                    Toast.makeText(WebActivity.this, R.string.title_pay_cancel, Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(WebActivity.this, getString(R.string.title_pay_faild) + "errorCode:" + resultStatus, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void hideLoading() {

        // Dismisses only a dialog that is showing, but always drops the reference, so the next
        // onLoading starts fresh.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = null;
    }

    @Override
    public void setShowRefresh(boolean isShow) {
        // true restores the scroll-to-top rule. false replaces it with a listener that blocks
        // refresh on every touch. With a null webView nothing changes.
        if (webView != null && isShow) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (webView.getScrollY() <= 0) {//滑倒顶部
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
    }

    /**
     * DownloadListener(Callback when the document in a WebView has started loading.)
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The URL is handed to whatever app handles ACTION_VIEW for it, usually a browser. The
            // WebView does not download anything itself.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    /**
     * ValueCallback
     */
    private ValueCallback<String> valueCallback = new ValueCallback<String>() {

        @Override
        public void onReceiveValue(String value) {
            // && binds tighter than ||. The activity finishes when the page answers "true" or when
            // there is no history. For example, "false" with history goes back, and "false" with
            // no history finishes.
            if (value != null && value.trim().toLowerCase().equals("true") || !webView.canGoBack()) {
                finish();
                // 覆盖默认的退出动画
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            } else if (webView.canGoBack()) {
                webView.goBack();
            }
        }

    };

    /**
     * 跳转至设置页面
     *
     * @param view
     */
    public void go2MessageCenter(View view) {

        //  跳转至设置界面
        Intent intent = new Intent(WebActivity.this, SettingActivity.class);
        // CLEAR_TOP removes activities above an existing SettingActivity instead of stacking a
        // second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Slides the new page in from the right; this must follow startActivity to apply to that
        // transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * 网络异常，刷新界面
     *
     * @param view
     */
    public void urlReload(View view) {
        if (webView != null) {
            // Retry button for the empty layout. The reload starts a new page, and onPageStarted
            // clears loadError again.
            webView.reload();
        }
    }


    /**
     * 跳转到请选择选择"设置/网络"页面
     *
     * @param view
     */
    public void go2SettingNetwork(View view) {

        Intent intent = null;
        // API 10 and below have no settings action constant in use here, so an explicit component
        // of the system settings app is opened.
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
     * Lets other objects mark the current load as failed before onPageFinished reads the flag.
     */
    public void setLoadError(boolean error) {
        this.loadError = error;
    }

    /**
     * 退出该界面
     *
     * @param view
     */
    public void goPre(View view) {
        // 覆盖默认的退出动画
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // The exit animation is set before finish and slides back to the left, matching the
        // animation used after a back navigation in valueCallback.
        finish();
    }

    public void goShare(View view) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(this, R.string.err_system_version, Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Sharing is left to the page's own goShare() function, and the button only
                // triggers it.
                webView.evaluateJavascript("javascript:" + "goShare()", null);
            } else {
                webView.loadUrl("javascript:" + "goShare()");
            }
        }
    }


    /**
     * 页面回退
     *
     * @param requestCode：请求代码
     * @param resultCode：结果码
     * @param data：intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the chrome client can finish requests it started from this activity.
        c3WebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * destroy
     */
    @Override
    public void onDestroy() {
        // Unregistering here stops EventBus from calling a destroyed activity and from holding a
        // reference to it.
        super.onDestroy();
        // 注销
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadErrorEvent event) {
        // Lets code elsewhere report a load failure; it takes effect at the next onPageFinished.
        loadError = event.isError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Any login event closes this page with the close animation and no enter animation.
        finish();
        // 覆盖默认的退出动画
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeSetEvent(ThemeSetEvent event) {
        // Only the header is recoloured from the current mainColor; the status bar tint set in
        // onCreate is left as it was.
        llHeader.setBackgroundColor(mainColor);
    }

    @Override
    public void onRefresh() {
        // The reload runs 500 ms later on a Handler created on the UI thread, so the refresh
        // spinner stays visible for a short time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // Cookies are set again for the start URL, then the page currently shown is
                    // reloaded.
                    WebViewUtils.setCookie(WebActivity.this, url);
                    webView.reload();
                }
                // Runs even when the WebView is gone, so the refresh spinner always stops.
                refreshLoadMore.stopRefresh();
            }
        }, 500);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 1 设置缓存模式
     * 2 开启DOM storage API 功能
     * 3 开启database storage API功能
     * 4 开启Application Cache功能
     *
     * @param settings：webView配置
     */
    protected void setPageCacheCapacity(WebSettings settings) {
        // application Cache容量
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        // 开启 database storage API 功能
        settings.setDatabaseEnabled(true);
        // getDir creates or opens the app-private "app_cache" directory. The database and AppCache
        // share this path, and AppCache is capped at 8 × 1024 × 1024 = 8,388,608 bytes.
        String cacheDirPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(cacheDirPath);
        settings.setAppCachePath(cacheDirPath);
        settings.setAppCacheEnabled(true);
        // Overview mode zooms out so a wide page first fits the screen width.
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        //允许webview对文件的操作
        settings.setAllowFileAccess(true);
        //设置默认使用缓存的模式,能使用缓存就使用缓存，否则就要从服务器端下载页面
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置允许加载图片
        settings.setBlockNetworkImage(false);

        // Mixed-content mode exists only from API 21; older versions keep their own default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS页面中的HTTP图片照常显示，HTTP脚本不加载
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Pins text zoom at 100 percent, so the page is drawn at its own text size.
        settings.setTextZoom(100);
    }

    /**
     * Splits one poster bean into one entry per image. For example, goodsPosterUrl
     * '["a.jpg","b.jpg"]' gives two entries that share title, prices and QR link.
     */
    private List<GoodsPosterEntry> applyData(GoodsPosterBean goodsPosterBean) {
        List<GoodsPosterEntry> goodsPosterEntries = new ArrayList<>();
        // goodsPosterUrl is a JSON array of strings. An empty array gives an empty list, and the
        // banner then has no pages.
        List<String> photosUrl = GsonUtil.GsonToList(goodsPosterBean.getGoodsPosterUrl(), String.class);
        for (int i = 0; i < photosUrl.size(); i++) {
            GoodsPosterEntry goodsPosterEntry = new GoodsPosterEntry();
            goodsPosterEntry.setTitle(goodsPosterBean.getTitle());
            Log.e(TAG, "url=" + photosUrl.get(i));
            goodsPosterEntry.setGoodsPosterUrl(photosUrl.get(i));
            goodsPosterEntry.setPrice(goodsPosterBean.getPrice());
            goodsPosterEntry.setQrCodeUrl(goodsPosterBean.getQrCodeUrl());
            goodsPosterEntry.setOriginPrice(goodsPosterBean.getOriginPrice());
            // Minimum and highest prices are copied only when present; onBind checks for null on
            // these two fields.
            if (goodsPosterBean.getMinimumPrice() != null) {
                goodsPosterEntry.setMinimumPrice(goodsPosterBean.getMinimumPrice());
            }
            if (goodsPosterBean.getHighestPrice() != null) {
                goodsPosterEntry.setHighestPrice(goodsPosterBean.getHighestPrice());
            }
            goodsPosterEntries.add(goodsPosterEntry);
        }
        return goodsPosterEntries;
    }

    /**
     * 用绑定数据的方法 我就要显示要显示的Image 和  Text
     */
    public class BannerPaddingViewHolder implements MZViewHolder<GoodsPosterEntry> {
        /**
         * View references filled by createView and reused by every onBind of this holder.
         */
        private RelativeLayout rlGoodsPoster;
        private ImageView ivGoodsPoster;
        private TextView tvTitle;
        private TextView tvPrice;
        private TextView tvOriginPrice;
        private ImageView ivQrcode;


        /**
         * The banner calls this once per holder, before onBind. The item is inflated with no
         * parent, so it takes its size from the banner.
         */
        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.item_goods_poster, null);
            rlGoodsPoster = view.findViewById(R.id.rl_goods_poster);
            ivGoodsPoster = view.findViewById(R.id.iv_goods_poster);
            tvTitle = view.findViewById(R.id.tv_title);
            tvPrice = view.findViewById(R.id.tv_price);
            tvOriginPrice = view.findViewById(R.id.tv_origin_price);
            ivQrcode = view.findViewById(R.id.iv_qrcode);
            return view;
        }

        @Override
        public void onBind(Context context, int position, GoodsPosterEntry entry) {
            // Glide loads the poster image asynchronously, so a share made right after binding may
            // capture the view before the image is drawn.
            Glide.with(context).load(entry.getGoodsPosterUrl()).into(ivGoodsPoster);
            tvTitle.setText(entry.getTitle());
            // When present, the original price must be a numeric string for parseDouble. It is
            // shown struck through and anti-aliased.
            if (!TextUtils.isEmpty(entry.getOriginPrice())) {
                tvOriginPrice.setVisibility(View.VISIBLE);
                // 原价不为空时显示
                tvOriginPrice.setText("原价：￥" + DecimalUtil.doubleToString(Double.parseDouble(entry.getOriginPrice())));
                // 中划线
                tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                // Without an original price, the price view gets new params pinned to the bottom
                // of the parent, which replaces any rules the layout gave it.
                tvOriginPrice.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tvPrice.setLayoutParams(layoutParams);
            }
            //  价格使用主题色
            tvPrice.setTextColor(mainColor);
            // Equal minimum and highest, or both absent, show the single price, for example "￥99".
            // Otherwise a range such as "￥9.9-￥19.9" is built from the minimum and highest prices.
            if (entry.getMinimumPrice() != null && entry.getHighestPrice() != null
                    && entry.getMinimumPrice().equals(entry.getHighestPrice())) {
                tvPrice.setText("￥" + DecimalUtil.doubleToString(Double.parseDouble(entry.getPrice())));
            } else {
                if (entry.getMinimumPrice() == null && entry.getHighestPrice() == null) {
                    tvPrice.setText("￥" + DecimalUtil.doubleToString(Double.parseDouble(entry.getPrice())));
                } else {
                    tvPrice.setText("￥" + DecimalUtil.doubleToString(Double.parseDouble(entry.getMinimumPrice()))
                            + "-￥" + DecimalUtil.doubleToString(Double.parseDouble(entry.getHighestPrice())));
                }
            }
            // The QR image encodes the entry's QR link. Its size is the height_100 dimension
            // converted to pixels and cut to an int.
            Bitmap qrCodeBitmap = ZXingUtils.createQRImage(entry.getQrCodeUrl(),
                    (int) getResources().getDimension(R.dimen.height_100), (int) getResources().getDimension(R.dimen.height_100));
            ivQrcode.setImageBitmap(qrCodeBitmap);
        }
    }

    /**
     * Finds the view of the page the ViewPager is showing. Children are sorted by left edge, and a
     * position is picked among those laid out.
     */
    public View getCurrentView(ViewPager viewPager) {
        final int childCount = viewPager.getChildCount();
        final int itemCount = viewPager.getAdapter().getCount();
        int position = viewPager.getCurrentItem();
        // With an offscreen limit of 1, a full window holds 3 children, and the middle one, index
        // 1, is the current page. With fewer children at the start of the list, position stays as
        // is, so item 0 gives index 0. At the end of a longer list, item 5 of 6 gives index 1.
        if (childCount < viewPager.getOffscreenPageLimit() * 2 + 1) {
            if (childCount != itemCount && position - viewPager.getOffscreenPageLimit() >= 0) {
                position = viewPager.getOffscreenPageLimit();
            }
        } else {
            position = viewPager.getOffscreenPageLimit();
        }
        final List<View> views = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            final View v = viewPager.getChildAt(i);
            views.add(v);
        }
        // Children are not kept in page order, so sorting by left edge puts them in on-screen
        // order before indexing.
        Collections.sort(views, new Comparator<View>() {
            @Override
            public int compare(View lhs, View rhs) {
                if (lhs.getLeft() > rhs.getLeft()) {
                    return 1;
                } else if (lhs.getLeft() < rhs.getLeft()) {
                    return -1;
                }
                return 0;
            }
        });
        return views.get(position);
    }

    /**
     * Full-screen poster popup with a swipeable banner of rendered posters and buttons to share,
     * save or copy the link. Building it also shows it.
     */
    private class GoodsPosterPopupWindows extends PopupWindow {

        private GoodsPosterPopupWindows(final Context mContext, View parent, final GoodsPosterBean goodsPosterBean) {

            View view = LayoutInflater.from(mContext).inflate(R.layout.popup_goods_poster, null);
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            // Focusable and outside-touchable let back presses and outside taps dismiss the popup.
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            setAnimationStyle(R.style.popup_anim_style);
            // 0x80000000 is black at about half opacity, dimming the page behind the posters.
            setBackgroundDrawable(new ColorDrawable(0x80000000));
            showAtLocation(parent, Gravity.CENTER, 0, 0);
            update();

            View clickDismiss = view.findViewById(R.id.click_dismiss);
            final MZBannerView bannerNormal = view.findViewById(R.id.banner_normal);
            ImageView ivDel = view.findViewById(R.id.iv_del);
            TextView tvWechat = view.findViewById(R.id.tv_wechat);
            TextView tvTimeline = view.findViewById(R.id.tv_timeline);
            TextView tvSaveImg = view.findViewById(R.id.tv_save_img);
            TextView tvCopyLink = view.findViewById(R.id.tv_copy_link);
            // The page indicator dots are hidden; the banner shows one poster page per image from
            // applyData.
            bannerNormal
                    .setIndicatorVisible(false);
            //设置数据
            bannerNormal.setPages(applyData(goodsPosterBean), new MZHolderCreator<BannerPaddingViewHolder>() {
                @Override
                public BannerPaddingViewHolder createViewHolder() {
                    return new BannerPaddingViewHolder();
                }
            });
            // 分享给微信好友
            tvWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The visible poster card is found through getCurrentView, drawn into a
                    // bitmap, and sent to a WeChat chat (false) rather than Moments.
                    View myView = getCurrentView(bannerNormal.getViewPager()).findViewById(R.id.rl_goods_poster);
                    Bitmap bitmap = ImageUtils.view2Bitmap(myView);
                    shareBitmapImages(bitmap, false);
                }
            });
            // 分享给朋友圈
            tvTimeline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    View myView = getCurrentView(bannerNormal.getViewPager()).findViewById(R.id.rl_goods_poster);
                    Bitmap bitmap = ImageUtils.view2Bitmap(myView);
                    // Same capture as the chat button, but true sends it to WeChat Moments.
                    shareBitmapImages(bitmap, true);

                }
            });
            // 保存图片到本地
            tvSaveImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Capture and file write run on a new thread. The file name is built from the
                    // yyyyMMddHHmmss pattern.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            View myView = getCurrentView(bannerNormal.getViewPager()).findViewById(R.id.rl_goods_poster);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            SaveImageUtil.saveBitmap(WebActivity.this, ImageUtils.view2Bitmap(myView), simpleDateFormat.format(new Date()));
                        }
                    }).start();
                }
            });
            tvCopyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the poster's QR link, which is also what the QR image on each poster
                    // encodes.
                    cmb.setText(goodsPosterBean.getQrCodeUrl());
                    Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                }
            });

            // Both the background area and the delete icon just close the popup.
            clickDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        }
    }

    /**
     * 将Bitmap图片转换为wxMediaMessage.ThumbData，并发送wxMediaMessage(分享)
     *
     * @param bmp    ：要转换的图片Bitmap
     * @param toList ：true分享至朋友圈，false分享至聊天界面
     */
    private void shareBitmapImages(Bitmap bmp, boolean toList) {

        // The image object is built from bmp before getThumbData, because getThumbData recycles
        // bmp.
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.thumbData = getThumbData(bmp);
        sendWXMediaMessage2Session(msg, "img", toList);
    }

    /**
     * 获取信息的缩略图
     *
     * @param bmp：要转换的图片Bitmap
     * @return 缩略图byte[]
     */
    private byte[] getThumbData(Bitmap bmp) {
        // The thumbnail is a square of THUMB_SIZE, scaled with filtering, and the full-size source
        // is freed right after.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, Constants.THUMB_SIZE, Constants.THUMB_SIZE, true);
        bmp.recycle();
        // 缩略图超出32KB时逐步缩小尺寸
        byte[] result = ToolsUtil.bmpToByteArray(thumb, false);
        int size = Constants.THUMB_SIZE;
        // Each pass scales the first thumb again to a square 10 pixels smaller than the previous
        // try, until the encoded bytes fit thumbDataMaxLen.
        while (result.length > Constants.thumbDataMaxLen) {
            size = size - 10;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, size, size, true);
            result = ToolsUtil.bmpToByteArray(thumbBmp, true);
        }
        // The first thumb is kept until the loop ends because every smaller try is scaled from it.
        thumb.recycle();
        return result;
    }

    /**
     * 发送Android微信消息
     *
     * @param msg   ：微信媒体消息对象
     * @param type  ：消息类型，用于生成transaction
     * @param scene ：true分享至朋友圈，false分享至聊天界面
     */
    private void sendWXMediaMessage2Session(WXMediaMessage msg, String type, boolean scene) {
        // A null message returns without sending anything.
        if (null == msg) {
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(type);
        req.message = msg;
        // true targets Moments (timeline), false a chat session.
        req.scene = scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // Sent through the app-wide WeChat API instance held statically in C3App.
        C3App.mWxApi.sendReq(req);
    }

    /**
     * 生成唯一标识一个请求的transaction
     *
     * @param type ：前缀
     * @return transaction字符串
     */
    private String buildTransaction(final String type) {
        // The prefix followed by the current milliseconds, such as "img" plus the millisecond
        // count. A null prefix gives only the milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Called on a background thread from showPopWindow, because it may do network I/O. Any failure
     * shows a toast through runOnUiThread.
     */
    public void url2bitmap(String downLoadUrl) {

        try {
            Bitmap bmp = null;
            if (downLoadUrl.startsWith("http")) {
                URL url = new URL(downLoadUrl);
                URLConnection conn = url.openConnection();
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                // Identity encoding asks for uncompressed data, so the reported length matches the
                // raw bytes. The property must be set before getContentLength, which opens the
                // connection itself.
                conn.setRequestProperty("Accept-Encoding", "identity");
                int file_size = httpConn.getContentLength();//图片大小
                conn.connect();
                InputStream is = conn.getInputStream();
                // The buffer is as large as the image when the length is known (> 0). An unknown
                // length, -1, falls back to the default buffer.
                BufferedInputStream bis = file_size > 0 ? new BufferedInputStream(is, file_size) : new BufferedInputStream(is);
                bmp = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close();
            } else if (downLoadUrl.startsWith("data") && downLoadUrl.contains("base64,")) {
                // For a data URL, everything after the first comma is taken as the Base64 payload
                // and decoded.
                String base64 = downLoadUrl.substring(downLoadUrl.indexOf(",") + 1);
                byte[] decode = Base64.decode(base64, Base64.DEFAULT);
                bmp = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            }
            // Other schemes, or bytes that don't decode to an image, leave bmp null, and nothing
            // is saved or shown.
            if (bmp != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                saveBitmap(bmp, simpleDateFormat.format(new Date()) + ".jpg");
            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WebActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            Log.e(TAG, e.toString());
        }
    }

    private void showPopWindow() {
        // Inflated only to have a view to anchor showAtLocation; it is never added to the screen.
        View rootView = LayoutInflater.from(this).inflate(R.layout.main, null);
        if (mPopWindow == null) {
            mPopWindow = PopWindowUtil.getCommonPop(this, "保存到手机", "确认", "取消", new PopWindowUtil.ButtonsListener() {
                @Override
                public void ok() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // picUrl is read when the thread runs, so it holds the image from the
                            // latest long-press.
                            url2bitmap(picUrl);
                        }
                    }).start();
                    // The popup closes right away while the download goes on in the background.
                    mPopWindow.dismiss();
                }

                @Override
                public void cancel() {
                    mPopWindow.dismiss();
                }
            });
        }
        mPopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // Dims the activity window to half alpha while the popup is showing.
        PopWindowUtil.backgroundAlpha(this, 0.5f);
    }

    public void saveBitmap(Bitmap bitmap, String bitName) {
        // Images go into a "jbzApp" folder at the root of external storage, created if missing.
        final File pictureDir = new File(Environment.getExternalStorageDirectory(), "jbzApp");
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }
        // The file name is the current milliseconds plus ".jpg", so two saves in the same
        // millisecond would share one name.
        String fileName = System.currentTimeMillis() + ".jpg";
        Log.d("saveBitmap", fileName);
        File file = new File(pictureDir, fileName);
        Log.d("saveBitmap", file.length() + "");
        // A file with the same name is deleted first, so the new image replaces it.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        boolean saved = false;
        try {
            out = new FileOutputStream(file);
            // JPEG quality is 90. The stream is closed and the media store updated only when
            // compress reports success.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush();
                out.close();
                saved = true;

                //通知相册更新
                SaveImageUtil.savePhotoToMedia(this, file, fileName);

            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        // Success names the full saved path, and any failure shows the generic message.
        final String message = saved ? "保存图片至" + pictureDir.getAbsolutePath() + "/" + fileName : "保存失败";
        // Callers run on background threads, so the toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WebActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
