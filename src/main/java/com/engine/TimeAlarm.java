/*
 * Shows reminder notifications on AlarmManager wakeups. Per-slot due times in epoch milliseconds
 * are stored in alarm/time.dat as lines like "[time0]123", and the slot count comes from the
 * integer resource wedo1_callback_msg_amount. SetAlarm arms or disables a slot, and SetTimeAlarm
 * schedules this receiver 50 minutes ahead. onReceive notifies for each due slot, pushes it
 * wedo1_callback_interval hours later, saves the file, then schedules itself again, so the wakeups
 * repeat. ClearTimeAlarm cancels the pending wakeup and the posted notification. File reads and
 * writes synchronize on the class.
 */
package com.engine;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garvivik.Ad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeAlarm extends  BroadcastReceiver
{
	/**
	 * One id serves every notification and the PendingIntent request code, so a later reminder
	 * replaces the one already shown.
	 */
	final static int NotifyID = 5934573;

	/**
	 * 闹钟回调
	 */
    public void onReceive(Context context, Intent intent)
    {
    	// Null means a missing or zero slot count or a read failure, and this return skips
    	// rescheduling, which ReadLocalCfg does itself only after an IOException.
    	Long dueTimes[] = ReadLocalCfg(context);
    	if(dueTimes == null)
    		return;
    	int hour = 0;
    	try {
			// The interval is in hours, and a missing resource ends the chain of wakeups.
			hour = context.getResources().getInteger(getIntegerId(context, "wedo1_callback_interval"));
		} catch (Exception e) {
			Log.e("Engine", "Lossing wedo1_callback_interval!!!!!!");
			return;
		}
		String pack = context.getPackageName();
		String mainClassName = "";
		// Example: package "com.x.game" tries "com.x.game.Main", then "com.x.game.game".
		try {
			Class.forName(pack + ".Main");
			mainClassName = pack + ".Main";
		} catch (ClassNotFoundException e1) {
			try {
				int pos = pack.lastIndexOf('.');
				String subClass = pack;
				if (pos != -1) {
					subClass = pack.substring(pos + 1);
				}
				Class.forName(pack + "." + subClass);
				mainClassName = pack + "." + subClass;
			} catch (ClassNotFoundException e) {
				Log.e("Engine", "app入口类要命名为com.wedo1.ABC.Main 或  com.garvivik.ABC.ABC");
				return;
			}
		}
		List<String> messages = new ArrayList<String>();
		try {
			for(int i = 0; i < dueTimes.length; i++)
			{
				// One string per slot, named wedo1_callback_msg0, wedo1_callback_msg1 and so on,
				// and any missing string aborts without notifying.
				String msgName = "wedo1_callback_msg"+i;
				messages.add( context.getResources().getString(getStringId(context,msgName)));
			}

		} catch (Exception e) {
			Log.e("Engine", "Lossing String wedo1_callback_msg!!!!!!");
			return;
		}

		if (messages.size() != dueTimes.length) {
			Log.e("Engine", "Lossing String wedo1_callback_msg AMOUNT NOT EQUAL!!!!!!");
			return;
		}
		boolean anyFired = false;
    	for(int i = 0; i < dueTimes.length; i++)
		{
			// 0 marks a disabled slot.
			if(dueTimes[i] != 0){
        		if(System.currentTimeMillis() >= dueTimes[i])
        		{
        			try {
						//设置启动本包名下的入口Activity
						Intent launchIntent  = new Intent(context,Class.forName(mainClassName));
						//设置包名
						launchIntent.setPackage(context.getPackageName());

						// NEW_TASK is required to start an Activity from a receiver's context, and
						// SINGLE_TOP with CLEAR_TOP reuse an existing instance instead of stacking
						// another.
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						PendingIntent pendingIntent = PendingIntent.getActivity(context,NotifyID,launchIntent,PendingIntent.FLAG_UPDATE_CURRENT);

						Ad.ShowNotification(context, messages.get(i), pendingIntent, NotifyID);

						//大于次数，不再提醒
						if (i >= 10)//maxtime
						{
							dueTimes[i] = 0L;
						}
						else {
							// The product is computed in int, so an interval above 596 hours
							// overflows.
							dueTimes[i] = System.currentTimeMillis() + hour * 60 * 60 * 1000;
						}
        				anyFired = true;
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
        		}
			}
		}
    	if(anyFired)
    	{
    		// The file is rewritten only when at least one slot fired.
    		SaveLocalCfg(context,dueTimes);
    	}
    	// Runs whenever the config and resources load, so wakeups continue every 50 minutes.
    	SetTimeAlarm(context);

    }

    public static void SetTimeAlarm(Context context)
    {
    	try {
			//开启广播
			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, TimeAlarm.class), 0);
			Calendar calendar=Calendar.getInstance();

			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.MINUTE, 50);
			((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void ClearTimeAlarm(Context context)
	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NotifyID);
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, TimeAlarm.class), 0);
		((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(pIntent);
	}


	
	/**
	 * The slot becomes due the given number of seconds from now, 0 disables it, and a slot past the
	 * configured amount is ignored.
	 */
	public static void SetAlarm(Context context,int slot,int seconds)
	{
		Long dueTimes[] = ReadLocalCfg(context);
		// A negative slot throws ArrayIndexOutOfBoundsException.
		if(dueTimes == null || slot >= dueTimes.length)
		{
			return;
		}
		if(seconds == 0)
			dueTimes[slot] = 0L;
		else
			dueTimes[slot] = System.currentTimeMillis() + seconds*1000L;
		SaveLocalCfg(context,dueTimes);
	}
	
	public static int getIntegerId(Context context, String idName) {
		// getIdentifier returns 0 when no resource has that name, and looking up id 0 then throws.
		return context.getResources().getIdentifier(idName, "integer", context.getPackageName());
	}

	public static int getStringId(Context context, String idName) {
		return context.getResources().getIdentifier(idName, "string", context.getPackageName());
	}
	
	/**
	 * Returns the text after the first occurrence of key up to the line end or the end of cfg, or
	 * null when cfg or key is absent. Example: "[time0]5\n[time1]0\n" with "[time1]" gives "0".
	 */
	public static String GetString(String cfg , String key)
	{
		if(cfg == null || cfg.length() == 0)
			return null;
		int offset = cfg.indexOf(key);
		if(offset == -1)
			return null;
		int crPos = cfg.indexOf('\r', offset);
		int lfPos = cfg.indexOf('\n', offset);
		int lineEnd = -1;
		// The earlier of CR and LF ends the line, so "\r\n" ends at the CR.
		if(crPos != -1 && lfPos != -1)
		{
			if(crPos > lfPos)
				lineEnd = lfPos;
			else if(crPos < lfPos)
				lineEnd = crPos;
		}else if(crPos != -1)
		{
			lineEnd = crPos;
		}else if(lfPos != -1)
		{
			lineEnd = lfPos;
		}
		if(lineEnd == -1)
		{
			lineEnd = cfg.length();
		}
		return cfg.substring(offset+key.length(), lineEnd);
	}
	
	protected static Long[] ReadLocalCfg(Context context) 
	{
		synchronized (TimeAlarm.class) {
		
			//读取本地保存的计时记录
			try {
				// A fixed path inside the app's data directory, and mkdir does nothing if it
				// already exists.
				File alarmDir = new File("/data/data/" + context.getPackageName() + "/alarm/");
				alarmDir.mkdir();
				String timeFilePath = "/data/data/" + context.getPackageName()+ "/alarm/time.dat";
				int amount = 0;
				try {
					amount = context.getResources().getInteger(getIntegerId(context, "wedo1_callback_msg_amount"));
				} catch (Exception e) {
					Log.e("Engine", "Lossing wedo1_callback_msg_amount!!!!!!");
					return null;
				}

				if(amount == 0)
				{
					Log.e("Engine", "Lossing wedo1_callback_msg_amount!!!!!!");
					return null;
				}
				File f = new File(timeFilePath);
				String sText = null;
				if(f.exists())
				{
					FileInputStream is = new FileInputStream(f);
					// Reads the whole file in one call, and with no file sText stays null so every
					// slot loads as 0.
					byte[] bytes = new byte[is.available()];
					is.read(bytes);
					sText = new String(bytes);
					is.close();
				}

				Long[] cfg = new Long[amount];

				for(int i = 0; i < amount; i++)
				{
					String idx = String.format("[time%d]",i);
					String szTime = GetString(sText,idx);
					if(szTime != null)
					{
						// Non-numeric text throws NumberFormatException, which the IOException
						// catch does not handle, so it reaches the caller.
						cfg[i] = Long.parseLong(szTime);
					}
					else
					{
						cfg[i] = 0L;
					}
				}
				return cfg;

			} catch (IOException e) {
				// Re-arms the wakeup before returning null so a read failure does not end the
				// chain.
				TimeAlarm.SetTimeAlarm(context);

				e.printStackTrace();
			}
			return null;
		}
	}
	
	protected static void SaveLocalCfg(Context context,Long time[]) 
	{
		synchronized (TimeAlarm.class) {
			try {
				File alarmDir = new File("/data/data/" + context.getPackageName() + "/alarm/");
				alarmDir.mkdir();
				String timeFilePath = "/data/data/" + context.getPackageName()
						+ "/alarm/time.dat";
				File file = new File(timeFilePath);
				if (file.exists()) {
					// The old file is removed and all slots are rewritten, one "[timeN]value" line
					// each, in slot order.
					file.delete();
				}
				
				OutputStream os = new FileOutputStream(file);
				
				for(int i = 0;  i < time.length ; i++)
				{
					String sTxt = String.format("[time%d]%s\n", i,time[i]);
					os.write(sTxt.getBytes(),0,sTxt.getBytes().length);
				}
				os.close();
				
				
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
}
