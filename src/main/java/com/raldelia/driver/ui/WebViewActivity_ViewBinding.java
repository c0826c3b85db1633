/*
 * Connects WebViewActivity's header and container views from its layout and routes clicks on the
 * back, finish and right-text views to the activity's single onViewClicked handler. The
 * constructor looks up each view under the given root and fails if one is missing. unbind reverses
 * every assignment and listener so the views no longer point back to the activity.
 */
package com.raldelia.driver.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raldelia.driver.R;

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;

    /**
     * Kept only so unbind can detach the click listeners set here; the target's own fields are
     * nulled separately.
     */
    private View ivBackView;
    private View ivFinishView;
    private View tvRightView;

    public WebViewActivity_ViewBinding(WebViewActivity target) {
        // Activities use their window's decor view as the root, so lookups cover the whole content
        // set by setContentView, which must run before this constructor.
        this(target, target.getWindow().getDecorView());
    }

    public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // The debouncing listener drops a click that arrives right after another, so rapid taps do
        // not run onViewClicked twice. Each of the three clickable views passes itself, so the
        // handler can tell them apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'progressBar'", ProgressBar.class);
        target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_finish, "field 'ivFinish' and method 'onViewClicked'");
        target.ivFinish = Utils.castView(view, R.id.iv_finish, "field 'ivFinish'", ImageView.class);
        ivFinishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onViewClicked'");
        target.tvRight = Utils.castView(view, R.id.tv_right, "field 'tvRight'", TextView.class);
        tvRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        WebViewActivity target = this.target;
        // unbind works once; a second call throws instead of running against a null target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.progressBar = null;
        target.flContainer = null;
        target.ivFinish = null;
        target.tvRight = null;

        ivBackView.setOnClickListener(null);
        ivBackView = null;
        ivFinishView.setOnClickListener(null);
        ivFinishView = null;
        tvRightView.setOnClickListener(null);
        tvRightView = null;
    }
}
