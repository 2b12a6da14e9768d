/*
 * Clicking shows a plain dialog titled with the introduction string, whose message is the "plot"
 * entry of the static seriesInfo map.
 */
package app.player.listener;

import android.app.AlertDialog;
import android.view.View;

import com.ixridex.master.R;
import com.ixridex.master.activity.SeriesPlayerActivity;

public class SeriesIntroClickListener implements View.OnClickListener {
    private final SeriesPlayerActivity activity;

    public SeriesIntroClickListener(SeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity.context).setTitle(activity.getString(R.string.introduction)).setMessage(SeriesPlayerActivity.seriesInfo.get("plot")).create().show();
    }
}
