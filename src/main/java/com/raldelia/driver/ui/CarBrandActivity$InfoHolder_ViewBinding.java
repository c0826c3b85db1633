/*
 * Copies the tv_info TextView out of a row view into an InfoHolder, then nulls that field in
 * unbind, which may run only once per binding.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class CarBrandActivity$InfoHolder_ViewBinding implements Unbinder {
  private CarBrandActivity.InfoHolder target;

  public CarBrandActivity$InfoHolder_ViewBinding(CarBrandActivity.InfoHolder target, View source) {
    this.target = target;

    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    CarBrandActivity.InfoHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvInfo = null;
  }
}
