/*
 * Long-pressing a series item opens a chooser for toggling a child lock or a favourite on that
 * series. No chooser opens when categoryIndex is -1 or -2, but the press is still consumed. The
 * item's name, pic and series_id are copied onto the activity first, along with the radio buttons,
 * because the dialog handlers read them later. With the lock enabled, the lock option opens a code
 * prompt that must match user_code before ChildLockDao toggles the name; a nested dialog in that
 * prompt can change user_code. The favourite option toggles a fav_serials2 row through
 * SerialFavDao. After a lock toggle or the favourite choice, channelAdapter is notified so the
 * list can redraw.
 */
package app.player.listener;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixridex.master.R;
import com.ixridex.master.activity.SeriesPlayerActivity;

import app.database.dao.ChildLockDao;
import app.database.dao.SerialFavDao;
import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;

public class SeriesLongClickListener implements AdapterView.OnItemLongClickListener {

    public final SeriesPlayerActivity activity;

    public SeriesLongClickListener(SeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long itemId) {
        // Returning true consumes the long press even though these two categories get no dialog.
        if (activity.categoryIndex == -1 || activity.categoryIndex == -2) {
            return true;
        }
        
        // The name is stored on the activity because the handlers below run after this method
        // returns and read these fields rather than locals.
        activity.seriesName = SeriesPlayerActivity.channelList.get(index).get("name");
        // seriesPic holds the pic and seriesId the series_id; the favourite insert below reads
        // them back.
        activity.seriesPic = SeriesPlayerActivity.channelList.get(index).get("pic");
        activity.seriesId = SeriesPlayerActivity.channelList.get(index).get("series_id");
        
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        View v = activity.getLayoutInflater().inflate(R.layout.lock_fav_select_dialog, null);
        // The buttons are kept on the activity for the OK handler. If neither is checked, OK just
        // closes the chooser.
        activity.firstRadioButton = v.findViewById(R.id.add_lock);
        activity.secondRadioButton = v.findViewById(R.id.add_fav);
        builder.contentView = v;
        builder.setTitle(R.string.change_Password);
        builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (activity.firstRadioButton.isChecked()) {
                    // With the child lock disabled, the lock option only shows a toast.
                    if (activity.childLockEnabled) {
                        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
                        View view = activity.getLayoutInflater().inflate(R.layout.lock_code_input_dialog, null);
                        TextView codeTV = view.findViewById(R.id.codeTV);
                        // Tapping codeTV opens the code-change dialog over the prompt. Its fields
                        // are stored on the activity for its own OK handler.
                        codeTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MessageDialog.Builder builder = new MessageDialog.Builder(activity);
                                View view = activity.getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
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
                                        // The checks stop at the first failure with a toast and a
                                        // focus change. All three fields must be non-empty, the
                                        // old code must equal rootPassword, the new code must
                                        // differ from the old one, and the confirmation must equal
                                        // the new code.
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
                                            // newPassword is saved under user_code only after a
                                            // full pass, and the dialog is passed along with it.
                                            CommonHelper.putStringAndDismiss(activity.preferences, "user_code", newPassword, dialog);
                                        }
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                MessageDialog create = builder.create();
                                create.show();
                                WindowManager.LayoutParams attributes = create.getWindow().getAttributes();
                                Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
                                attributes.dimAmount = 0.6f;
                                // Half the display in each dimension, for example 960x540 on
                                // 1920x1080, dimmed to 0.6.
                                attributes.width = (int) (((double) defaultDisplay.getWidth()) * 0.5d);
                                attributes.height = (int) (((double) defaultDisplay.getHeight()) * 0.5d);
                                CommonHelper.applyWindowParams(create, attributes, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            }
                        });
                        // Kept on the activity so the prompt's OK handler can read the typed code.
                        activity.codeInput = (EditText) view.findViewById(R.id.codeET);
                        builder.title = activity.getResources().getString(R.string.input_password);
                        builder.contentView = view;
                        builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // user_code is reread on each press, falling back to
                                // defaultPassword, so the comparison uses the latest stored value.
                                activity.defaultPassword = activity.preferences.getString("user_code", activity.defaultPassword);
                                String password = activity.codeInput.getText().toString();
                                // There is no separate empty-input check here. Any mismatch shows
                                // the error toast and refocuses the field.
                                if (password.equals(activity.defaultPassword)) {
                                    // The series name is captured before the toggle and bound as
                                    // channelName if a row is inserted.
                                    final String lockInputText = activity.seriesName;
                                    ChildLockDao dao = ChildLockDao.getInstance(activity.context);
                                    dao.loadItems();
                                    // This is a toggle. A locked name is removed; otherwise the
                                    // writable database is assigned to the dao and a child_lock
                                    // row is inserted.
                                    if (dao.isLocked(activity.seriesName)) {
                                        dao.remove(activity.seriesName);
                                        SecurityUtils.showToast(activity.context, activity.getString(R.string.delete_lock_success), Toast.LENGTH_SHORT);
                                    } else {
                                        SQLiteDatabase db = ChildLockDao.dbHelper.getWritableDatabase();
                                        dao.database = db;
                                        dao.database.execSQL("insert into child_lock(channelName)values(?)", new Object[]{lockInputText});
                                        SecurityUtils.showToast(activity.context, activity.getString(R.string.add_lock_success), Toast.LENGTH_SHORT);
                                    }
                                    // The list is refreshed, and the prompt closed, only after a
                                    // correct code, so items can redraw with their new lock state.
                                    activity.channelAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                } else {
                                    SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_error), Toast.LENGTH_SHORT);
                                    activity.codeInput.requestFocus();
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
                        // The code prompt uses 40% of the display, for example 768x432 on
                        // 1920x1080.
                        attributes2.width = (int) (((double) defaultDisplay2.getWidth()) * 0.4d);
                        attributes2.height = (int) (((double) defaultDisplay2.getHeight()) * 0.4d);
                        CommonHelper.applyWindowParams(create2, attributes2, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    } else {
                        SecurityUtils.showToast(activity.context, activity.getString(R.string.lock_no_open), Toast.LENGTH_LONG);
                    }
                } else if (activity.secondRadioButton.isChecked()) {
                    // Favourites change only when SecurityUtils.currentType equals "serials";
                    // otherwise the adapter is still refreshed and the dialog closes.
                    if ("serials".equals(SecurityUtils.currentType)) {
                        String name = activity.seriesName;
                        String seriesId = activity.seriesId;
                        String pic = activity.seriesPic;
                        try {
                            SerialFavDao favDao = SerialFavDao.getInstance(activity.context);
                            // This is a toggle by name. An absent, non-empty name is inserted with
                            // its series_id and pic, a null url and an empty cat_name; an existing
                            // favourite is removed. An empty name that is not yet a favourite is
                            // left alone.
                            if (!favDao.isFavorite(activity.seriesName)) {
                                if (!"".equals(activity.seriesName)) {
                                    SQLiteDatabase db = SerialFavDao.dbHelper.getWritableDatabase();
                                    favDao.database = db;
                                    db.execSQL("insert into fav_serials2(name,series_id,pic,url,cat_name)values(?,?,?,?,?)",
                                            new Object[]{name, seriesId, pic, null, ""});
                                }
                            } else {
                                favDao.remove(activity.seriesName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    activity.channelAdapter.notifyDataSetChanged();
                }
                // The chooser closes on OK in every branch, including after the lock option has
                // opened its code prompt, which is a separate dialog.
                dialog.dismiss();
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
        // The chooser uses 40% of the display, for example 768x432 on 1920x1080, dimmed to 0.6.
        attributes.width = (int) (((double) defaultDisplay.getWidth()) * 0.4d);
        attributes.height = (int) (((double) defaultDisplay.getHeight()) * 0.4d);
        CommonHelper.applyWindowParams(create, attributes, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The long press is consumed so a normal item click does not follow it.
        return true;
    }
}
