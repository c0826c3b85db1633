/*
 * Fills AmountMoreActivity's refresh layout and entry list fields from its layout and nulls them
 * on unbind. The activity's doFinish checks slAmt for null because unbind clears that field.
 */
package com.raldelia.driver.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class AmountMoreActivity_ViewBinding implements Unbinder {
  private AmountMoreActivity target;

  @UiThread
  public AmountMoreActivity_ViewBinding(AmountMoreActivity target) {
    // Searches the activity's whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AmountMoreActivity_ViewBinding(AmountMoreActivity target, View source) {
    this.target = target;

    target.slAmt = Utils.findRequiredViewAsType(source, R.id.sl_amt, "field 'slAmt'", SwipeRefreshLayout.class);
    target.rvAmt = Utils.findRequiredViewAsType(source, R.id.rv_amt, "field 'rvAmt'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AmountMoreActivity target = this.target;
    // Clearing target first makes any later unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slAmt = null;
    target.rvAmt = null;
  }
}
