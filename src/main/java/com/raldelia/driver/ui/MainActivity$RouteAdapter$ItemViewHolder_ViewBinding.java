/*
 * Wires the fourteen views of one route row into an ItemViewHolder and later releases them. The
 * constructor looks up each id inside the row view passed as source and assigns it to the holder
 * field of the matching type, and unbind nulls the same fields. The target reference works as a
 * one-shot flag, so the constructor must run before unbind, and unbind may run only once.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class MainActivity$RouteAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields get filled; unbind sets this to null, which is how a second unbind is
   * detected.
   */
  private MainActivity.RouteAdapter.ItemViewHolder target;

  public MainActivity$RouteAdapter$ItemViewHolder_ViewBinding(MainActivity.RouteAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // Each lookup searches only within source, the inflated row, and findRequiredViewAsType throws
    // if the id is absent or the view is not of the given class; the quoted field name appears in
    // that error message.
    target.tvSource = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tvSource'", TextView.class);
    target.ivDirec = Utils.findRequiredViewAsType(source, R.id.iv_dirce, "field 'ivDirec'", ImageView.class);
    target.tvTarget = Utils.findRequiredViewAsType(source, R.id.tv_target, "field 'tvTarget'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvSeat = Utils.findRequiredViewAsType(source, R.id.tv_seat, "field 'tvSeat'", TextView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    target.llActions = Utils.findRequiredViewAsType(source, R.id.ll_actions, "field 'llActions'", LinearLayout.class);
    target.llStart = Utils.findRequiredViewAsType(source, R.id.ll_start, "field 'llStart'", LinearLayout.class);
    target.llFinish = Utils.findRequiredViewAsType(source, R.id.ll_finish, "field 'llFinish'", LinearLayout.class);
    target.llPlist = Utils.findRequiredViewAsType(source, R.id.ll_plist, "field 'llPlist'", LinearLayout.class);
    target.llPadd = Utils.findRequiredViewAsType(source, R.id.ll_padd, "field 'llPadd'", LinearLayout.class);
    target.llCancel = Utils.findRequiredViewAsType(source, R.id.ll_cancel, "field 'llCancel'", LinearLayout.class);
    target.llShare = Utils.findRequiredViewAsType(source, R.id.ll_share, "field 'llShare'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity.RouteAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before touching the fields means any later unbind stops at the check above
    // instead of nulling the fields a second time.
    this.target = null;

    // Nulling drops the holder's references to the row views, so code that reads these fields
    // after unbind gets null.
    target.tvSource = null;
    target.ivDirec = null;
    target.tvTarget = null;
    target.tvDate = null;
    target.tvTime = null;
    target.tvSeat = null;
    target.ivArrow = null;
    target.llActions = null;
    target.llStart = null;
    target.llFinish = null;
    target.llPlist = null;
    target.llPadd = null;
    target.llCancel = null;
    target.llShare = null;
  }
}
