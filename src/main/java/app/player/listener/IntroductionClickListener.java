package app.player.listener;

import android.app.AlertDialog;
import android.view.View;

import com.ixridex.master.R;
import com.ixridex.master.activity.VodPlayerActivity;

/**
 * Shows the "plot" entry of activity.movieInfo in a plain dialog. A missing entry gives a null
 * message, so only the title appears.
 */
public class IntroductionClickListener implements View.OnClickListener{
    private final VodPlayerActivity activity;

    public IntroductionClickListener(VodPlayerActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        final AlertDialog synopisDialog = new AlertDialog.Builder(activity.context)
                .setTitle(activity.getString(R.string.introduction))
                .setMessage(activity.movieInfo.get("plot"))
                .create();
        synopisDialog.show();
    }
}
