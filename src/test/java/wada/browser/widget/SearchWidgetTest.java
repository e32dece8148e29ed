/*
 * Creates a search widget through Robolectric's AppWidgetManager shadow, clicks its search and
 * voice zones, and checks that each click starts BrowserActivity with TAG_FROM_WIDGET set to that
 * zone's tag.
 */
package wada.browser.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import vn.wada.browser.R;
import wada.browser.activities.BrowserActivity;

/** The widget's two zones open the browser with their extras. */
@RunWith(RobolectricTestRunner.class)
public class SearchWidgetTest {
	@Test
	public void zonesStartBrowser() {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager mgr = AppWidgetManager.getInstance(app);
		// Creates a widget instance with the widget_search layout; getViewFor then gives its
		// views, whose zones can be clicked.
		int id = shadowOf(mgr).createWidget(SearchWidget.class, R.layout.widget_search);
		View widget = shadowOf(mgr).getViewFor(id);
		int[] zones = { R.id.widget_search_zone, R.id.widget_voice_search_zone };
		String[] extras = { SearchWidget.TAG_FROM_WIDGET_SEARCH, SearchWidget.TAG_FROM_WIDGET_VOICE };
		for (int i = 0; i < 2; i++) {
			widget.findViewById(zones[i]).performClick();
			// Idles the main looper so the start caused by the click is recorded before it is
			// read.
			ShadowLooper.idleMainLooper();
			// getNextStartedActivity hands out each intent once, so the second round reads the
			// voice zone's start, not the first again.
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(extras[i], started.getStringExtra(SearchWidget.TAG_FROM_WIDGET));
		}
	}
}
