/*
 * Serves as the launcher screen: it shows the device account and saved serial, opens the live, VOD
 * or series players, and runs activation and renewal requests. Background threads build request
 * URLs and call httpGet, then post results to handler. The handler's message codes drive toasts,
 * expText and follow-up steps on the main thread. The serial is stored AES-encrypted in
 * SharedPreferences under sharedSN and held decrypted in serialNumber. An activation reply starts
 * countdownRunnable, which opens the live player about two seconds later.
 */
package com.ixridex.master.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import app.player.listener.ActivateThread;
import app.update.CheckVersionThread;
import app.update.UpdateManager;
import app.util2.LayoutDialog;
import app.util2.SecurityUtils;

import com.ixridex.master.LoadLibrary;
import com.ixridex.master.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 程序入口
 */
public class MainActivity extends Activity{
	/**
	 * Message codes for handler: 1 carries activation text and 2 carries renewal text; codes 3, 5,
	 * 6 and 7 appear only as literals.
	 */
	private static final int CODE_ACTIVATE = 1;
	static final int CODE_EXPIRE = 2;

	/**
	 * Posted when a request throws or the connection fails; the handler shows the server error
	 * toast and clears expText.
	 */
	public static final int SERVICE_FAIL = 4;
	public Button macLoginButton;
	public SharedPreferences prefs = null;
	/**
	 * Pre-fills the code dialog; ConfirmClickListener sets it, and only a non-empty value is
	 * shown.
	 */
	public String lastInput;// 上次输入的激活码
	public Context context = null;
	public Button macAccountButton;
	public String inputCode;// 当前输入的激活码
	/**
	 * Empty when nothing is stored; the login thread and RenewThread each choose their request
	 * form by whether it is empty.
	 */
	public String serialNumber;
	public NetworkChangeReceiver receiver;//监听网络

	public TextView accountText;
	public TextView accountTip;
	public TextView codeText;
	public TextView expText;
	/**
	 * Written by background threads just before they call httpGet.
	 */
	public String url;
	public String encryptedParams;// 需要加密的用戶賬號和mac號
	public LayoutDialog progressDialog;
	public TextView versionText;
	/**
	 * Tick counter for countdownRunnable: at 0 the next run only reschedules, at 1 or more it
	 * launches the live player and resets to 0.
	 */
	public int countdown = 0;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; every message first dismisses progressDialog if it is showing.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// 取消加载動畫
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			switch (msg.what)
			{
				case CODE_ACTIVATE:
				{
					SecurityUtils.showToast(context, msg.obj.toString(), Toast.LENGTH_LONG);
					expText.setText("" + msg.obj);
					//自动进入app
					delayHandler.removeCallbacks(countdownRunnable);
					// Removing any pending run before posting keeps a single countdown, so
					// repeated activation replies do not stack timers.
					delayHandler.postDelayed(countdownRunnable, 1000);

				}
					break;
				case CODE_EXPIRE:
				{
					// A renewal reply counts as accepted unless it is empty or exactly "Illegal
					// data!"; an accepted reply is toasted, the entered code is displayed and
					// activation is rerun with ActivateThread.
					if (!msg.obj.equals("Illegal data!") && !msg.obj.equals(""))
					{
						SecurityUtils.showToast(context, msg.obj.toString(), Toast.LENGTH_LONG);
						codeText.setText(inputCode);
						// The entered code becomes the serial only when none was stored, saved
						// encrypted under the same sharedSN key onCreate reads; an existing serial
						// is not replaced here.
						if ("".equals(serialNumber))
						{
							try
							{
								serialNumber = inputCode;
								prefs.edit().putString("sharedSN", SecurityUtils.encryptAes(inputCode)).commit();
								codeText.setText(serialNumber);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						new ActivateThread(MainActivity.this).start();
					}
					else
					{
						SecurityUtils.showToast(context, R.string.errot_code, Toast.LENGTH_LONG);
					}
				}
					break;
				case 3:
				{
					expText.setText("");
					// Two specific server replies map to the invalid-account toast; any other
					// non-empty reply is shown in expText, and an empty one leaves it cleared.
					if (msg.obj.equals("Invalid Access!!") || msg.obj.equals("target error!"))
					{
						SecurityUtils.showToast(context, R.string.invalid_account, Toast.LENGTH_LONG);
					}
					else if (!msg.obj.equals(""))
					{
						expText.setText("" + msg.obj);
					}
				}
					break;
				case SERVICE_FAIL:

					SecurityUtils.showToast(context, R.string.server_error, Toast.LENGTH_LONG);
					expText.setText("");
					break;
				case 5:

					SecurityUtils.showToast(context, R.string.no_account, Toast.LENGTH_LONG);
					expText.setText("");
					break;
				case 6:

					SecurityUtils.showToast(context, R.string.empty_code, Toast.LENGTH_LONG);
					expText.setText("");
					break;
				case 7:

					SecurityUtils.showToast(context, R.string.server_connect_error, Toast.LENGTH_LONG);
					expText.setText("");
					break;
			}
			super.handleMessage(msg);
		}
	};

