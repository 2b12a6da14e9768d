/*
 * Handles a tap on an entry in the VOD channel list. The tapped position goes into
 * activity.selectedIndex, and the entry's name is checked against the lock list. A locked entry
 * opens a code dialog whose OK handler loads it through MovieInfoFetchThread under a progress
 * dialog. An unlocked entry, or any entry when locking is off, goes straight to
 * VodPlayerActivity.startLoadTask. The code dialog also offers a link to a second dialog that
 * replaces the stored "user_code". Both dialogs read input through EditText fields stored on the
 * activity, so the activity holds dialog state between the click and the button handlers.
 */
package app.player.listener;

import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixridex.master.R;
import com.ixridex.master.activity.VodPlayerActivity;

import app.core.AppUtils;
import app.database.dao.ChildLockDao;
import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;

/**
 * 点击锁定状态下的频道
 */
public class LockedItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Asks for the lock code before playing an item only when channel locking is on and the item's
     * name is locked in ChildLockDao. Otherwise it plays at once.
     */
    public final VodPlayerActivity activity;

    public LockedItemClickListener(VodPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before any dialog opens, because the OK handler later reads selectedIndex rather
        // than this position argument.
        activity.selectedIndex = position;
        // The name is the key for the lock lookup; currentChannels is a static list, so position
        // must index the same list the adapter shows.
        String name = VodPlayerActivity.currentChannels.get(position).get("name");
        if (activity.childLockEnabled) { //开启了切台锁定
            if (ChildLockDao.getInstance(activity.context).isLocked(name)) {
                //加锁的切台 需要输入密码
                final MessageDialog.Builder builder = new MessageDialog.Builder(activity);
                // The lock_code_input_dialog layout supplies both the code field (codeET) and the
                // codeTV link used to change the code.
                final View dlgView = activity.getLayoutInflater().inflate(R.layout.lock_code_input_dialog, null);
                final TextView tv_change_password = (TextView) dlgView.findViewById(R.id.codeTV);
                // Tapping codeTV opens a separate change-code dialog on top; nothing here
                // dismisses the code-entry dialog, so it stays beneath it.
                tv_change_password.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final MessageDialog.Builder builder = new MessageDialog.Builder(activity);
                        final View view = activity.getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
                        // These three fields are stored on the activity so the OK handler below
                        // can read them; opening the dialog again replaces them.
                        activity.passwordInput = (EditText) view.findViewById(R.id.codeET_old);
                        activity.newPasswordInput = (EditText) view.findViewById(R.id.codeET_new);
                        activity.confirmPasswordInput = (EditText) view.findViewById(R.id.codeET_new_two);

                        TextView textView = (TextView) view.findViewById(R.id.oldPasswordText);
                        // The first field's label is swapped to R.string.root_text, and its value
                        // is checked against activity.defaultKey rather than the current stored
                        // code.
                        textView.setText(R.string.root_text);
                        builder.contentView = view;
                        builder.setTitle(R.string.change_Password);
                        builder.setPositiveButton(R.string.ok_str,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        final String oldPassword = activity.passwordInput.getText().toString();
                                        final String newPassword = activity.newPasswordInput.getText().toString();
                                        final String confirmPassword = activity.confirmPasswordInput.getText().toString();
                                        // Checks run in order and stop at the first failure, which
                                        // shows a toast and moves focus to that field while the
                                        // dialog stays open; e.g. old "a", new "a" and an empty
                                        // confirmation fail at the empty check, not the same-value
                                        // check.
                                        if (oldPassword.isEmpty()) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                            activity.passwordInput.requestFocus();
                                        } else if (newPassword.isEmpty()) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                            activity.newPasswordInput.requestFocus();
                                        } else if (confirmPassword.isEmpty()) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                            activity.confirmPasswordInput.requestFocus();
                                        } else if (!oldPassword.equals(activity.defaultKey)) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.root_password_error), Toast.LENGTH_LONG);
                                            activity.passwordInput.requestFocus();
                                        } else if (oldPassword.equals(newPassword)) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.root_new_same_error), Toast.LENGTH_LONG);
                                            activity.newPasswordInput.requestFocus();
                                        } else if (!confirmPassword.equals(newPassword)) {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.two_new_different), Toast.LENGTH_LONG);
                                            activity.confirmPasswordInput.requestFocus();
                                        } else {
                                            SecurityUtils.showToast(activity.context, activity.getString(R.string.change_Password_complete), Toast.LENGTH_LONG);
                                            // Only on success is the new value written to
                                            // "user_code", the key the code-entry handler reads,
                                            // and the dialog dismissed.
                                            CommonHelper.putStringAndDismiss(activity.preferences, "user_code", newPassword, dialog);
                                        }
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel_str,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        MessageDialog dialog = builder.create();
                        dialog.show();
                        // After show(), the window is resized to half the display in each
                        // direction, e.g. 960x540 on a 1920x1080 display, with the background
                        // behind it dimmed to 0.6.
                        Window dialogWindow = dialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        WindowManager m = activity.getWindowManager();
                        Display d = m.getDefaultDisplay();  // Determine the screen height and width
                        lp.dimAmount = 0.6f;  // Set the background opacity
                        lp.width = (int) (d.getWidth() * 0.5);  // Set width
                        lp.height = (int) (d.getHeight() * 0.5);  // Set height
                        CommonHelper.applyWindowParams(dialog, lp, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                });

                // codeInput is kept on the activity for the OK handler, which reads it and returns
                // focus to it.
                activity.codeInput = (EditText) dlgView.findViewById(R.id.codeET);
                builder.title = activity.getResources().getString(R.string.input_password);
                builder.contentView = dlgView;
                builder.setPositiveButton(R.string.ok_str,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.enteredCode = activity.codeInput.getText().toString();
                                // The stored code is reloaded on every press; when none has been
                                // saved, the current defaultPin is the value to match. The entered
                                // text is kept in enteredCode.
                                activity.defaultPin = activity.preferences.getString("user_code", activity.defaultPin);
                                // An empty entry and a wrong entry both keep the dialog open with
                                // focus back on the field; only a match goes on to load.
                                if (activity.enteredCode.isEmpty()) {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                    activity.codeInput.requestFocus();
                                } else if (!activity.enteredCode.equals(activity.defaultPin)) {
                                    activity.codeInput.requestFocus();
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_error), Toast.LENGTH_LONG);
                                } else {
                                    // The three assignments leave selectedPosition equal to the
                                    // tapped index and selectedChannel one higher, e.g. tapping
                                    // position 4 gives selectedPosition 4 and selectedChannel 5.
                                    activity.selectedChannel = activity.selectedIndex;
                                    activity.selectedPosition = activity.selectedChannel;
                                    activity.selectedChannel = activity.selectedPosition + 1;
                                    // The id is read from currentChannels at that position when OK
                                    // is pressed, not when the list was tapped.
                                    String vodId = VodPlayerActivity.currentChannels.get(activity.selectedPosition).get("id");
                                    // The progress dialog is shown on the UI thread;
                                    // MovieInfoFetchThread then fetches off it and reports back
                                    // through activity.handler.
                                    AppUtils.showProgressDialog(activity.context);
                                    new MovieInfoFetchThread(activity, vodId).start();
                                    dialog.dismiss();
                                }
                            }
                        });
                builder.setNegativeButton(R.string.cancel_str,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                MessageDialog dialog = builder.create();
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                WindowManager m = activity.getWindowManager();
                Display d = m.getDefaultDisplay();  // Determine the screen height and width
                lp.dimAmount = 0.6f;  // Set the background opacity
                // The code-entry dialog is smaller than the change-code one, at 0.4 of each screen
                // dimension, e.g. 768x432 on 1920x1080.
                lp.width = (int) (d.getWidth() * 0.4);  // Set width
                lp.height = (int) (d.getHeight() * 0.4);  // Set height
                CommonHelper.applyWindowParams(dialog, lp, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                //未加锁的 直接切换播放
                activity.selectedChannel = activity.selectedIndex;
                // Same index bookkeeping as the OK handler, but the load goes through
                // startLoadTask with no dialog.
                activity.selectedPosition = activity.selectedChannel;
                activity.selectedChannel = activity.selectedPosition + 1;
                String vodId = VodPlayerActivity.currentChannels.get(activity.selectedPosition).get("id");
                VodPlayerActivity.startLoadTask(activity, vodId);
            }
        } else {
            //未开启切台锁定 直接切换播放
            activity.selectedChannel = activity.selectedIndex;
            activity.selectedPosition = activity.selectedChannel;
            activity.selectedChannel = activity.selectedPosition + 1;
            String vodId = VodPlayerActivity.currentChannels.get(activity.selectedPosition).get("id");
            // Identical to the unlocked branch; the lock check is skipped entirely when
            // childLockEnabled is false.
            VodPlayerActivity.startLoadTask(activity, vodId);
        }
    }
}
