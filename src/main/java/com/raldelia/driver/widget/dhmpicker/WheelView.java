/*
 * A touch-driven picker drawn straight onto a canvas: the adapter supplies row text, currentItem
 * is the centre row, and dragOffset holds the part of a drag shorter than one row. Touch moves
 * turn whole rows into setCurrentItem calls, which wrap or clamp the index and notify the changing
 * listeners; onDraw then paints the rows around the centre, shifted by the leftover offset.
 * itemHeight is fixed at twice the text size and sets both the layout and the drag step.
 */
package com.raldelia.driver.widget.dhmpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: 画出几行文字，中间一行为当前项；上下拖动一行的高度，当前项就变化一项
 * (手指上移 = 下一项)。循环模式下首尾相接，否则停在两端。
 */
public class WheelView extends View {
    private WheelAdapter adapter;
    private int visibleItems = 5;
    private boolean cyclic = false;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemHeight;

    /** 上次触摸的 y，以及尚未换算成整行的拖动距离 */
    private float lastY;
    private float dragOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(2);
        // Set once here from the 18sp text size, e.g. a 20px text size gives 40px rows.
        itemHeight = (int) (textPaint.getTextSize() * 2);
    }

    /**
     * 换适配器后当前项回到 0，保证下标落在新列表内。
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The reset is silent: listeners are not told.
        currentItem = 0;
        dragOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 一行的高度(像素)，拖动这么远当前项变化一项 */
    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * 循环时取模，否则限定在 0..count-1；值变化时通知监听者 (旧值, 新值)。
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // The double modulo keeps negative values in range, e.g. count 30 and index -1 give
            // 29; without cycling, 35 is clamped to 29.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // A value that is repeated or clamps to the same row notifies nobody, but the view still
        // redraws.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates over a copy, so a listener may add listeners during notification without
            // breaking the loop.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is at least that of "0000" and grows to the widest non-null item, so every item is
        // asked for its text on each measure.
        float maxText = textPaint.measureText("0000");
        for (int i = 0; i < itemsCount(); i++) {
            String text = adapter.getItem(i);
            if (text != null) {
                maxText = Math.max(maxText, textPaint.measureText(text));
            }
        }
        // One itemHeight is added to the text width as room at the sides.
        int width = (int) maxText + itemHeight + getPaddingLeft() + getPaddingRight();
        // Height fits exactly visibleItems rows, e.g. 5 rows of 40px plus padding.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // 当前行上下两条分隔线
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }
        // Moves the baseline by half the ascent-to-descent span, so the text is centred vertically
        // on each row's centre.
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2f;
        // One row past the visible half on each side, so a row sliding in during a drag is already
        // drawn; with 5 visible rows, i runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // Cyclic wheels wrap off-list rows to the other end; otherwise those slots stay
                // empty.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // dragOffset moves every row together, so the unfinished part of a drag shows as it
            // happens.
            canvas.drawText(text, centerX, centerY + i * itemHeight + dragOffset + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the gesture once it starts here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // The cast truncates toward zero, so only whole rows move: with 40px rows, a
                // -100px offset gives -2 steps, leaves -20px and moves two rows forward.
                int steps = (int) (dragOffset / itemHeight);
                if (steps != 0) {
                    dragOffset -= steps * itemHeight;
                    // 手指下移显示前面的项，上移显示后面的项
                    scrollItems(-steps);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 剩余距离超过半行就再走一项
                if (Math.abs(dragOffset) > itemHeight / 2f) {
                    // E.g. with 40px rows, a -24px remainder steps one row forward, while -16px
                    // snaps back.
                    scrollItems(dragOffset > 0 ? -1 : 1);
                }
                // Cleared on both up and cancel, so the wheel always comes to rest on a whole row.
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** 非循环时到了两端丢弃余下的拖动距离，避免停在半行 */
    private void scrollItems(int delta) {
        int target = currentItem + delta;
        // The index itself is clamped in setCurrentItem; this only clears the leftover offset.
        if (!cyclic && (target < 0 || target >= itemsCount())) {
            dragOffset = 0;
        }
        setCurrentItem(target);
    }
}
