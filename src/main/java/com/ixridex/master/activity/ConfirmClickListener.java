/*
 * Handles the OK button of the code dialog. It stores the trimmed entry as both the current and
 * the remembered code, closes the dialog and shows the wait text. If a connected network is found
 * it starts a RenewThread; otherwise it clears the wait text and shows a network toast.
 */
package com.ixridex.master.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import app.util2.SecurityUtils;

import com.ixridex.master.R;

public class ConfirmClickListener implements DialogInterface.OnClickListener
{
	public final CodeInputClickListener codeListener;
	
	public ConfirmClickListener(CodeInputClickListener codeListener)
	{
		super();
		this.codeListener = codeListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		codeListener.mainActivity.inputCode = codeListener.inputField.getText().toString().trim();
		codeListener.mainActivity.lastInput = codeListener.mainActivity.inputCode;
		dialog.dismiss();
		codeListener.mainActivity.expText.setText(R.string.wait);
		boolean bAvailable = MainActivity.isNetworkAvailable(codeListener.mainActivity);
		// Without a network no request is sent; the wait text is cleared and the user is told.
		if (bAvailable)
		{
			new RenewThread(this).start();
		}
		else
		{
			codeListener.mainActivity.expText.setText("");
			SecurityUtils.showToast(codeListener.mainActivity, R.string.network_fail, Toast.LENGTH_LONG);
		}
	}
}
