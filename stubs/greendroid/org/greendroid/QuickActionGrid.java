package org.greendroid;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Replaces GreenDroid's quick actions (no registry serves GreenDroid): the actions side by side.
 */
public class QuickActionGrid extends QuickActionWidget {

	public QuickActionGrid(Context context) {
		super(context);
	}

	@Override
	protected LinearLayout createContainer(Context context) {
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		return container;
	}
}
