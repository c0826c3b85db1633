/*
 * Adds nothing to RecyclerView: each constructor passes its arguments straight to the matching
 * super constructor, so layouts can name this type and get plain RecyclerView behaviour.
 */
package com.raldelia.driver.widget.pinnedheader;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 配合 PinnedHeaderAdapter 与 PinnedHeaderItemDecoration 使用的 RecyclerView。
 */
public class PinnedHeaderRecyclerView extends RecyclerView {

    public PinnedHeaderRecyclerView(@NonNull Context context) {
        super(context);
    }

    public PinnedHeaderRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
