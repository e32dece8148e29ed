/*
 * Stands in for Google Analytics v3's EasyTracker, which no registry serves: one tracker for the
 * app that keeps its hits in memory and sends nothing. activityStart records an app view named
 * after the activity, as the real one does.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class EasyTracker extends Tracker
{
	private static EasyTracker oInstance;

	public static synchronized EasyTracker getInstance(Context oContext)
	{
		if (oInstance == null)
			oInstance = new EasyTracker();
		return oInstance;
	}

	public void activityStart(Activity oActivity)
	{
		Map<String, String> aHit = MapBuilder.createAppView().build();
		aHit.put("&cd", oActivity.getClass().getCanonicalName());
		send(aHit);
	}

	public void activityStop(Activity oActivity)
	{
	}
}
