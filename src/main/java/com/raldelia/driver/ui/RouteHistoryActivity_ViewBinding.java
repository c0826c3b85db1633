/*
 * Looks up the activity's refresh layout, route list and four summary text views by id and stores
 * them in its fields, and unbind sets them back to null. After unbind, slRoute reads null, which
 * the activity's doFinish checks before using it.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class RouteHistoryActivity_ViewBinding implements Unbinder {
  private RouteHistoryActivity target;

  @UiThread
  public RouteHistoryActivity_ViewBinding(RouteHistoryActivity target) {
    // This form searches the whole window's decor view, so each id may sit anywhere in the
    // activity's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RouteHistoryActivity_ViewBinding(RouteHistoryActivity target, View source) {
    this.target = target;

    // A missing id or a view of another type fails here with an error naming the field.
    target.slRoute = Utils.findRequiredViewAsType(source, R.id.sl_route, "field 'slRoute'", SwipeRefreshLayout.class);
    target.rvRoute = Utils.findRequiredViewAsType(source, R.id.rv_route, "field 'rvRoute'", RecyclerView.class);
    target.tvAdult = Utils.findRequiredViewAsType(source, R.id.tv_adult, "field 'tvAdult'", TextView.class);
    target.tvChild = Utils.findRequiredViewAsType(source, R.id.tv_child, "field 'tvChild'", TextView.class);
    target.tvThing = Utils.findRequiredViewAsType(source, R.id.tv_thing, "field 'tvThing'", TextView.class);
    target.tvAmt = Utils.findRequiredViewAsType(source, R.id.tv_amt, "field 'tvAmt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared before the fields are nulled, so a second unbind throws.
    RouteHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slRoute = null;
    target.rvRoute = null;
    target.tvAdult = null;
    target.tvChild = null;
    target.tvThing = null;
    target.tvAmt = null;
  }
}
