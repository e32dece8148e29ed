/*
 * Custom TextView whose three constructors all funnel into init(), so however it is created or
 * inflated it loads the HelveticaNeue-Light typeface from the app assets and anchors its text to
 * the top-left corner.
 */
package wada.browser.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class HelveticaNeueLight extends TextView {

	public HelveticaNeueLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HelveticaNeueLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HelveticaNeueLight(Context context) {
		super(context);
		init();
	}

	private void init() {

		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeue-Light.ttf");
		setTypeface(tf);
		this.setGravity(Gravity.TOP | Gravity.LEFT);
	}

}
