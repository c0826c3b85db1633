/*
 * Connects MeActivity's six view fields to views in its layout and releases them again. The
 * constructor looks up each id under a root view, typed as the field expects, and unbind clears
 * the fields; a second unbind throws.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class MeActivity_ViewBinding implements Unbinder {
  private MeActivity target;

  public MeActivity_ViewBinding(MeActivity target) {
    // Without an explicit root, lookups start from the window's decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  public MeActivity_ViewBinding(MeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing from the layout instead of leaving the
    // field null.
    target.tvLine = Utils.findRequiredViewAsType(source, R.id.tv_line, "field 'tvLine'", TextView.class);
    target.tvMob = Utils.findRequiredViewAsType(source, R.id.tv_mob, "field 'tvMob'", TextView.class);
    target.tv_socket = Utils.findRequiredViewAsType(source, R.id.tv_socket, "field 'tv_socket'", TextView.class);
    target.llPact = Utils.findRequiredViewAsType(source, R.id.ll_pact, "field 'llPact'", LinearLayout.class);
    target.llversion = Utils.findRequiredViewAsType(source, R.id.ll_version, "field 'llversion'", LinearLayout.class);
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
  }

  @Override
  public void unbind() {
    MeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLine = null;
    target.tvMob = null;
    target.tv_socket = null;
    target.llPact = null;
    target.llversion = null;
    target.tv_version = null;
  }
}
