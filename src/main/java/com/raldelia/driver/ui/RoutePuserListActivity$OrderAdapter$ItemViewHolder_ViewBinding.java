/*
 * Binds each view field of OrderAdapter.ItemViewHolder from the row's layout, and clears those
 * fields again on unbind. findRequiredViewAsType fails at bind time if an id is missing from the
 * layout or the view has the wrong type, so a layout change shows up at once instead of later as a
 * null field. The constructor must run before the fields are used, and unbind may be called only
 * once.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class RoutePuserListActivity$OrderAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind; null afterwards marks this binding as cleared.
   */
  private RoutePuserListActivity.OrderAdapter.ItemViewHolder target;

  @UiThread
  public RoutePuserListActivity$OrderAdapter$ItemViewHolder_ViewBinding(
      RoutePuserListActivity.OrderAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // The string argument names the field in the error message that a failed lookup produces.
    target.ivState = Utils.findRequiredViewAsType(source, R.id.iv_state, "field 'ivState'", ImageView.class);
    target.tvMob = Utils.findRequiredViewAsType(source, R.id.tv_mob, "field 'tvMob'", TextView.class);
    target.tvNopay = Utils.findRequiredViewAsType(source, R.id.tv_nopay, "field 'tvNopay'", TextView.class);
    target.tvSeat = Utils.findRequiredViewAsType(source, R.id.tv_seat, "field 'tvSeat'", TextView.class);
    target.tvSource = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tvSource'", TextView.class);
    target.tvTarget = Utils.findRequiredViewAsType(source, R.id.tv_target, "field 'tvTarget'", TextView.class);
    target.tvMemo = Utils.findRequiredViewAsType(source, R.id.tv_memo, "field 'tvMemo'", TextView.class);
    target.llActions = Utils.findRequiredViewAsType(source, R.id.ll_actions, "field 'llActions'", LinearLayout.class);
    target.llCancel = Utils.findRequiredViewAsType(source, R.id.ll_cancel, "field 'llCancel'", LinearLayout.class);
    target.llDf = Utils.findRequiredViewAsType(source, R.id.ll_df, "field 'llDf'", LinearLayout.class);
    target.llAlipay = Utils.findRequiredViewAsType(source, R.id.ll_alipay, "field 'llAlipay'", LinearLayout.class);
    target.llWxpay = Utils.findRequiredViewAsType(source, R.id.ll_wxpay, "field 'llWxpay'", LinearLayout.class);
    target.llclickopen = Utils.findRequiredViewAsType(source, R.id.ll_click_open, "field 'llclickopen'", LinearLayout.class);
    target.llopen = Utils.findRequiredViewAsType(source, R.id.ll_open, "field 'llopen'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoutePuserListActivity.OrderAdapter.ItemViewHolder target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so the holder is no longer tracked
    // here even if a later step fails.
    this.target = null;

    target.ivState = null;
    target.tvMob = null;
    target.tvNopay = null;
    target.tvSeat = null;
    target.tvSource = null;
    target.tvTarget = null;
    target.tvMemo = null;
    target.llActions = null;
    target.llCancel = null;
    target.llDf = null;
    target.llAlipay = null;
    target.llWxpay = null;
    target.llclickopen = null;
    target.llopen = null;
  }
}
