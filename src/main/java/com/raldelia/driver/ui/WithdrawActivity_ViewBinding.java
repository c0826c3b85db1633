/*
 * Assigns WithdrawActivity's account panels, labels, amount field and submit button from its
 * layout and clears them again on unbind. Each lookup fails if the view is absent or of another
 * type, so the layout must provide every listed id. No click listeners are set here; the
 * activity's View-taking methods such as doSubmit and toConfig are not connected by this class.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class WithdrawActivity_ViewBinding implements Unbinder {
    private WithdrawActivity target;

    public WithdrawActivity_ViewBinding(WithdrawActivity target) {
        // The decor view root means the content view must already be set, as WithdrawActivity does
        // before calling ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    public WithdrawActivity_ViewBinding(WithdrawActivity target, View source) {
        this.target = target;

        target.rlCard = Utils.findRequiredViewAsType(source, R.id.rl_card, "field 'rlCard'", RelativeLayout.class);
        target.rlNocard = Utils.findRequiredViewAsType(source, R.id.rl_nocard, "field 'rlNocard'", RelativeLayout.class);
        target.ivWicon = Utils.findRequiredViewAsType(source, R.id.iv_w_icon, "field 'ivWicon'", ImageView.class);
        target.tvBank = Utils.findRequiredViewAsType(source, R.id.tv_bank, "field 'tvBank'", TextView.class);
        target.tvCard = Utils.findRequiredViewAsType(source, R.id.tv_card, "field 'tvCard'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvMax = Utils.findRequiredViewAsType(source, R.id.tv_max, "field 'tvMax'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.etAmt = Utils.findRequiredViewAsType(source, R.id.et_amt, "field 'etAmt'", EditText.class);
        target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    }

    @Override
    public void unbind() {
        WithdrawActivity target = this.target;
        // A second unbind throws, because the first call cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlCard = null;
        target.rlNocard = null;
        target.ivWicon = null;
        target.tvBank = null;
        target.tvCard = null;
        target.tvName = null;
        target.tvMax = null;
        target.tvTime = null;
        target.etAmt = null;
        target.btnSubmit = null;
    }
}
