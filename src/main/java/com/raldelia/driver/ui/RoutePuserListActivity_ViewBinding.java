/*
 * Connects RoutePuserListActivity to its state label, line label and order list, and clears those
 * fields on unbind.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class RoutePuserListActivity_ViewBinding implements Unbinder {
  private RoutePuserListActivity target;

  /**
   * Uses the decor view as the root, so the content view must already be set.
   */
  @UiThread
  public RoutePuserListActivity_ViewBinding(RoutePuserListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RoutePuserListActivity_ViewBinding(RoutePuserListActivity target, View source) {
    this.target = target;

    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.tvLine = Utils.findRequiredViewAsType(source, R.id.tv_line, "field 'tvLine'", TextView.class);
    target.rvOrder = Utils.findRequiredViewAsType(source, R.id.rv_order, "field 'rvOrder'", RecyclerView.class);
  }

  /**
   * Calling unbind a second time throws, because the first call nulls the target.
   */
  @Override
  @CallSuper
  public void unbind() {
    RoutePuserListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvState = null;
    target.tvLine = null;
    target.rvOrder = null;
  }
}
