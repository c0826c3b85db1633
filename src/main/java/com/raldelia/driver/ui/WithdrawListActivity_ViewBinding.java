/*
 * Binds the withdrawal list screen's refresh layout and record list to its fields by view id, and
 * nulls them on unbind. A second unbind throws because the target reference is already gone.
 */
package com.raldelia.driver.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class WithdrawListActivity_ViewBinding implements Unbinder {
    private WithdrawListActivity target;

    public WithdrawListActivity_ViewBinding(WithdrawListActivity target) {
        // Without an explicit view, the ids are looked up in the whole window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public WithdrawListActivity_ViewBinding(WithdrawListActivity target, View source) {
        this.target = target;

        target.slWlist = Utils.findRequiredViewAsType(source, R.id.sl_wlist, "field 'slWlist'", SwipeRefreshLayout.class);
        target.rvWlist = Utils.findRequiredViewAsType(source, R.id.rv_wlist, "field 'rvWlist'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        WithdrawListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.slWlist = null;
        target.rvWlist = null;
    }
}
