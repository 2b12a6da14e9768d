package app.player.listener;

import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;
import com.ixridex.master.R;
import com.ixridex.master.activity.SeriesPlayerActivity;

/**
 * Opens the series player's change-password dialog. Unlike the live menu's variant, the old value
 * is checked against the stored user code.
 */
public class ChangePasswordClickListener implements View.OnClickListener {
    public final SeriesPlayerActivity activity;

    public ChangePasswordClickListener(SeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        SeriesPlayerActivity seriesPlayerActivity = this.activity;
        MessageDialog.Builder builder = new MessageDialog.Builder(seriesPlayerActivity);
        View view = seriesPlayerActivity.getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
        // The fields are stored on the activity so the positive-button handler can read them when
        // it fires.
        seriesPlayerActivity.secondEditText = (EditText) view.findViewById(R.id.codeET_old);
        seriesPlayerActivity.thirdEditText = (EditText) view.findViewById(R.id.codeET_new);
        seriesPlayerActivity.fourthEditText = (EditText) view.findViewById(R.id.codeET_new_two);
        ((TextView) view.findViewById(R.id.oldPasswordText)).setText(R.string.old_password);
        builder.contentView = view;
        builder.setTitle(R.string.change_Password);
        builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                String password1 = ChangePasswordClickListener.this.activity.secondEditText.getText().toString();
                String password2 = ChangePasswordClickListener.this.activity.thirdEditText.getText().toString();
                String password3 = ChangePasswordClickListener.this.activity.fourthEditText.getText().toString();
                SeriesPlayerActivity seriesActivity1 = ChangePasswordClickListener.this.activity;
                // The stored code is re-read on every attempt, so an earlier change in this
                // session is honoured. defaultPassword is the fallback when nothing is stored.
                seriesActivity1.defaultPassword = seriesActivity1.preferences.getString("user_code", seriesActivity1.defaultPassword);
                // Checks run in order and stop at the first failure, with a long toast and focus
                // on the offending field. The order is: any empty field, old value equal to the
                // stored code, new value different from old, confirmation equal to new.
                if (password1.isEmpty()) {
                    SeriesPlayerActivity seriesActivity2 = ChangePasswordClickListener.this.activity;
                    SecurityUtils.showToast(seriesActivity2.context, seriesActivity2.getString(R.string.Password_null), 1);
                    ChangePasswordClickListener.this.activity.secondEditText.requestFocus();
                } else if (password2.isEmpty()) {
                    SeriesPlayerActivity seriesActivity3 = ChangePasswordClickListener.this.activity;
                    SecurityUtils.showToast(seriesActivity3.context, seriesActivity3.getString(R.string.Password_null), 1);
                    ChangePasswordClickListener.this.activity.thirdEditText.requestFocus();
                } else if (password3.isEmpty()) {
                    SeriesPlayerActivity seriesActivi2 = ChangePasswordClickListener.this.activity;
                    SecurityUtils.showToast(seriesActivi2.context, seriesActivi2.getString(R.string.Password_null), 1);
                    ChangePasswordClickListener.this.activity.fourthEditText.requestFocus();
                } else if (!password1.equals(ChangePasswordClickListener.this.activity.defaultPassword)) {
                    SeriesPlayerActivity seriesActivity4 = ChangePasswordClickListener.this.activity;
                    SecurityUtils.showToast(seriesActivity4.context, seriesActivity4.getString(R.string.old_password_error), 1);
                    ChangePasswordClickListener.this.activity.secondEditText.requestFocus();
                } else if (password1.equals(password2)) {
                    SeriesPlayerActivity seriesActivity5 = ChangePasswordClickListener.this.activity;
                    SecurityUtils.showToast(seriesActivity5.context, seriesActivity5.getString(R.string.old_new_same_error), 1);
                    ChangePasswordClickListener.this.activity.thirdEditText.requestFocus();
                } else if (!password3.equals(password2)) {
                    SeriesPlayerActivity seriesActivity6 = ChangePasswordClickListener.this.activity;
                    SecurityUtils.showToast(seriesActivity6.context, seriesActivity6.getString(R.string.two_new_different), 1);
                    ChangePasswordClickListener.this.activity.fourthEditText.requestFocus();
                } else {
                    SeriesPlayerActivity seriesActivity7 = ChangePasswordClickListener.this.activity;
                    SecurityUtils.showToast(seriesActivity7.context, seriesActivity7.getString(R.string.change_Password_complete), 0);
                    CommonHelper.putStringAndDismiss(ChangePasswordClickListener.this.activity.preferences, "user_code", password2, dialog);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        MessageDialog dialog = builder.create();
        dialog.show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        Display d = this.activity.getWindowManager().getDefaultDisplay();
        attributes.dimAmount = 0.6f;
        // The dialog covers half of each display dimension. For example, 1920x1080 gives 960x540.
        attributes.width = (int) (((double) d.getWidth()) * 0.5d);
        attributes.height = (int) (((double) d.getHeight()) * 0.5d);
        CommonHelper.applyWindowParams(dialog, attributes, 2);
    }
}
