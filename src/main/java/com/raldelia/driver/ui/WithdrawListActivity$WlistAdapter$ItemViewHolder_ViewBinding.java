/*
 * Fills the three text fields of a withdrawal row holder by looking up views by id in the row
 * view, and clears them again on unbind.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class WithdrawListActivity$WlistAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private WithdrawListActivity.WlistAdapter.ItemViewHolder target;

  public WithdrawListActivity$WlistAdapter$ItemViewHolder_ViewBinding(
      WithdrawListActivity.WlistAdapter.ItemViewHolder target, View source) {
    // Keeping the holder lets unbind null its fields later; a second unbind finds the reference
    // already cleared.
    this.target = target;

    // Each lookup must find a TextView with that id, or the call fails and names the field in its
    // message.
    target.tvAmt = Utils.findRequiredViewAsType(source, R.id.tv_amt, "field 'tvAmt'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
  }

  @Override
  public void unbind() {
    WithdrawListActivity.WlistAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAmt = null;
    target.tvTime = null;
    target.tvState = null;
  }
}
