package app.player.listener;

import com.ixridex.master.activity.SeriesPlayerActivity;
import com.ixridex.master.view.horizontal.AdapterView;

/**
 * Holds the series player activity for horizontal item clicks.
 */
public class SeriesListener implements AdapterView.OnHorizontalItemClickListener {
    public final SeriesPlayerActivity activity;

    public SeriesListener(SeriesPlayerActivity activity) {
        this.activity = activity;
    }
}
