/*
 * Reacts to connectivity broadcasts by starting a loading task for the activity given through
 * setActivity, but only once the device is online and the saved "timeToWait" moment has passed.
 */
package com.renrenix.listaseventossucesos.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.renrenix.listaseventossucesos.UtilMethods;

public class NetworkStateReceiver extends BroadcastReceiver {

	/**
	 * Stays null until setActivity is called, and until then onReceive only logs.
	 */
	Activity activity;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.d("app", "Network connectivity changed!!!!");
		try {
			if (activity != null) {
				Log.d("c.d.conseguirobjetivos", "Activity is not null");
				SharedPreferences prefs = UtilMethods.getDefaultSharedPrefecences( activity );
				//tiempo transcurrido desde que vencio el "timeToWait" guardado
				long timeToWait = UtilMethods.getTimeNow() - prefs.getLong("timeToWait", UtilMethods.getTimeNow());
				// With no saved value, the default is now, so the difference is near zero. A saved
				// 1000 with now at 1500 gives 500, which passes.
				if (CallPhpServer.isOnline( activity ) && timeToWait > 0) {
					new AsynkTasks.CreateLoadingTask( activity ).execute();
				}
			}

		} catch (Exception e) {
			// Any failure is only printed, so a broadcast never crashes the receiver.
			e.printStackTrace();
		}

	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
