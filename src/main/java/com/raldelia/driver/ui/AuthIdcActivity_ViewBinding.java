/*
 * Connects AuthIdcActivity's bound fields to their views by id and releases them on unbind. When
 * only the activity is given, lookups go through its decor view. A missing id throws, with the
 * field name in the message. unbind clears target first, so calling it twice throws.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class AuthIdcActivity_ViewBinding implements Unbinder {

    private AuthIdcActivity target;

    public AuthIdcActivity_ViewBinding(AuthIdcActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AuthIdcActivity_ViewBinding(AuthIdcActivity target, View source) {
        this.target = target;

        // container is bound as a plain View because the activity only toggles its visibility.
        target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
        target.ivIdca = Utils.findRequiredViewAsType(source, R.id.iv_idca, "field 'ivIdca'", ImageView.class);
        target.ivIdcb = Utils.findRequiredViewAsType(source, R.id.iv_idcb, "field 'ivIdcb'", ImageView.class);
        target.llResult = Utils.findRequiredViewAsType(source, R.id.ll_result, "field 'llResult'", LinearLayout.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvIdno = Utils.findRequiredViewAsType(source, R.id.tv_idno, "field 'tvIdno'", TextView.class);
        target.tvExpire = Utils.findRequiredViewAsType(source, R.id.tv_expire, "field 'tvExpire'", TextView.class);
        target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    }

    @Override
    public void unbind() {
        AuthIdcActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any second unbind fail at the null check.
        this.target = null;

        // After this, the activity no longer holds any of the bound views.
        target.container = null;
        target.ivIdca = null;
        target.ivIdcb = null;
        target.llResult = null;
        target.tvName = null;
        target.tvIdno = null;
        target.tvExpire = null;
        target.btnSubmit = null;
    }

}
