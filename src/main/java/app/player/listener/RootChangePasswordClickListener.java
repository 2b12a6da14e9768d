/*
 * Shows the same half-screen change-code dialog as the live user-code variant, with two
 * differences. The first field is labelled as the root password, and it is checked against
 * activity.rootPassword instead of the stored user code. The three EditTexts are stored on the
 * activity so the OK handler can read them. Validation runs in a fixed order and stops at the
 * first failure with a toast and focus on that field. A pass writes the new value to "user_code",
 * so knowing the root code is enough to replace the user code.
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

public class RootChangePasswordClickListener implements View.OnClickListener{
    private final LivePlayerActivity activity;

    public RootChangePasswordClickListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View passwordDialogLayout = inflater.inflate(R.layout.lock_set_password_code_input_dialog, null);
        activity.oldPasswordEdit = (EditText) passwordDialogLayout.findViewById(R.id.codeET_old);
        activity.newPasswordEdit = (EditText) passwordDialogLayout.findViewById(R.id.codeET_new);
        activity.newPasswordConfirmEdit = (EditText) passwordDialogLayout.findViewById(R.id.codeET_new_two);
        TextView oldPasswordText = passwordDialogLayout.findViewById(R.id.oldPasswordText);
        // Only the label differs from the user-code dialog; the layout and field ids are shared.
        oldPasswordText.setText(R.string.root_text);
        builder.contentView = passwordDialogLayout;
        builder.setTitle(R.string.change_Password);
        builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String oldPassword = activity.oldPasswordEdit.getText().toString();
                String newPassword = activity.newPasswordEdit.getText().toString();
                String twoNewPassword = activity.newPasswordConfirmEdit.getText().toString();
                // Nothing is read from preferences here; rootPassword is compared exactly as it
                // stands on the activity.
                if (oldPassword.isEmpty()) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                    activity.oldPasswordEdit.requestFocus();
                } else if (newPassword.isEmpty()) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                    activity.newPasswordEdit.requestFocus();
                } else if (twoNewPassword.isEmpty()) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                    activity.newPasswordConfirmEdit.requestFocus();
                } else if (!oldPassword.equals(activity.rootPassword)) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.root_password_error), Toast.LENGTH_LONG);
                    activity.oldPasswordEdit.requestFocus();
                } else if (oldPassword.equals(newPassword)) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.root_new_same_error), Toast.LENGTH_LONG);
                    activity.newPasswordEdit.requestFocus();
                } else if (!twoNewPassword.equals(newPassword)) {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.two_new_different), Toast.LENGTH_LONG);
                    activity.newPasswordConfirmEdit.requestFocus();
                } else {
                    SecurityUtils.showToast(activity.context, activity.getString(R.string.change_Password_complete), Toast.LENGTH_LONG);
                    // Saves under "user_code", not under any root key, so rootPassword itself is
                    // never changed by this dialog.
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
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        Display display = activity.getWindowManager().getDefaultDisplay();
        layoutParams.dimAmount = 0.6f;
        // Half the display each way, e.g. 1280x720 gives 640x360.
        layoutParams.width = (int)(display.getWidth()*0.5); //设置宽度
        layoutParams.height = (int)(display.getHeight()*0.5); //设置高度

        CommonHelper.applyWindowParams(dialog, layoutParams, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }
}
