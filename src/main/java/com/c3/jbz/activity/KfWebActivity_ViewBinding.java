/*
 * Binds KfWebActivity's views to its fields and connects six of them to click handlers, following
 * ButterKnife's Unbinder contract. The constructor looks up each view by id in the source tree,
 * casts it to the field's type and stores it on the activity. Clickable views are also kept here
 * so that unbind can later detach their listeners. unbind reverses all of this once: it clears the
 * activity's fields and then removes each listener.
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

public class KfWebActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind. Null afterwards marks the binding as spent, which is what makes a second
   * unbind call fail.
   */
  private KfWebActivity target;

  /**
   * Kept only so unbind can remove the listener; the typed reference lives on the activity field
   * instead.
   */
  private View ivBackView;

  private View ivSettingView;

  private View rlGotoMsgView;

  private View ivShareView;

  private View tvFreshView;

  private View tvSetView;

  public KfWebActivity_ViewBinding(KfWebActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole activity
    // layout and the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public KfWebActivity_ViewBinding(final KfWebActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming the field and method from this
    // description string, if the id is absent. A layout missing iv_back therefore fails here
    // rather than later with a NullPointerException.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'goPre'");
    // castView checks that the found view is an ImageButton and throws with the field description
    // if it is not.
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageButton.class);
    ivBackView = view;
    // The debouncing listener drops quick repeat taps before goPre is reached. The anonymous class
    // captures the final target, which is why unbind must remove it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goPre(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // This button and rl_goto_msg both route to go2MessageCenter, so either one triggers the same
    // handler.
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
    // Views without a handler are only looked up and cast. No reference is kept here, because
    // unbind has no listener to remove for them.
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", RelativeLayout.class);
    target.pbMain = Utils.findRequiredViewAsType(source, R.id.pb_main, "field 'pbMain'", ProgressBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.wv_main, "field 'webView'", WebView.class);
    target.refreshLoadMore = Utils.findRequiredViewAsType(source, R.id.refresh_load_more, "field 'refreshLoadMore'", RefreshLoadMoreLayout.class);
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
    KfWebActivity target = this.target;
    // A second call throws instead of silently doing nothing, since the fields it would clear are
    // already gone.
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

    // Removing each listener drops the activity reference the listener captured; the saved view is
    // then released as well.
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
