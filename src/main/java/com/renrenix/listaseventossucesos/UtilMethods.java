/*
 * Shared helpers for activities: they load bundled fonts from the assets folder, open the system
 * share chooser with text built from string resources and default preferences, and turn a
 * millisecond countdown into display text. The countdown helpers compare the target time stored
 * under "timeToWait" with the current clock. Any positive remainder goes to getDate for a
 * clock-style string or to getDate2 for a spoken-style one.
 */
package com.renrenix.listaseventossucesos;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.renrenix.listaseventossucesos.util.AsynkTasks;
import com.renrenix.listaseventossucesos.util.CallPhpServer;

import java.util.Calendar;

public class UtilMethods {
	public static Typeface getDefaultTypeface(Activity activity){
		// A new Typeface is created from the asset on every call; nothing is cached here.
		Typeface type = Typeface.createFromAsset(activity.getAssets(),"quick.otf");
		
		return type;		
	}
	
	public static Typeface getMonoTypeface(Activity activity){
		Typeface type = Typeface.createFromAsset(activity.getAssets(),"vera.ttf");
		
		return type;		
	}
	
	public static void shareRaw(Activity activity){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		String s = activity.getResources().getString(R.string.viewdIn2);
		
		sendIntent.putExtra(Intent.EXTRA_TEXT, s);
		activity.startActivity(Intent.createChooser(sendIntent,"Share via"));	
	}
	
	public static void shareBlessing(String github,Activity activity){
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The message reads the stored percentage from "current_bless_upgrade" (0 when the key is
		// absent) and the quoted goal text from "curr_goal" (empty when absent).
		String s = activity.getResources().getString(R.string.share_1)+" "+prefs.getInt("current_bless_upgrade",0)+"% "+activity.getResources().getString(R.string.share_2)+" \""+prefs.getString("curr_goal","")+"\"."; 
		
		s += "\n"+activity.getResources().getString(R.string.viewdIn);
		sendIntent.putExtra(Intent.EXTRA_TEXT, s);
		activity.startActivity(Intent.createChooser(sendIntent,"Share via"));
		
		// The server notification starts only when a connection is reported, and only after the
		// chooser has been launched, so showing the chooser does not wait on the network.
		if(CallPhpServer.isOnline(activity)){
			new AsynkTasks.NotifySharedDream(activity).execute();
		}
	}
	
	public static SharedPreferences getDefaultSharedPrefecences(Activity activity){
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}
	
	public static long getTimeNow(){		
		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis();
	}
	
	public static String getTimeLeft(Activity activity){
		SharedPreferences p = getDefaultSharedPrefecences(activity);
		
		// A missing "timeToWait" defaults to now, so the difference is about zero and the result
		// stays "00:00:00"; a target in the past also gives a value of zero or less.
		long timeToNextMsg = p.getLong("timeToWait", getTimeNow()) - getTimeNow();
		String s = "00:00:00";
		
		if(timeToNextMsg > 0)
			s = getDate(timeToNextMsg);
		
		return s;		
	}
	
	public static String getTimeLeftUpdate(Activity activity,long timeToNextMsg){
		SharedPreferences p = getDefaultSharedPrefecences(activity);
		
		// A remainder of zero or less gives "!!" instead of a formatted time.
		String s = "!!";
		
		if(timeToNextMsg > 0)
			s = getDate2(timeToNextMsg,activity);
		
		return s;	
	}
	
	public static String getDate(long milliSeconds) {
	   
	    // Example: 3,725,000 ms gives 1 hour, leaving 125,000; that gives 2 minutes, leaving
	    // 5,000; that gives 5 seconds, so the result is "01:02:05".
	    int hours = (int) milliSeconds / 3600000;
	    if(hours > 0) {
	        milliSeconds = milliSeconds - (3600000 * hours);
	    }
	    int minutes = (int) milliSeconds / 60000;

	    if(minutes > 0) {
	        milliSeconds = milliSeconds - ( 60000 * minutes );
	    }
	    int seconds =(int) milliSeconds / 1000;

	    String hoursstr = String.valueOf(hours);
	    String minutesstr = String.valueOf(minutes);
	    String secondsstr = String.valueOf(seconds);

	    // Only values under 10 get a leading zero, so each part has at least two digits.
	    if( hours < 10) hoursstr = "0" + hoursstr;
	    if( minutes < 10 ) minutesstr = "0" + minutesstr;
	    if( seconds < 10 ) secondsstr = "0" + secondsstr;

	    return "" + hoursstr + ":" + minutesstr + ":" + secondsstr;
	}
	
	public static String getDate2(long milliSeconds,Activity a) {
		   
	    int hours = (int) milliSeconds / 3600000;
	    if(hours > 0) {
	        milliSeconds = milliSeconds - (3600000 * hours);
	    }
	    int minutes = (int) milliSeconds / 60000;

	    if(minutes > 0) {
	        milliSeconds = milliSeconds - ( 60000 * minutes );
	    }
	    int seconds =(int) milliSeconds / 1000;
	    
	    String hoursstr = String.valueOf(hours);
	    String minutesstr = String.valueOf(minutes);
	    String secondsstr = String.valueOf(seconds);

	    // Example: 125,000 ms gives "2", the minute and "and" strings, then "5" and the seconds
	    // string; under one minute, such as 5,000 ms, only the seconds part is returned.
	    if( minutes > 0)
	    	return "" + minutesstr + " "+a.getResources().getString(R.string.minute)+" "+a.getResources().getString(R.string.and)+" "+secondsstr+" "+a.getResources().getString(R.string.seconds);
	    	else
	    	return "" + secondsstr +" "+a.getResources().getString(R.string.seconds);
	}
}
