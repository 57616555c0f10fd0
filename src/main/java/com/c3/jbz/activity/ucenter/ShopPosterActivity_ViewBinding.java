/*
 * Binds ShopPosterActivity's seven view fields to layout ids through ButterKnife's Unbinder
 * contract and clears them in unbind. No listeners are attached here; the activity sets its own
 * click listeners in code.
 */
package com.c3.jbz.activity.ucenter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.c3.jbz.R;
import com.c3.jbz.view.LoadDataLayout;

public class ShopPosterActivity_ViewBinding implements Unbinder {
  private ShopPosterActivity target;

  /**
   * Lookups use the decor view, so setContentView must have run first, as
   * ShopPosterActivity.onCreate does before binding.
   */
  public ShopPosterActivity_ViewBinding(ShopPosterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShopPosterActivity_ViewBinding(ShopPosterActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class; the string
    // names the field in that message.
    target.ll_header = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'll_header'", RelativeLayout.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageButton.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.img_view = Utils.findRequiredViewAsType(source, R.id.img_view, "field 'img_view'", ImageView.class);
    target.loadDataLayout = Utils.findRequiredViewAsType(source, R.id.layout_data_load, "field 'loadDataLayout'", LoadDataLayout.class);
    target.save_img_btn = Utils.findRequiredViewAsType(source, R.id.save_img_btn, "field 'save_img_btn'", TextView.class);
    target.copy_url_btn = Utils.findRequiredViewAsType(source, R.id.copy_url_btn, "field 'copy_url_btn'", TextView.class);
  }

  @Override
  public void unbind() {
    ShopPosterActivity target = this.target;
    // Only the first unbind succeeds; a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any access to these fields from the activity meets null.
    target.ll_header = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.img_view = null;
    target.loadDataLayout = null;
    target.save_img_btn = null;
    target.copy_url_btn = null;
  }
}