	public MainActivity() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel);
		context = this;

		receiver = new NetworkChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, intentFilter);
		// 从SharedPreferences读取序列号
		prefs = getSharedPreferences("masterIPTV", MODE_PRIVATE);
		// The empty default means no serial, and the branch below then skips both encryption and
		// decryption.
		serialNumber = prefs.getString("sharedSN", "");
		if(!"".equals(serialNumber)){
			try {
				// An all-digit value is taken as a plaintext serial and re-saved encrypted while
				// serialNumber keeps the plaintext; any other value is decrypted in place, and if
				// decryption throws serialNumber keeps the stored text.
				if(serialNumber.matches("[0-9]*")){//判断serialNumber是否加密
					//序列号没有加密，需要加密
					String encNum=SecurityUtils.encryptAes(serialNumber);
					prefs.edit().putString("sharedSN",encNum).commit();
				}else{
					serialNumber=SecurityUtils.decryptAes(serialNumber);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		accountText = (TextView) findViewById(R.id.account_tv);
		accountTip = (TextView) findViewById(R.id.account_tip);
		String mac = SecurityUtils.getMacCode(this, serialNumber);
		// A 12-character result selects the cur_str label and any other length the id2 label; the
		// value itself is shown either way.
		if (mac.length() == 12)
		{
			accountTip.setText(R.string.cur_str);
		}
		else
		{
			accountTip.setText(R.string.id2);
		}
		accountText.setText(mac);
		codeText = (TextView) findViewById(R.id.code_tv);
		codeText.setText(serialNumber);
		Intent intent = getIntent();
		// Unless the launching intent marks an abnormal exit, a default_entrance_setting of 1, 2
		// or 3 goes straight to the live, VOD or series player and finishes this activity; 0 or
		// any other value stays here. The setup below still runs after finish().
		boolean abnormalExit=intent.getBooleanExtra("AbnormalExit", false);
		if (!abnormalExit){
			if (prefs.getInt("default_entrance_setting", 0) == 1) {
				SecurityUtils.currentType="live";
				Intent live = new Intent(this, LivePlayerActivity.class);
				MainActivity.this.startActivity(live);
				finish();
			} else if (prefs.getInt("default_entrance_setting", 0) == 2) {
				SecurityUtils.currentType="vod";
				Intent vodIntent = new Intent(this, VodPlayerActivity.class);
				MainActivity.this.startActivity(vodIntent);
				finish();
			} else if (prefs.getInt("default_entrance_setting", 0) == 3) {
				SecurityUtils.currentType="serials";
				Intent seriesIntent = new Intent(this, SeriesPlayerActivity.class);
				MainActivity.this.startActivity(seriesIntent);
				finish();
			}
		}
		FrameLayout liveTV = (FrameLayout) findViewById(R.id.fra_live);
		FrameLayout vod = (FrameLayout) findViewById(R.id.fra_vod);
		FrameLayout series = (FrameLayout) findViewById(R.id.fra_serials);
		liveTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// currentType is a static set before each player starts; the three tiles use
				// "live", "vod" and "serials".
				SecurityUtils.currentType="live";



				Intent live = new Intent(MainActivity.this, LivePlayerActivity.class);
				MainActivity.this.startActivity(live);
			}
		});
		vod.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SecurityUtils.currentType="vod";

				Intent vod = new Intent(MainActivity.this, VodPlayerActivity.class);
				MainActivity.this.startActivity(vod);
			}
		});
		series.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SecurityUtils.currentType="serials";

				Intent series = new Intent(MainActivity.this, SeriesPlayerActivity.class);
				MainActivity.this.startActivity(series);
			}
		});
		// All three tiles share focusListener, and the requestFocus below makes the live tile
		// start enlarged.
		liveTV.setOnFocusChangeListener(focusListener);
		vod.setOnFocusChangeListener(focusListener);
		series.setOnFocusChangeListener(focusListener);

		liveTV.requestFocus();

		// 使用progress dialog控件
		progressDialog = new LayoutDialog(context, R.layout.layout_progressdialog, R.style.Theme_dialog);
		// Dims the screen behind the progress dialog to 60%; handler dismisses it on each message
		// it handles.
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		// Background灰度
		lp.dimAmount = 0.6f;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK && ((Dialog) dialog).isShowing())
				{
					try
					{
						dialog.dismiss();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// Returning false leaves the back key to the dialog's default handling after the
				// dismiss.
				return false;
			}
		});

		macAccountButton = (Button) findViewById(R.id.mac_account_bt);

		macLoginButton = (Button) findViewById(R.id.mac_login_bt);
		macLoginButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				macLoginButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						boolean bAvailable = isNetworkAvailable(MainActivity.this);
						if (bAvailable)
						{
							new Thread()
							{
								public void run()
								{
									// With no stored serial no request is sent, and code 5 shows
									// the no-account toast.
									if (serialNumber.equals(""))
									{
										Message msg = new Message();
										msg.what = 5;
										handler.sendMessage(msg);
									}
									else
									{
										try
										{
											// The payload is the MAC code and password joined with
											// "|", encrypted by the native library, then
											// URL-encoded so it can travel as the params query
											// value.
											String macCode = SecurityUtils.getMacCode(context, serialNumber)+"|"+SecurityUtils.buildPassword(context, serialNumber);
											encryptedParams = LoadLibrary.encrypt_pm(macCode);
											encryptedParams = URLEncoder.encode(encryptedParams, "utf-8");
											url = String.format(Locale.US,"%s/activate.php?params=%s", LoadLibrary.getHead(context),encryptedParams);
											// The & to &amp; escape is applied before the text
											// reaches the handler, which toasts it and puts it in
											// expText.
											String str = httpGet(url).replaceAll("&", "&amp;");
											Message msg = new Message();
											msg.what = CODE_ACTIVATE;
											msg.obj = str;
											handler.sendMessage(msg);

										}
										catch (Exception e1)
										{
											e1.printStackTrace();
											Message msg = new Message();
											msg.what = SERVICE_FAIL;
											handler.sendMessage(msg);
										}
									}
								}
							}.start();
						}
						else
						{
							SecurityUtils.showToast(context, R.string.network_fail, Toast.LENGTH_LONG);
						}
					}
				});
			}
		});
		// The account button opens the code dialog, whose OK handler leads to RenewThread and
		// handler code 2.
		macAccountButton.setOnClickListener(new CodeInputClickListener(this));
		versionText = (TextView) findViewById(R.id.version);
		expText = (TextView) findViewById(R.id.exp);
		PackageManager pm = this.getPackageManager();
		PackageInfo pi;
		try
		{
			pi = pm.getPackageInfo(getPackageName(), 0);
			String ver = pi.versionName;
			versionText.setText(getResources().getString(R.string.version_str) + ": " + ver);
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		// The update manager is a lazily created singleton, and its context is repointed to this
		// activity on each onCreate before the version check thread starts.
		if (UpdateManager.instance == null)
		{
			UpdateManager.instance = new UpdateManager();
		}
		UpdateManager updateManager = UpdateManager.instance;
		updateManager.context = context;

		new CheckVersionThread(updateManager, context).start();//检查更新

	}

	/**
	 * Returns true as soon as any network from getAllNetworkInfo is CONNECTED; a missing service,
	 * a null array or no connected entry yields false.
	 */
	public static boolean isNetworkAvailable(MainActivity activity)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
		{
			return false;
		}
		else
		{
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
			if (networkInfo != null)
			{
				for (int i = 0; i < networkInfo.length; i++)
				{
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams; on an
	 * IOException it returns the bytes read before it.
	 */
	public static byte[] readAll(InputStream in)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int size;
		try
		{
			while ((size = in.read(buf)) != -1)
			{
				bos.write(buf, 0, size);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				bos.close();
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return bos.toByteArray();
	}

	/**
	 * httpGet stores each 200 response body here and returns this field.
	 */
	public String response = "";

	/**
	 * A blocking GET with a 5-second connect timeout, so callers run it off the main thread. A
	 * status other than 200 posts code 7 to handler, and an exception posts SERVICE_FAIL. On both
	 * paths response is still returned.
	 */
	public String httpGet(String url)
	{
		URL requestUrl;
		try
		{
			requestUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");

			if (conn.getResponseCode() == 200)
			{
				byte[] data = readAll(conn.getInputStream());
				// new String(data) decodes with the platform default charset.
				response = new String(data);
			}
			else
			{
				conn.disconnect();
				Message msg = new Message();
				msg.what = 7;
				handler.sendMessage(msg);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Message msg = new Message();
			msg.what = SERVICE_FAIL;
			handler.sendMessage(msg);
		}
		return response;
	}

	/** 获得焦点时放大 */
	public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// bringToFront keeps the enlarged tile drawn above its siblings, and a duration of 0
			// makes the scale change immediate.
			if (hasFocus) {
				v.bringToFront();
				ViewCompat.animate(v).setDuration(0).scaleX(1.1f).scaleY(1.1f).start();
			}
			else {
				ViewCompat.animate(v).setDuration(0).scaleX(1.0f).scaleY(1.0f).start();

			}
		}
	};

	// 判断网络增加的
	public class NetworkChangeReceiver extends BroadcastReceiver
	{
		/**
		 * Registered in onCreate for CONNECTIVITY_ACTION and removed in onDestroy. Each broadcast
		 * that finds a connected network starts a new ActivateThread; otherwise a network toast is
		 * shown.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			boolean networkAvailable = isNetworkAvailable(MainActivity.this);
			if (networkAvailable)
			{
				//自动激活
				new ActivateThread(MainActivity.this).start();
			}
			else
			{
				SecurityUtils.showToast(MainActivity.this.context, R.string.network_fail, Toast.LENGTH_LONG);
			}
		}
	}


	@Override
	public void onDestroy()
	{
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Dropping the pending countdown stops it from starting the live player after this
		// activity is destroyed.
		delayHandler.removeCallbacks(countdownRunnable);
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public Handler delayHandler = new Handler();
	/**
	 * Trace: CODE_ACTIVATE posts this after 1000 ms with countdown 0. The first run sets it to 1
	 * and reposts; the second run resets it to 0 and opens the live player, about 2 seconds after
	 * the reply.
	 */
	public Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {
			if(countdown>=1){
				countdown=0;
				delayHandler.removeCallbacks(countdownRunnable);
				final Intent intent = new Intent(context,
						LivePlayerActivity.class);
				startActivity(intent);
				finish();
			} else{
				countdown++;
				delayHandler.removeCallbacks(countdownRunnable);
				delayHandler.postDelayed(countdownRunnable, 1000);
			}

		}
	};
}
