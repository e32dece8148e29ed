/*
 * Checks the picture loader against the local stub server. DisplayImage first puts a placeholder
 * on the ImageView and later the fetched bitmap, and the picture is then expected as a file in the
 * app's cache directory, named after the URL's hash. The server is started once for the class
 * unless something already answers on port 80, and it is stopped afterwards only if this class
 * started it. The second test checks that a view whose URL was replaced keeps what the latest
 * request gave it.
 */
package wada.browser.imageloader;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	private static final String A = "http://img.search-portal.example/banners/a.png";
	private static final String B = "http://img.search-portal.example/banners/b.png";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A fresh loader for each test, as JUnit makes a new instance per test method.
	 */
	private final ImageLoader loader = new ImageLoader(app);

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.ensureRunning();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		StubServer.stopIfStarted();
	}

	/**
	 * The name the tests expect a URL to be cached under: the decimal String.hashCode of the URL,
	 * which may be negative, inside getCacheDir().
	 */
	private File cached(String url) {
		return new File(app.getCacheDir(), String.valueOf(url.hashCode()));
	}

	@Test
	public void fetchedPictureReplacesThePlaceholderAndIsCached() throws Exception {
		ImageView view = new ImageView(app);
		loader.DisplayImage(A, view);
		// Whatever DisplayImage sets at once counts as the placeholder; the wait ends when the
		// drawable changes.
		Drawable placeholder = view.getDrawable();
		TestSupport.idleUntil(() -> view.getDrawable() != placeholder);
		assertTrue(view.getDrawable() instanceof BitmapDrawable);
		assertTrue(cached(A).exists());

		ImageView other = new ImageView(app);
		loader.DisplayImage(A, other);
		// The second view is checked without any wait, and it must hold the very same Bitmap
		// object as the first.
		assertSame(((BitmapDrawable) view.getDrawable()).getBitmap(), ((BitmapDrawable) other.getDrawable()).getBitmap());
	}

	@Test
	public void aViewGivenAnotherUrlKeepsOnlyTheLatest() throws Exception {
		ImageView view = new ImageView(app);
		loader.DisplayImage(A, view);
		// The null URL replaces A as this view's latest request; A's download still goes on and
		// writes its file.
		loader.DisplayImage(null, view);
		Drawable placeholder = view.getDrawable();
		ImageView probe = new ImageView(app);
		// B on a second view is a probe: once it shows a picture and A's file exists, the loader
		// has had time to deliver A.
		loader.DisplayImage(B, probe);
		Drawable probePlaceholder = probe.getDrawable();
		TestSupport.idleUntil(() -> cached(A).exists() && probe.getDrawable() != probePlaceholder);
		// A's picture is decoded and posted just after its file is written
		Thread.sleep(300);
		TestSupport.idleUntil(() -> true);
		// The view must still hold the drawable set for the null request, not A's bitmap.
		assertSame(placeholder, view.getDrawable());
	}
}
