/*
 * Fills PoiQueryActivity's four view fields from its layout and clears them again on unbind. The
 * one-argument constructor searches from the window's decor view, so the activity's content view
 * must be set first; each lookup is required and typed to its field.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class PoiQueryActivity_ViewBinding implements Unbinder {
  private PoiQueryActivity target;

  public PoiQueryActivity_ViewBinding(PoiQueryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PoiQueryActivity_ViewBinding(PoiQueryActivity target, View source) {
    this.target = target;

    // rvPoint must exist here because initUI sets its adapter and layout manager right after
    // binding.
    target.rvPoint = Utils.findRequiredViewAsType(source, R.id.rv_point, "field 'rvPoint'", RecyclerView.class);
    target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
    target.tvCity = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'tvCity'", TextView.class);
    target.etKeyword = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'etKeyword'", EditText.class);
  }

  @Override
  public void unbind() {
    PoiQueryActivity target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPoint = null;
    target.llSearch = null;
    target.tvCity = null;
    target.etKeyword = null;
  }
}
