/*
 * Starts MainActivity in a new task once the device finishes booting, but only when the
 * "power_boot" flag in the "masterIPTV" preferences is true; it defaults to false.
 */
package com.ixridex.master.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixridex.master.activity.MainActivity;

public class BootBroadcastReceiver extends BroadcastReceiver {
    public SharedPreferences preferences = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = context.getSharedPreferences("masterIPTV", Context.MODE_PRIVATE);

        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") &&
                preferences.getBoolean("power_boot", false)){
            // 启动app
            Intent in = new Intent(context, MainActivity.class);
            // A receiver's context is not an activity, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK to launch from here.
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            System.out.println("power_boot");
            context.startActivity(in);
        }
    }
}
