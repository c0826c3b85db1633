/*
 * Binds each @BindView field of AuthDvcActivity to the view with the matching id, and clears those
 * fields again on unbind. The one-argument constructor searches the activity's decor view.
 * Utils.findRequiredView throws when an id is missing, and its message names the field. unbind may
 * run only once: it drops target first, so a second call throws.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class AuthDvcActivity_ViewBinding implements Unbinder {

    private AuthDvcActivity target;

    public AuthDvcActivity_ViewBinding(AuthDvcActivity target) {
        // The decor view holds the content set by setContentView, so binding must come after the
        // layout is set, as it does in onCreate.
        this(target, target.getWindow().getDecorView());
    }

    public AuthDvcActivity_ViewBinding(AuthDvcActivity target, View source) {
        this.target = target;

        target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
        target.tvBrand = Utils.findRequiredViewAsType(source, R.id.tv_brand, "field 'tvBrand'", TextView.class);
        target.tvColor = Utils.findRequiredViewAsType(source, R.id.tv_color, "field 'tvColor'", TextView.class);
        target.ivDlca = Utils.findRequiredViewAsType(source, R.id.iv_dlca, "field 'ivDlca'", ImageView.class);
        // rb2 is bound apart from rgSeat because doLoad checks it by id when the server reports 5
        // seats.
        target.rb2 = Utils.findRequiredViewAsType(source, R.id.rb_2, "field 'rb2'", RadioButton.class);
        target.rgSeat = Utils.findRequiredViewAsType(source, R.id.rg_seat, "field 'rgSeat'", RadioGroup.class);
        target.ivVlca = Utils.findRequiredViewAsType(source, R.id.iv_vlca, "field 'ivVlca'", ImageView.class);
        target.ivVlcb = Utils.findRequiredViewAsType(source, R.id.iv_vlcb, "field 'ivVlcb'", ImageView.class);
        target.llResult = Utils.findRequiredViewAsType(source, R.id.ll_result, "field 'llResult'", LinearLayout.class);
        target.tvCno = Utils.findRequiredViewAsType(source, R.id.tv_cno, "field 'tvCno'", TextView.class);
        target.tvSeat = Utils.findRequiredViewAsType(source, R.id.tv_seat, "field 'tvSeat'", TextView.class);
        target.tvFget = Utils.findRequiredViewAsType(source, R.id.tv_fget, "field 'tvFget'", TextView.class);
        target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is nulled before the views are cleared, so
        // a repeat call hits the null check.
        AuthDvcActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field leaves the activity with no view references after unbinding.
        target.container = null;
        target.tvBrand = null;
        target.tvColor = null;
        target.ivDlca = null;
        target.rb2 = null;
        target.rgSeat = null;
        target.ivVlca = null;
        target.ivVlcb = null;
        target.llResult = null;
        target.tvCno = null;
        target.tvSeat = null;
        target.tvFget = null;
        target.btnSubmit = null;
    }

}
