/*
 * Shows a customer-service web page in a WebView inside an MVP fragment. initConfig registers with
 * EventBus, builds the chrome client and asks the presenter to load a per-user URL: the customer
 * URL template filled with the saved KEY_USERID, or "0" when none is saved. initMainPage
 * configures the WebView, exposes the androidInvoker bridge, sets or clears cookies and loads the
 * page. Native results such as WeChat pay and share replies, poster saves and message data go back
 * to the page as JavaScript calls. These use evaluateJavascript from KitKat,
 * loadUrl("javascript:...") on Jelly Bean to KitKat, and only an error toast on older devices. The
 * loadError flag is shared by the WebViewClient callbacks and the LoadErrorEvent subscriber, and
 * decides on page finish whether the WebView or the empty view is shown.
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
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import butterknife.OnClick;
import butterknife.Unbinder;

import com.c3.jbz.R;
import com.c3.jbz.activity.SettingActivity;
import com.c3.jbz.activity.WebViewActivity;
import com.c3.jbz.app.C3App;
import com.c3.jbz.bean.GoodsPosterBean;
import com.c3.jbz.comp.C3WebChromeClient;
import com.c3.jbz.eventbus.LoadErrorEvent;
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

/**
 * 客服界面
 */

public class CoustomServiceFragment extends MvpFragment<MainView, MainPresenter> implements MainView, RefreshLoadMoreLayout.CallBack, OnBackLisenter {

    private static final String TAG = CoustomServiceFragment.class.getSimpleName();

    @BindView(R.id.web_main)
    WebView webView;

