/*
 * Handles the VOD settings menu by branching on the row position. Rows 0 and 1 clear favorites or
 * recent items through their DAOs and then have the activity show the matching list. Row 2 shows
 * the activity's SettingsDialog with no dimming. Row 3 builds a PIN prompt. On a correct PIN, its
 * OK handler opens the child-lock dialog with a toggle and a change-PIN link. The prompt also has
 * its own change-password link, which checks the old value against activity.defaultKey. Several of
 * these dialogs share the activity's EditText fields, so the most recently inflated one decides
 * what each OK handler reads.
 */
package app.player.listener;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.Toast;

import com.ixridex.master.R;
import com.ixridex.master.activity.VodPlayerActivity;

import app.database.dao.RecentVodDao;
import app.database.dao.VodFavDao;
import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;

/**
 * Handles the VOD settings menu by row: 0 clears favorites, 1 clears recent items, 2 opens the
 * settings dialog, and 3 opens the child-lock PIN prompt.
 */
public class VodMenuItemClickListener implements AdapterView.OnItemClickListener {
    public final VodPlayerActivity activity;

    public VodMenuItemClickListener(VodPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position outside 0 to 3 matches no branch, and the click does nothing.
        if (position == 0) {
            // Favorites are cleared only in "vod" mode, but the toast and the favorites refresh
            // below always run.
            if ("vod".equals(SecurityUtils.currentType)) {
                // loadItems runs after clearAll, so the DAO reloads from the cleared store before
                // the favorites are shown.
                VodFavDao dao = VodFavDao.getInstance(activity.context);
                dao.clearAll();
                dao.loadItems();
            }
            SecurityUtils.showToast(activity.context, activity.getString(R.string.del_sucss), Toast.LENGTH_SHORT);
            // This runs in every mode, so outside "vod" the same favorites list is shown again
            // with a success toast, although nothing was removed.
            VodPlayerActivity.showFavorites(activity);
        } else if (position == 1) {
            if ("vod".equals(SecurityUtils.currentType)) {
                // A new RecentVodDao is created here, while the favorites branch uses getInstance.
                // The first loadItems fills dao.items so that currentChannels can take that list.
                RecentVodDao dao = new RecentVodDao(activity.context);
                dao.loadItems();
                // currentChannels takes dao.items as loaded before clearAll.
                VodPlayerActivity.currentChannels = dao.items;
                dao.clearAll();
                dao.loadItems();
            }
            SecurityUtils.showToast(activity.context, activity.getString(R.string.del_sucss), Toast.LENGTH_SHORT);
            // Like the favorites branch, this shows the list in every mode, right after the toast.
            VodPlayerActivity.showRecent(activity);
        } else if (position == 2) {
            // Dialog attributes are changed after show(), so they apply to the window that already
            // exists.
            Dialog dialog = activity.new SettingsDialog(activity.context, R.style.MyDialog);
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // A dim amount of 0 keeps the content behind this dialog fully visible.
            params.dimAmount = 0f;
            dialog.getWindow().setAttributes(params);
            // The dim flag is added even with dimAmount at 0, so the window behind is dimmed by
            // nothing.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else if (position == 3) {
            // Row 3 builds the PIN prompt. The child-lock dialog can be reached only through the
            // OK handler of this prompt.
            MessageDialog.Builder builder = new MessageDialog.Builder(activity);
            View layout = activity.getLayoutInflater().inflate(R.layout.lock_code_input_dialog, null);
            TextView changePassword = (TextView) layout.findViewById(R.id.codeTV);
            // This link opens a password change that checks the old value against defaultKey,
            // not the saved PIN.
            changePassword.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// These builder and layout names hide the outer ones. This creates a separate
					// dialog on top of the PIN prompt, and the prompt stays open underneath.
					MessageDialog.Builder builder = new MessageDialog.Builder(activity);
		            View layout = activity.getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
		            // The activity's shared input fields are bound to this layout. Any later
		            // dialog that rebinds them changes what these buttons read.
		            activity.passwordInput = (EditText) layout.findViewById(R.id.codeET_old);
		            activity.newPasswordInput = (EditText) layout.findViewById(R.id.codeET_new);
		            activity.confirmPasswordInput = (EditText) layout.findViewById(R.id.codeET_new_two);
		            TextView oldTv = (TextView) layout.findViewById(R.id.oldPasswordText);
		            // The first field's label is root_text instead of old_password, because this
		            // dialog checks against defaultKey.
		            oldTv.setText(R.string.root_text);
		            
		            builder.contentView = layout;
		            builder.setTitle(R.string.change_Password);
		            // Example: the user types the defaultKey value as old and "4321" twice as new.
		            // All checks pass and "4321" is saved. The PIN prompt then accepts "4321",
		            // because it re-reads "user_code" on every press.
		            builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    String pass = activity.passwordInput.getText().toString();
		                    String passNone = activity.newPasswordInput.getText().toString();
		                    String two = activity.confirmPasswordInput.getText().toString();
		                    // Checks run in a fixed order: empty fields first, then the old value,
		                    // then new equal to old, then confirmation equal to new. Focus moves
		                    // to the first field that fails.
		                    if (pass.isEmpty()) {
		                        SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
		                        activity.passwordInput.requestFocus();
		                    } else if (passNone.isEmpty()) {
		                    	SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
		                        activity.newPasswordInput.requestFocus();
		                    } else if (two.isEmpty()) {
		                    	SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
		                        activity.confirmPasswordInput.requestFocus();
		                    } else if (!pass.equals(activity.defaultKey)) {
		                        SecurityUtils.showToast(activity.context, activity.getString(R.string.root_password_error), Toast.LENGTH_LONG);
		                        activity.passwordInput.requestFocus();
		                    } else if (pass.equals(passNone)) {
		                    	SecurityUtils.showToast(activity.context, activity.getString(R.string.root_new_same_error), Toast.LENGTH_LONG);
		                        activity.newPasswordInput.requestFocus();
		                    } else if (!two.equals(passNone)) {
		                    	SecurityUtils.showToast(activity.context, activity.getString(R.string.two_new_different), Toast.LENGTH_LONG);
		                        activity.confirmPasswordInput.requestFocus();
		                    } else {
		                    	// This success toast is long, while VodChangePasswordClickListener
		                    	// uses a short one.
		                    	SecurityUtils.showToast(activity.context, activity.getString(R.string.change_Password_complete), Toast.LENGTH_LONG);
		                        // The new value is saved under "user_code", the same key the PIN
		                        // prompt reads.
		                        CommonHelper.putStringAndDismiss(activity.preferences, "user_code", passNone, dialog);
		                    }
		                }
		            });
		            builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                }
		            });
		            // The window is sized after show(), the same way as the other change dialog:
		            // half of each display side, dimmed by 0.6.
		            MessageDialog changePasswordDialog = builder.create();
		            changePasswordDialog.show();
		            WindowManager.LayoutParams params = changePasswordDialog.getWindow().getAttributes();
		            Display display = activity.getWindowManager().getDefaultDisplay();
		            params.dimAmount = 0.6f;
		            // The dialog covers half of each screen side. For example, 1920x1080 gives
		            // 960x540.
		            params.width = (int) (display.getWidth() * 0.5);
		            params.height = (int) (display.getHeight() * 0.5);
		            CommonHelper.applyWindowParams(changePasswordDialog, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				}
            	
            });
            // The prompt's entry field is kept on the activity for the OK handler below. A later
            // prompt that rebinds codeInput changes what this handler reads.
            activity.codeInput = (EditText) layout.findViewById(R.id.codeET);
            builder.title = activity.getResources().getString(R.string.input_password);
            builder.contentView = layout;
            builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// Reads the stored PIN at click time, falling back to defaultPin, so a change
                	// made earlier is honored. The result is also written back into defaultPin.
                	activity.defaultPin = activity.preferences.getString("user_code", activity.defaultPin);
                    // Example: after "5678" has been saved under "user_code", typing "5678" opens
                    // the child-lock dialog, and the earlier value no longer matches.
                    if (activity.codeInput.getText().toString().equals(activity.defaultPin)) {
                        // The child-lock dialog is built from a new builder and layout, separate
                        // from the prompt's, and is shown before the prompt is dismissed.
                        MessageDialog.Builder childLockBuilder = new MessageDialog.Builder(activity);
                        View layout = activity.getLayoutInflater().inflate(R.layout.lock_show_dialog, null);
                        // The toggle's starting state must be set before its listener is attached
                        // at 139. Otherwise setting it would write the preference.
                        activity.toggleButton = (ToggleButton) layout.findViewById(R.id.lock_toggleButton);
                        activity.toggleButton.setVisibility(View.VISIBLE);
                        // This if/else sets the same state as
                        // setChecked(activity.childLockEnabled) would.
                        if (activity.childLockEnabled) {
                            activity.toggleButton.setChecked(true);
                        } else {
                            activity.toggleButton.setChecked(false);
                        }
                        // From here on, a change of the toggle calls ChildLockCheckListener, and a
                        // tap on the surrounding row goes to LockToggleClickListener.
                        activity.toggleButton.setOnCheckedChangeListener(new ChildLockCheckListener(activity));
                        RelativeLayout toggleLayout = (RelativeLayout) layout.findViewById(R.id.lock_toggleButton_line);
                        toggleLayout.setOnClickListener(new LockToggleClickListener(activity));
                        TextView changePasswordLink = (TextView) layout.findViewById(R.id.change_Password);
                        // This link uses VodChangePasswordClickListener, which checks the old
                        // value against the saved PIN instead of defaultKey.
                        changePasswordLink.setOnClickListener(new VodChangePasswordClickListener(activity));
                        childLockBuilder.contentView = layout;
                        childLockBuilder.setTitle(R.string.child_lock);
                        Dialog childLockDialog = childLockBuilder.create();
                        childLockDialog.show();
                        WindowManager.LayoutParams params = childLockDialog.getWindow().getAttributes();
                        Display display = activity.getWindowManager().getDefaultDisplay();
                        params.dimAmount = 0.6f;
                        // This dialog also takes 40 percent of each side, but its attributes and
                        // dim flag are applied directly instead of through
                        // CommonHelper.applyWindowParams.
                        params.width = (int) (display.getWidth() * 0.4);
                        params.height = (int) (display.getHeight() * 0.4);
                        childLockDialog.getWindow().setAttributes(params);
                        childLockDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        // The PIN prompt closes only on a match. On a mismatch it stays open for
                        // another try.
                        dialog.dismiss();
                    } else {
                        // On a mismatch, the typed text stays and focus returns to the field. The
                        // shown code puts no limit on the number of tries.
                        SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_error), Toast.LENGTH_SHORT);
						activity.codeInput.requestFocus();
                    }
                }
            });
            // Cancel closes only the prompt. A change-password dialog opened from its link is a
            // separate window and stays open.
            builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Like every dialog in this class, the prompt is sized through its window attributes
            // after show().
            MessageDialog messageDialog = builder.create();
            messageDialog.show();
            WindowManager.LayoutParams params = messageDialog.getWindow().getAttributes();
            Display display = activity.getWindowManager().getDefaultDisplay();
            params.dimAmount = 0.6f;
            // 40% of each side. For example, 1920x1080 gives 768x432.
            params.width = (int) (display.getWidth() * 0.4);
            params.height = (int) (display.getHeight() * 0.4);
            CommonHelper.applyWindowParams(messageDialog, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
