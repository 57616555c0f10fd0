/*
 * Shows the app's message page in a WebView, with a native title bar, a pull-to-refresh container
 * and a prompt before exit. onViewCreated runs initConfig, which registers with EventBus, asks the
 * MainPresenter to load the message URL and sets up the refresh layout. initMainPage, a MainView
 * callback, installs the WebViewClient, applies settings and cookies, registers the JavaScript
 * bridge and loads the page. Shared fields connect the callbacks: loadError is set during a load
 * and read when the page finishes, needClearHistory is a one-shot flag consumed on the next
 * history update, and the WebView's touch listener is swapped to allow or block pull-down.
 * EventBus events for login, logout, reload, theme and load errors reload or restyle the page.
 */
package com.c3.jbz.homepage;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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
import com.c3.jbz.util.ToolbarUtil;
import com.c3.jbz.util.WebViewUtils;
import com.c3.jbz.view.MainView;
import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.qbw.customview.RefreshLoadMoreLayout;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * Acts as the presenter's MainView, as the refresh layout's callback for pull-down, and as the
 * back-key handler through OnBackLisenter.
 */
public class MessageFragment extends MvpFragment<MainView, MainPresenter> implements MainView, RefreshLoadMoreLayout.CallBack,OnBackLisenter {
    private static final String TAG = MessageFragment.class.getSimpleName();


    /**
     * Inflated only once per fragment instance, so a recreated view reuses the same root and
     * WebView, while ButterKnife is bound again on each onCreateView.
     */
    private View view;

    /**
     * Released in onDestroyView; the null checks on bound views elsewhere cover callbacks that
     * arrive after that.
     */
    Unbinder unbinder;

    @BindView(R.id.web_view)
    WebView webView;

    /**
     * Built in initConfig with this fragment so that results forwarded from onActivityResult reach
     * it.
     */
    private C3WebChromeClient c3WebChromeClient;

    /**
     * Created lazily by onLoading and set back to null by hideLoading, so each loading phase gets
     * a fresh dialog.
     */
    private ProgressDialog pd;

    /**
     * One reused Toast, so a new message replaces the text shown instead of queuing another toast;
     * it is null after onDestroyView.
     */
    private Toast toast;

    @BindView(R.id.btn_back)
    ImageButton ivBack;

    @BindView(R.id.btn_reload)
    TextView tvFresh;

    @BindView(R.id.right_button)
    ImageButton ivShare;

    @BindView(R.id.left_button)
    TextView tvSet;

    @BindView(R.id.right_settings)
    ImageButton ivSetting;

    @BindView(R.id.lay_bar_main)
    RelativeLayout llHeader;

    @BindView(R.id.title)
    TextView tvTitle;

    @BindView(R.id.progress_bar)
    ProgressBar pbMain;

    @BindView(R.id.ll_nocontent)
    LinearLayout llEmpty;

    @BindView(R.id.rl_goto_notice)
    RelativeLayout rlGotoMsg;

    @BindView(R.id.refresh_layout)
    RefreshLoadMoreLayout refreshLoadMore;

