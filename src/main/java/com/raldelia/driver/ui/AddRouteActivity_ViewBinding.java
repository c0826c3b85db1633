/*
 * Looks up eight views of the route screen by id and assigns them to the matching fields of an
 * AddRouteActivity. unbind nulls those fields and the stored target.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class AddRouteActivity_ViewBinding implements Unbinder {
  private AddRouteActivity target;

  public AddRouteActivity_ViewBinding(AddRouteActivity target) {
    // Without an explicit root, views are searched from the window's decor view, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public AddRouteActivity_ViewBinding(AddRouteActivity target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another type fails the whole binding,
    // naming the field in the error.
    target.iv_isPlan = Utils.findRequiredViewAsType(source, R.id.iv_isplan, "field 'iv_isPlan'", ImageView.class);
    target.llActMain = Utils.findRequiredViewAsType(source, R.id.act_main, "field 'llActMain'", LinearLayout.class);
    target.tv_timetable = Utils.findRequiredViewAsType(source, R.id.tv_timetable, "field 'tv_timetable'", TextView.class);
    target.tvSource = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tvSource'", TextView.class);
    target.tvTarget = Utils.findRequiredViewAsType(source, R.id.tv_target, "field 'tvTarget'", TextView.class);
    target.tvDepart = Utils.findRequiredViewAsType(source, R.id.tv_depart, "field 'tvDepart'", TextView.class);
    target.tvPinkup = Utils.findRequiredViewAsType(source, R.id.tv_pinkup, "field 'tvPinkup'", TextView.class);
    target.etMemo = Utils.findRequiredViewAsType(source, R.id.et_memo, "field 'etMemo'", AppCompatEditText.class);
  }

  @Override
  public void unbind() {
    AddRouteActivity target = this.target;
    // Refuses a second unbind, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the views be released after unbinding.
    target.iv_isPlan = null;
    target.llActMain = null;
    target.tv_timetable = null;
    target.tvSource = null;
    target.tvTarget = null;
    target.tvDepart = null;
    target.tvPinkup = null;
    target.etMemo = null;
  }
}
