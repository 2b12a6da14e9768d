/*
 * Runs after the code dialog's OK. An empty code posts message 6 and sends no request. Otherwise
 * it builds a "|"-joined payload, encrypts and URL-encodes it into the renew.php URL, and calls
 * httpGet. All state it reads and writes, including encryptedParams and url, lives on the activity
 * reached through confirmListener.
 */
package com.ixridex.master.activity;

import android.os.Message;

import app.util2.SecurityUtils;

import com.ixridex.master.LoadLibrary;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Sends the renewal request on a background thread and posts its text to the activity handler as
 * CODE_EXPIRE.
 */
public class RenewThread extends Thread
{
	private final ConfirmClickListener confirmListener;
	
	public RenewThread(ConfirmClickListener confirmListener)
	{
		super();
		this.confirmListener = confirmListener;
	}
	
	public void run()
	{
		if (confirmListener.codeListener.mainActivity.inputCode.equals(""))
		{
			Message msg = new Message();
			msg.what = 6;
			confirmListener.codeListener.mainActivity.handler.sendMessage(msg);
		}
		else
		{
			try
			{
				// With no stored serial, the MAC code and password are derived from the entered
				// code; otherwise they come from the stored serial. The entered code is always the
				// third field, e.g. with no serial and code ABC the payload is
				// mac(ABC)|pass(ABC)|ABC.
				if("".equalsIgnoreCase(confirmListener.codeListener.mainActivity.serialNumber)){
					String macCode = SecurityUtils.getMacCode(confirmListener.codeListener.mainActivity.context, confirmListener.codeListener.mainActivity.inputCode)+"|"+SecurityUtils.buildPassword(confirmListener.codeListener.mainActivity.context, confirmListener.codeListener.mainActivity.inputCode)+"|"+confirmListener.codeListener.mainActivity.inputCode;
					confirmListener.codeListener.mainActivity.encryptedParams = LoadLibrary.encrypt_pm(macCode);
				}else{
					String macCode = SecurityUtils.getMacCode(confirmListener.codeListener.mainActivity.context, confirmListener.codeListener.mainActivity.serialNumber)+"|"+SecurityUtils.buildPassword(confirmListener.codeListener.mainActivity.context, confirmListener.codeListener.mainActivity.serialNumber)+"|"+confirmListener.codeListener.mainActivity.inputCode;
					confirmListener.codeListener.mainActivity.encryptedParams = LoadLibrary.encrypt_pm(macCode);

				}
				confirmListener.codeListener.mainActivity.encryptedParams = URLEncoder.encode(confirmListener.codeListener.mainActivity.encryptedParams, "utf-8");
				confirmListener.codeListener.mainActivity.url = String.format(Locale.US,"%s/renew.php?params=%s", LoadLibrary.getHead(confirmListener.codeListener.mainActivity.context),confirmListener.codeListener.mainActivity.encryptedParams);
				// httpGet blocks this thread and posts its own error codes, yet the returned text
				// is still sent as CODE_EXPIRE, where an empty reply leads to the error-code
				// toast.
				String str = confirmListener.codeListener.mainActivity.httpGet(confirmListener.codeListener.mainActivity.url).replaceAll("&", "&amp;");
				Message msg = new Message();
				msg.what = MainActivity.CODE_EXPIRE;
				msg.obj = str;
				confirmListener.codeListener.mainActivity.handler.sendMessage(msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Message msg = new Message();
				// Any failure here is reported as the service error.
				msg.what = MainActivity.SERVICE_FAIL;
				confirmListener.codeListener.mainActivity.handler.sendMessage(msg);
			}
		}
	}
}
