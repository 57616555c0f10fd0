/*
 * Looks up fifteen views of MainActivity by id and stores them, typed, on the activity's fields;
 * unbind later nulls all of them. No click handlers are attached, so this binding keeps no view
 * references of its own and has nothing to detach. Each lookup throws IllegalStateException if the
 * id is absent or the view has another type, so the layout must contain all fifteen.
 */
package com.c3.jbz.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.c3.jbz.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, which requires setContentView to have run.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FrameLayout.class);
    // bottomLine is stored as a plain View, so only its presence is checked, not its type.
    target.bottomLine = Utils.findRequiredView(source, R.id.bottomLine, "field 'bottomLine'");
    target.rbHome = Utils.findRequiredViewAsType(source, R.id.rb_home, "field 'rbHome'", RadioButton.class);
    target.rbCart = Utils.findRequiredViewAsType(source, R.id.rb_cart, "field 'rbCart'", RadioButton.class);
    target.rbMessage = Utils.findRequiredViewAsType(source, R.id.rb_message, "field 'rbMessage'", RadioButton.class);
    target.rbCenter = Utils.findRequiredViewAsType(source, R.id.rb_center, "field 'rbCenter'", RadioButton.class);
    target.rbService = Utils.findRequiredViewAsType(source, R.id.rb_service, "field 'rbService'", RadioButton.class);
    target.rg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'rg'", RadioGroup.class);
    target.one = Utils.findRequiredViewAsType(source, R.id.one, "field 'one'", Button.class);
    target.two = Utils.findRequiredViewAsType(source, R.id.two, "field 'two'", Button.class);
    target.btnMsg = Utils.findRequiredViewAsType(source, R.id.btn_msg, "field 'btnMsg'", Button.class);
    target.four = Utils.findRequiredViewAsType(source, R.id.four, "field 'four'", Button.class);
    target.five = Utils.findRequiredViewAsType(source, R.id.five, "field 'five'", Button.class);
    target.ivRound = Utils.findRequiredViewAsType(source, R.id.ivRound, "field 'ivRound'", ImageView.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // unbind works once; the cleared target makes any later call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding on to views after unbinding; any later
    // use of them must expect null.
    target.content = null;
    target.bottomLine = null;
    target.rbHome = null;
    target.rbCart = null;
    target.rbMessage = null;
    target.rbCenter = null;
    target.rbService = null;
    target.rg = null;
    target.one = null;
    target.two = null;
    target.btnMsg = null;
    target.four = null;
    target.five = null;
    target.ivRound = null;
    target.bottomLayout = null;
  }
}
