/*
 * Runs the update-info fetch off the calling thread, stores the result on the shared
 * UpdateManager, and then signals that manager's handler. If the fetch throws, no signal is sent
 * and no dialog appears.
 */
package app.update;

import android.content.Context;

import app.core.AppUtils;

/**
 * 检查版本号的子线程
 */
public class CheckVersionThread extends Thread {

	public final Context context;
	public final UpdateManager updateManager;


	public CheckVersionThread(UpdateManager updateManager, Context context) {
		super();
		this.updateManager = updateManager;
		this.context=context;
	}

	@Override
	public void run() {
		super.run();

		try {
			// updateInfo is written before the message is sent, so the handler's version check
			// sees the new value.
			updateManager.updateInfo = AppUtils.fetchUpdateInfo(context);
	
			updateManager.handler.sendEmptyMessage(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
