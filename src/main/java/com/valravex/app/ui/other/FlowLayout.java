/*
 * Measures and places children in rows with a two-pass measure. The first pass measures each
 * visible child and assigns it a row, stored in its LayoutParams.row, by summing widths against
 * the available width. The second pass re-measures children with MATCH_PARENT height to their
 * row's height. onLayout then walks the children in the same order and places them from the stored
 * row numbers alone, so it depends on the last onMeasure.
 */
package com.valravex.app.ui.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and wraps onto a new row when the next one doesn't fit,
 * or when its LayoutParams ask for a new line. A row is as tall as its tallest child; a child
 * with MATCH_PARENT height fills its row.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width the limit is Integer.MAX_VALUE, so rows break only where
        // newLine is set.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        List<Integer> rowHeights = new ArrayList<Integer>();
        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        // The first child of a row always stays on it, even when it is wider than maxWidth, so no
        // row is ever empty.
        boolean rowEmpty = true;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A negative lp.height (WRAP_CONTENT or MATCH_PARENT) is measured without a limit;
            // MATCH_PARENT children get their real height in the second pass.
            child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                    lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            // Example: with 280 px free and widths 100, 120 and 90, the row reaches 220, and 220 +
            // 90 = 310 > 280, so the third child starts row 1.
            if (!rowEmpty && (lp.newLine || rowWidth + child.getMeasuredWidth() > maxWidth)) {
                rowHeights.add(rowHeight);
                usedWidth = Math.max(usedWidth, rowWidth);
                rowWidth = 0;
                rowHeight = 0;
            }
            // The row index equals the number of rows already closed.
            lp.row = rowHeights.size();
            rowWidth += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            rowEmpty = false;
        }
        // The last row is never closed inside the loop, so it is added here.
        if (!rowEmpty) {
            rowHeights.add(rowHeight);
            usedWidth = Math.max(usedWidth, rowWidth);
        }

        // Children that fill their row can only be measured once the row height is known.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Each such child keeps its first-pass width and gets exactly its row's height; GONE
            // children are skipped because they have no row.
            if (child.getVisibility() != GONE && lp.height == LayoutParams.MATCH_PARENT) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(rowHeights.get(lp.row), MeasureSpec.EXACTLY));
            }
        }

        int totalHeight = 0;
        for (int height : rowHeights) {
            totalHeight += height;
        }
        // resolveSize caps the content size at the parent's limit when the spec is AT_MOST or
        // EXACTLY.
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The y position grows by each row's height, which equals the rowHeights value measured
        // for that row.
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int row = 0;
        int rowHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A change of row moves x back to the left padding and y down by the height of the row
            // just finished.
            if (lp.row != row) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
                row = lp.row;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // When this returns false, ViewGroup converts the params through generateLayoutParams
        // before adding the child.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only the width and height are copied, so newLine starts as false.
        return new LayoutParams(p.width, p.height);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * Read by onMeasure only; the XML constructor never sets it, so only setNewLine can turn
         * it on.
         */
        private boolean newLine;
        /**
         * The row the child was put in by the last measure.
         */
        private int row;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Starts a new row with this child, even if it would fit on the current one.
         */
        public void setNewLine(boolean newLine) {
            this.newLine = newLine;
        }
    }
}
