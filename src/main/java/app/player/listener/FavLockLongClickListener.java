/*
 * Long-pressing a channel in the live player opens a dialog that lets the user toggle either the
 * child lock or the favorite state for that channel. The pressed row's name, url and pic values
 * are first copied onto the activity, because the dialog callbacks read them later. The lock path
 * needs the child lock to be enabled and the stored code. That code is read from the preferences
 * key "user_code", with the activity's defaultCode as the fallback. Tapping the code label opens a
 * change-code dialog that checks against the activity's rootPassword. The favorite path inserts or
 * deletes a fav_live row, and both paths refresh the channel adapter.
 */
package app.player.listener;

import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.database.dao.ChildLockDao;
import app.database.dao.LiveFavDao;
import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;

import com.ixridex.master.R;
import com.ixridex.master.activity.LivePlayerActivity;

public class FavLockLongClickListener implements AdapterView.OnItemLongClickListener {
    private final LivePlayerActivity activity;

    public FavLockLongClickListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning true consumes the long press, so no ordinary item click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        activity.longPressedName = activity.allChannels.get(position).get("name");
        activity.longPressedUrl = activity.allChannels.get(position).get("url");
        // The row's "pic" value is kept in lockCode and later becomes the pic column when the
        // channel is added to favorites.
        activity.lockCode = activity.allChannels.get(position).get("pic");
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        View customView = activity.getLayoutInflater().inflate(R.layout.lock_fav_select_dialog, null);
        // The radio buttons are stored on the activity so the OK callback can read which one is
        // checked after the user has chosen. If neither is checked, OK does nothing except
        // dismiss.
        activity.firstRadio = (RadioButton) customView.findViewById(R.id.add_lock);
        activity.secondRadio = (RadioButton) customView.findViewById(R.id.add_fav);
        builder.contentView = customView;
        builder.setTitle(R.string.please_select);
        builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (FavLockLongClickListener.this.activity.firstRadio.isChecked()) {
                    LivePlayerActivity liveActivity = FavLockLongClickListener.this.activity;
                    // With the child lock disabled, the lock option only shows the lock_no_open
                    // toast.
                    if (liveActivity.childLockEnabled) {
                        MessageDialog.Builder builder = new MessageDialog.Builder(liveActivity);
                        View layout = liveActivity.getLayoutInflater().inflate(R.layout.lock_code_input_dialog, null);
                        TextView codeTV = layout.findViewById(R.id.codeTV);
                        // Tapping the code label opens a second dialog for replacing the stored
                        // code. It sits on top of the code-entry dialog, which stays open.
                        codeTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MessageDialog.Builder builder = new MessageDialog.Builder(FavLockLongClickListener.this.activity);
                                View layout = FavLockLongClickListener.this.activity.getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
                                FavLockLongClickListener.this.activity.oldPasswordEdit = layout.findViewById(R.id.codeET_old);
                                FavLockLongClickListener.this.activity.newPasswordEdit = layout.findViewById(R.id.codeET_new);
                                FavLockLongClickListener.this.activity.newPasswordConfirmEdit = layout.findViewById(R.id.codeET_new_two);
                                TextView oldPasswordText = layout.findViewById(R.id.oldPasswordText);
                                // The old-code field is labelled with root_text, and its entry is
                                // compared against the activity's rootPassword rather than the
                                // current user code.
                                oldPasswordText.setText(R.string.root_text);
                                builder.contentView = layout;
                                builder.setTitle(R.string.change_Password);
                                builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String oldPasswordCode = FavLockLongClickListener.this.activity.oldPasswordEdit.getText().toString();
                                        String newPasswordCode = FavLockLongClickListener.this.activity.newPasswordEdit.getText().toString();
                                        String confirmPasswordCode = FavLockLongClickListener.this.activity.newPasswordConfirmEdit.getText().toString();
                                        // The checks run in a fixed order: empty old, empty new
                                        // and empty confirm, then a root mismatch, then new equal
                                        // to old, then a confirm mismatch. The first failure shows
                                        // a toast, focuses the offending field and does not
                                        // dismiss the dialog here.
                                        if (oldPasswordCode.isEmpty()) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                            FavLockLongClickListener.this.activity.oldPasswordEdit.requestFocus();
                                        } else if (newPasswordCode.isEmpty()) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                            FavLockLongClickListener.this.activity.newPasswordEdit.requestFocus();
                                        } else if (confirmPasswordCode.isEmpty()) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                            FavLockLongClickListener.this.activity.newPasswordConfirmEdit.requestFocus();
                                        } else if (!oldPasswordCode.equals(FavLockLongClickListener.this.activity.rootPassword)) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.root_password_error), Toast.LENGTH_LONG);
                                            FavLockLongClickListener.this.activity.oldPasswordEdit.requestFocus();
                                        } else if (oldPasswordCode.equals(newPasswordCode)) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.root_new_same_error), Toast.LENGTH_LONG);
                                            FavLockLongClickListener.this.activity.newPasswordEdit.requestFocus();
                                        } else if (!confirmPasswordCode.equals(newPasswordCode)) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.two_new_different), Toast.LENGTH_LONG);
                                            FavLockLongClickListener.this.activity.newPasswordConfirmEdit.requestFocus();
                                        } else {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.change_Password_complete), Toast.LENGTH_LONG);
                                            // Only when every check passes is the new code written
                                            // under "user_code", and only this branch dismisses
                                            // the dialog. The stored value is what the lock check
                                            // re-reads on each OK press.
                                            CommonHelper.putStringAndDismiss(activity.preferences, "user_code", newPasswordCode, dialog);
                                        }
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                MessageDialog alert = builder.create();
                                alert.show();
                                // The attributes are changed after show() so they apply to a
                                // window that exists. For example, a 1920x1080 display gives a
                                // 960x540 dialog with the background dimmed to 0.6.
                                WindowManager.LayoutParams params = alert.getWindow().getAttributes();
                                Display display = FavLockLongClickListener.this.activity.getWindowManager().getDefaultDisplay();
                                params.dimAmount = 0.6f;
                                params.width = (int) (display.getWidth() * 0.5);
                                params.height = (int) (display.getHeight() * 0.5);
                                CommonHelper.applyWindowParams(alert, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            }
                        });
                        // The code field is kept on the activity so the OK callback can read what
                        // was typed.
                        liveActivity.codeEdit = layout.findViewById(R.id.codeET);
                        builder.title = FavLockLongClickListener.this.activity.getResources().getString(R.string.input_password);
                        builder.contentView = layout;
                        builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LivePlayerActivity liveActivity = FavLockLongClickListener.this.activity;
                                // The stored code is re-read on every press, so a code changed a
                                // moment ago in the change-code dialog takes effect at once. If no
                                // code is stored, the current defaultCode stays in use.
                                liveActivity.defaultCode = liveActivity.preferences.getString("user_code", liveActivity.defaultCode);
                                if (FavLockLongClickListener.this.activity.codeEdit.getText().toString().equals(FavLockLongClickListener.this.activity.defaultCode)) {
                                    LivePlayerActivity liveActivity1 = FavLockLongClickListener.this.activity;
                                    String name = liveActivity1.longPressedName;
                                    ChildLockDao dao = ChildLockDao.getInstance(liveActivity1.context);
                                    dao.loadItems();
                                    // The lock is toggled by the channel name: a locked name is
                                    // removed and an unlocked one is inserted.
                                    if (dao.isLocked(FavLockLongClickListener.this.activity.longPressedName)) {
                                        dao.remove(FavLockLongClickListener.this.activity.longPressedName);
                                        SecurityUtils.showToast(activity.context, activity.getString(R.string.delete_lock_success), Toast.LENGTH_SHORT);
                                    } else {
                                        // The DAO's database field is set to a writable handle
                                        // from the shared helper before the parameter-bound insert
                                        // runs.
                                        dao.database = ChildLockDao.dbHelper.getWritableDatabase();
                                        dao.database.execSQL("insert into child_lock(channelName)values(?)", new Object[] { name });
                                        SecurityUtils.showToast(activity.context, activity.getString(R.string.add_lock_success), Toast.LENGTH_SHORT);
                                    }
                                    // The adapter is notified so the channel list redraws with the
                                    // new lock state.
                                    FavLockLongClickListener.this.activity.channelAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                } else {
                                    // A wrong code leaves the dialog open and returns focus to the
                                    // field for another try.
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_error), Toast.LENGTH_SHORT);
                                    FavLockLongClickListener.this.activity.codeEdit.requestFocus();
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        MessageDialog alert = builder.create();
                        alert.show();
                        WindowManager.LayoutParams params = alert.getWindow().getAttributes();
                        Display display = FavLockLongClickListener.this.activity.getWindowManager().getDefaultDisplay();
                        params.dimAmount = 0.6f;
                        // This dialog is 40% of the display in each direction, so a 1920x1080
                        // display gives 768x432.
                        params.width = (int) (display.getWidth() * 0.4);
                        params.height = (int) (display.getHeight() * 0.4);
                        CommonHelper.applyWindowParams(alert, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    } else {
                        SecurityUtils.showToast(activity.context, activity.getString(R.string.lock_no_open), Toast.LENGTH_LONG);
                    }
                } else if (FavLockLongClickListener.this.activity.secondRadio.isChecked()) {
                    LivePlayerActivity liveActivity8 = FavLockLongClickListener.this.activity;
                    String name = liveActivity8.longPressedName;
                    String pic = liveActivity8.lockCode;
                    String url = liveActivity8.longPressedUrl;
                    try {
                        LiveFavDao liveFavDao = LiveFavDao.getInstance(liveActivity8.context);
                        if (!liveFavDao.isFavorite(FavLockLongClickListener.this.activity.longPressedName)) {
                            if (!"".equals(FavLockLongClickListener.this.activity.longPressedName)) {
                                liveFavDao.database = LiveFavDao.dbHelper.getWritableDatabase();
                                liveFavDao.database.execSQL("insert into fav_live(name,pic,url)values(?,?,?)", new Object[] { name, pic, url });
                            }
                        } else {
                            String favLiveName = FavLockLongClickListener.this.activity.longPressedName;
                            liveFavDao.database = LiveFavDao.dbHelper.getWritableDatabase();
                            liveFavDao.database.execSQL("delete from fav_live where name =?", new String[] { favLiveName });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FavLockLongClickListener.this.activity.channelAdapter.notifyDataSetChanged();
                }
                // The chooser closes on OK whichever branch ran. The code-entry dialog is a
                // separate window, so it stays up.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        MessageDialog dialog = builder.create();
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Display display = activity.getWindowManager().getDefaultDisplay();
        params.dimAmount = 0.6f;
        // The chooser uses the same 40% sizing and 0.6 dim as the code-entry dialog.
        params.width = (int) (display.getWidth() * 0.4);
        params.height = (int) (display.getHeight() * 0.4);
        CommonHelper.applyWindowParams(dialog, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return true;
    }
}
