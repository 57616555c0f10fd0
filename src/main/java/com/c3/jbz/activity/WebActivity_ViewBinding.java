/*
 * Connects WebActivity's header, web view, refresh layout and empty-state views. For each view it
 * finds and casts the view in a root, stores it in the activity, and attaches debounced click
 * listeners that call the activity's handler methods. For every clickable view, the raw View is
 * also kept in a field of this binding. That lets unbind detach the listeners after clearing the
 * activity's fields. The one-argument constructor uses the window's decor view as its root.
 */
package com.c3.jbz.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.c3.jbz.R;
import com.qbw.customview.RefreshLoadMoreLayout;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  private View ivBackView;
  private View ivSettingView;
  private View rlGotoMsgView;
  private View ivShareView;
  private View tvFreshView;
  private View tvSetView;

  public WebActivity_ViewBinding(WebActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebActivity_ViewBinding(final WebActivity target, View source) {
    this.target = target;

    View view;
    // Clickable views are found first as plain Views and then cast, so the same instance is used
    // for the field, the listener and the stored reference that unbind uses.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'goPre'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageButton.class);
    ivBackView = view;
    // The debouncing listener drops a click that arrives before the previous click has been
    // handled, so a fast double tap calls goPre only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goPre(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // ivSetting and rlGotoMsg both route to go2MessageCenter, so tapping either one opens the same
    // screen.
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'go2MessageCenter'");
    target.ivSetting = Utils.castView(view, R.id.iv_setting, "field 'ivSetting'", ImageButton.class);
    ivSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2MessageCenter(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_goto_msg, "field 'rlGotoMsg' and method 'go2MessageCenter'");
    target.rlGotoMsg = Utils.castView(view, R.id.rl_goto_msg, "field 'rlGotoMsg'", RelativeLayout.class);
    rlGotoMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2MessageCenter(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'ivShare' and method 'goShare'");
    target.ivShare = Utils.castView(view, R.id.iv_share, "field 'ivShare'", ImageButton.class);
    ivShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goShare(p0);
      }
    });
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", RelativeLayout.class);
    target.pbMain = Utils.findRequiredViewAsType(source, R.id.pb_main, "field 'pbMain'", ProgressBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.wv_main, "field 'webView'", WebView.class);
    target.refreshLoadMore = Utils.findRequiredViewAsType(source, R.id.refresh_load_more, "field 'refreshLoadMore'", RefreshLoadMoreLayout.class);
    // tvFresh calls urlReload and tvSet calls go2SettingNetwork; both live inside the empty-state
    // layout shown when a page fails.
    view = Utils.findRequiredView(source, R.id.tv_fresh, "field 'tvFresh' and method 'urlReload'");
    target.tvFresh = Utils.castView(view, R.id.tv_fresh, "field 'tvFresh'", TextView.class);
    tvFreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.urlReload(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_set, "field 'tvSet' and method 'go2SettingNetwork'");
    target.tvSet = Utils.castView(view, R.id.tv_set, "field 'tvSet'", TextView.class);
    tvSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2SettingNetwork(p0);
      }
    });
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WebActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivSetting = null;
    target.rlGotoMsg = null;
    target.ivShare = null;
    target.llHeader = null;
    target.pbMain = null;
    target.webView = null;
    target.refreshLoadMore = null;
    target.tvFresh = null;
    target.tvSet = null;
    target.llEmpty = null;

    // Removing the listeners drops the anonymous classes' references to the activity, so views
    // that outlive this binding do not keep the finished activity in memory.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivSettingView.setOnClickListener(null);
    ivSettingView = null;
    rlGotoMsgView.setOnClickListener(null);
    rlGotoMsgView = null;
    ivShareView.setOnClickListener(null);
    ivShareView = null;
    tvFreshView.setOnClickListener(null);
    tvFreshView = null;
    tvSetView.setOnClickListener(null);
    tvSetView = null;
  }
}
