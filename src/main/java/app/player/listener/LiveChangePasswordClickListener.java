/*
 * Builds and shows a half-screen dialog for changing the live player's lock code. The click
 * inflates the three-field layout and labels the first field as the old password. It stores the
 * three EditTexts on the activity so the OK handler can read them later. On OK the handler
 * re-reads the stored code and runs a fixed chain of checks; each check stops at the first failure
 * with a toast and focus on that field. Only a passing chain saves the new code under "user_code"
 * through the helper that also dismisses; Cancel just dismisses.
 */
package app.player.listener;

import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;

import com.ixridex.master.R;
import com.ixridex.master.activity.LivePlayerActivity;

public class LiveChangePasswordClickListener implements View.OnClickListener{
    private final LivePlayerActivity activity;

    public LiveChangePasswordClickListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View passwordDialogLayout = inflater.inflate(R.layout.lock_set_password_code_input_dialog, null);
        // The fields live on the activity rather than in locals. Each click replaces them, so the
        // OK handler always reads the most recently inflated dialog's fields.
        activity.oldPasswordEdit = (EditText) passwordDialogLayout.findViewById(R.id.codeET_old);
        activity.newPasswordEdit = (EditText) passwordDialogLayout.findViewById(R.id.codeET_new);
        activity.newPasswordConfirmEdit = (EditText) passwordDialogLayout.findViewById(R.id.codeET_new_two);
        TextView oldPasswordText = passwordDialogLayout.findViewById(R.id.oldPasswordText);
        oldPasswordText.setText(R.string.old_password);
        builder.contentView = passwordDialogLayout;
        builder.setTitle(R.string.change_Password);
        builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String oldPassword = activity.oldPasswordEdit.getText().toString();
                String newPassword = activity.newPasswordEdit.getText().toString();
                String twoNewPassword = activity.newPasswordConfirmEdit.getText().toString();
                // When no code is stored, the current defaultCode is kept, so the first change
                // compares against that built-in value.
                activity.defaultCode = activity.preferences.getString("user_code", activity.defaultCode); //  每次要取出SHARE中的数据，如果更改了数据。
                // Checks run in a fixed order: empty fields first, then the old code, then old
                // against new, then the confirmation. For example, a correct old code with new
                // "1234" and confirm "1243" passes every check but the last and focuses the
                // confirm field.
                if (oldPassword.isEmpty()) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                    activity.oldPasswordEdit.requestFocus();
                } else if (newPassword.isEmpty()) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                    activity.newPasswordEdit.requestFocus();
                } else if (twoNewPassword.isEmpty()) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                    activity.newPasswordConfirmEdit.requestFocus();
                } else if (!oldPassword.equals(activity.defaultCode)) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.old_password_error), Toast.LENGTH_LONG);
                    activity.oldPasswordEdit.requestFocus();
                } else if (oldPassword.equals(newPassword)) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.old_new_same_error), Toast.LENGTH_LONG);
                    activity.newPasswordEdit.requestFocus();
                } else if (!twoNewPassword.equals(newPassword)) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.two_new_different), Toast.LENGTH_LONG);
                    activity.newPasswordConfirmEdit.requestFocus();
                } else {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.change_Password_complete), Toast.LENGTH_SHORT);
                    // Only this branch calls the save-and-dismiss helper. The failure branches
                    // dismiss nothing themselves.
                    CommonHelper.putStringAndDismiss(activity.preferences, "user_code", newPassword, dialogInterface);

                }
            }
        });
        builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
dialogInterface.dismiss();
            }
        });
        MessageDialog dialog = builder.create();
        dialog.show();
        // The width and height are half the default display each way, e.g. 1920x1080 gives a
        // 960x540 dialog.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // The 0.6 darkening behind the dialog only shows because FLAG_DIM_BEHIND is passed along
        // below.
        layoutParams.dimAmount = 0.6f;
        layoutParams.width = (int)(display.getWidth()*0.5); //设置宽度
        layoutParams.height = (int)(display.getHeight()*0.5); //设置高度

        // The adjusted params and the dim flag are handed to the shared helper together.
        CommonHelper.applyWindowParams(dialog, layoutParams, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }
}
