/*
 * Chrome client for the app's WebViews with two jobs. Titles that look like an HTTP error or a
 * browser error page post LoadErrorEvent(true). File inputs open a system chooser for images,
 * started from the fragment when the MainView is one and from the activity otherwise. The host
 * must forward its onActivityResult here so the waiting callback gets the chosen Uri or null.
 */
package com.c3.jbz.comp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.c3.jbz.eventbus.LoadErrorEvent;
import com.c3.jbz.view.MainView;

import org.greenrobot.eventbus.EventBus;

/**
 * 页面的 WebChromeClient：标题显示加载错误时发出 LoadErrorEvent，网页的文件选择交给系统选择器。
 */
public class C3WebChromeClient extends WebChromeClient {

    /**
     * Request code shared by the chooser launch and the check in onActivityResult.
     */
    private static final int REQUEST_FILE_CHOOSER = 0x0f11;

    private final Activity activity;
    /** fragment 的页面由 fragment 启动选择器，结果回到它的 onActivityResult */
    private final MainView mainView;
    /**
     * The callback the page is waiting on; set for each chooser and cleared once answered.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public C3WebChromeClient(Activity activity, MainView mainView) {
        this.activity = activity;
        this.mainView = mainView;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // 以 HTTP 错误状态开头的标题（如 "404 Not Found"），或网页无法打开时 WebView 显示的错误页标题
        if (title != null && (title.matches("[45]\\d\\d(\\s.*)?")
                || title.contains("网页无法打开") || title.contains("找不到网页"))) {
            EventBus.getDefault().post(new LoadErrorEvent(true));
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        // A callback left from an earlier chooser is answered with null first, so that request
        // ends as cancelled before the new one replaces it.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, "选择文件");
        if (mainView instanceof Fragment) {
            ((Fragment) mainView).startActivityForResult(chooser, REQUEST_FILE_CHOOSER);
        } else {
            activity.startActivityForResult(chooser, REQUEST_FILE_CHOOSER);
        }
        // Returning true tells WebView that this client will answer filePathCallback.
        return true;
    }

    /** 把选中的文件（取消时为 null）交给网页 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        // Only the single Uri in data.getData() is used; a cancelled or empty result sends null to
        // the page.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        filePathCallback = null;
    }
}
