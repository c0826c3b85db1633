/*
 * Looks up AuthInsActivity's four bound views by id under a root view and nulls them in unbind.
 * container is fetched as a plain View, while the others are also cast to their declared types. A
 * missing id fails the lookup with an exception.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class AuthInsActivity_ViewBinding implements Unbinder {
  private AuthInsActivity target;

  public AuthInsActivity_ViewBinding(AuthInsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AuthInsActivity_ViewBinding(AuthInsActivity target, View source) {
    this.target = target;

    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    target.ivInsa = Utils.findRequiredViewAsType(source, R.id.iv_insa, "field 'ivInsa'", ImageView.class);
  }

  @Override
  public void unbind() {
    AuthInsActivity target = this.target;
    // Calling unbind a second time throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.tvDate = null;
    target.btnSubmit = null;
    target.ivInsa = null;
  }
}
