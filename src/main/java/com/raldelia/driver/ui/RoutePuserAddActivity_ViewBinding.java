/*
 * Connects RoutePuserAddActivity to its views: the constructor fills the activity's ten view
 * fields from a root view, and unbind sets them back to null.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class RoutePuserAddActivity_ViewBinding implements Unbinder {
  private RoutePuserAddActivity target;

  /**
   * Uses the window's decor view as the root, so it must run after setContentView, or the lookups
   * fail.
   */
  @UiThread
  public RoutePuserAddActivity_ViewBinding(RoutePuserAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each id is looked up under the given root view; a missing id or a wrong view type throws an
   * error that names the field.
   */
  @UiThread
  public RoutePuserAddActivity_ViewBinding(RoutePuserAddActivity target, View source) {
    this.target = target;

    target.tvSource = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tvSource'", TextView.class);
    target.tvTarget = Utils.findRequiredViewAsType(source, R.id.tv_target, "field 'tvTarget'", TextView.class);
    target.tvDepart = Utils.findRequiredViewAsType(source, R.id.tv_depart, "field 'tvDepart'", TextView.class);
    target.tvSaddr = Utils.findRequiredViewAsType(source, R.id.tv_saddr, "field 'tvSaddr'", TextView.class);
    target.tvTaddr = Utils.findRequiredViewAsType(source, R.id.tv_taddr, "field 'tvTaddr'", TextView.class);
    target.etMob = Utils.findRequiredViewAsType(source, R.id.et_mob, "field 'etMob'", EditText.class);
    target.rgSeat = Utils.findRequiredViewAsType(source, R.id.rg_seat, "field 'rgSeat'", RadioGroup.class);
    target.etMemo = Utils.findRequiredViewAsType(source, R.id.et_memo, "field 'etMemo'", EditText.class);
    target.llPrice = Utils.findRequiredViewAsType(source, R.id.ll_price, "field 'llPrice'", LinearLayout.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
  }

  /**
   * The target is nulled before its fields are cleared, so a second call finds null and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    RoutePuserAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSource = null;
    target.tvTarget = null;
    target.tvDepart = null;
    target.tvSaddr = null;
    target.tvTaddr = null;
    target.etMob = null;
    target.rgSeat = null;
    target.etMemo = null;
    target.llPrice = null;
    target.tvPrice = null;
  }
}
