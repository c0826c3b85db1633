/*
 * Connects one row of the line-config list to its holder: the constructor fills the holder's four
 * view fields from the row view, and unbind sets those fields back to null.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class RoutePuserAddActivity$LineConfigAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private RoutePuserAddActivity.LineConfigAdapter.ItemViewHolder target;

  /**
   * Each id is looked up inside the row view passed in, so the item_line_config layout must
   * contain all four ids; a missing id or a wrong view type makes Utils throw an error that names
   * the field.
   */
  @UiThread
  public RoutePuserAddActivity$LineConfigAdapter$ItemViewHolder_ViewBinding(
      RoutePuserAddActivity.LineConfigAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.tvSource = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tvSource'", TextView.class);
    target.tvTarget = Utils.findRequiredViewAsType(source, R.id.tv_target, "field 'tvTarget'", TextView.class);
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'ivCheck'", ImageView.class);
    target.vSplit = Utils.findRequiredView(source, R.id.v_split, "field 'vSplit'");
  }

  /**
   * The target is read and nulled before its fields are cleared, so a second unbind finds null and
   * throws instead of clearing again.
   */
  @Override
  @CallSuper
  public void unbind() {
    RoutePuserAddActivity.LineConfigAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSource = null;
    target.tvTarget = null;
    target.ivCheck = null;
    target.vSplit = null;
  }
}
