/*
 * Handles taps on the live channel list. A tap stores its position in savedIndex. When the child
 * lock is enabled and ChildLockDao reports the channel's name as locked, a PIN dialog must accept
 * the stored "user_code" before resetChannel runs; otherwise resetChannel runs at once.
 * resetChannel rebuilds the visible list from allChannels, then either shows the info bar again
 * for the channel already playing or switches playback to the tapped one. From the PIN dialog, a
 * nested dialog can replace the PIN after checking rootPassword. All shared state lives in public
 * fields of LivePlayerActivity.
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
import com.ixridex.master.activity.LivePlayerActivity;

import app.database.dao.ChildLockDao;
import app.ui.MessageDialog;
import app.util.CommonHelper;
import app.util2.SecurityUtils;

/**
 * 直播频道列表点击监听器
 * 处理频道切换和儿童锁功能
 */
public class LiveChannelClickListener implements AdapterView.OnItemClickListener {
    /**
     * The activity whose public fields hold the lists, indices, widgets and PIN values that this
     * listener reads and writes.
     */
    public final LivePlayerActivity activity;

    public LiveChannelClickListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * 重置频道列表并切换到所选频道
     */
    public final void resetChannel() {
		// Refills channels from allChannels so the two lists match entry for entry, and
		// savedIndex, taken from an allChannels position, selects the same channel.
		activity.channels.clear();
		activity.channels.addAll(activity.allChannels);
		activity.channelAdapter.setSelectedIndex(activity.savedIndex);
		activity.lastCategoryIndex = activity.categoryIndex;

		// previousCategoryIndex was stored at the end of the previous call, so equality
		// here means the category has not changed since then.
		if (activity.previousCategoryIndex == activity.lastCategoryIndex) {
			// Same category and same channel as the one playing: playback is left alone and only
			// the info bar is shown again.
			if (activity.channelIndex == activity.savedIndex) {
				activity.showChannelInfo();
			} else {
				// Switch path: channelNumber is one-based, so savedIndex 4 plays and displays
				// channel 5. The branch below repeats the same steps.
				activity.infoBarLayout.setVisibility(View.INVISIBLE);
				activity.channelIndex = activity.savedIndex;
				activity.channelNumber = activity.channelIndex + 1;
				activity.channelNumberText.setText(Integer.toString(activity.channelNumber));
				activity.channelNumberLayout.setVisibility(View.VISIBLE);
				// Playback starts before the number overlay and the info bar are shown.
				activity.playChannel(true);
				activity.showChannelNumber(0);
				activity.showChannelInfo();
			}
		} else {
			// A changed category always replays, even when savedIndex equals channelIndex.
			activity.infoBarLayout.setVisibility(View.INVISIBLE);
			activity.channelIndex = activity.savedIndex;
			activity.channelNumber = activity.channelIndex + 1;
			activity.channelNumberText.setText(Integer.toString(activity.channelNumber));
			activity.channelNumberLayout.setVisibility(View.VISIBLE);
			activity.playChannel(true);
			activity.showChannelNumber(0);
			activity.showChannelInfo();
		}

		// 重置隐藏计时器
		activity.resetHideTimer();
		activity.previousCategoryIndex = activity.categoryIndex;
    }

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Stored before any dialog opens, so resetChannel still plays this position even when it
		// runs later from the PIN dialog.
		activity.savedIndex = position;
		String name = activity.allChannels.get(position).get("name");

