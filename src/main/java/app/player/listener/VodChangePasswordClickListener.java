/*
 * Opens a dialog for changing the child-lock PIN. The three inputs of the inflated layout are
 * bound to the activity's shared EditText fields. The OK handler checks them against the PIN saved
 * under "user_code", falling back to activity.defaultPin, and writes the new value through
 * CommonHelper. The dialog window is resized and dimmed after show(), using the attributes of the
 * window that now exists.
 */
package app.player.listener;

import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixridex.master.R;
import com.ixridex.master.activity.VodPlayerActivity;

import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;

/**
 * Changes the child-lock PIN stored under "user_code", checking it against the current value.
 */
public class VodChangePasswordClickListener implements View.OnClickListener {
    public final VodPlayerActivity activity;

    public VodChangePasswordClickListener(VodPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The builder gathers the content view, title and buttons; create() below turns them into
        // the dialog.
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        View layout = activity.getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
        // These activity fields are rebound to this layout, so the button handlers read whichever
        // such dialog was inflated last.
        activity.passwordInput = (EditText) layout.findViewById(R.id.codeET_old);
        activity.newPasswordInput = (EditText) layout.findViewById(R.id.codeET_new);
        activity.confirmPasswordInput = (EditText) layout.findViewById(R.id.codeET_new_two);
        ((TextView) layout.findViewById(R.id.oldPasswordText)).setText(R.string.old_password);
        builder.contentView = layout;
        builder.setTitle(R.string.change_Password);
        // Example: the saved PIN is "1234", and the user enters old "1234", then "5678" twice.
        // Every check passes and "5678" is saved. Any failed check leaves the dialog open with the
        // typed text kept.
        builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String oldPassword = activity.passwordInput.getText().toString();
                String newPassword = activity.newPasswordInput.getText().toString();
                String confirmPassword = activity.confirmPasswordInput.getText().toString();
                // Re-read at click time so a PIN saved since the dialog opened is used.
                activity.defaultPin = activity.preferences.getString("user_code", activity.defaultPin);
                // Checks run in a fixed order: empty fields first, then the old PIN, then new
                // equal to old, then confirmation equal to new. Focus moves to the field that
                // failed.
                if (oldPassword.isEmpty()) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                    activity.passwordInput.requestFocus();
                } else if (newPassword.isEmpty()) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                    activity.newPasswordInput.requestFocus();
                } else if (confirmPassword.isEmpty()) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                    activity.confirmPasswordInput.requestFocus();
                } else if (!oldPassword.equals(activity.defaultPin)) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.old_password_error), Toast.LENGTH_LONG);
                    activity.passwordInput.requestFocus();
                } else if (oldPassword.equals(newPassword)) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.old_new_same_error), Toast.LENGTH_LONG);
                    activity.newPasswordInput.requestFocus();
                } else if (!confirmPassword.equals(newPassword)) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.two_new_different), Toast.LENGTH_LONG);
                    activity.confirmPasswordInput.requestFocus();
                } else {
                    // The success toast is short, while the error toasts above are long.
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.change_Password_complete), Toast.LENGTH_SHORT);
                    // Saving and dismissing happen only when every check passes. Otherwise the
                    // dialog stays open.
                    CommonHelper.putStringAndDismiss(activity.preferences, "user_code", newPassword, dialog);
                }
            }
        });
        // Cancel closes the dialog without writing to the preferences or changing defaultPin.
        builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        MessageDialog changePasswordDialog = builder.create();
        changePasswordDialog.show();
        // The attributes come from the window of the dialog just shown and are changed in place
        // before they are applied.
        WindowManager.LayoutParams params = changePasswordDialog.getWindow().getAttributes();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // With FLAG_DIM_BEHIND set, 0.6 darkens the content behind the dialog by 60 percent.
        params.dimAmount = 0.6f;
        // Half of each screen side. For example, 1920x1080 gives 960x540.
        params.width = (int) (display.getWidth() * 0.5);
        params.height = (int) (display.getHeight() * 0.5);
        // The changed attributes and the dim flag go in together, because dimAmount has no effect
        // without FLAG_DIM_BEHIND.
        CommonHelper.applyWindowParams(changePasswordDialog, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
