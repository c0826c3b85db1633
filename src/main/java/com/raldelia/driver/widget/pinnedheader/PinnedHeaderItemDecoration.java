/*
 * After the list's children are drawn, finds the adapter position of the first attached child,
 * walks back to the nearest pinned position, binds that row into one cached ViewHolder and paints
 * it at the top, inside the padding. If the next pinned row is visible and overlaps that area, the
 * drawing shifts up by the overlap.
 */
package com.raldelia.driver.widget.pinnedheader;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 把第一个可见行所在分组的标题行画在列表顶部；下一个标题行顶上来时把它往上推。
 * 标题视图由适配器自己创建和绑定 (createViewHolder / bindViewHolder)，只画不接收点击。
 */
public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Reused while the header's view type stays the same; a different type creates a new holder.
     */
    private RecyclerView.ViewHolder headerHolder;
    private int headerViewType = -1;

    @Override
    @SuppressWarnings("unchecked")
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!(parent.getAdapter() instanceof PinnedHeaderAdapter)) {
            return;
        }
        PinnedHeaderAdapter<RecyclerView.ViewHolder> adapter = (PinnedHeaderAdapter<RecyclerView.ViewHolder>) parent.getAdapter();
        int count = adapter.getItemCount();
        int firstPosition = RecyclerView.NO_POSITION;
        // Children being removed in animations can report NO_POSITION, so the first child with a
        // real position is used.
        for (int i = 0; i < parent.getChildCount(); i++) {
            firstPosition = parent.getChildAdapterPosition(parent.getChildAt(i));
            if (firstPosition != RecyclerView.NO_POSITION) {
                break;
            }
        }
        if (firstPosition == RecyclerView.NO_POSITION || firstPosition >= count) {
            return;
        }
        // 第一个可见行及其上方最近的标题行
        int headerPosition = firstPosition;
        while (headerPosition >= 0 && !adapter.isPinnedPosition(headerPosition)) {
            headerPosition--;
        }
        // Rows before the first pinned position have no header to show.
        if (headerPosition < 0) {
            return;
        }
        View header = bindHeader(parent, adapter, headerPosition);

        // 紧随其后的标题行若已进入标题区域，就把固定的标题往上推
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > headerPosition && position < count && adapter.isPinnedPosition(position)) {
                int top = child.getTop() - parent.getPaddingTop();
                // E.g. a 60px header and the next header's top at 40px give an offset of -20,
                // pushing the pinned header up by 20px.
                if (top < header.getHeight()) {
                    offset = Math.min(0, top - header.getHeight());
                }
                break;
            }
        }
        c.save();
        // The header was laid out at (0, 0), so the canvas is moved to the padding corner before
        // drawing.
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
        header.draw(c);
        c.restore();
    }

    private View bindHeader(RecyclerView parent, PinnedHeaderAdapter<RecyclerView.ViewHolder> adapter, int position) {
        int viewType = adapter.getItemViewType(position);
        if (headerHolder == null || headerViewType != viewType) {
            headerHolder = adapter.createViewHolder(parent, viewType);
            headerViewType = viewType;
        }
        // Bound again on every draw, so the header follows the current data at its position.
        adapter.bindViewHolder(headerHolder, position);
        View header = headerHolder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // A fixed positive layout height is used exactly; wrap_content and match_parent are
        // negative values and measure unbounded.
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }
}
