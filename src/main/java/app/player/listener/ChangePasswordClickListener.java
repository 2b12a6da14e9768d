/*
 * Builds and shows the series player's change-password dialog when a view is clicked. The three
 * EditText fields are stored on the activity so that the OK button's listener can read them later.
 * That listener checks the inputs in a fixed order. On the first failure it shows a toast and
 * moves focus to the failing field. Only on success does it pass the new password, the "user_code"
 * preference key and the dialog to CommonHelper. The dialog is sized and dimmed after show().
 */
package app.player.listener;

import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;
import com.ixridex.master.R;
import com.ixridex.master.activity.SeriesPlayerActivity;

public class ChangePasswordClickListener implements View.OnClickListener {
    /**
     * Activity whose fields and preferences the dialog reads and writes.
     */
    public final SeriesPlayerActivity activity;

    public ChangePasswordClickListener(SeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
        // These are stored on the activity rather than in locals so the positive-button listener
        // below can read the text when OK is pressed.
        activity.passwordInput = (EditText) view.findViewById(R.id.codeET_old);
        activity.newPasswordInput = (EditText) view.findViewById(R.id.codeET_new);
        activity.confirmPasswordInput = (EditText) view.findViewById(R.id.codeET_new_two);
        ((TextView) view.findViewById(R.id.oldPasswordText)).setText(R.string.old_password);
        builder.contentView = view;
        builder.setTitle(R.string.change_Password);
        builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                String oldPassword = activity.passwordInput.getText().toString();
                String newPassword = activity.newPasswordInput.getText().toString();
                String confirmPassword = activity.confirmPasswordInput.getText().toString();
                // Reloaded from preferences on every OK press, with the current value as the
                // fallback, so the old password is checked against whatever an earlier change
                // saved.
                activity.defaultPassword = activity.preferences.getString("user_code", activity.defaultPassword);
                // Checks run in this order: empty fields first, then the old password, then old
                // equal to new, then the confirmation. For example, with stored "1234", old "1234"
                // and new "1234", it stops at the same-password error before the confirmation is
                // looked at. The failure branches do not dismiss the dialog themselves.
                if (oldPassword.isEmpty()) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                    activity.passwordInput.requestFocus();
                } else if (newPassword.isEmpty()) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                    activity.newPasswordInput.requestFocus();
                } else if (confirmPassword.isEmpty()) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                    activity.confirmPasswordInput.requestFocus();
                } else if (!oldPassword.equals(activity.defaultPassword)) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.old_password_error), Toast.LENGTH_LONG);
                    activity.passwordInput.requestFocus();
                } else if (oldPassword.equals(newPassword)) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.old_new_same_error), Toast.LENGTH_LONG);
                    activity.newPasswordInput.requestFocus();
                } else if (!confirmPassword.equals(newPassword)) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.two_new_different), Toast.LENGTH_LONG);
                    activity.confirmPasswordInput.requestFocus();
                } else {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.change_Password_complete), Toast.LENGTH_SHORT);
                    // Only this branch passes the dialog on, together with the "user_code" key
                    // that the reload above reads back.
                    CommonHelper.putStringAndDismiss(activity.preferences, "user_code", newPassword, dialog);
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
        // Window attributes are adjusted after show(). Dimming is 0.6 and the size is half the
        // display in each direction, so a 1920x1080 display gives a 960x540 dialog.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        Display d = this.activity.getWindowManager().getDefaultDisplay();
        attributes.dimAmount = 0.6f;
        attributes.width = (int) (((double) d.getWidth()) * 0.5d);
        attributes.height = (int) (((double) d.getHeight()) * 0.5d);
        CommonHelper.applyWindowParams(dialog, attributes, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