    /**
     * Shared by valueCallback and showExitPop: whichever runs first builds it, and later calls
     * only show it again.
     */
    PopupWindow popupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_homepage, container, false);
        }
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initConfig();
    }

    /**
     * Reset at each onPageStarted, set by onReceivedError or a LoadErrorEvent, and read in
     * onPageFinished to choose between the WebView and the empty layout.
     */
    private boolean loadError;

    private void initConfig() {
        // Paired with unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice, so both calls must stay matched.
        EventBus.getDefault().register(this);
        // Created with empty text and only filled in later through setText.
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);

        c3WebChromeClient = new C3WebChromeClient(getActivity(), this);

        // The WebView itself is configured later in initMainPage; this only hands the message URL
        // to the presenter.
        loadMainPage(C3App.getInstance().getAppMessageUrl());
        refreshLoadMore.init(new RefreshLoadMoreLayout.Config(this)
                .showLastRefreshTime(this.getClass())
                .autoLoadMore()
        );
        // Only pull-down refresh is used; onLoadMore does nothing.
        refreshLoadMore.setCanLoadMore(false);
        // On each touch-down, pull-down refresh is allowed only when the page is scrolled to the
        // top (scrollY <= 0), so a downward swipe in mid-page scrolls the page. Returning false
        // lets the WebView still receive the event.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //允许下拉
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
        // Uses the stored mainColor string, or the built-in default when none is stored;
        // Color.parseColor throws on a malformed string.
        int mainColor = Color.parseColor(SPUtils.getInstance().getString("mainColor", "#FF3A393E"));
        LightStatusBarUtils.setLightStatusBar(getActivity(), false);
        ToolbarUtil.setColor(getActivity(), mainColor);
        llHeader.setBackgroundColor(mainColor);
    }
    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter(getActivity());
    }

    @Override
    public void onLoading(int type) {
        // The dialog cannot be cancelled by the user, so only hideLoading, from onPageFinished or
        // onDestroyView, closes it.
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
        }
        pd.setCancelable(false);
        // type indexes the pd_titles string array and must be within its bounds, or an
        // ArrayIndexOutOfBoundsException follows.
        pd.setMessage(getResources().getStringArray(R.array.pd_titles)[type]);
        pd.show();
    }

    @Override
    public void toast(int id) {
        // After onDestroyView the toast is null and messages are dropped.
        if(toast!=null) {
            toast.setText(id);
            toast.show();
        }
    }

    @Override
    public void loadMainPage(String url) {
        getPresenter().loadMainPage(url);
    }

    /**
     * Like login, showKefu, showNativeGoodsPoster, handleAliRespEvent and onLoadMore, this
     * MainView callback does nothing in this fragment.
     */
    @Override
    public void openWeXin() {

    }

    @Override
    public void login() {

    }

    @Override
    public void showKefu() {

    }

    @Override
    public void showNativeGoodsPoster(GoodsPosterBean result) {
    }

    @Override
    public void handleAliRespEvent(Map<String, String> data) {

    }

    @Override
    public void initMainPage(String url, Object callBack) {

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("onPageStarted-message",url);
                super.onPageStarted(view, url, favicon);
                // A new page starts without an error; a failure during this load sets the flag
                // again before onPageFinished reads it.
                loadError = false;
                try {
                    ivBack.setVisibility(View.GONE);


                    // Matches keywords in the lowercased URL; on a match, pull-to-refresh is
                    // blocked even at the top of the page. For example ".../Goods/detail"
                    // lowercases to contain "goods" and blocks refresh, while any other URL gets
                    // the scrolled-to-top rule again.
                    if (url.toLowerCase().contains("person") || url.toLowerCase().contains("goods") || url.toLowerCase().contains("kuaishang") || url.toLowerCase().contains("qiyu") || url.toLowerCase().contains("mysalmoney") || url.toLowerCase().contains("submitorder") || url.toLowerCase().contains("profittotal")) {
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
                                    //允许下拉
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
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                hideLoading();
                try{
                    // Titles containing "http", such as a URL shown in place of a real title, are
                    // skipped, so the previous title stays in place.
                    if(tvTitle!=null&&view.getTitle()!=null&&!view.getTitle().contains("http")){
                        tvTitle.setText(view.getTitle());
                    }
                    // With an error the WebView is hidden and the empty layout is shown; a later
                    // load without an error swaps them back.
                    if(loadError){
                        webView.setVisibility(View.GONE);
                        llEmpty.setVisibility(View.VISIBLE);
                    }else{
                        webView.setVisibility(View.VISIBLE);
                        llEmpty.setVisibility(View.GONE);
                    }
                }catch (Exception ex){
                    Log.e(TAG, ex.toString());
                }
                WebViewUtils.writeData(webView);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload delegates to the string overload, so both API levels
                // follow the same routing.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer with the number filled in, pages that isOtherSite
                // flags go to WebViewActivity, and all others load in this WebView through the
                // cache interceptor. Returning true in every case means the WebView never loads
                // the URL on its own.
                if (url.startsWith("tel:")) {
                    //打开拨号界面
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (C3App.getInstance().isOtherSite(url)) {
                    //站外页面在没有androidInvoker的WebViewActivity中打开
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("webUrl", url));
                } else {
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webView,url);
                }
                return true;
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Resource loading goes through the cache library; a null response makes the
                // WebView fetch the resource itself.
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
                // The page still reaches onPageFinished after this, and that is where the flag
                // switches to the empty layout.
                loadError = true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, final boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Set by a ReloadEvent before the message page is reloaded. Clearing here, once
                // the new entry is recorded, leaves the message page as the only history entry, so
                // canGoBack becomes false and back leads to the exit prompt.
                if(needClearHistory) {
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
        // JavaScript must be on for the androidInvoker bridge and for every evaluateJavascript and
        // javascript: call in this class.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        setPageCacheCapacity(webSettings);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Every request from this WebView carries the default user agent followed by
        // ";JBZBrowser".
        String userAgent = webSettings.getUserAgentString() + ";JBZBrowser";
        webSettings.setUserAgentString(userAgent);
        webView.setDownloadListener(downloadListener);
        // Registered before loadUrl because an added interface only becomes visible to pages
        // loaded after the call.
        webView.addJavascriptInterface(callBack, "androidInvoker");
        // Cookies are set for the URL before loading so that the first request already carries
        // them; when not logged in, all cookies are removed first.
        if (WebViewUtils.isLogin()) {
            Log.e(TAG,"已登录");
            WebViewUtils.setCookie(getActivity(), url);
        }else{
            Log.e(TAG,"未登录");
            WebViewUtils.removeAllCookie(getActivity());
        }
        WebViewCacheInterceptorInst.getInstance().loadUrl(webView,url);
    }
    /**
     * Download links are handed to another app through ACTION_VIEW, so no file is saved by this
     * WebView.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };
    protected void setPageCacheCapacity(WebSettings settings) {
        // 8 * 1024 * 1024 = 8,388,608 bytes of app cache.
        settings.setAppCacheMaxSize(8 * 1024 * 1024); //缓冲大小 8M
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // The database and app cache share one private directory made by getDir.
        String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(appCachePath);
        settings.setAppCachePath(appCachePath);
        settings.setAppCacheEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        // LOAD_DEFAULT uses the cache as the HTTP cache headers allow.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //https页面中的http图片照常显示，http脚本不加载
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Fixing text zoom at 100 keeps page text at its own size whatever the system font scale
        // is.
        settings.setTextZoom(100);
    }

    @Override
    public void hideLoading() {
        // Dismisses only a dialog that is showing, but always drops the reference so the next
        // onLoading creates a new one.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = null;
    }

    /**
     * evaluateJavascript passes the result as JSON text, so a true return arrives as "true" and a
     * missing function gives "null". Example: with "null" and canGoBack true, the WebView goes
     * back; with "true", or with no back history, the exit popup appears.
     */
    private ValueCallback<String> valueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
            //            value就是js中isTopLevelPage()的返回值
            if ((value != null && value.trim().toLowerCase().equals("true")) || !webView.canGoBack()) {
                // A freshly inflated view serves only as the anchor argument for showAtLocation.
                View parentView = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
                if (popupWindow == null) {
                    popupWindow = PopWindowUtil.getCommonPop(getActivity(), "是否现在退出？", "退出", "取消", new PopWindowUtil.ButtonsListener() {
                        @Override
                        public void ok() {
                            popupWindow.dismiss();
                            // Confirming ends the whole process instead of finishing the activity.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }

                        @Override
                        public void cancel() {
                            popupWindow.dismiss();
                        }
                    });
                }
                popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        }
    };

    /**
     * 检查是否为第一层页面，是则退出应用
     */
    @Override
    public void checkTopLevelPage() {
        // From KITKAT the page's answer comes back through valueCallback. Between JELLY_BEAN and
        // KITKAT the script runs with no result, so that path only goes back and never shows the
        // exit popup. Older versions only get an error toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:isTopLevelPage()", valueCallback);
            } else {
                webView.loadUrl("javascript:" + "isTopLevelPage()");
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        } else {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void handleWXRespEvent(BaseResp resp) {
        String msg = resp.errStr;
        // A null or blank errStr becomes "", so escaping and formatting always get a string. For
        // example, "  " becomes "".
        if (msg == null || msg.trim().length() <= 0) {
            msg = "";
        }
        // 转义后放入JS单引号字符串
        String jsMsg = WebViewUtils.escapeJsString(msg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Passes type and code as numbers and the escaped message in quotes; for example
                // type 1, code 0 and an empty message produce handleWXRespEvent(1,0,'').
                webView.evaluateJavascript(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", resp.getType(), resp.errCode, jsMsg), null);

            } else {
                webView.loadUrl(String.format("javascript:handleWXRespEvent(%d,%d,'%s')", resp.getType(), resp.errCode, jsMsg));
            }
        } else {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            // Below JELLY_BEAN the method stops here, and no native toast is shown.
            return;
        }
        Log.d("getType", "" + resp.getType());
        // Only pay and send-message responses also get a native toast; other types only reach the
        // page. Failures show the unescaped errStr when there is one, or else a generic failure
        // string.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    toast.setText(R.string.title_pay_success);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    toast.setText(R.string.title_pay_cancel);
                } else {
                    if (msg.length() <= 0) {
                        msg = getString(R.string.title_pay_faild);
                    }
                    toast.setText(msg);
                }
                toast.show();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    toast.setText(R.string.title_share_success);
                } else {
                    if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        toast.setText(R.string.title_share_cancel);
                    } else {
                        if (msg.length() <= 0) {
                            msg = getString(R.string.title_share_faild);
                        }
                        toast.setText(msg);
                        Log.d("handleWXRespEvent", resp.errStr + resp.errCode);
                    }
                }
                toast.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void saveImageResponse(String cbName,String result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // cbName is a function in the page and result is inserted as its argument without
                // change, so result must already be a valid JavaScript expression; for example
                // "onSaved" and {"ok":1} give javascript:onSaved({"ok":1}).
                String js = "javascript:"+cbName+"("+result+")";
                webView.evaluateJavascript(js, null);

            } else {
                String js = "javascript:"+cbName+"("+result+")";
                webView.loadUrl(js);
            }
        } else {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void getMessageData(String cbName,String msgobj) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Same calling pattern as saveImageResponse: msgobj must already be valid JavaScript,
            // such as a JSON object literal.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String js = "javascript:"+cbName+"("+msgobj+")";
                webView.evaluateJavascript(js, null);

            } else {
                String js = "javascript:"+cbName+"("+msgobj+")";
                webView.loadUrl(js);
            }
        } else {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void setShowShareButton(boolean isShow) {
        if(ivShare!=null){
            // The share button uses GONE and gives up its space, while setShowHeader uses
            // INVISIBLE, which keeps the header's space.
            int visible = isShow?View.VISIBLE:View.GONE;
            ivShare.setVisibility(visible);
        }
    }

    @Override
    public void setShowHeader(boolean isShow) {
        if(llHeader!=null){
            int visible = isShow?View.VISIBLE:View.INVISIBLE;
            llHeader.setVisibility(visible);
        }
    }

    @Override
    public void setShowRefresh(boolean isShow) {
        // true installs the scrolled-to-top rule and false blocks pull-down; the next
        // onPageStarted installs its own listener, which replaces this choice.
        if(webView!=null&&isShow){
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        //允许下拉
                        if (webView.getScrollY() <= 0) {
                            refreshLoadMore.setCanRefresh(true);
                        } else {
                            refreshLoadMore.setCanRefresh(false);
                        }
                    }
                    return false;
                }
            });
        }else{
            if(webView!=null){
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the chrome client can finish whatever it started for the page.
        c3WebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes a View so it matches the click-handler signature; it starts the same page-level back
     * check as checkTopLevelPage.
     */
    public void goPre(View view){
            checkTopLevelPage();
    }
    public void goShare(View view){
        // goShare is called in the page, with the same version split used for the other script
        // calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String js = "javascript:goShare()";
                webView.evaluateJavascript(js, null);

            } else {
                String js = "javascript:goShare()";
                webView.loadUrl(js);
            }
        } else {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        }
    }
    public void go2SettingNetwork(View view){
        Intent intent;
        // Above GINGERBREAD_MR1 the public wireless-settings action is used; older builds name the
        // system settings component directly.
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
    public void urlReload(View view){
        if(webView!=null) {
            webView.reload();
        }
    }
    public void go2MessageCenter(View view){
        Intent intent=new Intent(getActivity(), SettingActivity.class);
        // overridePendingTransition is called right after startActivity so that the slide
        // animation applies to this transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    /**
     * One-shot flag set by a ReloadEvent and cleared in doUpdateVisitedHistory after it empties
     * the history.
     */
    private boolean needClearHistory = false;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog and toast are closed before unbinding so that nothing holds the detached
        // views.
        hideLoading();
        if (toast != null) {
            toast.cancel();
            toast=null;
        }
        unbinder.unbind();
        //与initConfig中的注册成对，视图重建时可再次注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // A Handler made here uses the calling thread's looper; after 500 ms the message-page
        // cookies are set again and the page reloads, then the spinner stops.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(webView!=null) {
                    WebViewUtils.setCookie(getActivity(), C3App.getInstance().getAppMessageUrl());
                    webView.reload();
                }
                if (refreshLoadMore != null) { //离开页面后视图已解绑
                    refreshLoadMore.stopRefresh();
                }
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadErrorEvent event) {
        // Because onPageStarted resets the flag, this event changes the result only when it
        // arrives between the start and the finish of a load.
        loadError = event.isError();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginOutEvent event) {
        // Cookies are cleared before reloading, so initMainPage then sets or removes cookies based
        // on the login state that follows.
        clearCookies(getActivity());
        loadMainPage(C3App.getInstance().getAppMessageUrl());
    }

    public void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        //清除所有cookie
        cookieManager.removeSessionCookie();
        // Session cookies and then all remaining cookies are removed through the process-wide
        // CookieManager.
        cookieManager.removeAllCookie();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Reloading runs initMainPage again, which sets cookies when WebViewUtils.isLogin reports
        // a login.
        loadMainPage(C3App.getInstance().getAppMessageUrl());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeSetEvent(ThemeSetEvent event) {
        // Rereads the stored color but recolors only the header, not the status bar that
        // initUIStyle set.
        int mainColor = Color.parseColor(SPUtils.getInstance().getString("mainColor", "#FF3A393E"));
        llHeader.setBackgroundColor(mainColor);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReloadEvent event) {
        // Acts only when another page is showing; flagging needClearHistory first means that after
        // the message page loads, back cannot return to the pages before it.
        if(webView!=null&&!webView.getUrl().equals(C3App.getInstance().getAppMessageUrl())){
            needClearHistory = true;
            loadMainPage(C3App.getInstance().getAppMessageUrl());
        }
    }

    @Override
    public void onBackClick() {
        // Unlike checkTopLevelPage, this does not ask the page; it goes back while the WebView has
        // history and otherwise shows the exit prompt.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showExitPop();
        }
    }
    /**
     * Uses the same popupWindow as valueCallback, so the dialog is built once and reused by both
     * exit paths.
     */
    private void showExitPop() {
        View parentView = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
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
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
    }
}
