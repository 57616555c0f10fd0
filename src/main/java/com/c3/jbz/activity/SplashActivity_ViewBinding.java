/*
 * Looks up four views of a SplashActivity inside a root view, casts each one to its expected
 * widget type and stores it in the matching field of the activity. unbind later sets those fields
 * back to null. The one-argument constructor uses the window's decor view as the root, so the
 * activity's layout must already be set when that constructor runs.
 */
package com.c3.jbz.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.c3.jbz.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.rlFirstInfo = Utils.findRequiredViewAsType(source, R.id.rl_first_info, "field 'rlFirstInfo'", RelativeLayout.class);
    target.btnEnterApp = Utils.findRequiredViewAsType(source, R.id.btn_enter_app, "field 'btnEnterApp'", TextView.class);
    target.cbAgree = Utils.findRequiredViewAsType(source, R.id.cb_agree, "field 'cbAgree'", CheckBox.class);
    target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'tvAgreement'", TextView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind finds target already null and throws here, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlFirstInfo = null;
    target.btnEnterApp = null;
    target.cbAgree = null;
    target.tvAgreement = null;
  }
}
