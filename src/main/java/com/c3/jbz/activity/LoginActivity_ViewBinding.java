/*
 * Binds LoginActivity's six views to its fields and routes the back and login buttons to the
 * activity's single onClick, which tells them apart by id. The constructor finds each id in the
 * source view, throwing if one is missing or of the wrong type. It keeps the two clickable views
 * so that unbind can detach their listeners. unbind may run only once: it clears the target, nulls
 * the activity's fields and removes both listeners.
 */
package com.c3.jbz.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.c3.jbz.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View ivBackView;

  private View btnLoginView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // The one-argument form searches the activity's decor view, so the content view has to be set
    // before it is called.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageButton.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", FrameLayout.class);
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", TextView.class);
    btnLoginView = view;
    // Same handler as iv_back; the debouncing listener drops quick repeat taps before onClick is
    // reached.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'tvAgreement'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A repeated unbind throws because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.topBar = null;
    target.ivHead = null;
    target.btnLogin = null;
    target.tvAgreement = null;

    // Removing the listeners releases the activity they captured, so the views no longer keep it
    // reachable.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
  }
}
