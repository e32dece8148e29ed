/*
 * Home-screen widget provider that turns taps on its search and voice zones into launches of
 * BrowserActivity. onUpdate binds the two zones of every widget instance to broadcast
 * PendingIntents aimed back at this provider, each carrying a search or voice action. onReceive
 * then matches that action and starts BrowserActivity in a new task, with the from_widget extra
 * set to the search or voice tag so the activity can tell which zone was tapped.
 */
package wada.browser.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixmeno.lib.exchange.common.Log;

import vn.wada.browser.R;

import wada.browser.activities.BrowserActivity;

/**
 *
 * implementation of the widget to perform searches
 *
 */
public class SearchWidget extends AppWidgetProvider {
	/**
	 * These are not final, so reassigning either would break the match between the broadcasts
	 * built in onUpdate and the checks in onReceive.
	 */
	public static String	ACTION_WIDGET_RECEIVER_VOICE	= "actionWidgetreceivervoice";
	public static String	ACTION_WIDGET_RECEIVER_SEARCH	= "actionWidgetreceiversearch";
	public static final String	TAG_FROM_WIDGET				= "from_widget";
	public static final String	TAG_FROM_WIDGET_SEARCH		= "from_widget_search";
	public static final String	TAG_FROM_WIDGET_VOICE		= "from_widget_voice";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("RECEIVED " + intent.getAction());
		if (ACTION_WIDGET_RECEIVER_SEARCH.equals(intent.getAction())) {
			Intent intentNew = new Intent(context, BrowserActivity.class);
			intentNew.putExtra(TAG_FROM_WIDGET, TAG_FROM_WIDGET_SEARCH);
			// A receiver context has no activity task of its own, so starting an activity from it
			// needs this flag.
			intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentNew);
		} else if (ACTION_WIDGET_RECEIVER_VOICE.equals(intent.getAction())) {
			Intent intentNew = new Intent(context, BrowserActivity.class);
			intentNew.putExtra(TAG_FROM_WIDGET, TAG_FROM_WIDGET_VOICE);
			intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentNew);
		}
		// This runs for every action, so the base provider still dispatches standard widget
		// broadcasts, such as updates, to onUpdate.
		super.onReceive(context, intent);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			Intent active = new Intent(context, SearchWidget.class);
			active.setAction(ACTION_WIDGET_RECEIVER_SEARCH);
			// onReceive reads only the action, not this extra, when it picks which launch to make.
			active.putExtra(TAG_FROM_WIDGET, TAG_FROM_WIDGET_SEARCH);
			// The two PendingIntents use distinct request codes (0 here, 1 for voice) and distinct
			// actions, which keeps them separate; FLAG_UPDATE_CURRENT refreshes the extras of an
			// existing matching intent.
			PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Intent active2 = new Intent(context, SearchWidget.class);
			active2.setAction(ACTION_WIDGET_RECEIVER_VOICE);
			active2.putExtra(TAG_FROM_WIDGET, TAG_FROM_WIDGET_VOICE);
			PendingIntent actionPendingIntent2 = PendingIntent.getBroadcast(context, 1, active2,
					PendingIntent.FLAG_UPDATE_CURRENT);

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_search);
			remoteViews.setOnClickPendingIntent(R.id.widget_search_zone, actionPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_voice_search_zone, actionPendingIntent2);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}
}
