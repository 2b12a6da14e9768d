/*
 * Each tap either clears stored lists for the player's current mode or opens dialogs that share
 * fields on the player. The lock-code path nests three dialogs. A code prompt's OK compares its
 * input against the stored "user_code"; a match opens a child-lock dialog whose toggle, row and
 * change-password link get their own listeners. A link on the prompt opens a root-code dialog that
 * rewrites "user_code". EditTexts and the toggle are stored on the player so the nested handlers
 * and other listeners can reach them.
 */
package app.player.listener;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.db.IptvDbHelper;
import app.database.dao.RecentVodDao;
import app.database.dao.SerialFavDao;
import app.database.dao.VodFavDao;
import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;

import com.ixridex.master.R;
import com.ixridex.master.activity.Player;

/**
 * Handles taps in the player settings list. Position 0 clears favourites, 1 clears recent items, 2
 * opens the auto-start settings dialog, and 3 asks for the lock code before opening child-lock
 * settings. Any other position does nothing because the switch has no default.
 */
public class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    private final Player player;

    public SettingsItemClickListener(Player player) {
        this.player = player;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the adapter row, and this switch is the only place rows map to actions.
        // Reordering the list's items changes which action runs.
        switch (position) {
            case 0:

                //清空收藏
                if (player.isVodMode()) {

                    VodFavDao dao = VodFavDao.getInstance(player.context);
                    dao.clearAll();
                    // loadItems runs after clearAll so the dao reloads from the now-empty table.
                    dao.loadItems();
                } else if (player.isSeriesMode()) {
                    SerialFavDao dao = SerialFavDao.getInstance(player.context);
                    // Series favourites are deleted with raw SQL on the shared helper's writable
                    // database, which is also stored back on the dao.
                    dao.database = SerialFavDao.dbHelper.getWritableDatabase();
                    dao.database.execSQL("delete from fav_serials2");
                }
                SecurityUtils.showToast(player.context, player.getString(R.string.del_sucss), Toast.LENGTH_SHORT);
                break;
            case 1:
                //清空最近
                if (player.isVodMode()) {
                    // A new RecentVodDao is built on each tap.
                    RecentVodDao dao = new RecentVodDao(player.context);
                    dao.loadItems();
                    // player.channelList is pointed at the items loaded before the clear.
                    player.channelList = dao.items;
                    dao.clearAll();
                    dao.loadItems();

                } else if (player.isSeriesMode()) {
                    SQLiteOpenHelper helper = IptvDbHelper.getInstance(player.context);
                    // Both recent-series tables are emptied, through two getWritableDatabase calls
                    // on the singleton helper.
                    helper.getWritableDatabase().execSQL("delete from recent_serials2");
                    helper.getWritableDatabase().execSQL("delete from recent_serials3");
                }
                SecurityUtils.showToast(player.context, player.getString(R.string.del_sucss), Toast.LENGTH_SHORT);
                break;
            case 2:
                // SettingsDialog is an inner class of Player, so it is created through the player
                // instance.
                Player.SettingsDialog settingsDialog = player.new SettingsDialog(player.context, R.style.MyDialog);
                settingsDialog.show();
                WindowManager.LayoutParams lp2 = settingsDialog.getWindow().getAttributes();
                // A dim amount of 0 combined with FLAG_DIM_BEHIND leaves the player behind the
                // dialog undarkened.
                lp2.dimAmount = 0.0f;
                settingsDialog.getWindow().setAttributes(lp2);
                settingsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                break;
            case 3:
                MessageDialog.Builder builder = new MessageDialog.Builder(player);
                LayoutInflater inflater = player.getLayoutInflater();
                // This is the code prompt's layout; its codeTV link and codeET field are wired up
                // before the prompt is built.
                View codeView = inflater.inflate(R.layout.lock_code_input_dialog, null);
                TextView codeTV= codeView.findViewById(R.id.codeTV);
                // Tapping codeTV opens a root-code dialog on top of the prompt. A valid root code
                // there replaces the stored "user_code".
                codeTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageDialog.Builder builder = new MessageDialog.Builder(player);
                        LayoutInflater inflater = player.getLayoutInflater();
               View passwordDialogLayout = inflater.inflate(R.layout.lock_set_password_code_input_dialog, null);
                // These fields go onto the player, replacing any left from an earlier dialog, so
                // this dialog's OK reads its own fields.
                player.oldPasswordEdit = (EditText) passwordDialogLayout.findViewById(R.id.codeET_old);
                player.newPasswordEdit = (EditText) passwordDialogLayout.findViewById(R.id.codeET_new);
                player.confirmPasswordEdit = (EditText) passwordDialogLayout.findViewById(R.id.codeET_new_two);
                TextView oldPasswordText = passwordDialogLayout.findViewById(R.id.oldPasswordText);
                oldPasswordText.setText(R.string.root_text);
                builder.contentView = passwordDialogLayout;
                builder.setTitle(R.string.change_Password);
                builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String oldPassword = player.oldPasswordEdit.getText().toString();
                        String newPassword = player.newPasswordEdit.getText().toString();
                        String twoNewPassword = player.confirmPasswordEdit.getText().toString();
                        // The checks run in a fixed order: empty fields, root match, old against
                        // new, then confirmation. Each one stops at its first failure.
                        if (oldPassword.isEmpty()) {
                            SecurityUtils.showToast(player.context, player.getString(R.string.Password_null), Toast.LENGTH_LONG);
                            player.oldPasswordEdit.requestFocus();
                        } else if (newPassword.isEmpty()) {
                            SecurityUtils.showToast(player.context, player.getString(R.string.Password_null), Toast.LENGTH_LONG);
                            player.newPasswordEdit.requestFocus();
                        } else if (twoNewPassword.isEmpty()) {
                            SecurityUtils.showToast(player.context, player.getString(R.string.Password_null), Toast.LENGTH_LONG);
                            player.confirmPasswordEdit.requestFocus();
                        } else if (!oldPassword.equals(player.rootPassword)) {
                            SecurityUtils.showToast(player.context, player.getString(R.string.root_password_error), Toast.LENGTH_LONG);
                            player.oldPasswordEdit.requestFocus();
                        } else if (oldPassword.equals(newPassword)) {
                            SecurityUtils.showToast(player.context, player.getString(R.string.root_new_same_error), Toast.LENGTH_LONG);
                            player.newPasswordEdit.requestFocus();
                        } else if (!twoNewPassword.equals(newPassword)) {
                            SecurityUtils.showToast(player.context, player.getString(R.string.two_new_different), Toast.LENGTH_LONG);
                            player.confirmPasswordEdit.requestFocus();
                        } else {
                            SecurityUtils.showToast(player.context, player.getString(R.string.change_Password_complete), Toast.LENGTH_LONG);
                            // Writes through player.sp, the same preferences the prompt reads
                            // "user_code" from, so the new code is accepted at the next prompt.
                            CommonHelper.putStringAndDismiss(player.sp, "user_code", newPassword, dialogInterface);
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                MessageDialog passwordDialog = builder.create();
                passwordDialog.show();
                WindowManager.LayoutParams layoutParams = passwordDialog.getWindow().getAttributes();
                Display display = player.getWindowManager().getDefaultDisplay();
                layoutParams.dimAmount = 0.6f;
                // Half the display each way, e.g. 1920x1080 gives 960x540.
                layoutParams.width = (int) (display.getWidth() * 0.5); //设置宽度
                layoutParams.height = (int) (display.getHeight() * 0.5); //设置高度

                        CommonHelper.applyWindowParams(passwordDialog, layoutParams, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            }
        });
                // codeEdit is assigned before the prompt is built, so the OK handler below can
                // read it.
                player.codeEdit = (EditText) codeView.findViewById(R.id.codeET);
                // The title is set as a field, resolved to a string now, instead of through
                // setTitle.
                builder.title = player. getResources().getString(R.string.input_password);
                builder.contentView = codeView;
                builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A missing key keeps the current defaultPassword, and that value is then
                        // the one compared.
                        player.defaultPassword = player.sp.getString("user_code", player.defaultPassword); //  每次要取出SHARE中的数据，如果更改了数据。
                        // An exact match opens the child-lock dialog and closes the prompt.
                        // Anything else keeps the prompt open, shows a toast and refocuses the
                        // field.
                        if (player.codeEdit.getText().toString().equals(player.defaultPassword)) {
                            MessageDialog.Builder builder = new MessageDialog.Builder(player);
                            LayoutInflater inflater = player.getLayoutInflater();
                            View contentView = inflater.inflate(R.layout.lock_show_dialog, null);
                            // Stored on the player because ChildLockToggleLineClickListener flips
                            // it through the player.
                            player.settingsToggle = (ToggleButton) contentView.findViewById(R.id.lock_toggleButton);
                            player.settingsToggle.setVisibility(View.VISIBLE);
                            // The initial state is set before the listener is attached, so this
                            // setChecked does not write the preference again.
                            if (player.childLockEnabled) {
                                player.settingsToggle.setChecked(true);
                            } else {
                                player.settingsToggle.setChecked(false);
                            }
                            player.settingsToggle.setOnCheckedChangeListener(new ChildLockCheckedListener(player));
                            RelativeLayout toggle_line = contentView.findViewById(R.id.lock_toggleButton_line);
                            // Tapping the whole row flips the toggle, which then runs
                            // ChildLockCheckedListener to save the flag.
                            toggle_line.setOnClickListener(new ChildLockToggleLineClickListener(player));
                            TextView changePassword = contentView.findViewById(R.id.change_Password);
                            changePassword.setOnClickListener(new PlayerChangePasswordClickListener(player));
                            builder.contentView = contentView;
                            builder.setTitle( R.string.child_lock);
                            Dialog childLockDialog = builder.create();
                            childLockDialog.show();
                            WindowManager.LayoutParams layoutParams = childLockDialog.getWindow().getAttributes();
                            Display display = player.getWindowManager().getDefaultDisplay();
                            layoutParams.dimAmount = 0.6f;
                            // 40% of the display each way, e.g. 1920x1080 gives 768x432.
                            layoutParams.width = (int) (display.getWidth() * 0.4); //设置宽度
                            layoutParams.height = (int) (display.getHeight() * 0.4); //设置高度

                            childLockDialog.getWindow().setAttributes(layoutParams);
                            childLockDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            // The prompt is dismissed only after the child-lock dialog is already
                            // showing.
                            dialogInterface.dismiss();
                        } else {
                            SecurityUtils.showToast(player.context, player.getString(R.string.Password_error), Toast.LENGTH_SHORT);
                            player.codeEdit.requestFocus();
                        }
                    }

                });
                builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                MessageDialog codeDialog = builder.create();
                codeDialog.show();
                WindowManager.LayoutParams layoutParams = codeDialog.getWindow().getAttributes();
                Display display = player.getWindowManager().getDefaultDisplay();
                layoutParams.dimAmount = 0.6f;
                // The prompt also uses 40%, e.g. 1280x720 gives 512x288.
                layoutParams.width = (int) (display.getWidth() * 0.4); //设置宽度
                layoutParams.height = (int) (display.getHeight() * 0.4); //设置高度

                        CommonHelper.applyWindowParams(codeDialog, layoutParams, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        }
    }
}
