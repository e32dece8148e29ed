/*
 * Tests custom views, an animation and two adapters directly, without an activity layout. A helper
 * measures and lays out each view at an exact size, and each test then drives drawing, touch
 * events or getView by hand and checks one visible effect. That effect is a paint's light level, a
 * header's text, a height, a mapped point, a typeface path, a row's text or its visibility. A
 * Canvas subclass and synthetic MotionEvents stand in for the system's drawing and touch dispatch.
 */
package wada.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import vn.wada.browser.R;
import wada.browser.adapter.MainAdapters;
import wada.browser.adapter.ManagerTabAdapters;
import wada.browser.vo.BannerVO;
import wada.browser.vo.TopNews;

/** The controls called directly, ListView3d's curved rows and the pull-to-refresh list. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Measures with EXACTLY specs and lays out at the origin, so the view takes w by h whatever
	 * its contents.
	 */
	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	@Test
	public void listView3dDrawsCentreRowWithoutTilt() {
		ListView3d list = new ListView3d(app, null);
		layout(list, 400, 300);
		// a wide row whose centre is the list's centre (150)
		View row = new View(app);
		// Top 100 and bottom 200 give a centre of 150, half the list's height of 300.
		row.layout(0, 100, 400, 200);
		Paint[] used = new Paint[1];
		// Records the Paint of the last drawBitmap call instead of drawing, so the test can read
		// the colour filter drawChild used.
		Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(Bitmap b, Matrix m, Paint p) {
				used[0] = p;
			}
		};
		list.drawChild(canvas, row, 0);
		// no tilt means full light
		assertEquals(Color.WHITE, ((LightingColorFilter) used[0].getColorFilter()).getColorMultiply());
	}

	@Test
	public void pullFromTopRefreshesAndHeaderIsNotTappable() {
		PullToRefreshListView list = new PullToRefreshListView(app, null);
		// Two rows plus the list's own header; position 0 must be that header and must not be
		// enabled.
		list.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		layout(list, 300, 400);
		assertFalse(list.getAdapter().isEnabled(0));
		int[] calls = { 0 };
		list.setOnRefreshListener(() -> calls[0]++);
		// Child 0 is the header text view, whose text shows the refresh state.
		TextView header = (TextView) list.getChildAt(0);
		// A 10 px pull must not refresh, while a 300 px pull must call the listener exactly once.
		pull(list, 10);
		assertEquals(0, calls[0]);
		pull(list, 300);
		assertEquals(1, calls[0]);
		assertEquals(app.getString(R.string.refreshing), header.getText().toString());
		// onRefreshComplete is expected to put the header back to the pull prompt.
		list.onRefreshComplete();
		assertEquals(app.getString(R.string.pull_to_refresh), header.getText().toString());
	}

	/**
	 * Down at y = 5, then move and up at 5 + dy, 10 ms apart, sent straight to onTouchEvent and
	 * not through dispatch.
	 */
	private static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 5 + dy, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 5 + dy, 0));
	}

	@Test
	public void customListviewSizesToRows() {
		CustomListview list = new CustomListview(app, null);
		// Starts 100 px high; five rows of 40 px should make it 200.
		list.setLayoutParams(new FrameLayout.LayoutParams(300, 100));
		list.setAdapter(new BaseAdapter() {
			public int getCount() { return 5; }
			public Object getItem(int i) { return i; }
			public long getItemId(int i) { return i; }
			public View getView(int i, View v, ViewGroup parent) {
				View row = new View(app);
				row.setLayoutParams(new AbsListView.LayoutParams(300, 40));
				return row;
			}
		});
		layout(list, 300, 100);
		// onDraw is called by hand, and the height is expected to be set from the rows there: 5 x
		// 40 = 200.
		list.onDraw(new Canvas());
		assertEquals(200, list.getLayoutParams().height);
	}

	@Test
	public void spinAnimationTurnsOnce() {
		// A spin from 0 over 1000 ms with a linear interpolator, sampled at 0, 500 and 1000 ms.
		SpinAnimation spin = new SpinAnimation(0, 1000);
		spin.setInterpolator(new LinearInterpolator());
		// A 100 by 100 view has its centre at (50, 50), so the point (100, 50) turned half a turn
		// about it maps to (0, 50).
		spin.initialize(100, 100, 100, 100);
		spin.setStartTime(0);
		float[][] at = new float[3][];
		for (int i = 0; i < 3; i++) {
			Transformation t = new Transformation();
			spin.getTransformation(i * 500, t);
			// A fresh copy of the point each time, since mapPoints overwrites the array in place.
			at[i] = new float[] { 100, 50 };
			t.getMatrix().mapPoints(at[i]);
		}
		// half way it is turned around the view's centre; at the end it is back where it started
		assertEquals(0, at[1][0], 0.01);
		assertEquals(50, at[1][1], 0.01);
		assertEquals(100, at[2][0], 0.01);
		assertEquals(50, at[2][1], 0.01);
	}

	@Test
	public void fontsLoad() {
		assertEquals("fonts/HelveticaNeue-Bold.ttf", font(new HelveticaNeueBold(app)));
		assertEquals("fonts/HelveticaNeue-Light.ttf", font(new HelveticaNeueLight(app)));
	}

	private static String font(TextView v) {
		// Reads the asset path back as the family name recorded by Robolectric's legacy typeface
		// shadow.
		return ((ShadowLegacyTypeface) Shadow.extract(v.getTypeface())).getFontDescription().getFamilyName();
	}

	@Test
	public void managerTabRowShowsTitleGmt7TimeAndSource() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TopNews news = new TopNews();
		// The entity &amp; is expected to show as a plain ampersand.
		news.setTitle("A &amp; B");
		// Padded with spaces: 3600 s after the epoch is 01:00 UTC, and 01:00 + 7 h = 08:00 at
		// GMT+7.
		news.setTimestamp(" 3600 ");
		news.setSrc("Tin");
		news.setImage("http://localhost/n.png");
		View row = new ManagerTabAdapters(a, Arrays.asList(news), 0).getView(0, null, new FrameLayout(a));
		assertEquals("A & B", text(row, R.id.tvTopNewsTitle));
		assertEquals("08:00", text(row, R.id.tvTopNewsDate));
		assertEquals("Tin", text(row, R.id.tvTopNewsSource));
	}

	@Test
	public void speedDialGridRowHiddenAsTheLastShowsAgainWhenRecycled() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		BannerVO banner = new BannerVO(), add = new BannerVO();
		banner.setTitle("Google");
		// With 1 as the last argument, position 1 is expected to come back hidden (GONE).
		MainAdapters adapter = new MainAdapters(a, Arrays.asList(banner, add), 1);
		View row = adapter.getView(1, null, new FrameLayout(a));
		assertEquals(View.GONE, row.getVisibility());
		// Passing that GONE row as convertView for position 0 must make it visible again, so
		// getView has to reset visibility on reuse.
		assertEquals(View.VISIBLE, adapter.getView(0, row, new FrameLayout(a)).getVisibility());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
