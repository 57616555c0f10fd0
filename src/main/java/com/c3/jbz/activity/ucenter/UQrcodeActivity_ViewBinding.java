/*
 * Binds UQrcodeActivity's eight view fields to layout ids through ButterKnife's Unbinder contract
 * and clears them again on unbind. No listeners are attached here; UQrcodeActivity registers its
 * own in onCreate.
 */
package com.c3.jbz.activity.ucenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.c3.jbz.R;

public class UQrcodeActivity_ViewBinding implements Unbinder {
  private UQrcodeActivity target;

  /**
   * Uses the window's decor view as the lookup root, so the layout must already be set, as
   * onCreate does before calling ButterKnife.bind.
   */
  public UQrcodeActivity_ViewBinding(UQrcodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UQrcodeActivity_ViewBinding(UQrcodeActivity target, View source) {
    this.target = target;

    target.ll_header = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'll_header'", RelativeLayout.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageButton.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // Some field names differ from their ids: recyclerView comes from list_view and saveImg from
    // iv_share, which is the id onClick matches for saving.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'recyclerView'", RecyclerView.class);
    target.saveImg = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'saveImg'", ImageButton.class);
    target.ivPoster = Utils.findRequiredViewAsType(source, R.id.iv_poster, "field 'ivPoster'", ImageView.class);
    target.llEmptyData = Utils.findRequiredViewAsType(source, R.id.ll_empty_data, "field 'llEmptyData'", LinearLayout.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
  }

  @Override
  public void unbind() {
    UQrcodeActivity target = this.target;
    // A repeat unbind throws instead of silently returning.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once cleared, these fields are null, so the activity must not touch its views afterwards.
    target.ll_header = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.recyclerView = null;
    target.saveImg = null;
    target.ivPoster = null;
    target.llEmptyData = null;
    target.tvNoData = null;
  }
}
