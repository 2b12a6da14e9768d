/*
 * Builds and shows a MessageDialog with old, new and confirm password fields on each click. The
 * positive button checks the entries against the stored code. When every check passes, it writes
 * the new code through CommonHelper.putStringAndDismiss. The negative button only closes the
 * dialog. Once shown, the dialog window is resized to half the display and the screen behind it is
 * dimmed.
 */
package app.player.listener;

import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixridex.master.R;
import com.ixridex.master.activity.Player;

import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;

/**
 * Click handler that opens the change-password dialog for the player lock code, saved under the
 * "user_code" preference.
 */
public class PlayerChangePasswordClickListener implements View.OnClickListener {
    public final Player player;

    public PlayerChangePasswordClickListener(Player player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        // A new builder and view are made on every click, so nothing typed in an earlier dialog
        // carries over.
        MessageDialog.Builder builder = new MessageDialog.Builder(player);
        // The three fields are stored on the player so the OK handler reads the text entered at
        // the time it is pressed.
        final View view = player.getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
        // These fields replace any left by an earlier dialog, so the OK handler always reads the
        // views of the newest dialog.
        player.oldPasswordEdit = (EditText) view.findViewById(R.id.codeET_old);
        player.newPasswordEdit = (EditText) view.findViewById(R.id.codeET_new);
        player.confirmPasswordEdit = (EditText) view.findViewById(R.id.codeET_new_two);
        TextView textView = (TextView) view.findViewById(R.id.oldPasswordText);
        textView.setText(R.string.old_password);
        builder.contentView = view;
        builder.setTitle(R.string.change_Password);
        builder.setPositiveButton(R.string.ok_str,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The values are taken exactly as typed, with no trimming, so a code made
                        // of spaces counts as non-empty.
                        final String oldPassword = player.oldPasswordEdit.getText().toString();
                        final String newPassword = player.newPasswordEdit.getText().toString();
                        final String confirmPassword = player.confirmPasswordEdit.getText().toString();
                        // The stored code is reloaded on every press; when none has been saved
                        // yet, the current defaultPassword is kept as the value to match.
                        player.defaultPassword = player.sp.getString("user_code", player.defaultPassword);
                        // Checks run in this order and stop at the first failure, which shows a
                        // toast and focuses the field at fault. Only the final branch saves and
                        // dismisses.
                        if (oldPassword.isEmpty()) {
                            SecurityUtils.showToast(player.context, player.getString(R.string.Password_null), Toast.LENGTH_LONG);
                            player.oldPasswordEdit.requestFocus();
                        } else if (newPassword.isEmpty()) {
                            SecurityUtils.showToast(player.context, player.getString(R.string.Password_null), Toast.LENGTH_LONG);
                            player.newPasswordEdit.requestFocus();
                        } else if (confirmPassword.isEmpty()) {
                            SecurityUtils.showToast(player.context, player.getString(R.string.Password_null), Toast.LENGTH_LONG);
                            player.confirmPasswordEdit.requestFocus();
                        } else if (!oldPassword.equals(player.defaultPassword)) {
                            SecurityUtils.showToast(player.context, player.getString(R.string.old_password_error), Toast.LENGTH_LONG);
                            player.oldPasswordEdit.requestFocus();
                        } else if (oldPassword.equals(newPassword)) {
                            SecurityUtils.showToast(player.context, player.getString(R.string.old_new_same_error), Toast.LENGTH_LONG);
                            player.newPasswordEdit.requestFocus();
                        } else if (!confirmPassword.equals(newPassword)) {
                            // The confirm field is compared last, so a mismatch shows only once
                            // the old code is right and the new one differs from it.
                            SecurityUtils.showToast(player.context, player.getString(R.string.two_new_different), Toast.LENGTH_LONG);
                            player.confirmPasswordEdit.requestFocus();
                        } else {
                            SecurityUtils.showToast(player.context, player.getString(R.string.change_Password_complete), Toast.LENGTH_SHORT);
                            // Saves newPassword under user_code in player.sp. defaultPassword is
                            // not updated here, but the next press reloads it from that
                            // preference.
                            CommonHelper.putStringAndDismiss(player.sp, "user_code", newPassword, dialog);
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel_str,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel discards the entries without saving anything.
                        dialog.dismiss();
                    }
                });
        MessageDialog dialog = builder.create();
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        // lp is the window's own attributes object; it is edited here and then passed to
        // applyWindowParams.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // d gives the size of the default display, from which the dialog's dimensions are derived.
        WindowManager m = player.getWindowManager();
        Display d = m.getDefaultDisplay();  // Determine the screen height and width
        // The 0.6 dim takes effect together with FLAG_DIM_BEHIND, which applyWindowParams receives
        // below.
        lp.dimAmount = 0.6f;  // Set the background opacity
        // Half the display in each direction, e.g. 1920x1080 gives a 960x540 dialog.
        lp.width = (int) (d.getWidth() * 0.5);  // Set width
        lp.height = (int) (d.getHeight() * 0.5);  // Set height
        CommonHelper.applyWindowParams(dialog, lp, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
