/*
 * Key handler on the series poster grid that adds wrapping and leaving to D-pad moves. It works
 * out the row count from channelList and the column count. It then asks the activity whether
 * itemPosition is at the end of a row, at the start of a row or on the last row, and either moves
 * the selection or closes the grid. Only key-down events act, and itemPosition comes from
 * SeriesSelectListener.
 */
package app.player.listener;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.ixridex.master.activity.SeriesPlayerActivity;

/**
 * D-pad paging of the series grid, the series form of VodKeyListener.
 */
public class SeriesKeyListener implements View.OnKeyListener {
    private final SeriesPlayerActivity activity;

    public SeriesKeyListener(SeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        GridView gv = activity.channelGrid;
        int totalItems = SeriesPlayerActivity.channelList.size();
        int numCols = activity.channelGrid.getNumColumns();
        int currentPos = activity.itemPosition;
        // Ceiling division: 10 items in 4 columns give 3 rows.
        int totalRows;
        if (totalItems % numCols == 0) {
            totalRows = totalItems / numCols;
        } else {
            totalRows = totalItems / numCols + 1;
        }

        boolean isPageEnd = activity.isPageEnd(totalRows, numCols, currentPos);
        boolean isPageStart = activity.isPageStart(totalRows, numCols, currentPos);
        // The result of this call is ignored.
        activity.isIndexBelow(currentPos, numCols);
        boolean isLastPage = activity.isOnPage(totalRows, numCols, currentPos);

        // These branches change the selection but do not return, so the same key still goes on to
        // the grid's own handling afterwards.
        if (isPageEnd) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Right at the end of a row steps on to the next item.
                gv.setSelection(currentPos + 1);
            }
        }

        if (isLastPage) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Down on the last row wraps to the same column in the first row.
                gv.setSelection(currentPos - (totalRows - 1) * numCols);
            }
        }

        if (isPageStart) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                // restoreCurrentList closes the grid, and returning true keeps the grid from also
                // moving left.
                activity.restoreCurrentList();
                return true;
            }
        }

        // Right on the last item wraps to the first item.
        if (currentPos == totalItems - 1) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                // For example, with 10 items, position 9 wraps to 0.
                gv.setSelection(0);
            }
        }

        // Back, like Left at the start of a row, closes the grid and consumes the key. Every other
        // key returns false, so the grid still handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.restoreCurrentList();
            return true;
        }

        return false;
    }
}
