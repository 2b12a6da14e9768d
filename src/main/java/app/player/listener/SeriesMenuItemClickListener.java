/*
 * Turns a click in the series player's menu list into one of four actions by testing position
 * through nested ifs. The clear actions pick their tables from SecurityUtils.currentType, delete
 * through the DAOs, then toast and refresh the activity's list. The child-lock action chains
 * dialogs: a code prompt whose text link opens a change-password form, and whose OK button, given
 * a correct code, opens the lock settings. These dialogs keep their EditText and toggle references
 * in activity fields, which their button handlers read back later.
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
import android.widget.Toast;

import app.database.dao.RecentSerialDao;
import app.database.dao.RecentVodDao;
import app.database.dao.SerialFavDao;
import app.database.dao.VodFavDao;
import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;

import com.ixridex.master.R;
import com.ixridex.master.activity.SeriesPlayerActivity;

/**
 * Menu positions: 0 clears favourites, 1 clears recents, 2 opens SettingsDialog, and 3 asks for
 * the child lock code before showing the lock settings. Any other position does nothing.
 */
public class SeriesMenuItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Source of every context, view, preference and field that the handlers below read and write.
     */
    public final SeriesPlayerActivity activity;

    public SeriesMenuItemClickListener(SeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The nested tests run from position 0 upward, so the deepest branch handles position 3,
        // and any value above 3 or below 0 falls through with no action.
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position == 3) {//儿童锁密码输入对话框
                        MessageDialog.Builder inputBuilder = new MessageDialog.Builder(activity);
                        View contentView = activity.getLayoutInflater().inflate(R.layout.lock_code_input_dialog, null);
                        // Tapping the codeTV text, rather than the OK button, opens the separate
                        // form for setting a new code.
                        TextView codeTV = contentView.findViewById(R.id.codeTV);
                        codeTV.setOnClickListener((new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                MessageDialog.Builder builder = new MessageDialog.Builder(activity);
                                View v1 = activity.getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
                                // The form's three fields are kept on the activity so the OK
                                // handler below can read them; opening the form again replaces
                                // these references.
                                activity.passwordInput = (EditText) v1.findViewById(R.id.codeET_old);
                                activity.newPasswordInput = (EditText) v1.findViewById(R.id.codeET_new);
                                activity.confirmPasswordInput = (EditText) v1.findViewById(R.id.codeET_new_two);
                                ((TextView) v1.findViewById(R.id.oldPasswordText)).setText(R.string.root_text);
                                builder.contentView = v1;

                                builder.setTitle(R.string.change_Password);
                                builder.setPositiveButton(R.string.ok_str, (new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // old is compared with activity.rootPassword below, not
                                        // with the stored user code, which is why the first field
                                        // carries the root_text label.
                                        String old = activity.passwordInput.getText().toString();
                                        String newOne = activity.newPasswordInput.getText().toString();
                                        String newTwo = activity.confirmPasswordInput.getText().toString();
                                        // Checks run in a fixed order and the first failure wins,
                                        // each showing a toast and focusing the field concerned:
                                        // any empty field, then old not equal to rootPassword,
                                        // then new equal to old, then confirmation not equal to
                                        // new. Example: with the right root password, new "1234"
                                        // and confirmation "1243", only the last check fails and
                                        // focus goes to the confirmation field.
                                        if (old.isEmpty()) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                            activity.passwordInput.requestFocus();
                                        } else if (newOne.isEmpty()) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                            activity.newPasswordInput.requestFocus();
                                        } else if (newTwo.isEmpty()) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                            activity.confirmPasswordInput.requestFocus();
                                        } else if (!old.equals(activity.rootPassword)) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.root_password_error), Toast.LENGTH_LONG);
                                            activity.passwordInput.requestFocus();
                                        } else if (old.equals(newOne)) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.root_new_same_error), Toast.LENGTH_LONG);
                                            activity.newPasswordInput.requestFocus();
                                        } else if (!newTwo.equals(newOne)) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.two_new_different), Toast.LENGTH_LONG);
                                            activity.confirmPasswordInput.requestFocus();
                                        } else {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.change_Password_complete), Toast.LENGTH_LONG);
                                            // Only this branch hands the new code and the dialog
                                            // to CommonHelper.putStringAndDismiss, under the
                                            // user_code key that the code prompt reads back.
                                            CommonHelper.putStringAndDismiss(activity.preferences, "user_code", newOne, dialog);
                                        }
                                    }
                                }));
                                builder.setNegativeButton(R.string.cancel_str, (new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }));
                                MessageDialog dialog = builder.create();
                                dialog.show();
                                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                Display d = activity.getWindowManager().getDefaultDisplay();
                                lp.dimAmount = 0.6F;
                                // Half the display in each direction, truncated by the int cast; a
                                // 1920 by 1080 display gives a 960 by 540 dialog.
                                lp.width = (int) ((double) d.getWidth() * 0.5D);
                                lp.height = (int) ((double) d.getHeight() * 0.5D);
                                CommonHelper.applyWindowParams(dialog, lp, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            }
                        }));

                        // codeInput is kept on the activity for the OK handler, which reads the
                        // entered code from it.
                        activity.codeInput = (EditText) contentView.findViewById(R.id.codeET);

                        inputBuilder.title = activity.getResources().getString(R.string.input_password);
                        inputBuilder.contentView = contentView;

                        inputBuilder.setPositiveButton(R.string.ok_str, (new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored user_code wins when present; otherwise the current
                                // defaultPassword stays, and the result is written back into
                                // defaultPassword for later checks.
                                activity.defaultPassword = activity.preferences.getString("user_code", activity.defaultPassword);
                                // An exact, case-sensitive string match. Anything else shows the
                                // error toast and puts focus back on the field, and this branch
                                // makes no dismiss call.
                                if (activity.codeInput.getText().toString().equals(activity.defaultPassword)) {
                                    MessageDialog.Builder builder = new MessageDialog.Builder(activity);
                                    View contentView = activity.getLayoutInflater().inflate(R.layout.lock_show_dialog, null);
                                    activity.toggleButton = contentView.findViewById(R.id.lock_toggleButton);
                                    activity.toggleButton.setVisibility(View.VISIBLE);
                                    // The toggle starts from childLockEnabled, and its listener is
                                    // attached only afterwards, so setting this first state does
                                    // not reach SeriesChildLockListener.
                                    if (activity.childLockEnabled) {
                                        activity.toggleButton.setChecked(true);
                                    } else {
                                        activity.toggleButton.setChecked(false);
                                    }
                                    activity.toggleButton.setOnCheckedChangeListener(new SeriesChildLockListener(activity));
                                    RelativeLayout rel = contentView.findViewById(R.id.lock_toggleButton_line);
                                    rel.setOnClickListener(new SeriesLockToggleClickListener(activity));
                                    TextView changepwTV = contentView.findViewById(R.id.change_Password);
                                    changepwTV.setOnClickListener(new ChangePasswordClickListener(activity));
                                    builder.contentView = contentView;
                                    builder.setTitle(R.string.child_lock);
                                    Dialog dialog2 = builder.create();
                                    dialog2.show();
                                    WindowManager.LayoutParams lp = dialog2.getWindow().getAttributes();
                                    Display d = activity.getWindowManager().getDefaultDisplay();
                                    lp.dimAmount = 0.6F;

                                    // Forty percent of the display each way; a 1920 by 1080
                                    // display gives 768 by 432.
                                    lp.width = (int) ((double) d.getWidth() * 0.4D);
                                    lp.height = (int) ((double) d.getHeight() * 0.4D);
                                    dialog2.getWindow().setAttributes(lp);
                                    // FLAG_DIM_BEHIND is what makes dimAmount take effect.
                                    dialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                    // The code prompt is dismissed only after the lock dialog is
                                    // on screen.
                                    dialog.dismiss();
                                } else {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_error), Toast.LENGTH_SHORT);
                                    activity.codeInput.requestFocus();
                                }
                            }
                        }));
                        inputBuilder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        MessageDialog alertDialog = inputBuilder.create();
                        alertDialog.show();
                        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                        Display d = activity.getWindowManager().getDefaultDisplay();
                        lp.dimAmount = 0.6F;
                        // The code prompt uses the same 40 percent size as the lock dialog it
                        // leads to.
                        lp.width = (int) ((double) d.getWidth() * 0.4D);
                        lp.height = (int) ((double) d.getHeight() * 0.4D);
                        CommonHelper.applyWindowParams(alertDialog, lp, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                } else {
                    // SettingsDialog is an inner class of SeriesPlayerActivity, so it is created
                    // through the activity instance with activity.new.
                    SeriesPlayerActivity.SettingsDialog dialog = activity.new SettingsDialog(activity.context, R.style.MyDialog);
                    dialog.show();
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    // SettingsDialog is shown with the dim flag set but a zero dim amount, so
                    // nothing behind it is darkened.
                    lp.dimAmount = 0.0F;
                    dialog.getWindow().setAttributes(lp);
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            } else {
                // Which tables are cleared depends on SecurityUtils.currentType. For any other
                // value nothing is deleted, but the toast and showRecent still run.
                if ("vod".equals(SecurityUtils.currentType)) {
                    // A fresh DAO is built for each click, unlike the favourite DAOs below, which
                    // come from getInstance.
                    RecentVodDao recentVodDao = new RecentVodDao(activity.context);
                    recentVodDao.loadItems();
                    // channelList takes the list loaded before the delete. Because loadItems later
                    // swaps in a new list instead of clearing this one, channelList keeps those
                    // rows. With three recent movies, channelList still holds three entries while
                    // recentVodDao.items ends empty.
                    SeriesPlayerActivity.channelList = recentVodDao.items;
                    recentVodDao.clearAll();
                    recentVodDao.loadItems();
                } else if ("serials".equals(SecurityUtils.currentType)) {
                    RecentSerialDao recentSerialDao = new RecentSerialDao(activity.context);
                    recentSerialDao.loadItems();
                    // Same pattern, but channelList holds only the recent_serials2 rows, since
                    // loadItems reads that table alone while clearRecent empties both.
                    SeriesPlayerActivity.channelList = recentSerialDao.items;
                    recentSerialDao.clearRecent();
                    recentSerialDao.loadItems();
                }

                SecurityUtils.showToast(activity.context, activity.getString(R.string.del_sucss), Toast.LENGTH_SHORT);
                activity.showRecent();
            }
        } else {
            // The same SecurityUtils.currentType rule applies. For any other value nothing is
            // deleted, but the toast and showFavorites still run.
            if ("vod".equals(SecurityUtils.currentType)) {
                // Favourites use the shared DAO instances, so after loadItems the emptied list is
                // what every holder of the instance sees through items.
                VodFavDao vodFavDao = VodFavDao.getInstance(activity.context);
                vodFavDao.clearAll();
                vodFavDao.loadItems();
            } else if ("serials".equals(SecurityUtils.currentType)) {
                SerialFavDao serialFavDao = SerialFavDao.getInstance(activity.context);
                // For series the delete runs here, through the DAO's static dbHelper and public
                // database field rather than a DAO method, emptying all of fav_serials2 before
                // loadItems refreshes items.
                serialFavDao.database = SerialFavDao.dbHelper.getWritableDatabase();
                serialFavDao.database.execSQL("delete from fav_serials2");
                serialFavDao.loadItems();
            }

            SecurityUtils.showToast(activity.context, activity.getString(R.string.del_sucss), Toast.LENGTH_SHORT);
            // channelList is not touched on this path, unlike the clear-recents branch.
            activity.showFavorites();
        }
    }
}
