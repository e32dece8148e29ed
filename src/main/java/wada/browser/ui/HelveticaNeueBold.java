/*
 * TextView that, from every constructor, loads a bold font from the app's assets and aligns text
 * top-left.
 */
package wada.browser.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class HelveticaNeueBold extends TextView {

	public HelveticaNeueBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HelveticaNeueBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HelveticaNeueBold(Context context) {
		super(context);
		init();
	}

	/**
	 * Runs after super, so its gravity overrides any gravity set in XML; the font is loaded again
	 * for each instance.
	 */
	private void init() {

		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeue-Bold.ttf");
		setTypeface(tf);
		this.setGravity(Gravity.TOP | Gravity.LEFT);
	}

}
