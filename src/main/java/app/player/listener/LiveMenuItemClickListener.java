/*
 * Dispatches clicks on the live player's side menu by list position. Pause/resume toggles playback
 * and rewrites the first menu entry to show the opposite action. The two clear entries empty a
 * database table and reload the matching list. The child-lock entry opens a code prompt checked
 * against the "user_code" preference; a correct code leads to the child-lock dialog. The prompt
 * also links to a root-password-gated dialog that writes a new "user_code". Dialog fields are kept
 * on the activity so the button listeners can read them later.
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
import android.widget.ToggleButton;

import app.database.dao.LiveFavDao;
import app.database.dao.RecentLiveDao;
import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;
import com.ixridex.master.R;
import com.ixridex.master.activity.LivePlayerActivity;
import com.ixridex.master.ijk.VideoPlayerIJK;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Handles the live player's side menu. Position 0 is pause/resume, 1 clears favourites, 2 clears
 * recent channels, 3 opens the SettingsDialog and 4 opens the password-gated child-lock settings.
 */
public class LiveMenuItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Activity whose player, menu data, adapters, preferences and dialog fields every case reads
     * or changes.
     */
    public final LivePlayerActivity activity;

    public LiveMenuItemClickListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Positions outside 0 to 4 fall to the default case and do nothing.
     */
    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                LivePlayerActivity liveActivity = this.activity;
                VideoPlayerIJK videoPlayerIJK = liveActivity.videoPlayer;
                // With no player the click does nothing and the counter is left as it is, so the
                // next click with a player starts from the same parity.
                if (videoPlayerIJK != null) {
                    long time = liveActivity.pauseClickCount;
                    // The parity of pauseClickCount decides the action. Even pauses playback, odd
                    // resumes it. The counter is incremented after every click, so clicks
                    // alternate. For example: 0 pauses, 1 resumes, 2 pauses.
                    long modulus = 2;
                    long timeDiff = time % modulus;
                    if (timeDiff == 0) {
                        videoPlayerIJK.pause();
                        // The list is cleared, then rebuilt from menuIcons and menuTitles after
                        // slot 0 is swapped to the start icon and title. Without the clear, every
                        // click would append another full copy of the menu.
                        this.activity.menuItems.clear();
                        LivePlayerActivity liveActivity2 = this.activity;
                        liveActivity2.menuIcons[0] = R.drawable.start;
                        liveActivity2.menuTitles[0] = liveActivity2.getString(R.string.start);
                        // Adds one map per array index, keyed "image" and "title", so menuItems
                        // ends with as many entries as menuIcons has.
                        for (int index = 0; index < this.activity.menuIcons.length; index = index + 1) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("image", this.activity.menuIcons[index]);
                            map.put("title", this.activity.menuTitles[index]);
                            this.activity.menuItems.add(map);
                        }
                        this.activity.menuAdapter.notifyDataSetChanged();
                    } else if (timeDiff == 1) {
                        // Resume calls start() on the underlying IjkMediaPlayer directly and is
                        // skipped when that player is null. The menu is still switched back to the
                        // pause entry either way.
                        IjkMediaPlayer ijkMediaPlayer = videoPlayerIJK.mediaPlayer;
                        if (ijkMediaPlayer != null) {
                            ijkMediaPlayer.start();
                        }
                        this.activity.menuItems.clear();
                        LivePlayerActivity liveActivity22 = this.activity;
                        liveActivity22.menuIcons[0] = R.drawable.pause;
                        liveActivity22.menuTitles[0] = liveActivity22.getString(R.string.pause);
                        for (int index = 0; index < this.activity.menuIcons.length; index = index + 1) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("image", this.activity.menuIcons[index]);
                            map.put("title", this.activity.menuTitles[index]);
                            this.activity.menuItems.add(map);
                        }
                        this.activity.menuAdapter.notifyDataSetChanged();
                        System.out.println(this.activity.pauseClickCount + "start");
                    }
                    // Runs after either branch. For a non-negative count, the count modulo 2 is 0
                    // or 1, so exactly one branch acts per click.
                    this.activity.pauseClickCount++;
                    return;
                }
                return;
            case 1:
                // The singleton's static dbHelper opens the writable database, which is stored on
                // the DAO before every row of fav_live is deleted. closeDatabase follows.
                LiveFavDao liveFavDao = LiveFavDao.getInstance(this.activity.context);
                (liveFavDao.database = LiveFavDao.dbHelper.getWritableDatabase()).execSQL("delete from fav_live");
                liveFavDao.closeDatabase();
                SecurityUtils.showToast(activity.context, activity.getString(R.string.del_sucss), Toast.LENGTH_SHORT);
                // Reloads favourites so the activity shows the emptied table.
                this.activity.loadFavorites();
                return;
            case 2:
                RecentLiveDao recentLiveDao = new RecentLiveDao(this.activity.context);
                recentLiveDao.closeDatabase();
                (recentLiveDao.database = recentLiveDao.dbHelper.getWritableDatabase()).execSQL("delete from recent_live");
                recentLiveDao.closeDatabase();
                SecurityUtils.showToast(activity.context, activity.getString(R.string.del_sucss), Toast.LENGTH_SHORT);
                // Reloads the recent list to match the emptied table.
                this.activity.loadRecent();
                return;
            case 3:
                LivePlayerActivity liveActivity3 = this.activity;
                // SettingsDialog is an inner class of LivePlayerActivity, so it is created through
                // the activity instance, using the MyDialog style.
                Dialog settingsDialog = liveActivity3.new SettingsDialog(liveActivity3.context, R.style.MyDialog);
                settingsDialog.show();
                WindowManager.LayoutParams layoutParams = settingsDialog.getWindow().getAttributes();
                // dimAmount 0 together with FLAG_DIM_BEHIND keeps the video behind the dialog
                // undimmed.
                layoutParams.dimAmount = 0.0f;
                settingsDialog.getWindow().setAttributes(layoutParams);
                settingsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                return;
            case 4:
                LivePlayerActivity liveActivity4 = this.activity;
                MessageDialog.Builder builder = new MessageDialog.Builder(liveActivity4);
                // This is the code prompt: codeET takes the entered code, and codeTV opens the
                // root-password change dialog.
                View view2 = liveActivity4.getLayoutInflater().inflate(R.layout.lock_code_input_dialog, null);
                ((TextView) view2.findViewById(R.id.codeTV)).setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view3) {
                        // Builds a fresh change dialog on each tap. Its fields are stored on the
                        // activity for the OK listener below.
                        LivePlayerActivity livePlayerActivity = LiveMenuItemClickListener.this.activity;
                        MessageDialog.Builder builder2 = new MessageDialog.Builder(livePlayerActivity);
                        View view4 = livePlayerActivity.getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
                        LiveMenuItemClickListener.this.activity.oldPasswordEdit = (EditText) view4.findViewById(R.id.codeET_old);
                        LiveMenuItemClickListener.this.activity.newPasswordEdit = (EditText) view4.findViewById(R.id.codeET_new);
                        LiveMenuItemClickListener.this.activity.newPasswordConfirmEdit = (EditText) view4.findViewById(R.id.codeET_new_two);
                        ((TextView) view4.findViewById(R.id.oldPasswordText)).setText(R.string.root_text);
                        builder2.contentView = view4;
                        builder2.setTitle(R.string.change_Password);
                        builder2.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                            @Override // android.content.DialogInterface.OnClickListener
                            public void onClick(DialogInterface dialog, int which) {
                                String oldPassword = LiveMenuItemClickListener.this.activity.oldPasswordEdit.getText().toString();
                                String newPassword = LiveMenuItemClickListener.this.activity.newPasswordEdit.getText().toString();
                                String confirmPassword = LiveMenuItemClickListener.this.activity.newPasswordConfirmEdit.getText().toString();
                                // Same order as the ordinary change: empty fields, then the first
                                // field against rootPassword, then root equal to new, then the
                                // confirmation. For example, root "0000" with new "0000" stops at
                                // the root-same error.
                                if (oldPassword.isEmpty()) {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                    LiveMenuItemClickListener.this.activity.oldPasswordEdit.requestFocus();
                                } else if (newPassword.isEmpty()) {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                    LiveMenuItemClickListener.this.activity.newPasswordEdit.requestFocus();
                                } else if (confirmPassword.isEmpty()) {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                    LiveMenuItemClickListener.this.activity.newPasswordConfirmEdit.requestFocus();
                                } else if (!oldPassword.equals(LiveMenuItemClickListener.this.activity.rootPassword)) {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.root_password_error), Toast.LENGTH_LONG);
                                    LiveMenuItemClickListener.this.activity.oldPasswordEdit.requestFocus();
                                } else if (oldPassword.equals(newPassword)) {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.root_new_same_error), Toast.LENGTH_LONG);
                                    LiveMenuItemClickListener.this.activity.newPasswordEdit.requestFocus();
                                } else if (!confirmPassword.equals(newPassword)) {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.two_new_different), Toast.LENGTH_LONG);
                                    LiveMenuItemClickListener.this.activity.newPasswordConfirmEdit.requestFocus();
                                } else {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.change_Password_complete), Toast.LENGTH_LONG);
                                    // The new value is stored under "user_code", the key the code
                                    // prompt compares against. It therefore replaces the code that
                                    // opens the child-lock dialog.
                                    CommonHelper.putStringAndDismiss(LiveMenuItemClickListener.this.activity.preferences, "user_code", newPassword, dialog);
                                }
                            }
                        });
                        builder2.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                            @Override // android.content.DialogInterface.OnClickListener
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        MessageDialog dialog = builder2.create();
                        dialog.show();
                        // The dialog takes half the display in each direction (1280x720 gives
                        // 640x360), with 0.6 dimming applied after show().
                        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                        Display d = LiveMenuItemClickListener.this.activity.getWindowManager().getDefaultDisplay();
                        attributes.dimAmount = 0.6f;
                        attributes.width = (int) (d.getWidth() * 0.5);
                        attributes.height = (int) (d.getHeight() * 0.5);
                        CommonHelper.applyWindowParams(dialog, attributes, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                });
                // Kept on the activity so the OK listener can read the typed code after the dialog
                // is built.
                this.activity.codeEdit = (EditText) view2.findViewById(R.id.codeET);
                // The title is assigned as a string to the builder's field, not set through
                // setTitle with a resource id.
                builder.title = this.activity.getResources().getString(R.string.input_password);
                builder.contentView = view2;
                builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                    @Override // android.content.DialogInterface.OnClickListener
                    public void onClick(DialogInterface dialog, int which) {
                        LivePlayerActivity liveActivity5 = LiveMenuItemClickListener.this.activity;
                        // Refreshed from preferences on each press, with the current value as the
                        // fallback, so a code saved by a change dialog takes effect at once.
                        liveActivity5.defaultCode = liveActivity5.preferences.getString("user_code", liveActivity5.defaultCode);
                        // An exact match opens the child-lock dialog and dismisses the prompt. Any
                        // other text shows Password_error and returns focus to codeET without
                        // dismissing.
                        if (LiveMenuItemClickListener.this.activity.codeEdit.getText().toString().equals(LiveMenuItemClickListener.this.activity.defaultCode)) {
                            LivePlayerActivity liveActivity6 = LiveMenuItemClickListener.this.activity;
                            MessageDialog.Builder builder2 = new MessageDialog.Builder(liveActivity6);
                            View layout = liveActivity6.getLayoutInflater().inflate(R.layout.lock_show_dialog, null);
                            liveActivity6.settingsToggle = (ToggleButton) layout.findViewById(R.id.lock_toggleButton);
                            liveActivity6.settingsToggle.setVisibility(View.VISIBLE);
                            // The toggle's state is set from childLockEnabled before
                            // LiveChildLockListener is attached, so this initial setChecked does
                            // not write the preference.
                            if (liveActivity6.childLockEnabled) {
                                liveActivity6.settingsToggle.setChecked(true);
                            } else {
                                liveActivity6.settingsToggle.setChecked(false);
                            }
                            liveActivity6.settingsToggle.setOnCheckedChangeListener(new LiveChildLockListener(liveActivity6));
                            ((RelativeLayout) layout.findViewById(R.id.lock_toggleButton_line)).setOnClickListener(new LiveLockToggleClickListener(liveActivity6));
                            ((TextView) layout.findViewById(R.id.change_Password)).setOnClickListener(new LiveChangePasswordClickListener(liveActivity6));
                            builder2.contentView = layout;
                            builder2.setTitle(R.string.child_lock);
                            Dialog dialog2 = builder2.create();
                            dialog2.show();
                            WindowManager.LayoutParams attributes = dialog2.getWindow().getAttributes();
                            Display display = liveActivity6.getWindowManager().getDefaultDisplay();
                            attributes.dimAmount = 0.6f;
                            // This dialog and the code prompt use 40% of the display in each
                            // direction, so 1920x1080 gives 768x432.
                            attributes.width = (int) (display.getWidth() * 0.4);
                            attributes.height = (int) (display.getHeight() * 0.4);
                            dialog2.getWindow().setAttributes(attributes);
                            dialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            // The prompt is dismissed only after the child-lock dialog is showing.
                            dialog.dismiss();
                            return;
                        }
                        SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_error), Toast.LENGTH_SHORT);
                        LiveMenuItemClickListener.this.activity.codeEdit.requestFocus();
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
                attributes.width = (int) (d.getWidth() * 0.4);
                attributes.height = (int) (d.getHeight() * 0.4);
                // Unlike the child-lock dialog, the prompt's attributes and dim flag go through
                // CommonHelper.applyWindowParams.
                CommonHelper.applyWindowParams(dialog, attributes, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                return;
            default:
                return;
        }
    }
}
