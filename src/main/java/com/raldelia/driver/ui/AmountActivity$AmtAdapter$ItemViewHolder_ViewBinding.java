/*
 * Fills the view fields of one AmountActivity list row holder from that row's inflated layout and
 * clears them on unbind. Unlike the activity bindings, it has only the constructor that takes a
 * source view, since a holder has no window. The holder's own constructor reaches it through
 * ButterKnife.bind(this, itemView).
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

public class AmountActivity$AmtAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private AmountActivity.AmtAdapter.ItemViewHolder target;

  @UiThread
  public AmountActivity$AmtAdapter$ItemViewHolder_ViewBinding(
      AmountActivity.AmtAdapter.ItemViewHolder target, View source) {
    // The target is kept only so that unbind can reach the same holder's fields later.
    this.target = target;

    // All thirteen lookups search under source, the row's item view, so ids such as tv_amt resolve
    // to the row's own views even though the activity layout uses the same id.
    target.tvAmt = Utils.findRequiredViewAsType(source, R.id.tv_amt, "field 'tvAmt'", TextView.class);
    target.tvSum = Utils.findRequiredViewAsType(source, R.id.tv_sum, "field 'tvSum'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    target.llMore = Utils.findRequiredViewAsType(source, R.id.ll_more, "field 'llMore'", LinearLayout.class);
    target.tvMemo = Utils.findRequiredViewAsType(source, R.id.tv_memo, "field 'tvMemo'", TextView.class);
    target.tvCno = Utils.findRequiredViewAsType(source, R.id.tv_cno, "field 'tvCno'", TextView.class);
    target.tvSource = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tvSource'", TextView.class);
    target.ivDirce = Utils.findRequiredViewAsType(source, R.id.iv_dirce, "field 'ivDirce'", ImageView.class);
    target.tvTarget = Utils.findRequiredViewAsType(source, R.id.tv_target, "field 'tvTarget'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvTimes = Utils.findRequiredViewAsType(source, R.id.tv_times, "field 'tvTimes'", TextView.class);
    target.tvSeat = Utils.findRequiredViewAsType(source, R.id.tv_seat, "field 'tvSeat'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AmountActivity.AmtAdapter.ItemViewHolder target = this.target;
    // A second unbind throws here, because the first call already set target to null before
    // clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAmt = null;
    target.tvSum = null;
    target.tvTime = null;
    target.ivArrow = null;
    target.llMore = null;
    target.tvMemo = null;
    target.tvCno = null;
    target.tvSource = null;
    target.ivDirce = null;
    target.tvTarget = null;
    target.tvType = null;
    target.tvTimes = null;
    target.tvSeat = null;
  }
}
