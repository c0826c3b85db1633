/*
 * Binds the activity's two pinned-header lists, the right-hand menu layout and the drawer by view
 * id, and nulls all four on unbind. A view that is missing or of the wrong type makes construction
 * fail.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;
import com.raldelia.driver.widget.pinnedheader.PinnedHeaderRecyclerView;

public class CarBrandActivity_ViewBinding implements Unbinder {
  private CarBrandActivity target;

  public CarBrandActivity_ViewBinding(CarBrandActivity target) {
    // The one-argument form searches the window's decor view, so the content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public CarBrandActivity_ViewBinding(CarBrandActivity target, View source) {
    this.target = target;

    target.rvBrand = Utils.findRequiredViewAsType(source, R.id.rv_brand, "field 'rvBrand'", PinnedHeaderRecyclerView.class);
    target.rvCorp = Utils.findRequiredViewAsType(source, R.id.rv_corp, "field 'rvCorp'", PinnedHeaderRecyclerView.class);
    target.llRightMenu = Utils.findRequiredViewAsType(source, R.id.ll_right_menu, "field 'llRightMenu'", LinearLayout.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.dl_main, "field 'drawer'", DrawerLayout.class);
  }

  @Override
  public void unbind() {
    CarBrandActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of running again.
    this.target = null;

    target.rvBrand = null;
    target.rvCorp = null;
    target.llRightMenu = null;
    target.drawer = null;
  }
}
