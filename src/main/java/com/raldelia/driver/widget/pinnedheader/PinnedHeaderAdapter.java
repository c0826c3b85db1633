package com.raldelia.driver.widget.pinnedheader;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 带分组标题的适配器: isPinnedPosition 为 true 的行是标题行，
 * PinnedHeaderItemDecoration 把当前分组的标题行固定在列表顶部。
 */
public abstract class PinnedHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract boolean isPinnedPosition(int position);
}
