/*
 * Wires MainActivity's route panel, car number text, swipe-refresh container and route list to
 * their layout ids, and releases them in unbind. The one-argument constructor uses the window's
 * decor view as the search root, so it finds these views only after setContentView has installed
 * the layout, which is the order onCreate keeps. The bindings can be cleared once; a second unbind
 * throws.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the root of the whole window, so the search covers the full content
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // A missing id or a view of another class makes findRequiredViewAsType throw, so the layout
    // must contain all four.
    target.rlRoute = Utils.findRequiredViewAsType(source, R.id.rl_route, "field 'rlRoute'", RelativeLayout.class);
    target.tvCno = Utils.findRequiredViewAsType(source, R.id.tv_cno, "field 'tvCno'", TextView.class);
    target.slRoute = Utils.findRequiredViewAsType(source, R.id.sl_route, "field 'slRoute'", SwipeRefreshLayout.class);
    target.rvRoute = Utils.findRequiredViewAsType(source, R.id.rv_route, "field 'rvRoute'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlRoute = null;
    target.tvCno = null;
    target.slRoute = null;
    target.rvRoute = null;
  }
}
