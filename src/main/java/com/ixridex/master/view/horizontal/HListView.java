/*
 * Lays an adapter's views side by side in a single LinearLayout held by the scroll view.
 * setAdapter moves the DataSetObserver to the new adapter and calls fillItems, which the observer
 * also calls on every data change. fillItems reuses the views in place by position, trims the
 * surplus, and gives each view a click listener that holds its position. A click reports that
 * position with the adapter's id for it, read when the click happens.
 */
package com.ixridex.master.view.horizontal;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * One horizontal row of an adapter's views (the season tabs of the series detail). Each item is
 * focusable, so the D-pad moves between items and the row scrolls to the focused one; a click
 * or OK/ENTER on an item reports it to the OnHorizontalItemClickListener. The row is rebuilt
 * whenever the adapter's data changes.
 */
public class HListView extends HorizontalScrollView {
    public final LinearLayout itemContainer;
    public ListAdapter adapter;
    public AdapterView.OnHorizontalItemClickListener onItemClickListener;

    /**
     * A change and an invalidation rebuild the row in the same way.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView holds one direct child; the container wraps its width so it can
        // grow wider than the view and scroll.
        addView(itemContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the adapter's views, replacing any earlier adapter; null empties the row.
     */
    public void setAdapter(ListAdapter adapter) {
        // Unregistering first keeps the old adapter from rebuilding this row after it has been
        // replaced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        fillItems();
    }

    public void setOnItemClickListener(AdapterView.OnHorizontalItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Binds one view per adapter item. The views in place are handed back to the adapter for
     * reuse, so a focused item keeps its focus across a redraw.
     */
    private void fillItems() {
        // A null adapter counts as zero items, so the trim below removes every view.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int position = 0; position < count; position++) {
            View old = position < itemContainer.getChildCount() ? itemContainer.getChildAt(position) : null;
            View item = adapter.getView(position, old, itemContainer);
            // When the adapter returns a different view, that view takes the old one's place at
            // the same position.
            if (item != old) {
                if (old != null) {
                    itemContainer.removeViewAt(position);
                }
                itemContainer.addView(item, position);
            }
            // Focusable and clickable, the item turns OK/ENTER and taps into a click.
            item.setFocusable(true);
            item.setClickable(true);
            // A fresh listener on each bind keeps the reported position equal to the item's
            // current place.
            item.setOnClickListener(new ItemClickListener(position));
        }
        // E.g. five views in place and three items: the two views at positions 3 and 4 are
        // removed.
        if (itemContainer.getChildCount() > count) {
            itemContainer.removeViews(count, itemContainer.getChildCount() - count);
        }
    }

    private final class ItemClickListener implements View.OnClickListener {
        private final int position;

        ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                // The id is read at click time, so it follows the adapter's current data.
                onItemClickListener.onItemClick(HListView.this, view, position, adapter.getItemId(position));
            }
        }
    }
}
