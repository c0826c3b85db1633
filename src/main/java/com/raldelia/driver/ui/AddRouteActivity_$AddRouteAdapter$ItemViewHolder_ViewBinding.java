/*
 * Looks up the item row's two TextViews and assigns them to an ItemViewHolder, then clears them
 * again on unbind.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class AddRouteActivity_$AddRouteAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private AddRouteActivity_.AddRouteAdapter.ItemViewHolder target;

  public AddRouteActivity_$AddRouteAdapter$ItemViewHolder_ViewBinding(
      AddRouteActivity_.AddRouteAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // Each id must exist with the given type; the quoted field name is used in the error message.
    target.tv_time_des = Utils.findRequiredViewAsType(source, R.id.tv_time_des, "field 'tv_time_des'", TextView.class);
    target.tv_car_num = Utils.findRequiredViewAsType(source, R.id.tv_car_num, "field 'tv_car_num'", TextView.class);
  }

  @Override
  public void unbind() {
    AddRouteActivity_.AddRouteAdapter.ItemViewHolder target = this.target;
    // A second unbind throws because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_time_des = null;
    target.tv_car_num = null;
  }
}
