/*
 * Binds the views of an AddRouteActivity_ layout into that activity's fields and clears them
 * again. The constructor looks up each view by id under a root view and casts it to the field's
 * type, and unbind then nulls every field it set. A binding is meant to be built once and unbound
 * once, because unbind drops its own target reference first.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class AddRouteActivity__ViewBinding implements Unbinder {
  private AddRouteActivity_ target;

  @UiThread
  public AddRouteActivity__ViewBinding(AddRouteActivity_ target) {
    // Uses the window's decor view as the root, so the lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddRouteActivity__ViewBinding(AddRouteActivity_ target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view has another type, and the
    // quoted field name appears in that message.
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
  @CallSuper
  public void unbind() {
    AddRouteActivity_ target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
