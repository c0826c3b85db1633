/*
 * Fills the five view fields of a point-list row from the row's own view and clears them on
 * unbind. Only the two-argument constructor exists, so the row view must be passed in, as
 * ItemViewHolder does with ButterKnife.bind(this, itemView).
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class PoiQueryActivity$PointAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private PoiQueryActivity.PointAdapter.ItemViewHolder target;

  public PoiQueryActivity$PointAdapter$ItemViewHolder_ViewBinding(
      PoiQueryActivity.PointAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.tvRmd = Utils.findRequiredViewAsType(source, R.id.tv_rmd, "field 'tvRmd'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvAddr = Utils.findRequiredViewAsType(source, R.id.tv_addr, "field 'tvAddr'", TextView.class);
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'ivCheck'", ImageView.class);
    // vSplit is a plain View, so no type check or cast is applied to it.
    target.vSplit = Utils.findRequiredView(source, R.id.v_split, "field 'vSplit'");
  }

  @Override
  public void unbind() {
    PoiQueryActivity.PointAdapter.ItemViewHolder target = this.target;
    // Unbind works once: the target reference is dropped right after this check, so a repeated
    // call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRmd = null;
    target.tvName = null;
    target.tvAddr = null;
    target.ivCheck = null;
    target.vSplit = null;
  }
}
