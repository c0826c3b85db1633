/*
 * Finds the five LoginActivity views by id under a source view and assigns them to its fields.
 * findRequiredViewAsType fails when an id is missing or has the wrong type. unbind nulls those
 * fields and can succeed only once.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Searches from the window decor view, so the content view must be set first.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.etMob = Utils.findRequiredViewAsType(source, R.id.et_mob, "field 'etMob'", EditText.class);
    target.etVcode = Utils.findRequiredViewAsType(source, R.id.et_vcode, "field 'etVcode'", EditText.class);
    target.btnVcode = Utils.findRequiredViewAsType(source, R.id.btn_vcode, "field 'btnVcode'", TextView.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    target.ivClearVcode = Utils.findRequiredViewAsType(source, R.id.iv_clear_vcode, "field 'ivClearVcode'", ImageView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etMob = null;
    target.etVcode = null;
    target.btnVcode = null;
    target.btnLogin = null;
    target.ivClearVcode = null;
  }
}