    @BindView(R.id.pb_main)
    ProgressBar pbMain;
    @BindView(R.id.ll_header)
    RelativeLayout llHeader;
    @BindView(R.id.btn_reload)
    TextView tvFresh;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_go2_setting)
    TextView tvSet;
    @BindView(R.id.rl_go2message)
    RelativeLayout rlGotoMsg;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.iv_setting)
    ImageButton ivSetting;
    @BindView(R.id.iv_share)
    ImageButton ivShare;
    @BindView(R.id.ib_back)
    ImageButton ivBack;
    @BindView(R.id.refresh_load_more)
    RefreshLoadMoreLayout refreshLoadMore;
    /**
     * Cached root view: onCreateView inflates it only once and reuses it afterwards, while Butter
     * Knife binds the fields to it again on each call.
     */
    private View view;

    /**
     * 加载dialog
     */
    private ProgressDialog pd;

    /**
     * 消息提示
     */
    private Toast toast;

    /**
     * 浏览器chrome
     */
    private C3WebChromeClient c3WebChromeClient;
    /**
     * 加载错误
     */
    private boolean loadError;

    /**
     * Assigned on every onCreateView and released in onDestroyView; unbinding clears the bound
     * view fields, which is why several callbacks null-check them.
     */
    Unbinder unbinder;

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

    private void initConfig() {
        EventBus.getDefault().register(this);

        // One reusable Toast with empty text; toast() and handleWXRespEvent change its text and
        // show it again, so a new message replaces the current one instead of queueing behind it.
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);

        // The fragment is passed in so the client can reach it; onActivityResult later forwards
        // picker results to this same instance.
        c3WebChromeClient = new C3WebChromeClient(getActivity(), this);

        //加载主页面
        loadMainPage(String.format(C3App.getInstance().getCustomerUrl(), SPUtils.getInstance().getString("KEY_USERID", "0")));
        // The layout is configured and then switched off for both refresh and load-more right
        // after init.
        refreshLoadMore.init(new RefreshLoadMoreLayout.Config(this)
                .showLastRefreshTime(getClass())
                .autoLoadMore());
        refreshLoadMore.setCanRefresh(false);
        refreshLoadMore.setCanLoadMore(false);

        initUIStyle();
    }

    private void initUIStyle() {
        // Color.parseColor throws IllegalArgumentException on a malformed stored value; the
        // default is an ARGB string with full alpha.
        int mainColor = Color.parseColor(SPUtils.getInstance().getString("mainColor", "#FF3A393E"));
        LightStatusBarUtils.setLightStatusBar(getActivity(), false);
        ToolbarUtil.setColor(getActivity(), mainColor);
        llHeader.setBackgroundColor(mainColor);
    }

    /**
     * 创建Presenter
     */
    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter(getActivity());
    }

    /**
     * @param index : index into the pd_titles string array
     */
    @Override
    public void onLoading(int index) {

        // The dialog is created lazily because hideLoading sets pd to null, so each loading phase
        // gets a new one. index must be within pd_titles, or the array lookup throws
        // ArrayIndexOutOfBoundsException.
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
        }
        // The dialog cannot be cancelled, so only hideLoading removes it, on page finish or in
        // onDestroyView.
        pd.setCancelable(false);
        pd.setMessage(getResources().getStringArray(R.array.pd_titles)[index]);
        pd.show();
    }

    @Override
    public void toast(int resId) {
        // toast is null after onDestroyView, so later calls are ignored rather than throwing.
        if (toast != null) {
            toast.setText(resId);
            toast.show();
        }
    }

    /**
     * @param url : page to load
     */
    @Override
    public void loadMainPage(String url) {
        getPresenter().loadMainPage(url);
    }

    /**
     * init main page
     *
     * @param url    : page url
     * @param androidInvoker : javascript interface exposed as androidInvoker
     */
    @Override
    public void initMainPage(String url, Object androidInvoker) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("onPageStarted", url);
                super.onPageStarted(view, url, favicon);
                // Cleared at every page start so an error from an earlier load does not hide the
                // new page; onReceivedError or a LoadErrorEvent can set it again before
                // onPageFinished reads it.
                loadError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                // Titles containing "http", such as a bare URL, are skipped so the header keeps
                // its previous text; tvTitle is null once the views are unbound.
                if (tvTitle != null && view.getTitle() != null && !view.getTitle().contains("http")) {
                    tvTitle.setText(view.getTitle());
                }
                //如果加载错误则显示错误页面
                if (loadError) {
                    webView.setVisibility(View.GONE);
                    llEmpty.setVisibility(View.VISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    llEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer with the number filled in rather than placing a call;
                // returning true stops the WebView from trying to load the link.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (C3App.getInstance().isOtherSite(url)) {
                    //站外页面在没有androidInvoker的WebViewActivity中打开
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("webUrl", url));
                    return true;
                } else {
                    // Same-site URLs fall through to the default handling, so the WebView loads
                    // them itself.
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
                // Only this flag is set here; the page-or-empty-view swap waits for
                // onPageFinished.
                loadError = true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //调试版（debuggable）才开启远程调试
            WebView.setWebContentsDebuggingEnabled(WebViewUtils.isDebuggable(getActivity()));
        }
        webView.setWebChromeClient(c3WebChromeClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        setPageCacheCapacity(settings);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // A suffix on the stock user agent lets served pages detect this WebView from the request
        // header.
        settings.setUserAgentString(settings.getUserAgentString() + ";JBZBrowser");
        // Downloads are not fetched in the WebView but handed to another app through
        // downloadListener.
        webView.setDownloadListener(downloadListener);

        // Registered before loadUrl because a JavaScript interface becomes visible to pages only
        // from the next load; pages reach it as window.androidInvoker.
        webView.addJavascriptInterface(androidInvoker, "androidInvoker");

        //set cookie for host
        if (WebViewUtils.isLogin()) {
            Log.e(TAG, "已登录");
            //set cookie
            WebViewUtils.setCookie(getActivity(), url);
        } else {
            Log.e(TAG, "未登录");
            WebViewUtils.removeAllCookie(getActivity());
        }

        //refresh url page
        webView.loadUrl(url);

    }

    protected void setPageCacheCapacity(WebSettings settings) {
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB app-cache limit.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        String appCachePath = getActivity().getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        // The database and app caches share one private directory created by getDir.
        settings.setDatabasePath(appCachePath);
        settings.setAppCachePath(appCachePath);
        settings.setAppCacheEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //https页面中的http图片照常显示，http脚本不加载
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Fixed at 100% so the system font-size setting does not rescale the page.
        settings.setTextZoom(100);

    }

    @Override
    public void hideLoading() {
        // Setting pd to null makes repeated calls harmless and forces onLoading to build a new
        // dialog.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = null;
    }

    /**
     * handle back click.
     */
    @Override
    public void checkTopLevelPage() {
        // From KitKat, valueCallback decides from the page's isTopLevelPage() result. On Jelly
        // Bean to KitKat the script runs without a result, and the WebView just goes back if it
        // has history.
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

    @Override
    public void handleWXRespEvent(BaseResp resp) {
        String errStr = resp.errStr;
        // A null or whitespace-only message becomes "", so the page receives '' and the per-type
        // fallback texts below apply.
        if (errStr == null || errStr.trim().length() <= 0) {
            errStr = "";
        }
        // escape for use inside a single-quoted JS string literal
        String jsErrStr = WebViewUtils.escapeJsString(errStr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // For example, type 5, code 0 and message x produce
                // javascript:handleWXRespEvent(5,0,'x').
                webView.evaluateJavascript(String.format("javascript:handleWXRespEvent(%d,%d,'%s')",
                        resp.getType(), resp.errCode, jsErrStr), null);
            } else {
                webView.loadUrl(String.format("javascript:handleWXRespEvent(%d,%d,'%s')",
                        resp.getType(), resp.errCode, jsErrStr));
            }

        } else {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
            // Returns before the switch, so devices older than Jelly Bean see only the version
            // error and no result toast.
            return;
        }

        // Only pay and send-message responses get a native toast; any other type reaches only the
        // page script.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_PAY_BY_WX://支付结果
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    toast.setText(R.string.title_pay_success);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    toast.setText(R.string.title_pay_cancel);
                } else {
                    // An empty message falls back to the generic failure text; a non-empty one
                    // from the response is shown as is.
                    if (errStr.length() <= 0) {
                        errStr = getString(R.string.title_pay_faild);
                    }
                    toast.setText(errStr);
                }
                toast.show();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX://分享结果
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    toast.setText(R.string.title_share_success);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    toast.setText(R.string.title_share_cancel);
                } else {
                    if (errStr.length() <= 0) {
                        errStr = getString(R.string.title_share_faild);
                    }
                    toast.setText(errStr);
                    Log.d("handleWXRespEvent", resp.errStr + resp.errCode);
                }
                toast.show();
                break;
        }
    }

    @Override
    public void handleAliRespEvent(Map<String, String> map) {

    }

    /**
     * 保存海报的回调
     */
    @Override
    public void saveImageResponse(String callback, String paramJson) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The callback name and paramJson are joined unchanged. For example, callback
                // onSaved with {"ok":1} runs javascript:onSaved({"ok":1}), so paramJson must be a
                // valid JavaScript expression.
                webView.evaluateJavascript("javascript:" + callback + "(" + paramJson + ")", null);
            } else {
                webView.loadUrl("javascript:" + callback + "(" + paramJson + ")");
            }

        } else {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取消息中心的列表
     */
    @Override
    public void getMessageData(String callback, String paramJson) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Same pattern as saveImageResponse: the page callback is invoked with paramJson
                // as its single argument.
                webView.evaluateJavascript("javascript:" + callback + "(" + paramJson + ")", null);
            } else {
                webView.loadUrl("javascript:" + callback + "(" + paramJson + ")");
            }

        } else {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showNativeGoodsPoster(GoodsPosterBean bean) {

    }

    /**
     * @param show : by config for ui element show
     */
    @Override
    public void setShowShareButton(boolean show) {
        // The null check covers calls made after the views are unbound.
        if (ivShare != null) {
            ivShare.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setShowHeader(boolean show) {
        if (llHeader != null) {
            llHeader.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void openWeXin() {

    }

    /**
     * 图片选择结果交给chrome client处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "图片回调CoustomServiceFragment");
        // c3WebChromeClient is created in initConfig, so it exists once the view has been created.
        c3WebChromeClient.onActivityResult(requestCode, resultCode, data);

    }

    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The URL is handed to any app that handles ACTION_VIEW; startActivity throws
            // ActivityNotFoundException if none is installed.
            startActivity(intent);
        }
    };

    private ValueCallback<String> valueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
            // && binds tighter than ||, so the test reads (value equals "true") || (no history).
            // evaluateJavascript returns JSON, so a JS true arrives as "true", but the string
            // 'true' arrives quoted and does not match.
            if (null != value && value.trim().toLowerCase().equals("true") || !webView.canGoBack()) {
                // The inflated view serves only as the anchor for showAtLocation.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
                // The popup is built once and shared with showExitPop through the popupWindow
                // field; whichever runs first creates it.
                if (popupWindow == null) {
                    popupWindow = PopWindowUtil.getCommonPop(getActivity(), "是否现在退出？", "退出", "取消", new PopWindowUtil.ButtonsListener() {
                        @Override
                        public void ok() {
                            popupWindow.dismiss();
                            // Kills the app's own process; System.exit after it runs only if the
                            // kill has not yet ended the process.
                            Process.killProcess(Process.myPid());
                            System.exit(0);
                        }

                        @Override
                        public void cancel() {
                            popupWindow.dismiss();
                        }
                    });
                }
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                // Dims the activity window to 50% alpha while the popup is shown.
                PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
            } else if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    };
    /**
     * Shared by valueCallback and showExitPop so both reuse one exit popup.
     */
    PopupWindow popupWindow;

    @OnClick(R.id.btn_reload)
    public void urlReload(View view) {
        if (webView != null) {
            // Reloading fires onPageStarted again, which clears loadError so a successful retry
            // brings the WebView back.
            webView.reload();
        }
    }

    @OnClick(R.id.rl_go2message)
    public void go2MessageCenter(View view) {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        // NEW_TASK and CLEAR_TOP bring an existing SettingActivity to the front instead of
        // stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @OnClick(R.id.btn_go2_setting)
    public void go2SettingNetwork(View view) {
        Intent intent;
        // Above API 10 the public wireless-settings action is used; older devices target the
        // settings component directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        startActivity(intent);
    }

    @OnClick(R.id.iv_share)
    public void goShare(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Sharing is handled by the page's goShare() function.
                webView.evaluateJavascript("javascript:goShare()", null);
            } else {
                webView.loadUrl("javascript:goShare()");
            }

        } else {
            Toast.makeText(getActivity(), R.string.err_system_version, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.ib_back)
    public void goPre(View view) {
        // The header back button goes through the page's top-level check, unlike onBackClick.
        checkTopLevelPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses any open dialog so it does not outlive the fragment's view.
        hideLoading();

        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        // Clears the bound fields; EventBus is unregistered next, so ThemeSetEvent can no longer
        // touch a cleared llHeader.
        unbinder.unbind();
        //与initConfig中的注册成对，视图重建时可再次注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // new Handler() uses the calling thread's looper; after the 500 ms delay the view may be
        // gone, hence the null checks.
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
     * 上拉
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * 显示客服
     */
    @Override
    public void showKefu() {

    }

    /**
     * 设置刷新按钮的显示
     */
    @Override
    public void setShowRefresh(boolean canRefresh) {

    }

    /**
     * 显示登录
     */
    @Override
    public void login() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadErrorEvent event) {
        // Read at the next onPageFinished; an event that arrives during a load decides that load's
        // result unless onPageStarted clears it first.
        loadError = event.isError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeSetEvent(ThemeSetEvent event) {
        // Same colour lookup and default as initUIStyle, applied to the header only.
        int mainColor = Color.parseColor(SPUtils.getInstance().getString("mainColor", "#FF3A393E"));
        llHeader.setBackgroundColor(mainColor);
    }

    @Override
    public void onBackClick() {
        // Unlike checkTopLevelPage, this never asks the page: it walks the WebView history and
        // offers to exit only when none is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showExitPop();
        }
    }

    private void showExitPop() {
        // The popup logic here matches valueCallback and reuses the same popupWindow instance.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.main, null);
        if (popupWindow == null) {
            popupWindow = PopWindowUtil.getCommonPop(getActivity(), "是否现在退出？", "退出", "取消", new PopWindowUtil.ButtonsListener() {
                @Override
                public void ok() {
                    popupWindow.dismiss();
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }

                @Override
                public void cancel() {
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        PopWindowUtil.backgroundAlpha(getActivity(), 0.5f);
    }
}
