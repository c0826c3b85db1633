/*
 * Wires AuthInfoActivity's five view fields to their views by id and clears them again in unbind.
 * The one-argument constructor uses the activity window's decor view as the search root. Each
 * lookup fails with an exception if the id is absent or the view is not of the requested type.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class AuthInfoActivity_ViewBinding implements Unbinder {
  private AuthInfoActivity target;

  public AuthInfoActivity_ViewBinding(AuthInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AuthInfoActivity_ViewBinding(AuthInfoActivity target, View source) {
    this.target = target;

    target.tvIdcState = Utils.findRequiredViewAsType(source, R.id.tv_idc_state, "field 'tvIdcState'", TextView.class);
    target.tvDvcState = Utils.findRequiredViewAsType(source, R.id.tv_dvc_state, "field 'tvDvcState'", TextView.class);
    target.tvInsState = Utils.findRequiredViewAsType(source, R.id.tv_ins_state, "field 'tvInsState'", TextView.class);
    target.rl_back = Utils.findRequiredViewAsType(source, R.id.rl_back, "field 'rl_back'", RelativeLayout.class);
    target.rlState = Utils.findRequiredViewAsType(source, R.id.rl_state, "field 'rlState'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AuthInfoActivity target = this.target;
    // unbind may run once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvIdcState = null;
    target.tvDvcState = null;
    target.tvInsState = null;
    target.rl_back = null;
    target.rlState = null;
  }
}
