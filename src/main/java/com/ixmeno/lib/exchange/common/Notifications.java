/*
 * Builds and posts a notification from the given title, text, icon, intent and sound and vibration
 * choices. It uses the platform builder on API 16 and above and the support-library builder below
 * that. Ids come from a process-wide counter, and suppressNotify cancels by the same id.
 */
package com.ixmeno.lib.exchange.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class Notifications
{
	/**
	 * The counter starts at 60000 and only grows within the process. It resets when the process
	 * restarts.
	 */
	private static int nMsgId = 60000;
	
	@SuppressLint("NewApi")
	public static void doNotify(Context oContext, int nNotifyId, String sTitle, String sMessage,
			PendingIntent oPendingIntent, int nIconId, boolean bOngoing, boolean bAutoCancel, long[] aVibrate, boolean bSound)
	{
		// Passed as the sound when bSound is false; otherwise the default notification ringtone is
		// used.
		Uri uri = null;
		Notification oNotification;		
		
		// Both branches apply identical settings; only the builder class differs.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			oNotification = new Notification.Builder(oContext)
			        .setContentTitle(sTitle)
			        .setContentText(sMessage)
			        .setSmallIcon(nIconId)
			        .setOngoing(bOngoing)
			        .setAutoCancel(bAutoCancel)
			        .setContentIntent(oPendingIntent)
			        .setSound(bSound ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : uri)
			        .setVibrate(aVibrate)
			        .build();
		}
		else
		{
			oNotification = new NotificationCompat.Builder(oContext)
					.setContentTitle(sTitle)
					.setContentText(sMessage)
					.setSmallIcon(nIconId)
					.setOngoing(bOngoing)
					.setAutoCancel(bAutoCancel)
					.setContentIntent(oPendingIntent)
					.setSound(bSound ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : uri)
					.setVibrate(aVibrate)
			        .build();
		}
		NotificationManager nm = (NotificationManager) oContext.getSystemService(Context.NOTIFICATION_SERVICE);	
		// Posting with an id that is already shown replaces that notification.
		nm.notify(nNotifyId, oNotification);
	}

	public static void suppressNotify(Context oContext, int nNotifyId)
	{
		NotificationManager nm = (NotificationManager) oContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(nNotifyId);
	}

	public static int getNewId()
	{
		// Returns the value before incrementing it: the first call gives 60000 and the next gives
		// 60001.
		return nMsgId++ ;
	}
}
