/*
 * Opens a series when its list item is clicked. The clicked index is stored in savedPosition. If
 * the child lock is on and ChildLockDao reports the item's name as locked, a code prompt is shown
 * instead. Only a code equal to the stored user_code then starts a SeriesInfoThread for that
 * series behind a progress dialog. Otherwise the index becomes selectedIndex, channelNumber is set
 * one higher, and loadSeriesInBackground is called with the item's series_id. The prompt also
 * offers a nested dialog that changes user_code after checking the root password.
 */
package app.player.listener;

import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixridex.master.R;
import com.ixridex.master.activity.SeriesPlayerActivity;

import app.core.AppUtils;
import app.database.dao.ChildLockDao;
import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;

public class SeriesItemClickListener implements AdapterView.OnItemClickListener {

    public final SeriesPlayerActivity activity;

    public SeriesItemClickListener(SeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long itemId) {
        // Stored on the activity because the prompt's OK handler runs after this method returns
        // and reads savedPosition, not index.
        activity.savedPosition = index;
        String name = SeriesPlayerActivity.channelList.get(index).get("name");
        if (activity.childLockEnabled) {
            if (ChildLockDao.getInstance(activity.context).isLocked(name)) {
                MessageDialog.Builder builder = new MessageDialog.Builder(activity);
                View view1 = activity.getLayoutInflater().inflate(R.layout.lock_code_input_dialog, null);
                TextView codeTV = view1.findViewById(R.id.codeTV);
                // Tapping codeTV opens a second dialog on top of the code prompt, used to replace
                // the lock code.
                codeTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
                        View view = activity.getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
                        // The fields are kept on the activity rather than in locals, so the OK
                        // handler below reads the views of the most recently opened change dialog.
                        activity.passwordInput = (EditText) view.findViewById(R.id.codeET_old);
                        activity.newPasswordInput = (EditText) view.findViewById(R.id.codeET_new);
                        activity.confirmPasswordInput = (EditText) view.findViewById(R.id.codeET_new_two);
                        TextView textView = (TextView) view.findViewById(R.id.oldPasswordText);
                        textView.setText(R.string.root_text);
                        builder.contentView = view;
                        builder.setTitle(R.string.change_Password);
                        builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String password = activity.passwordInput.getText().toString();
                                String newPassword = activity.newPasswordInput.getText().toString();
                                String newPassword2 = activity.confirmPasswordInput.getText().toString();
                                // The checks run in order and stop at the first failure, which
                                // shows a toast and focuses the field to fix. Only the final
                                // branch passes the dialog on.
                                if (password.isEmpty()) {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                    activity.passwordInput.requestFocus();
                                } else if (newPassword.isEmpty()) {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                    activity.newPasswordInput.requestFocus();
                                } else if (newPassword2.isEmpty()) {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                                    activity.confirmPasswordInput.requestFocus();
                                } else if (!password.equals(activity.rootPassword)) {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.root_password_error), Toast.LENGTH_LONG);
                                    activity.passwordInput.requestFocus();
                                } else if (password.equals(newPassword)) {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.root_new_same_error), Toast.LENGTH_LONG);
                                    activity.newPasswordInput.requestFocus();
                                } else if (!newPassword2.equals(newPassword)) {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.two_new_different), Toast.LENGTH_LONG);
                                    activity.confirmPasswordInput.requestFocus();
                                } else {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.change_Password_complete), Toast.LENGTH_LONG);
                                    // The new code is written under the user_code key only when
                                    // every check has passed, and the dialog is handed over with
                                    // it.
                                    CommonHelper.putStringAndDismiss(activity.preferences, "user_code", newPassword, dialog);
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        MessageDialog create = builder.create();
                        create.show();
                        WindowManager.LayoutParams attributes = create.getWindow().getAttributes();
                        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
                        attributes.dimAmount = 0.6f;
                        // The change dialog takes half the display in each dimension, for example
                        // 960x540 on a 1920x1080 display, with the background dimmed to 0.6.
                        attributes.width = (int) (((double) defaultDisplay.getWidth()) * 0.5d);
                        attributes.height = (int) (((double) defaultDisplay.getHeight()) * 0.5d);
                        CommonHelper.applyWindowParams(create, attributes, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                });
                // Kept on the activity so the OK handler can read what was typed.
                activity.codeInput = view1.findViewById(R.id.codeET);
                builder.title = activity.getResources().getString(R.string.input_password);
                builder.contentView = view1;
                builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.enteredCode = activity.codeInput.getText().toString();
                        // user_code is reread on every press, falling back to the current
                        // defaultPassword, so the comparison uses the latest value in preferences.
                        activity.defaultPassword = activity.preferences.getString("user_code", activity.defaultPassword);
                        if (activity.enteredCode.isEmpty()) {
                            SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
                            activity.codeInput.requestFocus();
                        } else if (activity.enteredCode.equals(activity.defaultPassword)) {
                            // The series is chosen by savedPosition, which holds the index of the
                            // click that opened this prompt unless a later click has replaced it.
                            activity.selectedIndex = activity.savedPosition;
                            activity.channelNumber = activity.selectedIndex + 1;
                            String id = SeriesPlayerActivity.channelList.get(activity.selectedIndex).get("series_id");
                            // The progress dialog is shown before the thread starts. The thread
                            // gets the activity and the series_id.
                            AppUtils.showProgressDialog(activity.context);
                            new SeriesInfoThread(activity, id).start();
                            dialog.dismiss();
                        } else {
                            activity.codeInput.requestFocus();
                            SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_error), Toast.LENGTH_LONG);
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                MessageDialog create2 = builder.create();
                create2.show();
                WindowManager.LayoutParams attributes2 = create2.getWindow().getAttributes();
                Display defaultDisplay2 = activity.getWindowManager().getDefaultDisplay();
                attributes2.dimAmount = 0.6f;
                // The code prompt uses 40% of the display, for example 768x432 on 1920x1080.
                attributes2.width = (int) (((double) defaultDisplay2.getWidth()) * 0.4d);
                attributes2.height = (int) (((double) defaultDisplay2.getHeight()) * 0.4d);
                CommonHelper.applyWindowParams(create2, attributes2, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // Returning here keeps a locked series from loading before the code is checked.
                return;
            }
            // An unlocked item with the lock enabled takes the same path as when the lock is off.
            activity.selectedIndex = index;
            activity.channelNumber = activity.selectedIndex + 1;
            // savedPosition equals index here, since it was set at the top, so both give the same
            // series_id.
            String series_id = SeriesPlayerActivity.channelList.get(activity.savedPosition).get("series_id");
            SeriesPlayerActivity.loadSeriesInBackground(activity, series_id);
            return;
        }
        activity.selectedIndex = index;
        activity.channelNumber = activity.selectedIndex + 1;
        String series_id = SeriesPlayerActivity.channelList.get(activity.savedPosition).get("series_id");
        SeriesPlayerActivity.loadSeriesInBackground(activity, series_id);
    }
}