		// 检查儿童锁
		if (activity.childLockEnabled) {
			// Unlocked channels skip the dialog and go straight to resetChannel, and so does every
			// channel when the lock is disabled.
			if (ChildLockDao.getInstance(activity.context).isLocked(name)) {
				MessageDialog.Builder builder = new MessageDialog.Builder(activity);
				View contentView = activity.getLayoutInflater().inflate(R.layout.lock_code_input_dialog, null);

				// Tapping this text opens a second dialog that changes the PIN instead of entering
				// it.
				TextView logTxt = contentView.findViewById(R.id.codeTV);

				logTxt.setOnClickListener((v) -> {
					MessageDialog.Builder contentViewBuilder = new MessageDialog.Builder(activity);
					View editView = activity.getLayoutInflater().inflate(R.layout.lock_set_password_code_input_dialog, null);

					// The inputs are kept on the activity so the OK handler below can read them
					// when it is pressed.
					activity.oldPasswordEdit = (EditText) editView.findViewById(R.id.codeET_old);
					activity.newPasswordEdit = (EditText) editView.findViewById(R.id.codeET_new);
					activity.newPasswordConfirmEdit = (EditText) editView.findViewById(R.id.codeET_new_two);

					TextView oldPasswordText = (TextView) editView.findViewById(R.id.oldPasswordText);

					oldPasswordText.setText(R.string.root_text);
					contentViewBuilder.contentView = editView;

					contentViewBuilder.setTitle(R.string.change_Password);
					contentViewBuilder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String oldPassword = activity.oldPasswordEdit.getText().toString();
							String newPassword = activity.newPasswordEdit.getText().toString();
							String newPasswordConfirm = activity.newPasswordConfirmEdit.getText().toString();

							// Checks stop at the first failure, showing a toast and focusing that
							// field, in this order: any empty field, an old value not equal to
							// rootPassword, a new value equal to the old one, then a confirmation
							// mismatch.
							if (oldPassword.isEmpty()) {
								SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null),
										Toast.LENGTH_LONG);
								activity.oldPasswordEdit.requestFocus();
							} else if (newPassword.isEmpty()) {
								SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null),
										Toast.LENGTH_LONG);
								activity.newPasswordEdit.requestFocus();
							} else if (newPasswordConfirm.isEmpty()) {
								SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null),
										Toast.LENGTH_LONG);
								activity.newPasswordConfirmEdit.requestFocus();
							} else if (!oldPassword.equals(activity.rootPassword)) {
								SecurityUtils.showToast(activity.context, activity.getString(R.string.root_password_error),
										Toast.LENGTH_LONG);
								activity.oldPasswordEdit.requestFocus();
							} else if (oldPassword.equals(newPassword)) {
								SecurityUtils.showToast(activity.context, activity.getString(R.string.root_new_same_error),
										Toast.LENGTH_LONG);
								activity.newPasswordEdit.requestFocus();
							} else if (!newPasswordConfirm.equals(newPassword)) {
								SecurityUtils.showToast(activity.context, activity.getString(R.string.two_new_different),
										Toast.LENGTH_LONG);
								activity.newPasswordConfirmEdit.requestFocus();
							} else {
								SecurityUtils.showToast(activity.context, activity.getString(R.string.change_Password_complete),
										Toast.LENGTH_LONG);

								// Hands the new PIN, the "user_code" key and this dialog to
								// CommonHelper; the entry dialog reads its PIN from that same key.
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

					MessageDialog dialog = contentViewBuilder.create();
					dialog.show();

					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					Display d = activity.getWindowManager().getDefaultDisplay();
					params.dimAmount = 0.6f;
					// Half the display in each direction with 0.6 dim, e.g. 960x540 on a 1920x1080
					// display.
					params.width = (int) (d.getWidth() * 0.5);
					params.height = (int) (d.getHeight() * 0.5);
					CommonHelper.applyWindowParams(dialog, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				});

				// Kept on the activity for the OK handler below.
				activity.codeEdit = contentView.findViewById(R.id.codeET);

				builder.title = activity.getResources().getString(R.string.input_password);
				builder.contentView = contentView;

				builder.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.enteredCode = activity.codeEdit.getText().toString();
						// The PIN is read again on every OK, so a change made in the nested dialog
						// applies at once. defaultCode is the fallback when "user_code" is absent,
						// and it is overwritten by the stored value.
						activity.defaultCode = activity.preferences.getString("user_code", activity.defaultCode);
						if (activity.enteredCode.isEmpty()) {
							SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_null), Toast.LENGTH_LONG);
							activity.codeEdit.requestFocus();
						} else if (activity.enteredCode.equals(activity.defaultCode)) {
							// Only a matching PIN reaches the channel switch; a wrong one shows a
							// toast and keeps focus in the input.
							resetChannel();
							dialog.dismiss();
						} else {
							activity.codeEdit.requestFocus();
							SecurityUtils.showToast(activity.context, activity.getString(R.string.Password_error), Toast.LENGTH_LONG);
						}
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
				// The PIN dialog takes 40 percent of the display in each direction, e.g. 768x432
				// on 1920x1080.
				params.width = (int) (d.getWidth() * 0.4);
				params.height = (int) (d.getHeight() * 0.4);
				CommonHelper.applyWindowParams(dialog, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			} else {
				resetChannel();
			}
		} else {
			resetChannel();
		}
	}
}
