/*
 * Looks up the tv_title TextView inside a row view and stores it in a TitleHolder, then releases
 * it in unbind; the constructor must run first, and unbind may run only once.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class CarBrandActivity$TitleHolder_ViewBinding implements Unbinder {
  private CarBrandActivity.TitleHolder target;

  public CarBrandActivity$TitleHolder_ViewBinding(CarBrandActivity.TitleHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    CarBrandActivity.TitleHolder target = this.target;
    // A null target means unbind already ran, so repeating it fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
