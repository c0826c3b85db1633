/*
 * Fills AmountActivity's balance text and entry list fields from its layout and nulls them on
 * unbind, which works once per binding.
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

public class AmountActivity_ViewBinding implements Unbinder {
  private AmountActivity target;

  @UiThread
  public AmountActivity_ViewBinding(AmountActivity target) {
    // With no root given, the activity's decor view is searched, which covers the whole content
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AmountActivity_ViewBinding(AmountActivity target, View source) {
    this.target = target;

    target.tvAmt = Utils.findRequiredViewAsType(source, R.id.tv_amt, "field 'tvAmt'", TextView.class);
    target.rvAmt = Utils.findRequiredViewAsType(source, R.id.rv_amt, "field 'rvAmt'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AmountActivity target = this.target;
    // Throws on a second unbind, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAmt = null;
    target.rvAmt = null;
  }
}
