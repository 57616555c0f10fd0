package com.c3.jbz.view;

import com.c3.jbz.bean.GoodsPosterBean;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.Map;

/**
 * 网页页面（各个 tab 的 fragment、WebActivity、KfWebActivity）的 View 接口，
 * MainPresenter 的 JS 接口 androidInvoker 通过它操作页面。
 */
public interface MainView extends MvpView {

    /**
     * 显示加载对话框，index 为 R.array.pd_titles 的下标：0 加载，1 分享，2 支付，3 保存图片
     */
    void onLoading(int index);

    void toast(int msgId);

    void loadMainPage(String url);

    /**
     * 用 url 和页面以 androidInvoker 调用的对象初始化 WebView
     */
    void initMainPage(String url, Object androidInvoker);

    void hideLoading();

    void checkTopLevelPage();

    void handleWXRespEvent(BaseResp resp);

    void setShowShareButton(boolean show);

    void setShowHeader(boolean show);

    /**
     * false hides the refresh option for the current page.
     */
    void setShowRefresh(boolean canRefresh);

    /**
     * map is the raw payV2 result, which PayResult can wrap.
     */
    void handleAliRespEvent(Map<String, String> map);

    void saveImageResponse(String callback, String result);

    void getMessageData(String callback, String result);

    void login();

    void openWeXin();

    void showKefu();

    void showNativeGoodsPoster(GoodsPosterBean goodsPosterBean);
}
