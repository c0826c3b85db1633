/*
 * Binds the name and account edit fields of WithdrawConfActivity from its layout and nulls them on
 * unbind; a missing or mistyped view fails the lookup, and a second unbind throws.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class WithdrawConfActivity_ViewBinding implements Unbinder {
    private WithdrawConfActivity target;

    public WithdrawConfActivity_ViewBinding(WithdrawConfActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public WithdrawConfActivity_ViewBinding(WithdrawConfActivity target, View source) {
        this.target = target;

        // The field strings only label the failure message when a lookup fails.
        target.etAname = Utils.findRequiredViewAsType(source, R.id.et_aname, "field 'etAname'", EditText.class);
        target.etAkey = Utils.findRequiredViewAsType(source, R.id.et_akey, "field 'etAkey'", EditText.class);
    }

    @Override
    public void unbind() {
        WithdrawConfActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etAname = null;
        target.etAkey = null;
    }
}
