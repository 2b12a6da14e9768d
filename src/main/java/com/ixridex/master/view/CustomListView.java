/*
 * Measures a ListView to a whole number of rows instead of the height the layout gives.
 * setVisibleItemCount stores the count and asks for a new layout. onMeasure lets ListView measure
 * as usual, then replaces only the height, built from padding, one row's measured height and the
 * dividers, and capped by the parent's limit.
 */
package com.ixridex.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can be sized to show a set number of rows (LivePlayerActivity's channel list
 * shows ten).
 */
public class CustomListView extends ListView {
    /** Rows the list is sized for; 0 keeps the size the layout gives. */
    public int visibleItemCount;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sizes the list to show this many rows, each as tall as the first item, with the dividers
     * between them. The height never exceeds the room the parent offers.
     */
    public void setVisibleItemCount(int count) {
        this.visibleItemCount = count;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure runs first so that the width is known before a row is measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        // With no count, no adapter or no items, the height ListView chose stays.
        if (visibleItemCount <= 0 || adapter == null || adapter.getCount() == 0) {
            return;
        }
        // A row on screen already has its measured height; before the first layout one row is
        // made and measured.
        View row = getChildCount() > 0 ? getChildAt(0) : null;
        if (row == null) {
            row = adapter.getView(0, null, this);
            int rowWidth = getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight();
            // The row gets the list's inner width exactly and as much height as it wants.
            row.measure(MeasureSpec.makeMeasureSpec(Math.max(rowWidth, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        // E.g. ten rows of 40 px, 1 px dividers and 8 px padding at top and bottom give 16 + 400 +
        // 9 = 425.
        int height = getListPaddingTop() + getListPaddingBottom()
                + visibleItemCount * row.getMeasuredHeight()
                + (visibleItemCount - 1) * getDividerHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Under AT_MOST or EXACTLY the computed height is cut to the offered size; under
            // UNSPECIFIED it is kept whole.
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
