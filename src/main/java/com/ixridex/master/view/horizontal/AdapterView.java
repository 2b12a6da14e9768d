/*
 * Serves only as a namespace for the click callback of HListView; the private constructor keeps it
 * from being instantiated. HListView passes itself as parent, so a listener can reach its adapter.
 */
package com.ixridex.master.view.horizontal;

import android.view.View;

/**
 * Holds the item click callback of HListView.
 */
public final class AdapterView {

    private AdapterView() {
    }

    /**
     * Called when an item of an HListView is clicked, or OK/ENTER is pressed on it.
     */
    public interface OnHorizontalItemClickListener {
        /**
         * @param parent   the list that holds the item
         * @param view     the item's view
         * @param position the item's position in the adapter
         * @param id       the adapter's id for that position
         */
        void onItemClick(HListView parent, View view, int position, long id);
    }
}
