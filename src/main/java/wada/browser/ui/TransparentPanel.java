package wada.browser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout on a dark translucent background, for white text over a picture.
 */
public class TransparentPanel extends LinearLayout {

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0x99000000);
	}
}
