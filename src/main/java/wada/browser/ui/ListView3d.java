/*
 * ListView that draws each row's drawing-cache bitmap through a Camera transform, so rows seem
 * wrapped round a cylinder centred on the list's middle, tinted by a light filter that depends on
 * each row's angle.
 */
package wada.browser.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListView3d extends ListView {

	private static final float SHININESS = 200;
	private static final int MAX_INTENSITY = 255;
	private static final int AMBIENT_LIGHT = 55;
	private static final int DIFFUSE_LIGHT = 200;
	private static final float SPECULAR_LIGHT = 70;

	private final Camera mCamera = new Camera();

	private final Matrix mMatrix = new Matrix();

	private Paint mPaint;

	public ListView3d(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		final int top = child.getTop();
		final int left = child.getLeft();

		Bitmap bitmap = child.getDrawingCache();
		if (bitmap == null) {
			child.setDrawingCacheEnabled(true);
			child.buildDrawingCache();
			bitmap = child.getDrawingCache();
		}
		final int y_base = child.getHeight() / 2;
		final int x_base = child.getWidth() / 2;
		final int r = getHeight() / 2;
		int childCenterY = child.getTop() + y_base;
		int deltaY = (this.getTop() + getHeight() / 2) - childCenterY;
		// Clamping to r keeps the square root real and acos within range; e.g. r=400 and offset
		// 240 give translate 320, alpha about 53.13 degrees, degree about 36.87.
		int absDeltaY = Math.min(r, Math.abs(deltaY));
		float translate = (float) Math.sqrt(r * r - absDeltaY * absDeltaY);
		double alpha = Math.acos((float) absDeltaY / r);
		double degree = (90 - 180 / Math.PI * alpha);

		mCamera.save();
		mCamera.translate(0, 0, r - translate); // Distance into the screen.
		mCamera.rotateX((float) degree); // Rotate around the x-axis.
		// Rows below the centre get 360 minus the angle for the Y turn; the cosine, and so the
		// light, is unchanged.
		if (deltaY < 0)
			degree = 360 - degree;
		mCamera.rotateY((float) degree); // Rotate around the y-axis.
		mCamera.getMatrix(mMatrix); // Get the matrix from the camera.
		mCamera.restore();

		// The Paint is made once, on the first drawn row, and reused for every row after.
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);
		}

		mPaint.setColorFilter(calculateLight((float) degree));

		// Rotation happens about the row's centre: shift the centre to the origin before, shift
		// back after, then move to the row's place.
		mMatrix.preTranslate(-x_base, -y_base);
		mMatrix.postTranslate(x_base, y_base);
		mMatrix.postTranslate(left, top);

		canvas.drawBitmap(bitmap, mMatrix, mPaint);

		return false;

	}

	private LightingColorFilter calculateLight(float angle) {
		// At 0 degrees multiply is 255 and add is 70; at 36.87, factor 0.8 gives 215 and an add
		// near 0.
		final double factor = Math.cos(Math.PI * angle / 180);
		int intensity = (int) (DIFFUSE_LIGHT * factor) + AMBIENT_LIGHT;
		int light = (int) (SPECULAR_LIGHT * Math.pow(factor, SHININESS));

		if (intensity > MAX_INTENSITY)
			intensity = MAX_INTENSITY;

		if (light > MAX_INTENSITY)
			light = MAX_INTENSITY;

		final int multiply = Color.rgb(intensity, intensity, intensity);
		final int add = Color.rgb(light, light, light);

		return new LightingColorFilter(multiply, add);
	}
}
