/*
 * Looks up the topBar, tvShare and tvMiniProgram views in a root view, casts them and stores them
 * in TestActivity's fields. unbind sets the fields back to null. The one-argument constructor uses
 * the window's decor view as the root, so the layout must be set first.
 */
package com.c3.jbz.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.c3.jbz.R;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  public TestActivity_ViewBinding(TestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TestActivity_ViewBinding(TestActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", FrameLayout.class);
    target.tvShare = Utils.findRequiredViewAsType(source, R.id.tv_share, "field 'tvShare'", TextView.class);
    target.tvMiniProgram = Utils.findRequiredViewAsType(source, R.id.tv_mini_program, "field 'tvMiniProgram'", TextView.class);
  }

  @Override
  public void unbind() {
    TestActivity target = this.target;
    // Calling unbind again finds target already cleared and throws, so each binding can be
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.tvShare = null;
    target.tvMiniProgram = null;
  }
}
