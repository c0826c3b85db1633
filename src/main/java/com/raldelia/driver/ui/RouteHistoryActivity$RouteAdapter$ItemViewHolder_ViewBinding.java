/*
 * Looks up the six text views of one route-history row by id inside that row's view and stores
 * them in the holder's fields, and unbind sets those fields back to null. A binding can be used
 * only once.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;
import com.raldelia.driver.ui.RouteHistoryActivity.RouteAdapter.ItemViewHolder;

public class RouteHistoryActivity$RouteAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ItemViewHolder target;

  @UiThread
  public RouteHistoryActivity$RouteAdapter$ItemViewHolder_ViewBinding(ItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the row layout lacks that id or holds a
    // view of another type. A layout change therefore shows up when the row is created, not later
    // as a null field.
    target.tvTimes = Utils.findRequiredViewAsType(source, R.id.tv_times, "field 'tvTimes'", TextView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.tvSource = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tvSource'", TextView.class);
    target.tvTarget = Utils.findRequiredViewAsType(source, R.id.tv_target, "field 'tvTarget'", TextView.class);
    target.tvSeat = Utils.findRequiredViewAsType(source, R.id.tv_seat, "field 'tvSeat'", TextView.class);
    target.tvAmt = Utils.findRequiredViewAsType(source, R.id.tv_amt, "field 'tvAmt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared before the fields are nulled, so a second unbind finds null and throws
    // instead of doing nothing.
    ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTimes = null;
    target.tvState = null;
    target.tvSource = null;
    target.tvTarget = null;
    target.tvSeat = null;
    target.tvAmt = null;
  }
}
