/*
 * Opens the activation-code dialog when its view is clicked. It inflates an edit field, pre-fills
 * and selects the last code the activity remembered, and wires the OK button to a
 * ConfirmClickListener that reads inputField back through this object. The dialog window is made
 * focusable with the soft keyboard shown. It is then sized to 40% of the display in each direction
 * over a dimmed background.
 */
package com.ixridex.master.activity;

import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import app.ui.MessageDialog;
import app.util.CommonHelper;

import com.ixridex.master.R;

public class CodeInputClickListener implements View.OnClickListener
{
	public final MainActivity mainActivity;
	/**
	 * Replaced on every click, so the confirm handler reads the field of the most recently opened
	 * dialog; it is null until the dialog has opened once.
	 */
	public EditText inputField;
	
	public CodeInputClickListener(MainActivity mainActivity)
	{
		super();
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void onClick(View v)
	{
		MessageDialog.Builder builder = new MessageDialog.Builder(mainActivity);
		View dialogView = mainActivity.getLayoutInflater().inflate(R.layout.code_input_dialog, null);
		inputField = (EditText) dialogView.findViewById(R.id.codeET);
		if (this.mainActivity.lastInput != null && !"".equals(this.mainActivity.lastInput))
		{
			inputField.setText(this.mainActivity.lastInput);
		}
		// Selecting the whole pre-filled text lets typing replace the old code in one step; with
		// empty text this is the empty range 0..0.
		inputField.setSelection(0, inputField.getText().length());
		builder.title = mainActivity.getResources().getString(R.string.input_account);
		builder.contentView = dialogView;
		// 设置你的操作事项 OnClickListener
		builder.setPositiveButton(R.string.ok_str, new ConfirmClickListener(this));
		builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		MessageDialog dlg = builder.create();
		dlg.show();
		// 获取dialog的window对象，并设置焦点值，解决无法获取焦点
		Window dialogWindow = dlg.getWindow();
		// Clearing both flags lets the dialog's EditText take focus and the input method attach to
		// it.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// 设置Dialog的相关属性，实现属性的获取
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		Display display = mainActivity.getWindowManager().getDefaultDisplay();
		//宽高自适应
		int dialogW = (int)(display.getWidth() * 0.4);
		int dialogH = (int)(display.getHeight() * 0.4);

		params.dimAmount = 0.6f;
		params.width = dialogW;
		params.height = dialogH;
		CommonHelper.applyWindowParams(dlg, params, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
}
