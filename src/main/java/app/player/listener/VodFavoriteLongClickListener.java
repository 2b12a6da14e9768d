/*
 * Long-pressing a VOD list item opens a dialog with two radio choices: toggle a child lock on the
 * item's name, or toggle the item as a favorite. The lock path needs the child lock enabled and a
 * PIN equal to the stored "user_code". Its PIN dialog can open a nested dialog that replaces the
 * PIN after checking defaultKey. The favorite path changes data only when currentType is "vod".
 * Item data and widgets pass between the nested callbacks through public fields on
 * VodPlayerActivity rather than locals.
 */
package app.player.listener;

import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixridex.master.R;
import com.ixridex.master.activity.VodPlayerActivity;

import app.database.dao.ChildLockDao;
import app.database.dao.VodFavDao;
import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;

/**
 * VOD 收藏项长按监听器
 * 处理收藏项的加锁/收藏操作，支持设置儿童锁或添加到收藏列表
 */
public class VodFavoriteLongClickListener implements AdapterView.OnItemLongClickListener{
	/**
	 * The activity whose public fields carry the item data, dialog widgets and PIN values between
	 * the nested callbacks.
	 */
	public final VodPlayerActivity activity;
	public VodFavoriteLongClickListener(VodPlayerActivity activity){
		this.activity=activity;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// The item's name, pic and url are stored on the activity as itemName, itemPic and
		// itemUrl. The dialog callbacks read these later instead of using position.
		activity.itemName=VodPlayerActivity.currentChannels.get(position).get("name");
		activity.itemPic=VodPlayerActivity.currentChannels.get(position).get("pic");
		// url is taken only when currentType equals "vod". Otherwise itemUrl keeps whatever value
		// it held before.
		if("vod".equals(SecurityUtils.currentType)) {
			activity.itemUrl = VodPlayerActivity.currentChannels.get(position).get("url");
		}
		MessageDialog.Builder builder = new MessageDialog.Builder(activity);
		View contentView = activity.getLayoutInflater().inflate(R.layout.lock_fav_select_dialog, null);
		// Kept on the activity so the OK handler, which runs later, can see which choice is
		// checked; if neither is checked, OK only closes the dialog.
		activity.firstRadio = (RadioButton) contentView.findViewById(R.id.add_lock);
		activity.secondRadio = (RadioButton) contentView.findViewById(R.id.add_fav);
		builder.contentView = contentView;
		
		builder.setTitle(R.string.change_Password);
		builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 切换儿童锁
				if(activity.firstRadio.isChecked()){
					// With the child lock disabled, nothing is asked and only the lock_no_open
					// toast appears.
					if(activity.childLockEnabled) {
						MessageDialog.Builder builder = new MessageDialog.Builder(activity);
						View contentView = activity.getLayoutInflater().inflate(R.layout.lock_code_input_dialog,null);
						TextView logTxt= contentView.findViewById(R.id.codeTV);
						// Tapping this text opens a nested dialog for changing the PIN.
						logTxt.setOnClickListener((v)->{
							MessageDialog.Builder contentViewBuilder = new MessageDialog.Builder(activity);
							View editView = activity.getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);
							
							// Stored on the activity for the OK handler below. These fields are
							// separate from codeInput, which belongs to the PIN entry dialog.
							activity.passwordInput = (EditText) editView.findViewById(R.id.codeET_old);
							activity.newPasswordInput = (EditText) editView.findViewById(R.id.codeET_new);
							activity.confirmPasswordInput = (EditText) editView.findViewById(R.id.codeET_new_two);
							TextView oldPasswordText = (TextView) editView.findViewById(R.id.oldPasswordText);
							oldPasswordText.setText(R.string.root_text);
							contentViewBuilder.contentView = editView;
							
							contentViewBuilder.setTitle(R.string.change_Password);
							contentViewBuilder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String oldPassword = activity.passwordInput.getText().toString();
									String newPassword = activity.newPasswordInput.getText().toString();
									String newPasswordConfirm = activity.confirmPasswordInput.getText().toString();

									// Stops at the first failure with a toast and focus on that
									// field, in this order: any empty field, an old value not
									// equal to defaultKey, a new value equal to the old one, then
									// a confirmation mismatch.
									if (oldPassword.isEmpty()) {
										SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null),
												Toast.LENGTH_LONG);
										activity.passwordInput.requestFocus();
									} else if (newPassword.isEmpty()) {
										SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null),
												Toast.LENGTH_LONG);
										activity.newPasswordInput.requestFocus();
									} else if (newPasswordConfirm.isEmpty()) {
										SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null),
												Toast.LENGTH_LONG);
										activity.confirmPasswordInput.requestFocus();
									} else if (!oldPassword.equals(activity.defaultKey)) {
										SecurityUtils.showToast(activity.context, activity.getString(R.string.root_password_error),
												Toast.LENGTH_LONG);
										activity.passwordInput.requestFocus();
									} else if (oldPassword.equals(newPassword)) {
										SecurityUtils.showToast(activity.context, activity.getString(R.string.root_new_same_error),
												Toast.LENGTH_LONG);
										activity.newPasswordInput.requestFocus();
									} else if (!newPasswordConfirm.equals(newPassword)) {
										SecurityUtils.showToast(activity.context, activity.getString(R.string.two_new_different),
												Toast.LENGTH_LONG);
										activity.confirmPasswordInput.requestFocus();
									} else {
										SecurityUtils.showToast(activity.context, activity.getString(R.string.change_Password_complete),
												Toast.LENGTH_LONG);

										// Passes the new PIN under "user_code", the key the PIN
										// entry handler below reads, together with this dialog.
										CommonHelper.putStringAndDismiss(activity.preferences, "user_code", newPassword, dialog);
									}
								}
							});
							contentViewBuilder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							
							MessageDialog passwordDialog = contentViewBuilder.create();
							passwordDialog.show();
							
							WindowManager.LayoutParams params = passwordDialog.getWindow().getAttributes();
							Display d = activity.getWindowManager().getDefaultDisplay();
							params.dimAmount = 0.6f;
							// Half the display in each direction, e.g. 960x540 on 1920x1080.
							params.width = (int) (d.getWidth() * 0.5);
							params.height = (int) (d.getHeight() * 0.5);
							CommonHelper.applyWindowParams(passwordDialog, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						});

						activity.codeInput=contentView.findViewById(R.id.codeET);
						builder.title = activity.getResources().getString(R.string.input_password);
						builder.contentView = contentView;

						builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Reads the stored PIN on every OK, so a change from the nested
								// dialog applies at once; defaultPin is the fallback and is
								// replaced by the stored value.
								activity.defaultPin=activity.preferences.getString("user_code",activity.defaultPin);
								if (activity.codeInput.getText().toString().equals(activity.defaultPin)) {
									String name = activity.itemName;
									ChildLockDao lockDao = ChildLockDao.getInstance(activity.context);
									// Opened before the lookup. The toggle then works on the item
									// name: a locked name is removed, otherwise a row is inserted
									// into child_lock through a writable database from the shared
									// dbHelper.
									lockDao.open();
									if (lockDao.isLocked(activity.itemName)) {
										lockDao.remove(activity.itemName);
										SecurityUtils.showToast(activity.context, activity.getString(R.string.delete_lock_success), Toast.LENGTH_SHORT);
									} else {
										lockDao.database = ChildLockDao.dbHelper.getWritableDatabase();
										lockDao.database.execSQL("insert into child_lock(channelName)values(?)",
												new Object[]{name});
										SecurityUtils.showToast(activity.context, activity.getString(R.string.add_lock_success), Toast.LENGTH_SHORT);
									}
									// Refreshes the list after either change, then closes only
									// this PIN dialog.
									activity.channelAdapter.notifyDataSetChanged();
									dialog.dismiss();
								} else {
									// Wrong PIN: a short toast and focus back to the input; this
									// branch does not dismiss.
									SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_error), Toast.LENGTH_SHORT);
									activity.codeInput.requestFocus();
								}
							}
						});
						builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						MessageDialog lockDialog = builder.create();
						lockDialog.show();
						WindowManager.LayoutParams params = lockDialog.getWindow().getAttributes();
						Display d = activity.getWindowManager().getDefaultDisplay();
						params.dimAmount = 0.6f;
						// 40 percent in each direction, e.g. 768x432 on 1920x1080.
						params.width = (int) (d.getWidth() * 0.4);
						params.height = (int) (d.getHeight() * 0.4);
						CommonHelper.applyWindowParams(lockDialog, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					}else{
						SecurityUtils.showToast(activity.context, activity.getString(R.string.lock_no_open), Toast.LENGTH_LONG);
					}
				}else if(activity.secondRadio.isChecked()){
					// The favorite toggle runs only when currentType equals "vod". Otherwise this
					// choice only refreshes the list and closes the dialog.
					if("vod".equals(SecurityUtils.currentType)) {
						String name = activity.itemName;
						String pic = activity.itemPic;
						String url = activity.itemUrl;
						try {
							VodFavDao favDao = VodFavDao.getInstance(activity.context);
							// Toggle keyed by itemName: a name not yet favorited is inserted with
							// its pic and url unless it is empty, and a favorited name is removed.
							if (!favDao.isFavorite(activity.itemName)) {
								if (!"".equals(activity.itemName)) {
									favDao.database = VodFavDao.dbHelper.getWritableDatabase();
									favDao.database.execSQL("insert into fav_vod(name,pic,url)values(?,?,?)",
											new Object[]{name, pic, url});
								}
                            }else {
										favDao.remove(activity.itemName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
					activity.channelAdapter.notifyDataSetChanged();
				}
				// Runs on every OK path, the lock branch included, so the choice dialog closes
				// while any PIN dialog opened above stays up.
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
		Display d = activity.getWindowManager().getDefaultDisplay();
		params.dimAmount = 0.6f;
		params.width = (int) (d.getWidth() * 0.4);
		// The choice dialog also takes 40 percent of the display in each direction.
		params.height = (int) (d.getHeight() * 0.4);
		CommonHelper.applyWindowParams(dialog, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
}
